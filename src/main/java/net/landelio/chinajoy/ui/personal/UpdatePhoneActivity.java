/*
 * Changes the account's phone number in two server steps. Tapping the code text sends the typed
 * number to the code endpoint through GetCodeTask and starts a 60 second countdown that blocks
 * repeat taps. The bind button sends number and code through PutPhoneTask with the token read from
 * UserSharedHelper in onCreate. PutPhoneTask sets success on a 200 reply from its background
 * thread, and its onPostExecute reads it to return the number as the "phone" extra and close the
 * screen. Error messages from the server appear as toasts.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhoneActivity extends LanguageBaseActivity implements View.OnClickListener{

    private ImageView mImageView;
    private TextView mTextView;
    private EditText mEditText1;
    private EditText mEditText2;
    private Button mButton;
    /**
     * Last reply of whichever task ran most recently; both tasks write it from their background
     * threads.
     */
    private JSONObject jsonObject;
    /**
     * Set in PutPhoneTask.doInBackground and read in its onPostExecute; AsyncTask runs the second
     * after the first, so the value is seen there.
     */
    private boolean success = false;
    private String token;
    private String lang = "";
    private String phone;
    /**
     * Kept so onDestroy can cancel a countdown still running; otherwise its ticks would keep
     * changing mTextView after the screen is gone.
     */
    private MyCountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        mImageView = (ImageView)findViewById(R.id.back_login);
        mEditText1 = (EditText)findViewById(R.id.update_edit_phone);
        mEditText2 = (EditText)findViewById(R.id.update_edit_code);
        mTextView = (TextView)findViewById(R.id.update_code);
        mButton = (Button)findViewById(R.id.update_btn_bd);
        mImageView.setOnClickListener(this);
        mTextView.setOnClickListener(this);
        mButton.setOnClickListener(this);
        mEditText1.setInputType(InputType.TYPE_CLASS_PHONE);
        // Both fields use the phone keypad, the code field included.
        mEditText2.setInputType(InputType.TYPE_CLASS_PHONE);

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        mEditText1.setText(phone);
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String ,String > map = userSharedHelper.read();
        // Read once here; PutPhoneTask sends this token and its onPostExecute checks this lang.
        token = map.get("token");
        lang = map.get("lang");

    }

    @Override
    protected void onDestroy() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.update_code:{
                String mobile = mEditText1.getText().toString();

                // The countdown starts as soon as the request is queued, whatever the server
                // answers; a failure only shows the server's msg.
                if(!"".equals(mobile)){
                    GetCodeTask task = new GetCodeTask(this);
                    task.execute(mobile);
                    // 60 000 ms in 1 000 ms steps; each tap replaces mCountDownTimer, which is
                    // then the one onDestroy cancels.
                    MyCountDownTimer ST = new MyCountDownTimer(
                            60 * 1000, 1 * 1000);
                    ST.start();
                    mCountDownTimer = ST;
                }
                else{
                    Toast.makeText(this,getResources().getString(R.string.toast_no_tel), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.back_login:{
                finish();
            }
            break;
            case R.id.update_btn_bd:{
                String mobile = mEditText1.getText().toString();
                String vcode = mEditText2.getText().toString();
                // The number is checked before the code, so with both empty only the
                // missing-number toast shows.
                if ("".equals(mobile)){
                    Toast.makeText(this,getResources().getString(R.string.toast_no_tel), Toast.LENGTH_SHORT).show();
                }
                else if ("".equals(vcode)){
                    Toast.makeText(this,getResources().getString(R.string.toast_no_code), Toast.LENGTH_SHORT).show();
                }
                else {
                    PutPhoneTask task = new PutPhoneTask(this);
                    Map<String,String > params = new HashMap<>();
                    // The keys "data" and "code" are what PutPhoneTask.doInBackground reads back.
                    params.put("data",mobile);
                    params.put("code",vcode);
                    task.execute(params);
                }
            }
        }
    }

    /**
     * Posts the new number with its code and token, and returns the number whatever the outcome so
     * onPostExecute can hand it back.
     */
    public class PutPhoneTask extends AsyncTask<Map,Void,String>{

        private Context mContext;

        public PutPhoneTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(Map... params) {
            String data = params[0].get("data").toString();
            String code = params[0].get("code").toString();
            try {
                Map<String,String > map = new HashMap<>();
                map.put("data",data);
                map.put("mobileType","4");
                map.put("type","mobile");
                map.put("vcode",code);
                map.put("token",token);
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo.example/user/info/edit",map);
                // A missing code makes optString return "" and skips all handling, leaving success
                // false. The cast needs an integer code; any other type throws, and the broad
                // catch leaves success false.
                if(!"".equals(jsonObject.optString("code"))){
                    int result = (int) jsonObject.get("code");
                    if(result == 200){
                        success = true;
                    }else{
                        final String msg = jsonObject.optString("msg");
                        // Toasts must be shown on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        /**
         * Once the reply has come: on success the new number goes back under "phone". When lang
         * is "1", the login screen is also opened.
         */
        @Override
        protected void onPostExecute(String mobile) {
            // setResult comes before finish(); finish() only schedules the close, so the toast and
            // the login screen after it still start from this activity.
            if(success){
                Intent intent = new Intent();
                intent.setClass(UpdatePhoneActivity.this, PersonalDetailActivity.class);
                intent.putExtra("phone",mobile);
                setResult(RESULT_OK,intent);
                finish();
                if ("1".equals(lang)){
                    Toast.makeText(UpdatePhoneActivity.this,getResources().getString(R.string.toast_re_login),Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(UpdatePhoneActivity.this,LoginActivity.class));
                }
            }
        }
    }

    /**
     * Asks the server to send a code to the number with type "4"; only a non-200 reply has an
     * effect, a toast of its msg. The null result goes unused, as there is no onPostExecute.
     */
    public class GetCodeTask extends AsyncTask<String,Void,String>{

        private Context mContext;

        public GetCodeTask(Context context){
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String mobile = params[0];
            try {
                Map<String, String> map = new HashMap<>();
                map.put("phone",mobile);
                map.put("type","4");
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo.example/note",map);
                if(!"".equals(jsonObject.optString("code"))) {
                    int result = (int) jsonObject.get("code");
                    if (result != 200) {
                        final String msg = jsonObject.optString("msg");
                        // Toasts must be shown on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Integer division of the remaining time: 42 700 ms shows "42s". The text is also made
         * unclickable on each tick.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            mTextView.setClickable(false);
            mTextView.setText(millisUntilFinished / 1000 + "s");
        }

        /**
         * Restores the resend label and makes the text tappable again.
         */
        @Override
        public void onFinish() {
            mTextView.setText(getResources().getString(R.string.toast_res_code));
            mTextView.setClickable(true);
        }

    }
}
