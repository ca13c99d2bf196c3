/*
 * Binds a ticket to a holder's name, phone, ID document type and number, and in one mode also a
 * country and city. onCreate picks the mode from the "bindingMsg" extra. With it, the screen shows
 * the ticket's product, type and validity, and the button either forwards the form to a
 * questionnaire screen or posts it through BindingTicket. Without it, Binding2Ticket posts the
 * form with the "couponId" extra. Both tasks store the response in the shared jsonObject field,
 * save the returned memberType under "fz" and open the next screen. CountryActivity and
 * CityActivity return the country and city through onActivityResult.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogCard;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.shop.OrderSuccessActivity;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONObject;

/**
 * 描述: 绑定门票
 */
public class MyTicketBindingActivity extends LanguageBaseActivity implements View.OnClickListener {
    private Button btn; //绑定、下一步按钮
    /**
     * Both tasks are created up front so onDestroy can cancel them even when no request was made;
     * onClick replaces them with fresh instances because an AsyncTask can be executed only once.
     */
    BindingTicket bindingTicket = new BindingTicket(this);
    Binding2Ticket binding2Ticket = new Binding2Ticket(this);
    /**
     * Both tasks write this field in doInBackground, and their onPostExecute reads this field
     * rather than the parameter passed to it.
     */
    private JSONObject jsonObject; //请求结果

    private ArrayAdapter<String> mAdapter;
    private String[] mStringArray;
    private TextView my_ticket_binding_text3_Enter_theme;  //证件类型
    private EditText text1, text2, text3, text5;
    private TextView text4;

    /**
     * Holds "1" to "4" and always matches the document label; onCreate sets it to "1", and the
     * clickCard dialog changes it.
     */
    private String papersType;

    private Map<String, String> bindingMsg;

