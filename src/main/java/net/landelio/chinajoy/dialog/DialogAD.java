/*
 * Dialog that shows the dialog_ad layout and, once it stops, starts a version check in the
 * background. UpdateTask reads the app's version name, posts it as the "version" form field
 * through OkHttpReleaseUtil, and relays the outcome to the application-wide handler from
 * BaseApplication. A message with what 0 carries the parsed JSON reply, and one with what 404
 * carries an error text for the user. The dialog itself keeps nothing from the reply.
 */
package net.landelio.chinajoy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.util.AppUtils;
import net.landelio.chinajoy.util.BaseApplication;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogAD extends Dialog {

    private JSONObject jsonObject;
    private Context context;

    public DialogAD(Context context, JSONObject jsonObject) {
        super(context);
        this.jsonObject = jsonObject;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_ad);

    }

    public DialogAD(Context context) {
        super(context);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs on every stop, so each time the dialog leaves the screen a new version query
        // is posted.
        new UpdateTask().execute();
    }

    /**
     * 返回版本信息
     */
    public class UpdateTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String versions = AppUtils.getVersionName(BaseApplication.getContext());
            System.out.println(versions);
            Map<String,String> map= new HashMap<>();
            map.put("version",versions);

            // The request is asynchronous, so doInBackground returns null at once and the result
            // arrives only through the handler messages below.
            OkHttpReleaseUtil.getInstance().postDataAsyn("https://app.example/sys/QueryVersion", map, new OkHttpReleaseUtil.NetCall() {
                @Override
                public void success(Call call, Response response) {
                    String json = null;
                    try {
                        json = OkHttpReleaseUtil.GetJsonString(response);
                        JSONObject jsonObject = new JSONObject(json);
                        Message message=Message.obtain();
                        message.what=0;
                        message.obj=jsonObject;
                        BaseApplication.getMhandler().sendMessage(message);
                        Log.i("版本更新","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    Message message=Message.obtain();
                    message.what=404;
                    message.obj="网络异常,请查看网络是否连接";
                    BaseApplication.getMhandler().sendMessage(message);
                }
            });
            return null;
        }
    }
}
