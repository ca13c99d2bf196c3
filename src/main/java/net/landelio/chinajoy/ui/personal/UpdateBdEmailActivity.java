/*
 * Binds a new email address in two steps. Tapping the code link starts a 60-second countdown and
 * runs SendCode, which posts the address and keeps the code returned in data.yzm in emailcode. The
 * bind button compares the typed code with emailcode, and only on a match runs EditPerTask, which
 * posts the change to the user-info edit endpoint. On success the new address goes back to the
 * caller as the "email" extra with RESULT_OK and the screen closes. onDestroy() cancels both tasks
 * and the countdown.
 */
package net.landelio.chinajoy.ui.personal;

import android.app.Activity;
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
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONObject;

public class UpdateBdEmailActivity extends LanguageBaseActivity implements View.OnClickListener {
    private ImageView mImageView;
    private EditText mEditText1;
    private EditText mEditText2;
    private TextView mTextView;
    private Button mButton;
    /**
     * Code taken from the send reply; it stays null until a send succeeds, and since equals(null)
     * is false, any typed code is rejected before then.
     */
    private String emailcode;
    private CountDownTimer countDownTimer;
    /**
     * Both tasks are created up front so onDestroy() can cancel them without null checks. Each
     * click makes a new instance because an AsyncTask can execute only once.
     */
    private SendCode sendCode = new SendCode(this);
    private EditPerTask editPerTask = new EditPerTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_bd_email);
        mImageView = (ImageView) findViewById(R.id.back_login);
        mEditText1 = (EditText) findViewById(R.id.update_edit_phone);
        mEditText2 = (EditText) findViewById(R.id.update_edit_code);
        mTextView = (TextView) findViewById(R.id.update_code);
        mButton = (Button) findViewById(R.id.update_btn_bd);
        mImageView.setOnClickListener(this);
        mTextView.setOnClickListener(this);
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_login:
                finish();
                break;
            case R.id.update_code:
                // Only emptiness is checked; the address format is not validated here.
                if (!"".equals(mEditText1.getText().toString())) {
                    //发送验证码
                    countDownTimer = new MyCountDownTimer(60000, 1000).start();
                    sendCode = new SendCode(this);
                    sendCode.execute(mEditText1.getText().toString());
                    Toast.makeText(UpdateBdEmailActivity.this,"发送成功",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UpdateBdEmailActivity.this, "邮箱不能空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.update_btn_bd:
                //绑定邮箱
                String email = mEditText1.getText().toString();
                String emailpass = mEditText2.getText().toString();
                if ("".equals(email)) {
                    Toast.makeText(UpdateBdEmailActivity.this, "邮箱不能空", Toast.LENGTH_SHORT).show();
                } else if ("".equals(emailpass)) {
                    Toast.makeText(UpdateBdEmailActivity.this,
                            "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else if (emailpass.equals(emailcode)) {
                    editPerTask = new EditPerTask(this);
                    //进行修改操作
                    Map<String, String> emailMap = new HashMap<>();
                    emailMap.put("data", email);
                    emailMap.put("vcode", emailpass);
                    editPerTask.execute(emailMap);
                } else {
                    Toast.makeText(UpdateBdEmailActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //发送验证码
    public class SendCode extends AsyncTask<String, Void, String> {

        private Context mContext;

        public SendCode(Context context) {
            mContext = context;
        }

        /**
         * Returns null on success or when the reply has no code. Otherwise it returns a message to
         * toast: the server's msg for a non-200 code, or a fixed failure text when the request or
         * parsing throws, for example on a code that is not numeric.
         */
        @Override
        protected String doInBackground(String... strings) {
            JSONObject json = new JSONObject();
            try {
                String url = "https://app.expo-portal.example/email";
                Map<String, String> map = new HashMap<>();
                map.put("type", "4");
                map.put("email", strings[0]);
                json = OkHttpReleaseUtil.getInstance().postData(url, map);
                if (!"".equals(json.optString("code"))) {
                    // The comparison with == unboxes the Integer, so this is a numeric check and
                    // not an identity check.
                    if (Integer.valueOf(Integer.parseInt(json.optString("code"))) == 200) {
                        JSONObject jsonObj = new JSONObject(json.optString("data"));
                        // Written on the background thread and later read by onClick() on the UI
                        // thread.
                        emailcode = jsonObj.optString("yzm");
                    } else {
                        return json.optString("msg");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "发送失败";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            if (msg != null) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTextView.setClickable(false);  //防止重复点击功能
            // Shows whole seconds left: 59,980 ms is "59s", because integer division truncates.
            // The link is disabled on every tick, which starts with the first tick when the timer
            // begins.
            mTextView.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            mTextView.setText("重新获取");
            //设置可点击
            mTextView.setClickable(true);
        }
    }
    //更换邮箱
    public class EditPerTask extends AsyncTask<Map, Void, String> {

        private Context mContext;

        /**
         * The address that was sent, kept so that onPostExecute() can return it to the caller.
         */
        private String mEmail;

        public EditPerTask(Context context) {
            mContext = context;
        }

        /**
         * Returns null when the reply code is 200 or absent, the server's msg for any other code,
         * or a fixed failure text on any exception. The request goes through OkHttpUtil, while
         * SendCode uses OkHttpReleaseUtil.
         */
        @Override
        protected String doInBackground(Map... maps) {
            String data = maps[0].get("data").toString();//邮箱
            String vcode = maps[0].get("vcode").toString();//验证码
            mEmail = data;
            JSONObject json;
            try {
                String url = "https://app.expo-portal.example/user/info/edit";
                Map<String, String> map = new HashMap<>();
                map.put("type", "email");
                map.put("data", data);
                map.put("vcode", vcode);
                map.put("mobileType", "4");
                json = OkHttpUtil.getInstance().postData(url, map);
                if (!"".equals(json.optString("code"))
                        && Integer.valueOf(Integer.parseInt(json.optString("code"))) != 200) {
                    return json.optString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "修改失败";
            }
            return null;
        }

        /**
         * Any message means failure and the screen stays open; only a null result reports success,
         * puts the address under "email" and finishes with RESULT_OK.
         */
        @Override
        protected void onPostExecute(String msg) {
            if (msg != null) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setClass(UpdateBdEmailActivity.this,
                    PersonalDetailActivity.class);
            intent.putExtra("email", mEmail);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no toast or finish()
        // runs for a screen that is gone; cancelling the timer stops ticks from touching
        // mTextView.
        editPerTask.cancel(true);
        sendCode.cancel(true);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
