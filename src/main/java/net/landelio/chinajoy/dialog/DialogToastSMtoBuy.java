package net.landelio.chinajoy.dialog;

import android.app.Activity;

import net.landelio.chinajoy.R;

/**
 * Tells the user that business meetings need a trade-visitor pass and offers to go and buy one.
 */
public abstract class DialogToastSMtoBuy extends DialogConfirm {

    public DialogToastSMtoBuy(Activity activity) {
        super(activity, R.string.ui_dialog_to_buy);
    }
}
