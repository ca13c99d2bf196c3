/*
 * Relays activity results to a listener set through setListener. The instance is retained across
 * configuration changes, so a result that arrives after a rotation still reaches the listener.
 */
package net.landelio.chinajoy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.landelio.chinajoy.callback.StartForResultListener;

public class StartForResultFragment extends Fragment {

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
