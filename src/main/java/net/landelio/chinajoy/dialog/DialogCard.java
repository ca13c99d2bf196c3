/*
 * Bottom action sheet with four choice rows whose actions are left to a subclass. onCreate binds
 * every row to this dialog as its click listener and then places the window. Each click runs the
 * matching abstract hook and then cancels the dialog, so the hook sees the dialog still open.
 */
package net.landelio.chinajoy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import net.landelio.chinajoy.R;

public abstract class DialogCard extends Dialog implements View.OnClickListener {

    private RelativeLayout btnPickByTake, btnSelect, btnPickBySelect, btnPickByTake1; // 自定义弹窗内容
    private Activity activity;

    public DialogCard(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_card);

        btnPickBySelect = findViewById(R.id.btnPickBySelect);
        btnPickByTake1 = findViewById(R.id.btnPickByTake1);
        btnPickByTake = findViewById(R.id.btnPickByTake);
        btnSelect = findViewById(R.id.btnSelect);

        btnPickBySelect.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
        btnPickByTake.setOnClickListener(this);
        btnPickByTake1.setOnClickListener(this);
        setViewLocation();
        setCanceledOnTouchOutside(true);
    }

    /**
     * Spans the full width, wraps the height, and sets y to the display height in pixels, pushing
     * the sheet as low as the window allows.
     */
    private void setViewLocation() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = height;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The params object is the window's own attributes, edited in place and then applied here.
        onWindowAttributesChanged(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPickBySelect: {
                btnPickBySelect();
                this.cancel();
                break;
            }
            case R.id.btnPickByTake: {
                btnPickByTake();
                this.cancel();
                break;
            }
            case R.id.btnPickByTake1: {
                btnPickByTake1();
                this.cancel();
                break;
            }
            // The btnSelect row is routed to btnPickBySelect2, not to a hook named after it.
            case R.id.btnSelect: {
                btnPickBySelect2();
                this.cancel();
                break;
            }
        }
    }

    /**
     * Hooks run before cancel(), so anything they start begins while the sheet is still showing.
     */
    public abstract void btnPickBySelect();

    public abstract void btnPickBySelect2();
    public abstract void btnPickByTake();
    public abstract void btnPickByTake1();

}
