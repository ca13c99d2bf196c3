/*
 * Collects a simpler invoice request and posts it as invoice type 2 for the order IDs and total
 * passed in the Intent: title, tax number, contact phone and email, plus an enterprise type chosen
 * from a dialog. initUI reads the extras, shows the total and wires the type picker, submit and
 * back buttons. Submit validates the four text fields, shows a progress indicator that blocks
 * outside touches, and runs a BinlingOrder task. The task's result step hides the indicator and
 * either opens the invoice list or shows the server's message.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogCertificateType;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderBillingCommonActivity extends BaseActivity {


    private JSONObject jsonObject;

    private ImageView login_back;

    private List<String> orderIDs;
    private String totalMoney;

    private TextView qylx;
    /**
     * Key of the chosen enterprise type; it stays empty if the dialog is never used, and is then
     * sent as an empty enterpriseType because it is not validated.
     */
    private String qyType = "";



    /**
     * Created at construction so onDestroy can always cancel a task; each submit replaces it with
     * a new one.
     */
    BinlingOrder binlingOrder = new BinlingOrder(this);

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_order_common_apply;
    }

    @Override
    public void initUI(){

        getIntent();
        // The serialized list is cast unchecked; its strings become the JSON array sent in the
        // orders field.
        orderIDs = (List<String>) getIntent().getSerializableExtra("orderIds");
        totalMoney = getIntent().getStringExtra("totalMoney");

        TextView kpMoney = this.findViewById(R.id.kpMoney);
        kpMoney.setText("￥" + totalMoney);


        qylx = this.findViewById(R.id.qylx);

        clickQyType();
        clickBtn();
        CloseTheCurrent();

    }


    private void clickBtn() {
        Button btn_bdkp = this.findViewById(R.id.update_btn_bd_kp);
        btn_bdkp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The views are looked up on each click; the background step gets their text only
                // through params.
                EditText tt = findViewById(R.id.tt);
                EditText sh = findViewById(R.id.sh);
                EditText sjh = findViewById(R.id.sjh);
                EditText yx = findViewById(R.id.yx);

                // Checked in screen order; only the first empty field is reported, and text of
                // only spaces counts as filled because it is not trimmed.
                if ("".equals(tt.getText().toString()) || tt.getText().toString() == null) {
                    Toast.makeText(OrderBillingCommonActivity.this, R.string.order_invoice_title, Toast.LENGTH_SHORT).show();
                } else if ("".equals(sh.getText().toString()) || sh.getText().toString() == null) {
                    Toast.makeText(OrderBillingCommonActivity.this, R.string.order_duty_paragraph_input, Toast.LENGTH_SHORT).show();
                } else if ("".equals(sjh.getText().toString()) || sjh.getText().toString() == null) {
                    Toast.makeText(OrderBillingCommonActivity.this, R.string.order_person_phone_input, Toast.LENGTH_SHORT).show();
                } else if ("".equals(yx.getText().toString()) || yx.getText().toString() == null) {
                    Toast.makeText(OrderBillingCommonActivity.this, R.string.order_person_email_input, Toast.LENGTH_SHORT).show();
                } else {
                    // Shown before the task starts and hidden first thing in onPostExecute, so
                    // outside touches stay blocked for the whole request.
                    showProgressBarUnableTouchOutside();
                    binlingOrder = new BinlingOrder(OrderBillingCommonActivity.this);
                    // Four values, read back by index as title, tax number, phone and email.
                    binlingOrder.execute(tt.getText().toString(),sh.getText().toString(),sjh.getText().toString(),yx.getText().toString());
                }
            }
        });

    }

    private void CloseTheCurrent() {
        login_back = this.findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void clickQyType(){
        LinearLayout type_qy = this.findViewById(R.id.type_qy);

        type_qy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCertificateType dialog = new DialogCertificateType(OrderBillingCommonActivity.this,
                        new DialogCertificateType.DialogCertificateTypeCallBack() {
                            @Override
                            public void callback(String type,String key) {
                                qylx.setText(type);
                                qyType = key;

                                System.out.println(type);
                                System.out.println(key);
                            }
                        });
                dialog.show();
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 界面销毁时cancel任务
        binlingOrder.cancel(true);
    }

    public class BinlingOrder extends AsyncTask<String, Void, JSONObject> {
        private Context mContext;

        public BinlingOrder(Context context) {
            mContext = context;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                Map<String, String> args = new HashMap<>();
                JSONArray ja = new JSONArray(orderIDs);
                args.put("orders", ja.toString());
                // Type 2 carries enterpriseType, phone and email instead of the company, bank and
                // mailing fields sent with type 1.
                args.put("type", "2");
                args.put("enterpriseType", qyType);
                args.put("title", params[0]);
                args.put("taxNo", params[1]);
                args.put("amount", totalMoney);
                args.put("contactPhone", params[2]);
                args.put("contactEmail", params[3]);
                // Failures are only printed; the returned object is whatever the field last held.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.event-portal.example/order/invoice", args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                // Hidden before parsing so the indicator clears even when the checks below throw.
                hideProgressBar();
                // optString yields an empty string, not null, for a missing key, so any response
                // object enters here; a code that is not an Integer throws at the cast and is only
                // printed.
                if (jsonObject.optString("code") != null) {
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        // Unlike the detailed form, success shows the server's msg instead of a
                        // fixed string, then replaces this screen with the invoice list.
                        Toast.makeText(OrderBillingCommonActivity.this,jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                        OrderBillingCommonActivity.this.finish();
                        startActivity(new Intent(OrderBillingCommonActivity.this, MyOrderMarkInvoiceActivity.class));
                    } else {
                        String msgStr = jsonObject.optString("msg");
                        Toast.makeText(OrderBillingCommonActivity.this, msgStr, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
