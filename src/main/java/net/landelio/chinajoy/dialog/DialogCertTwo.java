package net.landelio.chinajoy.dialog;

import android.app.Activity;

import net.landelio.chinajoy.R;

/**
 * Asks the reviewer to confirm rejecting a certificate application.
 */
public abstract class DialogCertTwo extends DialogConfirm {

    public DialogCertTwo(Activity activity) {
        super(activity, R.string.ui_dialog_cert_reject);
    }
}
