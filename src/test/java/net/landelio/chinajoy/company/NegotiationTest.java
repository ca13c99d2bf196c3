/*
 * Exercises the business-negotiation hub against the stub server. Exhibitors and invitations are
 * written straight into the stub's store through the CompanyScreens helpers, then the hub is
 * opened from the personal tab. Rows are found by polling each list's adapter until the wanted
 * text shows. The hub's pages are reached as fragments, moving its ViewPager where a page must be
 * shown first. The time, type-filter, apply and search screens are started from recorded intents,
 * and results are handed back with reply. Store changes are read under the store's lock, next to
 * what the app shows.
 */
package net.landelio.chinajoy.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogToastSMtoBuy;
import net.landelio.chinajoy.dialog.DialogToastSMtoCompany;
import net.landelio.chinajoy.ui.personal.BagendaFragment;
import net.landelio.chinajoy.ui.personal.BinvitationRecordFragment;
import net.landelio.chinajoy.ui.personal.BinviteNowFragment;
import net.landelio.chinajoy.ui.nav.NegTionTypeActivity;
import net.landelio.chinajoy.ui.personal.BusinessNegotiationActivity;
import net.landelio.chinajoy.ui.personal.BusinessNegotiationSearchActivity;
import net.landelio.chinajoy.ui.personal.BusinessNegotiationTimeActivity;
import net.landelio.chinajoy.ui.personal.InvitationApplyActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The business-negotiation hub: my schedule, members to invite, invitation records. */
public class NegotiationTest extends CompanyScreens {

    /**
     * The schedule page's list sits inside a pull-to-refresh view, so rows are read from the inner
     * ListView; fragment returns only once the page has a view.
     */
    private static ListView schedule(FragmentActivity hub) {
        View tab = fragment(hub, BagendaFragment.class).getView();
        return ((PullToRefreshListView) tab.findViewById(R.id.list)).getRefreshableView();
    }

    /**
     * The text view in option i of a row, which is where a user's tap lands.
     */
    private static View option(Activity screen, int row, int i) {
        return ((ViewGroup) screen.findViewById(row)).getChildAt(i).findViewById(R.id.company_btn_text);
    }

    private static String string(int id) {
        return app().getString(id);
    }

    /**
     * Each child of a day strip is one day; its button takes the click and carries the selected
     * flag.
     */
    private static View day(ViewGroup days, int i) {
        return days.getChildAt(i).findViewById(R.id.add_button);
    }

    @Test
    public void theTalkTileOpensTheHubWithMySchedule() throws Exception {
        // A seeded exhibitor whose schedule already holds a 10:00 meeting waiting on their reply,
        // so that row's top button offers consent.
        FragmentActivity hub = openHub(server.store.userByAccount("13800000002"));
        assertTrue(hub instanceof BusinessNegotiationActivity);
        TabLayout tabs = hub.findViewById(R.id.bus_neg_nav);
        // The hub has three pages, and the third carries the records label.
        assertEquals(3, tabs.getTabCount());
        assertEquals(string(R.string.yyjl), tabs.getTabAt(2).getText().toString());
        View row = row(schedule(hub), R.id.time, "10:00");
        assertEquals("青柠动漫文化有限公司", text(row, R.id.companyName));
        assertEquals("待我回复", text(row, R.id.tylp));
        assertEquals(string(R.string.my_consent), text(row, R.id.topButten));
    }

    @Test
    public void theTileAsksVisitorsToBuyAndExhibitorsWithoutACompanyToFillItIn() throws Exception {
        // The seeded visitor account gets the buy prompt. A fresh exhibitor with company "0" then
        // gets the fill-in prompt instead. Each prompt is read as the latest dialog shown.
        login("13800000001", "abc12345");
        Activity nav = startApp();
        tab(nav, 3);
        click(nav, R.id.home_talk_click);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogToastSMtoBuy);

