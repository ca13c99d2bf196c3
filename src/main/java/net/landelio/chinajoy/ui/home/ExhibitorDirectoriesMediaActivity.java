/*
 * Inflates the exhibitor media layout on LanguageBaseActivity; it has no view wiring, data loading
 * or click handling of its own.
 */
package net.landelio.chinajoy.ui.home;

import android.os.Bundle;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;

public class ExhibitorDirectoriesMediaActivity extends LanguageBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_directories_media);
    }
}