    private ImageView login_back;  //点击关闭当前页面
    private String orderId;
    private String title;
    private String couponId;
    private LinearLayout go_country;
    private LinearLayout city_bingding;
    /**
     * Taken from bindingMsg; when it is "1", onClick requires country and city. In coupon mode it
     * stays null, so they are never required there.
     */
    private String zjflag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket_binding);

        go_country = (LinearLayout) findViewById(R.id.go_country);
        city_bingding = (LinearLayout) findViewById(R.id.city_bingding);

        Intent intent = getIntent();
        String question = intent.getStringExtra("question");
        couponId = intent.getStringExtra("couponId");
        title = intent.getStringExtra("title");
        orderId = intent.getStringExtra("orderId");
        // getSerializableExtra returns null when the extra is absent, and that null selects coupon
        // mode for the rest of the screen.
        bindingMsg = (Map<String, String>) getIntent().getSerializableExtra("bindingMsg");
        if (bindingMsg != null) {
            zjflag = bindingMsg.get("zjflag");
            initTicketMsg();
            // The country and city rows are shown when zjflag is null, empty or "1"; any other
            // value leaves them at the layout's default visibility.
            if (zjflag == null || "".equals(zjflag)) {
                city_bingding.setVisibility(View.VISIBLE);
                go_country.setVisibility(View.VISIBLE);
            } else {
                if ("1".equals(zjflag)) {
                    city_bingding.setVisibility(View.VISIBLE);
                    go_country.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // In coupon mode the country and city rows are hidden and the header comes from the
            // "title" extra.
            city_bingding.setVisibility(View.GONE);
            go_country.setVisibility(View.GONE);
            initView();
        }

        // initTicketMsg or initView has already set this button's label through its own lookup of
        // the same id, and onClick later reads that label.
        btn = (Button) findViewById(R.id.my_ticket_binding_btn);
        btn.setOnClickListener(this);

        my_ticket_binding_text3_Enter_theme = (TextView) findViewById(R.id.my_ticket_binding_text3_Enter_theme);
        // The document label and papersType are reset together to the first type, so the two start
        // in step.
        my_ticket_binding_text3_Enter_theme.setText(R.string.array_card1);
        papersType = "1";

        text1 = (EditText) findViewById(R.id.my_ticket_binding_text1_Enter_theme);
        text2 = (EditText) findViewById(R.id.my_ticket_binding_text2_Enter_theme);
        text3 = (EditText) findViewById(R.id.my_ticket_binding_text4_Enter_theme);  //证件号码
        text4 = (TextView) findViewById(R.id.my_ticket_binding_text5_Enter_theme);  //国家
        text5 = (EditText) findViewById(R.id.my_ticket_binding_text6_Enter_theme);  //市（中国）

        go_country.setOnClickListener(this);
        // These helpers attach listeners to text5, text4 and the document label, so they must run
        // after the findViewById calls above; earlier, those fields would still be null.
        clickToCity();
        clickCard();
        CloseTheCurrent();//关闭当前页面
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_country:
                // Request code 101 is matched in onActivityResult, and the result fills the
                // country field text4.
                startActivityForResult(new Intent(this, CountryActivity.class), 101);
                break;
            case R.id.my_ticket_binding_btn:
                String name = text1.getText().toString();
                String phone = text2.getText().toString();
                String papers = text3.getText().toString();
                String country = text4.getText().toString();
                String city = text5.getText().toString();

                // The fields are checked in order: name, phone, then document number. The first
                // empty one shows its toast and stops the click before anything is sent.
                if (name == null || "".equals(name)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.personal_my_city_no_toast), Toast.LENGTH_LONG).show();
                    return;
                }
                if (phone == null || "".equals(phone)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_tel), Toast.LENGTH_LONG).show();
                    return;
                }
                if (papers == null || "".equals(papers)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.personal_my_card_no_toast), Toast.LENGTH_LONG).show();
                    return;
                }
                // Country and city are checked only when zjflag is "1", after the three common
                // fields have passed.
                if ("1".equals(zjflag)) {
                    if (country == null || "".equals(country)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.personal_state_no_toast), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (city == null || "".equals(city)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_edit_city), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // The button stays disabled until a task's onPostExecute re-enables it; on the
                // questionnaire path it is re-enabled right after the next screen starts.
                btn.setClickable(false);
                if (bindingMsg != null) {
                    // The branch depends on the button label: initTicketMsg sets the "next" label
                    // only when bindingMsg has a non-empty "question", so a ticket with a
                    // questionnaire goes to MyQuestionDetailsActivityF instead of binding now.
                    if (btn.getText().toString().equals(getResources().getString(R.string.personal_my_ticket_next))) {
                        Intent intent = new Intent(this, MyQuestionDetailsActivityF.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("question", bindingMsg.get("question"));
                        bundle.putString("name", name);
                        bundle.putString("phone", phone);
                        bundle.putString("papers", papers);
                        bundle.putString("papersType", papersType);
                        bundle.putString("type", bindingMsg.get("type"));
                        // The ticket id from bindingMsg is passed on under the key "ids".
                        bundle.putString("ids", bindingMsg.get("id"));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        btn.setClickable(true);
                    } else {
                        bindingTicket = new BindingTicket(this);
                        // The arguments are ticket id, name, phone, document type and number, in
                        // the order doInBackground reads params[0] to params[4]. Country and city
                        // are not passed; the task reads them from text4 and text5.
                        bindingTicket.execute(bindingMsg.get("id"), name, phone, papersType, papers);
                    }

                } else {
                    binding2Ticket = new Binding2Ticket(this);
                    // The coupon id is sent in the first slot, and no country or city is sent in
                    // this mode.
                    binding2Ticket.execute(couponId, name, phone, papersType, papers);
                }

        }

    }

    /**
     * Each of the dialog's four callbacks sets the label and papersType together: btnPickByTake
     * gives "1", btnPickByTake1 gives "2", btnPickBySelect gives "3" and btnPickBySelect2 gives
     * "4".
     */
    private void clickCard() {
        my_ticket_binding_text3_Enter_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCard(MyTicketBindingActivity.this) {

                    @Override
                    public void btnPickBySelect() {
                        my_ticket_binding_text3_Enter_theme.setText(MyTicketBindingActivity.this.getResources().getString(R.string.array_card3));
                        papersType = "3";
                    }

                    @Override
                    public void btnPickBySelect2() {
                        my_ticket_binding_text3_Enter_theme.setText(MyTicketBindingActivity.this.getResources().getString(R.string.array_card4));
                        papersType = "4";
                    }

                    @Override
                    public void btnPickByTake() {
                        my_ticket_binding_text3_Enter_theme.setText(MyTicketBindingActivity.this.getResources().getString(R.string.array_card1));
                        papersType = "1";
                    }

                    @Override
                    public void btnPickByTake1() {
                        my_ticket_binding_text3_Enter_theme.setText(MyTicketBindingActivity.this.getResources().getString(R.string.array_card2));
                        papersType = "2";
                    }
                }.show();
            }
        });
    }

    /**
     * 初始化门票信息
     */
    private void initTicketMsg() {
        ((TextView) findViewById(R.id.title)).setText(bindingMsg.get("productName"));
        // Types "1" to "7" each map to a label string; any other value, or a missing type, leaves
        // the layout's default text.
        TextView type = (TextView) findViewById(R.id.type);
        if ("1".equals(bindingMsg.get("type"))) {
            type.setText(R.string.my_certificate_exhibitor_papers);
        } else if ("2".equals(bindingMsg.get("type"))) {
            type.setText(R.string.my_certificate_media_papers);
        } else if ("3".equals(bindingMsg.get("type"))) {
            type.setText(R.string.my_certificate_lecture_papers);
        } else if ("4".equals(bindingMsg.get("type"))) {
            type.setText(R.string.my_certificate_spectator_papers);
        } else if ("5".equals(bindingMsg.get("type"))) {
            type.setText(R.string.my_certificate_actor_papers);
        } else if ("6".equals(bindingMsg.get("type"))) {
            type.setText(R.string.My_order_tpye6);
        } else if ("7".equals(bindingMsg.get("type"))) {
            type.setText(R.string.My_order_tpye8);
        }
        ((TextView) findViewById(R.id.time)).setText(bindingMsg.get("validTime"));
        Button button = (Button) findViewById(R.id.my_ticket_binding_btn);
        // A null or empty "question" gives the bind-now label and any other value gives "next";
        // onClick compares against this label to choose its path.
        if ("".equals(bindingMsg.get("question")) || bindingMsg.get("question") == null) {  //判断是否有问卷
            button.setText(R.string.personal_my_ticket_Binding_now);
        } else {
            button.setText(R.string.personal_my_ticket_next);
        }
    }

    /**
     * 初始化门票信息
     */
    public void initView() {
        ((TextView) findViewById(R.id.title)).setText(title);
        // Coupon mode has no type in its extras, so the label is always the one for type 6.
        TextView type = (TextView) findViewById(R.id.type);
        //default
        type.setText(R.string.My_order_tpye6);
        Button button = (Button) findViewById(R.id.my_ticket_binding_btn);
        button.setText(R.string.personal_my_ticket_Binding_now);
    }

    /**
     * 跳转中国城市页面
     */
    private void clickToCity() {
        text5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // CityActivity opens only when the finger lifts and only when the country text
                // equals the literal shown exactly. Returning false leaves the touch unconsumed,
                // so the EditText still handles focus and the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if ("中国".equals(text4.getText().toString())) {
                        Intent intent = new Intent(MyTicketBindingActivity.this, CityActivity.class);
                        intent.putExtra("coutry", text4.getText().toString());
                        startActivityForResult(intent, 100);
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 客户城市
        if (-1 == resultCode) {
            if (requestCode == 100) {
                String cityInfo = data.getExtras().getString("name");
                text5.setText(cityInfo);
            }
            if (requestCode == 101) {
                String cityInfo1 = data.getExtras().getString("name");
                text4.setText(cityInfo1);
            }
        }

    }

    /**
     * 描述：关闭当前页面
     */
    private void CloseTheCurrent() {
        // The back image closes the screen without sending anything.
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); //关闭当前页面
            }
        });
    }

    /**
     * 描述: 绑定门票
     */
    public class BindingTicket extends AsyncTask<String, Void, JSONObject> {
        private Context mContext;

        public BindingTicket(Context context) {
            this.mContext = context;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String couponId = params[0];
            String name = params[1];
            String phone = params[2];
            String cardType = params[3];
            String cardNumber = params[4];
            // Country and city come from the form fields, not from params, so they hold whatever
            // the views show when the task runs.
            String city = text5.getText().toString(); //市（中国）
            String country = text4.getText().toString(); //国家

            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("couponId", couponId);
                map.put("name", name);
                map.put("mobile", phone);
                map.put("idType", cardType);
                map.put("idNo", cardNumber);
                map.put("country", country);
                map.put("city", city);
                // The response goes into the activity field; any exception clears that field to
                // null, which onPostExecute then handles through its catch.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.service.example/tickets/edit", map);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            btn.setClickable(true);
            try {
                // Success requires "code" to be stored as an Integer equal to 200. Any other type,
                // a missing "data" or a null response throws into the catch, which shows a
                // failure toast.
                String optString = MyTicketBindingActivity.this.jsonObject.optString("code");
                if (optString != null) {

                    //解析json串判断是否请求成功
                    Integer status = (Integer) MyTicketBindingActivity.this.jsonObject.get("code");
                    if (status == 200) {
                        Toast.makeText(MyTicketBindingActivity.this, "激活成功！", Toast.LENGTH_SHORT).show();
                        // The "data" string is parsed as a JSON object, and its memberType is
                        // saved locally under the key "fz".
                        UserSharedHelper userSharedHelper = new UserSharedHelper(); //修改本地存储fz值
                        JSONObject dataObject = new JSONObject(MyTicketBindingActivity.this.jsonObject.optString("data"));
                        String fz = dataObject.optString("memberType");
                        userSharedHelper.editUser("fz", fz);

                        finish();  //关闭当前页
                        String type = bindingMsg.get("type");
                        // Ticket types "1" to "5" open MyCertificateActivity; any other type, for
                        // example "6", "7" or a missing one, opens MyTicketActivity.
                        if ("1".equals(type) || "2".equals(type) || "5".equals(type) || "3".equals(type) || "4".equals(type)) {
                            startActivity(new Intent(MyTicketBindingActivity.this, MyCertificateActivity.class));
                        } else {
                            startActivity(new Intent(MyTicketBindingActivity.this, MyTicketActivity.class));
                        }

                    } else {
                        // For a code other than 200, the server's "msg" is posted to the current
                        // looper's queue, so the toast shows after onPostExecute returns.
                        new Handler(Looper.myLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                String msg = MyTicketBindingActivity.this.jsonObject.optString("msg");
                                Toast.makeText(MyTicketBindingActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            } catch (Exception e) {
                // This path covers a null response, a non-Integer code and unparsable "data".
                Toast.makeText(MyTicketBindingActivity.this, "激活失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 关联门票
     */
    public class Binding2Ticket extends AsyncTask<String, Void, JSONObject> {
        private Context mContext;

        public Binding2Ticket(Context context) {
            this.mContext = context;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String couponId = params[0];
            String name = params[1];
            String phone = params[2];
            String cardType = params[3];
            String cardNumber = params[4];

            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("couponId", couponId);
                map.put("name", name);
                map.put("mobile", phone);
                map.put("idType", cardType);
                map.put("idNo", cardNumber);
                // As in BindingTicket, the response or null on failure goes into the shared
                // activity field.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.service.example/tickets/edit", map);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            btn.setClickable(true);
            try {
                // The same success rule as BindingTicket applies: "code" must be an Integer equal
                // to 200, and anything else ends in the failure toast.
                String optString = MyTicketBindingActivity.this.jsonObject.optString("code");
                if (optString != null) {

                    //解析json串判断是否请求成功
                    Integer status = (Integer) MyTicketBindingActivity.this.jsonObject.get("code");
                    if (status == 200) {
                        Toast.makeText(MyTicketBindingActivity.this, "激活成功！", Toast.LENGTH_SHORT).show();
                        UserSharedHelper userSharedHelper = new UserSharedHelper(); //修改本地存储fz值
                        JSONObject dataObject = new JSONObject(MyTicketBindingActivity.this.jsonObject.optString("data"));
                        String fz = dataObject.optString("memberType");
                        userSharedHelper.editUser("fz", fz);
                        finish();  //关闭当前页
                        // The success screen receives the coupon and order ids that arrived in
                        // this activity's own extras.
                        Intent intent = new Intent(MyTicketBindingActivity.this, OrderSuccessActivity.class);
                        intent.putExtra("couponId", couponId);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("refflag", "1");
                        startActivity(intent);

                    } else {
                        new Handler(Looper.myLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = MyTicketBindingActivity.this.jsonObject.optString("msg");
                                Toast.makeText(MyTicketBindingActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            } catch (Exception e) {
                Toast.makeText(MyTicketBindingActivity.this, "激活失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the request thread. Both tasks are cancelled here.
        bindingTicket.cancel(true);
        binding2Ticket.cancel(true);
    }
}
