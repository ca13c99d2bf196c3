/*
 * Changes the account's email after a verification code is checked. Tapping the code label starts
 * a 60-second countdown and a SendCode request, which keeps the code from the server's reply in
 * emailcode. The confirm button compares the typed code with emailcode on the device before
 * EditPerTask posts the new address. A successful edit returns the address under the "email" extra
 * with RESULT_OK and finishes; when the stored language value is "2", it also opens
 * LoginEngActivity. onDestroy cancels both tasks and the timer.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import net.landelio.chinajoy.user.LoginEngActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONObject;

public class UpdateEmailActivity extends LanguageBaseActivity implements View.OnClickListener{
    private ImageView mImageView ;
    private Button mButton;
    private EditText mEditText1,mEditText2;
    /**
     * Filled in onCreate from the stored user settings. After a successful edit it decides between
     * the re-login path and a plain toast.
     */
    private String lang = "";
    private TextView mTextView;
    /**
     * Null until a SendCode reply with code 200 arrives. While it is null, any typed code fails
     * the equals check and shows the code error.
     */
    private String emailcode;
    /**
     * Both tasks are created here so that onDestroy can cancel them even if no button was pressed.
     * Each click replaces them with fresh instances, because an AsyncTask instance can be executed
     * only once.
     */
    private SendCode sendCode = new SendCode(this);
    private EditPerTask editPerTask = new EditPerTask(this);
    private MyCountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_email);
        mImageView = (ImageView) findViewById(R.id.back_login);
        mEditText1 = (EditText) findViewById(R.id.update_edit_phone);
        mEditText2 = (EditText) findViewById(R.id.update_edit_code);
        mTextView = (TextView) findViewById(R.id.update_code);
        mButton = (Button) findViewById(R.id.update_btn_bd);
        mImageView.setOnClickListener(this);
        mTextView.setOnClickListener(this);
        mButton.setOnClickListener(this);
        UserSharedHelper load = new UserSharedHelper();
        lang = (String) load.read().get("lang");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_login:
                finish();
                break;
            case R.id.update_btn_bd:
                String s1 = mEditText1.getText().toString();
                String s2 = mEditText2.getText().toString();
                // The checks run in order: email present, then code present, then code equal to
                // the one from the last send. Only when all three pass is the server called.
                if("".equals(s1)){
                    Toast.makeText(this,getResources().getString(R.string.toast_email_isnull),Toast.LENGTH_SHORT).show();
                }else if("".equals(s2)){
                    Toast.makeText(this,getResources().getString(R.string.toast_no_code),Toast.LENGTH_SHORT).show();
                }else if(!s2.equals(emailcode)){
                    Toast.makeText(this,getResources().getString(R.string.code_iserr),Toast.LENGTH_SHORT).show();
                }else{
                    editPerTask = new EditPerTask(this);
                    Map<String,Object> map = new HashMap<>();
                    // These keys are the ones doInBackground reads back from the map.
                    map.put("data",s1);
                    map.put("vcode",s2);
                    editPerTask.execute(map);

                }
                break;
            case R.id.update_code:
                if(!"".equals(mEditText1.getText().toString())){
                    // 60 000 ms with 1 000 ms ticks. Each tick shows the remaining whole seconds,
                    // for example 42 500 ms left shows "42s".
                    timer = new MyCountDownTimer(60*1000, 1000);
                    //开始定时
                    timer.start();
                    sendCode = new SendCode(this);
                    sendCode.execute(mEditText1.getText().toString());
                }else{
                    Toast.makeText(this,getResources().getString(R.string.toast_email_isnull),Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    public class EditPerTask extends AsyncTask<Map,Void,String> {

        private Context mContext;

        public EditPerTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(Map... maps) {
            String data = maps[0].get("data").toString();
            String vcode =  maps[0].get("vcode").toString();
            Map<String ,String > params = new HashMap<String, String>();
            JSONObject result= null;
            try {
                params.put("type","email");
                params.put("data",data);
                params.put("vcode",vcode);
                params.put("mobileType","5");
                // The reply's "code" decides the outcome. 200 returns the new address to
                // onPostExecute, any other number toasts the server's "msg", and an empty code
                // returns null with no message.
                result = OkHttpUtil.getInstance().postData("https://app.expo-host.example/user/info/edit",params);
                if(!"".equals(result.optString("code"))){
                    // A non-numeric code throws NumberFormatException, which the catch below
                    // swallows, so the task yields null.
                    Integer integer = Integer.valueOf(Integer.parseInt(result.optString("code")));
                    if (integer != 200){
                        final String msg = result.optString("msg");
                        // Toasts must be shown on the main thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else {
                        return data;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String email) {
            // Null means the edit failed or threw. The screen stays open so the user can try
            // again.
            if (email == null) {
                return;
            }
            //将状态和数据传回
            Intent intent = new Intent();
            intent.setClass(UpdateEmailActivity.this, PersonalDetailActivity.class);
            intent.putExtra("email", email);
            setResult(RESULT_OK, intent);
            // finish() only schedules closing, so the toast and startActivity below still run from
            // this activity.
            finish();
            if("2".equals(lang)){
                Toast.makeText(UpdateEmailActivity.this,getResources().getString(R.string.toast_re_login),Toast.LENGTH_SHORT).show();
                //直接登录
                Intent intent1 = new Intent(UpdateEmailActivity.this, LoginEngActivity.class);
                startActivity(intent1);
            }else{
                Toast.makeText(UpdateEmailActivity.this,getResources().getString(R.string.toast_update),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 发送验证码
     */
    public class SendCode extends AsyncTask<String,Void,String> {
        private Context mContext;

        public SendCode(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject josn = new JSONObject();
            Map<String ,String > params = new HashMap<String, String>();
            JSONObject result= null;
            try {
                params.put("type","5");
                params.put("email",strings[0]);
                // The reply's data field holds a JSON string, which is parsed a second time below
                // to reach the code value.
                result = OkHttpReleaseUtil.getInstance().postData("https://app.expo-host.example/email",params);
                if(!"".equals(result.optString("code"))){
                    Integer integer = Integer.valueOf(Integer.parseInt(result.optString("code")));
                    if (integer == 200){
                        josn = new JSONObject(result.optString("data"));
                        //保存验证码
                        emailcode = josn.optString("yzm");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }else {
                        final String msg = result.optString("msg");
                        // Toasts must be shown on the main thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every path returns null and there is no onPostExecute. The task's only effects are
            // the emailcode field and the toasts.
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Both task fields are set at construction, so these calls need no null check. The timer
        // exists only after the first code request, so it is checked. cancel(true) keeps
        // onPostExecute from being delivered.
        editPerTask.cancel(true);
        sendCode.cancel(true);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label stays unclickable for the whole countdown, so no second timer and send can
            // start until onFinish.
            mTextView.setClickable(false);
            mTextView.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Runs when the 60 seconds are up and makes the label clickable again, so a new code
            // can be requested.
            mTextView.setText("重新获取");
            mTextView.setClickable(true);
        }
    }

}
