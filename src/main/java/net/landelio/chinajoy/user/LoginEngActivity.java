/*
 * Email-and-password sign-in screen with English messages. The submit button checks that the email
 * is present and well formed and that a password is present, then posts both through LoginTask.
 * When the server answers 200, LoginTask saves the returned profile through UserSharedHelper, and
 * onPostExecute replaces this screen with NavButtonActivity. The other taps go through onClick:
 * they switch to LoginActivity, go back, or open the English forgot-password and registration
 * screens.
 */
package net.landelio.chinajoy.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;
import net.landelio.chinajoy.util.Verification;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEngActivity extends LanguageBaseActivity implements View.OnClickListener{

    private TextView right_en_login,left_en_login,title_language;
    private EditText email_en_login,pwd_en_login;
    private Button en_login_submit;
    private ImageView back_login;
    private JSONObject jsonObject;
    private UserSharedHelper userSharedHelper;
    /**
     * Starts as an unexecuted task so onDestroy can always cancel it; each submit replaces it,
     * because an AsyncTask runs only once.
     */
    private  LoginTask loginTask =new LoginTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_eng);
        //设置状态栏颜色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.font_blue));
        }
        // Built without a context here; doInBackground replaces it with one built from this
        // activity before it saves anything.
        userSharedHelper = new UserSharedHelper();


        email_en_login = findViewById(R.id.email_en_login);
        pwd_en_login = findViewById(R.id.pwd_en_login);

        right_en_login = findViewById(R.id.right_en_login);
        en_login_submit = findViewById(R.id.en_login_submit);
        left_en_login = findViewById(R.id.left_en_login);
        back_login = findViewById(R.id.back_login);
        title_language = findViewById(R.id.title_language);

        title_language.setOnClickListener(this);
        back_login.setOnClickListener(this);
        left_en_login.setOnClickListener(this);
        right_en_login.setOnClickListener(this);
        // The submit button gets its own listener inside EnLogin, so onClick never sees it.
        EnLogin();
    }

    //账号密码登录
    public void  EnLogin () {
        en_login_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = email_en_login.getText().toString();
                String pwd = pwd_en_login.getText().toString();
                if("".equals(email)){
                    Toast.makeText(LoginEngActivity.this, "Please enter e-mail", Toast.LENGTH_SHORT).show();
                }else if(!Verification.isEmail(email)){
                    Toast.makeText(LoginEngActivity.this, "Wrong e-mail", Toast.LENGTH_SHORT).show();
                }else if("".equals(pwd)){
                    Toast.makeText(LoginEngActivity.this, "Please enter your password", Toast.LENGTH_SHORT).show();
                }else {

                    //异步线程
                    loginTask = new LoginTask();
                    // The email goes first, because doInBackground reads strings[0] as loginName
                    // and strings[1] as the password.
                    loginTask.execute(email, pwd);

                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_language:
                Intent intent_title = new Intent(this , LoginActivity.class);
                startActivity(intent_title);
                // Finishing makes the language switch replace this screen instead of stacking the
                // two login screens.
                finish();
               break;
            case R.id.back_login:
                finish();
                break;
            case R.id.left_en_login:
                Intent intent = new Intent(this,ForgetPasswordEngActivity.class);
                startActivity(intent);
                break;
            case R.id.right_en_login:
                Intent intent2 = new Intent(this,EnRegisterActivity.class);
                startActivity(intent2);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling a task that never ran or has already finished does nothing; a task cancelled
        // while running skips onPostExecute.
        loginTask.cancel(true);
        super.onDestroy();
    }

    /**
     * 账号密码登录
     */
    public  class LoginTask  extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... strings) {

            try {
                String loginName = strings[0];      //账号
                String loginPwd = strings[1];   //密码
                HashMap<String, String> data = new HashMap<>();
                data.put("loginName",loginName);
                data.put("loginPwd",loginPwd);
                // The email is sent in the loginName field of the same request that LoginActivity
                // uses for password login.
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-portal.example/adminLogin", data);
                userSharedHelper = new UserSharedHelper(LoginEngActivity.this);
                System.out.println("jsonObject========" + jsonObject.opt("code"));
                // get throws JSONException when code is missing, which leads to the "err" return;
                // only 200 saves the profile.
                if(jsonObject.get("code")!=null&&(int)jsonObject.get("code")==200){
                    JSONObject json = (JSONObject)jsonObject.get("data");
                    Log.i("登录之前操作:",json.optString("memberType"));
                    userSharedHelper.editUser("company",json.optString("company"));
                    // optString gives an empty string for any missing profile field, so a partial
                    // profile is still saved.
                    userSharedHelper.save(json.optString("nickName"),loginName ,loginPwd,json.optString("token"),json.optString("memberType"),json.optString("head"));
                    //返回完整的json对象
                    return jsonObject.toString();
                }else {
                    return jsonObject.toString();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException. onPostExecute then fails to parse the text and
            // shows the retry toast.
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
                Log.i("登录请求完成",json_msg.optString("code"));
                // code is compared as text through optString, so a missing code becomes "" and
                // matches no branch without throwing, while a numeric 300 or 200 still matches.
                if (json_msg.optString("code").equals("300")) {
                    if(json_msg.optString("msg").equals("账号不存在")){
                        Toast.makeText(LoginEngActivity.this, "Mailbox does not exist", Toast.LENGTH_SHORT).show();
                    }else if(json_msg.optString("msg").equals("密码错误")){
                        Toast.makeText(LoginEngActivity.this, "Password error", Toast.LENGTH_SHORT).show();
                    }
                }else if (json_msg.optString("code").equals("200")) {
                    //登录成功
                    finish();
                    // finish() only schedules the close, so the main screen still opens after it.
                    Intent intent = new Intent(LoginEngActivity.this,NavButtonActivity.class);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when result is "err" or any other text that is not JSON, so every
                // failure of the background step ends in this toast.
                Toast.makeText(LoginEngActivity.this, "Login failed, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
