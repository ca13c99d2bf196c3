/*
 * Shows the detail page of one exhibitor activity, whose id comes from the launching intent. Four
 * AsyncTask inner classes post that id to server endpoints and fill the screen from the JSON
 * replies. GetDetil and GetDate start together in onCreate. GetDetil fills the name, booth, intro,
 * images and favourite state. GetDate builds one button per date and clicks the first one, which
 * starts GetTime to list that date's time slots. Collection runs on each favourite tap and redraws
 * the favourite state from the reply, while onClick opens related screens with the URLs and ids
 * that GetDetil stored.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.DateTime;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.ui.nav.WebViewActivity;
import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.user.LoginEngActivity;
import net.landelio.chinajoy.util.CrashHandler;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorDetailActivity extends LanguageBaseActivity implements View.OnClickListener {
    /**
     * Read from the "exhibitorActivityId" intent extra in onCreate and sent in every request
     * below.
     */
    private String exhibitorActivityId = "";
    /**
     * Read from UserSharedHelper in onCreate; an empty value selects the OkHttpReleaseUtil client
     * in GetDetil and sends favourite taps to a login screen.
     */
    private String token = "";
    private TextView name;
    private TextView booths;
    private TextView intro;
    private LinearLayout images;
    private LinearLayout video;
    private LinearLayout go_zs;
    private LinearLayout more;
    private ImageView mImageView;
    private TextView mTextView;
    private LinearLayout time;
    private LinearLayout ex_dt_de_sc_ll;
    private LinearLayout btn_forEach;
    private Button go_to_buy;
    private ImageView login_back;
    /**
     * Each task field holds one instance, and an AsyncTask can run only once, so Collection and
     * GetTime get a fresh instance before every later execute.
     */
    private GetDetil getDetil=new GetDetil(this);
    private Collection collection=new Collection(this);
    /**
     * Written on a worker thread by GetDetil.doInBackground and read by its onPostExecute on the
     * UI thread, which relies on the field rather than the string it is passed.
     */
    private JSONObject detailJson;
    private JSONObject collectJson;
    private GetDate getDate =new GetDate(this);
    private GetTime getTime=new GetTime(this);
    private JSONObject dateJson;
    /**
     * These three stay empty until GetDetil's reply arrives, so a tap before then passes an empty
     * url or id to the next screen.
     */
    private String videoUrl = "";
    private String moreUrl = "";
    private String zsId = "";
    /**
     * Set by a date button's click handler to that date's id just before GetTime is started, which
     * sends it as the schedule parameter.
     */
    private String scheduleId = "";
    private String lang = "";
    /**
     * Filled only by GetDate.onPostExecute; its order must match the order of the buttons in
     * btn_forEach, because the click handler looks up entries by child index.
     */
    private List<DateTime> dateList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_detail);
        // Registers the crash handler first, before any request or view work that could throw.
        CrashHandler.getInstance().init(this);
        name=(TextView)findViewById(R.id.name);
        booths=(TextView)findViewById(R.id.booths);
        intro=(TextView)findViewById(R.id.intro);
        images=(LinearLayout) findViewById(R.id.images);
        video=(LinearLayout)findViewById(R.id.video);
        go_zs=(LinearLayout)findViewById(R.id.go_zs);
        more=(LinearLayout)findViewById(R.id.more);
        mImageView=(ImageView)findViewById(R.id.ex_dt_de_sc);
        mTextView=(TextView)findViewById(R.id.ex_dt_de_sc_text);
        time=(LinearLayout)findViewById(R.id.time);
        ex_dt_de_sc_ll=(LinearLayout)findViewById(R.id.ex_dt_de_sc_ll);
        go_to_buy =(Button)findViewById(R.id.go_to_buy);
        video.setOnClickListener(this);
        go_zs.setOnClickListener(this);
        more.setOnClickListener(this);
        ex_dt_de_sc_ll.setOnClickListener(this);
        go_to_buy.setOnClickListener(this);
        Map<String, String> userInfo = new UserSharedHelper().read();
        token = userInfo.get("token");
        lang = userInfo.get("lang");
        exhibitorActivityId=getIntent().getStringExtra("exhibitorActivityId");
        // Both requests run in parallel with no fixed order between their replies; GetTime is
        // started only later, by the click on the first date button.
        getDetil.execute();
        getDate.execute();
        CloseTheCurrent();


    }
    /**
     * Called by GetDate.onPostExecute after dateList is filled, so every date gets a button.
     */
    private void init(){
        btn_forEach = (LinearLayout)findViewById(R.id.btn_forEach);
        for (int i = 0; i < dateList.size(); i++) {
            // Each add_btn layout is inflated detached (null parent) and then appended in dateList
            // order, so child i of btn_forEach shows dateList entry i.
            LinearLayout Linear = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_btn, null);
            Button bt = (Button) Linear.findViewById(R.id.add_button);
            bt.setText(dateList.get(i).getDate());
            // Button.setHeight takes pixels, so 55 is not scaled by screen density.
            bt.setHeight(55);
            btn_forEach.addView(Linear);
        }

        // Listeners are attached in a second pass over the children that are now in btn_forEach.
        for(int i=0;i<btn_forEach.getChildCount();i++){
            View view=btn_forEach.getChildAt(i);
            final Button bt=(Button)view.findViewById(R.id.add_button);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every selection and then selects the tapped button, so exactly one
                    // date is marked.
                    for(int i=0;i<btn_forEach.getChildCount();i++){
                        btn_forEach.getChildAt(i).findViewById(R.id.add_button).setSelected(false);
                    }
                    bt.setSelected(true);
                    // Finds the selected child's index to read the matching dateList id; with one
                    // selected button, one GetTime request is started per tap.
                    for(int i=0;i<btn_forEach.getChildCount();i++){
                        View views=btn_forEach.getChildAt(i);
                        Button bts=(Button)views.findViewById(R.id.add_button);
                        if(bts.isSelected()){
                            scheduleId=dateList.get(i).getId();
                            // A new task each time because a finished AsyncTask cannot be executed
                            // again.
                            getTime= new GetTime(ExhibitorDetailActivity.this);
                            getTime.execute();
                        }
                    }
                }
            });
        }
    }
    @Override
    public void onClick(View view) {
        Intent i = null;
        switch (view.getId()){
            case R.id.video:
                i = new Intent(ExhibitorDetailActivity.this, WebViewActivity.class);
                i.putExtra("url", videoUrl);
                startActivity(i);
                break;
            case R.id.go_zs:
                i = new Intent(ExhibitorDetailActivity.this, ExhibitorDirectoriesDeailActivity.class);
                i.putExtra("exhibitionExhibitorId", zsId);
                startActivity(i);
                break;
            case R.id.more:
                i = new Intent(ExhibitorDetailActivity.this, WebViewActivity.class);
                i.putExtra("url", moreUrl);
                startActivity(i);
                break;
            case R.id.ex_dt_de_sc_ll:
                // A non-empty token is needed to post a favourite; without one, a toast asks the
                // user to log in.
                if(!"".equals(token)) {
                    // A fresh Collection per tap, since an AsyncTask instance runs at most once.
                    collection = new Collection(this);
                    collection.execute();
                }else{
                    Toast.makeText(ExhibitorDetailActivity.this, getResources().getString(R.string.toast_nologin), Toast.LENGTH_SHORT).show();
                    // Only lang "1" or "2" opens a login screen, each a different activity; any
                    // other value shows only the toast.
                    if("1".equals(lang)){
                        Intent intents = new Intent(this, LoginActivity.class);
                        this.startActivity(intents);
                    }else if("2".equals(lang)) {
                        Intent intents = new Intent(this, LoginEngActivity.class);
                        this.startActivity(intents);
                    }
                }
                break;
            case R.id.go_to_buy:
                // The "toShop" extra with value "buy" is handed to NavButtonActivity, which
                // decides what to show.
                i = new Intent(ExhibitorDetailActivity.this, NavButtonActivity.class);
                i.putExtra("toShop","buy");
                startActivity(i);
                break;

        }

    }
    private void CloseTheCurrent() {

        // The back_login image closes this screen without passing any result.
        login_back=(ImageView)findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Loads the activity detail and draws it on the UI thread once the reply arrives.
     */
    public class GetDetil extends AsyncTask<Integer,Void,String> {
        private Context mContext;
        public GetDetil(Context context) {
            mContext = context;
        }
        @Override
        protected String doInBackground(Integer... integers) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("exhibitorActivityId", exhibitorActivityId);
                // With no token the request goes through OkHttpReleaseUtil, otherwise through
                // OkHttpUtil; both post to the same endpoint.
                if ("".equals(token)) {
                    detailJson = OkHttpReleaseUtil.getInstance().postData("https://app.expo-host.example/activity/Detail", params);
                } else {
                    detailJson = OkHttpUtil.getInstance().postData("https://app.expo-host.example/activity/Detail", params);
                }
                // The (int) cast expects an integer "code"; any other code shows the server's
                // "msg" in a toast, posted with runOnUiThread because doInBackground runs on a
                // worker thread.
                if(detailJson.optString("code")!=null&&!((int)detailJson.get("code")==200)){
                    final String msg = detailJson.optString("msg");
                    runOnUiThread(() -> Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show());
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // String.valueOf turns a null reply into the text "null"; onPostExecute ignores this
            // string and reads detailJson instead.
            return String.valueOf(detailJson);
        }
        @Override
        protected void onPostExecute(String results) {
            if (isDestroyed()) return; // left before the reply: nothing is shown, as for a cancelled task
            // With no reply (detailJson null) or no "data" (optString returns ""), nothing on the
            // screen is filled in.
            if(detailJson != null && !"".equals(detailJson.optString("data"))){
                try {
                    JSONObject json=(JSONObject) detailJson.get("data");
                    // Stored for onClick: the video and "url" values open in WebViewActivity, and
                    // exhibitorId opens the exhibitor's own detail page.
                    videoUrl = json.optString("video");
                    moreUrl = json.optString("url");
                    zsId = json.optString("exhibitorId");
                    name.setText(json.optString("name"));
                    booths.setText(json.optString("booths"));
                    intro.setText(json.optString("intro"));
                    // A "favor" of 1 shows the pressed icon, the collected label and green text;
                    // any other number shows the default icon, label and grey text.
                    if(Integer.parseInt(json.optString("favor"))==1){
                        mImageView.setImageResource(R.mipmap.icon_tab_collect_pressed);
                        mTextView.setText(getResources().getText(R.string.ex_detail_btn_ysc));
                        mTextView.setTextColor(getResources().getColor(R.color.colorGreen));
                    }else{
                        mImageView.setImageResource(R.mipmap.icon_tab_collect_default);
                        mTextView.setText(getResources().getText(R.string.ex_detail_btn_sc));
                        mTextView.setTextColor(getResources().getColor(R.color.colorGray));
                    }
                    // "image" holds a JSON array as text, so it is parsed again before each entry
                    // is loaded.
                    JSONArray mJsonArray=new JSONArray(json.optString("image"));
                    for(int i=0;i<mJsonArray.length();i++){
                        ImageView imageView = new ImageView(ExhibitorDetailActivity.this);
                        // Drop anything after the last '*' in the image URL
                        int c = mJsonArray.get(i).toString().lastIndexOf("*");
                        // Example: "a/b.jpg*300" has its last '*' at index 7, so Glide loads
                        // "a/b.jpg"; when the '*' is missing (-1) or sits at index 0 or 1, the
                        // whole string is loaded.
                        if(c>1){
                            String imgUrl = mJsonArray.get(i).toString().substring(0, c);
                            Glide.with(mContext).load(imgUrl).into(imageView);
                        } else {
                            Glide.with(mContext).load(mJsonArray.get(i).toString()).into(imageView);
                        }
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Puts 16 pixels above each image so the stacked images are spaced apart.
                        layoutParams.setMargins(0, 16, 0, 0);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Images are only appended, never cleared, so they add to whatever images
                        // already holds.
                        images.addView(imageView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Posts the activity id to the favourite endpoint and redraws the favourite control from the
     * state in the reply.
     */
    public class Collection extends AsyncTask<Integer,Void,String> {

        private Context mContext;
        public Collection(Context context) {
            mContext = context;
        }
        @Override
        protected String doInBackground(Integer... integers) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("activityId",exhibitorActivityId);
                // Always uses OkHttpUtil, since onClick only starts this task when a token is
                // present.
                collectJson = OkHttpUtil.getInstance().postData("https://app.expo-host.example/collect/exhibitorActivity", params);
                if(collectJson.optString("code")!=null&&!((int)collectJson.get("code")==200)){
                    final String msg = collectJson.optString("msg");
                    runOnUiThread(() -> Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show());
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // A null reply becomes "null", and new JSONObject("null") throws JSONException in
            // onPostExecute, so the control is left as it was.
            return String.valueOf(collectJson);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                new JSONObject(new JSONObject(s).get("data").toString());
                // Reads data.favor from the reply: 1 shows the collected state with a confirmation
                // toast, any other number shows the uncollected state with its own toast.
                if(Integer.parseInt(new JSONObject(new JSONObject(s).get("data").toString()).get("favor").toString())==1){
                    mImageView.setImageResource(R.mipmap.icon_tab_collect_pressed);
                    mTextView.setText(getResources().getText(R.string.ex_detail_btn_ysc));
                    mTextView.setTextColor(getResources().getColor(R.color.colorGreen));
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.have_already_collected), Toast.LENGTH_SHORT).show();
                }else{
                    mImageView.setImageResource(R.mipmap.icon_tab_collect_default);
                    mTextView.setText(getResources().getText(R.string.ex_detail_btn_sc));
                    mTextView.setTextColor(getResources().getColor(R.color.colorGray));
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.have_already_no_collected), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Fetches the activity's dates and builds the date buttons from them.
     */
    public class GetDate extends AsyncTask<Integer,Void,String> {

        private Context mContext;
        public GetDate(Context context) {
            mContext = context;
        }
        @Override
        protected String doInBackground(Integer... integers) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("activityId",exhibitorActivityId);
                dateJson = OkHttpReleaseUtil.getInstance().postData("https://app.expo-host.example/activity/date", params);
                // Unlike the other tasks, this one tests for a missing code with the empty string,
                // since optString returns "" when the key is absent.
                if(!"".equals(dateJson.optString("code"))&&!((int)dateJson.get("code")==200)){
                    final String msg = dateJson.optString("msg");
                    runOnUiThread(() -> Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show());
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return String.valueOf(dateJson);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Parses "data" as an array of objects with "id" and "date"; a missing "data"
                // throws JSONException and no buttons are built.
                JSONArray mJsonArray = new JSONArray(new JSONObject(s).get("data").toString());
                if(mJsonArray.length()>0) {
                    for(int i = 0; i < mJsonArray.length(); i ++){
                        DateTime dateTime = new DateTime();
                        dateTime.setId(((JSONObject) mJsonArray.get(i)).optString("id"));
                        dateTime.setDate(((JSONObject) mJsonArray.get(i)).optString("date"));
                        dateList.add(dateTime);
                    }
                    // Builds the buttons only after the whole list is filled, so every date is
                    // included.
                    init();
                    // Clicking the first button selects it and starts GetTime, so the times of the
                    // first date are shown without user input; the length check above ensures
                    // child 0 exists.
                    btn_forEach.getChildAt(0).findViewById(R.id.add_button).performClick();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Fetches the time slots of the date in scheduleId and replaces the list shown in the time
     * container.
     */
    public class GetTime extends AsyncTask<Integer,Void,String> {

        private Context mContext;
        public GetTime(Context context) {
            mContext = context;
        }
        @Override
        protected String doInBackground(Integer... integers) {
            // Starts as an empty object, so if the request throws before assignment the result is
            // "{}", whose missing "data" throws a JSONException that is caught in onPostExecute.
            JSONObject timeJson = new JSONObject();
            try {
                Map<String, String> params = new HashMap<>();
                params.put("activityId",exhibitorActivityId);
                params.put("scheduleId",scheduleId);
                // Uses the same endpoint as GetDate; the extra scheduleId parameter is what sets
                // this request apart.
                timeJson = OkHttpReleaseUtil.getInstance().postData("https://app.expo-host.example/activity/date", params);
                if(timeJson.optString("code")!=null&&!((int)timeJson.get("code")==200)){
                    final String msg = timeJson.optString("msg");
                    runOnUiThread(() -> Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show());
                }

            }catch(Exception e){
                e.printStackTrace();
            }
            return timeJson.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Clears the old rows first, so picking another date replaces the list rather than
                // adding to it, and an empty or failed reply leaves it blank.
                time.removeAllViews();
                JSONArray mJsonArray = new JSONArray(new JSONObject(s).get("data").toString());
                if(mJsonArray.length()>0) {
                    for(int i = 0; i < mJsonArray.length(); i ++){
                        View view = LayoutInflater.from(ExhibitorDetailActivity.this).inflate(R.layout.date_time_item, null, false);
                        // Each entry's "aorf" and "date" strings fill the two text views of one
                        // inflated date_time_item row.
                        String aorf = ((JSONObject) mJsonArray.get(i)).optString("aorf");
                        String date = ((JSONObject) mJsonArray.get(i)).optString("date");
                        TextView aorfView = (TextView) view.findViewById(R.id.aorf);
                        TextView timeView = (TextView) view.findViewById(R.id.time);
                        aorfView.setText(aorf);
                        timeView.setText(date);
                        time.addView(view);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
