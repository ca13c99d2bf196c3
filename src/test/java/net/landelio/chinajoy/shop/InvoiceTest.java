/*
 * Drives the invoice flow against the stub server's store. pickAll goes from my orders to the
 * picker of paid orders that have no invoice yet and ticks its rows. Each test then sends a
 * general or special invoice request, and checks both the screens and what the store recorded. The
 * first test goes on to reopen the app at the personal tab, page through the invoice list, open
 * the new invoice and ask for its e-invoice, which it then previews, copies and saves. Tests that
 * change prices or add orders put the store back in finally blocks, so later tests see it
 * unchanged.
 */
package net.landelio.chinajoy.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.comm.ImagePreviewActivity;
import net.landelio.chinajoy.ui.personal.InvoiceDetailActivity;
import net.landelio.chinajoy.ui.personal.MyOrderMarkInvoiceActivity;
import net.landelio.chinajoy.ui.personal.OrderBillingApplyActivity;
import net.landelio.chinajoy.ui.personal.OrderBillingCommonActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Paid orders picked for an invoice, the invoice requested, listed, opened and e-invoiced. */
public class InvoiceTest extends ShopAppTest {

    /** From my orders: the picker of paid orders not yet invoiced, with n rows, all ticked. */
    static Activity pickAll(String account, int orders, int n) throws Exception {
        // Opens my orders for the account once all of its orders are listed, then taps apply; the
        // screen this starts is the picker checked next.
        click(myOrders(account, orders), R.id.btn_apply);
        Activity pick = next();
        assertTrue(pick instanceof MyOrderMarkInvoiceActivity);
        ListView list = list(pick.getWindow().getDecorView(), R.id.list);
        // The picker's rows arrive later, so the test waits for exactly n of them. n can be lower
        // than the order count because only some orders qualify; in the first test, 3 orders give
        // 2 rows.
        waitUntil(n + " paid orders", () -> rows(list) == n);
        for (int i = 0; i < n; i++) {
            // Ticks each row through its own check view, not by tapping the row, so that every
            // listed order is picked for one invoice.
            row(list, i).findViewById(R.id.topay_top).performClick();
        }
        return pick;
    }

