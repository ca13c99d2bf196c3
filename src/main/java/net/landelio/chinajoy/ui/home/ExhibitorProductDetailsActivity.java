/*
 * Shows the detail page of one exhibitor product and lets a signed-in user mark it as a favourite.
 * onCreate reads the product id from the launching Intent and the stored token and language, then
 * starts GetDetil, which posts the id and fills the image, text fields, intro HTML and favourite
 * indicator from the response's data object. The favourite button runs ExEnshricelTask and then a
 * fresh GetDetil, so the views are redrawn from the server. The exhibitor id and video URL
 * captured by GetDetil feed the two link handlers, and onDestroy cancels whichever task instances
 * are current.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.OnImageClickListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.ui.nav.WebViewActivity;
import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.user.LoginEngActivity;
import net.landelio.chinajoy.util.AdvancedWebView;
import net.landelio.chinajoy.util.CrashHandler;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorProductDetailsActivity extends LanguageBaseActivity implements View.OnClickListener {


    private ImageView login_back;
    private ImageView mImageView;
    /**
     * Last parsed response. Both background tasks write it, and GetDetil returns its text to
     * onPostExecute.
     */
    private JSONObject jsonObject;
    /**
     * Set by GetDetil from the favor value: false when the product is a favourite (favor 1), true
     * otherwise.
     */
    private boolean state = true;
    private LinearLayout mLinearLayout;
    private TextView mTextView;
    private String exhibitorParticularsId;


    private RichText richText;
    /**
     * Favor value from the last successful collect call. It keeps its previous value, 0 at first,
     * when a call fails.
     */
    private int enshrineFlag;
    private String token;
    private String lang = "";

    /**
     * Placeholder instances. onCreate and the click handler replace them with new ones, because an
     * AsyncTask instance can be executed only once.
     */
    private ExEnshricelTask exEnshricelTask = new ExEnshricelTask(this);
    private GetDetil getDetil = new GetDetil(this);
    private ImageView img;
    private TextView name;
    private TextView type;
    private TextView gameType;
    private AdvancedWebView intro;
    private TextView booths;
    private Button to_ticket;

    private String videoUrl;

    /**
     * Exhibitor id passed to the exhibitor directory detail page
     */
    private String exhibitionExhibitorId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_product_details);

        //加入异常崩溃日志监听
        CrashHandler.getInstance().init(this);

        mImageView = findViewById(R.id.ex_dt_de_sc);
        mLinearLayout = findViewById(R.id.ex_dt_de_sc_ll);
        mTextView = findViewById(R.id.ex_dt_de_sc_text);
        // This listener is replaced a few lines later by the one clickenshrineFlag installs on the
        // same layout.
        mLinearLayout.setOnClickListener(this);
        //实例化控件对象
        img = findViewById(R.id.img);
        name = findViewById(R.id.name);
        type = findViewById(R.id.type);
        gameType = findViewById(R.id.gameType);
        intro = findViewById(R.id.intro);
        booths = findViewById(R.id.booths);
        to_ticket = findViewById(R.id.to_ticket);
        Intent intent = getIntent();
        exhibitorParticularsId = intent.getStringExtra("exhibitorParticularsId");

        // token and lang are null when the stored map has no such key. The click handler and
        // GetDetil branch on them.
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String, String> map = userSharedHelper.read();
        token = map.get("token");
        lang = map.get("lang");

        //获取游戏产品详情的异步任务
        getDetil = new GetDetil(this);
        // The task takes no arguments and reads exhibitorParticularsId and token from the
        // activity's fields.
        getDetil.execute();

        //点击后返回上个页面
        login_back = findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clickenshrineFlag();

        clickTicket();

        clickExMl();

        clickVideoUrl();

    }


    /**
     * @description ：点击收藏
     */
    public void clickenshrineFlag() {

        mLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both an empty and a null token count as not logged in.
                if (!"".equals(token) && token != null) {

                    //更新收藏接口
                    exEnshricelTask = new ExEnshricelTask(ExhibitorProductDetailsActivity.this);
                    Intent intent = getIntent();
                    exEnshricelTask.execute(exhibitorParticularsId);

                    // A new instance is needed for a second run. Under the default serial executor
                    // it starts only after the collect request finishes, so the views reflect the
                    // updated favourite state.
                    getDetil = new GetDetil(ExhibitorProductDetailsActivity.this);
                    getDetil.execute();

                } else {
                    Toast.makeText(ExhibitorProductDetailsActivity.this, getResources().getString(R.string.toast_nologin), Toast.LENGTH_SHORT).show();

                    // lang "1" opens LoginActivity and "2" opens LoginEngActivity. Any other
                    // value, including null, only shows the toast.
                    if ("1".equals(lang)) {
                        Intent intent = new Intent(ExhibitorProductDetailsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else if ("2".equals(lang)) {
                        Intent intent = new Intent(ExhibitorProductDetailsActivity.this, LoginEngActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * @param htmlData 页面正文
     * @return {String}
     * @description 将正文包装为完整的 HTML 页面
     */
    private String getHtmlData(String htmlData) {
        // The viewport meta stops page zoom, and the img rule scales every picture to the
        // WebView's width with its aspect ratio kept.
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;}</style></head><body>";
        String end = "</body></html>";
        return head + htmlData + end;
    }

    /**
     * @description 收藏或取消收藏
     */
    public class ExEnshricelTask extends AsyncTask<String, Void, String> {
        private Context mContext;

        public ExEnshricelTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... val) {

            // val[0] is the product's particulars id passed by the click handler, not an exhibitor
            // id. This local shadows the field of the same name.
            String exhibitionExhibitorId = val[0];
            try {
                //使用map 将参数放入map中
                Map<String, String> param = new HashMap<>();
                param.put("particularsId", exhibitionExhibitorId);
                //解析json数据
                jsonObject = OkHttpUtil.getInstance().postData("https://api.expo-app.example/collect/exhibitorProduct", param);
                // On success only favor is read from data. For any other code the server's msg is
                // returned so the main thread can toast it.
                if ("200".equals(jsonObject.optString("code"))) {
                    Object code = jsonObject.get("code");
                    if ((Integer) code == 200) {
                        String data = jsonObject.optJSONObject("data").toString();
                        JSONObject jsonObject = new JSONObject(data);

                        enshrineFlag = jsonObject.optInt("favor");

                    }
                } else {
                    // Shown by onPostExecute on the main thread.
                    return jsonObject.optString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning null means no error toast. onPostExecute still redraws the indicator from
            // enshrineFlag.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
            }
            // The indicator always follows enshrineFlag, and a confirming toast is shown either
            // way. Example: favor 1 gives the pressed icon, the collected label in green and the
            // collected toast.
            if (enshrineFlag == 1) {
                mImageView.setImageResource(R.mipmap.icon_tab_collect_pressed);
                mTextView.setText(getResources().getString(R.string.ex_detail_btn_ysc));
                mTextView.setTextColor(getResources().getColor(R.color.colorGreen));
                Toast.makeText(mContext, mContext.getResources().getString(R.string.have_already_collected), Toast.LENGTH_SHORT).show();
            } else {
                mImageView.setImageResource(R.mipmap.icon_tab_collect_default);
                mTextView.setText(getResources().getString(R.string.ex_detail_btn_sc));
                mTextView.setTextColor(getResources().getColor(R.color.colorGray));
                Toast.makeText(mContext, mContext.getResources().getString(R.string.have_already_no_collected), Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * @description 获取游戏产品详情
     */
    public class GetDetil extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        /**
         * Error text collected off the main thread, because a Toast can be shown only from
         * onPostExecute.
         */
        private String msg;

        public GetDetil(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(Integer... integers) {

            try {
                //使用map 将参数放入map中
                Map<String, String> param = new HashMap<>();
                param.put("exhibitorParticularsId", exhibitorParticularsId);
                //解析json数据
                if ("".equals(token)) {
                    jsonObject = OkHttpReleaseUtil.getInstance().postData("https://api.expo-app.example/exhibitions/detail", param);
                } else {
                    jsonObject = OkHttpUtil.getInstance().postData("https://api.expo-app.example/exhibitions/detail", param);
                }

                if (jsonObject.optString("code") != null) {
                    Object code = jsonObject.get("code");
                    if ((Integer) code != 200) {
                        msg = jsonObject.optString("msg");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // String.valueOf turns a null field into the text "null". The JSONObject constructor
            // in onPostExecute rejects that with a caught JSONException, so no view changes.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (msg != null) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
            JSONObject jsonObject = null;
            try {
                JSONObject jo = new JSONObject(s);
                jsonObject = new JSONObject(jo.get("data").toString());

                // An empty img string loads the bundled drawable. Both branches use options, which
                // is set by a field initializer before onCreate runs.
                if ("".equals(jsonObject.get("img"))) {
                    Glide.with(mContext)
                            .load(mContext.getResources().getDrawable(R.mipmap.img_home_activity))
                            .apply(options)
                            .into(img);
                } else {
                    Glide.with(mContext)
                            .load(jsonObject.get("img"))
                            .apply(options)
                            .into(img);
                }

                name.setText(jsonObject.get("name").toString());
                type.setText(jsonObject.get("type").toString());
                gameType.setText(jsonObject.get("gameType").toString());
                intro.loadHtml(getHtmlData(jsonObject.get("intro").toString()));
                booths.setText(jsonObject.get("booths").toString());
                // These two values are null until this point runs, so the directory and video
                // handlers pass null extras if tapped earlier.
                exhibitionExhibitorId = jsonObject.get("exhibitorId").toString();
                videoUrl = jsonObject.get("video").toString();
                // Re-parses data only to read favor. A missing key or non-numeric text throws:
                // JSONException is caught here, but NumberFormatException from parseInt is not.
                String favor = new JSONObject(jo.get("data").toString()).get("favor").toString();
                int favorNum = Integer.parseInt(favor);
                if (favorNum == 1) {
                    mImageView.setImageResource(R.mipmap.icon_tab_collect_pressed);
                    mTextView.setText(getResources().getText(R.string.ex_detail_btn_ysc));
                    mTextView.setTextColor(getResources().getColor(R.color.colorGreen));
                    state = false;
                } else {
                    mImageView.setImageResource(R.mipmap.icon_tab_collect_default);
                    mTextView.setText(getResources().getText(R.string.ex_detail_btn_sc));
                    mTextView.setTextColor(getResources().getColor(R.color.colorGray));
                    state = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消异步任务
        exEnshricelTask.cancel(true);
        getDetil.cancel(true);
    }

    /**
     * Disk caching is off, so each load fetches the image again. The placeholder and the error
     * image share one drawable.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            //占位符
            .placeholder(R.mipmap.img_home_activity_default)
            //错误占位符
            .error(R.mipmap.img_home_activity_default)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(new GlideRoundTransform(8));

    @Override
    public void onClick(View view) {

    }

    /**
     * @description ：解析游戏产品图文富文本
     */

    public void getTextView(final String url, TextView c) {
        // RichText parses the given string, despite the parameter name, and renders it into c.
        // Tapping an embedded image only toasts the current minute and second, e.g. 14:05:09 shows
        // "M:5,S:9".
        richText = RichText.from(url)
                .imageClick(new OnImageClickListener() {

                    @Override
                    public void imageClicked(List<String> imageUrls, int position) {

                        Calendar mCalendar = Calendar.getInstance();
                        int minute = mCalendar.get(Calendar.MINUTE);
                        int second = mCalendar.get(Calendar.SECOND);

                        Toast.makeText(ExhibitorProductDetailsActivity.this, "M:" + minute + ",S:" + second, Toast.LENGTH_SHORT).show();


                    }
                }).into(c);

    }


    private void clickTicket() {

        // NavButtonActivity receives toShop set to "yes".
        to_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExhibitorProductDetailsActivity.this, NavButtonActivity.class);
                System.out.println("intent==============="+intent);
                intent.putExtra("toShop", "yes");
                startActivity(intent);

            }
        });

    }

    /**
     * @description :点击展商名录
     */
    private void clickExMl() {

        TextView clickTv = findViewById(R.id.textPeople);

        clickTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the exhibitor id that GetDetil read from the detail response.
                Intent intent = new Intent(ExhibitorProductDetailsActivity.this, ExhibitorDirectoriesDeailActivity.class);
                intent.putExtra("exhibitionExhibitorId", exhibitionExhibitorId);
                startActivity(intent);
            }
        });
    }

    /**
     * @description :点击视频链接
     */
    private void clickVideoUrl() {

        TextView video = findViewById(R.id.textVideo);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExhibitorProductDetailsActivity.this, WebViewActivity.class);
                // WebViewActivity receives the video field from the detail response under the url
                // key.
                intent.putExtra("url", videoUrl);
                startActivity(intent);
            }

        });
    }
}
