/*
 * Offers three certificate categories as tappable texts in a full-width bottom sheet and returns
 * the tapped one through a callback. onCreate binds the three TextViews and registers this dialog
 * as their click listener. onClick maps the tapped view to a fixed flag, passes the view's
 * displayed text with that flag, then cancels.
 */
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
 * 证件类型的选框
 */
public class DialogSelectCard extends Dialog implements  View.OnClickListener{
    private Activity activity;
    private DialogCertificateTypeCallBack dialogOrderTypeCallBack;
    /**
     * Holds the last flag sent through the callback; the codes follow the view ids (qy 1, gr 2,
     * jgsydw 3), not the field order t1, t2, t3.
     */
    private String flag;
    TextView t1;
    TextView t2;
    TextView t3;
    public DialogSelectCard(Activity activity , DialogCertificateTypeCallBack dialogOrderTypeCallBack ) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.dialogOrderTypeCallBack = dialogOrderTypeCallBack ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_card);
        t1 = (TextView) findViewById(R.id.qy);
        t2 = (TextView) findViewById(R.id.jgsydw);
        t3 = (TextView) findViewById(R.id.gr);
        t1.setOnClickListener(this);
        t2.setOnClickListener(this);
        t3.setOnClickListener(this);
        setViewLocation();
        setCanceledOnTouchOutside(true);
    }
    /**
     * Uses the same placement as the other sheets: x 0, y equal to the screen height in pixels,
     * full width and wrapped height.
     */
    private void setViewLocation() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;// 屏幕高度
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = screenHeight;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(params);
    }

    @Override
    public void onClick(View view) {
        // The label sent is read from the TextView at click time, so it follows whatever text the
        // layout shows; a click on any other view does nothing.
        switch (view.getId()) {
            case R.id.gr:
                flag = "2";
                dialogOrderTypeCallBack.callback(t3.getText().toString(), flag);
                cancel();
                break;
            case R.id.jgsydw:
                flag = "3";
                dialogOrderTypeCallBack.callback(t2.getText().toString(), flag);
                cancel();
                break;
            case R.id.qy:
                flag = "1";
                dialogOrderTypeCallBack.callback(t1.getText().toString(), flag);
                cancel();
                break;


        }
    }
    /**
     * name is the tapped label text and flag is the numeric code as a string.
     */
    public interface DialogCertificateTypeCallBack{
        public void callback(String name , String flag);
    }
}
