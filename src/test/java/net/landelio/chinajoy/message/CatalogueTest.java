/*
 * Opens the catalogue from the fourth tab of a logged-in run and checks paging and row taps on its
 * pull-to-refresh list. The counts here are the ListView's own, which include the header and
 * footer: 12 is a page of ten rows, and 14 adds two more.
 */
package net.landelio.chinajoy.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import net.landelio.chinajoy.AppTest;
import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesDeailActivity;

import org.junit.Test;

/** The catalogue (会刊): paged from page 1, again on pull-down, more on pull-up, a row opens its exhibitor. */
public class CatalogueTest extends AppTest {

    @Test
    public void theCatalogueLoadsPageOneThenMoreAndOpensAnExhibitor() throws Exception {
        login("13800000001", "abc12345");
        Activity nav = startApp();
        tab(nav, 3);
        click(nav, R.id.hk_click);
        Activity screen = next();
        PullToRefreshListView pull = screen.findViewById(R.id.myCatalogue_list);
        ListView list = pull.getRefreshableView();
        // childCount above 2 makes sure rows have been laid out before getChildAt is used for
        // position 1.
        waitUntil("the first page", () -> list.getCount() == 12 && list.getChildCount() > 2);
        // 1 - getFirstVisiblePosition turns adapter position 1, the first row after the header,
        // into a child index.
        assertEquals(List.of("2026 数码互动娱乐展", "星河游戏", "N1-01"), MessageTest.texts(list.getChildAt(1 - list.getFirstVisiblePosition())));

        pull.onPullDown();
        // The pull-down reloads page 1. Waiting for the refresh to end keeps the pull-up from
        // overlapping it.
        waitUntil("page 1 again", () -> !pull.isRefreshing());
        pull.onPullUp();
        waitUntil("the next page", () -> list.getCount() == 14);
        // Position 12 is the last row before the footer, the second row of the new page.
        assertEquals("松果动画", MessageTest.texts(list.getAdapter().getView(12, null, list)).get(1));

        list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 0);
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(ExhibitorDirectoriesDeailActivity.class.getName(), detail.getComponent().getClassName());
        // The first row leads to the exhibitor with id 1.
        assertEquals("1", detail.getStringExtra("exhibitionExhibitorId"));
    }
}
