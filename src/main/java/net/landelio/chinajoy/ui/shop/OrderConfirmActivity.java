/*
 * Shows the order confirmation screen for one product. It loads the product's details, lets the
 * user choose a quantity, apply a discount code and enter a consignee name, phone and address,
 * then saves the order and opens the payment screen. Three AsyncTask subclasses post to the server
 * through OkHttpUtil on a background thread. They write their results into shared activity fields
 * (shopDetail, priceInt, freightM, monitorCode, monitorPrice, shopFlag, orderId), which totalMoney
 * later reads on the UI thread. intentToPay is built in onCreate, gets "totals" on submit and
 * "order_id" when the save succeeds, and is started only after the save returns an order id.
 */
package net.landelio.chinajoy.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.ConsigneeInformation;
import net.landelio.chinajoy.entity.MonitorCode;
import net.landelio.chinajoy.entity.ShopDetail;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.Arith;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONObject;

public class OrderConfirmActivity extends LanguageBaseActivity {
    private Button remove_num;
    private Button add_num;
    private TextView num;
    private TextView total_money;
    private ImageView login_back;
    /**
     * Freight parsed from the product response; totalMoney adds it once per order, not once per
     * item.
     */
    private float freightM = 0;
    EditText editText;
    /**
     * Discount amount from the latest code check, subtracted in totalMoney while shopFlag is true;
     * reset to 0 when the code is empty or not applicable.
     */
    private float monitorPrice = 0;
    /**
     * Chosen quantity, starting at 1; the minus button keeps it at 1 or more and the plus button
     * stops it at the product's max.
     */
    private int shopNum = 1;
    /**
     * Unit price parsed as a float from the product response's "price" string.
     */
    private float priceInt;
    private String productId;
    /**
     * Stock count from the "unit" intent extra; submit refuses any quantity above it.
     */
    private int kcNum;
    /**
     * Text last typed into the discount code field; cleared when the server rejects the code.
     */
    private String codeNum;
    /**
     * Whether the current discount applies to this product, set from the response's "type" field;
     * while false, totalMoney ignores monitorPrice.
     */
    private boolean shopFlag = true;
    EditText editName;
    EditText editNum;
    EditText editSite;
    ShopDetail shopDetail = new ShopDetail();
    MonitorCode monitorCode = new MonitorCode();
    ConsigneeInformation confor = new ConsigneeInformation();
    private Button order_confirm_click;
    /**
     * The three consignee values start empty, so submit refuses until each field has been typed
     * into.
     */
    private String name_sh = "";
    private String sjh = "";
    private String site = "";
    private String orderId;
    Intent intentToPay;
    private float total;
    private float price;
    private TextView shop_freight_detail;
    /**
     * Glide options for the product image: center crop, corners rounded by 8, no disk cache, and
     * the same default image while loading and on error.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.img_home_meeting_default)
            .error(R.mipmap.img_home_meeting_default)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(new GlideRoundTransform(8));
    /**
     * Holds the latest server response; every task overwrites it from its own background thread.
     */
    private JSONObject jsonObject;
    /**
     * Initial task instances exist so onDestroy can cancel each one even if it was never replaced.
     * An AsyncTask can only execute once, so a fresh instance is created before every execute.
     */
    OrderConfirmTask orderConfirmTask=new OrderConfirmTask(this);
    MonitorTask monitorTask = new MonitorTask(this);
    saveOrderTask saveOrderTask = new saveOrderTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
          remove_num = (Button) findViewById(R.id.remove_num);
          num = (TextView) findViewById(R.id.num);
          add_num = (Button) findViewById(R.id.add_num);
          shop_freight_detail = (TextView) findViewById(R.id.shop_freight_detail);
          orderConfirmTask = new OrderConfirmTask(OrderConfirmActivity.this);
        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");
        Intent intentType = getIntent();
        // The "unit" extra must be a decimal integer string; a missing or non-numeric value makes
        // parseInt throw and onCreate fail.
        kcNum = Integer.parseInt(intentType.getStringExtra("unit"));
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        // The login token comes from the stored user map and is posted with the product id.
        Map sign_in = userSharedHelper.read();
        String token = (String) sign_in.get("token");
        //网络请求
        orderConfirmTask.execute(productId, token);

