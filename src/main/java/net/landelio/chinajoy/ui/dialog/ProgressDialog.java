/*
 * Loading dialog with one text line, built on BaseDialog with the loading layout. Both size hooks
 * return MATCH_PARENT so the content fills the dialog window. The dim amount is set to zero after
 * BaseDialog adds the dim flag, so the screen behind is not darkened.
 */
package net.landelio.chinajoy.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.landelio.chinajoy.R;

public class ProgressDialog extends BaseDialog {

    TextView tvDesc;

    public ProgressDialog(Activity activity) {
        super(activity, R.layout.view_dialog_loading);
        dialog.getWindow().setDimAmount(0f);
    }

    @Override
    protected void initView(Dialog dialog, View view) {
        // Assigned during the superclass constructor; tvDesc has no initializer, so this value is
        // kept.
        tvDesc = (TextView) view.findViewById(R.id.tv_desc);
    }

    /**
     * A null or empty desc shows the is_loading string instead. getActivity finds the activity
     * because the constructor takes one.
     */
    public ProgressDialog setDesc(String desc) {
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
        } else {
            tvDesc.setText(getActivity().getResources().getString(R.string.is_loading));
        }

        return this;
    }

    @Override
    protected int provideDialogHeight(Context context) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int provideDialogWidth(Context context) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
