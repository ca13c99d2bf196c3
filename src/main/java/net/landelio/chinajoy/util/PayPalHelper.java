/*
 * Turns order items into one PayPal payment and reads its outcome. doPayPalPay sums quantity times
 * unit price and joins the item names. It passes the amount in USD with two decimals to
 * PayPalStandIn.paymentIntent and starts that screen for a result. The calling activity must
 * forward its onActivityResult arguments to confirmPayResult, which maps the result code and
 * confirmation state onto one DoResult callback. The helper is a single shared instance with no
 * mutable state.
 */
package net.landelio.chinajoy.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.paypal.PayPalStandIn;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

/**
 * PayPal 支付:把订单交给 PayPal 的支付页面,在 onActivityResult 里解读结果。
 * 本项目里 PayPal 由替身 com.paypal.PayPalStandIn 代替,它总是回答"未支付"(取消)。
 */
public class PayPalHelper {

    private static final String TAG = "PayPalHelper";
    /** 支付页面的请求码 */
    public static final int REQUEST_CODE_PAYMENT = 9001;
    /** 支付页面给出的确认信息(state 为 approved 才算支付成功) */
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    /** 支付配置无效时的结果码 */
    public static final int RESULT_EXTRAS_INVALID = Activity.RESULT_FIRST_USER + 1;

    private static final String CURRENCY = "USD";
    private static final PayPalHelper instance = new PayPalHelper();

    public interface DoResult {
        /** 支付已确认 */
        void confirmSuccess(String state);

        /** 支付未确认(网络或服务错误) */
        void confirmNetWorkError();

        /** 用户取消 */
        void customerCanceled();

        void confirmFuturePayment();

        /** 支付参数无效 */
        void invalidPaymentConfiguration();
    }

    private PayPalHelper() {
    }

    public static PayPalHelper getInstance() {
        return instance;
    }

    /** PayPal 的后台服务:替身不需要服务,这里只记录 */
    public void startPayPalService(Activity activity) {
        Log.i(TAG, "PayPal stand-in: no service to start for " + activity.getClass().getSimpleName());
    }

    /**
     * 发起支付。orders 每项含 number(数量)、unitprice(单价)、name(商品名)、apporderId(订单号)。
     */
    public void doPayPalPay(Activity activity, List<Map> orders) {
        BigDecimal total = BigDecimal.ZERO;
        StringBuilder description = new StringBuilder();
        for (Map item : orders) {
            try {
                // A missing key becomes "null" through String.valueOf and throws
                // NumberFormatException, so that item adds nothing to the total, but its name is
                // still added to the description.
                BigDecimal number = new BigDecimal(String.valueOf(item.get("number")));
                BigDecimal price = new BigDecimal(String.valueOf(item.get("unitprice")));
                // BigDecimal keeps the sum exact. For example, 3 × "1.005" gives 3.015, which
                // becomes "3.02" after the HALF_UP rounding below; an empty list gives "0.00".
                total = total.add(number.multiply(price));
            } catch (NumberFormatException e) {
                Log.w(TAG, "bad item " + item, e);
            }
            if (description.length() > 0) description.append(", ");
            description.append(item.get("name"));
        }
        // toPlainString keeps large or small totals out of exponent notation.
        Intent intent = PayPalStandIn.paymentIntent(activity, total.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                CURRENCY, description.toString());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
        } catch (ActivityNotFoundException e) {
            // If no screen handles the intent, nothing is started and no DoResult callback will
            // follow.
            Log.e(TAG, "PayPal payment screen not found", e);
        }
    }

    /** 解读支付页面的结果;不是支付请求码时不处理 */
    public void confirmPayResult(Activity activity, int requestCode, int resultCode, Intent data, DoResult doResult) {
        // Results for other request codes, and calls with no DoResult, are ignored, so an activity
        // can forward every result here.
        if (requestCode != REQUEST_CODE_PAYMENT || doResult == null) return;
        if (resultCode == Activity.RESULT_OK) {
            // An OK result with no data, or with any state other than "approved", is reported as
            // confirmNetWorkError rather than success.
            String state = data == null ? null : data.getStringExtra(EXTRA_RESULT_CONFIRMATION);
            if ("approved".equals(state)) {
                doResult.confirmSuccess(state);
            } else {
                doResult.confirmNetWorkError();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            doResult.customerCanceled();
        } else if (resultCode == RESULT_EXTRAS_INVALID) {
            doResult.invalidPaymentConfiguration();
        } else {
            // Any result code not matched above is also treated as a confirmation error.
            doResult.confirmNetWorkError();
        }
    }
}
