package net.landelio.chinajoy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import net.landelio.chinajoy.R;

/**
 * Bottom sheet for getting a picture: take one with the camera (btnPickByTake) or choose one from
 * the gallery (btnPickBySelect).
 */
public abstract class Dialogchoosephoto extends Dialog implements View.OnClickListener {

    private Activity activity;
    private int layoutId;

    public Dialogchoosephoto(Activity activity) {
        this(activity, R.layout.dialog_choose_photo);
    }

    /** The same two-choice sheet with another layout (the same three ids). */
    protected Dialogchoosephoto(Activity activity, int layoutId) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        findViewById(R.id.btnPickByTake).setOnClickListener(this);
        findViewById(R.id.btnPickBySelect).setOnClickListener(this);
        findViewById(R.id.ui_dialog_cancel).setOnClickListener(this);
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
            // Each choice runs while the sheet is still showing and then closes it.
            case R.id.btnPickByTake:
                btnPickByTake();
                cancel();
                break;
            case R.id.btnPickBySelect:
                btnPickBySelect();
                cancel();
                break;
            case R.id.ui_dialog_cancel:
                cancel();
                break;
        }
    }

    /**
     * Take a photo with the camera.
     */
    public abstract void btnPickByTake();

    /**
     * Choose a picture from the gallery.
     */
    public abstract void btnPickBySelect();
}
