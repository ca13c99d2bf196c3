/*
 * Shows an app update prompt built from a JSONObject that describes the new version, and either
 * starts a download or closes. Only the constructor that takes the JSONObject sets context and
 * jsonObject, which init and onClick both read. onCreate inflates the layout, wires the two
 * buttons and calls init. init fills in the name, version and description, and stores android_url
 * in downurl for the update button. force_update controls the cancel button: 1 hides it, and
 * onClick cancels only when it is 0.
 */
package net.landelio.chinajoy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.OnImageClickListener;

import java.util.Calendar;
import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.service.UpdateService;
import net.landelio.chinajoy.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUpdate extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Version data read by init and read again by onClick for force_update.
     */
    private JSONObject jsonObject;
    private Button button_qx;
    /**
     * Set in init from android_url and passed to UpdateService when the update button is pressed.
     */
    private String downurl;
    private RichText richText;
    public DialogUpdate(Context context) {
        super(context);
    }

    public DialogUpdate(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DialogUpdate(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DialogUpdate(Context context,JSONObject jsonObject) {
        super(context);
        this.context = context;
        this.jsonObject = jsonObject;
    }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.update);
            // Outside taps are ignored, so they cannot dismiss the prompt.
            setCanceledOnTouchOutside(false);
            button_qx = (Button) findViewById(R.id.button_qx);
            // btn1 refers to the same view as button_qx.
            Button btn1 = (Button) findViewById(R.id.button_qx);
            Button btn2 = (Button) findViewById(R.id.button_gx);
            btn1.setOnClickListener(this);
            btn2.setOnClickListener(this);
            // A transparent window background means only the layout's own drawing shows.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            init();

        }
    /**
     * 设置Dialog的属性
     */
    private void setViewLocation() {

        Window window = this.getWindow();
        if(window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if(params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
            }
        }
    }
    public void init(){

        // Any missing key makes get throw JSONException and ends init at that point, so the fields
        // after it stay as the layout left them.
        try {
            TextView textView_updatename = (TextView) findViewById(R.id.textView_updatename);
            textView_updatename.setText(jsonObject.get("version_name").toString());

            TextView textView_bbh = (TextView) findViewById(R.id.textView_bbh);
            // A version_no of 2.1, for example, shows as V 2.1.
            textView_bbh.setText("V "+jsonObject.get("version_no").toString());

            downurl = jsonObject.get("android_url").toString();

            String version_description = jsonObject.get("version_description").toString();
            TextView textView_version_description = (TextView) findViewById(R.id.textView_version_description);
            textView_version_description.setText( version_description.replace("\\n","\n"));

            String force_update = jsonObject.get("force_update").toString();
            // With force_update 1 the cancel button is removed, and outside taps are already
            // disabled in onCreate.
            if(force_update!=null&&"1".equals(force_update)){
                button_qx.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Renders text as rich text into textView; tapping an image shows a toast with the current
     * minute and second, such as M:5,S:42.
     */
    public void getTextView(final String text, TextView textView){
        richText=   RichText.from(text).imageClick(new OnImageClickListener() {
            @Override
            public void imageClicked(List<String> imageUrls, int position) {
                Calendar c = Calendar.getInstance();
                int fen = c.get(Calendar.MINUTE);
                int miao = c.get(Calendar.SECOND);
                Toast.makeText(getContext(), "M:"+fen+",S:"+miao, Toast.LENGTH_SHORT).show();
            }
        }).into(textView);

    }


    @Override
        public void onClick( View v) {
            switch (v.getId()) {
                case R.id.button_qx:
                    try {
                        String force_update = jsonObject.get("force_update").toString();
                        // Only 0 closes the dialog; any other value for which init leaves the
                        // button visible, such as 2, just logs.
                        if(force_update!=null&&"0".equals(force_update)){
                            cancel();
                      }else{
                          Log.i("系统","要求强制更新...");
                      }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.button_gx:
                    // Relies on the context set by the JSONObject constructor; the download is
                    // handed to UpdateService with the app's name, and the dialog closes right
                    // after starting it.
                    UpdateService updateService = new UpdateService(context);
                    String appName = AppUtils.getAppName(context);
                    updateService.download(downurl, appName);
                    cancel();
                    break;
            }
        }



}
