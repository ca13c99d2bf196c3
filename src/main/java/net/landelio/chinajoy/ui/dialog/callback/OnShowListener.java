package net.landelio.chinajoy.ui.dialog.callback;

import android.view.View;

/**
 * Told when a BaseDialog has been shown, with the dialog's root view and the dialog itself.
 */
public interface OnShowListener<T> {
    void onShow(View rootView, T dialog);
}
