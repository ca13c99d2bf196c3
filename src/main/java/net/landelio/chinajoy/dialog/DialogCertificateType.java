/*
 * Bottom sheet offering four holder types, each a TextView from documents_to_choose. A tap reports
 * the option's displayed text plus a fixed code from 1 to 4 to the callback given to the
 * constructor, then cancels the dialog. The code is also kept in flag, which holds only the last
 * choice made.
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

public class DialogCertificateType extends Dialog implements View.OnClickListener {
    private Activity activity;
    TextView enterpriseOption,institutionOption,personalOption,otherOption;
    /**
     * Must not be null, because onClick calls it without a check.
     */
    private DialogCertificateTypeCallBack dialogOrderTypeCallBack;
    /**
     * Null until the first tap; afterwards it holds the code of the last option picked.
     */
    private String flag;


    public DialogCertificateType(final Activity activity, DialogCertificateTypeCallBack dialogOrderTypeCallBack) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.dialogOrderTypeCallBack = dialogOrderTypeCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documents_to_choose);

        enterpriseOption = (TextView) findViewById(R.id.qy);
        institutionOption = (TextView) findViewById(R.id.jgsydw);
        personalOption = (TextView) findViewById(R.id.gr);
        otherOption = (TextView) findViewById(R.id.qt);

        enterpriseOption.setOnClickListener(this);
        institutionOption.setOnClickListener(this);
        personalOption.setOnClickListener(this);
        otherOption.setOnClickListener(this);
        setViewLocation();
        setCanceledOnTouchOutside(true);//外部点击取消
    }

    private void setViewLocation() {
        DisplayMetrics d = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);// 获取屏幕尺寸
        // The display height in pixels becomes the y offset, placing the sheet as low as the
        // window allows.
        int screenWidth = d.heightPixels;
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.x = 0;
        p.y = screenWidth;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;    //宽度设置为全屏
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(p);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Example: tapping the personal option sends its current text and "3". The text is
        // whatever the view shows, so the code, not the text, is the stable value.
        switch (i) { //企业、 机关事业单位、 个人、 其他
            case R.id.qy://企业
                flag="1";
                dialogOrderTypeCallBack.callback(enterpriseOption.getText().toString(),flag);
                // The callback runs before cancel(), while the dialog is still showing.
                cancel();
                break;
            case R.id.jgsydw://机关事业单位
                flag="2";
                dialogOrderTypeCallBack.callback(institutionOption.getText().toString(),flag);
                cancel();
                break;
            case R.id.gr://个人
                flag="3";
                dialogOrderTypeCallBack.callback(personalOption.getText().toString(),flag);
                cancel();
                break;
            case R.id.qt://其他
                flag="4";
                dialogOrderTypeCallBack.callback(otherOption.getText().toString(),flag);
                cancel();
                break;
            // Taps from any other view are ignored and leave the dialog open.
            default:
                break;
        }
    }

    /**
     * Receives the chosen option's label and its code from 1 to 4.
     */
    public interface DialogCertificateTypeCallBack{
        void callback(String content,String flag);
    }
}
