/*
 * Collects invoice details for a set of orders and posts them as invoice type 1: the company's
 * title, tax number, address, phone, bank and account, plus a recipient's name, phone and mailing
 * address. onCreate binds the nine fields, reads the order IDs and total from the launching
 * Intent, and wires the submit and back buttons. Submit validates the fields and then runs a
 * BinlingOrder task. Its background step posts the form, and its result step either opens the
 * invoice list or shows the server's message.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderBillingApplyActivity extends LanguageBaseActivity {
    /**
     * Company invoice fields, in the order they are validated and passed to the task: title, tax
     * number, address, phone, bank and account.
     */
    private EditText tt;
    private EditText sh;
    private EditText gsdz;
    private EditText dhhm;
    private EditText khyh;
    private EditText yhzh;

    /**
     * Recipient fields, validated after the company ones and passed to the task as params 6 to 8.
     */
    private EditText sjr;
    private EditText sjh;
    private EditText shdz;

    /**
     * Response of the last post; the background step writes it and onPostExecute reads it instead
     * of its result argument.
     */
    private JSONObject jsonObject;

    /**
     * Order IDs and display total taken from the Intent extras; both are sent unchanged with the
     * request.
     */
    private List<String> orderIDs;
    private String totalMoney;

    private ImageView login_back;

    /**
     * Created at construction so onDestroy always has a task to cancel, even if nothing was
     * submitted; each submit replaces it, so only the newest task is cancelled.
     */
    BinlingOrder binlingOrder = new BinlingOrder(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_billing_apply);


        tt = this.findViewById(R.id.tt);
        sh = this.findViewById(R.id.sh);
        gsdz = this.findViewById(R.id.gsdz);
        dhhm = this.findViewById(R.id.dhhm);
        khyh = this.findViewById(R.id.khyh);
        yhzh = this.findViewById(R.id.yhzh);
        sjr = this.findViewById(R.id.sjr);
        sjh = this.findViewById(R.id.sjh);
        shdz = this.findViewById(R.id.shdz);

        getIntent();
        // The extra is cast unchecked; a list such as ["A1","A2"] later becomes the JSON text
        // ["A1","A2"] in the orders field.
        orderIDs = (List<String>) getIntent().getSerializableExtra("orderIds");
        totalMoney = getIntent().getStringExtra("totalMoney");

        TextView kpMoney = this.findViewById(R.id.kpMoney);
        // A total of "128.00" shows as ￥128.00; a missing extra shows as ￥null through string
        // concatenation.
        kpMoney.setText("￥" + totalMoney);
        clickBtn();
        CloseTheCurrent();
    }

    private void clickBtn() {
        Button btn_bdkp = this.findViewById(R.id.update_btn_bd_kp);
        btn_bdkp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fields are checked in screen order and only the first empty one is reported,
                // each with its own prompt; text of only spaces passes because it is not trimmed.
                if ("".equals(tt.getText().toString()) || tt.getText().toString() == null) {
                    Toast.makeText(OrderBillingApplyActivity.this,R.string.order_invoice_title, Toast.LENGTH_SHORT).show();
                } else if ("".equals(sh.getText().toString()) || sh.getText().toString() == null) {
                    Toast.makeText(OrderBillingApplyActivity.this, R.string.order_duty_paragraph_input, Toast.LENGTH_SHORT).show();
                } else if ("".equals(gsdz.getText().toString()) || gsdz.getText().toString() == null) {
                    Toast.makeText(OrderBillingApplyActivity.this, R.string.order_com_addr_input, Toast.LENGTH_SHORT).show();
                } else if ("".equals(dhhm.getText().toString()) || dhhm.getText().toString() == null) {
                    Toast.makeText(OrderBillingApplyActivity.this, R.string.order_com_phone_no_input, Toast.LENGTH_SHORT).show();
                } else if ("".equals(khyh.getText().toString()) || khyh.getText().toString() == null) {
                    Toast.makeText(OrderBillingApplyActivity.this, R.string.order_bank_deposit_input, Toast.LENGTH_SHORT).show();
                } else if ("".equals(yhzh.getText().toString()) || yhzh.getText().toString() == null) {
                    Toast.makeText(OrderBillingApplyActivity.this, R.string.order_bank_account_input, Toast.LENGTH_SHORT).show();
                } else if ("".equals(sjr.getText().toString()) || sjr.getText().toString() == null) {
                    Toast.makeText(OrderBillingApplyActivity.this, R.string.order_person_name_input, Toast.LENGTH_SHORT).show();
                } else if ("".equals(sjh.getText().toString()) || sjh.getText().toString() == null) {
                    Toast.makeText(OrderBillingApplyActivity.this, R.string.order_person_phone_input, Toast.LENGTH_SHORT).show();
                } else if ("".equals(shdz.getText().toString()) || shdz.getText().toString() == null) {
                    Toast.makeText(OrderBillingApplyActivity.this, R.string.order_receiving_address_input, Toast.LENGTH_SHORT).show();
                } else {


                    // A fresh task is built each time because an AsyncTask can execute only once;
                    // the nine values go in the same order the background step reads them by
                    // index.
                    binlingOrder = new BinlingOrder(OrderBillingApplyActivity.this);
                    binlingOrder.execute(tt.getText().toString(), sh.getText().toString(), gsdz.getText().toString(), dhhm.getText().toString(), khyh.getText().toString(), yhzh.getText().toString(),
                            sjr.getText().toString(), sjh.getText().toString(), shdz.getText().toString());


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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 界面销毁时cancel任务
        binlingOrder.cancel(true);
    }

    /**
     * Inner class so the background step can read the activity's fields and the result step can
     * show toasts and finish the activity.
     */
    public class BinlingOrder extends AsyncTask<String, Void, JSONObject> {
        private Context mContext;

        public BinlingOrder(Context context) {
            mContext = context;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {


                // Company address and phone are read from the fields themselves rather than from
                // params[2] and params[3], which carry the same text at submit time.
                String dzIn = gsdz.getText().toString();
                String dhIn = dhhm.getText().toString();
                Map<String, String> args = new HashMap<>();
                JSONArray ja = new JSONArray(orderIDs);
                args.put("orders", ja.toString());
                // Type 1 marks this detailed form; the other billing screen posts type 2 with a
                // different set of fields.
                args.put("type", "1");
                args.put("title", params[0]);
                args.put("taxNo", params[1]);
                // The amount is the total string from the Intent, not a value recomputed from the
                // orders.
                args.put("amount", totalMoney);
                args.put("companyAddr", dzIn);
                args.put("companyPhone", dhIn);
                args.put("bankName", params[4]);
                args.put("bankNo", params[5]);
                args.put("contactName", params[6]);
                args.put("contactPhone", params[7]);
                args.put("contactAddr", params[8]);
                // Any exception from building or posting is only printed; the field keeps whatever
                // it last held, and that value is returned.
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
                // optString returns an empty string rather than null for a missing key, so this
                // branch is entered whenever a response object exists; a code that is not an
                // Integer makes the cast throw, and the catch only prints it.
                if (jsonObject.optString("code") != null) {
                    int code = (int) jsonObject.get("code");
                    // On 200 this screen closes and the invoice list opens in its place; any other
                    // code shows the server's msg text and leaves the form filled for another try.
                    if (code == 200) {
                        Toast.makeText(OrderBillingApplyActivity.this,R.string.invoice_seuss, Toast.LENGTH_SHORT).show();
                        OrderBillingApplyActivity.this.finish();
                        startActivity(new Intent(OrderBillingApplyActivity.this, MyOrderMarkInvoiceActivity.class));
                    } else {
                        String msgStr = jsonObject.optString("msg");
                        Toast.makeText(OrderBillingApplyActivity.this, msgStr, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
