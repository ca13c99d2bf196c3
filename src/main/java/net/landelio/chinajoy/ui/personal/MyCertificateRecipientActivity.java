/*
 * Lets the user claim a certificate by entering a transfer code and then, for some certificate
 * types, bind it. initUI fills the code field from the launching intent and wires the back and
 * claim buttons. The claim button runs UpdataCodeTask, which posts the code; its handler shows a
 * message, opens MyCertificateActivity, or runs TicketBinding with the returned couponId.
 * TicketBinding posts that id and, on success, packs the response fields and zjflag into
 * bindingMap and opens MyTicketBindingActivity with it. Both tasks write their response into the
 * shared jsonObject field, and both handlers read that field instead of their result parameter.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的证件领取页面
 *
 */
public class MyCertificateRecipientActivity extends BaseActivity {
    private ImageView backImg;
    // 填写转赠码
    private TextView codeEdit;
    // 绑定转赠券按钮
    private Button btn;
    private JSONObject jsonObject;
    private JSONObject backJson;
    private int i = 0;
    /**
     * Taken from the launching intent and passed through unchanged as the zjflag entry of
     * bindingMap.
     */
    private String zjflag;
    private LinearLayout show_loding_text;
    /**
     * Filled from the claim response's data object; dcode is checked before type.
     */
    private String type = "";
    private String dcode = "";
    private String couponId = "";
    /**
     * Both task fields get fresh instances before each execute, since an AsyncTask can run only
     * once.
     */
    TicketBinding ticketBinding = new TicketBinding(this);
    // 领取券请求对象
    MyCertificateRecipientActivity.UpdataCodeTask codeTask = new MyCertificateRecipientActivity.UpdataCodeTask(this);
    /**
     * Filled by TicketBinding and sent as a Serializable extra, which works because HashMap
     * implements Serializable.
     */
    Map bindingMap = new HashMap(); // 保存请求返回获取的信息

    @Override
    public void initUI() {
        backImg = findViewById(R.id.backImg);
        codeEdit = findViewById(R.id.codeEdit);
        show_loding_text = findViewById(R.id.show_loding_text);
        btn = findViewById(R.id.my_ticket_binding_btn);
        Intent intent = getIntent();
        zjflag = intent.getStringExtra("zjflag");
        String code = intent.getStringExtra("code");
        // A missing code extra gives null, and TextView shows that as empty text.
        codeEdit.setText(code);
        CloseTheCurrent();
        clickBtn();
    }


