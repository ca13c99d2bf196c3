/*
 * Drives the message screens against the server's store. Each test seeds users or letters straight
 * into store lists, logs in, and opens the hub through the personal tab. It then checks badge
 * counts, list rows, and what the app wrote back into the store. The view-text helpers walk the
 * tree depth first and keep only visible TextViews, so assertions compare plain string lists in
 * on-screen order. QuestionTest reuses hub-free helpers such as newUser, rows and text. Screens
 * fill in only after replies arrive, so every check on loaded data first polls with waitUntil.
 */
package net.landelio.chinajoy.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.landelio.chinajoy.AppTest;
import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.personal.MyMessageComebackMessage;
import net.landelio.chinajoy.ui.personal.MyMessageNoticeActivity;

import org.junit.Test;

import stubserver.Store;

/** The message hub with its unread badges, the announcements by kind, and letters between users. */
public class MessageTest extends AppTest {

    /** The personal tab's message icon, as a logged-in user taps it. */
    static Activity hub(String account) throws Exception {
        login(account, "abc12345");
        Activity nav = startApp();
        tab(nav, 3);
        click(nav, R.id.myMess);
        Activity hub = next();
        // Fails at once if the icon opened another screen, before any lookup on a wrong layout
        // returns null.
        assertTrue(hub instanceof MyMessageNoticeActivity);
        return hub;
    }

    /** Every text shown in the list's rows, in order. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Only the list's child views are walked, and a ListView has children only for the rows
        // laid out on screen, so a long list yields just its visible part.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts(list.getChildAt(i), out);
        }
        return out;
    }

    /** Every visible text inside a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        // A visible TextView is a leaf: its text is taken, including for EditText and Button,
        // which extend TextView. Hidden text views are skipped, but a hidden ViewGroup is still
        // searched, because only TextViews are checked for visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static boolean shown(Activity activity, int id) {
        // Throws NullPointerException when the id is not in the activity's layout, rather than
        // returning false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A fresh visitor in the store, with password abc12345; returns the account. */
    static JsonObject newUser(String mobile) {
        JsonObject user = new JsonObject();
        // The id comes from the store's nextId and is stored as a string, the form Store.s hands
        // back elsewhere in these tests.
        user.addProperty("id", String.valueOf(server.store.nextId()));
        user.addProperty("mobile", mobile);
        user.addProperty("password", "abc12345");
        user.addProperty("nickName", "新观众");
        user.addProperty("memberType", "普通观众");
        // Adding straight to the users list makes the account usable by the next login with no
        // sign-up screen.
        server.store.list("users").add(user);
        return user;
    }

    @Test
    public void hubCountsUnreadAndAnAnnouncementListReadsThem() throws Exception {
        // A fresh user has no letters yet, so the one added below is the only letter to them and
        // the letters badge must read 1.
        JsonObject me = newUser("13800000011");
        JsonObject letter = new JsonObject();
        letter.addProperty("from", "2");
        letter.addProperty("to", Store.s(me, "id"));
        letter.addProperty("title", "欢迎到展位参观");
        // read "0" marks it unread; the reply test shows the app sets it to "1" once the
        // conversation is opened.
        letter.addProperty("read", "0");
        server.store.list("letters").add(letter);
        Activity hub = hub("13800000011");
        // The badges become visible only when the hub's counts have come back, so waiting on
        // visibility gates the text checks.
        waitUntil("the badges", () -> shown(hub, R.id.image1Top));
        assertEquals("1", text(hub, R.id.image1Top));
        assertEquals("展会将于八月一日开幕", text(hub, R.id.image1_text2));
        assertEquals("1", text(hub, R.id.image3Top));
        assertEquals("1", text(hub, R.id.image4Top));
        assertEquals("欢迎到展位参观", text(hub, R.id.image4_text2));

        // Opening the show-announcement list marks those announcements read for this user, which
        // the restarted hub below confirms.
        click(hub, R.id.zsgg);
        Activity notices = next();
        ListView list = notices.findViewById(R.id.my_message_show_announ_list);
        waitUntil("the announcements", () -> list.getChildCount() > 0);
        assertEquals("展示公告", text(notices, R.id.titleText));
        // The single row yields its date and then its body, which is one TextView holding two
        // lines.
        assertEquals(List.of("2026-07-01", "展会将于八月一日开幕\n欢迎参观"), rows(list));

        // A new hub from the same intent reloads the counts. image3Top is the one waited on
        // because it still shows, while image1Top must now stay hidden.
        Activity again = start(hub.getIntent());
        waitUntil("the badges again", () -> shown(again, R.id.image3Top));
        assertTrue("show notices are read now", !shown(again, R.id.image1Top));
    }

