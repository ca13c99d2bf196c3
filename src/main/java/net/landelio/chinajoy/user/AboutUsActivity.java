/*
 * Shows the installed version name and opens server-provided document pages in WebViewActivity.
 * onCreate reads the saved language, fills the version label and wires three buttons: back
 * finishes the screen, and the other two each start a fresh ToUrl task with type "1" or "2". ToUrl
 * posts the language off the main thread and stores the chosen URL in the activity's url field.
 * Its onPostExecute opens that URL only when it is non-empty.
 */
package net.landelio.chinajoy.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.nav.WebViewActivity;
import net.landelio.chinajoy.util.AppUtils;
import net.landelio.chinajoy.util.BaseApplication;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends AppCompatActivity
{
    private TextView about_version,to_yhsyxy,to_yszc;
    private ImageView login_back;
    private ToUrl toUrl = new ToUrl();
    /**
     * Written by ToUrl.doInBackground and read by its onPostExecute; null or empty means there is
     * no page to open.
     */
    private String url;
    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        UserSharedHelper userSharedHelper=new UserSharedHelper();
        // Saved language code, sent as the lang parameter of each ToUrl request.
        lang = (String) userSharedHelper.read().get("lang");
        about_version =findViewById(R.id.about_version);

        String localVersion = AppUtils.getVersionName(BaseApplication.getContext());
        about_version.setText("V"+localVersion);
        CloseTheCurrent();
        toYhxy();
        toYszc();
    }

    /**
     * 关闭当前页面
     */
    private void CloseTheCurrent(){
        login_back =  findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * 用户协议
     */
    private void toYhxy(){
        to_yhsyxy =  findViewById(R.id.to_yhsyxy);
        to_yhsyxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUrl = new ToUrl();
                toUrl.execute("1");
            }
        });
    }

    /**
     * strings[0] picks the document: "1" takes data.url, "2" takes data.url2, and any other value
     * leaves url null so nothing opens.
     */
    public class ToUrl extends AsyncTask<String,Void,String>
    {

        @Override
        protected String doInBackground(String... strings) {
            JSONObject jsonObject=new JSONObject();
            // Cleared before each request so a failed or non-200 response cannot reopen the URL
            // from an earlier click.
            url = null;


            try {
                String type = strings[0];

                Map<String, String> params = new HashMap<>();

                params.put("lang",lang);

                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-portal.example/registrationProtocol", params);


                // optString yields an empty string when code is absent, so a reply without code
                // skips both branches and url stays null.
                if (!"".equals(jsonObject.optString("code"))) {
                    if((int) jsonObject.get("code") == 200 ){
                        JSONObject data1 = (JSONObject) jsonObject.get("data");
                        if(type.equals("1")){
                            url = data1.optString("url");
                        }else if(type.equals("2")){
                            url = data1.optString("url2");
                        }

                    }else {
                        String msg = jsonObject.optString("msg");
                        // doInBackground runs off the main thread, so the toast with the server's
                        // msg is posted to the UI thread.
                        runOnUiThread(() -> Toast.makeText(AboutUsActivity.this,msg,Toast.LENGTH_SHORT).show());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // Only a non-empty URL opens WebViewActivity; the returned JSON text s is not used.
            if (url == null || url.isEmpty()) {
                return;
            }
            Intent intent = new Intent(AboutUsActivity.this,WebViewActivity.class);
            intent.putExtra("url",url);
            startActivity(intent);
        }
    }
    /**
     * 隐私政策
     */
    private void toYszc(){
        to_yszc =  findViewById(R.id.to_yszc);
        to_yszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUrl = new ToUrl();
                toUrl.execute("2");
            }
        });
    }
}
