/*
 * Same result relay as StartForResultFragment, but built on the platform android.app.Fragment
 * instead of the androidx class. The instance is retained across configuration changes.
 */
package net.landelio.chinajoy.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import net.landelio.chinajoy.callback.StartForResultListener;

public class StartForResultFragment2 extends Fragment {

    private StartForResultListener mListener;


    public void setListener(StartForResultListener mListener) {
        this.mListener = mListener;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener always receives a non-null Intent, an empty one when the result carried no
        // data.
        if (data == null) {
            data = new Intent();
        }
        if (mListener != null) {
            mListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener drops the reference this retained instance holds.
        this.mListener = null;
    }
}
