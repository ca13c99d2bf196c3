/*
 * Shows one order's details, loaded from the server by the id the caller passes, and lets the user
 * pay for the order or delete or cancel it. onCreate reads the "orderId" extra and starts an
 * OrderDetail task. That task posts the id, copies the response's "data" fields into the shared
 * orderDetail entity and the idType and idNo fields, and then fills the views in onPostExecute.
 * The pay button forwards the id and orderDetail's amount to OrderPayActivity, so the amount comes
 * from the server only after the detail task has run. Delete goes through a confirmation dialog
 * and an OrderDelOrCancel task, and the result is reported only by toast.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogOrderCancel;
import net.landelio.chinajoy.entity.MyOrderDetail;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.shop.OrderPayActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONObject;

public class OrderDetailTwoActivity extends  LanguageBaseActivity {

    private ImageView login_back;
    private JSONObject jsonObject;

    private LinearLayout card_style,addrs_style;
    private TextView card_no,card_no_text;
    private String orderId;

    /**
     * Written by OrderDetail.doInBackground on a worker thread and read on the UI thread by
     * onPostExecute and the pay button; before loading finishes it holds only the entity's
     * defaults.
     */
    MyOrderDetail orderDetail=new MyOrderDetail();

    /**
     * Both tasks are created here so that onDestroy always has non-null instances to cancel or
     * query, even if the user never taps delete; an AsyncTask instance can be executed only once,
     * so onCreate and clickDel each build a fresh one before running it.
     */
    OrderDetail orderDetailAction = new OrderDetail(this);
    OrderDelOrCancel delOrCancel = new OrderDelOrCancel(this);

    /**
     * Product image options: centre crop, a rounded-corner transform with argument 8, the default
     * meeting image as placeholder and error image, and no disk caching, so the image is
     * downloaded again on every load.
     */
    RequestOptions requestOptions = new RequestOptions().centerCrop().
            placeholder(R.mipmap.img_home_meeting_default).
            error(R.mipmap.img_home_meeting_default)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(new GlideRoundTransform(8));


    /**
     * Identity document type and number from the detail response; they are not stored in
     * MyOrderDetail, so they are kept here for onPostExecute to decide whether the card row is
     * shown.
     */
    private String idType;
    private String idNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_two);

        card_no=findViewById(R.id.card_no);
        card_no_text=findViewById(R.id.card_no_text);
        card_style=findViewById(R.id.card_style);
        // The id is sent unchanged to both the detail and the edit endpoints; it is null if the
        // caller gave no "orderId" extra.
        orderId=getIntent().getStringExtra("orderId");
        addrs_style=findViewById(R.id.addrs_style);

        orderDetailAction = new OrderDetail(this);
        orderDetailAction.execute(orderId);
        CloseTheCurrent();
        clickDel();
        clickToPay();
    }

    /**
     * 返回上一级
     */
    private void CloseTheCurrent(){
        this.login_back=(ImageView)this.findViewById(R.id.back_login) ;
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderDetailTwoActivity.this.finish();
            }
        });
    }

    /**
     * 点击删除/取消订单,弹出提示框进行确定
     */
    private void clickDel(){
        findViewById(R.id.delButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除/取消订单
                new DialogOrderCancel(OrderDetailTwoActivity.this){
                    @Override
                    public void clickTrue() {
                        // A new task for each confirmation, because a task that has already run
                        // cannot be executed again; assigning it to the field lets onDestroy see
                        // the latest one. "2" is sent as the "type" form field.
                        delOrCancel = new OrderDelOrCancel(OrderDetailTwoActivity.this);
                        delOrCancel.execute("2",orderId);
                    }
                }.show();
            }
        });
    }

    /**
     * 点击去支付
     */
    private void clickToPay(){
        findViewById(R.id.to_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(OrderDetailTwoActivity.this, OrderPayActivity.class);
                intent.putExtra("order_id",orderId);
                // The extra named "total" carries orderDetail's amount value, not its total value.
                intent.putExtra("total",orderDetail.getAmount());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts a running detail request, and AsyncTask then skips
        // onPostExecute, so no views of the destroyed screen are touched.
        orderDetailAction.cancel(true);
        // a delete or cancel that has started is let finish: onPreExecute closes this screen as it starts
        if (delOrCancel.getStatus() == AsyncTask.Status.PENDING) delOrCancel.cancel(true);
    }

    /**
     * Takes the order id as params[0] and always returns null; its whole output goes through the
     * activity fields orderDetail, idType and idNo.
     */
    public class OrderDetail extends AsyncTask<String, Void, String> {
        private Context mContext;

        public OrderDetail(Context context) {
            super();
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String orderId=params[0];
                Map<String, String> map = new HashMap<String, String>();
                map.put("orderId", orderId);
                // If the response has no integer "code", or no "data" object, the get, the cast or
                // the field reads throw, and the catch only logs the error; onPostExecute still
                // runs and shows whatever orderDetail already holds.
                jsonObject= OkHttpUtil.getInstance().postData("https://app.expo-app.example/order/Detail",map);
                if(jsonObject.optString("code")!=null) {
                    //请求成功
                    if ((Integer) jsonObject.get("code") == 200) {
                        JSONObject jsonObject1=jsonObject.optJSONObject("data");
                        // optString returns "" for a missing key, so absent fields appear as empty
                        // text; onPostExecute relies on "" for addr and discountsPrice to choose
                        // its fallback text.
                        orderDetail.setAddr(new JSONObject(jsonObject1.toString()).optString("addr"));
                        orderDetail.setAmount(new JSONObject(jsonObject1.toString()).optString("amount"));
                        orderDetail.setCreateTime(new JSONObject(jsonObject1.toString()).optString("createTime"));
                        orderDetail.setDiscountsPrice(new JSONObject(jsonObject1.toString()).optString("discountsPrice"));
                        orderDetail.setFlag(new JSONObject(jsonObject1.toString()).optString("flag"));
                        orderDetail.setFlag1(new JSONObject(jsonObject1.toString()).optString("flag1"));
                        orderDetail.setId(new JSONObject(jsonObject1.toString()).optString("id"));
                        orderDetail.setImg(new JSONObject(jsonObject1.toString()).optString("img"));
                        orderDetail.setName(new JSONObject(jsonObject1.toString()).optString("name"));
                        orderDetail.setPayTime(new JSONObject(jsonObject1.toString()).optString("payTime"));
                        orderDetail.setPayType(new JSONObject(jsonObject1.toString()).optString("payType"));
                        orderDetail.setPhone(new JSONObject(jsonObject1.toString()).optString("phone"));
                        orderDetail.setProductName(new JSONObject(jsonObject1.toString()).optString("productName"));
                        orderDetail.setProductPrice(new JSONObject(jsonObject1.toString()).optString("productPrice"));
                        orderDetail.setQuantity(new JSONObject(jsonObject1.toString()).optString("quantity"));
                        orderDetail.setSeriNo(new JSONObject(jsonObject1.toString()).optString("seriNo"));
                        orderDetail.setTotal(new JSONObject(jsonObject1.toString()).optString("total"));

                        // Read the same way, so both are "" when the response omits them.
                        idType = jsonObject1.optString("idType");
                        idNo = jsonObject1.optString("idNo");
                    } else {
                        //服务器异常
                        final String msg = jsonObject.optString("msg");
                        // A Toast has to be shown from the UI thread, so the server's "msg" is
                        // posted through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderDetailTwoActivity.this,msg,Toast.LENGTH_SHORT).show();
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
            // An empty address gets a fixed notice in site2, and the addrs_style block is hidden.
            if("".equals(orderDetail.getAddr())){
                ((TextView)findViewById(R.id.site2)).setText("虚拟商品，暂无收货地址");
                addrs_style.setVisibility(View.GONE);
            }else {
                ((TextView)findViewById(R.id.site2)).setText(orderDetail.getAddr());
            }

            // The card row is shown only when idNo is non-empty. idType "1" to "4" selects one of
            // four label strings, and any other value leaves the label empty. For example, idType
            // "2" with idNo "X123" shows the array_card2 text plus ":" and "X123".
            if("".equals(idNo) || idNo==null){
                card_style.setVisibility(View.GONE);
            }else {
                String card_name = "";
                if (idType.equals("1")) {
                    card_name = getResources().getString(R.string.array_card1);
                } else if (idType.equals("2")) {
                    card_name = getResources().getString(R.string.array_card2);
                } else if (idType.equals("3")) {
                    card_name = getResources().getString(R.string.array_card3);
                } else if (idType.equals("4")) {
                    card_name = getResources().getString(R.string.array_card4);
                }
                card_no.setText(card_name + ":");
                ((TextView) card_no_text).setText(idNo);
            }

            ((TextView)findViewById(R.id.flag)).setText(orderDetail.getFlag());
            ((TextView)findViewById(R.id.name)).setText(orderDetail.getName());
            ((TextView)findViewById(R.id.phone)).setText(orderDetail.getPhone());
            // Glide.with(this activity) ties the request to the activity's lifecycle, so the load
            // stops when the screen is destroyed.
            ImageView imageView = (ImageView) findViewById(R.id.order_img_left);
            Glide.with(OrderDetailTwoActivity.this).load(orderDetail.getImg()).apply(requestOptions).into(imageView);
            ((TextView)findViewById(R.id.title)).setText(orderDetail.getProductName());
            ((TextView)findViewById(R.id.money1)).setText("￥"+orderDetail.getProductPrice());
            ((TextView)findViewById(R.id.seriNo)).setText(orderDetail.getSeriNo());
            ((TextView)findViewById(R.id.time1)).setText(orderDetail.getCreateTime());
            ((TextView)findViewById(R.id.num)).setText("x"+orderDetail.getQuantity());
            ((TextView)findViewById(R.id.total)).setText("￥"+orderDetail.getTotal());
            TextView tvDis=((TextView)findViewById(R.id.discountsPrice));
            // An empty discount shows fixed text in place of a "￥" amount.
            if("".equals(orderDetail.getDiscountsPrice())){
                tvDis.setText("暂无优惠");
            }else {
                tvDis.setText("￥"+orderDetail.getDiscountsPrice());
            }

            ((TextView)findViewById(R.id.amount)).setText("￥"+orderDetail.getAmount());
        }
    }

    /**
     * Takes the operation type as params[0] and the order id as params[1], posts both to the order
     * edit endpoint, and reports the outcome by toast. It returns null and has no onPostExecute,
     * so the screen's data is not reloaded.
     */
    public class OrderDelOrCancel  extends AsyncTask<String, Void, String> {
        private Context mContext;

        public OrderDelOrCancel(Context context) {
            super();
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String type=params[0];
                String orderId=params[1];
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", type);
                map.put("orderId",orderId);
                jsonObject= OkHttpUtil.getInstance().postData("https://app.expo-app.example/order/edit",map);
                if(jsonObject.optString("code")!=null) {
                    //请求成功
                    if ((Integer) jsonObject.get("code") == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderDetailTwoActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        //服务器异常
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderDetailTwoActivity.this,msg,Toast.LENGTH_SHORT).show();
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
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request is sent, so the user is back on the
            // previous screen at once; the request and its toast run on after this activity has
            // gone.
            OrderDetailTwoActivity.this.finish();
        }
    }

}
