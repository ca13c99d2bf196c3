package net.landelio.chinajoy.dialog;

import android.app.Activity;

import net.landelio.chinajoy.R;

/**
 * Asks the reviewer to confirm approving a certificate application.
 */
public abstract class DialogCert extends DialogConfirm {

    public DialogCert(Activity activity) {
        super(activity, R.string.ui_dialog_cert_pass);
    }
}
