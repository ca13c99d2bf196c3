/*
 * Shows an order confirmation screen for one product and sends the order to the server. On
 * creation it posts the product id and stored token, fills a ShopDetail with price, maximum
 * quantity, question data and an ID-section flag, then renders image, title, price and a first
 * total. The user changes the quantity with minus and plus buttons kept between 1 and the server
 * maximum, types a discount code that is checked on every edit, and enters name, phone and an
 * optional ID type and number. Activity fields are shared between the UI thread and three
 * AsyncTasks: the confirmation task sets priceInt, the discount task sets monitorPrice, and
 * totalMoney combines them with shopNum. Submitting posts the order and then opens either a
 * question screen or the payment screen.
 */
package net.landelio.chinajoy.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogCard;
import net.landelio.chinajoy.entity.ConsigneeInformation;
import net.landelio.chinajoy.entity.MonitorCode;
import net.landelio.chinajoy.entity.ShopDetail;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.personal.MyQuestionDetailsActivityF;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONObject;

public class OrderDummyActivity extends LanguageBaseActivity {

    /**
     * Holds the last parsed response of whichever of the three tasks wrote it most recently; each
     * task assigns it from its background thread.
     */
    private JSONObject jsonObject;
    /**
     * name_sh and sjh start as empty strings so the submit check rejects the order until both the
     * name and phone fields have been typed into.
     */
    private String productId, uphone, uname, order_id, ucard, orderId, name_sh = "",
            sjh = "", name, phone, codeNum;
    private EditText card_no;
    /**
     * Discount amount from the promotion check; it is subtracted once from the whole total, not
     * per unit, and is reset to 0 when the code yields no price or does not apply.
     */
    private double monitorPrice = 0;//优惠价格
    private ImageView login_back;

    private Button remove_num, add_num, order_confirm_click;
    /**
     * Starts at 1, which is also the lower bound that removeNum enforces.
     */
    private int shopNum = 1;
    /**
     * priceInt is the unit price parsed from the server's price string; total is recomputed by
     * totalMoney as priceInt times shopNum minus monitorPrice.
     */
    private double priceInt, total;
    /**
     * totals is the total captured as text at submit time and handed to the payment screen;
     * questionId and questionName come from the confirmation response and choose the screen opened
     * after saving.
     */
    private String totals, questionId, questionName;

