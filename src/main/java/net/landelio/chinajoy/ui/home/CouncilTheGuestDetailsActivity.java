/*
 * Shows one forum speaker's details and lets a logged-in user toggle whether the forum is
 * collected. onCreate reads the speaker id and forum id from the launching Intent and the stored
 * token, then starts GetDetil. Its background step posts the speaker id, and its UI step fills the
 * text views, header image, HTML intro, video row and collect button. Tapping the collect row runs
 * Collection, which posts the forum id and redraws the button from the favor flag in the reply.
 * Both tasks overwrite the activity's shared jsonObject field, and GetDetil also sets url, which
 * the video row later hands to WebViewActivity.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.ui.nav.WebViewActivity;
import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.util.AdvancedWebView;
import net.landelio.chinajoy.util.CrashHandler;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CouncilTheGuestDetailsActivity extends LanguageBaseActivity implements View.OnClickListener {

    private ImageView back_login;
    /**
     * Created up front so onDestroy always has a task to cancel; onCreate replaces it with the
     * instance it actually executes.
     */
    private GetDetil getDetil = new GetDetil(this);
    /**
     * Starts as a task that has not run, so onDestroy can cancel it even if the collect row was
     * never tapped; each tap swaps in a fresh instance because an AsyncTask can execute only once.
     */
    private Collection collection = new Collection(this);
    /**
     * Holds the latest reply from whichever task wrote it last; each task turns it into the string
     * that its onPostExecute parses.
     */
    private JSONObject jsonObject;
    private String forumSpeakerId, forumId;
    private TextView actgd_addr,actgd_time,actgd_zhuti,actgd_theme,
            actgd_yj_time,actgd_special_session,actgd_job,actgd_title,speakerName;
    private AdvancedWebView actgd_detail;
    private LinearLayout mLinearLayout,out5;
    private Button go_to_buy;
    private ImageView image_ctg;
    /**
     * True while the forum is shown as not collected and false once shown as collected; both
     * onPostExecute methods set it along with the icon.
     */
    private boolean state = true;
    private ImageView mImageView;
    private TextView mTextView;
    /**
     * Video address taken from a 200 detail reply; it stays null until then, so tapping the video
     * row earlier passes a null url extra.
     */
    private String token,url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_council_the_guest_details);
        CrashHandler.getInstance().init(this);

        actgd_addr = (TextView) findViewById(R.id.actgd_addr);
        actgd_time = (TextView) findViewById(R.id.actgd_time);
        actgd_zhuti = (TextView) findViewById(R.id.actgd_zhuti);
        actgd_theme = (TextView) findViewById(R.id.actgd_theme);
        actgd_yj_time = (TextView) findViewById(R.id.actgd_yj_time);
        actgd_special_session = (TextView) findViewById(R.id.actgd_special_session);
        actgd_job = (TextView) findViewById(R.id.actgd_job);
        actgd_detail = (AdvancedWebView) findViewById(R.id.actgd_detail);
        actgd_title = (TextView) findViewById(R.id.actgd_title);
        speakerName = (TextView) findViewById(R.id.speakerName);
        out5 = (LinearLayout) findViewById(R.id.out5);
        image_ctg = (ImageView) findViewById(R.id.image_ctg);
        back_login = (ImageView) findViewById(R.id.back_login);
        mTextView = (TextView) findViewById(R.id.ex_dt_de_sc_text);
        mImageView = (ImageView) findViewById(R.id.ex_dt_de_sc);
        mLinearLayout = (LinearLayout) findViewById(R.id.ex_dt_de_sc_ll);
        mLinearLayout.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 for a missing extra, so the id becomes "0" rather than null;
        // appending "" makes the int into the String the request map needs.
        forumSpeakerId = bundle.getInt("forumSpeakerId") + "";
        forumId = bundle.getString("forumId");
        // The token may be null or empty when no user is logged in; the collect click and the
        // client choice in GetDetil both depend on it.
        token = (String) new UserSharedHelper().read().get("token");

        CloseTheCurrent();
        getDetil = new GetDetil(this);
        getDetil.execute();
        go_to_buy = (Button) findViewById(R.id.go_to_buy);
        go_to_buy.setOnClickListener(this);
        out5.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.go_to_buy:
                Intent intent = new Intent(this, NavButtonActivity.class);
                intent.putExtra("way", "buyTKZ");
                startActivity(intent);
                break;
            case R.id.ex_dt_de_sc_ll:
                // Only a non-null, non-empty token lets the collect request go out; otherwise the
                // user sees the not-logged-in toast and is sent to LoginActivity.
                if (!"".equals(token)&&token!=null) {
                    // A new task is built for every tap because an executed AsyncTask cannot be
                    // started again.
                    collection = new Collection(this);
                    collection.execute();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.toast_nologin), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.out5:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("url",url);
                startActivity(intent1);
                break;
        }
    }

    private void CloseTheCurrent() {
        back_login = (ImageView) findViewById(R.id.back_login);
        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sizes img to the full screen width and a height of 1.032 times that width, truncated to int:
     * a 1080-pixel-wide display gives 1080 by 1114 (from 1114.56).
     */
    public void getImage(ImageView img) {
        WindowManager wm = this.getWindowManager();

        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int width = point.x;
        double a = width;
        double b = a * 1.032;
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        lp.width = width;
        lp.height = (int) b;
        img.setLayoutParams(lp);
    }

    @Override
    public void onDestroy() {
        // With cancel(true), a task that is still pending delivers onCancelled instead of
        // onPostExecute, so it does not write into the views of a destroyed activity.
        getDetil.cancel(true);
        collection.cancel(true);
        super.onDestroy();
    }

    /**
     * Fetches the speaker detail. The background part keeps the whole reply in the activity's
     * jsonObject field and sets url. onPostExecute parses the returned reply to fill the views.
     */
    public class GetDetil extends AsyncTask<Integer, Void, String> {

        // 上下文环境
        private Context mContext;
        private String msg;

        public GetDetil(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("forumSpeakerId", forumSpeakerId);
                // An empty token picks OkHttpReleaseUtil; any other value, null included, picks
                // OkHttpUtil. Both post the same speaker id to the same detail endpoint.
                if("".equals(token)){
                    jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.chinajoy.net/meeting/guests/detail", map);
                }else{
                    jsonObject = OkHttpUtil.getInstance().postData("https://app.chinajoy.net/meeting/guests/detail", map);
                }
                if (jsonObject.optString("code") != null) {
                    // The cast needs code to be a JSON integer. A missing or non-integer code, or
                    // a null reply, throws here and is swallowed by the catch below, leaving url
                    // and msg unset.
                    int code = (int) jsonObject.get("code");
                    if (200 == code) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.get("data").toString());
                        // Only url is taken in the background; the rest of data is parsed again in
                        // onPostExecute from the returned string.
                        url = jsonObject1.get("speakerVideos").toString();
                    } else {
                        // The server message is kept in msg because the toast can only be shown on
                        // the UI thread, in onPostExecute.
                        msg = jsonObject.optString("msg");

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (msg != null) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
            try {
                // s is "null" when no reply could be read; parsing it then throws and is caught.
                JSONObject jsonObject = new JSONObject(new JSONObject(s).get("data").toString());

                Log.i("嘉宾详细信息=======", s);

                // An empty speakerHead loads the bundled placeholder image instead of a remote
                // one. A reply without that key throws JSONException and skips every view update
                // below.
                if ("".equals(jsonObject.get("speakerHead"))){
                    Glide.with(mContext).load(mContext.getResources().getDrawable(R.mipmap.img_home_activity)).into(image_ctg);
                }else {
                    Glide.with(mContext).load(jsonObject.get("speakerHead")).into(image_ctg);//加载图片
                }
                // Resizes the header to screen width after the load request, so the image keeps
                // the fixed 1.032 height ratio.
                getImage(image_ctg);//设置图片宽高


                actgd_title.setText(jsonObject.optString("forumName"));
                actgd_addr.setText(jsonObject.optString("addr1"));
                actgd_time.setText(jsonObject.optString("date"));
                speakerName.setText( jsonObject.optString("speakerName"));
                actgd_zhuti.setText( jsonObject.optString("title"));
                actgd_theme.setText(jsonObject.optString("speakerTitle"));
                actgd_yj_time.setText( jsonObject.optString("speakerDte"));
                actgd_special_session.setText( jsonObject.optString("theme"));
                actgd_job.setText( jsonObject.optString("speakerPosition"));
                actgd_detail.loadHtml(jsonObject.optString("speakerIntro"));
                // optString returns "" for a missing key, so the video row is shown only when
                // speakerVideos holds a non-empty value.
                if (!"".equals(jsonObject.optString("speakerVideos"))&&jsonObject.optString("speakerVideos")!=null){
                    out5.setVisibility(View.VISIBLE);
                }else {
                    out5.setVisibility(View.GONE);
                }


                //判断当前是否已收藏
                if ("0".equals(jsonObject.get("favor").toString())) {
                    mImageView.setImageResource(R.mipmap.icon_tab_collect_default);
                    mTextView.setText(mContext.getResources().getString(R.string.ex_detail_btn_sc));
                    mTextView.setTextColor(mContext.getResources().getColor(R.color.colorGray));
                    state = true;
                } else {
                    mImageView.setImageResource(R.mipmap.icon_tab_collect_pressed);
                    mTextView.setText(mContext.getResources().getString(R.string.ex_detail_btn_ysc));
                    mTextView.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
                    state = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends the forum id to the collect endpoint and redraws the collect row from the reply's
     * data.favor. It is only started after the token check in onClick and always posts through
     * OkHttpUtil.
     */
    public class Collection extends AsyncTask<Integer, Void, String> {

        private Context mContext;
        private String msg;

        public Collection(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("forumId", forumId);

                // This overwrites the shared jsonObject, replacing the detail reply that GetDetil
                // stored there.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.chinajoy.net/collect/forum", map);

                if (jsonObject.optString("code") != null) {
                    int code = (int) jsonObject.get("code");
                    // A 200 reply needs no background work, because onPostExecute reads the new
                    // favor value from the returned string.
                    if (200 == code) {
                    } else {
                        msg = jsonObject.optString("msg");

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (msg != null) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            try {
                JSONObject jsonObject00 = new JSONObject(s);
                JSONObject jsonObject11 = new JSONObject(jsonObject00.get("data").toString());

                // favor 1 means the forum is now collected: pressed icon, collected label in
                // green, state false and a confirmation toast. Any other integer shows the default
                // icon, the grey collect label, state true and the not-collected toast.
                if (Integer.parseInt(new JSONObject(new JSONObject(s).get("data").toString()).get("favor").toString()) == 1) {
                    mImageView.setImageResource(R.mipmap.icon_tab_collect_pressed);
                    mTextView.setText(getResources().getText(R.string.ex_detail_btn_ysc));
                    mTextView.setTextColor(getResources().getColor(R.color.colorGreen));
                    state = false;
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.have_already_collected), Toast.LENGTH_SHORT).show();
                } else {
                    mImageView.setImageResource(R.mipmap.icon_tab_collect_default);
                    mTextView.setText(getResources().getText(R.string.ex_detail_btn_sc));
                    mTextView.setTextColor(getResources().getColor(R.color.colorGray));
                    state = true;
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.have_already_no_collected), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
