package net.landelio.chinajoy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import net.landelio.chinajoy.R;

/**
 * A bottom sheet that asks to confirm what its message says. Confirm runs clickTrue and then
 * closes the sheet; cancel only closes it. The app's yes/no dialogs are this with their own message.
 */
public abstract class DialogConfirm extends Dialog implements View.OnClickListener {

    private Activity activity;
    private int messageId;

    public DialogConfirm(Activity activity, int messageId) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

        ((TextView) findViewById(R.id.ui_confirm_message)).setText(messageId);
        findViewById(R.id.ui_confirm_true).setOnClickListener(this);
        findViewById(R.id.ui_confirm_cancel).setOnClickListener(this);
        setViewLocation();
        setCanceledOnTouchOutside(true);
    }

    private void setViewLocation() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        // Pushed down by the screen height, the full-width sheet rests on the bottom edge.
        params.y = dm.heightPixels;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ui_confirm_true:
                clickTrue();
                dismiss();
                break;
            case R.id.ui_confirm_cancel:
                cancel();
                break;
        }
    }

    public abstract void clickTrue();
}
