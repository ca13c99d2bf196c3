/*
 * Shows the details of one contest entry and handles the vote button for it. onCreate takes
 * contestEntryId and contestId from the Intent and the token from UserSharedHelper, then runs
 * GetList. GetList posts the entry id and fills the title, attrs, the intro web view and the
 * button label from contestVote. The click handler branches on the button's current label, so the
 * label acts as the vote state. Only the state-0 label starts a TouPiao task, which posts both ids
 * and relabels the button from the reply. GetList and TouPiao write the shared jsonObject field,
 * and onDestroy cancels both.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.OnImageClickListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.util.AdvancedWebView;
import net.landelio.chinajoy.util.CrashHandler;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverContestParticularsActivity extends LanguageBaseActivity{

    /**
     * Replaced in onCreate by getStringExtra, so it becomes null when the Intent lacks the extra.
     */
    private String contestEntryId = "";
    private String contestId = "";
    /**
     * Null when "token" is missing. The click handler treats null and "" alike, but GetList tests
     * only "" when it picks the HTTP client.
     */
    private String token = "";
    private TextView title, attrs;
    private AdvancedWebView intro;        //用来显示网页

    //投票按钮
    private Button button;
    //返回按钮
    private ImageView login_back;
    private RichText richText;

    /**
     * Shared by both tasks. Each onPostExecute reads whatever reply was stored last.
     */
    private JSONObject jsonObject;

    /**
     * Replaced in onCreate before it runs, so this first instance is never executed.
     */
    private GetList  getList = new GetList(this);
    /**
     * Holds a task that has not started until the first vote tap. onDestroy cancels whichever
     * instance is current, and cancelling a task that never started only marks it as cancelled.
     */
    private TouPiao touPiao = new TouPiao(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_contest_particulars);
        CrashHandler.getInstance().init(this);

        title = (TextView) findViewById(R.id.title);
        attrs = (TextView) findViewById(R.id.attrs);
        intro = (AdvancedWebView) findViewById(R.id.intro);
        button = (Button) findViewById(R.id.button);

        Intent intent = getIntent();
        contestEntryId = intent.getStringExtra("contestEntryId");
        contestId = intent.getStringExtra("contestId");
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String,String> map=userSharedHelper.read();
        token = map.get("token");

        getList = new GetList(this);
        getList.execute();

        TouPiaoClick();

        CloseTheCurrent();
    }

    private void CloseTheCurrent() {
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void TouPiaoClick() {
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a token, only the state-0 label sends the user to LoginActivity with
                // "orderLogin" set to "true". Any other label does nothing.
                if("".equals(token) || token == null){
                    if(getResources().getString(R.string.cover_contest_button1).equals(button.getText())){
                        Toast.makeText(CoverContestParticularsActivity.this, getResources().getString(R.string.toast_nologin), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(CoverContestParticularsActivity.this, LoginActivity.class);
                        intent.putExtra("orderLogin", "true");
                        // Activity 跳转到登录页
                        startActivity(intent);
                    }
                }else{
                    // The check compares the visible text with string resources, so the last label
                    // set by GetList or TouPiao decides which branch runs.
                    if(getResources().getString(R.string.cover_contest_button1).equals(button.getText())){
                        // The success toast appears as soon as the request starts, before the
                        // server answers.
                        // An AsyncTask runs only once, so each vote tap needs a new one.
                        touPiao = new TouPiao(CoverContestParticularsActivity.this);
                        touPiao.execute();
                        Toast.makeText(CoverContestParticularsActivity.this, getResources().getString(R.string.cover_contest_button_success), Toast.LENGTH_SHORT).show();

                    }else if(getResources().getString(R.string.cover_contest_button2).equals(button.getText())){
                        Toast.makeText(CoverContestParticularsActivity.this, getResources().getString(R.string.cover_contest_button2), Toast.LENGTH_SHORT).show();

                    }else if(getResources().getString(R.string.cover_contest_button3).equals(button.getText())){
                        Toast.makeText(CoverContestParticularsActivity.this, getResources().getString(R.string.cover_contest_button3), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public class GetList extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        private String errorMsg;
        public GetList(Context context){
            mContext = context;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                Map<String,String> map = new HashMap<>();
                map.put("contestEntryId",contestEntryId);
                // An empty token goes through OkHttpReleaseUtil and anything else through
                // OkHttpUtil. A null token therefore takes the OkHttpUtil branch.
                if("".equals(token)){
                    jsonObject = OkHttpReleaseUtil.getInstance().postData("https://api.expo.example/contest/detail", map);
                }else{
                    jsonObject = OkHttpUtil.getInstance().postData("https://api.expo.example/contest/detail", map);
                }
                // 服务器返回错误信息
                if(jsonObject.optString("code")!=null){
                    // The Integer cast throws when "code" is not a JSON integer. The exception is
                    // caught with errorMsg still null, so no toast appears.
                    if((Integer) jsonObject.get("code")!=200){
                        errorMsg = jsonObject.optString("msg");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            if (errorMsg != null) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
            try {
                // No reply, or an empty or absent data field, leaves the title, text and button
                // untouched.
                if(jsonObject != null && !"".equals(jsonObject.optString("data"))){
                    JSONObject jsData = new JSONObject(jsonObject.optString("data"));
                    title.setText(jsData.optString("title"));
                    attrs.setText(jsData.optString("attrs"));
                    // The intro HTML is wrapped by getHtmlData before it is loaded.
                    intro.loadHtml(getHtmlData(jsData.optString("intro")));

                    // 0未投票 1已投票 2截止
                    int contestVote = jsData.optInt("contestVote");

                    if(contestVote == 1){
                        button.setText(getResources().getString(R.string.cover_contest_button2));
                    }else if(contestVote == 0){
                        button.setText(getResources().getString(R.string.cover_contest_button1));
                    }else if(contestVote == 2){
                        button.setText(getResources().getString(R.string.cover_contest_button3));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class TouPiao extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        private String errorMsg;
        public TouPiao(Context context){
            mContext = context;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                Map<String,String> map = new HashMap<>();
                map.put("entryId",contestEntryId);
                map.put("contestId",contestId);

                // Always goes through OkHttpUtil. The click handler starts this task only when the
                // token is non-empty.
                jsonObject = OkHttpUtil.getInstance().postData("https://api.expo.example/contest/vote", map);
                if(jsonObject.optString("code")!=null){
                    if((Integer) jsonObject.get("code")!=200){
                        errorMsg = jsonObject.optString("msg");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            if (errorMsg != null) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
            try {
                // Same mapping as in GetList, except that state 2 also swaps the background and
                // greys the text.
                if(jsonObject != null && !"".equals(jsonObject.optString("data"))){
                    JSONObject jsData = new JSONObject(jsonObject.optString("data"));

                    // 0未投票 1已投票 2截止
                    int contestVote = jsData.optInt("contestVote");
                    if(contestVote == 1){
                        button.setText(getResources().getString(R.string.cover_contest_button2));

                    }else if(contestVote == 0){
                        button.setText(getResources().getString(R.string.cover_contest_button1));

                    }else if(contestVote == 2){
                        button.setText(getResources().getString(R.string.cover_contest_button3));
                        button.setBackground(getResources().getDrawable(R.drawable.btn_bead_there));
                        button.setTextColor(getResources().getColor(R.color.font_gray));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Adds a viewport tag and CSS that stretches images to full width and removes margins. For
     * example, "<p>x</p>" becomes head + "<p>x</p>" + tail.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;}</style></head><body>";
        String tail = "</body></html>";
        return head + bodyHTML + tail;
    }
    /**
     * Renders html into textView through RichText and keeps the RichText in richText. Tapping any
     * image shows the current minute and second, such as "M:5,S:42".
     */
    public void getTextView(String html, TextView textView) {
        richText = RichText.from(html)
                .imageClick(new OnImageClickListener() {
                    @Override
                    public void imageClicked(List<String> imageUrls, int position) {
                        Calendar c = Calendar.getInstance();
                        int m = c.get(Calendar.MINUTE);
                        int s = c.get(Calendar.SECOND);
                        Toast.makeText(CoverContestParticularsActivity.this, "M:" + m + ",S:" + s, Toast.LENGTH_SHORT).show();
                    }
                })
                .into(textView);
    }
    @Override
    public void onDestroy() {
        // Both tasks are cancelled so that no onPostExecute touches the views of a destroyed
        // activity.
        getList.cancel(true);
        touPiao.cancel(true);
        super.onDestroy();
    }
}
