/*
 * Shows the activity_my_coin_certificate layout and nothing else; there is no state or behaviour
 * beyond the content view.
 */
package net.landelio.chinajoy.ui.personal;

import android.app.Activity;
import android.os.Bundle;

import net.landelio.chinajoy.R;

public class MyCoinCertificate extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_coin_certificate);
    }
}
