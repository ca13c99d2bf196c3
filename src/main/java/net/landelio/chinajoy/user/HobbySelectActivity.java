/*
 * Shows the hobby selection layout under the language-aware base activity; onCreate only inflates
 * the layout and adds no other logic.
 */
package net.landelio.chinajoy.user;

import android.os.Bundle;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;

public class HobbySelectActivity extends LanguageBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobby_select);
    }

}
