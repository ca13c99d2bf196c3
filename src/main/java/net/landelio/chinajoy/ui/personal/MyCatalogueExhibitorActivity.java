/*
 * Shows a screen whose content comes only from the activity_my_catalogue_exhibitor layout, with no
 * loading or listeners of its own.
 */
package net.landelio.chinajoy.ui.personal;

import android.os.Bundle;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;

public class MyCatalogueExhibitorActivity extends LanguageBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_catalogue_exhibitor);
    }
}
