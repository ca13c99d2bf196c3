/*
 * Drives the Chinese-language sign-up screen. It checks the phone, code and password fields and
 * the agreement box, posts them to a register endpoint and, on success, stores the returned
 * nickname and token before moving on to a hobby-setup screen. Three AsyncTasks do the network
 * work off the UI thread: GetReg fetches an agreement or policy link and opens it in a
 * WebViewActivity, CodeTask asks for an SMS code while MyCountDownTimer locks the code button for
 * 60 seconds, and RegTask performs the registration. The tasks pass results back through the
 * activity fields url and jsonObject, and onDestroy cancels whatever is still running.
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
import net.landelio.chinajoy.util.AppUser;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;
import net.landelio.chinajoy.util.Verification;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends LanguageBaseActivity implements View.OnClickListener{
    private ImageView mImageView;
    /**
     * True while the agreement box is unchecked. Each tap on reg_img_checked flips it and swaps
     * the icon, and submission is refused while it stays true.
     */
    Boolean state=true;

    private TextView mTextView1;
    private TextView mTextView2;
    private ImageView back_login;
    private Button reg_btn_submit;
    private EditText reg_phone_edit;
    private EditText reg_code_edit;
    private TextView reg_code;
    private EditText reg_pwd_edit;
    private EditText reg_two_pwd_edit;
    /**
     * Raw response of the last register call. RegTask.doInBackground writes it on a worker thread,
     * and RegTask.onPostExecute reads it back to pull out the "data" object.
     */
    private JSONObject jsonObject;
    /**
     * The task fields start with idle instances so onDestroy can cancel them without null checks.
     * Each click replaces them with a fresh task because an AsyncTask can be executed only once.
     */
    private RegTask regTask=new RegTask();
    private TextView href_yszc;
    private CodeTask codeTask = new CodeTask();
    /**
     * Link chosen by the last GetReg run. It is cleared at the start of each run, and an empty
     * value means no page is opened.
     */
    private String url = "";
    private String url2;
    /**
     * Language read from the saved user preferences in onCreate and sent with the agreement
     * request.
     */
    private String lang = "";
    private GetReg getReg = new GetReg();
    private MyCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // setStatusBarColor needs API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.font_blue));
        }
        lang = (String) new UserSharedHelper().read().get("lang");
        mImageView = (ImageView) findViewById(R.id.reg_img_checked);
        mTextView1 = (TextView) findViewById(R.id.href_agr);
        mTextView2 = (TextView) findViewById(R.id.title_language);
        back_login = (ImageView) findViewById(R.id.back_login);
        reg_phone_edit = (EditText) findViewById(R.id.reg_phone_edit);
        reg_code_edit = (EditText) findViewById(R.id.reg_code_edit);
        reg_code = (TextView) findViewById(R.id.reg_code);
        reg_pwd_edit = (EditText) findViewById(R.id.reg_pwd_edit);
        reg_two_pwd_edit = (EditText) findViewById(R.id.reg_two_pwd_edit);
        reg_btn_submit = (Button) findViewById(R.id.reg_btn_submit);
        href_yszc = (TextView) findViewById(R.id.href_yszc);
        href_yszc.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mTextView1.setOnClickListener(this);
        mTextView2.setOnClickListener(this);
        back_login.setOnClickListener(this);
        reg_btn_submit.setOnClickListener(this);
        reg_code.setOnClickListener(this);
    }
    public void onClick(View v) {
        Intent intent;
        // Every view given a listener in onCreate routes here, and the view id picks the action.
        switch (v.getId()) {
            case R.id.reg_img_checked:
                if (state) {
                    mImageView.setImageResource(R.mipmap.checked);
                    state=false;
                } else {
                    mImageView.setImageResource(R.mipmap.nochecked);
                    state=true;
                }
                break;
            case R.id.href_agr://点击阅读协议内容
                getReg = new GetReg();
                // "1" selects data.url from the reply and "2" selects data.url2; both cases call
                // the same endpoint.
                getReg.execute("1");
                break;
            case R.id.href_yszc://点击阅读条款内容
                getReg = new GetReg();
                getReg.execute("2");
                break;
            case R.id.back_login:
                finish();
                break;
            case R.id.title_language://切换为英文界面
                intent = new Intent(this, EnRegisterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.reg_btn_submit:
                //获取账号密码和输入的手机号码
                String username = reg_phone_edit.getText().toString();
                String pwd = reg_pwd_edit.getText().toString();
                String code = reg_code_edit.getText().toString();
                String two_pwd=reg_two_pwd_edit.getText().toString();
                // Checks run in a fixed order and stop at the first failure with a toast: empty
                // phone, empty password, empty code, password rejected by Verification.isPwd,
                // empty confirmation, then mismatch. For example, a filled form whose two
                // passwords differ reaches only the mismatch toast.
                if ("".equals(username) || username==null) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_no_tel), Toast.LENGTH_SHORT).show(); return;
                } else if ("".equals(pwd) || pwd==null) {
                    Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show(); return;
                } else if ("".equals(code) || code==null) {
                    Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show(); return;
                }else if(!Verification.isPwd(pwd)){
                    Toast.makeText(RegisterActivity.this,"密码必须为8-16位，且包含数字和字母",Toast.LENGTH_SHORT).show(); return;
                } else if ("".equals(two_pwd) || two_pwd==null) {
                    Toast.makeText(RegisterActivity.this,"确认密码不能为空",Toast.LENGTH_SHORT).show(); return;
                }else if(!pwd.equals(two_pwd)){
                    Toast.makeText(RegisterActivity.this,"两次输入密码不一致",Toast.LENGTH_SHORT).show(); return;
                }else{
                    // Even a fully valid form is held back until the agreement box has been
                    // checked, which sets state to false.
                    if(state){
                        Toast.makeText(RegisterActivity.this,"请阅读用户协议",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The button stays disabled while the request runs so repeated taps cannot
                    // send duplicate registrations. RegTask re-enables it only on failure.
                    reg_btn_submit.setEnabled(false);
                    regTask=new RegTask();
                    regTask.execute(username, pwd, code);
                }
                break;
            case R.id.reg_code://点击获取验证码
                // The timer starts right after the request is queued, whatever the server answers,
                // so the button locks for 60 s even if sending the code fails.
                if (!"".equals(reg_phone_edit.getText().toString())) {
                    codeTask = new CodeTask();
                    codeTask.execute(reg_phone_edit.getText().toString());
                    // 60 000 ms in total with a 1 000 ms tick interval gives one label update per
                    // second.
                    countDownTimer = new MyCountDownTimer(60 * 1000, 1000);
                    countDownTimer.start();
                }else{
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_no_tel), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the registration agreement links for the current language. The single argument to
     * execute, "1" or "2", picks which link to open.
     */
    public class GetReg extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Reset first so that a link left by an earlier run is never opened if this
                // request fails.
                url = "";
                String param = params[0];
                Map<String, String> map = new HashMap<>();
                map.put("lang", lang);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.example/registrationProtocol", map);
                String resCode = jsonObject.optString("code");
                // An absent "code" makes optString return "". That skips all handling and leaves
                // url empty.
                if (!("").equals(resCode)){
                    // On 200, the nested data object supplies the link. Any other code shows the
                    // server's msg and leaves url empty.
                    if ((Integer) jsonObject.get("code") == 200) {
                        JSONObject jsonObject2 = (JSONObject) jsonObject.get("data");
                        if (param.equals("1")) {
                            url = jsonObject2.optString("url");
                        }
                        else if(param.equals("2")){
                            url = jsonObject2.optString("url2");
                        }
                    }else{
                        final String msg = jsonObject.optString("msg");
                        // Toasts must be shown on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // onPostExecute does not use this return value; it reads the url field instead.
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty url opens nothing, for example after a non-200 reply or a failed request.
            if ("".equals(url) || url == null) {
                return;
            }
            Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Requests an SMS verification code for the phone number passed to execute, sending type "1"
     * along with it.
     */
    public class CodeTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // If postData throws, this empty object is returned as "{}". onPostExecute then cannot
            // read a code from it and reports a failed send.
            JSONObject jsonObject = new JSONObject();
            try {
                String account = params[0];
                Map<String, String> map = new HashMap<>();
                map.put("type", "1");
                map.put("phone", account);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.example/note", map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("登录请求完成", result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getInt throws JSONException when "code" is missing or not numeric. That lands in
                // the catch, which shows the generic failure toast.
                int resCode = jsonObject.getInt("code");
                if (jsonObject.get("code") != null) {
                    if (resCode==200) {
                        Toast.makeText(RegisterActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
                    }else if(jsonObject.get("msg").equals("err:短信获取过快")){
                        Toast.makeText(RegisterActivity.this,"短信获取过快", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Submits phone, password and code, the three execute arguments in that order, to the register
     * endpoint as mobile, loginPwd and vcode.
     */
    public class RegTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String account = params[0];
                String pwd = params[1];
                String code = params[2];
                Map<String, String> map = new HashMap<>();
                map.put("mobile", account);
                map.put("loginPwd", pwd);
                map.put("vcode", code);
                // Stored in the activity field rather than a local so onPostExecute can read the
                // data object from the same reply.
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.example/adminRegister", map);
            } catch (JSONException e) {
                e.printStackTrace();
                // "err" is not JSON, so the parse in onPostExecute fails and takes the catch
                // branch, which re-enables the button and shows a failure toast.
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("注册成功", result);
            try {
                JSONObject res = new JSONObject(result);
                String resCode = res.optString("code");
                // optString turns a numeric code into text, so a reply with code 200 matches "200"
                // whether it arrives as a number or a string.
                if (resCode.equals("200")) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    JSONObject jsonObject = (JSONObject) RegisterActivity.this.jsonObject.get("data");
                    UserSharedHelper sharedHelper = new UserSharedHelper(RegisterActivity.this);
                    new AppUser();
                    // Marks the account with company "0" and saves the nickname and token from
                    // data, leaving the other saved fields empty.
                    sharedHelper.editUser("company", "0");
                    sharedHelper.save(jsonObject.optString("nickName"),"","",jsonObject.optString("token"),"","");
                    // finish() only schedules the close, so the startActivity call after it still
                    // opens the hobby screen, and back navigation then skips registration.
                    finish();
                    startActivity(new Intent(RegisterActivity.this, UpdateHobbyFirstActivity.class));
                } else {
                    // Failure paths re-enable the submit button that onClick disabled, so the user
                    // can retry.
                    reg_btn_submit.setEnabled(true);
                    Toast.makeText(RegisterActivity.this, res.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                reg_btn_submit.setEnabled(true);
                Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any still-running requests and the countdown so none of them updates this
        // activity after it is destroyed. countDownTimer stays null until a code has been
        // requested.
        regTask.cancel(true);
        codeTask.cancel(true);
        getReg.cancel(true);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Updates the code button once per tick and restores it when the countdown ends.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 45300 ms left divides to 45 and shows "45s". The button ignores taps
            // while counting.
            reg_code.setClickable(false);
            reg_code.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restores the request label and makes the button tappable again for another request.
            reg_code.setText(getResources().getString(R.string.toast_res_code));
            reg_code.setClickable(true);
        }
    }
}
