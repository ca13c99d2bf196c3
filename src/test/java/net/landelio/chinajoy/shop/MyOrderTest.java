/*
 * Tests the my-orders list against orders held in the stub server's store; each test adds the
 * orders it needs for user 2 with order(). ordersOf2 counts user 2's stored orders, so a test can
 * wait until the list shows all of them. The tests check which detail screen each order state
 * opens; paying, cancelling and deleting from the list or from the detail; paging; and filtering
 * by type. The last test checks that a delete or cancel still completes after its screen has been
 * destroyed. Tests that add many orders remove them in a finally block.
 */
package net.landelio.chinajoy.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogOrderCancel;
import net.landelio.chinajoy.dialog.DialogOrderDel;
import net.landelio.chinajoy.ui.personal.MyOrderActivity;
import net.landelio.chinajoy.ui.personal.OrderDetailActivity;
import net.landelio.chinajoy.ui.personal.OrderDetailThreeActivity;
import net.landelio.chinajoy.ui.personal.OrderDetailTwoActivity;
import net.landelio.chinajoy.ui.shop.OrderPayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My orders, filtered by type, each opened as its state chooses, paid, cancelled, deleted. */
public class MyOrderTest extends ShopAppTest {

    /**
     * Counts the stored orders whose user is "2". Tests call it after adding orders, so the
     * expected list size includes those orders.
     */
    static int ordersOf2() {
        int n = 0;
        for (JsonElement e : server.store.list("orders")) {
            n += "2".equals(e.getAsJsonObject().get("user").getAsString()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void myOrdersAreFilteredByTypeAndOpenAsTheirStateChooses() throws Exception {
        // Account 13800000001 has 3 orders. Row 0 is a cancelled forum pass; it opens
        // OrderDetailThreeActivity and, being a virtual product, shows no address.
        Activity orders = myOrders("13800000001", 3);
        assertTrue(orders instanceof MyOrderActivity);
        ListView list = list(orders.getWindow().getDecorView(), R.id.order_list);
        assertEquals("已取消", text(row(list, 0), R.id.title_left));
        assertEquals("电竞产业论坛听课证", text(row(list, 0), R.id.title));
        tapRow(list, 0);
        Activity cancelled = next();
        assertTrue(cancelled instanceof OrderDetailThreeActivity);
        waitUntil("the cancelled order", () -> "已取消".equals(text(cancelled, R.id.flag)));
        assertEquals("虚拟商品，暂无收货地址", text(cancelled, R.id.site2));

        // out_click opens a dialog with 5 order types. The fifth, 潮玩, narrows the list to a single
        // paid collectible.
        click(orders, R.id.out_click);
        ListView types = list(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.order_type);
        waitUntil("the order types", () -> rows(types) == 5);
        tapRow(types, 4);
        assertEquals("潮玩", text(orders, R.id.title_text));
        waitUntil("the collectibles alone", () -> rows(list) == 1);
        assertEquals("已付款", text(row(list, 0), R.id.title_left));
        tapRow(list, 0);
        Activity paid = next();
        // A paid order opens OrderDetailActivity, which shows quantity 2, total 410, no discount
        // and Alipay.
        assertTrue(paid instanceof OrderDetailActivity);
        waitUntil("the paid order", () -> "已付款".equals(text(paid, R.id.flag)));
        assertEquals("上海市浦东新区龙阳路2345号", text(paid, R.id.site2));
        assertEquals("x2", text(paid, R.id.num));
        assertEquals("￥410", text(paid, R.id.amount));
        assertEquals("暂无优惠", text(paid, R.id.discountsPrice));
        assertEquals("支付宝", text(paid, R.id.payType));
    }

    @Test
    public void anUnpaidOrderIsPaidFromTheListOrCancelledFromItsDetail() throws Exception {
        // flag1 "1" makes this order unpaid, and the test expects to find it at row 0.
        JsonObject unpaid = order("2", "110", "1");
        Activity orders = myOrders("13800000002", ordersOf2());
        ListView list = list(orders.getWindow().getDecorView(), R.id.order_list);
        assertEquals("待付款", text(row(list, 0), R.id.title_left));
        // Tapping the row opens OrderDetailTwoActivity. The row view is kept, so its pay icon can
        // still be clicked afterwards to open the pay screen.
        View row = tapRow(list, 0);
        Activity detail = next();
        assertTrue(detail instanceof OrderDetailTwoActivity);
        row.findViewById(R.id.topay).performClick();
        Activity pay = next();
        assertTrue(pay instanceof OrderPayActivity);
        // The pay screen's button shows the order's total of 40.
        waitUntil("the pay screen with the order's total", () -> "确认支付 ￥40".equals(text(pay, R.id.order_pay_btn_click)));
        assertEquals("夜场票", text(pay, R.id.shop_title));

        waitUntil("the unpaid order", () -> "待付款".equals(text(detail, R.id.flag)));
        // On an unpaid order, delButton cancels. After the confirmation a DialogOrderCancel is the
        // latest dialog, the detail finishes at once, and the store sets flag1 to 3.
        click(detail, R.id.delButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_confirm_true).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogOrderCancel);
        assertTrue(detail.isFinishing());
        waitUntil("the cancel", () -> "操作成功".equals(toast()));
        assertEquals("3", unpaid.get("flag1").getAsString());
    }

    @Test
    public void aPaidOrderIsDeletedFromTheListAfterConfirming() throws Exception {
        // flag1 "2" marks the order as paid. On a paid row the topay icon asks to delete instead
        // of opening payment.
        JsonObject paid = order("2", "403", "2");
        int n = ordersOf2();
        Activity orders = myOrders("13800000002", n);
        ListView list = list(orders.getWindow().getDecorView(), R.id.order_list);
        // the row's icon acts on its own order, with no tap on the row first
        row(list, 0).findViewById(R.id.topay).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogOrderDel);
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_confirm_true).performClick();
        waitUntil("the delete", () -> "操作成功".equals(toast()));
        // The order has left the store, and the list then shrinks by one row.
        assertNull(server.store.find("orders", "id", paid.get("id").getAsString()));
        waitUntil("the list without it", () -> rows(list) == n - 1);
    }

