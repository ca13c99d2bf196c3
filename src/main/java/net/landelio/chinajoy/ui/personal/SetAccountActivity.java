/*
 * Offers three account actions: opening the password change screen, logging out, and deleting the
 * account. Logging out and deleting each go through a confirmation dialog. Logout clears stored
 * user data through UserSharedHelper at once and closes the screen. Delete runs a RemoveAccount
 * task that posts to the account removal endpoint; it clears the same data and closes the screen
 * only when the server answers code 200, and otherwise toasts the server's message.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogDelAccount;
import net.landelio.chinajoy.dialog.DialogOutLogin;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONObject;

public class SetAccountActivity extends LanguageBaseActivity implements View.OnClickListener{

    private TextView btnLoginPwd;
    private TextView btnOutLogin;
    private TextView btnRemoveAccount;

    private JSONObject jsonObject;

    private ImageView login_back;

    /**
     * Created up front so onDestroy can cancel it without a null check; it is replaced on each
     * confirmation, because a task instance runs only once.
     */
    private RemoveAccount removeAccount = new RemoveAccount(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_account);

        btnLoginPwd = findViewById(R.id.btn_login_pwd);
        btnOutLogin = findViewById(R.id.btn_out_login);
        btnRemoveAccount = findViewById(R.id.btn_remove_account);

        btnLoginPwd.setOnClickListener(this);
        btnOutLogin.setOnClickListener(this);
        btnRemoveAccount.setOnClickListener(this);

        CloseTheCurrent();
    }

    @Override
    public void onClick(View v) {

        // One listener serves all three buttons registered in onCreate, dispatching on the clicked
        // view's id.
        switch (v.getId()){
            case R.id.btn_login_pwd:
                Intent intent=new Intent();
                intent.setClass(this,UpdatePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_out_login:

                new DialogOutLogin(this){
                    @Override
                    public void clickTrue() {
                        // Logout is local only: stored user data is removed and the screen closes,
                        // with no server request.
                        new UserSharedHelper(SetAccountActivity.this).Delate();
                        SetAccountActivity.this.finish();
                    }
                }.show();

                break;
            case R.id.btn_remove_account:
                new DialogDelAccount(this){
                    @Override
                    public void clickTrue() {
                        removeAccount = new RemoveAccount(SetAccountActivity.this);
                        removeAccount.execute();
                    }
                }.show();
                break;
        }
    }

    /**
     * 关闭页面
     */
    private void CloseTheCurrent(){
        this.login_back=(ImageView)this.findViewById(R.id.back_login) ;
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAccountActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a removal task that is queued or running so its result handling does not proceed
        // for a destroyed screen; for the never-executed initial instance this only marks it
        // cancelled.
        removeAccount.cancel(true);
    }

    public class RemoveAccount  extends AsyncTask<String, Void, String> {
        private Context mContext;

        public RemoveAccount(Context context) {
            super();
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The form body is empty; no account id or other parameter is added here.
                HashMap<String, String> map = new HashMap<String, String>();
                jsonObject= OkHttpUtil.getInstance().postData("https://app.expo-app.example/account/setting/remove/account",map);
                if(jsonObject.optString("code")!=null) {
                    //请求成功
                    if ((Integer) jsonObject.get("code") == 200) {
                        // On success the stored user data is removed just as for logout, and the
                        // screen closes without a success toast.
                        new UserSharedHelper(SetAccountActivity.this).Delate();
                        SetAccountActivity.this.finish();
                    } else {
                        //服务器异常
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SetAccountActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Does nothing beyond the base call; all outcomes are handled inside doInBackground.
            super.onPostExecute(s);
        }
    }

}
