/*
 * Covers the personal tab's tickets and certificates through their list and detail screens,
 * checking the stub server's "coupons" records. A ticket shows its QR code, is given, and is bound
 * to a holder. A certificate is given, shared and bound, and its tab reloads. Other tests cover
 * the binding button after the questionnaire, a detail opened with no network, a pass type shown
 * in the last tab, redeeming a transfer code once, and giving a ticket outside its transfer time.
 * The helpers redeem, fragment and fragmentList handle the redeem screen and find lists inside the
 * certificate fragments.
 */
package net.landelio.chinajoy.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.personal.CountryActivity;
import net.landelio.chinajoy.ui.personal.MyCertificateActivity;
import net.landelio.chinajoy.ui.personal.MyCertificateDetails;
import net.landelio.chinajoy.ui.personal.MyCertificateRecipientActivity;
import net.landelio.chinajoy.ui.personal.MyCertificateExhibitorFragment;
import net.landelio.chinajoy.ui.personal.MyCertificateMediaFragment;
import net.landelio.chinajoy.ui.personal.MyCertificateOtherFragment;
import net.landelio.chinajoy.ui.personal.MyQuestionDetailsActivityF;
import net.landelio.chinajoy.ui.personal.MyTicketActivity;
import net.landelio.chinajoy.ui.personal.MyTicketBindingActivity;
import net.landelio.chinajoy.ui.personal.MyTicketDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static stubserver.Store.s;

/** The personal tab's tickets and certificates: list, detail with QR and give, binding, redeeming. */
public class TicketsTest extends TicketScreens {

    @Test
    public void myTicketShowsItsQrIsGivenAndGetsItsHolderBound() throws Exception {
        login("13800000001", "abc12345");
        Activity tickets = tile(personalTab(), R.id.mp_click, MyTicketActivity.class);
        ListView list = list(tickets, R.id.my_ticket_list);
        // The list must hold at least three tickets; row 0 is the one that is given and bound
        // below.
        waitUntil("the tickets", () -> rows(list) >= 3);
        assertEquals("2026 展会单日门票", rowText(list, 0, R.id.message_text1));
        // The first ticket starts with no holder bound, so it shows the noActivation label.
        assertEquals(app().getString(R.string.personal_my_ticket_noActivation), rowText(list, 0, R.id.message_text4_2));

        clickRow(list, 0);
        Activity detail = next(MyTicketDetailsActivity.class);
        waitUntil("the ticket detail", () -> text(detail, R.id.title).equals("2026 展会单日门票"));
        assertEquals("新国际博览中心 N1-N5 馆", text(detail, R.id.site));
        // the entry QR: its content is asked for as the screen opens, so the first tap shows it
        settle();
        click(detail, R.id.QRcode);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertNotNull(((ImageView) qr.findViewById(R.id.codeImage)).getDrawable());
        qr.dismiss();

        // The give button asks the server for a transfer code, which then appears on coupon 101 in
        // the store.
        click(detail, R.id.zz);
        waitUntil("a transfer code", () -> !s(coupon("101"), "transferCode").isEmpty());
        // The give dialog's text starts with the message and the ticket's name, followed by a line
        // break.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialog_tick_text).startsWith("我转赠给你一张「2026 展会单日门票」\n"));
        clickInDialog(R.id.tick_que_xiao);

        click(detail, R.id.binding_j);
        Activity binding = next(MyTicketBindingActivity.class);
        assertEquals(app().getString(R.string.personal_my_ticket_Binding_now), text(binding, R.id.my_ticket_binding_btn));
        // The first tap, with every field empty, is refused with the city toast and no request.
        click(binding, R.id.my_ticket_binding_btn);
        assertEquals(binding.getString(R.string.personal_my_city_no_toast), toast());
        type(binding, R.id.my_ticket_binding_text1_Enter_theme, "张三");
        type(binding, R.id.my_ticket_binding_text2_Enter_theme, "13900000000");
        type(binding, R.id.my_ticket_binding_text4_Enter_theme, "110101199202020022");
        click(binding, R.id.my_ticket_binding_btn);
        // Binding succeeds with this toast, and the store's coupon gets flag "1" and the holder's
        // name.
        waitUntil("the binding", () -> "激活成功！".equals(toast()));
        assertEquals("1", s(coupon("101"), "flag"));
        assertEquals("张三", s(coupon("101"), "name"));

        // After binding, the ticket list is started again, and the first row now shows the bound
        // label.
        Activity again = next(MyTicketActivity.class);
        ListView list2 = list(again, R.id.my_ticket_list);
        waitUntil("the tickets again", () -> rows(list2) >= 3);
        assertEquals(app().getString(R.string.personal_my_ticket_is_Binding), rowText(list2, 0, R.id.message_text4_2));
        clickRow(list2, 0);
        Activity bound = next(MyTicketDetailsActivity.class);
        waitUntil("the holder", () -> text(bound, R.id.bindingName).equals(":张三"));
        // The holder's name and card type are shown with a ":" prefix. The card type is the label
        // array_card1, because no other type was chosen.
        assertEquals(":" + bound.getString(R.string.array_card1), text(bound, R.id.bindingType));
        // Once the ticket is bound, isGU is hidden.
        assertEquals(View.GONE, bound.findViewById(R.id.isGU).getVisibility());
    }

