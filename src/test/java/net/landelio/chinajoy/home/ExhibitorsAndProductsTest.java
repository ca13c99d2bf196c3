/*
 * Drives the exhibitor and product directories end to end against the stub server. Each test opens
 * a screen from its home-tab icon through the shared HomeScreens helpers, then waits for rows to
 * arrive before asserting. Row counts come from rows(), which leaves out the pull-to-refresh
 * header and footer, and row(i) and tapRow(i) shift the index by one for the same reason. A filter
 * is set by tapping a button's add_button and cleared by tapping it again, which brings back the
 * unfiltered first page.
 */
package net.landelio.chinajoy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesDeailActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesProductActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesProductSearchActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesSearchActivity;
import net.landelio.chinajoy.ui.home.ExhibitorProductDetailsActivity;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The exhibitor directory with its halls, search and detail; the exhibits (products). */
public class ExhibitorsAndProductsTest extends HomeScreens {

    @Test
    public void directoryPagesAndFiltersByHallThenSearchThenDetailLeadsToProducts() throws Exception {
        Activity directory = openIcon("展商名录");
        assertTrue(directory instanceof ExhibitorDirectoriesActivity);
        ViewGroup halls = directory.findViewById(R.id.btn_forEach);
        // Both conditions are waited on together because either may be filled first. Ten rows is
        // one page, and the hall strip must hold two buttons before child 1 can be tapped below.
        waitUntil("the first page and the halls", () -> rows(directory, R.id.lv) == 10 && halls.getChildCount() == 2);
        ((PullToRefreshListView) directory.findViewById(R.id.lv)).onPullUp();
        // The pull-up appends the second page to the first: 10 + 2 = 12 rows.
        waitUntil("the second page", () -> rows(directory, R.id.lv) == 12);

        halls.getChildAt(1).findViewById(R.id.add_button).performClick();
        // The dialog is captured right after the tap so that the later assertion checks this same
        // dialog was dismissed once the filtered rows had arrived.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil("hall N2's exhibitors", () -> rows(directory, R.id.lv) == 6);
        // get(1) takes the second text view of the row as the adapter builds it, not the first.
        assertEquals("幻境VR", texts(row(directory, R.id.lv, 0)).get(1));
        assertFalse(progress.isShowing());
        halls.getChildAt(1).findViewById(R.id.add_button).performClick();
        // The second tap clears the filter. Ten rows means the list went back to a single first
        // page rather than to the two pages loaded earlier.
        waitUntil("every hall again", () -> rows(directory, R.id.lv) == 10);

        click(directory, R.id.ex_search);
        Activity search = next();
        assertTrue(search instanceof ExhibitorDirectoriesSearchActivity);
        type(search, R.id.ex_text, "云端");
        click(search, R.id.to_search);
        waitUntil("the found exhibitor", () -> rows(search, R.id.listview) == 1);
        // tapRow clicks adapter position 1 for index 0, past the header, and returns the screen
        // that the click started.
        Activity detail = tapRow(search, R.id.listview, 0);
        assertTrue(detail instanceof ExhibitorDirectoriesDeailActivity);
        waitUntil("the exhibitor", () -> "云端引擎".equals(text(detail, R.id.name)));
        assertEquals("N1-02", text(detail, R.id.booths));
        assertEquals("E002", text(detail, R.id.code));

        click(detail, R.id.chanping_btn);
        // Only the class of the started product screen is checked. The detail screen is then
        // clicked again directly.
        assertTrue(next() instanceof ExhibitorDirectoriesProductActivity);
        // this exhibitor has no activity of its own
        click(detail, R.id.huodong_btn);
        assertEquals(detail.getString(R.string.ci_zhan_shang_not_activity), toast());
    }

    @Test
    public void aPullUpThatFailsForNoNetworkIsAskedAgainOnTheNextPullUp() throws Exception {
        Activity directory = openIcon("展商名录");
        // The first page must be in place before the helper runs, since its expected 12 counts
        // these ten rows plus the two of the second page.
        waitUntil("the first page", () -> rows(directory, R.id.lv) == 10);
        pullUpWithoutThenWithNetwork(directory, R.id.lv, 12);
    }

    @Test
    public void productsFilterByTypeThenSearchThenDetail() throws Exception {
        Activity products = openIcon("展品名录");
        assertTrue(products instanceof ExhibitorDirectoriesProductActivity);
        ViewGroup types = products.findViewById(R.id.btn_forEach);
        // Four products and three type buttons. Child 1 is the type whose filter leaves two rows.
        waitUntil("the products and their types", () -> rows(products, R.id.lv) == 4 && types.getChildCount() == 3);
        types.getChildAt(1).findViewById(R.id.add_button).performClick();
        waitUntil("the mobile games", () -> rows(products, R.id.lv) == 2);
        // Product rows are checked by their first text view.
        assertEquals("口袋农场", texts(row(products, R.id.lv, 0)).get(0));
        types.getChildAt(1).findViewById(R.id.add_button).performClick();
        waitUntil("every type again", () -> rows(products, R.id.lv) == 4);

        // the search sends the stored exhibition (it once sent none and found nothing)
        click(products, R.id.title_text);
        Activity search = next();
        assertTrue(search instanceof ExhibitorDirectoriesProductSearchActivity);
        type(search, R.id.ex_text, "星际");
        click(search, R.id.to_search);
        waitUntil("the found products", () -> rows(search, R.id.listview) == 2);

        // Index 1 is the second hit, at adapter position 2.
        Activity detail = tapRow(search, R.id.listview, 1);
        assertTrue(detail instanceof ExhibitorProductDetailsActivity);
        waitUntil("the product", () -> "星际远征手办".equals(text(detail, R.id.name)));
        assertEquals("周边", text(detail, R.id.gameType));
        assertEquals("N1-06", text(detail, R.id.booths));
        click(detail, R.id.textPeople);
        // nextIntent only reads the started intent, so the exhibitor screen is never created. The
        // test checks the target class and the id extra it would receive.
        Intent exhibitor = nextIntent();
        assertEquals(ExhibitorDirectoriesDeailActivity.class.getName(), exhibitor.getComponent().getClassName());
        assertEquals("6", exhibitor.getStringExtra("exhibitionExhibitorId"));
        click(detail, R.id.to_ticket);
        // to_ticket leads back to the tab screen rather than to a screen of its own, marked by the
        // toShop extra.
        Intent ticket = nextIntent();
        assertEquals(NavButtonActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("yes", ticket.getStringExtra("toShop"));
    }
}
