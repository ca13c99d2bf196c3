/*
 * Fetches hot-news topics once when the screen opens and shows each one as a tappable card inside
 * host_news_img. onCreate starts HotNewsTask; its doInBackground posts an empty parameter map and
 * returns the reply as text, or "err" on JSONException. onPostExecute reparses that text on the
 * main thread and, when code is 200, inflates one add_img card for each entry in data. Tapping a
 * card opens HotNewsExhibitionActivity with that topic's name and id, and onDestroy cancels the
 * task that onCreate started.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.WordImageView;
import net.landelio.chinajoy.util.statusbar.StatusBarUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotNewsActivity extends LanguageBaseActivity   {
    private ImageView login_back;
    private HotNewsTask hotNewsTask = new HotNewsTask();
    private JSONObject jsonObject;
    private WordImageView host_news_img;
    /**
     * Shared by both Glide loads on every card: crop to fill, the default news image while loading
     * and on error, no disk cache, and corners rounded by GlideRoundTransform with 8.
     */
    RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.img_home_news_default)
            .error(R.mipmap.img_home_news_default).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new GlideRoundTransform(8));
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_news);
        StatusBarUtils.setDarkMode(this);
        host_news_img = findViewById(R.id.host_news_img);
        // Replaces the instance created at the field, since an AsyncTask can be executed only
        // once; onDestroy cancels whichever instance this field holds.
        hotNewsTask = new HotNewsTask();
        hotNewsTask.execute();
        CloseTheCurrent();
    }

    /**
     * Multiplies by screen density and adds 0.5 before the int cast, so positive results round to
     * nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dp2px(Context context, int dp) {
        return (int) ((float) dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Same rounding as dp2px but takes a float; used below for the 64 dp taken off the screen
     * width.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    //关闭当前页面
    private void CloseTheCurrent(){
        login_back = findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // With cancel(true) onPostExecute is not called, so no cards are added after the activity
        // is gone.
        hotNewsTask.cancel(true);
    }
    public class HotNewsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                // The reply is kept in the outer field, but onPostExecute works from the returned
                // string, not from this field.
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-news.example/news/more"  , params);
            }catch (JSONException e){
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("HotNewsActivity热门资讯请求完成", result);

            try {
                JSONObject jsonObject = new JSONObject(result);
                int i = (int) jsonObject.get("code");
                // Cards are built only for code 200; any other code leaves the container as it
                // was.
                if (jsonObject.get("code") == null|| i!=200 ){

                }else {
                    JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                    for (int j = 0; j < jsonArray.length(); j++) {

                        final JSONObject hotTopic = (JSONObject) jsonArray.get(j);

                        // Card size comes from screen width less 64 dp, halved, with height 0.7 of
                        // width. At 1080 px and density 3: 1080 − 192 = 888, 888 / 2 = 444 wide,
                        // 444 × 0.7 = 310.8, cut to 310 tall.
                        Display display = getWindowManager()
                                .getDefaultDisplay();
                        Point point = new Point();
                        display.getSize(point);
                        int widths = point.x;

                        widths = widths - HotNewsActivity.dip2px(HotNewsActivity.this,64);
                        System.out.println("widths======" + widths);

                        widths = widths / 2;
                        double heights = widths*0.7;
                        int hetes =  0;
                        hetes = (int) heights;
                        // Inflated with a null parent; each card holds the title, the icon image
                        // and a background image, and the two images get the same size.
                        final FrameLayout cardLayout = (FrameLayout)LayoutInflater.from(HotNewsActivity.this)
                                .inflate(R.layout.add_img, null);
                        final ImageView imageView = (ImageView)cardLayout.findViewById(R.id.add_img);
                        TextView textView = (TextView) cardLayout.findViewById(R.id.title);
                        ImageView imageView1 = (ImageView) cardLayout.findViewById(R.id.add_background);
                        // setAlpha takes 0–255 here, so 1 leaves the title's background almost
                        // fully transparent.
                        textView.getBackground().setAlpha(1);
                        textView.setText(hotTopic.optString("name"));

                        ViewGroup.LayoutParams params1 = imageView.getLayoutParams();
                        params1.width = widths;
                        params1.height = hetes;
                        imageView.setLayoutParams(params1);
                        // The same params object goes to both images, so the background layer
                        // matches the icon's size.
                        imageView1.setLayoutParams(params1);
                        int a = widths;
                        textView.setMaxWidth(a);
                        textView.setGravity(Gravity.CENTER);
                        imageView.setMaxWidth(a);
                        imageView.setMaxHeight(hetes);
                        Glide.with(HotNewsActivity.this).load(hotTopic.optString("icon"))
                                .apply(options)
                                .into(imageView);
                        // The black drawable goes through the same options, so it gets the same
                        // crop and rounded corners as the icon it sits under.
                        Glide.with(HotNewsActivity.this).load(getResources().getDrawable(R.mipmap.black))
                                .apply(options)
                                .into(imageView1);
                        // ImageView.setAlpha(int) is on a 0–255 scale, so 180 leaves the icon
                        // about 70% opaque over the black layer.
                        imageView.setAlpha(180);
                        host_news_img.addView(cardLayout);
                        // The child at index j is the card just added when the container started
                        // the loop empty. hotTopic is captured per iteration, so each card's click
                        // carries its own name and id.
                        host_news_img.getChildAt(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(HotNewsActivity.this, HotNewsExhibitionActivity.class);
                                intent.putExtra("name",hotTopic.optString("name"));
                                intent.putExtra("id",hotTopic.optString("id"));
                                startActivity(intent);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
