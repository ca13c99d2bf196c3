/*
 * Shows the result of a paid order and, when requested, the ticket holder's name, ID number and
 * binding state, with buttons to bind the ticket, view the order, go home or close. The data comes
 * from one of two sources: bundle extras when "orderId" is present, or, when a "refflag" extra is
 * present, an Orderstate request that posts couponId and fills the same views from the response.
 * orderId, couponId and title are shared fields that the click listeners read at click time.
 * Orderstate can replace couponId before the binding button is pressed. The views must be looked
 * up in onCreate before orderData or selectAll runs.
 */
package net.landelio.chinajoy.ui.shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.ui.personal.MyTicketBindingActivity;
import net.landelio.chinajoy.ui.personal.OrderDetailActivity;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSuccessActivity extends LanguageBaseActivity {
    private Button btn_bd,callback_sy,order_detail_look_click;
    private ImageView login_back;
    private TextView pay_name,pay_id_no,bing_ding_style;
    private RelativeLayout pay_content;
    private JSONObject jsonObject;
    private String orderId,couponId,flag,title,amount,name,idNo,msg,sign;
    /**
     * Starting with an instance means onDestroy always has a task to cancel, even when no request
     * was made.
     */
    private Orderstate orderstate = new Orderstate();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        pay_content =(RelativeLayout) findViewById(R.id.pay_content);
        pay_name = (TextView) findViewById(R.id.pay_name);
        btn_bd = (Button) findViewById(R.id.btn_bd);
        pay_id_no = (TextView) findViewById(R.id.pay_id_no);
        bing_ding_style = (TextView) findViewById(R.id.bing_ding_style);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            orderId =  bundle.getString("orderId");
            // An absent or empty orderId skips all display from extras, so the views keep their
            // layout defaults.
            if(orderId != null && !"".equals(orderId)){
                 flag = bundle.getString("flag") ;
                title = bundle.getString("title");
                 amount =  bundle.getString("amount");
                name =  bundle.getString("name");
                idNo =  bundle.getString("idNo");
                msg =  bundle.getString("msg");
                couponId = bundle.getString("couponId");
                sign = bundle.getString("sign");
                orderData(title,amount);
                // Only sign "1" reveals the holder panel; any other value leaves pay_content as
                // the layout sets it.
                if("1".equals(sign)){
                    pay_content.setVisibility(View.VISIBLE);
                    selectAll();
                }
            }
        }
        // This check is independent of the bundle path. If both paths apply, the server response
        // later overwrites the views already filled from extras.
        String refflag = intent.getStringExtra("refflag");
        if(refflag != null && !"".equals(refflag)){
            couponId = intent.getStringExtra("couponId");
            orderId = intent.getStringExtra("orderId");
            orderstate = new Orderstate();
            orderstate.execute();
        }
        CloseTheCurrent();//关闭
        clickLookdy();//查看订单详情
        clickCallbacksy();//返回首页
        clickBtn();
    }

    private void orderData(String title,String total){
        TextView orderTitle = (TextView)findViewById(R.id.title);
        TextView orderTotal = (TextView)findViewById(R.id.money);
        orderTitle.setText(title);
        // The yuan sign is prepended, so an amount of "99.00" shows as "￥99.00".
        orderTotal.setText("￥"+total);
    }

    private void selectAll(){
        pay_name.setText(name);
        pay_id_no.setText(getResources().getString(R.string.card_no)+idNo);
        // An empty message falls back to the default binding-success text; any other message is
        // shown as sent.
        if("".equals(msg)){
            bing_ding_style.setText(R.string.bing_ding_sue);
        }else{
            bing_ding_style.setText(msg);
        }
        // Flag "0" turns the status green and hides the bind button; every other value keeps the
        // button visible.
        if(flag.equals("0")){
            bing_ding_style.setTextColor(getResources().getColor(R.color.colorGreen));
            btn_bd.setVisibility(View.GONE);
        }else{
            btn_bd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The extras are read when the button is tapped, so a couponId replaced by Orderstate is the
     * one sent. The title always comes from the launch extras.
     */
    private void clickBtn(){
        btn_bd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderSuccessActivity.this,MyTicketBindingActivity.class);
                intent.putExtra("couponId",couponId);
                intent.putExtra("orderId",orderId);
                intent.putExtra("title",title);
                startActivity(intent);
            }
        });
    }
    /**
     * 关闭界面
     */
    private void CloseTheCurrent() {
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }

        });
    }
    /**
     * 查看订单详情
     */
    private void clickLookdy() {
        order_detail_look_click = (Button) findViewById(R.id.order_detail_look_click);
        order_detail_look_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到订单详情
                Intent intent = new Intent(OrderSuccessActivity.this,OrderDetailActivity.class);
                intent.putExtra("orderId",orderId);
                startActivity(intent);
            }
        });
    }
    /**
     * 返回首页
     */
    private void clickCallbacksy(){
        callback_sy = (Button) findViewById(R.id.callback_sy);
        callback_sy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderSuccessActivity.this,NavButtonActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // AsyncTask.cancel(true) interrupts the worker if it is running, and a cancelled task
        // skips onPostExecute, so no view is touched after destruction.
        orderstate.cancel(true);
    }

    /**
     * Posts couponId with typeFlag "1" and returns the response text, or null after a
     * JSONException. onPostExecute fills the holder panel only when the code is "200".
     */
    public class Orderstate extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("couponId",couponId);
                map.put("typeFlag","1");
                jsonObject = OkHttpUtil.getInstance().postData("https://app.fairshop.example/payment/porderSucc", map);


            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // A null result means the request failed, and nothing on screen changes.
            if (jsonStr == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A missing "data" key makes get throw, which is caught below, so the code is
                // never checked and no view changes.
                JSONObject jsonObjectData = (JSONObject) jsonObject.get("data");
                String code = jsonObject.optString("code");
                if(code.equals("200")){
                    pay_content.setVisibility(View.VISIBLE);
                    pay_name.setText(jsonObjectData.optString("name"));
                    pay_id_no.setText(getResources().getString(R.string.card_no)+jsonObjectData.optString("idNo"));
                    // Unlike selectAll, both branches show the default success text here; the flag
                    // decides only the colour and the button.
                    if(jsonObjectData.optString("flag").equals("0")){
                        bing_ding_style.setText(getResources().getString(R.string.bing_ding_sue));
                        bing_ding_style.setTextColor(getResources().getColor(R.color.colorGreen));
                        btn_bd.setVisibility(View.GONE);
                    }else{
                        btn_bd.setVisibility(View.VISIBLE);
                        bing_ding_style.setText(getResources().getString(R.string.bing_ding_sue));
                    }
                    // Keeps the server's couponId so that the binding button sends it.
                    couponId = jsonObjectData.optString("couponId");
                    orderData(jsonObjectData.optString("title"),jsonObjectData.optString("amount"));
                }
            } catch (JSONException e) {
                e.printStackTrace();;
            }
        }
    }
}
