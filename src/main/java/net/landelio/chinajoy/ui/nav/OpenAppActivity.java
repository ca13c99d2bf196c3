/*
 * Activity that only inflates the activity_open_app layout when created and adds no state or
 * behaviour of its own.
 */
package net.landelio.chinajoy.ui.nav;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.landelio.chinajoy.R;

public class OpenAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_app);
    }
}