    @Test
    public void aKindWithNoAnnouncementsShowsItsEmptyText() throws Exception {
        // This seeded account has no safety notices, so aqts lands on the empty state.
        Activity hub = hub("13800000001");
        click(hub, R.id.aqts);
        Activity notices = next();
        waitUntil("the empty text", () -> shown(notices, R.id.empty_text));
        assertEquals("安全提示", text(notices, R.id.titleText));
        assertEquals("暂未收到任何安全提示~", text(notices, R.id.empty_text));
        // The list is hidden while the empty text shows, so the two states never appear together.
        assertTrue(!shown(notices, R.id.my_message_show_announ_list));
    }

    @Test
    public void aReplyIsStoredShownAndUnreadForTheReceiverUntilRead() throws Exception {
        Activity hub = hub("13800000001");
        click(hub, R.id.znx);
        Activity contacts = next();
        ListView people = contacts.findViewById(R.id.my_message_instation_list);
        waitUntil("the contacts", () -> people.getChildCount() > 0);
        assertEquals(List.of("1", "李华", "展商小李"), rows(people));

        // Clicks the first contact through the list's item listener, which opens the conversation.
        people.performItemClick(people.getChildAt(0), 0, 0);
        Activity talk = next();
        ListView letters = talk.findViewById(R.id.my_message_notice_list);
        // The store already holds two letters between these accounts, so the list settles at two
        // rows.
        waitUntil("the letters", () -> letters.getChildCount() == 2);
        assertEquals("欢迎到展位参观", rows(letters).get(0));
        assertTrue(rows(letters).contains("我收到的"));

        click(talk, R.id.my_certificate_sz);
        // peek leaves the intent queued so next() still returns the writing screen. ask is kept to
        // hand the result back to the conversation later.
        Intent ask = shadowOf(talk).peekNextStartedActivityForResult().intent;
        Activity write = next();
        assertTrue(write instanceof MyMessageComebackMessage);
        click(write, R.id.send);
        // An empty subject is refused with a toast and the screen stays open.
        assertEquals("请输入主题", toast());
        type(write, R.id.myMessage_Enter_theme, "明天见");
        type(write, R.id.myMessage_main_body, "上午十点到展位");
        click(write, R.id.send);
        waitUntil("the reply to be sent", write::isFinishing);
        assertEquals("发送成功！", toast());
        // The reply is the letter the server appended last.
        JsonObject sent = last(server.store.list("letters"));
        // from 1 and to 2 show the reply goes from the logged-in account to the contact, and read
        // starts at "0" for the receiver.
        assertEquals("1 2 明天见 上午十点到展位 0", Store.s(sent, "from") + " " + Store.s(sent, "to") + " "
                + Store.s(sent, "title") + " " + Store.s(sent, "content") + " " + Store.s(sent, "read"));

        // Result code 200 makes the conversation fetch again, so its list grows to three rows.
        shadowOf(talk).receiveResult(ask, 200, null);
        waitUntil("the reply in the conversation", () -> letters.getChildCount() == 3);
        // The newest letter comes first, its row giving subject, direction label, stored time and
        // body.
        assertEquals(List.of("明天见", "我发送的", Store.s(sent, "time"), "上午十点到展位"), rows(letters).subList(0, 4));

        // The receiver sees one unread letter whose subject is the reply's.
        Activity other = hub("13800000002");
        waitUntil("the receiver's badge", () -> shown(other, R.id.image4Top));
        assertEquals("1", text(other, R.id.image4Top));
        assertEquals("明天见", text(other, R.id.image4_text2));
        click(other, R.id.znx);
        ListView theirs = next().findViewById(R.id.my_message_instation_list);
        waitUntil("their contacts", () -> theirs.getChildCount() > 0);
        theirs.performItemClick(theirs.getChildAt(0), 0, 0);
        // Opening the conversation on the receiver's side is what flips read to "1".
        next();
        waitUntil("the letter to be read", () -> "1".equals(Store.s(sent, "read")));
    }

    /**
     * Keeps the last element of the iterable. It returns null for an empty one and throws if an
     * element is not a JSON object.
     */
    static JsonObject last(Iterable<JsonElement> list) {
        JsonObject last = null;
        for (JsonElement e : list) {
            last = e.getAsJsonObject();
        }
        return last;
    }
}
