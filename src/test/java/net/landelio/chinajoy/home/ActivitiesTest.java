/*
 * These tests drive the exhibition's concurrent-activities screens through the UI: the list, its
 * search, an activity's detail with its dates and time slots, and the path from an activity to its
 * exhibitor and back to that exhibitor's own activities. Each test opens its first screen with a
 * shared helper, takes every following screen from next() or tapRow, and polls with waitUntil
 * before asserting, because rows and fields fill in only after the server replies. Other tests
 * cover a collect refused because of an expired token, an empty or unmatched search, and leaving a
 * detail before its reply arrives.
 */
package net.landelio.chinajoy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.content.Intent;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.home.ExhibitorActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDetailActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesDeailActivity;
import net.landelio.chinajoy.ui.home.ExhibitorSearchActivity;
import net.landelio.chinajoy.ui.home.ExhibitorTwoActivity;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.junit.Test;

/** The exhibition's activities, their search, one exhibitor's activities and an activity's dates. */
public class ActivitiesTest extends HomeScreens {

    @Test
    public void listThenSearchThenDetailWithDatesAndTimes() throws Exception {
        Activity activities = openIcon("同期活动");
        assertTrue(activities instanceof ExhibitorActivity);
        // Rows appear only after the reply, so the count is polled; reading row 2 is safe only
        // once all three rows are there.
        waitUntil("the exhibition's activities", () -> rows(activities, R.id.lv) == 3);
        assertEquals("VR体验日", texts(row(activities, R.id.lv, 2)).get(0));

        // Tapping the title bar opens the search screen, which the next started activity being an
        // ExhibitorSearchActivity confirms.
        click(activities, R.id.title_text);
        Activity search = next();
        assertTrue(search instanceof ExhibitorSearchActivity);
        type(search, R.id.ex_text, "试玩");
        click(search, R.id.to_search);
        // The keyword 试玩 must match exactly one activity, so the list settles at one row.
        waitUntil("the found activity", () -> rows(search, R.id.listview) == 1);

        Activity detail = tapRow(search, R.id.listview, 0);
        assertTrue(detail instanceof ExhibitorDetailActivity);
        waitUntil("the activity", () -> "星际远征试玩会".equals(text(detail, R.id.name)));
        assertEquals("N1-01", text(detail, R.id.booths));
        // The images container holds one ImageView per picture, found at any depth by views, so
        // two pictures give two views.
        assertEquals(2, views(detail.findViewById(R.id.images), ImageView.class).size());
        ViewGroup dates = detail.findViewById(R.id.btn_forEach);
        ViewGroup times = detail.findViewById(R.id.time);
        // the first date is picked by itself and shows its times
        waitUntil("the first date's times", () -> times.getChildCount() == 2);
        assertEquals(2, dates.getChildCount());
        assertTrue(texts(times).contains("10:00-11:00"));
        // Each date view carries its own add_button; tapping the second date's button replaces the
        // time slots with that date's, so the count drops from two to one.
        dates.getChildAt(1).findViewById(R.id.add_button).performClick();
        waitUntil("the second date's times", () -> texts(times).contains("14:00-15:00"));
        assertEquals(1, times.getChildCount());
    }

    @Test
    public void oneExhibitorsActivitiesOpenTheirDetail() throws Exception {
        Activity activities = openIcon("同期活动");
        waitUntil("the exhibition's activities", () -> rows(activities, R.id.lv) == 3);
        Activity detail = tapRow(activities, R.id.lv, 0);
        waitUntil("the activity", () -> "星际远征试玩会".equals(text(detail, R.id.name)));

        // go_zs leads from the activity to its exhibitor's directory page, where huodong_btn then
        // lists that exhibitor's own activities.
        click(detail, R.id.go_zs);
        Activity exhibitor = next();
        assertTrue(exhibitor instanceof ExhibitorDirectoriesDeailActivity);
        waitUntil("the exhibitor", () -> "星河互娱".equals(text(exhibitor, R.id.name)));
        click(exhibitor, R.id.huodong_btn);
        Activity own = next();
        assertTrue(own instanceof ExhibitorTwoActivity);
        waitUntil("the exhibitor's activities", () -> rows(own, R.id.lv) == 2);

        // the detail reads the id under exhibitorActivityId (it was put under another name)
        Activity second = tapRow(own, R.id.lv, 1);
        waitUntil("the exhibitor's second activity", () -> "开发者见面会".equals(text(second, R.id.name)));
    }

    @Test
    public void aRefusedCollectShowsTheServersMessage() throws Exception {
        login("13800000001", "abc12345");
        // The token is overwritten after logging in, so the client still counts as logged in but
        // the server refuses the collect; the toast then carries the server's message 请先登录.
        new UserSharedHelper().editUser("token", "expired");
        Activity activities = openIcon("同期活动");
        waitUntil("the exhibition's activities", () -> rows(activities, R.id.lv) == 3);
        Activity detail = tapRow(activities, R.id.lv, 0);
        waitUntil("the activity", () -> "星际远征试玩会".equals(text(detail, R.id.name)));
        click(detail, R.id.ex_dt_de_sc_ll);
        waitUntil("the refusal to be shown", () -> "请先登录".equals(toast()));
    }

    @Test
    public void anEmptySearchIsRefusedAndNoMatchShowsTheEmptyState() throws Exception {
        Activity activities = openIcon("同期活动");
        click(activities, R.id.title_text);
        Activity search = next();
        click(search, R.id.to_search);
        // An empty keyword is refused before any request, so the toast can be read at once without
        // waiting.
        assertEquals(search.getString(R.string.toast_nosearch), toast());

        type(search, R.id.ex_text, "没有这个活动");
        click(search, R.id.to_search);
        // The empty-state view may not exist until the reply comes, so it is checked for null
        // before isShown.
        waitUntil("the empty state", () -> search.findViewById(R.id.ui_state_empty_text) != null
                && search.findViewById(R.id.ui_state_empty_text).isShown());
        assertEquals(View.GONE, search.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void leavingAnActivityBeforeItsDetailCameDoesNotCrash() throws Exception {
        // The intent supplies the id under exhibitorActivityId, the key the detail reads, so the
        // screen has a request in flight when the helper leaves it.
        leaveBeforeItsReply(new Intent(app(), ExhibitorDetailActivity.class).putExtra("exhibitorActivityId", "1"));
    }
}