        login(user("展商", "0").get("mobile").getAsString(), "abc12345");
        nav = startApp();
        tab(nav, 3);
        click(nav, R.id.home_talk_click);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogToastSMtoCompany);
    }

    @Test
    public void meetingsAreAgreedRefusedAndCancelledFromTheSchedule() throws Exception {
        // Two invitations come to me and one goes out from me, all on one day at distinct times,
        // so each row can be found by its time.
        JsonObject me = exhibitor("日程甲公司");
        JsonObject them = exhibitor("日程乙公司");
        JsonObject agree = invite(them, me, "2026-07-30 10:00", "waiting");
        JsonObject refuse = invite(them, me, "2026-07-30 11:00", "waiting");
        JsonObject cancel = invite(me, them, "2026-07-30 14:00", "waiting");
        FragmentActivity hub = openHub(me);
        ListView list = schedule(hub);

        // On an incoming row the top button agrees and the bottom one refuses; after the store
        // changes the row is looked up again, since the list is rebuilt.
        row(list, R.id.time, "10:00").findViewById(R.id.topButten).performClick();
        waitUntil("agreed", () -> "agreed".equals(state(agree)));
        waitUntil("the row confirmed", () -> "已确认".equals(text(row(list, R.id.time, "10:00"), R.id.tylp)));
        assertEquals(string(R.string.cao_zuo_success), toast());

        row(list, R.id.time, "11:00").findViewById(R.id.bottomButten).performClick();
        waitUntil("refused", () -> "refused".equals(state(refuse)));
        View mine = row(list, R.id.time, "14:00");
        assertEquals("等待对方回复", text(mine, R.id.tylp));
        assertEquals(string(R.string.input_cancel), text(mine, R.id.bottomButten));
        mine.findViewById(R.id.bottomButten).performClick();
        waitUntil("cancelled", () -> "cancelled".equals(state(cancel)));
        // Refused and cancelled meetings drop off the schedule, which leaves only the agreed one.
        waitUntil("only the agreed meeting left", () -> rows(list).size() == 1);
    }

    @Test
    public void aMeetingIInvitedIsRescheduled() throws Exception {
        JsonObject me = exhibitor("改期甲公司");
        JsonObject meeting = invite(me, exhibitor("改期乙公司"), "2026-07-30 15:00", "waiting");
        FragmentActivity hub = openHub(me);
        ListView list = schedule(hub);
        // On my own invitation the top button opens the time screen to reschedule it.
        row(list, R.id.time, "15:00").findViewById(R.id.topButten).performClick();
        Intent request = started(BusinessNegotiationTimeActivity.class);
        Activity time = start(request);
        ViewGroup days = time.findViewById(R.id.btn_forEach);
        // The time screen lists three days; picking the second day and its 16:00 slot moves the
        // stored date one day later, to 16:00.
        waitUntil("the days", () -> days.getChildCount() == 3);
        days.getChildAt(1).findViewById(R.id.add_button).performClick();
        row(time.findViewById(R.id.bn_time_list), R.id.time, "16:00").findViewById(R.id.topButten).performClick();
        waitUntil("the new time stored", () -> {
            synchronized (server.store) {
                return "2026-07-31 16:00".equals(Store.s(meeting, "date"));
            }
        });
        // The time screen finishes itself once the change is saved, and its result is then handed
        // to the hub.
        waitUntil("the screen closed", time::isFinishing);
        assertEquals(string(R.string.modification_time_succeeded), toast());
        reply(hub, request, time);
        View day = fragment(hub, BagendaFragment.class).getView().findViewById(R.id.list);
        // The meeting has left the day first shown, and a day with no rows hides the schedule
        // list.
        waitUntil("the old day emptied", () -> day.getVisibility() == View.GONE);
    }

    @Test
    public void aMemberFoundByCompanyTypeIsInvitedAndBothSchedulesShowIt() throws Exception {
        // The two companies differ in their nature fields, a game code for me and a comic code for
        // them, which the type filter matches against.
        JsonObject me = exhibitor("邀约甲游戏", "game_property=A003_001_001_001");
        JsonObject them = exhibitor("邀约乙动漫", "anime_property=A003_002_001_003");
        FragmentActivity hub = openHub(me);
        View tab = fragment(hub, BinviteNowFragment.class).getView();
        ListView members = tab.findViewById(R.id.list);
        row(members, R.id.tv_title, "邀约乙动漫");

        // a type nobody has empties the list; a comic type then shows just that member again
        tab.findViewById(R.id.btn_apply).performClick();
        // The filter screen is started from its recorded intent; opening the other-type section
        // and picking its first option matches no member, so the list is hidden.
        Intent request = started(NegTionTypeActivity.class);
        Activity filter = start(request);
        click(filter, R.id.other_btn_select);
        option(filter, R.id.other_one_lin, 0).performClick();
        click(filter, R.id.neg_tion_submint);
        reply(hub, request, filter);
        waitUntil("nobody matching", () -> members.getVisibility() == View.GONE);
        tab.findViewById(R.id.btn_apply).performClick();
        request = started(NegTionTypeActivity.class);
        filter = start(request);
        // Comic option index 2 carries the code their company holds, so they are the only member
        // shown again.
        click(filter, R.id.comic_btn_select);
        option(filter, R.id.comic_one_lin, 2).performClick();
        click(filter, R.id.neg_tion_submint);
        reply(hub, request, filter);
        waitUntil("the member shown again", () -> members.getVisibility() == View.VISIBLE);
        assertEquals(1, rows(members).size());

        // invite: the first day, the 10:00 slot, a booth
        row(members, R.id.tv_title, "邀约乙动漫").findViewById(R.id.invitationBtn).performClick();
        // Inviting chains two screens, the time slots and then the apply form, each started from
        // its recorded intent.
        Activity time = next(BusinessNegotiationTimeActivity.class);
        row(time.findViewById(R.id.bn_time_list), R.id.time, "10:00").findViewById(R.id.topButten).performClick();
        Activity apply = next(InvitationApplyActivity.class);
        ViewGroup booths = apply.findViewById(R.id.display_type_0);
        // The test waits for the booth buttons; submitting before a booth is picked only shows the
        // pick-a-booth toast.
        waitUntil("the booths", () -> booths.getChildCount() == 2);
        assertEquals("2026-07-30 10:00", text(apply, R.id.invitation_date_time));
        click(apply, R.id.update_btn_bd);
        assertEquals(string(R.string.invitation_apply_select), toast());
        booths.getChildAt(0).performClick();
        click(apply, R.id.update_btn_bd);
        waitUntil("the invitation sent", () -> string(R.string.toast_success).equals(toast()));
        // A sent invitation also finishes the time screen that led to it.
        assertTrue(time.isFinishing());
        JsonObject sent = null;
        // The sent invitation is found by the receiving company, and the last match wins.
        synchronized (server.store) {
            for (JsonElement e : server.store.list("companyInvites")) {
                if (Store.s(e.getAsJsonObject(), "toCompany").equals(Store.s(them, "company"))) {
                    sent = e.getAsJsonObject();
                }
            }
        }
        // Date, state and booth are compared as one string, so a failure shows all three; the
        // booth is the invited company's own booth.
        assertEquals("2026-07-30 10:00 waiting T-" + Store.s(them, "company"), Store.s(sent, "date") + " "
                + Store.s(sent, "state") + " " + Store.s(sent, "booth"));

        // openHub logs in as each side in turn, and each schedule labels the same invitation from
        // its own side: waiting on me for them, waiting on the other side for me.
        assertEquals("待我回复", text(row(schedule(openHub(them)), R.id.companyName, "邀约甲游戏"), R.id.tylp));
        assertEquals("等待对方回复", text(row(schedule(openHub(me)), R.id.companyName, "邀约乙动漫"), R.id.tylp));
    }

    @Test
    public void oneChosenTypeIsSentAsItsCodeAlone() throws Exception {
        // The filter's result intent is read directly, without reply, so the test checks exactly
        // what the screen returns.
        FragmentActivity hub = openHub(exhibitor("筛选甲公司"));
        fragment(hub, BinviteNowFragment.class).getView().findViewById(R.id.btn_apply).performClick();
        Activity filter = start(started(NegTionTypeActivity.class));
        option(filter, R.id.game_one_lin, 0).performClick();
        click(filter, R.id.neg_tion_submint);
        assertEquals("A003_001_001_001", shadowOf(filter).getResultIntent().getStringExtra("game_property"));
    }

    @Test
    public void membersAreSearchedByNameAndOneIsPickedToInvite() throws Exception {
        JsonObject them = exhibitor("搜索目标科技");
        FragmentActivity hub = openHub(exhibitor("搜索甲公司"));
        // Tapping the search field on the invite page opens the search screen.
        fragment(hub, BinviteNowFragment.class).getView().findViewById(R.id.ex_text).performClick();
        Activity search = next(BusinessNegotiationSearchActivity.class);
        type(search, R.id.ex_text, "目标");
        click(search, R.id.btn_apply);
        ListView found = search.findViewById(R.id.list);
        waitUntil("one match", () -> rows(found).size() == 1);
        row(found, R.id.tv_title, "搜索目标科技").findViewById(R.id.invitationBtn).performClick();
        Intent time = started(BusinessNegotiationTimeActivity.class);
        // The time screen receives the picked member's company id in the "id" extra.
        assertEquals(Store.s(them, "company"), time.getStringExtra("id"));
        Activity slots = start(time);
        // On a fresh invitation, a slot's button reads as selectable.
        assertEquals(string(R.string.invitation_select), text(row(slots.findViewById(R.id.bn_time_list), R.id.time, "14:00"), R.id.topButten));
    }

    @Test
    public void recordsListEveryInvitationOfTheDay() throws Exception {
        // One invitation in each of three end states, all on one day, because the records list
        // every state, including those the schedule drops.
        JsonObject me = exhibitor("记录甲公司");
        JsonObject them = exhibitor("记录乙公司");
        invite(me, them, "2026-07-31 10:00", "refused");
        invite(them, me, "2026-07-31 11:00", "cancelled");
        invite(me, them, "2026-07-31 14:00", "agreed");
        FragmentActivity hub = openHub(me);
        ((ViewPager) hub.findViewById(R.id.bus_neg_content)).setCurrentItem(2);
        View tab = fragment(hub, BinvitationRecordFragment.class).getView();
        ViewGroup days = tab.findViewById(R.id.btn_forEach2);
        // All three invitations share one day, so the strip holds a single button labelled with
        // the month and day.
        waitUntil("the day", () -> days.getChildCount() == 1);
        assertEquals("7月31日", ((TextView) days.getChildAt(0).findViewById(R.id.add_button)).getText().toString());
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.list2)).getRefreshableView();
        View refused = row(list, R.id.time, "2026-07-31 10:00");
        assertEquals("对方已拒绝 我发出的邀请 记录乙公司", text(refused, R.id.status) + " " + text(refused, R.id.tylp)
                + " " + text(refused, R.id.comply));
        assertEquals("已取消", text(row(list, R.id.time, "2026-07-31 11:00"), R.id.status));
        assertEquals("已确认", text(row(list, R.id.time, "2026-07-31 14:00"), R.id.status));
    }

    @Test
    public void aPullDownKeepsTheChosenDayOnScheduleAndRecords() throws Exception {
        // One meeting on each of two days, so picking the second day changes which rows show.
        JsonObject me = exhibitor("下拉甲公司");
        JsonObject them = exhibitor("下拉乙公司");
        invite(them, me, "2026-07-30 10:00", "waiting");
        invite(me, them, "2026-07-31 11:00", "waiting");
        FragmentActivity hub = openHub(me);
        // The check runs first on the schedule page.
        pullDownKeepsTheSecondDay(fragment(hub, BagendaFragment.class).getView(), R.id.list, "10:00", "11:00");
        // the same on the records tab
        ((ViewPager) hub.findViewById(R.id.bus_neg_content)).setCurrentItem(2);
        pullDownKeepsTheSecondDay(fragment(hub, BinvitationRecordFragment.class).getView(), R.id.list2,
                "2026-07-30 10:00", "2026-07-31 11:00");
    }

    /** Picks the tab's second day, pulls its list down, and checks the day and its rows stay. */
    private static void pullDownKeepsTheSecondDay(View tab, int listId, String first, String second) throws Exception {
        ViewGroup days = tab.findViewById(R.id.btn_forEach2);
        PullToRefreshListView pull = tab.findViewById(listId);
        ListView list = pull.getRefreshableView();
        // The first day's row shows first, and the second day's row shows only after its button is
        // tapped.
        row(list, R.id.time, first);
        day(days, 1).performClick();
        row(list, R.id.time, second);
        // Pulls the list down as a user would; the reload must keep the chosen day rather than
        // fall back to the first.
        pull.onPullDown();
        settle(); // the app's tasks started so far,
        settle(); // then those their replies start
        // Exactly one row remains, the second day's, and only the second day's button is selected.
        assertEquals(1, rows(list).size());
        assertEquals(second, text(rows(list).get(0), R.id.time));
        assertTrue(day(days, 1).isSelected());
        assertFalse(day(days, 0).isSelected());
    }
}
