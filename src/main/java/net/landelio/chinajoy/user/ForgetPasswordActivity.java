/*
 * Resets an account password by phone. One tap asks the server to send an SMS verification code
 * and starts a countdown that blocks repeat requests. The submit button validates the form, then
 * posts the phone, new password and code. Both requests run as AsyncTasks whose results are parsed
 * on the UI thread and reported by toasts, and a successful reset finishes this screen and opens
 * NavButtonActivity. The task and timer fields are replaced on each use and cancelled in
 * onDestroy.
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
import net.landelio.chinajoy.util.Verification;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends LanguageBaseActivity implements View.OnClickListener{

    private ImageView back_login;
    private TextView reg_code;
    /**
     * Replaced by a fresh instance on every submit, since an AsyncTask can execute only once; the
     * initial instance lets onDestroy cancel it without a null check.
     */
    private RegTask regTask = new RegTask();
    /**
     * Same pattern as regTask: a new CodeTask per code request, and never null when onDestroy
     * cancels it.
     */
    private CodeTask codeTask = new CodeTask();
    private EditText reg_phone_edit,reg_code_edit,reg_pwd_edit,reg_two_pwd_edit;
    private Button reg_btn_submit;
    /**
     * Written and read by RegTask on its background thread; onPostExecute parses its own local
     * copy from the returned string instead.
     */
    private JSONObject jsonObject;
    //倒计时180秒，一次1秒
    MyCountDownTimer myCountDownTimer = new MyCountDownTimer(180000,1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        if (Build.VERSION.SDK_INT >= 21) {//修改沉浸式代码
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.font_blue));
        }
        back_login = findViewById(R.id.back_login);
        reg_phone_edit = findViewById(R.id.reg_phone_edit);
        reg_code_edit = findViewById(R.id.reg_code_edit);
        reg_code = findViewById(R.id.reg_code);
        reg_pwd_edit = findViewById(R.id.reg_pwd_edit);
        reg_two_pwd_edit = findViewById(R.id.reg_two_pwd_edit);
        reg_btn_submit = findViewById(R.id.reg_btn_submit);

        // All three clickable views share onClick, which dispatches on the view id.
        back_login.setOnClickListener(this);
        reg_btn_submit.setOnClickListener(this);
        reg_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_login:
                finish();
                break;
            case R.id.reg_btn_submit:
                // Inside this switch the local reg_code is the typed code string, which shadows
                // the reg_code TextView field that the countdown updates.
                String reg_phone = reg_phone_edit.getText().toString();
                String reg_pwd = reg_pwd_edit.getText().toString();
                String reg_code = reg_code_edit.getText().toString();
                String reg_two_pwd = reg_two_pwd_edit.getText().toString();
                // Checks run in the order phone, password, code, password format, confirmation
                // present, confirmation equal; the first failure shows its toast and stops, so
                // only a fully valid form reaches RegTask.
                if(!"".equals(reg_phone)&&reg_phone!=null){
                    if(!"".equals(reg_pwd)&&reg_pwd!=null){
                        if(!"".equals(reg_code)&&reg_code!=null){
                            // The accepted format is whatever Verification.isPwd allows; the toast
                            // text only describes it to the user.
                            if(!Verification.isPwd(reg_pwd)){
                                Toast.makeText(this,"密码必须为8-16位，且包含数字和字母",Toast.LENGTH_SHORT).show();
                                break;
                            }else{
                                if(!"".equals(reg_two_pwd)&&reg_two_pwd!=null){
                                    if(reg_pwd.equals(reg_two_pwd)){
                                        regTask = new RegTask();
                                        // The argument order phone, password, code must match the
                                        // indexes read in RegTask.doInBackground.
                                        regTask.execute(reg_phone, reg_pwd, reg_code);
                                        break;
                                    }else {
                                        Toast.makeText(this,"两次输入密码不一致",Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }else {
                                    Toast.makeText(this,"确认密码不能为空",Toast.LENGTH_SHORT).show();
                                    break;
                                }

                            }

                        }else {
                            Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
                            break;
                        }

                    }else {
                        Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
                        break;
                    }

                }else {
                    Toast.makeText(this,getResources().getString(R.string.toast_no_tel),Toast.LENGTH_SHORT).show();
                    break;
                }

            case R.id.reg_code:
                // Only an empty phone is rejected here; checking the number's format is left to
                // the server.
                if(!"".equals(reg_phone_edit.getText().toString())){
                    codeTask = new CodeTask();
                    codeTask.execute(reg_phone_edit.getText().toString());
                    // Replaces the field's 180 s timer with a 60 s one, started at once without
                    // waiting for the server's reply, so the button stays locked even if sending
                    // fails.
                    myCountDownTimer = new MyCountDownTimer(60000,1000);
                    myCountDownTimer.start();
                }else {
                    Toast.makeText(this,getResources().getString(R.string.toast_no_tel),Toast.LENGTH_SHORT).show();
                    break;
                }
        }
    }
    /**
     * Requests an SMS code with type "3" for the given phone; if a JSONException occurs, the empty
     * object is kept and "{}" is returned.
     */
    public class CodeTask extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... strings) {
            JSONObject jsObj = new JSONObject();
            try {
                String reg_phone_s = strings[0];
                Map<String, String> param = new HashMap<>();
                param.put("type", "3");
                param.put("phone",reg_phone_s );
                //post
                 jsObj = OkHttpReleaseUtil.getInstance().postData("https://app.service.example/note", param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsObj.toString();
        }
        @Override
        protected void onPostExecute(String result) {
            Log.i("登录请求完成",result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The code is cast to int, so the server must send it as a number; a missing
                // "code" key makes get throw JSONException, which is caught without any toast, as
                // happens for the "{}" fallback.
                int code =(int) jsonObject.get("code");
                if(jsonObject.get("code")!=null){
                    if(code == 200){
                        Toast.makeText(ForgetPasswordActivity.this,"发送验证码成功",Toast.LENGTH_SHORT).show();
                    }else if(jsonObject.get("msg").equals("err:短信获取过快")){
                        Toast.makeText(ForgetPasswordActivity.this,"短信获取过快",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ForgetPasswordActivity.this,"发送验证码失败",Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Drives the code button's label: each tick disables it and shows the whole seconds left, e.g.
     * 42,300 ms left shows "42s" by integer division, and onFinish restores the resource label and
     * re-enables it.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture,countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            reg_code.setClickable(false);
            reg_code.setText(millisUntilFinished / 1000+"s");
        }
        @Override
        public void onFinish() {
            reg_code.setText(getResources().getString(R.string.toast_res_code));
            reg_code.setClickable(true);
        }
    }

    /*
     * 修改密码任务
     * */
    public class RegTask extends AsyncTask<String,Void,String>{
        /**
         * strings holds the phone, password and code in that order; the server receives them as
         * mobile, loginPwd and vcode.
         */
        @Override
        protected String doInBackground(String... strings) {
            try{
                String reg_phone_s = strings[0];
                String reg_pwd_s = strings[1];
                String reg_code_s = strings[2];
                Map<String, String> param = new HashMap<>();
                param.put("mobile", reg_phone_s);
                param.put("loginPwd", reg_pwd_s);
                param.put("vcode", reg_code_s);
                //post
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.service.example/admin/edit", param);

            } catch (JSONException e) {
                e.printStackTrace();
                // Returning "err" makes the JSONObject constructor in onPostExecute throw, so a
                // failed request ends silently in that catch.
                return "err";
            }
            return jsonObject.toString();
        }
        @Override
        protected void onPostExecute(String s) {
            Log.i("修改成功",s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // optString compares the code as text, so either a numeric 200 or a string "200"
                // counts as success.
                if (jsonObject.optString("code").equals("200")) {
                    Toast.makeText(ForgetPasswordActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                    // This screen is finished and NavButtonActivity opened in its place, so back
                    // navigation does not return to the reset form.
                    finish();
                    startActivity(new Intent(ForgetPasswordActivity.this, NavButtonActivity.class));
                }else{
                    // Any other code shows the server's msg text, which optString turns into an
                    // empty string if the reply has none.
                    Toast.makeText(ForgetPasswordActivity.this,jsonObject.optString("msg"),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) keeps onPostExecute from running afterwards, so no toast or navigation is
        // attempted on a destroyed activity.
        regTask.cancel(true);
        codeTask.cancel(true);
        // Cancels whichever timer is current, stopping ticks that would otherwise change reg_code
        // after destruction.
        myCountDownTimer.cancel();
        super.onDestroy();
    }
}
