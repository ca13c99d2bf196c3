/*
 * Exercises the questionnaire screen as reached from the personal tab, started directly with
 * extras, after a shop order, and during ticket binding. The rendered form is a flat LinearLayout
 * whose children are title TextViews, option CompoundButtons and EditTexts for free text. Tests
 * pick options by label, commit, and look the saved answers up in the store's questionAnswers
 * list. Answers are compared as JSON text keyed by option group, so key order and array order are
 * part of each assertion. With an order attached, a successful commit moves on to the pay screen,
 * while a refusal keeps the form open.
 */
package net.landelio.chinajoy.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.landelio.chinajoy.AppTest;
import net.landelio.chinajoy.R;
import net.landelio.chinajoy.shop.OrderTest;
import net.landelio.chinajoy.ui.personal.MyQuestionDetailsActivityF;
import net.landelio.chinajoy.ui.personal.MyTicketActivity;
import net.landelio.chinajoy.ui.shop.OrderPayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Questionnaires: the list, answering one, and the purchase survey that leads on to paying. */
public class QuestionTest extends AppTest {

    /** The views of the questionnaire once loaded: titles, options and text fields, in order. */
    private static LinearLayout questions(Activity screen) {
        LinearLayout content = screen.findViewById(R.id.view_content);
        // The form is built only after the questionnaire's reply, so an empty layout means not
        // loaded yet.
        waitUntil("the questions", () -> content.getChildCount() > 0);
        return content;
    }

    private static void pick(LinearLayout content, String option) {
        // Only direct children are scanned. The first CompoundButton with exactly that label is
        // clicked and any later one is ignored.
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof CompoundButton && option.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        // An unknown label fails the test rather than letting it commit a partial form.
        throw new AssertionError("no option " + option);
    }

    private static List<String> titles(LinearLayout content) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            // Everything that is neither option nor text field is cast to TextView, so any other
            // child type here throws ClassCastException.
            if (!(v instanceof CompoundButton) && !(v instanceof EditText)) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    private static JsonObject answers(JsonObject user, String questionId) {
        for (JsonElement e : server.store.list("questionAnswers")) {
            JsonObject a = e.getAsJsonObject();
            // Both the user id and the questionnaire id must match; the first hit wins. null means
            // nothing is saved yet, which callers poll on.
            if (Store.s(a, "user").equals(Store.s(user, "id")) && Store.s(a, "questionId").equals(questionId)) {
                // Returns the nested object of answers keyed by group id, each an array of chosen
                // labels or typed text.
                return a.getAsJsonObject("answers");
            }
        }
        return null;
    }

