package net.landelio.chinajoy.dialog;

import android.app.Activity;

import net.landelio.chinajoy.R;

/**
 * Asks the user to confirm logging out.
 */
public abstract class DialogOutLogin extends DialogConfirm {

    public DialogOutLogin(Activity activity) {
        super(activity, R.string.ui_dialog_out_login);
    }
}
