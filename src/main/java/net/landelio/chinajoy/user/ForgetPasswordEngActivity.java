/*
 * Resets an account password by e-mail. The update_code view asks the server to e-mail a
 * verification code and starts a 60 s countdown on that same view. The submit button validates the
 * form and posts the e-mail, new password and code. Network work runs in AsyncTasks whose string
 * results are parsed on the UI thread, and a reply with code 200 finishes this screen and opens
 * NavButtonActivity. EmailTask is kept in a field so onDestroy can cancel it, while each EnRegTask
 * exists only as a local variable.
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
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;
import net.landelio.chinajoy.util.Verification;

import org.json.JSONException;
import org.json.JSONObject;

//英文修改密码
public class ForgetPasswordEngActivity extends LanguageBaseActivity implements View.OnClickListener {

    private ImageView back_login;
    /**
     * Pre-built so onDestroy can cancel it even if no code was ever requested; it is replaced on
     * each request because an AsyncTask runs only once.
     */
    private EmailTask emailTask = new EmailTask();
    private EditText en_reg_email, en_reg_code, en_reg_pwd, en_reg_two_pwd;
    private Button en_reg_btn_submit;
    private TextView reg_text_checked;
    private ImageView mImageView;
    private String vcode;
    private UserSharedHelper userSharedHelper;
    private TextView mTextView;
    /**
     * Set by EnRegTask on its background thread; its text is what doInBackground hands to
     * onPostExecute.
     */
    private JSONObject jsonObject;
    /**
     * Null until the first code request, which is why onDestroy checks it.
     */
    private MyCountDownTimer myCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_eng);
        if (Build.VERSION.SDK_INT >= 21) {//修改沉浸式代码
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.font_blue));
        }
        back_login = findViewById(R.id.back_login);
        en_reg_email = findViewById(R.id.en_reg_email);
        en_reg_code = findViewById(R.id.en_reg_code);
        en_reg_pwd = findViewById(R.id.en_reg_pwd);
        en_reg_two_pwd = findViewById(R.id.en_reg_two_pwd);
        en_reg_btn_submit = findViewById(R.id.en_reg_btn_submit);

        back_login.setOnClickListener(this);
        // update_code is both the send-code button and the countdown label.
        mTextView = findViewById(R.id.update_code);
        mTextView.setOnClickListener(this);
        en_reg_btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_login:
                finish();
                break;
            case R.id.update_code: {
                String reg_email = en_reg_email.getText().toString();
                // return here ends onClick just as break would; no request or timer starts on
                // invalid input.
                if ("".equals(reg_email)) {
                    Toast.makeText(this, "Please enter e-mail", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!Verification.isEmail(reg_email)) {
                    Toast.makeText(this, "Wrong e-mail", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    emailTask = new EmailTask();
                    emailTask.execute(reg_email);
                    // The timer starts together with the request, not after the reply, so the view
                    // stays locked even if sending fails.
                    myCountDownTimer = new MyCountDownTimer(60000, 1000);
                    myCountDownTimer.start();
                }
                break;
            }
            case R.id.en_reg_btn_submit: {
                String reg_email = en_reg_email.getText().toString();
                String reg_code = en_reg_code.getText().toString();
                String reg_pwd = en_reg_pwd.getText().toString();
                String reg_two_pwd = en_reg_two_pwd.getText().toString();
                // Checks run in the order e-mail present, e-mail format, code, password present,
                // password format, confirmation present, confirmation equal; the first failure
                // toasts and stops.
                if ("".equals(reg_email)) {
                    Toast.makeText(this, "Please enter e-mail", Toast.LENGTH_SHORT).show();
                    break;
                } else if (!Verification.isEmail(reg_email)) {
                    Toast.makeText(this, "Wrong e-mail", Toast.LENGTH_SHORT).show();
                    break;
                } else if ("".equals(reg_code)) {
                    Toast.makeText(this, "Please enter your verification code", Toast.LENGTH_SHORT).show();
                    break;
                } else if ("".equals(reg_pwd)) {
                    Toast.makeText(this, "Please enter your password", Toast.LENGTH_SHORT).show();
                    break;
                } else if (!Verification.isPwd(reg_pwd)) {
                    Toast.makeText(this, "The password is a combination of 8-16 digits and letters", Toast.LENGTH_SHORT).show();
                    break;
                } else if ("".equals(reg_two_pwd)) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    break;
                } else if (!reg_pwd.equals(reg_two_pwd)) {
                    Toast.makeText(this, "The two passwords are not the same, please re-enter", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    EnRegTask enregTask = new EnRegTask();
                    // The argument order e-mail, code, password differs from the phone screen's
                    // RegTask and must match the indexes read in EnRegTask.doInBackground.
                    enregTask.execute(reg_email, reg_code, reg_pwd);
                }
                break;
            }
        }
    }

    /**
     * Posts the e-mail with type "3"; if a JSONException occurs, the empty object's "{}" is
     * returned.
     */
    public class EmailTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            JSONObject jsObj = new JSONObject();
            try {
                String email_s = strings[0];
                Map<String, String> param = new HashMap<>();
                param.put("email", email_s);
                param.put("type", "3");
                //post
                jsObj = OkHttpReleaseUtil.getInstance().postData("https://app.service.example/email", param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsObj.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("邮箱验证码", s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // With "{}", optString yields "", so a failed request shows the failure toast
                // instead of nothing.
                if (jsonObject.optString("code").equals("200")) {
                    Toast.makeText(ForgetPasswordEngActivity.this, "Sent successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgetPasswordEngActivity.this, "Failed to send, please try again", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 修改密码任务
     * */
    public class EnRegTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Indexes 0, 1 and 2 hold the e-mail, code and password; the server receives the
                // last two as vcode and loginPwd.
                String reg_email_s = strings[0];
                String reg_code_s = strings[1];
                String reg_pwd_s = strings[2];
                Map<String, String> param = new HashMap<>();
                param.put("email", reg_email_s);
                param.put("loginPwd", reg_pwd_s);
                param.put("vcode", reg_code_s);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.service.example/admin/edit/e", param);
                userSharedHelper = new UserSharedHelper(ForgetPasswordEngActivity.this);
                System.out.println("jsonObject========" + jsonObject);
                // The 200 branch and the fall-through both return the same JSON text; a missing
                // "code" key throws JSONException from get and also ends at the final return.
                if (jsonObject.get("code") != null) {
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        return jsonObject.toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // String.valueOf yields "null" instead of throwing if jsonObject was never set.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("英文注册返回数据", s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Success navigates without a toast; code "300" shows the server message, and any
                // other code or unparsable text gives no feedback.
                if (jsonObject.optString("code").equals("200")) {
                    finish();
                    startActivity(new Intent(ForgetPasswordEngActivity.this, NavButtonActivity.class));
                } else if (jsonObject.optString("code").equals("300")) {
                    Toast.makeText(ForgetPasswordEngActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same countdown as the phone screen but on mTextView: e.g. 15,800 ms left shows "15s", and
     * onFinish puts back a fixed label and re-enables the view.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTextView.setClickable(false);
            mTextView.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            mTextView.setText("重新获取");
            mTextView.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Of the two tasks, only emailTask is cancelled here.
        emailTask.cancel(true);
        // Stops pending ticks that would otherwise update mTextView after destruction.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        super.onDestroy();
    }

}
