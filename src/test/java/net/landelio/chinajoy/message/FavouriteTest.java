/*
 * Seeds the stub store with favourites for fresh users, then opens the personal favourites screen
 * and inspects its five tabs. Each tab is a fragment holding a pull-to-refresh list with the id
 * my_favorite_list. Positions and counts use the ListView's own numbering, where 0 is the header
 * and the footer adds one more, so a count of 3 means one favourite. collect runs before
 * favourites() logs in and starts the app, so the store already holds the items when the lists are
 * requested.
 */
package net.landelio.chinajoy.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.AppTest;
import net.landelio.chinajoy.ui.home.DiscussionMeetingDetailsActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDetailActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesDeailActivity;
import net.landelio.chinajoy.ui.home.ExhibitorProductDetailsActivity;
import net.landelio.chinajoy.ui.personal.MyFavoriteActivityFragment;
import net.landelio.chinajoy.ui.personal.MyFavoriteCommodityFragment;
import net.landelio.chinajoy.ui.personal.MyFavoriteExhibitorFragment;
import net.landelio.chinajoy.ui.personal.MyFavoriteExhibitsFragment;
import net.landelio.chinajoy.ui.personal.MyFavoriteMeetingFragment;
import net.landelio.chinajoy.ui.shop.ShopDetailActivity;

import org.junit.Test;

import stubserver.Store;

/** The five favourite tabs list what this user collected; a row opens its detail screen. */
public class FavouriteTest extends AppTest {

    /** Collects sample items (from the seed data, added to the store's lists if absent). */
    private static void collect(JsonObject user, String kind, String list, int count) {
        // favouriteSamples holds, under each store list name, the items a test may collect. The
        // first count of them are used, in order.
        JsonElement samples = server.store.data.getAsJsonObject("favouriteSamples").get(list);
        for (int i = 0; i < count; i++) {
            JsonObject item = samples.getAsJsonArray().get(i).getAsJsonObject();
            // An item whose id is already in the store's list is not added again, so collecting
            // keeps one copy per id.
            if (server.store.find(list, "id", Store.s(item, "id")) == null) {
                server.store.list(list).add(item);
            }
            // The favourite is recorded for the given user and kind under the sample's id.
            server.store.toggleFavourite(user, kind, Store.s(item, "id"));
        }
    }

    private static Activity favourites(String account) throws Exception {
        login(account, "abc12345");
        Activity nav = startApp();
        tab(nav, 3);
        // The favourites screen opens from the fourth tab through collect_click.
        click(nav, R.id.collect_click);
        return next();
    }

