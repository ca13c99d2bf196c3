/*
 * Shows the cover-contest layout and has no other behaviour.
 */
package net.landelio.chinajoy.ui.home;

import android.os.Bundle;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;

public class HotNewsCoverContestActivity extends LanguageBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_news_cover_contest);
    }
}