    @Test
    public void paidOrdersGetAGeneralInvoiceThatIsThenEInvoicedViewedCopiedAndSaved() throws Exception {
        // ten older invoices of this user, so that the list has a second page
        for (int i = 0; i < 10; i++) {
            // Clones seeded invoice 7001 under a fresh id and this user's id. With the new request
            // that makes 11 invoices: a full first page of 10, plus one row on page two.
            JsonObject old = server.store.find("invoices", "id", "7001").deepCopy();
            old.addProperty("id", String.valueOf(server.store.nextId()));
            old.addProperty("user", server.store.userByAccount("13800000001").get("id").getAsString());
            old.addProperty("title", "旧发票" + i);
            server.store.list("invoices").add(old);
        }
        Activity pick = pickAll("13800000001", 3, 2);
        click(pick, R.id.ptp);
        Activity apply = next();
        assertTrue(apply instanceof OrderBillingCommonActivity);
        // The two ticked orders add up to 560, which the screen shows with one decimal.
        assertEquals("￥560.0", text(apply, R.id.kpMoney));
        type(apply, R.id.tt, "王小明");
        type(apply, R.id.sh, "110101199001011234");
        type(apply, R.id.sjh, "13800000001");
        type(apply, R.id.yx, "visitor@example.com");
        click(apply, R.id.type_qy);
        // The company-type view opens a dialog; its personal option sets the label to 个人 and is
        // stored as enterpriseType 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.gr).performClick();
        assertEquals("个人", text(apply, R.id.qylx));
        click(apply, R.id.update_btn_bd_kp);
        waitUntil("the request", () -> "发票申请已提交".equals(toast()));
        // Both ticked orders, 9001 and 9002, must now carry the same invoiceId, so one invoice
        // covers them both.
        JsonObject invoice = server.store.find("orders", "id", "9001");
        String id = invoice.get("invoiceId").getAsString();
        assertEquals(id, server.store.find("orders", "id", "9002").get("invoiceId").getAsString());
        assertEquals("3", server.store.find("invoices", "id", id).get("enterpriseType").getAsString());
        // The next screen started after the request is the picker again.
        assertTrue(next() instanceof MyOrderMarkInvoiceActivity);

        Activity nav = startApp();
        tab(nav, 3);
        nav.findViewById(R.id.fp_click).performClick();
        Activity invoices = next();
        ListView list = list(invoices.getWindow().getDecorView(), R.id.invoice_list);
        // Page one shows 10 rows, with the newest invoice first.
        waitUntil("the first page, newest first", () -> rows(list) == 10);
        pullUpWithoutThenWithNetwork(invoices, R.id.invoice_list, 11);
        // past the last page: the pull ends, and the rows stay shown
        PullToRefreshListView pull = invoices.findViewById(R.id.invoice_list);
        // A third pull-up finds nothing more. Once the refresh indicator stops, all 11 rows must
        // still be there and the empty view must be visible.
        pull.onPullUp();
        waitUntil("the empty third page", () -> !pull.isRefreshing());
        assertEquals(11, rows(list));
        assertEquals(View.VISIBLE, invoices.findViewById(R.id.empty).getVisibility());
        // The oldest clone, 旧发票0, is last at row 10. Row 0 is the request just sent: applied,
        // general (普票), amount 560.
        assertEquals("：旧发票0", text(row(list, 10), R.id.invoic_title_val));
        assertEquals("已申请", text(row(list, 0), R.id.invoic_state_val));
        assertEquals("普票", text(row(list, 0), R.id.invoic_type));
        assertEquals("560", text(row(list, 0), R.id.invoic_money_val));
        tapRow(list, 0);
        Activity detail = next();
        assertTrue(detail instanceof InvoiceDetailActivity);
        waitUntil("the invoice", () -> "已申请".equals(text(detail, R.id.invoice_kai_piao)));
        assertEquals("个人", text(detail, R.id.invoice_company_type));
        // While the invoice is only applied for, the button for viewing its PDF stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.select_pdf).getVisibility());

        // Asking for the e-invoice moves the state to issued (已开票). The stub server then serves a
        // page at pages/invoice-<id>.html and an image at img/invoice-<id>.png.
        click(detail, R.id.select_scpdf);
        waitUntil("the e-invoice", () -> "已开票".equals(text(detail, R.id.invoice_kai_piao)));
        String url = server.base + "/pages/invoice-" + id + ".html";
        assertEquals(url, text(detail, R.id.invoice_url));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.copy_pdf).getVisibility());
        click(detail, R.id.select_pdf);
        // The preview screen gets the image URL as the first element of its serializable urls
        // list.
        Intent preview = next().getIntent();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(server.base + "/img/invoice-" + id + ".png", ((java.util.List<?>) preview.getSerializableExtra("urls")).get(0));
        click(detail, R.id.copy_pdf);
        // Copy puts the page URL, not the image URL, on the clipboard.
        assertEquals(url, ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        click(detail, R.id.invoice_btn_subimt);
        waitUntil("the e-invoice saved", () -> "图片已保存到相册".equals(toast()));
    }

    @Test
    public void saveAndGenerateCanBeTappedAgainAfterARequest() throws Exception {
        // Account 13800000002 has seeded invoices. Its last row, the oldest, is issued; the row
        // before it is an applied special invoice.
        login("13800000002", "abc12345");
        Activity nav = startApp();
        tab(nav, 3);
        nav.findViewById(R.id.fp_click).performClick();
        ListView list = list(next().getWindow().getDecorView(), R.id.invoice_list);
        waitUntil("the seeded invoices, oldest last", () -> rows(list) >= 2);
        tapRow(list, rows(list) - 1);
        Activity issued = next();
        waitUntil("the issued invoice", () -> "已开票".equals(text(issued, R.id.invoice_kai_piao)));
        View save = issued.findViewById(R.id.invoice_btn_subimt);
        // After one tap on save, the test waits for the button to be enabled again, so that a
        // second save is possible.
        save.performClick();
        waitUntil("save offered again", save::isEnabled);
        // an applied special invoice: the server makes no e-invoice of it, the user may ask again
        tapRow(list, rows(list) - 2);
        Activity applied = next();
        waitUntil("the applied invoice", () -> "已申请".equals(text(applied, R.id.invoice_kai_piao)));
        View generate = applied.findViewById(R.id.select_scpdf);
        // The server refuses the request, and the test waits until the generate view can be tapped
        // again.
        generate.performClick();
        waitUntil("generate offered again", generate::isClickable);
    }

    @Test
    public void amountsWithTenthsAddUpExactly() throws Exception {
        // Sets goods 201 and 403 to 0.1 and 0.2, then adds a paid order of user 2 for each. Summed
        // as doubles these give 0.30000000000000004, so seeing ￥0.3 shows the amounts were added
        // exactly.
        JsonObject a = server.store.find("goods", "id", "201");
        JsonObject b = server.store.find("goods", "id", "403");
        JsonObject[] orders = {order("2", "201", "2"), order("2", "403", "2")};
        String priceA = a.get("price").getAsString();
        String priceB = b.get("price").getAsString();
        a.addProperty("price", "0.1");
        b.addProperty("price", "0.2");
        // The old prices and the two added orders are restored whether or not the assertions pass.
        try {
            // The orders are added before pickAll, so ordersOf2 already counts them when the test
            // waits for the full order list.
            click(pickAll("13800000002", MyOrderTest.ordersOf2(), 2), R.id.ptp);
            assertEquals("￥0.3", text(next(), R.id.kpMoney));
        } finally {
            a.addProperty("price", priceA);
            b.addProperty("price", priceB);
            List.of(orders).forEach(server.store.list("orders")::remove);
        }
    }

    @Test
    public void aSpecialInvoiceNeedsEveryFieldAndHasNoEInvoice() throws Exception {
        // One fresh paid order of user 2, which is the single row the picker shows.
        order("2", "201", "2");
        Activity pick = pickAll("13800000002", MyOrderTest.ordersOf2(), 1);
        click(pick, R.id.specialty);
        Activity apply = next();
        assertTrue(apply instanceof OrderBillingApplyActivity);
        int[] fields = {R.id.tt, R.id.sh, R.id.gsdz, R.id.dhhm, R.id.khyh, R.id.yhzh, R.id.sjr, R.id.sjh, R.id.shdz};
        // Fills every field but the last, the delivery address shdz. The first submit is therefore
        // refused with the prompt for an address.
        for (int i = 0; i < fields.length - 1; i++) {
            type(apply, fields[i], "示例" + i);
        }
        click(apply, R.id.update_btn_bd_kp);
        assertEquals("请输入收件地址", toast());
        type(apply, R.id.shdz, "上海市浦东新区龙阳路2345号");
        click(apply, R.id.update_btn_bd_kp);
        waitUntil("the request", () -> "开票申请已提交".equals(toast()));

        // The newest invoice in the store is the special one: type 1, amount 600.
        JsonObject special = server.store.list("invoices").get(server.store.list("invoices").size() - 1).getAsJsonObject();
        assertEquals("1", special.get("type").getAsString());
        assertEquals("600", special.get("amount").getAsString());
        Activity detail = start(new Intent(app(), InvoiceDetailActivity.class)
                .putExtra("type", "专票").putExtra("invoiceId", special.get("id").getAsString()));
        waitUntil("the invoice", () -> "已申请".equals(text(detail, R.id.invoice_kai_piao)));
        // A special invoice hides the company-type row and shows the courier block.
        assertEquals(View.GONE, detail.findViewById(R.id.invoice_company_type_layout).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.kuai_di_layout).getVisibility());
        // the reply shows "generate" for any applied invoice; the server makes no e-invoice of a special one
        click(detail, R.id.select_scpdf);
        // Keeps the progress dialog shown by the generate tap. Once it closes, the screen has
        // reloaded, is still applied, and the stored url is still empty.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil("the reload after the refusal", () -> !progress.isShowing());
        assertEquals("已申请", text(detail, R.id.invoice_kai_piao));
        assertEquals("", special.get("url").getAsString());
    }
}
