/*
 * Shows one exhibitor's detail page and lets the user mark it as a favourite or unmark it.
 * onCreate reads the stored token and language, takes the exhibitor id from the launching intent
 * and starts GetData. GetData posts that id to the detail endpoint and, back on the main thread,
 * fills the text views, loads the logo through Glide and sets the favourite icon from the returned
 * favor flag. Tapping the favourite row runs DoFavor, which posts the same id to the collect
 * endpoint and redraws the icon from the favor value in its reply. Both tasks write the shared
 * jsonObject field, and the id, productNum and activityNum that GetData stores decide what the
 * activity and product buttons do.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.nav.WebViewActivity;
import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.user.LoginEngActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorDirectoriesDeailActivity extends LanguageBaseActivity implements View.OnClickListener {
    private ImageView mImageView;
    private TextView title_text,mTextView;
    private LinearLayout mLinearLayout;
    private ImageView backLast;
    private Button huodong_btn,chanping_btn;
    private ImageView logo;
    private TextView code, booths, name, addr, url, intro;
    private JSONObject jsonObject;
    private String token, exhibitionExhibitorId,zid;
    /**
     * Set to false after a reply with favor 1 and to true after any other favor value, so it
     * follows the icon currently shown.
     */
    private boolean state = true;//true 为 可以收藏，false 为 取消收藏;
    /**
     * Holds the favor flag parsed by GetData; DoFavor parses its own local copy and leaves this
     * field unchanged.
     */
    private int favor = 0;
    /**
     * Built at field initialisation so onDestroy always has an instance to cancel, even before any
     * click has replaced it.
     */
    private GetData getData = new GetData(this);
    private DoFavor doFavor = new DoFavor(this);
    private String lang = "";
    /**
     * Both counts start empty, so until GetData fills them the equals("0") checks fail and the
     * buttons go straight to their next screens.
     */
    String productNum="";
    private String activityNum="";

    /**
     * Centre-crops the logo, shows the default company image while loading and on error, skips the
     * disk cache and applies GlideRoundTransform with 8.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.img_home_company_default)
            .error(R.mipmap.img_home_company_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new GlideRoundTransform(8));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_directories_deail);
        mImageView =(ImageView) findViewById(R.id.ex_dt_de_sc);
        title_text = (TextView)findViewById(R.id.title_text);
        mLinearLayout = (LinearLayout)findViewById(R.id.ex_dt_de_sc_ll);
        mTextView = (TextView) findViewById(R.id.ex_dt_de_sc_text);
        mLinearLayout.setOnClickListener(this);
        backLast = (ImageView) findViewById(R.id.back_login);
        huodong_btn = (Button) findViewById(R.id.huodong_btn);
        chanping_btn = (Button) findViewById(R.id.chanping_btn);
        logo = (ImageView) findViewById(R.id.logo);
        code = (TextView) findViewById(R.id.code);
        booths = (TextView) findViewById(R.id.booths);
        name = (TextView) findViewById(R.id.name);
        addr = (TextView) findViewById(R.id.addr);
        url = (TextView) findViewById(R.id.url);
        intro = (TextView) findViewById(R.id.intro);
        UserSharedHelper helper = new UserSharedHelper();
        // An empty token is treated as logged out, both by GetData when it picks a client and by
        // the favourite click.
        Map<String, String> user = helper.read();
        token = user.get("token");
        lang = user.get("lang");
        Intent intent = getIntent();
        exhibitionExhibitorId = intent.getStringExtra("exhibitionExhibitorId");
        // A fresh task is needed here because an AsyncTask instance can be executed only once.
        getData = new GetData(this);
        getData.execute();
        chanping_btn.setOnClickListener(this);
        huodong_btn.setOnClickListener(this);
        url.setOnClickListener(this);
        backLast.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_login:
                finish();
                break;
            case R.id.huodong_btn:
                // An activityNum of "0" from the detail reply shows a toast instead; otherwise the
                // server's exhibitor id (zid) is passed on as exhibitorId.
                if (activityNum.equals("0")){
                    Toast.makeText(ExhibitorDirectoriesDeailActivity.this,getResources().getString(R.string.ci_zhan_shang_not_activity),Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(this, ExhibitorTwoActivity.class);
                    intent.putExtra("exhibitorId",zid);
                    startActivity(intent);
                }
                break;
            case R.id.url:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                // Opens whatever text GetData put into the url view, so before the load finishes
                // this is the layout's initial text.
                intent1.putExtra("url", url.getText().toString());
                startActivity(intent1);
                break;
            case R.id.ex_dt_de_sc_ll:
                // With a token, each tap builds a new DoFavor, since the previous one cannot be
                // re-executed.
                if (!"".equals(token)) {
                    doFavor = new DoFavor(this);
                    doFavor.execute();
                } else {
                    Toast.makeText(ExhibitorDirectoriesDeailActivity.this, getResources().getString(R.string.toast_nologin), Toast.LENGTH_SHORT).show();
                    // Language "1" opens LoginActivity and "2" opens LoginEngActivity; any other
                    // value only shows the not-logged-in toast.
                    if ("1".equals(lang)) {
                        Intent intent2 = new Intent(ExhibitorDirectoriesDeailActivity.this, LoginActivity.class);
                        startActivity(intent2);
                    } else if ("2".equals(lang)) {
                        Intent intent3 = new Intent(ExhibitorDirectoriesDeailActivity.this, LoginEngActivity.class);
                        startActivity(intent3);
                    }
                }

                break;
            case R.id.chanping_btn:
               // Same gate as the activity button: "0" shows a toast, and any other value,
               // including the empty initial one, opens the product list.
               if (productNum.equals("0")){
                   Toast.makeText(ExhibitorDirectoriesDeailActivity.this,getResources().getString(R.string.ci_zhan_shang_not_chan_pin),Toast.LENGTH_SHORT).show();
               }else{
                   Intent intent4 = new Intent(ExhibitorDirectoriesDeailActivity.this, ExhibitorDirectoriesProductActivity.class);
                   startActivity(intent4);
               }
                break;

            default:
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling makes AsyncTask skip onPostExecute, so neither task touches this activity's
        // views after it is destroyed.
        getData.cancel(true);
        doFavor.cancel(true);
        super.onDestroy();
    }

    /**
     * Posts the exhibitor id to the collect endpoint and updates the favourite row from the favor
     * value the server sends back.
     */
    public class DoFavor extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        private String msg;

        public DoFavor(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("exhibitionExhibitorId", exhibitionExhibitorId);
                // Writes the outer jsonObject field, the same one GetData writes, and not a local
                // variable.
                jsonObject = OkHttpUtil.getInstance().postData("https://api.expo.example/collect/exhibitionExhibitor", params);
                if(jsonObject.optString("code")!=null){
                    int code = (int)jsonObject.get("code");
                    // A non-200 code keeps the server's msg for onPostExecute to show, but the
                    // response is still returned and parsed there.
                    if (code != 200) {
                        msg = jsonObject.optString("msg");
                    }
                }
            } catch (Exception e) {
                // Any failure in the request or in reading the code is only logged, and the task
                // still returns whatever jsonObject holds.
                e.printStackTrace();
            }
            // A null jsonObject becomes the string "null", which the JSONObject constructor in
            // onPostExecute rejects with a JSONException caught there.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // msg is set only when the reply's code was not 200, so successful calls show no
            // server message.
            if (msg != null) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONObject jsonObjectData = new JSONObject(jsonObject.get("data").toString());
                // favor 1 shows the pressed icon with green text and an already-collected toast;
                // any other number shows the default icon with grey text and a not-collected
                // toast.
                int favor = Integer.parseInt(jsonObjectData.get("favor").toString());
                if (favor == 1) {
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

    /**
     * Loads the exhibitor detail, fills the page and stores the id and counts that onClick later
     * reads.
     */
    public class GetData extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        private String msg;

        public GetData(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("exhibitionExhibitorId", exhibitionExhibitorId);
                // The logged-in case uses OkHttpUtil and the logged-out case uses
                // OkHttpReleaseUtil; both post the same id to the same URL.
                if (!"".equals(token)) {
                    jsonObject = OkHttpUtil.getInstance().postData("https://api.expo.example/exhibitors/detail", params);
                } else {
                    jsonObject = OkHttpReleaseUtil.getInstance().postData("https://api.expo.example/exhibitors/detail", params);
                }
                if(jsonObject.optString("code")!=null){
                    int code = (int)jsonObject.get("code");
                    if (code != 200) {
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
                JSONObject jsonObject = new JSONObject(s);
                JSONObject jsonObjectData = new JSONObject(jsonObject.get("data").toString());
                // get throws JSONException for a missing key, which skips every later assignment,
                // so the logo, favourite state and counts keep their earlier values.
                code.setText(jsonObjectData.get("code").toString());
                booths.setText(jsonObjectData.get("booths").toString());
                name.setText(jsonObjectData.get("name").toString());
                addr.setText(jsonObjectData.get("addr").toString());
                url.setText(jsonObjectData.get("url").toString());
                // setFlags replaces the whole flag set, dropping anti-aliasing, which the next
                // line turns back on.
                url.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                url.getPaint().setAntiAlias(true);
                intro.setText(jsonObjectData.get("intro").toString());
                // Only a logo that is exactly the empty string falls back to the bundled drawable;
                // any other value is handed to Glide as it is.
                if ("".equals(jsonObjectData.get("logo"))){
                    Glide.with(mContext)
                            .load(mContext.getResources().getDrawable(R.mipmap.img_home_activity))
                            .apply(options)
                            .into(logo);
                }else {
                    Glide.with(mContext)
                            .load(jsonObjectData.get("logo"))
                            .apply(options)
                            .into(logo);
                }
                favor = Integer.parseInt(jsonObjectData.get("favor").toString());
                // optString returns "" for a missing key, so zid, productNum and activityNum are
                // never null after this point, and a missing count is treated as non-zero.
                zid = jsonObjectData.optString("id");
                productNum=jsonObjectData.optString("productNum");
                activityNum = jsonObjectData.optString("activityNum");
                if (favor == 1) {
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
}
