/*
 * Applies the language saved under the "language" key to the base Context of each subclass, so
 * those activities use the saved language.
 */
package net.landelio.chinajoy.ui;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import net.landelio.chinajoy.language.LanguageUtil;
import net.landelio.chinajoy.language.SpUtil;

/**
 * 基类:处理语言切换
 */

public abstract class LanguageBaseActivity extends FragmentActivity {


    @Override
    protected void attachBaseContext(Context newBase) {
        String language = SpUtil.getInstance(newBase.getApplicationContext()).getString("language");
           super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language));
    }
}
