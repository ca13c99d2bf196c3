/*
 * These tests check the cover contest: the current issue's entries, older issues grouped by header
 * in a sticky list, one entry's detail, and voting on it. Vote counts are read straight from
 * server.store through votes, so each test can compare the server-side count before and after a
 * tap. openEntry opens an entry of the current issue and waits until its button shows the
 * not-yet-voted label. Other tests cover a vote made while logged out, which leads to the login
 * screen, and a vote refused because of an expired token, which leaves the button ready for
 * another try.
 */
package net.landelio.chinajoy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.home.CoverContestActivity;
import net.landelio.chinajoy.ui.home.CoverContestHistoryActivity;
import net.landelio.chinajoy.ui.home.CoverContestParticularsActivity;
import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The cover contest's current issue, its history by year and issue, an entry and the vote. */
public class CoverContestTest extends HomeScreens {

    @Test
    public void currentIssueThenHistoryThenEntryAndVote() throws Exception {
        login("13800000001", "abc12345");
        Activity contest = openIcon("封面大赛");
        assertTrue(contest instanceof CoverContestActivity);
        ListView entries = contest.findViewById(R.id.lv);
        // The adapter is null until the reply is set, so it is checked before the count is read.
        waitUntil("the current issue", () -> entries.getAdapter() != null && entries.getCount() == 2);
        assertEquals("2026年第2期", text(contest, R.id.title));
        // getView with a null convertView builds a fresh row; its first text is the entry title
        // and its texts also include the designer.
        assertEquals("深海之歌", texts(entries.getAdapter().getView(0, null, entries)).get(0));
        assertTrue(texts(entries.getAdapter().getView(0, null, entries)).contains("周雨"));

        // history: older issues, newest first, each under its own header
        click(contest, R.id.cover_contest_gotohistory);
        Activity history = next();
        assertTrue(history instanceof CoverContestHistoryActivity);
        StickyListHeadersListView sticky = history.findViewById(R.id.stickyListView);
        // The history holds two earlier issues and leaves out the current one.
        waitUntil("the previous issues", () -> sticky.getAdapter() != null && sticky.getAdapter().getCount() == 2);
        StickyListHeadersAdapter issues = sticky.getAdapter();
        assertEquals("2026年第1期", texts(issues.getHeaderView(0, null, sticky)).get(0));
        assertEquals("2025年第2期", texts(issues.getHeaderView(1, null, sticky)).get(0));
        // 2026 + 1 and 2025 + 2 once made the same header id, merging the two issues
        assertNotEquals(issues.getHeaderId(0), issues.getHeaderId(1));
        // item1 holds one child per entry of the issue, so this first issue has two entries.
        ViewGroup issue = issues.getView(0, null, sticky).findViewById(R.id.item1);
        assertEquals(2, issue.getChildCount());
        issue.getChildAt(0).performClick();
        Activity closed = next();
        waitUntil("a closed entry", () -> "机甲少女".equals(text(closed, R.id.title)));
        // A closed issue's entry shows cover_contest_button3 on its button rather than the vote
        // label.
        assertEquals(closed.getString(R.string.cover_contest_button3), text(closed, R.id.button));

        // the current issue's entry: one vote, counted once for this user
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        Activity entry = next();
        assertTrue(entry instanceof CoverContestParticularsActivity);
        waitUntil("the entry", () -> "深海之歌".equals(text(entry, R.id.title)));
        assertEquals(entry.getString(R.string.cover_contest_button1), text(entry, R.id.button));
        // The credits are shown one per line as label and value joined by a colon.
        assertEquals("封面：深海之歌\nCI设计师：周雨", text(entry, R.id.attrs));
        click(entry, R.id.button);
        // The success toast is shown straight after the tap, while the button's label changes only
        // after the reply, hence the wait.
        assertEquals(entry.getString(R.string.cover_contest_button_success), toast());
        waitUntil("the vote", () -> entry.getString(R.string.cover_contest_button2).equals(text(entry, R.id.button)));
        // votes reads the server store, so a count of 1 shows the vote reached the server exactly
        // once.
        assertEquals(1, votes("301"));

        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        Activity again = next();
        waitUntil("the voted state", () -> again.getString(R.string.cover_contest_button2).equals(text(again, R.id.button)));
        click(again, R.id.button);
        // Tapping a voted entry shows cover_contest_button2 as a toast and sends no vote, so the
        // count stays at 1.
        assertEquals(again.getString(R.string.cover_contest_button2), toast());
        assertEquals(1, votes("301"));
    }

