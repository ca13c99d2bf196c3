/*
 * Runs the shop screens in the app against the stub server and checks what they show. The first
 * test opens the shop tab from a home tile, checks the row counts of its pages, and pulls up the
 * ticket list to load a second page. The second test logs in, opens a product's detail, and
 * collects and un-collects it; after each tap it checks the favourite in the server's store, then
 * it opens the share sheet. The last test opens a detail with no login and checks that collecting
 * sends the user to the login screen.
 */
package net.landelio.chinajoy.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogShopShare;
import net.landelio.chinajoy.ui.shop.ShopDetailActivity;
import net.landelio.chinajoy.user.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The shop tab's four lists, and a product's detail with collect and share. */
public class ShopTest extends ShopAppTest {

    @Test
    public void theHomeTilesOpenTheirShopTabAndEachTabPagesItsGoods() throws Exception {
        Activity nav = startApp();
        ViewGroup tiles = nav.findViewById(R.id.home_imgs2);
        // The tiles are not there at app start, so the test waits for all four before it taps the
        // second one (index 1).
        waitUntil("the four shop tiles on home", () -> tiles.getChildCount() == 4);
        tiles.getChildAt(1).performClick();
        waitUntil("the shop tab", () -> nav.findViewById(R.id.ui_shop_pager) != null);
        // Tile index 1 must land on pager page 1, so at least this tile and its page share the
        // same position.
        assertEquals(1, ((ViewPager) nav.findViewById(R.id.ui_shop_pager)).getCurrentItem());
        // Page 1 is expected to hold two rows, and its first row's title and price are checked.
        ListView lectures = shopList(nav, 1, 2);
        assertEquals("游戏开发者大会听课证", text(row(lectures, 0), R.id.font_title));
        assertEquals("￥600", text(row(lectures, 0), R.id.font_org));
        // Page 3 is checked only for its three rows.
        shopList(nav, 3, 3);

        // tickets of the current exhibition: a page of ten, then the eleventh on pull-up
        ListView tickets = shopList(nav, 0, 10);
        ((PullToRefreshListView) tickets.getParent()).onPullUp();
        // The pull-up goes to the PullToRefreshListView that wraps the inner ListView, which is
        // why getParent() is used. The eleventh row, index 10, is the first row of the second
        // page.
        waitUntil("the second page", () -> rows(tickets) == 11);
        assertEquals("亲子票", text(row(tickets, 10), R.id.font_title));
    }

    /**
     * Logging in before the app starts means the collect taps act as that account, whose
     * favourites are then read from the server's store.
     */
    @Test
    public void aProductShowsItsDetailAndTheUserCollectsAndSharesIt() throws Exception {
        login("13800000001", "abc12345");
        Activity nav = startApp();
        tab(nav, 1);
        // Row index 1 of the ticket page is the product whose store id, "102", is checked below.
        tapRow(shopList(nav, 0, 10), 1);
        Activity detail = next();
        assertTrue(detail instanceof ShopDetailActivity);
        waitUntil("the detail", () -> text(detail, R.id.shop_detail_title).equals("单日票 8月2日"));
        assertEquals("￥80", text(detail, R.id.shop_detail_price));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.shop_detail_image_out)).getChildCount());
        // The product starts out not collected, so the first tap collects it and the second tap
        // reverses it.
        assertEquals("收藏", text(detail, R.id.shop_detail_collection_text));

        // The user's record is fetched once so that both favourite checks read the store directly
        // and do not rely on the screen alone.
        JsonObject user = server.store.userByAccount("13800000001");
        click(detail, R.id.shop_detail_collection);
        waitUntil("collected", () -> "已收藏".equals(text(detail, R.id.shop_detail_collection_text)));
        assertEquals("收藏成功", toast());
        assertTrue(server.store.isFavourite(user, "commodity", "102"));
        click(detail, R.id.shop_detail_collection);
        waitUntil("un-collected", () -> "收藏".equals(text(detail, R.id.shop_detail_collection_text)));
        assertFalse(server.store.isFavourite(user, "commodity", "102"));

        // WeChat is not installed here: the share sheet closes and the send just returns
        click(detail, R.id.icon_nav_share_click);
        // The share sheet is taken as the latest dialog shown, which must be a DialogShopShare.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof DialogShopShare);
        // The share target's app is absent here, so the tap only closes the sheet and the detail
        // screen stays open.
        share.findViewById(R.id.wx).performClick();
        assertFalse(share.isShowing());
        assertFalse(detail.isFinishing());
    }

    /**
     * The detail is started directly with the productId and type extras, with no login and without
     * the app's start.
     */
    @Test
    public void collectingWithoutLoginSendsToTheLoginScreen() throws Exception {
        Activity detail = start(new Intent(app(), ShopDetailActivity.class).putExtra("productId", "401").putExtra("type", "潮玩"));
        waitUntil("the detail", () -> text(detail, R.id.shop_detail_title).equals("展会限定手办"));
        click(detail, R.id.shop_detail_collection);
        assertEquals("请先登录", toast());
        // The detail finishes itself, and the next started activity is the login screen.
        assertTrue(detail.isFinishing());
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is checked as the string "true", not as a boolean extra.
        assertEquals("true", login.getStringExtra("orderLogin"));
    }
}