    @Test
    public void aPullUpKeepsTheListInPlaceAndAfterATypePickAsksForPageTwo() throws Exception {
        // Adds orders until user 2 has 12, so page one shows 10 rows and page two the other 2.
        int before = ordersOf2();
        List<JsonObject> added = new ArrayList<>();
        for (int i = before; i < 12; i++) {
            added.add(order("2", "403", "2"));
        }
        try {
            Activity orders = myOrders("13800000002", 10);
            ListView list = list(orders.getWindow().getDecorView(), R.id.order_list);
            PullToRefreshListView pull = orders.findViewById(R.id.order_list);
            // Scrolls down to row 6 before the pull-up, so the check after page two can tell
            // whether the list jumped back to the top.
            list.setSelection(6);
            shadowOf(Looper.getMainLooper()).idle();
            pull.onPullUp();
            waitUntil("page two", () -> rows(list) == 12 && !pull.isRefreshing());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("still scrolled down", list.getFirstVisiblePosition() > 0);

            click(orders, R.id.out_click);
            ListView types = list(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.order_type);
            waitUntil("the order types", () -> rows(types) == 5);
            // Picking the first type reloads page one with 10 rows. The next pull-up must again
            // fetch page two to reach 12, so the pick restarts paging from the first page.
            tapRow(types, 0);
            waitUntil("page one again", () -> rows(list) == 10 && !pull.isRefreshing());
            pull.onPullUp();
            waitUntil("page two of the new list", () -> rows(list) == 12);
        } finally {
            // Removes the added orders whatever the outcome, so later counts of user 2's orders
            // are unchanged.
            added.forEach(server.store.list("orders")::remove);
        }
    }

    @Test
    public void anOrderDeletedOrCancelledBeforeItsDetailCameIsDoneThoughTheScreenClosesAtOnce() throws Exception {
        // Adds orders in the states cancelled (3), paid (2) and unpaid (1). Rows 0 to 2 hold them
        // in reverse order and open the three screens listed below, in that order.
        JsonObject cancelled = order("2", "110", "3");
        JsonObject paid = order("2", "403", "2");
        JsonObject unpaid = order("2", "110", "1");
        Activity orders = myOrders("13800000002", ordersOf2());
        ListView list = list(orders.getWindow().getDecorView(), R.id.order_list);
        Class<?>[] screens = {OrderDetailTwoActivity.class, OrderDetailActivity.class, OrderDetailThreeActivity.class};
        for (int i = 0; i < 3; i++) {
            // a busy server (it answers while holding its store): the detail is still on its way
            synchronized (server.store) {
                tapRow(list, i);
                Activity detail = next();
                assertTrue(screens[i].isInstance(detail));
                // The same delButton cancels the unpaid order and deletes the other two, each
                // after a confirmation.
                click(detail, R.id.delButton);
                ShadowDialog.getLatestDialog().findViewById(R.id.ui_confirm_true).performClick();
                assertTrue(detail.isFinishing());
                // Android destroys the finished screen while its request waits
                destroy(detail);
            }
        }
        // Once the lock is released the waiting requests still finish: the unpaid order gets flag1
        // 3, and the other two leave the store.
        waitUntil("the unpaid order cancelled", () -> "3".equals(unpaid.get("flag1").getAsString()));
        waitUntil("the paid order deleted", () -> server.store.find("orders", "id", paid.get("id").getAsString()) == null);
        waitUntil("the cancelled order deleted", () -> server.store.find("orders", "id", cancelled.get("id").getAsString()) == null);
    }
}
