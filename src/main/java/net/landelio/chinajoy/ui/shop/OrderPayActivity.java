/*
 * Shows one order, fetched by its id, and lets the user pay it with WeChat Pay, Alipay or PayPal,
 * then reports the payment to the server and opens OrderSuccessActivity. onCreate starts
 * orderList, which fills and renders the product, coupon, contact, freight, ID and address fields,
 * and OrderDetail, which builds the one-item list handed to PayPal. The pay button either starts
 * WechatTask or AliPayTask to fetch payment parameters from the server, or starts PayPal directly.
 * Each SDK's success callback, or onActivityResult for PayPal, then runs Orderstate with a
 * pay-type code. All tasks are inner classes that write the activity's shared fields, among them
 * jsonObject and pay_param.
 */
package net.landelio.chinajoy.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tsy.sdk.pay.alipay.Alipay;
import com.tsy.sdk.pay.weixin.WXPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.PayPalHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品购买支付界面
 */

public class OrderPayActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView pay_list;
    private ImageView login_back;
    /**
     * Selected payment method: 0 WeChat, 1 Alipay, 2 PayPal. It starts at 0, so paying without
     * tapping a row uses WeChat; onClick sets it and the pay button reads it.
     */
    private int giveType = 0;
    private Button order_pay_btn_click;
    LinearLayout wxPay, aliPay,paypay_pay;
    ImageView wxIma, aliIma,payIma;
    /**
     * Last parsed server reply, written by every task's doInBackground. Each task reads it right
     * after its own request, and Orderstate passes it to onPostExecute as a string.
     */
    private JSONObject jsonObject;
    /**
     * Initial instances keep these fields non-null for onDestroy. onCreate, the pay button and the
     * SDK callbacks replace a field with a fresh instance before each execute, because an
     * AsyncTask instance can be executed only once.
     */
    WechatTask wechatTask = new WechatTask(this);
    AliPayTask aliPayTask = new AliPayTask(this);
    Orderstate orderstate = new Orderstate(this);
    orderList orderList = new orderList(this);
    OrderDetail orderDetail = new OrderDetail(this);
    private ListView listView;
    /**
     * Payment parameters from the server: the whole data object as JSON text for WeChat, or
     * data.orderString for Alipay. Each pay task's onPostExecute starts its SDK only when this is
     * non-null.
     */
    private String pay_param;
    /**
     * orderId and price come from the launching intent; most of the others are filled by
     * orderList's doInBackground and shown in its onPostExecute.
     */
    String orderId, camount, price, priceOne, codeNum, name, phone, site, title, ima,flag;
    TextView textView, textPrice, code1, code_money, names, phones, site1, site2,moneyTotal;
    private String sname, sorderId, stitle, samount, sflag,smsg, sidNo, couponId;
    private LinearLayout card_style;
    LinearLayout addrs_style;
    private TextView card_no_text, card_type_text, name_freight;
    private String freight, cardType, cardNo;

    /**
     * sign value from the order info; Orderstate uses "1" to choose between server-provided and
     * local data for the success page, and forwards it in both cases.
     */
    private String sign;
    /**
     * Product image options: center crop, corners rounded by GlideRoundTransform(8), the default
     * store image while loading or on error, and no disk caching.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.img_store_default_small)
            .error(R.mipmap.img_store_default_small)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(new GlideRoundTransform(8));

    /**
     * One-entry item list for PayPal, filled by OrderDetail; it stays empty if that request fails
     * or has not finished yet.
     */
    List<Map> orders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        Bundle bu = getIntent().getExtras();//获取数据
        price = bu.getString("totals", bu.getString("total"));//价格(订单列表、订单详情和问卷页放在 "total" 里)
        // order_id is sent by both loading requests now and by Orderstate after payment.
        orderId = bu.getString("order_id");
        card_style = findViewById(R.id.card_style);
        card_type_text = findViewById(R.id.card_type_text);
        card_no_text = findViewById(R.id.card_no_text);
        addrs_style = findViewById(R.id.addrs_style);
        // orderList is executed before orderDetail. With AsyncTask's default serial executor, its
        // background request finishes first, so name is already set when OrderDetail builds the
        // PayPal item.
        orderList = new orderList(this);
        orderList.execute(orderId);
        wxPay = findViewById(R.id.wxPay);
        aliPay = findViewById(R.id.aliPay);
        paypay_pay = findViewById(R.id.paypay_pay);
        name_freight = findViewById(R.id.name_freight);
        wxIma = findViewById(R.id.wx_pay_y);
        aliIma = findViewById(R.id.aliPay_y);
        payIma = findViewById(R.id.paypay_y);
        wxPay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        paypay_pay.setOnClickListener(this);

        orderDetail = new OrderDetail(this);
        orderDetail.execute(orderId);
        // Results of the two tasks reach the views only in onPostExecute on the main thread, which
        // runs after onCreate has set the content view.
        CloseTheCurrent();
        clickOrderSuccess();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.wxPay:
                giveType = 0;
                wxIma.setBackgroundResource(R.drawable.icon_signup_interesting_selected);
                aliIma.setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                payIma.setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                break;
            case R.id.aliPay:
                giveType = 1;
                wxIma.setBackgroundResource(R.drawable.icon_signup_interesting_normal);
                aliIma.setBackgroundResource(R.mipmap.icon_signup_interesting_selected);
                payIma.setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                break;
            case R.id.paypay_pay:
                giveType = 2;
                wxIma.setBackgroundResource(R.drawable.icon_signup_interesting_normal);
                aliIma.setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                payIma.setBackgroundResource(R.mipmap.icon_signup_interesting_selected);
                break;
            default:
                break;
        }
    }

    // 点击返回图片关闭当前页面
    private void CloseTheCurrent() {
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void clickOrderSuccess() {
        order_pay_btn_click = findViewById(R.id.order_pay_btn_click);
        order_pay_btn_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created on each tap because one AsyncTask instance cannot be
                // executed twice, so every tap sends a fresh request to the payment endpoint.
                if (giveType == 0) {
                    wechatTask = new WechatTask(OrderPayActivity.this);
                    wechatTask.execute();
                } else if (giveType == 1) {
                    aliPayTask = new AliPayTask(OrderPayActivity.this);
                    aliPayTask.execute();
                } else if(giveType == 2) {
                    // PayPal needs no server call first; it uses the orders list built by
                    // OrderDetail, and its result comes back through onActivityResult.
                    PayPalHelper.getInstance().doPayPalPay(OrderPayActivity.this, orders);
                }
            }
        });
    }

    /**
     * 接入支付宝
     *
     * @param s
     */
    private void doAlipay(String s) {
        // Passes the Alipay order string to the SDK. On success the server is told with pay type
        // "2"; dealing, error and cancel only show a toast.
        Alipay alipay = new Alipay(this, s, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                Toast.makeText(getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
                orderstate = new Orderstate(OrderPayActivity.this);
                orderstate.execute(orderId, "2");

            }

            @Override
            public void onDealing() {
                Toast.makeText(getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int error_code) {
                switch (error_code) {
                    case 1:
                        Toast.makeText(getApplication(), "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(getApplication(), "支付失败:网络连接错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(getApplication(), "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getApplication(), "支付错误", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();

            }
        });
        alipay.doPay();
    }

    /**
     * 接入微信支付
     *
     * @param s
     */
    private void doWXPay(String s) {
        WXPay.init(this.getApplicationContext(), "YOUR_WECHAT_APP_ID");//要在支付前调用
        // Passes the WeChat data JSON text unchanged. Success reports pay type "1" through
        // Orderstate; error codes other than 1 to 3 show no message.
        WXPay.getInstance().doPay(s, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                Toast.makeText(getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
                orderstate = new Orderstate(OrderPayActivity.this);
                orderstate.execute(orderId, "1");
            }

            @Override
            public void onError(int error_code) {
                switch (error_code) {
                    case 1:
                        Toast.makeText(getApplication(), "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(getApplication(), "参数错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //向服务端请求数据获取微信支付所需要的数据
    public class WechatTask extends AsyncTask<String, Void, String> {
        /**
         * Posts orderId with type "1" to the payment endpoint and keeps the data object as
         * pay_param; execute takes no arguments.
         */
        private Context mContext;

        public WechatTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // optString never returns null, so the body runs for every reply. The (int) cast
                // needs an integer code; a string or missing code, or a missing data object,
                // throws and is caught, leaving pay_param unchanged and showing no message.
                Map<String, String> oo = new HashMap<>();
                oo.put("orderId", orderId);
                oo.put("type", "1");//支付类型 1：微信 2：支付宝

                //把接口返回的数据赋值给jsonObject
                jsonObject = OkHttpUtil.getInstance().postData("https://app.shop.example/payment/porder", oo);

                //获取jsonObject中key为code的值
                if (jsonObject.optString("code") != null) {
                    //获取jsonObject中key为data的对象
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        pay_param = dataJson.toString();
                    } else {
                        // Non-200 replies show the server's msg on the main thread, since a Toast
                        // cannot be shown from the background thread; codeNum is cleared there
                        // too.
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                codeNum = "";
                                Toast.makeText(OrderPayActivity.this, msg, Toast.LENGTH_SHORT).show();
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
            super.onPostExecute(s);
            //获取得到接口中的data 进行微信支付
            if (pay_param != null) {
                doWXPay(pay_param);
            }
        }
    }

    //向服务端请求数据获取支付宝支付所需要的数据
    public class AliPayTask extends AsyncTask<String, Void, String> {
        /**
         * Same request as WechatTask but with type "2", keeping only data.orderString as
         * pay_param.
         */
        private Context mContext;

        public AliPayTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> oo = new HashMap<>();
                oo.put("orderId", orderId);
                oo.put("type", "2");//支付类型 1：微信 2：支付宝
                //把接口返回的数据赋值给jsonObject
                jsonObject = OkHttpUtil.getInstance().postData("https://app.shop.example/payment/porder", oo);
                //获取jsonObject中key为code的值
                if (jsonObject.optString("code") != null) {
                    int code = (int) jsonObject.get("code");
                    //获取jsonObject中key为data的对象
                    if (code == 200) {
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        // getString throws when orderString is absent; the catch below swallows
                        // it, so no payment starts unless pay_param was already set.
                        pay_param = dataJson.getString("orderString");
                    } else {
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                codeNum = "";
                                Toast.makeText(OrderPayActivity.this, msg, Toast.LENGTH_SHORT).show();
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
            super.onPostExecute(s);
            //获取得到签名后，进行支付初始化
            if (pay_param != null) {
                doAlipay(pay_param);
                // Logged only after the SDK has been handed the order string.
                Log.i("pay_param=====",pay_param);
            }
        }
    }

    /**
     * 向服务端请求订单详情,生成PayPal支付所需的商品列表
     */
    public class OrderDetail extends AsyncTask<String, Void, String> {
        /**
         * Has no onPostExecute; its only effect is the entry it adds to orders, or a toast with
         * the server message.
         */
        private Context mContext;

        public OrderDetail(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // strings[0] is the order id passed by onCreate and shadows the field of the same
                // name.
                String orderId = strings[0];
                Map<String, String> oo = new HashMap<>();
                oo.put("orderId", orderId);
                //把接口返回的数据赋值给jsonObject
                jsonObject = OkHttpUtil.getInstance().postData("https://app.shop.example/order/Detail", oo);
                //获取jsonObject中key为code的值
                if (jsonObject.optString("code") != null) {
                    //获取jsonObject中key为data的对象
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // With name "A", price "99.00" and seriNo "S1", orders gets {number=1,
                        // name=A, unitprice=99.00, apporderId=S1}. name comes from orderList and
                        // price from the intent; the quantity is always "1".
                        Map<String, String> map = new HashMap<>();
                        map.put("number", "1");
                        map.put("name", name);
                        map.put("unitprice", price);
                        // Re-parsing data from its text gives an independent copy; optString then
                        // yields an empty string if seriNo is missing.
                        JSONObject jsonObject2 = new JSONObject(data.toString());
                        String apporderId = jsonObject2.optString("seriNo");
                        map.put("apporderId", apporderId);
                        orders.add(map);
                    } else {
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderPayActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 向服务端请求数据获取订单数据
     */
    public class orderList extends AsyncTask<String, Void, String> {
        /**
         * Loads the order info for strings[0] into the activity fields in the background and
         * renders them in onPostExecute.
         */
        private Context mContext;

        public orderList(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String orderId = strings[0];
                Map<String, String> oo = new HashMap<>();
                oo.put("orderId", orderId);

                //把接口返回的数据赋值给jsonObject
                jsonObject = OkHttpUtil.getInstance().postData("https://app.shop.example/order/info", oo);
                //获取jsonObject中key为code的值
                if (jsonObject.optString("code") != null) {
                    //获取jsonObject中key为data的对象
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");

                        // optString returns an empty string for absent keys, so the display fields
                        // become "" rather than null; idType, idNo and sign are read from data
                        // itself.
                        JSONObject jsonObject2 = new JSONObject(data.toString());
                        ima = jsonObject2.optString("img");
                        title = jsonObject2.optString("productName");
                        priceOne = jsonObject2.optString("productPrice");
                        codeNum = jsonObject2.optString("discountsCode");
                        camount = jsonObject2.optString("discountsPrice");
                        name = jsonObject2.optString("name");
                        phone = jsonObject2.optString("phone");
                        site = jsonObject2.optString("addr");
                        freight = jsonObject2.optString("freight");
                        cardType = data.optString("idType");
                        cardNo = data.optString("idNo");
                        sign = data.optString("sign");
                    } else {
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderPayActivity.this, msg, Toast.LENGTH_SHORT).show();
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
            super.onPostExecute(s);
            ImageView shop_img = (ImageView) findViewById(R.id.shop_img);
            Glide.with(OrderPayActivity.this).load(ima).apply(options).into(shop_img);
            textView = (TextView) findViewById(R.id.shop_title);
            textView.setText(title);
            textPrice = (TextView) findViewById(R.id.shop_price);
            textPrice.setText(priceOne);
            // An empty codeNum means no coupon: the label shows no_coupons_available and the
            // amount is cleared. Otherwise the code is shown with "￥" plus discountsPrice, so "10"
            // appears as "￥10".
            if ("".equals(codeNum)) {
                code1 = (TextView) findViewById(R.id.code1);
                code1.setText(getResources().getString(R.string.no_coupons_available));
                code_money = (TextView) findViewById(R.id.code_money);
                code_money.setText("");
            } else {
                code1 = (TextView) findViewById(R.id.code1);
                code1.setText(codeNum);
                code_money = (TextView) findViewById(R.id.code_money);
                code_money.setText("￥" + camount);
            }
            names = (TextView) findViewById(R.id.name_name);
            names.setText(name);
            phones = (TextView) findViewById(R.id.phone_item);
            phones.setText(phone);
            // freight "8" is shown as "￥8"; a null freight appears as "￥null".
            name_freight.setText("￥" + freight);
            String card_type_mine = "";
            // ID type codes "1" to "4" select the array_card1 to array_card4 strings; any other
            // value leaves the label empty.
            if ("1".equals(cardType)) {
                card_type_mine = getResources().getString(R.string.array_card1);
            } else if ("2".equals(cardType)) {
                card_type_mine = getResources().getString(R.string.array_card2);
            } else if ("3".equals(cardType)) {
                card_type_mine = getResources().getString(R.string.array_card3);
            } else if ("4".equals(cardType)) {
                card_type_mine = getResources().getString(R.string.array_card4);
            }
            card_type_text.setText(card_type_mine);
            card_no_text.setText(cardNo);

            // "".equals(null) is false, so the null test is what hides the ID block when the
            // request failed and cardType was never set.
            if ("".equals(cardType) || cardType == null) {
                //如果证件类型为空,则隐藏证件选项
                card_style.setVisibility(View.GONE);
            }
            // Only an empty address hides the address block; a null site takes the else branch.
            if ("".equals(site)) {
                site1 = (TextView) findViewById(R.id.site1);
                site2 = (TextView) findViewById(R.id.site2);
                site1.setText("");
                site2.setText("");
                //如果地址是空；则隐藏地址选项
                addrs_style.setVisibility(View.GONE);
            } else {
                site1 = (TextView) findViewById(R.id.site1);
                site2 = (TextView) findViewById(R.id.site2);
                site1.setText(getResources().getString(R.string.dorder_confirm_addr));
                site2.setText(site);
            }
            // The total on the pay button is the price from the intent, not from the server: a
            // label plus "￥" plus "99.00", for example.
            moneyTotal = findViewById(R.id.order_pay_btn_click);
            moneyTotal.setText(getResources().getString(R.string.order_pay_title)+"￥" + price);

        }
    }

    /**
     * 更新订单状态
     */
    public class Orderstate extends AsyncTask<String, Void, String> {
        /**
         * Run as execute(orderId, payType) with "1" for WeChat, "2" for Alipay and "3" for PayPal;
         * it also sends the ID type and number loaded by orderList.
         */
        private Context mContext;

        public Orderstate(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String orderId = strings[0];
                String patType = strings[1];
                Map<String, String> oo = new HashMap<>();
                oo.put("orderId", orderId);
                /**
                 * 支付类型 1：微信支付,2：支付宝支付,3:PayPal支付
                 */
                oo.put("payType", patType);
                oo.put("idType", cardType);
                oo.put("idNo", cardNo);
                //把接口返回的数据赋值给jsonObject
                jsonObject = OkHttpUtil.getInstance().postData("https://app.shop.example/payment/porderSucc", oo);


            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null; // an earlier reply is not read as this one
            }

            // String.valueOf turns a null reply into "null", which new JSONObject rejects with a
            // JSONException caught in onPostExecute, so a failed report opens nothing.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject obj = new JSONObject(s);
                if (obj.optString("code") != null) {
                    //获取jsonObject中key为code的值
                    if (obj.optString("code").equals("200")) {

                        // sign "1" fills the success page from the reply's data (orderId, flag,
                        // title, amount, name, idNo, msg, couponId). Any other sign uses the local
                        // orderId, title and price.
                        if("1".equals(sign)){
                            JSONObject data = (JSONObject) obj.get("data");
                            sorderId = data.optString("orderId");
                            stitle = data.optString("title");
                            samount = data.optString("amount");
                            sname = data.optString("name");
                            sidNo = data.optString("idNo");
                            smsg=data.optString("msg");
                            sflag=data.optString("flag");
                            couponId=data.optString("couponId");
                            //支付成功后,将订单号传入OrderSuccessActivity订单成功页面
                            Intent intent = new Intent(OrderPayActivity.this, OrderSuccessActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId", sorderId);//请求支付时传递的订单成功返回值
                            bundle.putString("flag", sflag);
                            bundle.putString("title", stitle);
                            bundle.putString("amount", samount);
                            bundle.putString("name", sname);
                            bundle.putString("idNo",sidNo );
                            bundle.putString("msg",smsg );
                            bundle.putString("couponId",couponId );
                            bundle.putString("sign", sign);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(OrderPayActivity.this, OrderSuccessActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId", orderId);
                            bundle.putString("title", title);
                            bundle.putString("amount", price);
                            bundle.putString("sign", sign);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        // On a non-200 reply the server's msg is shown and the user stays on this
                        // page.
                        String msg = obj.optString("msg");
                        Toast.makeText(OrderPayActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PayPalHelper interprets the returned activity result and calls one of these callbacks.
        // Only confirmSuccess reports to the server, with pay type "3"; the other callbacks show a
        // toast or log.
        PayPalHelper.getInstance().confirmPayResult(this, requestCode, resultCode, data, new PayPalHelper.DoResult() {
            @Override
            public void confirmSuccess(String state) {
                Log.i("支付成功", state);
                Toast.makeText(getApplication(), getResources().getString(R.string.pay_ok), Toast.LENGTH_SHORT).show();
                orderstate = new Orderstate(OrderPayActivity.this);
                orderstate.execute(orderId, "3");
            }

            @Override
            public void confirmNetWorkError() {
                Toast.makeText(getApplication(), getResources().getString(R.string.pay_not_ok), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void customerCanceled() {
                Toast.makeText(getApplication(), getResources().getString(R.string.payment_cancelled), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void confirmFuturePayment() {
                Log.i("", "");
            }

            @Override
            public void invalidPaymentConfiguration() {
                Log.i("", "");
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so these tasks do not
        // update views or start activities after the activity is gone; cancel(true) also
        // interrupts a running request thread.
        aliPayTask.cancel(true);
        orderstate.cancel(true);
        orderList.cancel(true);
        orderDetail.cancel(true);
        PayPalHelper.getInstance().startPayPalService(this);
    }
}