    @Test
    public void backFromTheQuestionnaireTheTicketCanBeSentOnAgain() throws Exception {
        login("13800000002", "abc12345");
        // The ticket goes in as a serializable map under "bindingMsg". Its "question" value makes
        // the screen go to the questionnaire.
        HashMap<String, String> ticket = new HashMap<>();
        ticket.put("id", "125");
        ticket.put("question", "2");
        ticket.put("type", "6");
        Activity binding = start(new Intent(app(), MyTicketBindingActivity.class).putExtra("bindingMsg", ticket));
        type(binding, R.id.my_ticket_binding_text1_Enter_theme, "李华");
        type(binding, R.id.my_ticket_binding_text2_Enter_theme, "13800000002");
        type(binding, R.id.my_ticket_binding_text4_Enter_theme, "310101198801010022");
        click(binding, R.id.my_ticket_binding_btn);
        // The questionnaire is only requested and never started, which stands for the user backing
        // out of it to the binding screen.
        nextIntent(MyQuestionDetailsActivityF.class); // the user comes back from it with back
        assertTrue("the button takes taps again", binding.findViewById(R.id.my_ticket_binding_btn).isClickable());
    }

    @Test
    public void myCertificateIsGivenAndBoundAndItsTabReloads() throws Exception {
        login("13800000001", "abc12345");
        FragmentActivity certs = tile(personalTab(), R.id.zj_click, MyCertificateActivity.class);
        // The list sits inside the media fragment; fragmentList finds it by the fragment's class.
        ListView media = fragmentList(certs, MyCertificateMediaFragment.class);
        waitUntil("the media passes", () -> rows(media) == 1);
        assertEquals("媒体证", rowText(media, 0, R.id.my_certificate_listen_book_text1));
        assertEquals(app().getString(R.string.personal_my_ticket_noActivation), rowText(media, 0, R.id.style));
        View exhibitorTab = fragment(certs, MyCertificateExhibitorFragment.class).getView();
        // This account has no exhibitor passes, so that tab shows its empty image.
        waitUntil("an empty exhibitor tab", () -> exhibitorTab.findViewById(R.id.empty_img).getVisibility() == View.VISIBLE);

        clickRow(media, 0);
        // The intent is kept, because the list reloads only when the detail's result is answered
        // back to it.
        Intent opened = nextIntent(MyCertificateDetails.class);
        Activity detail = start(opened);
        waitUntil("the certificate detail", () -> text(detail, R.id.messageTitile).equals("媒体证"));
        assertEquals("媒体证券", text(detail, R.id.tylpName));
        settle(); // the share text and the QR's content
        click(detail, R.id.My_certificate_QRcode);
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.codeImage)).getDrawable());
        ShadowDialog.getLatestDialog().dismiss();

        click(detail, R.id.giveBtn);
        waitUntil("a transfer code", () -> !s(coupon("111"), "transferCode").isEmpty());
        // Giving stores a transfer code on coupon 111 and shows a dialog whose text names the
        // pass.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialog_tick_text).contains("媒体证"));
        // a device without WeChat: once its QR is made, the share tells so instead of crashing
        shadowOf(app()).checkActivities(true);
        View wx = ShadowDialog.getLatestDialog().findViewById(R.id.wx);
        // The share is tapped again and again until its toast appears, because the tap can only
        // work once the QR is made.
        waitUntil("the share told", () -> {
            wx.performClick();
            return "您没有安装微信".equals(toast());
        });
        shadowOf(app()).checkActivities(false);
        clickInDialog(R.id.tick_que_xiao);

        click(detail, R.id.bindBtn);
        Activity binding = next(MyTicketBindingActivity.class);
        // This pass's binding screen shows the country picker, and binding without a country is
        // refused with the state toast.
        assertEquals(View.VISIBLE, binding.findViewById(R.id.go_country).getVisibility());
        type(binding, R.id.my_ticket_binding_text1_Enter_theme, "王小明");
        type(binding, R.id.my_ticket_binding_text2_Enter_theme, "13800000001");
        type(binding, R.id.my_ticket_binding_text4_Enter_theme, "110101199001010011");
        click(binding, R.id.my_ticket_binding_btn);
        assertEquals(binding.getString(R.string.personal_state_no_toast), toast());
        click(binding, R.id.go_country);
        Intent country = nextIntent(CountryActivity.class);
        // The picker's result carries the chosen country under "name", and the stored coupon gets
        // that country.
        answer(binding, country, Activity.RESULT_OK, new Intent().putExtra("name", "中国"));
        type(binding, R.id.my_ticket_binding_text6_Enter_theme, "北京");
        click(binding, R.id.my_ticket_binding_btn);
        waitUntil("the binding", () -> "激活成功！".equals(toast()));
        assertEquals("中国", s(coupon("111"), "country"));
        // The successful binding starts the certificate list again, and the test takes that start.
        nextIntent(MyCertificateActivity.class);

        // back on the list: the detail's result makes the tab reload
        answer(certs, opened, shadowOf(detail).getResultCode(), null);
        // The row switches to the bound label only after the result is answered, which shows the
        // reload happens there.
        waitUntil("the bound row", () -> app().getString(R.string.personal_my_ticket_is_Binding).equals(rowText(media, 0, R.id.style)));
    }

    @Test
    public void withNoNetworkACertificateDetailOpensEmptyWithoutACrash() throws Exception {
        login("13800000001", "abc12345");
        FragmentActivity certs = tile(personalTab(), R.id.zj_click, MyCertificateActivity.class);
        ListView media = fragmentList(certs, MyCertificateMediaFragment.class);
        waitUntil("the media passes", () -> rows(media) == 1);
        // on a device, an exception no thread catches ends the app
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The previous handler is kept so that the finally block can put it back.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Port 1 on the loopback address refuses connections, so the detail's requests fail.
            System.setProperty("expo.server", "http://127.0.0.1:1");
            clickRow(media, 0);
            Activity offline = next(MyCertificateDetails.class);
            settle();
            // With the requests failed, the detail stays empty. Then the server is restored, and a
            // second open must load normally.
            assertEquals("", text(offline, R.id.messageTitile));
            System.setProperty("expo.server", server.base);
            clickRow(media, 0);
            Activity detail = next(MyCertificateDetails.class);
            waitUntil("the certificate detail", () -> text(detail, R.id.messageTitile).equals("媒体证"));
            assertTrue("the app crashed: " + crashes, crashes.isEmpty());
        } finally {
            // Both the server address and the handler are restored even if an assertion fails.
            System.setProperty("expo.server", server.base);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aPassOfTheOtherTabsOwnTypeShowsItsLabel() throws Exception {
        // A deep copy of coupon 113 with a new id keeps the stored original unchanged. couponType
        // "8" and the new product name mark the copy.
        JsonObject pass = coupon("113").deepCopy();
        pass.addProperty("id", String.valueOf(server.store.nextId()));
        pass.addProperty("couponType", "8");
        pass.addProperty("productName", "贵宾证");
        // The shared list is changed while holding the store's lock, both here and when the copy
        // is removed.
        synchronized (server.store) {
            server.store.list("coupons").add(pass);
        }
        try {
            login("13800000001", "abc12345");
            FragmentActivity certs = tile(personalTab(), R.id.zj_click, MyCertificateActivity.class);
            TabLayout tabs = certs.findViewById(R.id.my_certificate_tabs);
            // The last tab holds the "other" passes, and its fragment is looked up after the main
            // looper idles.
            tabs.getTabAt(tabs.getTabCount() - 1).select();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ListView other = fragmentList(certs, MyCertificateOtherFragment.class);
            // The copy appears as the second row, with the type label My_order_tpye8 for
            // couponType "8".
            waitUntil("the other passes", () -> rows(other) == 2);
            assertEquals("贵宾证", rowText(other, 1, R.id.my_certificate_listen_book_text1));
            assertEquals(app().getString(R.string.My_order_tpye8), rowText(other, 1, R.id.my_certificate_listen_book_text3));
        } finally {
            synchronized (server.store) {
                server.store.list("coupons").remove(pass);
            }
        }
    }

    @Test
    public void aTransferCodeMovesTheTicketOnceAndAnUnknownOneIsRefused() throws Exception {
        login("13800000001", "abc12345");
        Activity nav = personalTab();
        Activity tickets = tile(nav, R.id.mp_click, MyTicketActivity.class);
        click(tickets, R.id.my_certificate_sz);
        Activity redeem = next(MyCertificateRecipientActivity.class);
        // An unknown code is refused with the same message that a code already used gets.
        redeem(redeem, "NOPE01");
        assertEquals("转赠码不存在或已被领取", toast());
        redeem(redeem, "ZZ6124");
        assertEquals("领取成功", toast());
        // A good code moves coupon 124 to user "1", and reusing that code is then refused.
        assertEquals("1", s(coupon("124"), "user"));
        redeem(redeem, "ZZ6124");
        assertEquals("转赠码不存在或已被领取", toast());

        ListView list = list(tile(nav, R.id.mp_click, MyTicketActivity.class), R.id.my_ticket_list);
        // The received ticket is added after the three owned ones, as row index 3, with the
        // transfer_reception label.
        waitUntil("the tickets", () -> rows(list) == 4);
        assertEquals("2026 展会周末票", rowText(list, 3, R.id.message_text1));
        assertEquals(app().getString(R.string.transfer_reception), rowText(list, 3, R.id.message_text4_1));
    }

    @Test
    public void aTicketOutOfItsTransferTimeIsNotGiven() throws Exception {
        login("13800000001", "abc12345");
        ListView list = list(tile(personalTab(), R.id.mp_click, MyTicketActivity.class), R.id.my_ticket_list);
        waitUntil("the tickets", () -> rows(list) >= 3);
        // Row index 2 is the early-bird ticket, which is outside its transfer time.
        clickRow(list, 2);
        Activity detail = next(MyTicketDetailsActivity.class);
        waitUntil("the ticket detail", () -> text(detail, R.id.title).equals("2026 展会早鸟票"));
        click(detail, R.id.zz);
        assertEquals(app().getString(R.string.jhyg), toast());
        // The jhyg toast is shown, and no transfer code is stored for coupon 103.
        assertEquals("", s(coupon("103"), "transferCode"));
    }

    private static void redeem(Activity redeem, String code) {
        // Toasts are reset first, so the wait sees this code's answer and not an earlier toast.
        ShadowToast.reset();
        type(redeem, R.id.codeEdit, code);
        click(redeem, R.id.my_ticket_binding_btn);
        waitUntil("an answer", () -> toast() != null);
    }

    /**
     * Returns the first attached fragment of the given class, or fails with an AssertionError that
     * names the class.
     */
    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView fragmentList(FragmentActivity activity, Class<? extends Fragment> type) {
        // The fragment's view must already be created, because getView() is used directly.
        return fragment(activity, type).getView().findViewById(R.id.my_certificate_listen_book_list);
    }
}
