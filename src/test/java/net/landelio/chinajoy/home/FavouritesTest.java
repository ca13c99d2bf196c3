/*
 * Checks the favourite button that the meeting, speaker, activity, exhibitor and product detail
 * screens share. Each toggle taps the same button id, waits for the label and the toast to flip,
 * then reads the stub server's store to confirm the user's record. The logged-in run walks from
 * screen to screen through the tab screen's icons. The logged-out run checks that the tap routes
 * to a login screen chosen by the stored language and records nothing.
 */
package net.landelio.chinajoy.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.user.LoginEngActivity;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.junit.Test;

/** The favourite toggle of the five detail screens, kept per user by the server. */
public class FavouritesTest extends HomeScreens {

    @Test
    public void theFiveDetailScreensToggleTheUsersFavourites() throws Exception {
        login("13800000001", "abc12345");
        Activity nav = startApp();
        Activity meetings = open(nav, "论坛会议");
        waitUntil("the meetings", () -> rows(meetings, R.id.list_view) == 2);
        Activity meeting = tapRow(meetings, R.id.list_view, 0);
        ViewGroup guests = meeting.findViewById(R.id.guest_list);
        waitUntil("the meeting", () -> guests.getChildCount() == 2);
        // The meeting starts out not collected, so the first tap must turn it on.
        toggle(meeting, "meeting", "1", true);

        // the speaker's screen shows and toggles the favourite of the whole meeting
        guests.getChildAt(1).findViewById(R.id.out5).performClick();
        Activity speaker = next();
        waitUntil("the speaker", () -> "李娜".equals(text(speaker, R.id.speakerName)));
        assertEquals(speaker.getString(R.string.ex_detail_btn_ysc), text(speaker, R.id.ex_dt_de_sc_text));
        // The speaker screen shares meeting 1's record. It opens already showing the collected
        // label, and one tap turns the meeting's favourite off.
        toggle(speaker, "meeting", "1", false);

        Activity activities = open(nav, "同期活动");
        waitUntil("the activities", () -> rows(activities, R.id.lv) == 3);
        Activity activity = tapRow(activities, R.id.lv, 2);
        waitUntil("the activity", () -> "VR体验日".equals(text(activity, R.id.name)));
        toggle(activity, "activity", "3", true);

        // go_zs leads from the activity to its exhibitor's detail screen.
        click(activity, R.id.go_zs);
        Activity exhibitor = next();
        waitUntil("the exhibitor", () -> "幻境VR".equals(text(exhibitor, R.id.name)));
        toggle(exhibitor, "exhibitor", "7", true);

        Activity products = open(nav, "展品名录");
        waitUntil("the products", () -> rows(products, R.id.lv) == 4);
        Activity product = tapRow(products, R.id.lv, 2);
        waitUntil("the product", () -> "云上赛车".equals(text(product, R.id.name)));
        // Three taps in a row (on, off, on) show that the state flips on every tap rather than
        // only once.
        toggle(product, "exhibit", "3", true);
        toggle(product, "exhibit", "3", false);
        toggle(product, "exhibit", "3", true);
    }

    @Test
    public void loggedOutTheToggleOpensTheLoginScreenOfTheStoredLanguage() throws Exception {
        // Delate clears the stored user so the app runs logged out. With language 1 stored, the
        // tap is expected to start LoginActivity.
        new UserSharedHelper().Delate();
        new UserSharedHelper().savelang("1");
        Activity activities = openIcon("同期活动");
        waitUntil("the activities", () -> rows(activities, R.id.lv) == 3);
        Activity activity = tapRow(activities, R.id.lv, 0);
        waitUntil("the activity", () -> "星际远征试玩会".equals(text(activity, R.id.name)));
        click(activity, R.id.ex_dt_de_sc_ll);
        assertEquals(activity.getString(R.string.toast_nologin), toast());
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());

        // Changing the stored language to 2 before the next tap switches the login screen to
        // LoginEngActivity without restarting the app.
        new UserSharedHelper().savelang("2");
        click(activity, R.id.go_zs);
        Activity exhibitor = next();
        waitUntil("the exhibitor", () -> "星河互娱".equals(text(exhibitor, R.id.name)));
        click(exhibitor, R.id.ex_dt_de_sc_ll);
        assertEquals(exhibitor.getString(R.string.toast_nologin), toast());
        Intent login = nextIntent();
        assertEquals(LoginEngActivity.class.getName(), login.getComponent().getClassName());
        // Neither tap reached the server's records: the store holds no favourites at all.
        assertEquals(0, server.store.list("favourites").size());
    }

    /** Taps the favourite of a detail screen and checks the label, the toast and the server's record. */
    private static void toggle(Activity screen, String kind, String id, boolean on) {
        // The expected label is the one shown after the tap: the collected label when turning on,
        // the not-collected label when turning off.
        String label = screen.getString(on ? R.string.ex_detail_btn_ysc : R.string.ex_detail_btn_sc);
        click(screen, R.id.ex_dt_de_sc_ll);
        // Label and toast are polled together, so the check cannot pass on a screen whose label
        // changed before its reply was shown.
        waitUntil(kind + " " + id + " toggled", () -> label.equals(text(screen, R.id.ex_dt_de_sc_text))
                && screen.getString(on ? R.string.have_already_collected : R.string.have_already_no_collected).equals(toast()));
        // The record is read only after the screen has changed, for the account that the logged-in
        // test signs in with.
        com.google.gson.JsonObject user = server.store.userByAccount("13800000001");
        assertEquals(on, server.store.isFavourite(user, kind, id));
    }
}