    //点击领取票卷的按钮
    private void clickBtn() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取转赠码
                String codeStr = codeEdit.getText().toString().trim();
                // Only input that is not blank after trimming is sent; blank input shows the
                // 请输入转赠码 (enter the transfer code) toast and sends nothing.
                if (codeStr != null && !codeStr.equals("")) {
                    getStateLayout(R.id.show_loding_text).showLoading();
                    // The button stays disabled until UpdataCodeTask's handler re-enables it, so a
                    // second claim cannot start while one is pending.
                    btn.setEnabled(false);
                    codeTask = new MyCertificateRecipientActivity.UpdataCodeTask(MyCertificateRecipientActivity.this);
                    codeTask.execute(codeStr);
                } else {
                    Toast.makeText(MyCertificateRecipientActivity.this, "请输入转赠码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 返回键关闭当前页面
    private void CloseTheCurrent() {
        backImg = findViewById(R.id.backImg);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_my_certificate_recipient;
    }

    //领取优惠券
    public class UpdataCodeTask extends AsyncTask<String, Void, JSONObject> {

        private Context mContext;

        public UpdataCodeTask(Context context) {
            mContext = context;
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            String couponSeriNo = strings[0];
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("couponSeriNo", couponSeriNo);
                jsonObject = OkHttpUtil.getInstance().postData("https://api.example/user/coupon/recipient", map);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            String recipientStr = "";
            try {
                if (MyCertificateRecipientActivity.this.jsonObject != null) {
                    getStateLayout(R.id.show_loding_text).showContent();
                    btn.setEnabled(true);
                    // get throws JSONException when code is absent, and the catch below only logs
                    // it, so the user sees no message.
                    if ((int) (MyCertificateRecipientActivity.this.jsonObject.get("code")) == 200) {
                        JSONObject jsonObject = MyCertificateRecipientActivity.this.jsonObject.optJSONObject("data");
                        // optString gives an empty string for a missing key, which matches none of
                        // the checks below, so a response without dcode or type falls through to
                        // the msg toast.
                        type = new JSONObject(jsonObject.toString()).optString("type");
                        dcode = new JSONObject(jsonObject.toString()).optString("dcode");
                        couponId = new JSONObject(jsonObject.toString()).optString("couponId");
                        if ("1".equals(dcode)) {
                            Toast.makeText(MyCertificateRecipientActivity.this, R.string.jhwd, Toast.LENGTH_SHORT).show();
                        } else if ("2".equals(dcode)) {
                            Toast.makeText(MyCertificateRecipientActivity.this, R.string.jhyg, Toast.LENGTH_SHORT).show();
                        } else if ("1".equals(type) || "2".equals(type) || "5".equals(type)) {
                            // 调用绑定
                            ticketBinding = new TicketBinding(MyCertificateRecipientActivity.this);
                            ticketBinding.execute(couponId);
                        } else {
                            recipientStr = MyCertificateRecipientActivity.this.jsonObject.optString("msg");
                            Toast.makeText(MyCertificateRecipientActivity.this, recipientStr, Toast.LENGTH_SHORT).show();
                            if ("3".equals(type) || "4".equals(type)) {
                                startActivity(new Intent(MyCertificateRecipientActivity.this, MyCertificateActivity.class));
                            }
                        }
                    } else {
                        recipientStr = MyCertificateRecipientActivity.this.jsonObject.optString("msg");
                        Toast.makeText(MyCertificateRecipientActivity.this, recipientStr, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    btn.setEnabled(true);
                    // Looper.myLooper() here is the main looper, because onPostExecute runs on it;
                    // the posted toast runs just after this handler returns.
                    new Handler(Looper.myLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String recipientStr = "网络异常，请稍后重试";
                            getStateLayout(R.id.show_loding_text).showLoading(false);
                            Toast.makeText(MyCertificateRecipientActivity.this, recipientStr, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    //转赠的优惠券绑定
    public class TicketBinding extends AsyncTask<String, Void, JSONObject> {
        private Context mContext;

        public TicketBinding(Context context) {
            mContext = context;
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            String ticketId = strings[0];
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("couponId", ticketId);
                jsonObject = OkHttpUtil.getInstance().postData("https://api.example/tickets/skip", map);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                // When doInBackground stored null, this call throws, and the catch below shows
                // 绑定失败，请重试 (binding failed, try again).
                if (MyCertificateRecipientActivity.this.jsonObject.optString("code") != null) {
                    if ((int) (MyCertificateRecipientActivity.this.jsonObject.get("code")) == 200) {
                        JSONObject jsonObject = MyCertificateRecipientActivity.this.jsonObject.optJSONObject("data");

                        // Each value is read with optString, so a missing key becomes an empty
                        // string in the map.
                        bindingMap.put("id", new JSONObject(jsonObject.toString()).optString("id")); // id
                        bindingMap.put("productName", new JSONObject(jsonObject.toString()).optString("productName"));// productName
                        bindingMap.put("question", new JSONObject(jsonObject.toString()).optString("question"));
                        bindingMap.put("type", new JSONObject(jsonObject.toString()).optString("type"));
                        bindingMap.put("validTime", new JSONObject(jsonObject.toString()).optString("validTime")); // 有效期
                        // bindingMap is a field, so a later binding overwrites these same keys
                        // rather than starting a fresh map.
                        bindingMap.put("zjflag", zjflag);
                        Intent intent = new Intent(MyCertificateRecipientActivity.this, MyTicketBindingActivity.class);
                        intent.putExtra("bindingMsg", (Serializable) bindingMap);
                        startActivity(intent);
                    } else {
                        new Handler(Looper.myLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = MyCertificateRecipientActivity.this.jsonObject.optString("msg");
                                Toast.makeText(MyCertificateRecipientActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MyCertificateRecipientActivity.this, "绑定失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
