package net.landelio.chinajoy.dialog;

import android.app.Activity;

import net.landelio.chinajoy.R;

/**
 * Asks the user to confirm deleting the account for good. Confirm runs clickTrue and then closes
 * the bottom sheet; cancel only closes it.
 */
public abstract class DialogDelAccount extends DialogConfirm {

    public DialogDelAccount(Activity activity) {
        super(activity, R.string.ui_dialog_del_account);
    }
}
