package net.landelio.chinajoy.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.ThreadPoolExecutor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.paypal.PayPalStandIn;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.personal.OrderDetailActivity;
import net.landelio.chinajoy.ui.shop.OrderConfirmActivity;
import net.landelio.chinajoy.ui.shop.OrderDummyActivity;
import net.landelio.chinajoy.ui.shop.OrderPayActivity;
import net.landelio.chinajoy.ui.shop.OrderSuccessActivity;
import net.landelio.chinajoy.util.PayPalHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ordering goods or a ticket with a promo code, then paying for it. */
public class OrderTest extends ShopAppTest {

    /**
     * Typing replaces the code in the field. An empty code takes the discount off again, as the
     * first test checks.
     */
    static void promo(Activity order, String code) {
        type(order, R.id.edit_order_confirm, code);
    }

    /** Fills the holder of a ticket order: name, phone, ID type (2) and number. */
    public static void holder(Activity order, String idNo) {
        // The form is filled only once its product title has loaded.
        waitUntil("the order form", () -> !text(order, R.id.shop_title).isEmpty());
        type(order, R.id.edit_name, "王小明");
        type(order, R.id.edit_num, "13800000001");
        click(order, R.id.select_card);
        // The option btnPickByTake1 is stored as idType "2" and shown as 港澳台胞证.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPickByTake1).performClick();
        type(order, R.id.card_no, idNo);
    }

    @Test
    public void aTicketIsOrderedForItsHolderWithAPromoCode() throws Exception {
        login("13800000001", "abc12345");
        // Shop tab 0 (tickets) with 10 rows, row 0: a ticket at 80 whose form is
        // OrderDummyActivity.
        Activity order = buy(0, 10, 0);
        assertTrue(order instanceof OrderDummyActivity);
        holder(order, "E12345678");
        assertEquals(View.VISIBLE, order.findViewById(R.id.card_style).getVisibility());
        assertEquals("港澳台胞证", text(order, R.id.card));

        // NOPE is an unknown code, TOY20 exists but not for this product, and EXPO10 takes 10 off
        // 80 to give 70.0.
        promo(order, "NOPE");
        waitUntil("the refusal", () -> "优惠码无效".equals(toast()));
        promo(order, "TOY20");
        waitUntil("the code not fitting", () -> "优惠码暂不适用于当前商品".equals(toast()));
        promo(order, "EXPO10");
        waitUntil("the discount", () -> "-￥10".equals(text(order, R.id.confirm_text_monitor1)));
        assertEquals("70.0", text(order, R.id.total_money));
        promo(order, "");
        waitUntil("no discount", () -> "80.0".equals(text(order, R.id.total_money)));
        assertEquals("", text(order, R.id.confirm_text_monitor1));
        promo(order, "EXPO10");
        waitUntil("the discount again", () -> "70.0".equals(text(order, R.id.total_money)));
        // A second ticket gives 2 × 80 − 10 = 150.0, so the discount is taken only once per order.
        click(order, R.id.add_num);
        assertEquals("150.0", text(order, R.id.total_money));

        click(order, R.id.order_confirm_click);
        Activity pay = next();
        assertTrue(pay instanceof OrderPayActivity);
        waitUntil("the pay screen", () -> "确认支付 ￥150.0".equals(text(pay, R.id.order_pay_btn_click)));
        assertEquals("E12345678", text(pay, R.id.card_no_text));
        assertEquals("EXPO10", text(pay, R.id.code1));
        // The stored order holds product 101, quantity 2, idType 2, discount id 1 and flag1 1,
        // which means unpaid.
        JsonObject stored = lastOrder("1");
        assertEquals("101", stored.get("productId").getAsString());
        assertEquals(2, stored.get("quantity").getAsInt());
        assertEquals("2", stored.get("idType").getAsString());
        assertEquals(1, stored.get("discountsId").getAsInt());
        assertEquals("1", stored.get("flag1").getAsString());
    }

