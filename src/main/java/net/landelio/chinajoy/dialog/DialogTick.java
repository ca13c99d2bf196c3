/*
 * Abstract bottom sheet that shows a share text and offers four share targets plus a dismiss row.
 * The text passed to the constructor is kept and shown once onCreate has found the TextView, and
 * updateText can replace it later. Each target click calls the matching abstract method, supplied
 * by a subclass, and then cancels. The tick_que_xiao row only cancels.
 */
package net.landelio.chinajoy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.landelio.chinajoy.R;

public abstract class DialogTick extends Dialog implements  View.OnClickListener{

    private Activity activity;
    private LinearLayout wx;
    private LinearLayout wxpyq;
    private LinearLayout qq;
    private LinearLayout qqz;
    private LinearLayout tick_que_xiao;
    /**
     * Text shown in dialog_tick_text; it is only displayed, never parsed.
     */
    private String json;
    private TextView dialog_tick_text;
    public DialogTick(Activity activity , String json) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.json = json;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tick);
        dialog_tick_text = (TextView) findViewById(R.id.dialog_tick_text);

          wx = (LinearLayout) findViewById(R.id.wx);
         wxpyq = (LinearLayout) findViewById(R.id.wxpyq);
         qq = (LinearLayout) findViewById(R.id.qq);
         qqz = (LinearLayout) findViewById(R.id.qqpyq);
        tick_que_xiao = (LinearLayout) findViewById(R.id.tick_que_xiao);

        wx.setOnClickListener(this);
        wxpyq.setOnClickListener(this);
        qq.setOnClickListener(this);
        qqz.setOnClickListener(this);
        tick_que_xiao.setOnClickListener(this);

        setViewLocation();
        setCanceledOnTouchOutside(true);
        // Must follow the findViewById above, because updateText writes into dialog_tick_text.
        updateText(json);

    }

    /**
     * 更新分享内容
     * @param json
     */
    public void updateText(String json) {
        // Turns each literal backslash-n and backslash-r pair into a real line break or carriage
        // return, so the characters a\nb show as a and b on two lines. It relies on onCreate
        // having run, since dialog_tick_text is set there.
        dialog_tick_text.setText(json.replace("\\n","\n").replace("\\r","\r"));
    }

    /**
     * Places the window like the other sheets: x 0, y equal to the screen height in pixels, full
     * width and wrapped height.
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
            // The dismiss row closes the sheet without calling any of the subclass actions.
            case R.id.tick_que_xiao:
               cancel();
                break;
        }
       }


   /**
    * Runs before cancel() in onClick, so the dialog is still showing when a subclass action
    * starts.
    */
   public abstract void clickWX();

   public abstract void clickWxPyq();
   public abstract void clickQQ();
   public abstract void clickQQz();


}
