/*
 * Shows the activity_error layout inside a LanguageBaseActivity, with no behaviour beyond setting
 * the content view.
 */
package net.landelio.chinajoy.user;

import android.os.Bundle;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;

public class ErrorActivity extends LanguageBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
    }
}