    @Test
    public void goodsAreOrderedToTheAddressGiven() throws Exception {
        login("13800000002", "abc12345");
        // Shop tab 3 (collectibles) with 3 rows, row 0. The total of 211.0 already includes a
        // freight of 12.
        Activity order = buy(3, 3, 0);
        assertTrue(order instanceof OrderConfirmActivity);
        waitUntil("the total with freight", () -> "211.0".equals(text(order, R.id.total_money)));
        type(order, R.id.edit_name, "李华");
        type(order, R.id.edit_num, "13800000002");
        // Without an address the submit is refused with a toast, and no order of user 2 is stored.
        click(order, R.id.order_confirm_click);
        assertEquals("请完善订单信息", toast());
        assertNull(lastOrder("2"));

        // The code is typed in lower case and still applies, taking 20 off: 211 − 20 = 191.0.
        promo(order, "toy20");
        waitUntil("the discount", () -> "191.0".equals(text(order, R.id.total_money)));
        type(order, R.id.edit_site, "上海市浦东新区龙阳路2345号");
        click(order, R.id.order_confirm_click);
        Activity pay = next();
        waitUntil("the pay screen", () -> "确认支付 ￥191.0".equals(text(pay, R.id.order_pay_btn_click)));
        assertEquals("上海市浦东新区龙阳路2345号", text(pay, R.id.site2));
        assertEquals("￥12", text(pay, R.id.name_freight));
        assertEquals("上海市浦东新区龙阳路2345号", lastOrder("2").get("addr").getAsString());
    }

    /** A promo code worth 5.5, for every kind of goods; the caller takes it out again. */
    private static JsonObject centsOff() {
        // The types "1,2,3,4" let this code apply to tickets and goods alike. The caller removes
        // it in a finally block so that other tests do not see it.
        JsonObject cents = new JsonObject();
        cents.addProperty("id", 3);
        cents.addProperty("code", "CENTS");
        cents.addProperty("price", "5.5");
        cents.addProperty("types", "1,2,3,4");
        server.store.list("discounts").add(cents);
        return cents;
    }

    @Test
    public void aDiscountWithCentsIsTakenOffATicketsTotal() throws Exception {
        JsonObject cents = centsOff();
        try {
            login("13800000001", "abc12345");
            Activity order = buy(0, 10, 0);
            holder(order, "E12345678");
            promo(order, "CENTS");
            // 80 − 5.5 = 74.5, so the half unit is kept when the discount is subtracted.
            waitUntil("the discount", () -> "74.5".equals(text(order, R.id.total_money)));
        } finally {
            server.store.list("discounts").remove(cents);
        }
    }

    @Test
    public void aDiscountWithCentsIsTakenOffGoodsTotal() throws Exception {
        JsonObject cents = centsOff();
        try {
            login("13800000002", "abc12345");
            Activity order = buy(3, 3, 0);
            waitUntil("the total with freight", () -> "211.0".equals(text(order, R.id.total_money)));
            promo(order, "cents");
            // The code is typed in lower case: 211 − 5.5 = 205.5.
            waitUntil("the discount", () -> "205.5".equals(text(order, R.id.total_money)));
        } finally {
            server.store.list("discounts").remove(cents);
        }
    }

