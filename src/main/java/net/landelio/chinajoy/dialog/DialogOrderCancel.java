package net.landelio.chinajoy.dialog;

import android.app.Activity;

import net.landelio.chinajoy.R;

/**
 * Asks the user to confirm cancelling an order. Confirm runs clickTrue and then closes the bottom
 * sheet; cancel only closes it.
 */
public abstract class DialogOrderCancel extends DialogConfirm {

    public DialogOrderCancel(Activity activity) {
        super(activity, R.string.ui_dialog_order_cancel);
    }
}