    private static ListView list(Activity activity, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                PullToRefreshListView pull = f.getView().findViewById(R.id.my_favorite_list);
                ListView list = pull.getRefreshableView();
                // count above 2 requires at least one row besides the header and footer, and
                // childCount above 1 requires it to be laid out before getChildAt is used.
                waitUntil("rows of " + type.getSimpleName(), () -> list.getCount() > 2 && list.getChildCount() > 1);
                return list;
            }
        }
        // Reached when no fragment on the screen is of the requested type.
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The texts of the list's row at a position (0 is the header). */
    private static List<String> row(ListView list, int position) {
        // Subtracting the first visible position turns an adapter position into a child index, and
        // works only for a row that is on screen.
        return MessageTest.texts(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    private static Intent tap(ListView list) {
        // Clicks position 1, the first row after the header. The intent is read without waiting,
        // so the click must have started the activity by the time it returns.
        list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 0);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void eachTabListsThisUsersFavouritesAndOpensTheirDetail() throws Exception {
        // newUser creates an account that has no favourites yet.
        JsonObject me = MessageTest.newUser("13800000021");
        collect(me, "exhibitor", "exhibitors", 1);
        collect(me, "exhibit", "exhibits", 1);
        collect(me, "activity", "activities", 1);
        collect(me, "meeting", "meetings", 1);
        collect(me, "commodity", "goods", 1);
        // Another account collects two meetings, so the counts below show that each tab lists only
        // this user's favourites.
        collect(server.store.userByAccount("13800000002"), "meeting", "meetings", 2);
        Activity screen = favourites("13800000021");

        ListView exhibitors = list(screen, MyFavoriteExhibitorFragment.class);
        ListView exhibits = list(screen, MyFavoriteExhibitsFragment.class);
        ListView activities = list(screen, MyFavoriteActivityFragment.class);
        ListView meetings = list(screen, MyFavoriteMeetingFragment.class);
        ListView goods = list(screen, MyFavoriteCommodityFragment.class);
        // 3 on every tab is one row plus the header and the footer.
        assertEquals("one favourite each, not another user's", List.of(3, 3, 3, 3, 3), List.of(exhibitors.getCount(),
                exhibits.getCount(), activities.getCount(), meetings.getCount(), goods.getCount()));

        assertOpens(tap(exhibitors), ExhibitorDirectoriesDeailActivity.class, "exhibitionExhibitorId");
        assertOpens(tap(exhibits), ExhibitorProductDetailsActivity.class, "exhibitorParticularsId");
        assertOpens(tap(activities), ExhibitorDetailActivity.class, "exhibitorActivityId");
        assertOpens(tap(meetings), DiscussionMeetingDetailsActivity.class, "forumId");
        assertOpens(tap(goods), ShopDetailActivity.class, "productId");
        assertEquals(List.of("星河游戏", "N1-01"), row(exhibitors, 1));
        assertEquals(List.of("星际远航", "星河游戏", "角色扮演"), row(exhibits, 1));
        assertEquals(List.of("开幕式", "八月一日上午十点"), row(activities, 1));
        assertEquals(List.of("游戏产业论坛 第1场", "2026-08-01", "N1 馆", "会议室 A"), row(meetings, 1));
        assertTrue(row(goods, 1).containsAll(List.of("三日通票", "180", "5")));
    }

    @Test
    public void aPullOnTheEmptyActivitiesTabEnds() throws Exception {
        MessageTest.newUser("13800000023");
        Activity screen = favourites("13800000023");
        // settle lets the screen's first loads finish before the pull is made.
        settle();
        Fragment activities = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFavoriteActivityFragment).findFirst().get();
        PullToRefreshListView pull = activities.getView().findViewById(R.id.my_favorite_list);
        // onPullDown returns true when the pull is accepted.
        assertTrue(pull.onPullDown());
        // Even with no rows to show, the refresh must stop.
        waitUntil("the pull to end", () -> !pull.isRefreshing());
    }

    private static void assertOpens(Intent intent, Class<?> screen, String extra) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Every tab's first sample must hand over 901 in the extra that its detail screen reads.
        assertEquals("901", intent.getStringExtra(extra));
    }

    @Test
    public void recycledMeetingRowsShowTheirOwnMeeting() throws Exception {
        JsonObject me = MessageTest.newUser("13800000022");
        // Ten meetings fill exactly one page.
        collect(me, "meeting", "meetings", 10);
        Activity screen = favourites("13800000022");
        ListView meetings = list(screen, MyFavoriteMeetingFragment.class);
        // 12 is the ten rows plus the header and the footer.
        waitUntil("a page of ten", () -> meetings.getCount() == 12);
        // scrolling by touch hands rows that leave the top back to the adapter for new positions
        while (meetings.getLastVisiblePosition() < 10) {
            // Scrolls 50 pixels at a time until position 10, the last row, is visible.
            meetings.scrollListBy(50);
        }
        // newest favourite first: position p shows meeting 11 - p
        for (int i = 0; i < meetings.getChildCount(); i++) {
            // p is the adapter position of child i. The range check skips the header and the
            // footer.
            int p = meetings.getFirstVisiblePosition() + i;
            if (p >= 1 && p <= 10) {
                // Example: p = 1 must show 第10场 and p = 10 must show 第1场.
                assertEquals("游戏产业论坛 第" + (11 - p) + "场", row(meetings, p).get(0));
            }
        }
    }
}