    @Test
    public void aQuestionnaireFromThePersonalTabIsAnsweredAndStored() throws Exception {
        JsonObject me = MessageTest.newUser("13800000031");
        login("13800000031", "abc12345");
        Activity nav = startApp();
        tab(nav, 3);
        click(nav, R.id.wj_click);
        Activity list = next();
        ListView rows = list.findViewById(R.id.Question_list);
        // A fresh user sees exactly two questionnaires.
        waitUntil("the questionnaires", () -> rows.getChildCount() == 2);
        assertEquals(List.of("观展体验调查", "购票调查"), MessageTest.rows(rows));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity screen = next();
        LinearLayout content = questions(screen);
        assertEquals(List.of("1.您是第几次参观本展会？", "2.您感兴趣的展区（多选）", "3.您对展会的建议"), titles(content));
        // 第一次 and then 第二次 fall in the same single-choice group, so only the second remains. The
        // multi-choice group keeps both 动漫 and 潮玩.
        pick(content, "第一次");
        pick(content, "第二次");
        pick(content, "动漫");
        pick(content, "潮玩");
        ((EditText) content.getChildAt(content.getChildCount() - 1)).setText("多开几个试玩区");
        // The free-text answer was typed into the last child, the EditText, just before
        // committing.
        click(screen, R.id.btn_commit);
        waitUntil("the answers to be stored", () -> answers(me, "1") != null);
        // Group 11 holds only 第二次 since the first pick was replaced, 12 holds both picks in click
        // order, and 13 holds the typed text.
        assertEquals("{\"11\":[\"第二次\"],\"12\":[\"动漫\",\"潮玩\"],\"13\":[\"多开几个试玩区\"]}",
                answers(me, "1").toString());
        waitUntil("the reply's message", () -> "提交成功".equals(toast()));
        assertTrue(screen.isFinishing());
        // Opened from the list with no order, the screen finishes after its success toast and
        // starts nothing else.
        assertNull("no pay screen without an order", shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void anUnansweredQuestionStopsTheCommit() throws Exception {
        JsonObject me = MessageTest.newUser("13800000032");
        login("13800000032", "abc12345");
        // Started directly with the id extra, skipping the list.
        Activity screen = start(new Intent(app(), MyQuestionDetailsActivityF.class).putExtra("id", "1"));
        LinearLayout content = questions(screen);
        pick(content, "第一次");
        click(screen, R.id.btn_commit);
        // Only the first group is answered, so the screen refuses with question_no_complete and
        // starts nothing.
        assertEquals(app().getString(R.string.question_no_complete), toast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Gives any request that had gone out time to reach the store before checking that nothing
        // was saved.
        Thread.sleep(300);
        assertNull(answers(me, "1"));
    }

    @Test
    public void aSurveyTheServerRefusesDoesNotGoOnToPay() throws Exception {
        MessageTest.newUser("13800000034");
        login("13800000034", "abc12345");
        // The extras carry questionnaire 1 together with order 9 and amount 100, the setup that
        // leads on to paying after a successful commit.
        Activity screen = start(new Intent(app(), MyQuestionDetailsActivityF.class).putExtra("question", "1")
                .putExtra("questionName", "观展体验调查").putExtra("orderId", "9").putExtra("camount", "100"));
        LinearLayout content = questions(screen);
        pick(content, "第一次");
        pick(content, "动漫");
        EditText comment = (EditText) content.getChildAt(content.getChildCount() - 1);
        comment.setText("好");
        // Typing and then clearing leaves an empty field. The refusal that follows names question
        // 3.
        comment.setText(""); // typed, then cleared
        click(screen, R.id.btn_commit);
        waitUntil("the refusal", () -> "请回答: 3.您对展会的建议".equals(toast()));
        assertNull("no pay screen for unsaved answers", shadowOf(app()).getNextStartedActivity());
        // A refused form stays open so it can be completed.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void thePurchaseSurveyLeadsToThePayScreenWithTheAmount() throws Exception {
        JsonObject me = MessageTest.newUser("13800000033");
        login("13800000033", "abc12345");
        // the shop's second pass (goods 302, 100 yuan) names questionnaire 2 on its order form
        Activity order = OrderTest.buy(2, 2, 1);
        // Fills the ticket holder's id number so the order form can be confirmed.
        OrderTest.holder(order, "110101199001011234");
        click(order, R.id.order_confirm_click);
        Activity screen = next();
        assertTrue(screen instanceof MyQuestionDetailsActivityF);
        assertEquals("购票调查", MessageTest.text(screen, R.id.diao_cha_title));
        // One option is all questionnaire 2 needs to be complete.
        pick(questions(screen), "网络广告");
        click(screen, R.id.btn_commit);

        Activity pay = next();
        assertTrue(pay instanceof OrderPayActivity);
        // The pay button's label ends with the amount carried along, ￥100.
        waitUntil("the pay screen with the amount", () -> text(pay, R.id.order_pay_btn_click).endsWith("￥100"));
        // The stored answers get their own wait instead of being inferred from the pay screen.
        waitUntil("the answers to be stored", () -> answers(me, "2") != null);
        assertEquals("{\"21\":[\"网络广告\"]}", answers(me, "2").toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTicketWithAQuestionnaireIsBoundOnceItIsAnswered() throws Exception {
        // A seeded account whose ticket 125 carries questionnaire 2 and is not yet bound.
        JsonObject me = server.store.userByAccount("13800000002");
        login("13800000002", "abc12345");
        Activity nav = startApp();
        tab(nav, 3);
        click(nav, R.id.mp_click);
        ListView tickets = ((PullToRefreshListView) next().findViewById(R.id.my_ticket_list)).getRefreshableView();
        // Header and footer views count in the adapter, so they are subtracted to count tickets.
        // Positions given to performItemClick include the header.
        int header = tickets.getHeaderViewsCount();
        waitUntil("the tickets", () -> tickets.getAdapter() != null
                && tickets.getAdapter().getCount() - header - tickets.getFooterViewsCount() == 2);
        tickets.performItemClick(null, header + 1, 0); // 124, then 125 with questionnaire 2
        Activity detail = next();
        waitUntil("the ticket", () -> "2026 展会调查门票".equals(MessageTest.text(detail, R.id.title)));
        click(detail, R.id.binding_j);
        Activity binding = next();
        assertEquals(app().getString(R.string.personal_my_ticket_next), MessageTest.text(binding, R.id.my_ticket_binding_btn));
        type(binding, R.id.my_ticket_binding_text1_Enter_theme, "李华");
        type(binding, R.id.my_ticket_binding_text2_Enter_theme, "13800000002");
        type(binding, R.id.my_ticket_binding_text4_Enter_theme, "310101198801010022");
        // Because the ticket has a questionnaire, the button leads to the form before anything is
        // bound.
        click(binding, R.id.my_ticket_binding_btn);

        Activity screen = next();
        assertTrue(screen instanceof MyQuestionDetailsActivityF);
        pick(questions(screen), "朋友推荐");
        click(screen, R.id.btn_commit);
        JsonObject ticket = server.store.find("coupons", "id", "125");
        // Binding sets the ticket's flag to "1" and stores the typed name. It and the answers are
        // polled together since both are written after the commit.
        waitUntil("the binding", () -> "1".equals(Store.s(ticket, "flag")) && answers(me, "2") != null);
        waitUntil("its message", () -> ShadowToast.showedToast("激活成功！"));
        assertEquals("李华", Store.s(ticket, "name"));
        assertEquals("{\"21\":[\"朋友推荐\"]}", answers(me, "2").toString());
        // After activation the ticket list is opened again.
        assertTrue(next() instanceof MyTicketActivity);
    }
}
