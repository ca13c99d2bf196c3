/*
 * Lets the user answer a visit invitation from an exhibitor whose id and time range come in
 * through the Intent. onCreate selects the time-choice mode and starts InvitationAppTask, which
 * fetches the company, date, theme, details, booth list and a flag, and builds one radio option
 * per booth. The user either picks a booth (mode "1") or fills two text fields (mode "2"), and the
 * server's flag value "0" blocks mode "2". Submitting runs saveInvitationTask. A code of 200
 * closes this screen and BusinessNegotiationTimeActivity.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.app.ActStackHelper;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.ScreenHelper;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationApplyActivity extends LanguageBaseActivity implements View.OnClickListener{

    private ImageView mImageView,mImageView0,mImageView1,add_img,imgs;
    private TextView invitation_cname,invoic_theme,invoic_detail,invitation_date_time;
    private EditText invoic_tool,invoic_id;
    private LinearLayout btnImg0,btnImg1,mDisplay,mDisplay1,mDisplay2,layouts;
    /**
     * The mode branches in onClick run only while their flag is true; each branch sets the other
     * flag back to true.
     */
    private boolean state = true ,state1 =true,state2 = true;
    private Button update_btn_bd;

    /**
     * exhibitorId, mdDate and hmDate come from the launching Intent and are sent with both
     * requests. flag starts empty and is later set from the server reply.
     */
    private String exhibitorId,mdDate,hmDate,flag = "";
    private String InvitaType="";//回复信息类型 1为时间选择类型 2为意向自填类型
    private String booth =""; //选择的展位号
    private JSONObject jsonObject;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_apply);

        mImageView0 = (ImageView) findViewById(R.id.img_replace_0);
        mImageView1 =  (ImageView) findViewById(R.id.img_replace_1);
        mImageView =  (ImageView) findViewById(R.id.back_login);
        btnImg0 = (LinearLayout)findViewById(R.id.btn_repalce_0);
        btnImg1 = (LinearLayout)findViewById(R.id.btn_repalce_1);
        mDisplay = (LinearLayout)findViewById(R.id.display_type_0);
        mDisplay1 = (LinearLayout)findViewById(R.id.display_type_1);
        mDisplay2 = (LinearLayout)findViewById(R.id.display_type_2);
        invitation_cname = (TextView) findViewById(R.id.invitation_cname);
        invitation_date_time = (TextView) findViewById(R.id.invitation_date_time);
        invoic_tool = (EditText) findViewById(R.id.invoic_tool);
        invoic_id = (EditText) findViewById(R.id.invoic_id);
        invoic_theme = (TextView) findViewById(R.id.invoic_theme);
        invoic_detail = (TextView) findViewById(R.id.invoic_detail);
        update_btn_bd = (Button) findViewById(R.id.update_btn_bd);


        // All three sections stay hidden until a mode is chosen; the performClick below then
        // reveals the time section.
        mDisplay.setVisibility(View.GONE);
        mDisplay1.setVisibility(View.GONE);
        mDisplay2.setVisibility(View.GONE);

        mImageView.setOnClickListener(this);
        btnImg0.setOnClickListener(this);
        update_btn_bd.setOnClickListener(this);

        // This must follow the setOnClickListener on btnImg0, or the click would do nothing; it
        // makes mode "1" the default.
        btnImg0.performClick();

        Intent intents = getIntent();
        exhibitorId = intents.getStringExtra("exhibitorId");
        mdDate = intents.getStringExtra("startTime");
        hmDate = intents.getStringExtra("endTime");
        // The task result arrives later on the main thread, so btnImg1's listener is already set
        // before flag can be filled in.
        new InvitationAppTask().execute();

        btnImg1.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.back_login:
                InvitationApplyActivity.this.finish();
                break;
            case R.id.btn_repalce_0: //选择时间模块
                if(state){

                    mImageView0.setImageResource(R.drawable.icon_signup_interesting_selected);
                    mImageView1.setImageResource(R.drawable.icon_signup_interesting_normal);

                    state1 = true;

                    mDisplay.setVisibility(View.VISIBLE);
                    mDisplay1.setVisibility(View.GONE);
                    mDisplay2.setVisibility(View.GONE);
                    InvitaType = "1";
                }
                break;
            case R.id.btn_repalce_1:
                // Until the fetch completes, flag is still "", so mode "2" can be chosen; once the
                // server returns "0", choosing it only shows a toast.
                if(flag.equals("0")){
                    Toast.makeText(InvitationApplyActivity.this,getResources().getString(R.string.now_hui_yi),Toast.LENGTH_SHORT).show();
                    return;
                }
                if(state1){
                    mImageView1.setImageResource(R.drawable.icon_signup_interesting_selected);
                    mImageView0.setImageResource(R.drawable.icon_signup_interesting_normal);

                    state =true;
                    mDisplay.setVisibility(View.GONE);
                    mDisplay1.setVisibility(View.VISIBLE);
                    mDisplay2.setVisibility(View.VISIBLE);
                    InvitaType = "2";
                }
                break;
            case R.id.update_btn_bd:

                // Mode "1" needs a booth chosen from the generated options. Mode "2" needs both
                // the id field and the tool field filled, with the id field checked first. Only
                // one of the two blocks can match, because InvitaType holds a single value.
                if(InvitaType.equals("1")){
                    if(booth.equals("")){
                        Toast.makeText(InvitationApplyActivity.this,getResources().getString(R.string.invitation_apply_select),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //数据提交
                    new saveInvitationTask().execute();
                }
                if(InvitaType.equals("2")){

                    if(invoic_id.getText().toString().equals("")) {
                        Toast.makeText(InvitationApplyActivity.this,getResources().getString(R.string.not_null_text),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(invoic_tool.getText().toString().equals("")){
                        Toast.makeText(InvitationApplyActivity.this,getResources().getString(R.string.invoic_input_text),Toast.LENGTH_SHORT).show();
                        return;
                    }
                     //数据提交
                    new saveInvitationTask().execute();
                }

                break;
        }
    }


    /**
     * Adds one radio button per booth entry to mDisplay. The buttons are not in a RadioGroup, so
     * the listeners enforce single selection by hand.
     */
    private void init( final JSONArray booths) throws JSONException {
        final List<RadioButton> radioButtons = new ArrayList<>();
        for (int i = 0;i<booths.length();i++) {
            RadioButton rbtn = (RadioButton) LayoutInflater.from(this)
                    .inflate(R.layout.item_question_radiobtn, mDisplay, false);
            rbtn.setPadding(0,0, ScreenHelper.dp2px(this,12),0);
            rbtn.setText(booths.get(i).toString());
            final int finalI = i;
            // When a button becomes checked, every button is unchecked and this one rechecked. The
            // others' callbacks see isChecked false and do nothing. Nested setChecked calls on the
            // same button inside its own callback do not fire the listener again, because
            // CompoundButton suppresses re-entrant broadcasts.
            rbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (compoundButton.isChecked()) {
                        // 把其他按钮设为未选择
                        for (RadioButton rb : radioButtons
                        ) {
                            rb.setChecked(false);
                            try {
                                // finalI is the index captured when the button was created, so
                                // booth always receives this button's text, even though it is
                                // reassigned on each pass of the loop.
                                booth = booths.get(finalI).toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        compoundButton.setChecked(true);
                    }
                }
            });
            radioButtons.add(rbtn);
            mDisplay.addView(rbtn);
        }
    }


    /**
     * 提交数据处理
     */

    public class saveInvitationTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            try {
                // All form values are sent whatever the mode; in mode "1" the two EditText values
                // may be empty.
                String bts = invoic_tool.getText().toString();
                String idss = invoic_id.getText().toString();
                String szm = invitation_date_time.getText().toString();
                String flas = invoic_detail.getText().toString();

                UserSharedHelper helper = new UserSharedHelper();

                Map<String,String> map = new HashMap<>();
                map.put("exhibitiorId",exhibitorId);
                map.put("method",InvitaType);
                map.put("booth",booth);
                map.put("meetingSoftName",bts);
                map.put("meetingSoftId",idss);
                map.put("date",szm);
                map.put("content",flas);

                // Any exception, including one from the request, returns "err". new
                // JSONObject("err") then throws in onPostExecute, the catch swallows it, and the
                // screen stays open with no message.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-service.example/user/invite/visited/edit" ,map);

            }catch(Exception e){
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String jsonString) {
            Log.i("提交信息返回参数!",jsonString);
            try {
                JSONObject jobj = new JSONObject(jsonString);
                // Only code 200 shows the success toast. Any other code leaves the screen open
                // without feedback.
                if((int) jobj.get("code") == 200){
                    Toast.makeText(InvitationApplyActivity.this,getResources().getString(R.string.toast_success),Toast.LENGTH_SHORT).show();
                    //关闭页面
                    ActStackHelper.getInstance().finishActivity(BusinessNegotiationTimeActivity.class);
                    InvitationApplyActivity.this.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取邀约申请消息数据信息
     */

    public class InvitationAppTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            try {

                UserSharedHelper helper = new UserSharedHelper();

                // exhibitionId is read from the saved user data under the key "pid", not from the
                // Intent.
                Map<String, ?> tokens = helper.read();
                Map<String,String> map = new HashMap<>();
                map.put("exhibitionId",(String) tokens.get("pid"));
                map.put("exhibitorId",exhibitorId);
                map.put("mdDate",mdDate);
                map.put("hmDate",hmDate);

                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-service.example/user/invite/visitedExhibitorDate" ,map);

            }catch(Exception e){
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String jsonString) {
            Log.i("获取邀约申请信息数据加载!",jsonString);
            try {
                JSONObject jobj = new JSONObject(jsonString);
                if((int) jobj.get("code") == 200){
                    JSONObject jtionObj = (JSONObject) jobj.get("data");
                    // An empty data object skips all of the filling, so the booth list and texts
                    // stay blank and flag stays "".
                    if(jtionObj.length()>0){
                        // If "booths" is missing, get throws before init and the setText calls, so
                        // none of the fields are filled.
                        final JSONArray jArr = (JSONArray) jtionObj.get("booths");

                        // 生成展位选项
                        init(jArr);

                        // optString returns "" for absent keys, so a missing field shows blank
                        // instead of throwing.
                        invitation_cname.setText(jtionObj.optString("company"));
                        invitation_date_time.setText(jtionObj.optString("date"));
                        invoic_theme.setText(jtionObj.optString("theme"));
                        invoic_detail.setText(jtionObj.optString("explain"));
                        // A value of "0" makes the btnImg1 handler refuse mode "2".
                        flag = jtionObj.optString("flag");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


}