    @Test
    public void theContestWithoutNetworkSaysSo() throws Exception {
        assertTrue(openIconWithoutNetwork("封面大赛") instanceof CoverContestActivity);
    }

    @Test
    public void aPastEntryWithoutCreditsIsStillListed() throws Exception {
        JsonObject entry = server.store.list("contests").get(0).getAsJsonObject()
                .getAsJsonArray("entries").get(0).getAsJsonObject();
        // The removed attrs element is kept so that finally can put it back and leave the store as
        // other tests expect.
        JsonElement attrs = entry.remove("attrs");
        try {
            click(openIcon("封面大赛"), R.id.cover_contest_gotohistory);
            StickyListHeadersListView sticky = next().findViewById(R.id.stickyListView);
            waitUntil("the previous issues", () -> sticky.getAdapter() != null && sticky.getAdapter().getCount() == 2);
            // The entry without credits must still appear in the second issue's row.
            assertTrue(texts(sticky.getAdapter().getView(1, null, sticky)).contains("星海旅人"));
        } finally {
            entry.add("attrs", attrs);
        }
    }

    @Test
    public void voteWhileLoggedOutOpensTheLoginScreen() throws Exception {
        // After Delate the app treats the user as logged out, so the vote gives toast_nologin and
        // an intent for LoginActivity.
        new UserSharedHelper().Delate();
        int before = votes("302");
        Activity entry = openEntry(1);
        click(entry, R.id.button);
        assertEquals(entry.getString(R.string.toast_nologin), toast());
        Intent login = nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // An unchanged count shows that no vote reached the server.
        assertEquals(before, votes("302"));
    }

    @Test
    public void aVoteThatFailedCanBeTappedAgain() throws Exception {
        login("13800000002", "abc12345");
        // Overwriting the token makes the server refuse the vote with 请先登录 while the app still
        // holds a logged-in user.
        new UserSharedHelper().editUser("token", "expired");
        int before = votes("302");
        Activity entry = openEntry(1);
        click(entry, R.id.button);
        waitUntil("the refusal to be shown", () -> "请先登录".equals(toast()));
        // logging in again runs after the refused vote (tasks run one at a time)
        login("13800000002", "abc12345");
        // The button still shows cover_contest_button1, so the refused vote did not switch the
        // entry to voted.
        assertEquals(entry.getString(R.string.cover_contest_button1), text(entry, R.id.button));
        assertEquals(before, votes("302"));

        click(entry, R.id.button);
        waitUntil("the second vote", () -> entry.getString(R.string.cover_contest_button2).equals(text(entry, R.id.button)));
        // The second tap with a valid token counts, so the stored count rises by one.
        assertEquals(before + 1, votes("302"));
    }

    /** Opens entry i of the current issue from the contest screen. */
    private static Activity openEntry(int i) throws Exception {
        Activity contest = openIcon("封面大赛");
        ListView entries = contest.findViewById(R.id.lv);
        waitUntil("the current issue", () -> entries.getAdapter() != null && entries.getCount() == 2);
        View row = entries.getAdapter().getView(i, null, entries);
        // Position i serves as both the position and the row id passed to the click.
        entries.performItemClick(row, i, i);
        Activity entry = next();
        // Both a loaded title and the unvoted label are required, so callers must pick an entry
        // the current user has not voted on.
        waitUntil("the entry", () -> !text(entry, R.id.title).isEmpty()
                && entry.getString(R.string.cover_contest_button1).equals(text(entry, R.id.button)));
        return entry;
    }

    /**
     * Scans every contest's entries and returns the first vote count whose id matches; if no id
     * matches, it throws an AssertionError, so a wrong id fails the test instead of reading as
     * zero.
     */
    private static int votes(String entryId) {
        for (com.google.gson.JsonElement c : server.store.list("contests")) {
            for (com.google.gson.JsonElement e : c.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                if (entryId.equals(entry.get("id").getAsString())) {
                    return entry.get("votes").getAsInt();
                }
            }
        }
        throw new AssertionError("no entry " + entryId);
    }
}
