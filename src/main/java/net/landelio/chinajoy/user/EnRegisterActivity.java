/*
 * Email registration screen. The user requests a code by email (EmailTask, followed by a 60-second
 * MyCountDownTimer that locks the resend label), enters the code and the password twice, accepts
 * the agreement through the toggle kept in state, and submits. EnRegTask posts the data and, on
 * code 200, saves the returned profile and token through UserSharedHelper; its onPostExecute then
 * moves to UpdateHobbyFirstActivity. GetReg fetches the agreement URL into the url field and opens
 * it in WebViewActivity. onDestroy cancels the current code and agreement tasks and the timer.
 */
package net.landelio.chinajoy.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.nav.WebViewActivity;
import net.landelio.chinajoy.ui.personal.UpdateHobbyFirstActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;
import net.landelio.chinajoy.util.Verification;

import org.json.JSONException;
import org.json.JSONObject;

public class EnRegisterActivity extends LanguageBaseActivity implements View.OnClickListener {

    private ImageView back_login,mImageView;
    private TextView mTextView1,mTextView,reg_text_checked,mTextView2;
    private UserSharedHelper userSharedHelper;
    private EditText en_reg_email,en_reg_code,en_reg_pwd,
            en_reg_two_pwd;
    private  Button en_reg_btn_submit;
    /**
     * true means the agreement is not accepted (nochecked icon shown); submission is refused while
     * it is true.
     */
    private  Boolean state=true;
    /**
     * Field initializers give onDestroy a non-null task to cancel even if no request was ever
     * made.
     */
    private EmailTask emailTask = new EmailTask();
    private String vcode;
    private String lang = "";
    private GetReg getReg = new GetReg();
    /**
     * Set by GetReg on the worker thread and read in its onPostExecute; empty means nothing to
     * open.
     */
    private String url = "";
    /**
     * Holds the last registration reply; EnRegTask writes it in doInBackground and returns its
     * text.
     */
    private JSONObject jsonObject;
    /**
     * Null until the first code request, hence the null check in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_register);
        // setStatusBarColor exists from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window draw the status bar in font_blue.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.font_blue));

        }
        UserSharedHelper userSharedHelper=new UserSharedHelper();
        // Locally saved language; GetReg sends it so that the agreement URL matches it.
        lang = (String) userSharedHelper.read().get("lang");
        mImageView=findViewById(R.id.reg_img_checked);
        mTextView1=findViewById(R.id.href_agr);
        back_login= findViewById(R.id.back_login);
        mTextView2=findViewById(R.id.title_language);
        en_reg_email=findViewById(R.id.en_reg_email);
        en_reg_code=findViewById(R.id.en_reg_code);
        en_reg_pwd=findViewById(R.id.en_reg_pwd);
        en_reg_two_pwd=findViewById(R.id.en_reg_two_pwd);
        reg_text_checked=findViewById(R.id.reg_text_checked);
        en_reg_btn_submit=findViewById(R.id.en_reg_btn_submit);
        // All seven controls route to onClick below, which dispatches on the view id.
        mImageView.setOnClickListener(this);
        back_login.setOnClickListener(this);
        mTextView1.setOnClickListener(this);
        mTextView2.setOnClickListener(this);
        mTextView=findViewById(R.id.update_code);
        mTextView.setOnClickListener(this);
        en_reg_btn_submit.setOnClickListener(this);
        reg_text_checked.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_login:
                finish();
                break;
            // Tapping either the label or the icon flips the same state and swaps the icon; for
            // example, the first tap shows checked and sets state to false.
            case R.id.reg_text_checked:
                if (state) {
                    mImageView.setImageResource(R.mipmap.checked);
                    state = false;
                } else {
                    mImageView.setImageResource(R.mipmap.nochecked);
                    state = true;
                }
                break;
            case R.id.reg_img_checked:
                if (state) {
                    mImageView.setImageResource(R.mipmap.checked);
                    state = false;
                } else {
                    mImageView.setImageResource(R.mipmap.nochecked);
                    state = true;
                }
                break;
            // Starts a fresh GetReg, which opens the agreement page once its URL arrives.
            case R.id.href_agr:
                getReg = new GetReg();
                getReg.execute();

                break;
            case R.id.title_language:
                // Switches to RegisterActivity and finishes this one, so back does not return to
                // the English form.
                startActivity(new Intent(EnRegisterActivity.this, RegisterActivity.class));
                finish();
                break;

            case R.id.update_code:
                String email = en_reg_email.getText().toString();
                // Empty and malformed addresses are rejected before any request or countdown
                // starts.
                if ("".equals(email)) {
                    Toast.makeText(EnRegisterActivity.this, "Please enter e-mail", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Verification.isEmail(email)) {
                    Toast.makeText(EnRegisterActivity.this, "Wrong e-mail", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An AsyncTask runs only once, so each request needs a new task
                emailTask = new EmailTask();
                emailTask.execute(email);
                // Runs 60 s in 1 s ticks; the label stays unclickable until onFinish, which blocks
                // repeated sends during that time.
                countDownTimer = new MyCountDownTimer(60000, 1000).start();
                break;
            case R.id.en_reg_btn_submit:
                String email1 = en_reg_email.getText().toString();
                String code = en_reg_code.getText().toString();
                String pwd = en_reg_pwd.getText().toString();
                String two_pwd = en_reg_two_pwd.getText().toString();
                // Checks run in a fixed order and stop at the first failure with its own toast:
                // email present and valid, code present, password present and passing
                // Verification.isPwd, confirmation present and equal, then agreement accepted.
                if ("".equals(email1)) {
                    Toast.makeText(EnRegisterActivity.this, "Please enter e-mail", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Verification.isEmail(email1)) {
                    Toast.makeText(EnRegisterActivity.this, "Wrong e-mail", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(code)) {
                    Toast.makeText(EnRegisterActivity.this, "Please enter your verification code", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(pwd)) {
                    Toast.makeText(EnRegisterActivity.this, "Please enter your password", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Verification.isPwd(pwd)) {
                    Toast.makeText(EnRegisterActivity.this, "The password is a combination of 8-16 digits and letters", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(two_pwd)) {
                    Toast.makeText(EnRegisterActivity.this, "Please confirm your password", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pwd.equals(two_pwd)) {
                    Toast.makeText(EnRegisterActivity.this, "The two passwords are not the same, please re-enter", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (state) {
                    Toast.makeText(this, "Please read the user agreement", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The argument order email, code, password must match the strings[0], strings[1]
                // and strings[2] reads in EnRegTask.
                new EnRegTask().execute(email1, code, pwd);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the latest background tasks and stops the timer so their callbacks do not update
        // this destroyed activity's views.
        emailTask.cancel(true);
        getReg.cancel(true);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 用户协议
     */
    public class GetReg extends AsyncTask<String,Void,String> {
        /**
         * Posts lang to the agreement endpoint and, on code 200, stores data.url in the activity's
         * url field.
         */
        @Override
        protected String doInBackground(String... strings) {
            JSONObject jsonObject=new JSONObject();
            // Reset first so a failed or non-200 reply leaves url empty and onPostExecute opens
            // nothing.
            url = "";


            try {

                Map<String, String> params = new HashMap<>();

                params.put("lang",lang);

                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-portal.example/registrationProtocol", params);


                // optString returns an empty string for a missing code, which skips the 200 check
                // entirely.
                if (!"".equals(jsonObject.optString("code"))) {
                    if((int) jsonObject.get("code") == 200 ){

                        url = jsonObject.getJSONObject("data").optString("url");

                    }else {
                        String msg = jsonObject.optString("msg");
                        // The msg toast must run on the UI thread, because doInBackground runs on
                        // a worker thread.
                        runOnUiThread(() -> Toast.makeText(EnRegisterActivity.this,msg,Toast.LENGTH_SHORT).show());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty url means no agreement page arrived; otherwise WebViewActivity receives it
            // as the url extra.
            if ("".equals(url)) {
                return;
            }
            Intent intent = new Intent(EnRegisterActivity.this,WebViewActivity.class);
            intent.putExtra("url",url);
            startActivity(intent);
        }
    }
    /**
     * Posts the address with type "1" to request a verification code and returns the raw reply;
     * only onPostExecute interprets it.
     */
    public  class EmailTask extends  AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... strings) {
            JSONObject jsonObject=new JSONObject();


            try {
                String email=strings[0];
                String type="1";
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("type", type);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-portal.example/email", params);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("邮箱验证码",s);
            try {
                JSONObject jsonObject=new JSONObject(s);
                // optString renders a numeric 200 as "200", so the string comparison works whether
                // the server sends a number or text; any other or missing code is reported as a
                // failure.
                if(jsonObject.optString("code").equals("200")){
                    Toast.makeText(EnRegisterActivity.this, "Sent successfully", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(EnRegisterActivity.this, "Failed to send, please try again", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Drives the resend label: onTick shows whole seconds left (for example, 42300 ms remaining
     * shows 42s), and onFinish restores the text and clickability.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Reapplied on every tick so the label stays disabled throughout the countdown.
            mTextView.setClickable(false);
            mTextView.setText(l / 1000 + "s");
        }

        @Override
        public void onFinish() {
            mTextView.setText("重新获取");
            mTextView.setClickable(true);
        }
    }
    /**
     * Takes email, code and password in that order and posts them as email, vcode and loginPwd; on
     * code 200 it saves the returned profile, and onPostExecute then decides navigation from the
     * returned JSON text.
     */
    public  class EnRegTask extends  AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            try {
                String email=strings[0];
                String code=strings[1];
                String pwd=strings[2];
                Map<String, String> params = new HashMap<>();
                params.put("email",email);
                params.put("loginPwd",pwd);
                params.put("vcode",code);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-portal.example/emailRegister", params);
                userSharedHelper = new UserSharedHelper(EnRegisterActivity.this);
                System.out.println("jsonObject========"+jsonObject.optString("code"));
                if (jsonObject.get("code") == null) {
                } else if ((int) jsonObject.get("code") == 200) {
                    // On 200 the data object supplies nickName, token, memberType and head, which
                    // are saved together with the email and password the user typed.
                    JSONObject jsonObject1 = (JSONObject) jsonObject.get("data");

                    userSharedHelper.save(jsonObject1.optString("nickName"),email,pwd,jsonObject1.optString("token"),jsonObject1.optString("memberType"),jsonObject1.optString("head"));

                } else {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // String.valueOf hands the reply to onPostExecute as text, which parses it again
            // there.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            JSONObject jsonObject= null;
            try {
                jsonObject = new JSONObject(s);
                Log.i("英文注册返回数据",jsonObject.optString("code"));
                // Code 200 closes this screen and opens UpdateHobbyFirstActivity, code 300 shows
                // the server's msg, and any other code does nothing.
                if(jsonObject.optString("code").equals("200")){
                    finish();
                    startActivity(new Intent(EnRegisterActivity.this, UpdateHobbyFirstActivity.class));

                }else if(jsonObject.optString("code").equals("300")){
                        Toast.makeText(EnRegisterActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
