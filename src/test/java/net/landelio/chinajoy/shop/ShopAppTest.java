package net.landelio.chinajoy.shop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.landelio.chinajoy.AppTest;
import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.nav.ShopFragment;

import org.junit.Before;
import org.robolectric.annotation.Config;

/**
 * What the shop and order tests share: reading lists and texts, and the stored orders. The device
 * speaks Chinese, the app's own language, whose labels the order and invoice screens compare.
 */
@Config(qualifiers = "zh-rCN")
abstract class ShopAppTest extends AppTest {

    /** The tab screen asks for these at start; granted, it starts no permission screen. */
    @Before
    public void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The list of shop tab i (0 tickets … 3 collectibles), once it has rows. */
    static ListView shopList(Activity nav, int i, int rows) {
        ShopFragment shop = null;
        for (Fragment f : ((FragmentActivity) nav).getSupportFragmentManager().getFragments()) {
            shop = f instanceof ShopFragment ? (ShopFragment) f : shop;
        }
        Fragment page = shop.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ui_shop_pager + ":" + i);
        ListView list = list(page.getView(), R.id.shopList);
        waitUntil(rows + " rows in shop tab " + i, () -> rows(list) == rows);
        return list;
    }

    /** From the app's start: the shop tab, row r of list tab i (n rows), its detail, buy now. */
    public static Activity buy(int i, int n, int r) throws Exception {
        Activity nav = startApp();
        tab(nav, 1);
        tapRow(shopList(nav, i, n), r);
        Activity detail = next();
        waitUntil("the product's detail", () -> !text(detail, R.id.shop_detail_title).isEmpty());
        click(detail, R.id.shop_detail_click);
        return next();
    }

    /** From the app's start: the personal tab, then my orders, with all n of them (n ≤ 10). */
    static Activity myOrders(String account, int n) throws Exception {
        login(account, "abc12345");
        Activity nav = startApp();
        tab(nav, 3);
        nav.findViewById(R.id.personal_order_click).performClick();
        Activity orders = next();
        waitUntil(n + " orders", () -> rows(list(orders.getWindow().getDecorView(), R.id.order_list)) == n);
        return orders;
    }

    /** An order of the user with this id, put straight into the store. */
    static JsonObject order(String user, String productId, String flag1) {
        JsonObject o = new JsonObject();
        for (String[] f : new String[][] {{"id", String.valueOf(server.store.nextId())}, {"user", user}, {"productId", productId},
                {"name", "李华"}, {"phone", "13800000002"}, {"addr", ""}, {"idType", ""}, {"idNo", ""}, {"flag1", flag1},
                {"payType", ""}, {"createTime", "2026-07-01 10:00:00"}, {"payTime", ""}}) {
            o.addProperty(f[0], f[1]);
        }
        o.addProperty("quantity", 1);
        o.addProperty("discountsId", 0);
        server.store.list("orders").add(o);
        return o;
    }

    static ListView list(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    /** The rows of a list, not counting the pull-to-refresh header and footer. */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of row i (from 0), as the list makes it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** Taps row i (from 0) and returns the view the listener got. */
    static View tapRow(ListView list, int i) {
        View row = row(list, i);
        int position = i + list.getHeaderViewsCount();
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The user's newest order as the server stores it, or null. */
    static JsonObject lastOrder(String user) {
        JsonObject last = null;
        for (JsonElement e : server.store.list("orders")) {
            if (user.equals(e.getAsJsonObject().get("user").getAsString())) {
                last = e.getAsJsonObject();
            }
        }
        return last;
    }
}
