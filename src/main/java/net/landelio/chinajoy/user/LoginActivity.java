/*
 * Signs a user in either with an account name and password or with a phone number and an SMS code,
 * each form on its own tab of one screen. Taps go through onClick, which checks for empty fields
 * and then starts one of three AsyncTasks. LoginTask and PhoneloginTask post the credentials, and
 * on a reply with code 200 they store the returned profile through UserSharedHelper before
 * NavButtonActivity opens. CodeTask requests a code and runs alongside a 60-second resend
 * countdown. The tasks write the shared jsonObject and userSharedHelper fields on the background
 * thread and pass the reply as a JSON string to onPostExecute on the UI thread; onDestroy cancels
 * the current task of each kind and the countdown.
 */
package net.landelio.chinajoy.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.util.AppUser;
import net.landelio.chinajoy.util.CrashHandler;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends LanguageBaseActivity implements View.OnClickListener{
    private TabHost mTabhost;
    private TextView mTextView, btn_register, btn_register2,title_language;
    private ImageView login_back;
    private EditText  login_user_name,  login_password;
    private Button user_login_btn;

    private EditText  login_phone,  login_code;
    private Button phone_login_btn;
    /**
     * Each task field starts with an unexecuted instance, so onDestroy can cancel it without a
     * null check. onClick replaces it with a new instance for every request, because an AsyncTask
     * instance can run only once.
     */
    private PhoneloginTask phoneloginTask = new PhoneloginTask();
    private CodeTask codeTask = new CodeTask();
    private UserSharedHelper userSharedHelper;
    private TextView update_code;
    /**
     * Holds the most recent server reply, overwritten by whichever task last finished its
     * background step.
     */
    private JSONObject jsonObject;
    private LoginTask loginTask = new LoginTask();
    private Thread logThread;
    private JSONArray jsonData;
    private String jsonString;
    /**
     * Null until the first code request, which is why onDestroy checks it before cancelling.
     */
    private MyCountDownTimer myCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        CrashHandler.getInstance().init(this);

        //账号和手机登录切换功能（TAB选项卡实现）
        mTabhost = (TabHost)findViewById(R.id.login_nav);
        //设置状态栏颜色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect;
            // both calls need API 21, hence the version check.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.font_blue));
        }
        // setup() must run before any tab is added when the TabHost comes from findViewById rather
        // than from a TabActivity.
        mTabhost .setup();
        TabHost.TabSpec spec1 = mTabhost.newTabSpec("tab1")
                .setIndicator("账号密码登录")
                .setContent(R.id.tab_01);
        TabHost.TabSpec spec2 = mTabhost.newTabSpec("tab3")
                .setIndicator("手机号登录")
                .setContent(R.id.tab_03);
        // Tabs appear in addTab order, so the account and password form is shown first.
        mTabhost.addTab(spec1);
        mTabhost.addTab(spec2);
        //忘记密码
        mTextView = findViewById(R.id.forgetPwd);
        mTextView.setOnClickListener(this);

        //用户名登录
        user_login_btn = findViewById(R.id.user_login_btn);
        login_user_name = findViewById(R.id.login_user_name);
        login_password = findViewById(R.id.login_password);
        btn_register = findViewById(R.id.btn_register);
        title_language = findViewById(R.id.title_language);
        btn_register.setOnClickListener(this);
        title_language.setOnClickListener(this);
        btn_register2 = findViewById(R.id.btn_register2);
        btn_register2.setOnClickListener(this);
        user_login_btn.setOnClickListener(this);

        //手机登录
        update_code = findViewById(R.id.update_code);
        update_code.setOnClickListener(this);

        login_phone = findViewById(R.id.login_phone);
        login_code = findViewById(R.id.login_code);
        phone_login_btn = findViewById(R.id.phone_login_btn);
        phone_login_btn.setOnClickListener(this);
        //将键盘设为电话号码输入型
        login_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        // The code field also gets the phone keypad, so both entries on the phone tab open the
        // same keyboard.
        login_code.setInputType(InputType.TYPE_CLASS_PHONE);
        // Wires the back arrow; it runs last, once the layout is inflated.
        CloseTheCurrent();
    }



    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.title_language:
                intent = new Intent(this , LoginEngActivity.class);
                startActivity(intent);
                // Finishing here makes the language switch replace this screen instead of stacking
                // the English screen on top; LoginEngActivity does the same in reverse.
                finish();
                break;
            case R.id.btn_register:
            case R.id.btn_register2:
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.forgetPwd:
                intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.user_login_btn:
                    String user_name = login_user_name.getText().toString();
                    String user_password = login_password.getText().toString();
                    // The checks run in order, so an empty name is reported before the password is
                    // examined; input of spaces only is not empty and passes.
                    if("".equals(user_name)){
                        Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                    }else if("".equals(user_password)){
                        Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    }else {
                        AppUser appUser = new AppUser();
                        appUser.setUsername(user_name);
                        appUser.setPwa(user_password);
                        //异步线程
                       loginTask = new LoginTask();
                       // The two strings are passed name first, because LoginTask.doInBackground
                       // reads strings[0] as the name and strings[1] as the password.
                       loginTask.execute(user_name, user_password);
                    }

                break;
            case R.id.update_code:
                String login_phone_string = login_phone.getText().toString();
                if("".equals(login_phone_string)){
                    Toast.makeText(this, "手机号码不能空", Toast.LENGTH_SHORT).show();
                }else {
                    // The countdown starts as soon as the number is non-empty, before the server
                    // answers, so the resend link stays disabled for 60 seconds whatever the
                    // reply.
                    myCountDownTimer=new MyCountDownTimer(60*1000,1000);
                    myCountDownTimer.start();

                    AppUser appUser = new AppUser();
                    appUser.setUsername(login_phone.getText().toString());
                    appUser.setYzCode(login_code.getText().toString());
                    codeTask = new CodeTask();
                    // CodeTask reads only the user name, which here holds the phone number, from
                    // this AppUser.
                    codeTask.execute(appUser);
                }
                break;
            case R.id.phone_login_btn:
                //手机号登录
                String phone_number = login_phone.getText().toString();
                String  phone_code= login_code.getText().toString();
                if("".equals(phone_number)){
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                }else if("".equals(phone_code)){
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }else {

                    AppUser appUser = new AppUser();
                    appUser.setUsername(phone_number);
                    //把code存入实体类后传到后台验证
                    appUser.setYzCode(phone_code);
                    phoneloginTask = new PhoneloginTask();
                    phoneloginTask.execute(appUser);
                }

                break;

        }
    }


    /**
     * 关闭当前活动
     */
    private void CloseTheCurrent() {
        // The back arrow only finishes this activity, returning to whatever screen started it.
        login_back = findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // cancel(true) on a task that never ran or has already finished does nothing, so all three
        // can be cancelled without checks; a task cancelled while running skips onPostExecute.
        phoneloginTask.cancel(true);
        codeTask.cancel(true);
        loginTask.cancel(true);
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /** 手机号登录
     * AsyncTask<Params, Progress, Result>
     * Params 启动任务执行的输入参数
     * Progress 后台任务执行进度
     * Result  后台执行任务完成的返回结果
     */
    public  class PhoneloginTask extends AsyncTask<AppUser,Void,String>{
        /**
         * Sends the phone number and code and, on success, saves the profile before returning; it
         * always returns either the whole reply as text or "err".
         */
        @Override
        protected String doInBackground(AppUser... appUsers) {
            Log.i("获取值:",appUsers.toString());
            AppUser user = appUsers[0];
            try {
                //把手机号传到后台
                HashMap<String, String> data = new HashMap<>();
                data.put("mobile",user.getUsername() );
                data.put("vcode",user.getYzCode() );
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-portal.example/mobileLogin\n", data);
                userSharedHelper = new UserSharedHelper(LoginActivity.this);
                System.out.println("jsonObject========" + jsonObject.opt("code"));
                // get throws JSONException when code is missing, which leads to the "err" return.
                // The cast expects code to arrive as a JSON integer.
                if(jsonObject.get("code")!=null&&(int)jsonObject.get("code")==200){
                    JSONObject json = (JSONObject)jsonObject.get("data");
                    userSharedHelper.editUser("company",json.optString("company"));
                    // optString gives an empty string for any field missing from data, so a
                    // partial profile is still saved.
                    userSharedHelper.save(json.optString("nickName"),user.getUsername() ,user.getPwa(),json.optString("token"),json.optString("memberType"),json.optString("head"));
                    //返回完整的json对象
                    return jsonObject.toString();
                }else {
                    // A non-200 reply is returned unchanged so that onPostExecute can show the
                    // server's message.
                    return jsonObject.toString();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException. onPostExecute cannot parse "err" as JSON and
            // only logs the exception, so no toast appears.
            return "err";
        }
        protected void onPostExecute(String result) {
            try {
                JSONObject json_msg = new JSONObject(result);
                Log.i("登录请求完成",String.valueOf(json_msg.opt("code")));

                // get throws JSONException when code is absent, which skips every branch below.
                int code = (int)json_msg.get("code");

                if(json_msg.get("code")!=null){
                    // Code 300 carries its reason in msg. Each known reason is shown as a toast;
                    // any other msg shows nothing.
                    if(code==300){
                        if(json_msg.get("msg").equals("手机号不存在")){
                            Toast.makeText(LoginActivity.this, "手机号不存在", Toast.LENGTH_SHORT).show();
                        }else if(json_msg.get("msg").equals("验证码错误")){
                            Toast.makeText(LoginActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                        }else if(json_msg.get("msg").equals("验证码已过期")){
                            Toast.makeText(LoginActivity.this, "验证码已过期", Toast.LENGTH_SHORT).show();
                        }
                    }else if(code ==200){
                        //登录成功
                        Intent intent = new Intent(LoginActivity.this,NavButtonActivity.class);
                        // Unlike the password path, this path does not finish the login screen, so
                        // it stays in the back stack below NavButtonActivity.
                        startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 获取验证码
     */
    public class CodeTask extends AsyncTask<AppUser,Void,String>{
        @Override
        protected String doInBackground(AppUser... appUsers) {
            Log.i("获取值:",appUsers.toString());
            AppUser user = appUsers[0];

            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("type","2");
                data.put("phone",user.getUsername());
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-portal.example/note", data);
                userSharedHelper = new UserSharedHelper(LoginActivity.this);
            } catch (JSONException e) {
                e.printStackTrace();
                // Unlike the login tasks, this task returns "err" directly from the catch.
                return "err";
            }
            return jsonObject.toString();
        }

        protected void onPostExecute(String result) {
            Log.i("登录请求完成",result);
            try {
                JSONObject json_msg = new JSONObject(result);

                int code = (int)json_msg.get("code");

                if(json_msg.get("code")!=null){
                    // Any code other than 200 counts as a failure. The rate-limit message gets its
                    // own toast, and every other message gets the generic failure toast.
                    if(code==200){
                        Toast.makeText(LoginActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
                    }else {
                        if(json_msg.get("msg").equals("err:短信获取过快")){
                            Toast.makeText(LoginActivity.this, "短信获取过快", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(LoginActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 账号密码登录
     */
    public  class LoginTask  extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... strings) {

            try {
                String loginName = strings[0];      //账号
                String loginPwd = strings[1];   //密码
                HashMap<String, String> data = new HashMap<>();
                data.put("loginName",loginName);
                data.put("loginPwd",loginPwd);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-portal.example/adminLogin\n", data);
                userSharedHelper = new UserSharedHelper(LoginActivity.this);
                System.out.println("jsonObject========" + jsonObject.opt("code"));
                // Same success test as PhoneloginTask: a missing code throws and ends in "err",
                // and only 200 saves the profile.
                if(jsonObject.get("code")!=null&&(int)jsonObject.get("code")==200){
                    JSONObject json = (JSONObject)jsonObject.get("data");
                    Log.i("登录之前操作:",json.optString("memberType"));
                    // Here save runs before editUser, the reverse of PhoneloginTask, and the typed
                    // name and password are stored with the token.
                    userSharedHelper.save(json.optString("nickName"),loginName ,loginPwd,json.optString("token"),json.optString("memberType"),json.optString("head"));
                    userSharedHelper.editUser("company",json.optString("company"));
                    //返回完整的json对象
                    return jsonObject.toString();
                }else {
                    return jsonObject.toString();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "err";
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //用于修改UI
            Log.i("登录之前操作:","用于修改UI");
        }
        protected void onPostExecute(String result) {
            try {
                JSONObject json_msg = new JSONObject(result);
                Log.i("登录请求完成",String.valueOf(json_msg.opt("code")));

                int code = (int)json_msg.get("code");

                if(json_msg.get("code")!=null){
                    // Code 300 maps the two known messages to toasts; any other message with 300
                    // shows nothing.
                    if(code==300){
                        if(json_msg.get("msg").equals("账号不存在")){
                            Toast.makeText(LoginActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
                        }else if(json_msg.get("msg").equals("密码错误")){
                            Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                        }
                    }else if(code ==200){
                        //登录成功
                        finish();
                        // finish() only schedules this activity to close, so the startActivity
                        // call after it still runs.
                        Intent intent = new Intent(LoginActivity.this,NavButtonActivity.class);
                        startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Drives the resend link: during the countdown it ignores taps and shows the seconds left, and
     * at the end it offers a retry.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public  MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            update_code.setClickable(false);
            // Integer division truncates; for example, 42,700 ms left shows "42s".
            update_code.setText(l/1000+"s");
        }

        @Override
        public void onFinish() {
            update_code.setText("重新获取");
            // Clickability comes back only here, so a second code request is possible only after
            // the full minute.
            update_code.setClickable(true);
        }
    }

}
