/*
 * Splash screen that fetches an ad image URL, waits two seconds, and then either opens the tab
 * screen at once or shows the ad with a skip countdown before opening it. IndexAdimg's callback
 * writes imgurl. After the wait, onStart's background thread reads imgurl and posts message 1 or 2
 * to mhandler, which does the UI work. Both the skip button and the delayed thread in case 1 lead
 * to NavButtonActivity, and the skipped flag stops the delayed thread from opening it a second
 * time. Leaving the screen runs the version check in UpdateTask and finishes the splash.
 */
package net.landelio.chinajoy.ui.nav;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.util.AppManager;
import net.landelio.chinajoy.util.AppUtils;
import net.landelio.chinajoy.util.BaseApplication;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexAd extends AppCompatActivity{
    /**
     * Case 1 waits second*1000+500 ms, so 5 gives 5500 ms before the tab screen opens.
     */
    private int second=5;//广告图显示的秒数

    private long timeout=5*1000;//跳过按钮倒计时时长5S
    private TextView tvSkip;
    private ImageView banner;
    /**
     * Stays the empty string unless the ad response holds at least one entry; onStart treats "" as
     * no ad.
     */
    private String imgurl="";
    private Context context;
    private SharedPreferences.Editor editor;
//    倒计时实例对象
    private CountDownTimer countDownTimer;
    private volatile boolean skipped; // set by the skip button, which opens the tabs itself
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_ad);
        context = getApplication();
         //入栈管理。主要用来管理最下层的activity 让之前的activity等在appmanager里面
         AppManager.getAppManager().addActivity(this);
         //单次操作
         OneDate();
        //用于沉浸式状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // The banner stays hidden until case 1 of mhandler shows it.
        findViewById(R.id.banner).setVisibility(View.GONE);
         //取图片连接
        new IndexAdimg().execute();
    }

    /**
     * Shows the skip label and starts its countdown; it touches views, so onStart reaches it
     * through runOnUiThread.
     */
    private void initSkip(){
        tvSkip = this.findViewById(R.id.tv_skip);
        tvSkip.setVisibility(View.VISIBLE);
        tvSkip.setTag("");
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish so the delayed thread from case 1 sees it after its sleep and
                // returns instead of opening the tabs again.
                skipped = true;
                Intent intent = new Intent(context, NavButtonActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The extra 111 ms makes the first tick read 5111/1000 = 5 instead of a count just under
        // 5000 dividing down to 4; the label then shows 5, 4, 3, 2, 1 once per second.
        countDownTimer = new CountDownTimer(timeout + 111, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSkip.setText(String.format("跳过%d", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // After the countdown the label drops the number and its tag changes from "" to
                // "1".
                tvSkip.setText(" 跳过 ");
                tvSkip.setTag("1");
            }
        };
        countDownTimer.start();
    }

    /**
     *  等待2秒后，根据是否取得广告图片显示广告或直接跳转首页
     */
    @Override
    protected void onStart() {
        super.onStart();
         // The wait runs on its own thread so the UI thread is not blocked; imgurl is read only
         // once after it, so an ad URL that arrives later than two seconds is not shown.
         new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    sleep(2000);
                    if("".equals(imgurl)){
                        Message msg = Message.obtain();
                        msg.what=2;
                         mhandler.sendMessage(msg);
                    }else{
                        // Both this Runnable and message 1 go to the main looper's queue in order,
                        // so initSkip runs before the handler shows the banner.
                        IndexAd.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initSkip();
                            }});
                        Message msg = Message.obtain();
                        msg.what=1;
                        mhandler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
         // Leaving the splash for any reason, including opening NavButtonActivity, starts the
         // version check and ends this activity, so back navigation from the tab screen does not
         // return here.
         new UpdateTask().execute();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no ad was shown, because initSkip is the only place that creates the timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Created on the UI thread along with the activity, so handleMessage runs there and may touch
     * views; what 1 means an ad URL was found, 2 means none.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
//广告内容回调
                case 1:
                    banner =  findViewById(R.id.banner);
                    banner.setVisibility(View.VISIBLE);
                    if (!isDestroyed()) { // left during the 2 s wait: onStop has finished the splash
                        Glide.with(IndexAd.this).load(imgurl).into(banner);
                    }
                    // Second wait: after 5.5 s it opens the tab screen unless the skip button
                    // already has, so the ad path reaches the tabs about 7.5 s after onStart.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try {
                                sleep(second*1000+500);
                                if (skipped) return; // the tabs are open already
                                Intent intent = new Intent(context, NavButtonActivity.class);
                                startActivity(intent);
                                finish();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;
//直接跳入首页
                case 2:
                    Log.i("请求图片资源超时","直接跳转");
                    Intent  intent = new Intent(context, NavButtonActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
//记录首次启动标记
    private void OneDate() {
        // 获取SharedPreferences
        SharedPreferences sp = getSharedPreferences("is", MODE_PRIVATE);
        // A missing key reads as true, so the first launch finds true and stores false, and later
        // launches find false and write nothing.
        Boolean isfirst = sp.getBoolean("isfer", true);
        // 创建一个SharedPreferences.Editor
        editor = sp.edit();

        if (isfirst) {
            editor.putBoolean("isfer", false);
            editor.commit();
        }
    }

    //    广告内容异步。
    public class IndexAdimg extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... strings) {
            Map<String, String> parmers = new HashMap<>();
            OkHttpReleaseUtil.getInstance().postDataAsyn("https://app.expo.example/home/ad/first", parmers, new OkHttpReleaseUtil.NetCall() {
                @Override
                public void success(Call call, Response response) {
                    try {
                        String result = OkHttpReleaseUtil.GetJsonString(response);
                        JSONObject json = new JSONObject(result);

                        // get throws JSONException when data is absent; the catch below swallows
                        // it, imgurl stays empty and onStart takes the no-ad path.
                        JSONArray array = (JSONArray)json.get("data");
                        if(array!=null) {
                            // Each entry overwrites imgurl, so the last one wins: with three
                            // entries only the third image is shown. An entry without image yields
                            // "" through optString, which also means no ad.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject re = (JSONObject) array.get(i);
                                imgurl = re.optString("image");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void failed(Call call, IOException e) {
                    // A network failure goes to the app-wide handler as message 404 with a text;
                    // imgurl stays empty, so the splash goes straight to the tabs.
                    Message msg = Message.obtain();
                    msg.what =404;
                    msg.obj ="网络异常,请查看网络是否连接";
                    BaseApplication.getMhandler().sendMessage(msg);
                }
            });
            // Always the empty string; the ad URL is delivered only through the callback above.
            return "";

        }
    }

    /**
     * glide加载图片
     */
    class GlideImageLoader extends ImageLoader{

        /**
         * Passes whatever path object the banner supplies straight to Glide's load.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }

    /**
     *   版本更新异步
     */
    public class UpdateTask extends AsyncTask<String,Void,String>{

        /**
         * Sends the installed version name as the version parameter and forwards the parsed
         * response to BaseApplication's handler as message 0; this task does not decide whether an
         * update is needed.
         */
        @Override
        protected String doInBackground(String... strings) {
            String versionCode = AppUtils.getVersionName( BaseApplication.getContext());
            System.out.println(versionCode);
            String nowversion = versionCode;
            Map<String, String> parmers = new HashMap<>();
            parmers.put("version", nowversion);
            OkHttpReleaseUtil.getInstance().postDataAsyn("https://app.expo.example/sys/QueryVersion", parmers, new OkHttpReleaseUtil.NetCall() {
                @Override
                public void success(Call call, Response response) {
                    try {
                        String result = OkHttpReleaseUtil.GetJsonString(response);
                        JSONObject json = new JSONObject(result);
                        Message msg = Message.obtain();
                        msg.what=0;
                        msg.obj = json;
                        BaseApplication.getMhandler().sendMessage(msg);
                        Log.i("版本更新","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void failed(Call call, IOException e) {
                    Message msg = Message.obtain();
                    msg.what =404;
                    msg.obj ="网络异常,请查看网络是否连接";
                    BaseApplication.getMhandler().sendMessage(msg);
                }
            });
            return null;
        }
    }
}
