/*
 * Shows a launch advertisement image passed in the imgurl extra, with a skip button that counts
 * down from 5 once a second through a Handler. When the count reaches zero or the button is
 * tapped, NavButtonActivity opens and this screen finishes. Once the activity stops, pending ticks
 * are dropped and UpdateTask posts the app's version name to the server. The reply or a network
 * error is then forwarded as a Message to the application-wide handler.
 */
package net.landelio.chinajoy.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.util.AppUtils;
import net.landelio.chinajoy.util.BaseApplication;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动广告
 */
public class InitAdvActivity extends Activity {

    private Button mBtnSkip;
    private LinearLayout linearLayout;

    private int[] picsLayout = { R.layout.layout_hello};
    private ImageView hello_img;
    /**
     * Seconds left on the skip button; getCount lowers it by one on each tick.
     */
    private int count = 5;
    private int i;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                mBtnSkip.setText("跳过 " + getCount());
                if (count > 0) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hello);

        getWindow().addFlags(0x00000400);

        Intent intent = getIntent();
        String imgurl = intent.getStringExtra("imgurl");
        hello_img = (ImageView) findViewById(R.id.hello_img);
        // Glide loads the image from the imgurl extra into hello_img.
        Glide.with(InitAdvActivity.this).load(imgurl).into(hello_img);

        initView2();
    }



    private void initView2() {

        mBtnSkip = (Button) findViewById(R.id.btn_skip);
        mBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InitAdvActivity.this,NavButtonActivity.class));
                // Removing pending ticks keeps getCount from starting NavButtonActivity a second
                // time.
                handler.removeMessages(0);
                finish();
            }
        });
        // Starts the tick chain; the first decrement comes after one second.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Not a plain getter: each call decrements count and, on reaching 0, opens NavButtonActivity
     * and finishes, so it must run only once per tick.
     */
    public int getCount() {
        -- count;
        if(count == 0){
            startActivity(new Intent(this,NavButtonActivity.class));
            finish();
        }
        return count;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also runs after either path has launched NavButtonActivity, so ticks are cleared,
        // the version check starts and finish is called here even if it was already called.
        handler.removeMessages(0);
        UpdateTask updateTask = new UpdateTask();
        updateTask.execute();
        finish();
    }
    /**
     * doInBackground only queues an asynchronous post through OkHttpReleaseUtil and returns null;
     * the reply reaches the callbacks, not onPostExecute.
     */
    public class UpdateTask extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            String mVersionCode = AppUtils.getVersionName(BaseApplication.getContext());
            System.out.println(mVersionCode);
            Map<String, String> param = new HashMap<>();
            param.put("version", mVersionCode);
            OkHttpReleaseUtil.getInstance().postDataAsyn("https://app.service.example/sys/QueryVersion", param, new

                    OkHttpReleaseUtil.NetCall() {
                        @Override
                        public void success(Call call, Response response) {
                            try {
                                String jsonData = OkHttpReleaseUtil.GetJsonString(response);
                                JSONObject jsonObject = new JSONObject(jsonData);
                                Message msg = Message.obtain();
                                msg.what = 0;
                                msg.obj = jsonObject;
                                // The parsed reply is sent with what=0, and a network failure is
                                // sent with what=404 and a text message; the application handler
                                // decides what to do with each.
                                BaseApplication.getMhandler().sendMessage(msg);
                                Log.i("版本更新","");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void failed(Call call, IOException e) {
                            Message msg = Message.obtain();
                            msg.what = 404;
                            msg.obj = "网络异常,请查看网络是否连接";
                            BaseApplication.getMhandler().sendMessage(msg);
                        }
                    });
            return null;
        }
    }

}
