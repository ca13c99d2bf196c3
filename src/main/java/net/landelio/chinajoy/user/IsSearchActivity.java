/*
 * Shows the search layout under the language-aware base activity; onCreate only inflates
 * activity_is_search and adds no other logic.
 */
package net.landelio.chinajoy.user;

import android.os.Bundle;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;

public class IsSearchActivity extends LanguageBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_is_search);
    }
}
