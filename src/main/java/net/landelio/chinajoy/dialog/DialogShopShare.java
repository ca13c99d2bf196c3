/*
 * Abstract share sheet with four targets, where subclasses supply what each target does. onCreate
 * inflates the share layout, registers this dialog on the four LinearLayouts and places the window
 * along the bottom. onClick calls the matching abstract method and only then cancels, so each
 * subclass action runs while the dialog is still showing.
 */
package net.landelio.chinajoy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import net.landelio.chinajoy.R;

public abstract class DialogShopShare extends Dialog implements View.OnClickListener{

    private Activity activity;
    /**
     * The views with ids wx, wxpyq, qq and qqpyq route clicks to clickWX, clickWxPyq, clickQQ and
     * clickQQz respectively.
     */
    private LinearLayout wx;
    private LinearLayout wxpyq;
    private LinearLayout qq;
    private LinearLayout qqz;
    public DialogShopShare(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail_share);

        wx = (LinearLayout) findViewById(R.id.wx);
        wxpyq = (LinearLayout) findViewById(R.id.wxpyq);
        qq = (LinearLayout) findViewById(R.id.qq);
        qqz = (LinearLayout) findViewById(R.id.qqpyq);

        wx.setOnClickListener(this);
        wxpyq.setOnClickListener(this);
        qq.setOnClickListener(this);
        qqz.setOnClickListener(this);
        setViewLocation();
        setCanceledOnTouchOutside(true);
    }

    /**
     * Sets x to 0, the y offset to the screen height in pixels, the width to match the screen and
     * the height to wrap the content, all applied through onWindowAttributesChanged.
     */
    private void setViewLocation() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;// 屏幕高度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = screenHeight;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(params);
    }

    @Override
    public void onClick( View v) {
        // Any view other than the four targets falls through with no action and leaves the dialog
        // open.
        switch (v.getId()) {
            case R.id.wx:
                clickWX();
                cancel();
                break;
            case R.id.wxpyq:
                clickWxPyq();
                cancel();

                break;
            case R.id.qq:
                clickQQ();
                cancel();

                break;
            case R.id.qqpyq:
               clickQQz();
                cancel();
                break;
        }
    }

    /**
     * Called on the main thread from onClick, before the dialog is cancelled.
     */
    public abstract void clickWX();

    public abstract void clickWxPyq();
    public abstract void clickQQ();
    public abstract void clickQQz();


}
