package net.landelio.chinajoy.dialog;

import android.app.Activity;

import net.landelio.chinajoy.R;

/**
 * Tells the user that business meetings need the company profile and offers to go and fill it in.
 */
public abstract class DialogToastSMtoCompany extends DialogConfirm {

    public DialogToastSMtoCompany(Activity activity) {
        super(activity, R.string.ui_dialog_to_company);
    }
}
