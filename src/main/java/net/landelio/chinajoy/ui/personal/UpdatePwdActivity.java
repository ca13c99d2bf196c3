/*
 * Screen for changing the login password. The button handler checks that the old password, the new
 * password and the confirmation are all filled in and that the two new entries match, then starts
 * an EditPwd background task. The task posts the old and new passwords to the edit endpoint, with
 * type "loginPwd", and keeps the reply in the shared jsonObject field. Back on the main thread, a
 * 200 code saves the new password (held in pws) to the user store and closes the page; any other
 * code toasts the server's msg. The running task is cancelled when the activity is destroyed.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class UpdatePwdActivity  extends LanguageBaseActivity implements View.OnClickListener{
    //上个页面返回的图片
    private ImageView mImageView;
    //新密码
    private TextView        newPwd;
    //旧密码
    private TextView        oldPwd;
    //确认后两次新密码
    private TextView        twoNewPwd;
    //新密码 密码
    private String pws;
    //确认密码按钮
    private Button       btnUpdateSuccess;
    private String msg = "";
    /**
     * Created up front so onDestroy always has a task to cancel, even if the user never submits;
     * each valid submit replaces it, because an AsyncTask can be executed only once.
     */
    private EditPwd editPwd=new EditPwd(this);

    /**
     * Holds the latest server reply; it is written on the worker thread.
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);

        mImageView = (ImageView) findViewById(R.id.back_login);
        newPwd = (TextView) findViewById(R.id.text_new_pwd_);
        oldPwd = (TextView) findViewById(R.id.text_old_pwd_);
        twoNewPwd = (TextView) findViewById(R.id.text_two_new_pwd_);
        btnUpdateSuccess = (Button) findViewById(R.id.btn_update_success);

        mImageView.setOnClickListener(this);
        btnUpdateSuccess.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update_success:
                String NewPwd = newPwd.getText().toString();
                String OldPwd = oldPwd.getText().toString();
                String TwoNewPwd = twoNewPwd.getText().toString();
                // Checks run in order and only the first failing one is reported; for example, an
                // empty old password and an empty new password show only the old-password toast.
                if ("".equals(OldPwd)){
                    Toast.makeText(this,"原密码不能为空",Toast.LENGTH_SHORT).show();
                }else if ("".equals(NewPwd)){
                    Toast.makeText(this,"新密码不能空",Toast.LENGTH_SHORT).show();
                }else if ("".equals(TwoNewPwd)){
                    Toast.makeText(this,"确认密码为空",Toast.LENGTH_SHORT).show();
                }else if (!NewPwd.equals(TwoNewPwd)){
                    Toast.makeText(this,"两次输入的密码不符",Toast.LENGTH_SHORT).show();
                }else if ("".equals(OldPwd) || "".equals(NewPwd) || !NewPwd.equals(TwoNewPwd)){

                }else {
                    editPwd=new EditPwd(this);
                    // The confirmation text is sent as the new password; at this point it equals
                    // NewPwd.
                    editPwd.execute(OldPwd,TwoNewPwd);
                    // Set right after execute; onPostExecute reads it later on this same main
                    // thread, so it sees this value.
                    pws=NewPwd;
                }
                break;
            case R.id.back_login:
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the worker; a cancelled task skips onPostExecute, so no
        // toast or finish happens after the page is gone.
        editPwd.cancel(true);
    }
    //服务
    public class EditPwd extends AsyncTask<String, Void, JSONObject> {
        private Context mContext;
        public EditPwd(Context context) {
            mContext = context;
        }
        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                String oldPwd=params[0];
                // params must hold the old password at index 0 and the new one at index 1,
                // matching the execute call in onClick.
                String data = params[1];
                Map<String, String> mapEdit = new HashMap<String, String>();
                mapEdit.put("oldPwd",oldPwd);
                mapEdit.put("data",data);
                mapEdit.put("type","loginPwd");
                jsonObject = OkHttpUtil.getInstance().postData("https://service.example/user/info/edit",mapEdit);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }
        @Override
        protected void onPostExecute(JSONObject s) {
            super.onPostExecute(s);
            if (s == null) {
                Toast.makeText(UpdatePwdActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // optString returns an empty string rather than null for a missing key, so this
                // branch runs for every reply; a missing or non-integer code then throws from get
                // and is caught below.
                if (s.optString("code") != null){
                    Integer code = (Integer) s.get("code");
                    if (code == 200){
                        UserSharedHelper userHelper=new UserSharedHelper(UpdatePwdActivity.this);
                        // Keeps the locally stored password in step with the server, so later
                        // reads of "passwd" return the new value.
                        userHelper.editUser("passwd",pws);
                        Toast.makeText(UpdatePwdActivity.this,"密码修改成功！",Toast.LENGTH_SHORT).show();
                        msg = "成功";
                        if ("成功".equals(msg)){
                            finish();
                        }
                    }else {
                        String errMsg = s.optString("msg");
                        Toast.makeText(UpdatePwdActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
