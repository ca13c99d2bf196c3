/*
 * Shows one order fetched from the server and lets the user delete or cancel it after confirming
 * in a dialog. onCreate reads orderId from the launching Intent and starts OrderDetail, which
 * posts it on a background thread, copies the reply's data object into orderDetail, idType and
 * idNo, and then writes those values into the views on the main thread. Confirming the dialog
 * starts OrderDelOrCancel, which closes the screen as it starts, posts to the edit endpoint and
 * toasts the result. onDestroy cancels the load, so a finished screen's views are not filled.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import net.landelio.chinajoy.dialog.DialogOrderDel;
import net.landelio.chinajoy.entity.MyOrderDetail;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONObject;

public class OrderDetailActivity extends LanguageBaseActivity {
    private ImageView login_back;
    /**
     * Written by OrderDetail.doInBackground and read only in its onPostExecute; if the request or
     * parsing fails, onPostExecute still reads whatever values it already held.
     */
    MyOrderDetail orderDetail = new MyOrderDetail();
    OrderDetail orderDetailAction = new OrderDetail(this);
    /**
     * Created up front so that onDestroy's status check always has a task, even when no delete was
     * confirmed; a task that was never executed stays PENDING.
     */
    OrderDelOrCancel delOrCancel = new OrderDelOrCancel(this);
    /**
     * Holds the latest server reply; both tasks overwrite it from their background threads.
     */
    private JSONObject jsonObject;
    private String orderId;
    private LinearLayout card_style;
    /**
     * Both are set only on a 200 reply and stay null otherwise, which onPostExecute treats as
     * having no ID card.
     */
    private String idType;
    private String idNo;
    private TextView card_no;
    private TextView card_no_text;
    private LinearLayout addrs_style;
    /**
     * Options for the order image: centre crop, the same default drawable as placeholder and on
     * error, no disk cache, and 8 passed to GlideRoundTransform.
     */
    RequestOptions options = new RequestOptions().centerCrop()
            .placeholder(R.mipmap.img_home_meeting_default)
            .error(R.mipmap.img_home_meeting_default)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(new GlideRoundTransform(8));
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // These four views are kept in fields because onPostExecute uses them; it looks up the
        // other views itself.
        card_no = findViewById(R.id.card_no);
        card_no_text = findViewById(R.id.card_no_text);
        card_style = findViewById(R.id.card_style);
        addrs_style = findViewById(R.id.addrs_style);
        Intent intent = getIntent();
        // The value is posted as is; a missing extra gives null.
        orderId = intent.getStringExtra("orderId");
        // A fresh task runs the load, because an AsyncTask instance can be executed only once.
        orderDetailAction = new OrderDetail(this);
        orderDetailAction.execute(orderId);
        CloseTheCurrent();
        clickDel();
    }

    /**
     * The back icon only finishes the activity, and onDestroy then cancels a load that is still
     * running.
     */
    private void CloseTheCurrent(){
        login_back=(ImageView)findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
    private void clickDel(){
        ((Button) findViewById(R.id.delButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the user confirms; only clickTrue starts the request.
                new DialogOrderDel(OrderDetailActivity.this) {
                    @Override
                    public void clickTrue() {
                        // A new task is needed for each confirmation, since a task runs once.
                        // Storing it in the field lets onDestroy check this task's status.
                        delOrCancel = new OrderDelOrCancel(OrderDetailActivity.this);
                        // Arrives in doInBackground as params[0] ("type") and params[1]
                        // ("orderId").
                        delOrCancel.execute("1",orderId);
                    }
                }.show();
            }
        });
    }
    /**
     * Called when activity destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so views of the
        // destroyed screen are not written; a load that has already finished is unaffected.
        orderDetailAction.cancel(true);
        // a delete or cancel that has started is let finish: onPreExecute closes this screen as it starts
        if (delOrCancel.getStatus() == AsyncTask.Status.PENDING) delOrCancel.cancel(true);
    }
 /**
  * Posts a type and an orderId to the order edit endpoint and reports the server's answer in a
  * toast; its result is always null.
  */
 public class OrderDelOrCancel extends AsyncTask<String,Void,String> {
    private Context mContext;

    public OrderDelOrCancel(Context context) {
        mContext = context;
    }
    @Override
    protected String doInBackground(String... params) {
        // These are read before the try, so a call with fewer than two params throws out of
        // doInBackground instead of being caught.
        String type = params[0];
        String orderId = params[1];
        try {
            Map<String, String> params1= new HashMap<String, String>();
            params1.put("type", type);
            params1.put("orderId", orderId);
            jsonObject = OkHttpUtil.getInstance().postData("https://app.shop-host.example/order/edit", params1);
            if(jsonObject.optString("code")!=null){
                // The cast needs "code" to be parsed as an Integer. Any other type throws and
                // lands in the catch, so no toast is shown.
                if ((int) jsonObject.get("code")==200){
                    // doInBackground has no Looper, so each toast is posted to the main thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(OrderDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    // optString returns "" when "msg" is absent, which gives an empty toast.
                    final String msg = jsonObject.optString("msg");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }catch (Exception e) {
            // Network and parse failures are only logged, so the user sees no message.
            e.printStackTrace();
        }
        return null;
    }
     @Override
     protected void onPreExecute() {
         super.onPreExecute();
         // This runs on the main thread before doInBackground. The request still goes out after
         // the screen closes, and its toasts use the finishing activity as their context.
         finish();
     }
 }

    /**
     * Loads the order detail and fills the views
     */
    public class OrderDetail extends AsyncTask<String,Void,String> {
        private Context mContext;

        public OrderDetail(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String orderId = params[0];
                Map<String, String> params1= new HashMap<String, String>();
                params1.put("orderId", orderId);
                // This writes the jsonObject field shared by both tasks.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.shop-host.example/order/Detail", params1);
                if(jsonObject.optString("code")!=null){
                    if ((int) jsonObject.get("code")==200){
                        // If the reply has no "data" object, data is null and the next line
                        // throws; the catch leaves orderDetail as it was.
                        JSONObject data = jsonObject.optJSONObject("data");
                        // optString gives "" for a missing key, which is why onPostExecute tests
                        // addr and discountsPrice against "".
                        orderDetail.setAddr(new JSONObject(data.toString()).optString("addr"));
                        orderDetail.setAmount(new JSONObject(data.toString()).optString("amount"));
                        orderDetail.setCreateTime(new JSONObject(data.toString()).optString("createTime"));
                        orderDetail.setDiscountsPrice(new JSONObject(data.toString()).optString("discountsPrice"));
                        orderDetail.setFlag(new JSONObject(data.toString()).optString("flag"));
                        orderDetail.setFlag1(new JSONObject(data.toString()).optString("flag1"));
                        orderDetail.setId(new JSONObject(data.toString()).optString("id"));
                        orderDetail.setImg(new JSONObject(data.toString()).optString("img"));
                        orderDetail.setName(new JSONObject(data.toString()).optString("name"));
                        orderDetail.setPayTime(new JSONObject(data.toString()).optString("payTime"));
                        orderDetail.setPayType(new JSONObject(data.toString()).optString("payType"));
                        orderDetail.setPhone(new JSONObject(data.toString()).optString("phone"));
                        orderDetail.setProductName(new JSONObject(data.toString()).optString("productName"));
                        orderDetail.setProductPrice(new JSONObject(data.toString()).optString("productPrice"));
                        orderDetail.setQuantity(new JSONObject(data.toString()).optString("quantity"));
                        orderDetail.setSeriNo(new JSONObject(data.toString()).optString("seriNo"));
                        orderDetail.setTotal(new JSONObject(data.toString()).optString("total"));
                        // The ID values go into activity fields rather than into orderDetail, and
                        // only onPostExecute reads them.
                        idType = data.optString("idType");
                        idNo = data.optString("idNo");
                    }else{
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty address shows the fixed no-address text and hides addrs_style; any other
            // value is shown as it is.
            if("".equals(orderDetail.getAddr())){
                TextView site2 = findViewById(R.id.site2);
                site2.setText("虚拟商品，暂无收货地址");
                addrs_style.setVisibility(View.GONE);
            }else{
                TextView site2 = findViewById(R.id.site2);
                site2.setText(orderDetail.getAddr());
            }
            // The null check covers a failed load; "".equals comes first and is false for null.
            if("".equals(idNo) || idNo == null){
                card_style.setVisibility(View.GONE);
            }else{
                String cardType;
                // Here idNo is non-empty, so idType was set from the same reply. For example, "2"
                // gives the array_card2 string, so the label reads that text plus ":", while "5"
                // leaves cardType empty and the label is just ":".
                if(idType.equals("1")) {
                    cardType = getResources().getString(R.string.array_card1);
                } else if (idType.equals("2")) {
                    cardType = getResources().getString(R.string.array_card2);
                } else if (idType.equals("3")) {
                    cardType = getResources().getString(R.string.array_card3);
                } else if (idType.equals("4")) {
                    cardType = getResources().getString(R.string.array_card4);
                }else{
                    cardType = "";
                }
                card_no.setText(cardType + ":");
                card_no_text.setText(idNo);
            }
            ((TextView) findViewById(R.id.flag)).setText(orderDetail.getFlag());
            ((TextView) findViewById(R.id.name)).setText(orderDetail.getName());
            ((TextView) findViewById(R.id.phone)).setText(orderDetail.getPhone());
            ImageView imgView = (ImageView) findViewById(R.id.order_img_left);
            // The default drawable from options shows while the image loads and when the URL is
            // empty or fails.
            Glide.with(OrderDetailActivity.this).load(orderDetail.getImg()).apply(options).into(imgView);
            ((TextView) findViewById(R.id.title)).setText(orderDetail.getProductName());
            ((TextView) findViewById(R.id.money1)).setText("￥"+orderDetail.getProductPrice());
            ((TextView) findViewById(R.id.seriNo)).setText(orderDetail.getSeriNo());
            ((TextView) findViewById(R.id.time1)).setText(orderDetail.getCreateTime());
            ((TextView) findViewById(R.id.payType)).setText(orderDetail.getPayType());
            ((TextView) findViewById(R.id.time2)).setText(orderDetail.getPayTime());
            ((TextView) findViewById(R.id.num)).setText("x"+orderDetail.getQuantity());
            ((TextView) findViewById(R.id.total)).setText("￥"+orderDetail.getTotal());
            // An empty discount shows fixed text; otherwise the value is prefixed with ￥, so "5"
            // gives "￥5". Quantity is shown the same way with an "x" prefix, so "3" gives "x3".
            TextView discountsPrice = findViewById(R.id.discountsPrice);
            if("".equals(orderDetail.getDiscountsPrice())){
                discountsPrice.setText("暂无优惠");
            }else{
                discountsPrice.setText("￥"+orderDetail.getDiscountsPrice());
            }
            ((TextView) findViewById(R.id.amount)).setText("￥"+orderDetail.getAmount());
        }
    }
}
