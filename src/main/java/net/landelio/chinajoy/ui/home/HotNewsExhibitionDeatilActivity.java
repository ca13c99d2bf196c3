/*
 * Shows one news article. The body loads in a WebView from a page URL built from newsId, while
 * GetHotNewTask posts newsId to fetch the header fields and fills the image, title and time on the
 * main thread. Tapping the header image opens WebViewActivity with adURL. newsId and name come
 * from the Bundle set by the list screen, and onDestroy clears RichText state for this activity
 * and cancels the header task.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.zzhoujay.richtext.RichText;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.nav.WebViewActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.statusbar.StatusBarUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HotNewsExhibitionDeatilActivity extends LanguageBaseActivity {
    private JSONObject jsonObject;
    private ImageView hot_news_detail_img,back_login;
    private TextView hot_news_detail_time,hot_news_detail_title,title_text;
    private NestedScrollView mToolbar;

    private WebView hot_news_detail_content;
    private GetHotNewTask getHotNewTask = new GetHotNewTask();
    private RichText richText;
    private String newsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setDarkMode(this);
        setContentView(R.layout.activity_hot_news_exhibition_deatil);
        hot_news_detail_img = findViewById(R.id.hot_news_detail_img);
        hot_news_detail_time = findViewById(R.id.hot_news_detail_time);
        hot_news_detail_title = findViewById(R.id.hot_news_detail_title);
        hot_news_detail_content = findViewById(R.id.hot_news_detail_content);
        back_login = findViewById(R.id.back_login);
        title_text = findViewById(R.id.title_text);
        Bundle bundle = getIntent().getExtras();
        // The extras Bundle must be present; newsId feeds both the page URL and the header
        // request.
        newsId = bundle.getString("newsId");
        String name = bundle.getString("name");
        title_text.setText(name);
        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings webSettings = hot_news_detail_content.getSettings();
        //开启JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // TEXT_AUTOSIZING is used from KitKat up, SINGLE_COLUMN below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        //设置是否允许访问本地文件
        webSettings.setAllowFileAccess(true);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置 DOM storage API 是否开启，默认值 false
        webSettings.setDomStorageEnabled(true);
        //设置 WebView 是否使用缓存,关闭缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置 WebView 是否开启 App Caching API，默认值 false
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        // For newsId "42" this is .../news/android/42.html, which then goes through
        // OkHttpReleaseUtil.serverUrl before loading.
        String urlpath ="https://app.expo-news.example/news/android/"+newsId+".html";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and up, compatibility mode lets the HTTPS page load some HTTP
            // subresources such as images.
            hot_news_detail_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // With this false, images the page links from the network are fetched.
        hot_news_detail_content.getSettings().setBlockNetworkImage(false);

        hot_news_detail_content.loadUrl(OkHttpReleaseUtil.serverUrl(urlpath));

        getHotNewTask = new GetHotNewTask();
        getHotNewTask.execute();
    }

    /**
     * Wraps a body fragment in a full page whose viewport follows device width and whose CSS
     * stretches images to full width and removes margins.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;}</style></head><body>";
        String end = "</body></html>";
        String html = head + bodyHTML + end;
        return html;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RichText.clear(this);
        // With cancel(true) onPostExecute does not run against the views of a destroyed activity.
        getHotNewTask.cancel(true);
    }
    public class GetHotNewTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String,String> params = new HashMap<>();
                params.put("newsId" , newsId);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-news.example/news/detail/head", params);
            }catch (JSONException e){
                e.printStackTrace();
                // "err" is not valid JSON, so onPostExecute's parse throws, is caught, and the
                // header stays empty.
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("HotNewsActivity热门资讯请求完成", result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getInt throws when code is missing; any code other than 200 leaves the header
                // views untouched.
                int i = jsonObject.getInt("code");
                if ( i == 200 ){
                    JSONObject dataObject = (JSONObject) jsonObject.get("data");
                    String url = dataObject.optString("adImage");
                    // Final so the click listener below can read it.
                    final String url1 = dataObject.optString("adURL");
                    String time = dataObject.optString("time");
                    int Id = dataObject.optInt("id");
                    String title = dataObject.optString("title");
                    // optString returns "" for a missing adImage, so that case shows
                    // img_banner_default instead.
                    if ( "".equals(url) || url == null ){
                        Glide.with(HotNewsExhibitionDeatilActivity.this).load(getResources().getDrawable(R.mipmap.img_banner_default)).into(hot_news_detail_img);

                    }else {
                        Glide.with(HotNewsExhibitionDeatilActivity.this).load(url).into(hot_news_detail_img);

                    }

                    hot_news_detail_title.setText(title);
                    hot_news_detail_time.setText(time);
                    // The click listener is attached only after a 200 reply, so the image opens
                    // nothing before the header has loaded.
                    hot_news_detail_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(HotNewsExhibitionDeatilActivity.this, WebViewActivity.class);
                            intent.putExtra("url",url1);
                            startActivity(intent);
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
