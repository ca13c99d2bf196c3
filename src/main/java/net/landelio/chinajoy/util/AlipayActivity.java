/*
 * Gets a payment order string from a fixed server endpoint on a background thread, then hands it
 * to the Alipay SDK on the UI thread and reports the payment result with toasts. The activity sets
 * no layout of its own; it starts one payment when created.
 */
package net.landelio.chinajoy.util;

import android.os.Bundle;
import android.widget.Toast;

import com.tsy.sdk.pay.alipay.Alipay;

import net.landelio.chinajoy.ui.LanguageBaseActivity;

import org.json.JSONObject;

public class AlipayActivity extends LanguageBaseActivity {

    private String url = "http://203.0.113.160:8080/app/payment!gotAlipayOrderStringData2.action";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject res = OkHttpReleaseUtil.getInstance().getData(url);
                    // A null reply skips payment silently. A reply without data.orderString
                    // throws, and the catch below only prints the trace, so the user sees nothing.
                    if (res != null) {
                        final String pay_param = res.getJSONObject("data").getString("orderString");
                        // The SDK call is posted back to the UI thread because the request ran on
                        // the worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doAlipay(pay_param);
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    private void doAlipay(String params) {
        // Each callback only shows a toast using the application context; nothing else reacts to
        // the payment outcome.
        Alipay alipay = new Alipay(this, params, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                Toast.makeText(getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDealing() {
                Toast.makeText(getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int error_code) {
                // Codes 1, 2 and 3 get specific messages, and any other code falls through to the
                // generic error toast.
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
}