    @Test
    public void goodsSoldOutWhileTheFormWasOpenAreRefusedAndNoPayScreenOpens() throws Exception {
        login("13800000002", "abc12345");
        Activity order = buy(3, 3, 0);
        waitUntil("the total with freight", () -> "211.0".equals(text(order, R.id.total_money)));
        type(order, R.id.edit_name, "李华");
        type(order, R.id.edit_num, "13800000002");
        type(order, R.id.edit_site, "上海市浦东新区龙阳路2345号");
        // Two items are asked for. Lowering the stock of goods 401 to 1 after the form has loaded
        // makes the server refuse with 库存不足.
        click(order, R.id.add_num);
        JsonObject goods = server.store.find("goods", "id", "401");
        JsonElement stock = goods.get("max");
        goods.addProperty("max", 1); // others bought the rest meanwhile
        try {
            click(order, R.id.order_confirm_click);
            waitUntil("the refusal", () -> "库存不足".equals(toast()));
        } finally {
            goods.add("max", stock);
        }
        // the reply's task ends after its toast
        waitUntil("the save to end", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Once no AsyncTask is running and the main looper is idle, no activity may have been
        // started, so the refusal opened no pay screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theBillingStandInsLeaveTheOrderUnpaidUntilATestApprovesIt() throws Exception {
        login("13800000001", "abc12345");
        // Shop tab 2, row 0 of 2: a three-day ticket at 200, which needs a holder.
        Activity order = buy(2, 2, 0);
        holder(order, "110101199001011234");
        click(order, R.id.order_confirm_click);
        Activity pay = next();
        waitUntil("the pay screen", () -> "确认支付 ￥200.0".equals(text(pay, R.id.order_pay_btn_click)));
        JsonObject stored = lastOrder("1");

        click(pay, R.id.order_pay_btn_click);
        waitUntil("WeChat Pay's answer", () -> "未安装微信或微信版本过低".equals(toast()));
        click(pay, R.id.aliPay);
        click(pay, R.id.order_pay_btn_click);
        waitUntil("Alipay's answer", () -> "支付失败:网络连接错误".equals(toast()));
        click(pay, R.id.paypay_pay);
        click(pay, R.id.order_pay_btn_click);
        Intent payPal = shadowOf(pay).getNextStartedActivityForResult().intent;
        Activity standIn = Robolectric.buildActivity(PayPalStandIn.class, payPal).setup().get();
        shadowOf(pay).receiveResult(payPal, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        assertEquals("支付已取消", toast());
        assertEquals("1", stored.get("flag1").getAsString());

        // the test, not the stand-in, answers as PayPal does for a payment made
        click(pay, R.id.order_pay_btn_click);
        // The test delivers RESULT_OK with a confirmation extra itself. Earlier started activities
        // are cleared first, so next() returns the success screen.
        payPal = shadowOf(pay).getNextStartedActivityForResult().intent;
        shadowOf(pay).receiveResult(payPal, Activity.RESULT_OK,
                new Intent().putExtra(PayPalHelper.EXTRA_RESULT_CONFIRMATION, "approved"));
        shadowOf(app()).clearNextStartedActivities();
        Activity done = next();
        assertTrue(done instanceof OrderSuccessActivity);
        // The order is now paid (flag1 2). The success screen shows the price, the ID number and
        // the bound state and hides the bind button; its detail link opens an order paid with
        // PayPal.
        assertEquals("2", stored.get("flag1").getAsString());
        assertEquals("专业观众证（三日）", text(done, R.id.title));
        assertEquals("￥200", text(done, R.id.money));
        assertEquals("证件号码：110101199001011234", text(done, R.id.pay_id_no));
        assertEquals("绑定成功", text(done, R.id.bing_ding_style));
        assertEquals(View.GONE, done.findViewById(R.id.btn_bd).getVisibility());
        click(done, R.id.order_detail_look_click);
        Activity detail = next();
        assertTrue(detail instanceof OrderDetailActivity);
        waitUntil("the paid order", () -> "已付款".equals(text(detail, R.id.flag)));
        assertEquals("PayPal", text(detail, R.id.payType));
    }

    @Test
    public void theTicketScreenOpensThePayResultWithoutASign() throws Exception {
        login("13800000001", "abc12345");
        // Stores a coupon of user 1 for order 9001 with flag 1, then opens the success screen with
        // couponId, orderId and refflag. The screen shows the coupon's holder and product and the
        // price 150.
        JsonObject ticket = new JsonObject();
        for (String[] f : new String[][] {{"id", "5555"}, {"user", "1"}, {"orderId", "9001"}, {"productName", "两日通票 8月1-2日"},
                {"name", "王小明"}, {"idNo", "110101199001011234"}}) {
            ticket.addProperty(f[0], f[1]);
        }
        ticket.addProperty("flag", 1);
        server.store.list("coupons").add(ticket);
        // as MyTicketBindingActivity starts it after binding a holder
        Activity done = start(new Intent(app(), OrderSuccessActivity.class)
                .putExtra("couponId", "5555").putExtra("orderId", "9001").putExtra("refflag", "1"));
        waitUntil("the ticket's holder", () -> "王小明".equals(text(done, R.id.pay_name)));
        assertEquals("两日通票 8月1-2日", text(done, R.id.title));
        assertEquals("￥150", text(done, R.id.money));
    }
}