    private TextView num, total_money, card;
    EditText editText, editName, editNum;
    /**
     * Set from the discount response's type field; it starts true, so a returned discount is
     * applied unless the server reports the code as not usable for this product.
     */
    private boolean shopFlag = true;
    ShopDetail shopDetail = new ShopDetail();
    MonitorCode monitorCode = new MonitorCode();
    ConsigneeInformation confor = new ConsigneeInformation();
    private LinearLayout select_card, card_style;
    /**
     * Defaults to "1", the same value the btnPickByTake choice sets, and is sent as idType with
     * the order.
     */
    private String cardType = "1";
    /**
     * A value of "1" from the confirmation response makes the ID card section visible; any other
     * value leaves it hidden.
     */
    private String sign = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_dummy);
        editName = findViewById(R.id.edit_name);
        editNum = findViewById(R.id.edit_num);
        card = findViewById(R.id.card);
        card_no = findViewById(R.id.card_no);
        select_card = findViewById(R.id.select_card);
        card_style = findViewById(R.id.card_style);
        // A fresh task replaces the one built by the field initializer; an AsyncTask instance can
        // be executed only once.
        orderConfirmTask = new OrderConfirmTask(OrderDummyActivity.this);
        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");
        // The login token comes from the map returned by UserSharedHelper and is sent with the
        // confirmation request.
        String token = (String) new UserSharedHelper().read().get("token");
        // Runs in the background; product views and the first total are filled only in its
        // onPostExecute, while the listeners wired below are active at once.
        orderConfirmTask.execute(productId, token);
        removeNum();
        addNum();
        CloseTheCurrent();
        monitorEditText();
        monitorUserMess();
        clickSubmit();
        ClickCard();
    }

    //关闭当前界面
    private void CloseTheCurrent() {
        login_back = findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Opens a DialogCard whose four callbacks each map one choice to a cardType value from "1" to
     * "4" and show the matching label in the normal text colour.
     */
    public void ClickCard() {
        select_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCard(OrderDummyActivity.this) {
                    @Override
                    public void btnPickBySelect() {
                        cardType = "3";
                        card.setText(getResources().getString(R.string.array_card3));
                        card.setTextColor(getResources().getColor(R.color.colorBlak));
                    }

                    @Override
                    public void btnPickBySelect2() {
                        cardType = "4";
                        card.setText(getResources().getString(R.string.array_card4));
                        card.setTextColor(getResources().getColor(R.color.colorBlak));
                    }

                    @Override
                    public void btnPickByTake() {
                        cardType = "1";
                        card.setText(getResources().getString(R.string.array_card1));
                        card.setTextColor(getResources().getColor(R.color.colorBlak));
                    }

                    @Override
                    public void btnPickByTake1() {
                        cardType = "2";
                        card.setText(getResources().getString(R.string.array_card2));
                        card.setTextColor(getResources().getColor(R.color.colorBlak));
                    }
                }.show();
            }
        });
    }

    /**
     * 数量减少
     */
    private void removeNum() {
        remove_num = findViewById(R.id.remove_num);
        num = findViewById(R.id.num);
        remove_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity never drops below 1: at 1 a toast is shown and nothing changes; at
                // 3 it becomes 2 and the total is recomputed.
                if (shopNum <= 1) {
                    Toast.makeText(OrderDummyActivity.this, getResources().getString(R.string.buy_at_least_one), Toast.LENGTH_SHORT).show();
                } else {
                    shopNum--;
                    num.setText(shopNum + "");
                    totalMoney();
                }
            }
        });
    }

    /**
     * 数量增加
     */
    private void addNum() {
        add_num = findViewById(R.id.add_num);
        num = findViewById(R.id.num);
        add_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the server's max value; with max 5, a tap at 5 shows the toast with 5
                // appended. The equality test works because the count only moves one step at a
                // time from 1.
                if (shopNum == shopDetail.getUnit()) {
                    Toast.makeText(OrderDummyActivity.this, getResources().getString(R.string.can_only_be_purchased_at_most) + shopDetail.getUnit(), Toast.LENGTH_SHORT).show();
                } else {
                    shopNum++;
                    num.setText(shopNum + "");
                    totalMoney();
                }
            }
        });
    }

    private void totalMoney() {
        total_money = findViewById(R.id.total_money);
        // Example: unit price 99.5, quantity 3 and discount 10 give 288.5; the text is Java's
        // double form, so 300 shows as "300.0".
        total = (priceInt * shopNum) - monitorPrice;
        total_money.setText(total + "");
    }

    /**
     * 输入优惠码
     */
    private void monitorEditText() {
        editText = findViewById(R.id.edit_order_confirm);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println(s);
                System.out.println("输入完成");
                // codeNum keeps the typed code, while the request below is sent with the text
                // itself.
                codeNum = s.toString();
                // A new task is started for each edit because an AsyncTask instance runs only
                // once; an empty code is also sent for checking.
                new MonitorTask(OrderDummyActivity.this).execute(s.toString());
            }
        });
    }

    private void monitorUserMess() {
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println(s);
                System.out.println("姓名输入完成");
                // name_sh is what the submit check tests and what is sent as the order name.
                name_sh = s.toString();
                name = s.toString();
            }
        });
        editNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println(s);
                System.out.println("电话输入完成");

                // sjh is what the submit check tests and what is sent as the phone number.
                sjh = s.toString();
                phone = s.toString();
            }
        });
    }

    //提交内容
    saveOrderTask saveOrderTask = new saveOrderTask(OrderDummyActivity.this);
    private void clickSubmit() {
        order_confirm_click = findViewById(R.id.order_confirm_click);
        order_confirm_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //验证用户信息
                if ("".equals(name_sh) || "".equals(sjh)) {
                    // Both name and phone must be non-empty; the ID number is not checked here.
                    Toast.makeText(OrderDummyActivity.this, getResources().getString(R.string.please_improve_the_order_information), Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays disabled until the save task's onPostExecute re-enables it,
                    // so repeated taps cannot start a second save while one is running.
                    order_confirm_click.setClickable(false);
                    saveOrderTask = new saveOrderTask(OrderDummyActivity.this);//保存订单信息
                    // Argument order must match the indexes read in saveOrderTask: name, phone,
                    // product id, discount id (0 when no valid code), quantity, unit price,
                    // discount amount.
                    saveOrderTask.execute(name_sh, sjh, shopDetail.getId(), monitorCode.getDiscountsId()
                                    + "", shopNum + "", shopDetail.getPrice()
                                    + "", monitorPrice + "");
                    // Keeps the total last shown by totalMoney; the save task reads it when
                    // opening the payment screen.
                    totals = total + "";

                }
            }
        });
    }


    /**
     * 优惠价格验证
     */
    public class MonitorTask extends AsyncTask<String, Void, String> {

        private Context mContext;

        public MonitorTask(Context Context) {
            mContext = Context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Shadows the activity's codeNum; only the passed code is sent.
            String codeNum = params[0];
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("promotion_code", codeNum);
                param.put("productId", productId);
                jsonObject = OkHttpUtil.getInstance().postData("https://app.example/order/confirmation/check/discounts", param);
                if (jsonObject.optString("code") != null) {
                    // The code is cast to int, so a missing or non-integer code throws and the
                    // response is dropped by the catch below.
                    if ((int) jsonObject.get("code") == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Each field is read from a fresh copy of data parsed from its string
                        // form.
                        monitorCode.setDiscountsId(new JSONObject(data.toString()).optInt("discountsId"));
                        monitorCode.setValid(new JSONObject(data.toString()).optBoolean("isValid"));
                        monitorCode.setPrice(new JSONObject(data.toString()).optString("price"));
                        // An empty or missing price makes parseDouble throw, leaving monitorPrice
                        // and shopFlag as they were; onPostExecute then sees the empty price and
                        // resets the discount to 0.
                        monitorPrice =Double.parseDouble(monitorCode.getPrice());
                        // Only the exact string "true" marks the code as usable for this product.
                        if (data.optString("type").equals("true")) {
                            shopFlag = true;
                        } else {
                            shopFlag = false;
                        }
                    } else {
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A rejected code clears the kept code and sets discountsId to 0,
                                // which the save task turns into an empty discount id;
                                // monitorPrice is reset in onPostExecute once no price is held.
                                OrderDummyActivity.this.codeNum = "";
                                monitorCode.setDiscountsId(0);
                                Toast.makeText(OrderDummyActivity.this, msg, Toast.LENGTH_SHORT).show();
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after every check, whether it succeeded, failed or threw.
            TextView text = findViewById(R.id.confirm_text_monitor1);
            if (shopFlag) {
                // With a price of "10" the label shows "-￥10" and the total drops by 10; the price
                // is then cleared so the next response without a price falls into the reset
                // branch.
                if (monitorCode.getPrice() != null && !"".equals(monitorCode.getPrice())) {
                    text.setText("-￥" + monitorCode.getPrice());
                    totalMoney();
                    monitorCode.setPrice(null);
                } else {
                    text.setText("");
                    monitorPrice=0;
                    totalMoney();
                }
            } else {
                // The code exists but does not apply to this product: the label is cleared, a
                // toast is shown and the discount is removed from the total.
                text.setText("");
                Toast.makeText(OrderDummyActivity.this, getResources().getString(R.string.offer_code_is_not_available_for_current_item), Toast.LENGTH_SHORT).show();
                monitorPrice=0;
                totalMoney();
            }
        }

    }

    /**
     * 用户提交
     */
    public class saveOrderTask extends AsyncTask<String, Void, String> {

        private Context mContext;

        public saveOrderTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(String... params) {

            String name = params[0];
            String phone = params[1];
            String productId = params[2];
            String codeNum = params[3];
            // discountsId 0 means no valid code, so an empty discountsId is sent instead.
            if (codeNum.equals("0")) {
                codeNum = "";
            }
            String num = params[4];
            String price = params[5];
            String monitorPrice = params[6];

            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("name", name);
                param.put("phone", phone);
                param.put("productId", productId);
                param.put("discountsId", codeNum);
                param.put("quantity", num);
                param.put("price", price);
                // The ID type and number are read from the activity directly, not from the task
                // arguments.
                param.put("idType", cardType);
                param.put("idNo", card_no.getText().toString());
                // camount carries the discount amount that was subtracted from the shown total.
                param.put("camount", monitorPrice);

                jsonObject = OkHttpUtil.getInstance().postData("https://app.example/order/confirmation/save/order", param);
                if (jsonObject.optString("code") != null) {
                    if ((int) jsonObject.get("code") == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        orderId = new JSONObject(data.toString()).optString("orderId");
                        order_id = orderId;
                        // optString gives "" when the confirmation response had no questionId,
                        // which opens the payment screen; a questionId that was never set because
                        // the confirmation failed is null and also takes this branch.
                        if (!"".equals(questionId)) {
                            Intent intent = new Intent(OrderDummyActivity.this, MyQuestionDetailsActivityF.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("question", questionId);
                            bundle.putString("orderId", orderId);
                            bundle.putString("camount", data.optString("camount"));
                            bundle.putString("questionName", questionName);
                            bundle.putString("cardType", cardType);
                            bundle.putString("cardNo", card_no.getText().toString());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // The payment screen receives the total captured at submit time and
                            // the new order id.
                            Intent intent = new Intent(OrderDummyActivity.this, OrderPayActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("totals", totals);
                            bundle.putString("order_id", order_id);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderDummyActivity.this, msg, Toast.LENGTH_SHORT).show();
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Re-enables the submit button after every attempt, including rejected or failed ones.
            order_confirm_click.setClickable(true);
        }
    }


    /**
     * Glide options for the product image: centre crop, a default image while loading and on
     * error, no disk cache, and GlideRoundTransform with the value 8.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.img_home_meeting_default)
            .error(R.mipmap.img_home_meeting_default)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(new GlideRoundTransform(8));

    /**
     * Replaced in onCreate before it is executed; onDestroy cancels whichever instance this field
     * holds.
     */
    OrderConfirmTask orderConfirmTask=new OrderConfirmTask(OrderDummyActivity.this);

    /**
     * 订单非法性验证
     */
    public class OrderConfirmTask extends AsyncTask<String, Void, String> {

        private Context mContext;

        public OrderConfirmTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(String... params) {
            String productId = params[0];
            String token = params[1];
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("productId", productId);
                param.put("token", token);
                // Posts the product id and token; the reply supplies product data, the purchase
                // limit and the question fields.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.example/order/confirmation", param);
                if (jsonObject.optString("code") != null) {
                    if ((int) jsonObject.get("code") == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        shopDetail.setImaOne(new JSONObject(data.toString()).optString("img"));
                        shopDetail.setId(new JSONObject(data.toString()).optString("productId"));
                        shopDetail.setName(new JSONObject(data.toString()).optString("name"));
                        shopDetail.setPrice(new JSONObject(data.toString()).optString("price"));
                        // The max value becomes the unit limit that addNum compares the quantity
                        // against.
                        shopDetail.setUnit(new JSONObject(data.toString()).optInt("max"));
                        sign = new JSONObject(data.toString()).optString("sign");
                        questionId = new JSONObject(data.toString()).optString("questionId");
                        questionName = new JSONObject(data.toString()).optString("questionName");
                        // An unparsable price throws here, leaving priceInt at 0 while the fields
                        // read above keep their values.
                        priceInt = Double.parseDouble(shopDetail.getPrice());

                    } else {
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderDummyActivity.this, msg, Toast.LENGTH_SHORT).show();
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // sign stays "" when the request failed or had no sign, so the ID section stays
            // hidden.
            if (sign.equals("1")) {
                card_style.setVisibility(View.VISIBLE);
            }
            ImageView img1 = findViewById(R.id.shop_img);
            // Loads the image URL from the response with the shared rounded-corner options.
            Glide
                    .with(OrderDummyActivity.this)
                    .load(shopDetail.getImaOne())
                    .apply(options)
                    .into(img1);
            TextView title = findViewById(R.id.shop_title);
            title.setText(shopDetail.getName());
            TextView price = findViewById(R.id.shop_price);
            price.setText(shopDetail.getPrice());
            // Shows the first total, for example a price of 99.5 with quantity 1 and no discount
            // gives 99.5.
            totalMoney();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a running request, and a cancelled task skips onPostExecute,
        // so neither task touches views after the screen is gone.
        orderConfirmTask.cancel(true);
        saveOrderTask.cancel(true);
    }

}
