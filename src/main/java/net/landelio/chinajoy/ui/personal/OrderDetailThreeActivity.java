/*
 * Shows one order fetched from the server and lets the user delete or cancel it after a dialog
 * confirmation, with a layout that has no ID-card or address section to hide. onCreate takes
 * orderId from the Intent and starts OrderDetail, whose background step fills orderDetail from the
 * reply and whose main-thread step writes the views. Confirming the dialog runs OrderDelOrCancel,
 * which finishes the screen, posts to the edit endpoint and toasts the result. onDestroy cancels
 * the load.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class OrderDetailThreeActivity extends LanguageBaseActivity {
    private ImageView login_back;
    /**
     * Filled only in OrderDetail.doInBackground; onPostExecute also runs after a failed request
     * and shows whatever the object already held.
     */
    MyOrderDetail orderDetail = new MyOrderDetail();
    OrderDetail orderDetailAction = new OrderDetail(this);
    /**
     * Created up front so that the PENDING check in onDestroy has a task even when the user never
     * confirmed a delete.
     */
    OrderDelOrCancel delOrCancel = new OrderDelOrCancel(this);
    /**
     * Both tasks overwrite this from their background threads.
     */
    private JSONObject jsonObject;
    private String orderId;
    /**
     * Same image options as the other order screen, but with the small store drawable as
     * placeholder and error image.
     */
    RequestOptions options = new RequestOptions().centerCrop()
            .placeholder(R.mipmap.img_store_default_small)
            .error(R.mipmap.img_store_default_small)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(new GlideRoundTransform(8));
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_three);
        Intent intent = getIntent();
        // A missing extra gives null, and that null is posted as is.
        orderId = intent.getStringExtra("orderId");
        // A fresh task is needed because an AsyncTask instance executes only once.
        orderDetailAction = new OrderDetail(this);
        orderDetailAction.execute(orderId);
        CloseTheCurrent();
        clickDel();
    }

    private void CloseTheCurrent(){
        // Finishing here triggers onDestroy, which cancels a load still in flight.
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
                // Only clickTrue, reached when the user confirms, creates and runs the request.
                new DialogOrderDel(OrderDetailThreeActivity.this) {
                    @Override
                    public void clickTrue() {
                        // Replaced on each confirmation, because a task runs once and onDestroy
                        // must check the latest one.
                        delOrCancel = new OrderDelOrCancel(OrderDetailThreeActivity.this);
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
        // A cancelled task gets onCancelled instead of onPostExecute, so a destroyed screen's
        // views are left alone.
        orderDetailAction.cancel(true);
        // a delete or cancel that has started is let finish: onPreExecute closes this screen as it starts
        if (delOrCancel.getStatus() == AsyncTask.Status.PENDING) delOrCancel.cancel(true);
    }
 /**
  * Sends type and orderId to the edit endpoint and shows the server's answer as a toast; it always
  * returns null.
  */
 public class OrderDelOrCancel extends AsyncTask<String,Void,String> {
    private Context mContext;

    public OrderDelOrCancel(Context context) {
        mContext = context;
    }
    @Override
    protected String doInBackground(String... params) {
        // Read outside the try, so fewer than two params throws instead of being caught.
        String type = params[0];
        String orderId = params[1];
        try {
            Map<String, String> params1= new HashMap<String, String>();
            params1.put("type", type);
            params1.put("orderId", orderId);
            jsonObject = OkHttpUtil.getInstance().postData("https://app.shop-host.example/order/edit", params1);
            if(jsonObject.optString("code")!=null){
                // The cast works only when "code" is parsed as an Integer; any other type goes to
                // the catch with no toast.
                if ((int) jsonObject.get("code")==200){
                    // A background thread has no Looper, so each toast is posted to the main thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(OrderDetailThreeActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    // Absent "msg" becomes "", giving an empty toast.
                    final String msg = jsonObject.optString("msg");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(OrderDetailThreeActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }catch (Exception e) {
            // Failures are only logged and no toast is shown.
            e.printStackTrace();
        }
        return null;
    }
     @Override
     protected void onPreExecute() {
         super.onPreExecute();
         // Runs on the main thread before the request, so the screen closes at once while the
         // request continues.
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
                jsonObject = OkHttpUtil.getInstance().postData("https://app.shop-host.example/order/Detail", params1);
                if(jsonObject.optString("code")!=null){
                    if ((int) jsonObject.get("code")==200){
                        // A reply with no "data" object makes data null; the following call then
                        // throws into the catch, and orderDetail stays unchanged.
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Missing keys become "" through optString; payType and payTime are stored
                        // but not shown by this screen.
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
                    }else{
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(OrderDetailThreeActivity.this, msg, Toast.LENGTH_SHORT).show();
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
            // An empty address shows the fixed no-address text and keeps the same view; here no
            // section is hidden.
            if("".equals(orderDetail.getAddr())){
                TextView site2 = findViewById(R.id.site2);
                site2.setText("虚拟商品，暂无收货地址");
            }else{
                TextView site2 = findViewById(R.id.site2);
                site2.setText(orderDetail.getAddr());
            }
            ((TextView) findViewById(R.id.flag)).setText(orderDetail.getFlag());
            ((TextView) findViewById(R.id.name)).setText(orderDetail.getName());
            ((TextView) findViewById(R.id.phone)).setText(orderDetail.getPhone());
            ImageView imgView = (ImageView) findViewById(R.id.order_img_left);
            // A failed or empty image URL falls back to the drawable set in options.
            Glide.with(OrderDetailThreeActivity.this).load(orderDetail.getImg()).apply(options).into(imgView);
            ((TextView) findViewById(R.id.title)).setText(orderDetail.getProductName());
            ((TextView) findViewById(R.id.money1)).setText("￥"+orderDetail.getProductPrice());
            ((TextView) findViewById(R.id.seriNo)).setText(orderDetail.getSeriNo());
            ((TextView) findViewById(R.id.time1)).setText(orderDetail.getCreateTime());
            ((TextView) findViewById(R.id.num)).setText("x"+orderDetail.getQuantity());
            ((TextView) findViewById(R.id.total)).setText("￥"+orderDetail.getTotal());
            TextView discountsPrice = findViewById(R.id.discountsPrice);
            // An empty discount shows fixed text in place of a ￥ amount.
            if("".equals(orderDetail.getDiscountsPrice())){
                discountsPrice.setText("暂无优惠");
            }else{
                discountsPrice.setText("￥"+orderDetail.getDiscountsPrice());
            }
            ((TextView) findViewById(R.id.amount)).setText("￥"+orderDetail.getAmount());
        }
    }
}
