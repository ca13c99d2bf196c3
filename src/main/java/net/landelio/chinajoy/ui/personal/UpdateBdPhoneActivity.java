/*
 * Changes the bound phone number. Tapping the code link runs GetCodeTask to request a code for the
 * typed number and starts a 60-second countdown. The bind button sends the number, the typed code
 * and the stored login token through PutPhoneTask. Both tasks write the shared jsonObject field.
 * PutPhoneTask sets success on a 200 reply, and its onPostExecute() then returns the number as the
 * "phone" extra with RESULT_OK. Server error messages are toasted from the background threads
 * through runOnUiThread.
 */
package net.landelio.chinajoy.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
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
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBdPhoneActivity extends LanguageBaseActivity implements View.OnClickListener {
    private ImageView mImageView;
    private EditText mEditText1;
    private EditText mEditText2;
    private TextView mTextView;
    private Button mButton;
    /**
     * Login token read from UserSharedHelper in onCreate() and sent with the edit request.
     */
    private String token;
    /**
     * Reply of whichever task ran last; each task reads only the value it has just assigned.
     */
    private JSONObject jsonObject;
    /**
     * Set only by PutPhoneTask on a 200 reply, and read in its onPostExecute().
     */
    private boolean success = false;
    private MyCountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_bd_phone);
        mImageView = (ImageView) findViewById(R.id.back_login);
        mEditText1 = (EditText) findViewById(R.id.update_edit_phone);
        mEditText2 = (EditText) findViewById(R.id.update_edit_code);
        mTextView = (TextView) findViewById(R.id.update_code);
        mButton = (Button) findViewById(R.id.update_btn_bd);
        mImageView.setOnClickListener(this);
        mTextView.setOnClickListener(this);
        mButton.setOnClickListener(this);
        //设置软键盘输入内容为电话键盘
        mEditText1.setInputType(InputType.TYPE_CLASS_PHONE);
        mEditText2.setInputType(InputType.TYPE_CLASS_PHONE);
        //获取token
        token = (String) new UserSharedHelper().read().get("token");
    }

    @Override
    protected void onDestroy() {
        // Stops ticks from updating the link after the screen is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_login:
                finish();
                break;
            case R.id.update_code:
                String phone = mEditText1.getText().toString();
                // Only emptiness is checked; the task is queued before the countdown starts, and
                // neither waits for the reply.
                if (!"".equals(phone)) {
                    new GetCodeTask(this).execute(phone);
                    mTimer = new MyCountDownTimer(60000, 1000);
                    mTimer.start();
                } else {
                    Toast.makeText(UpdateBdPhoneActivity.this, getResources().getString(R.string.toast_no_tel), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.update_btn_bd:
                String phoneNum = mEditText1.getText().toString();
                String phonePass = mEditText2.getText().toString();
                if ("".equals(phoneNum)) {
                    Toast.makeText(UpdateBdPhoneActivity.this, getResources().getString(R.string.toast_no_tel), Toast.LENGTH_SHORT).show();
                } else if ("".equals(phonePass)) {
                    Toast.makeText(UpdateBdPhoneActivity.this, getResources().getString(R.string.toast_no_code), Toast.LENGTH_SHORT).show();
                } else {
                    //提交修改
                    PutPhoneTask putPhoneTask = new PutPhoneTask(UpdateBdPhoneActivity.this);
                    // The code is not checked on the device; the server's reply alone decides
                    // whether it is accepted.
                    Map<String, String> params = new HashMap<>();
                    params.put("data", phoneNum);
                    params.put("code", phonePass);
                    putPhoneTask.execute(params);
                }
                break;
        }
    }

    /**
     * 修改手机号码
     */
    public class PutPhoneTask extends AsyncTask<Map, Void, String> {
        private Context mContext;

        public PutPhoneTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Map... maps) {
            // The phone number is returned whatever the outcome; success, not the return value,
            // tells onPostExecute() whether the change went through.
            String phone = maps[0].get("data").toString();
            String code = maps[0].get("code").toString();
            try {
                //构建post请求提交的参数 map
                Map<String, String> map = new HashMap<>();
                map.put("data", phone);
                map.put("mobileType", "4");
                map.put("type", "mobile");
                map.put("vcode", code);
                map.put("token", token);
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-portal.example/user/info/edit", map);
                if (!jsonObject.optString("code").equals("")) {
                    // Because of the (Integer) cast, a code sent as a JSON string throws
                    // ClassCastException; the catch below takes it, with no toast and success left
                    // unchanged.
                    if ((Integer) jsonObject.get("code") == 200) {
                        success = true;
                    } else {
                        final String msg = jsonObject.optString("msg");
                        // Shows the server message on the UI thread; onPostExecute() acts only
                        // when success is set.
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return phone;
        }

        /** 更换成功返回 (once the reply has come) */
        @Override
        protected void onPostExecute(String phoneNum) {
            // Only after success is set does the screen return the number and close; otherwise it
            // stays open for another attempt.
            if (success) {
                Intent intent = new Intent();
                intent.setClass(UpdateBdPhoneActivity.this, PersonalDetailActivity.class);
                intent.putExtra("phone", phoneNum);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 获取验证码 AsyncTask
     */
    public class GetCodeTask extends AsyncTask<String, Void, String> {
        private Context mContext;

        public GetCodeTask(Context context) {
            mContext = context;
        }

        /**
         * Only the error path does anything: a non-200 code toasts the server msg. The result is
         * always null and there is no onPostExecute().
         */
        @Override
        protected String doInBackground(String... params) {
            String phone = params[0];
            try {
                //构建post请求提交的参数 map
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone);
                map.put("type", "4");
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-portal.example/note", map);
                if (!jsonObject.optString("code").equals("")
                        && (Integer) jsonObject.get("code") != 200) {
                    final String msg = jsonObject.optString("msg");
                    // Toasts must be shown on the UI thread
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    //倒计时
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTextView.setClickable(false);  //防止重复点击功能
            // Whole seconds left, truncated: 59,980 ms shows as "59s".
            mTextView.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Puts back the localized retry label when the 60 seconds run out.
            mTextView.setText(getResources().getString(R.string.toast_res_code));
            //设置可点击
            mTextView.setClickable(true);
        }
    }

}