        // Listeners are wired before the product request returns, so early taps compute with
        // priceInt and freightM still at their initial values.
        removeNum();
        addNum();
        CloseTheCurrent();
        monitorEditText();
        monitorUserMess();
        // open new
        intentToPay = new Intent(OrderConfirmActivity.this, OrderPayActivity.class);
        //立即购买给跳转
        clickSubmit();

    }

    //返回
    private void CloseTheCurrent() {
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //减少购买数量
    private void removeNum() {
        remove_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the quantity at 1 and shows a toast instead of going lower.
                if (shopNum <= 1) {
                    Toast.makeText(OrderConfirmActivity.this, "至少购买一件", Toast.LENGTH_SHORT).show();
                    return;
                }
                shopNum--;
                num.setText("" + shopNum);
                totalMoney();
            }
        });
    }

    //增加购买数量
    private void addNum() {
        add_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cap is the "max" value from the product response. Since the quantity rises
                // one step at a time, equality is enough: with max 3 it goes 1→2→3, then the next
                // tap only shows the toast.
                if (shopNum == shopDetail.getUnit()) {
                    Toast.makeText(OrderConfirmActivity.this, "最多仅可购买" + shopDetail.getUnit() + "件", Toast.LENGTH_SHORT).show();
                } else {
                    shopNum++;
                    num.setText("" + shopNum);
                    totalMoney();
                }
            }
        });
    }

    //计算总金额==========
    private void totalMoney() {
        total_money = (TextView) findViewById(R.id.total_money);
        // Example: unit price 12.5, quantity 2, freight 10, discount 5 gives price 35 and total
        // 30. Without an applicable code, total is just the 35.
        if (shopFlag) {
            //标记优惠码是否可用
            price = (priceInt * shopNum) + freightM;
            total = Arith.sub(price, monitorPrice); //相减函数
        } else {
            price = (priceInt * shopNum) + freightM;
            total = price;
        }
        // Rounded to two decimals with Arith before display; this same value is later sent to the
        // payment screen as "totals".
        total = Arith.round(total, 2); //四舍五入
        total_money.setText("" + total);
    }

    //监听==优惠码输入
    private void monitorEditText() {
        editText = (EditText) findViewById(R.id.edit_order_confirm);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every change to the text starts a new check with the whole current text, so typing a
            // five-character code sends five requests.
            @Override
            public void afterTextChanged(Editable s) {
                System.out.println(s);
                System.out.println("输入完成");
                codeNum = s.toString();
                monitorTask = new MonitorTask(OrderConfirmActivity.this);
                monitorTask.execute(s.toString());
            }
        });

    }

    //监听==用户输入
    private void monitorUserMess() {
        editName = (EditText) findViewById(R.id.edit_name);
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only the stored strings are checked on submit, not the views, so the value is kept
            // on every change.
            @Override
            public void afterTextChanged(Editable s) {
                System.out.println(s);
                System.out.println("姓名输入完成");
                name_sh = s.toString();
            }
        });
        //电话
        editNum = (EditText) findViewById(R.id.edit_num);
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
                sjh = s.toString();
            }
        });
        //地址
        editSite = (EditText) findViewById(R.id.edit_site);
        editSite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println(s);
                System.out.println("地址输入完成");
                site = s.toString();
            }
        });

    }

    //立即购买==上传数据
    private void clickSubmit() {
        order_confirm_click = (Button) findViewById(R.id.order_confirm_click);
        order_confirm_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //库存是否足够
                int toallNum = Integer.parseInt(num.getText().toString());
                if (kcNum < toallNum) {
                    Toast.makeText(OrderConfirmActivity.this, getResources().getString(R.string.insufficient__stock), Toast.LENGTH_SHORT).show();
                    return;
                }
                // All three fields must be non-empty; text made only of spaces still passes.
                if ("".equals(name_sh) || "".equals(sjh) || "".equals(site)) {
                    //"请完善订单信息"
                    Toast.makeText(OrderConfirmActivity.this, getResources().getString(R.string.please_improve_the_order_information), Toast.LENGTH_SHORT).show();

                } else {
                    //发起网络请求
                    saveOrderTask = new saveOrderTask(OrderConfirmActivity.this);
                    // The argument order must match the indices read in
                    // saveOrderTask.doInBackground: name, phone, product id, discount id,
                    // quantity, unit price, discount amount, address. A discount id of 0 means no
                    // code.
                    saveOrderTask.execute(name_sh, sjh, shopDetail.getId(), monitorCode.getDiscountsId() + "", shopNum + "", shopDetail.getPrice() + "", monitorPrice + "", site + "");
                    //支付页面所需的总金额
                    intentToPay.putExtra("totals", total + "");
                }
            }
        });
    }


    //初始化数据
    public class OrderConfirmTask extends AsyncTask<String, Void, String> {
        private Context mContext;

        public OrderConfirmTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Arguments arrive in the order passed from onCreate: product id, then token.
            String productId = strings[0];
            String token = strings[1];
            try {
                Map<String, String> map = new HashMap<>();
                map.put("productId", productId);
                map.put("token", token);
                String url="https://app.expo.example/order/confirmation";
                jsonObject = OkHttpUtil.getInstance().postData(url, map);
                // The cast only succeeds when "code" is a number. Any other type throws
                // ClassCastException, which the catch below swallows, leaving shopDetail and the
                // prices unchanged.
                if (jsonObject.optString("code") != null) {
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        //商品详情
                        Log.i("商品josn============", data.toString());
                        // A missing "price" or "freight" key yields an empty string, so parseFloat
                        // throws into the catch and priceInt or freightM keeps its earlier value.
                        shopDetail.setImaOne(new JSONObject(data.toString()).optString("img"));
                        shopDetail.setId(new JSONObject(data.toString()).optString("productId"));
                        shopDetail.setName(new JSONObject(data.toString()).optString("name"));
                        shopDetail.setPrice(new JSONObject(data.toString()).optString("price"));
                        shopDetail.setUnit(new JSONObject(data.toString()).optInt("max"));
                        shopDetail.setFreight(new JSONObject(data.toString()).optString("freight"));
                        priceInt = Float.parseFloat(shopDetail.getPrice());
                        freightM = Float.parseFloat(shopDetail.getFreight());// 运费
                    } else {
                        // Toasts must run on the UI thread, so the server's message is posted
                        // through runOnUiThread from this background method.
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderConfirmActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always null; onPostExecute reads the shared fields instead of the
            // return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread even after a failed request, filling the views with whatever
            // shopDetail holds, then recomputing the total.
            super.onPostExecute(s);
            ImageView imageView = (ImageView) findViewById(R.id.shop_img);
            Glide.with(OrderConfirmActivity.this)
                    .load(shopDetail.getImaOne())
                    .apply(options)
                    .into(imageView);
            TextView title = (TextView) findViewById(R.id.shop_title);
            title.setText(shopDetail.getName());
            TextView price = (TextView) findViewById(R.id.shop_price);
            price.setText(shopDetail.getPrice());
            shop_freight_detail.setText("￥" + shopDetail.getFreight());
            //总金额
            totalMoney();

        }
    }

    //输入优惠码网络请求
    public class MonitorTask extends AsyncTask<String, Void, String> {
        private Context mContext;

        public MonitorTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The code is checked against the product id read from the activity's field, which
            // onCreate set from the intent.
            String promotionCode = strings[0];
            try {
                Map<String, String> map = new HashMap<>();
                map.put("promotion_code", promotionCode);
                map.put("productId", productId);
                String url="https://app.expo.example/order/confirmation/check/discounts";
                jsonObject = OkHttpUtil.getInstance().postData(url, map);
                Log.i("优惠=================", jsonObject.toString());
                if (jsonObject.optString("code") != null) {
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        monitorCode.setDiscountsId(new JSONObject(data.toString()).optInt("discountsId"));
                        monitorCode.setValid(new JSONObject(data.toString()).optBoolean("isValid"));
                        monitorCode.setPrice(new JSONObject(data.toString()).optString("price"));
                        monitorPrice = Float.parseFloat(monitorCode.getPrice());
                        // "type" is compared as the string "true", so a missing key gives an empty
                        // string and marks the discount as not applicable.
                        if (data.optString("type").equals("true")) {
                            shopFlag = true;
                        } else {
                            shopFlag = false;
                        }
                    } else {    //优惠码无效
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On rejection the discount id goes back to 0, so a later save
                                // sends an empty discountsId.
                                codeNum = "";
                                monitorCode.setDiscountsId(0);
                                Toast.makeText(OrderConfirmActivity.this, msg, Toast.LENGTH_SHORT).show();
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
            //是否可用
            TextView monitor_text = (TextView) findViewById(R.id.confirm_text_monitor1);
            // Three outcomes: the code is applicable with a price, so it is shown and subtracted;
            // it is applicable with no price, so the discount is zeroed; or it is not applicable,
            // so the discount is zeroed and a toast explains why.
            if (shopFlag) {
                //标记优惠码是否可用
                if (monitorCode.getPrice() == null || "".equals(monitorCode.getPrice())) {
                    monitor_text.setText("");
                    monitorPrice = 0;
                    totalMoney();
                } else {
                    monitor_text.setText("-￥" + monitorCode.getPrice());
                    totalMoney();
                    // Clearing the price after applying it means a later check that sets no new
                    // price falls into the empty branch above and resets monitorPrice to 0.
                    monitorCode.setPrice(null);

                }
            } else {
                monitor_text.setText("");
                Toast.makeText(OrderConfirmActivity.this, getResources().getString(R.string.offer_code_is_not_available_for_current_item), Toast.LENGTH_SHORT).show();//"优惠码暂不适用于当前商品"
                //金额清零
                monitorPrice = 0;
                totalMoney();
            }
        }
    }

    //上传数据
    public class saveOrderTask extends AsyncTask<String, Void, String> {
        private Context mContext;

        public saveOrderTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Argument positions follow the execute call in clickSubmit.
            String name = strings[0];
            String sjh = strings[1];
            String productId = strings[2];
            String discountsId = strings[3];
            //若无优惠码传参数为空
            if ("0".equals(discountsId)) {
                discountsId = "";
            }
            String num = strings[4];
            String price = strings[5];
            String jg = strings[6];
            String dd = strings[7];
            try {
                Map<String, String> map = new HashMap<>();
                map.put("name", name);
                map.put("phone", sjh);
                map.put("productId", productId);
                map.put("discountsId", discountsId);
                map.put("quantity", num);
                map.put("price", price);
                map.put("camount", jg);
                map.put("addr", dd);
                // Freight is taken from the shared field filled by OrderConfirmTask, not from the
                // task's arguments.
                map.put("freight", freightM + "");

                String url="https://app.expo.example/order/confirmation/save/order";
                jsonObject = OkHttpUtil.getInstance().postData(url, map);

                if (jsonObject.optString("code") != null) {
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        //解析数据
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONObject s = new JSONObject(data.toString());
                        // The order id is stored and put on intentToPay here, on the background
                        // thread, before onPostExecute starts the payment screen.
                        orderId = s.optString("orderId");

                        intentToPay.putExtra("order_id",orderId);
                        return orderId;
                    }else {
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderConfirmActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null means the save failed or threw, so onPostExecute does not open the payment
            // screen.
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) { // only a saved order is paid
                startActivity(intentToPay);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling each task means its onPostExecute is not called once the activity is gone;
        // true also allows interrupting a running network call.
        orderConfirmTask.cancel(true);
        monitorTask.cancel(true);
        saveOrderTask.cancel(true);
    }
}
