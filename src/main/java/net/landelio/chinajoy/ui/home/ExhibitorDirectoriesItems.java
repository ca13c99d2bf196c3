/*
 * Inflates the exhibitor-exhibits layout on LanguageBaseActivity; it wires no views, loads no data
 * and handles no clicks.
 */
package net.landelio.chinajoy.ui.home;

import android.os.Bundle;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;

/*
* 展商展品
* */
public class ExhibitorDirectoriesItems extends LanguageBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_directories_items);
    }
}
