/*
 * Checks the fourth bottom tab (index 3), the personal tab, in three states: logged out, logged in
 * as a visitor, and logged in as an exhibitor. Each check clicks a tile and reads the next
 * activity Robolectric records as started, so every helper first clears or consumes that queue.
 * Logged out, the gated tiles lead to a login screen chosen by the saved language. Logged in, they
 * lead to their own screens. Business talk and tickets branch on the account's identity.
 */
package net.landelio.chinajoy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.personal.BusinessNegotiationActivity;
import net.landelio.chinajoy.ui.personal.CertificateApplicationActivity;
import net.landelio.chinajoy.ui.personal.CompanyActivity;
import net.landelio.chinajoy.ui.personal.ExchangeCertificateActivity;
import net.landelio.chinajoy.ui.personal.InvoiceActivity;
import net.landelio.chinajoy.ui.personal.MyCatalogueActivity;
import net.landelio.chinajoy.ui.personal.MyCertificateActivity;
import net.landelio.chinajoy.ui.personal.MyFavoriteActivity;
import net.landelio.chinajoy.ui.personal.MyMessageNoticeActivity;
import net.landelio.chinajoy.ui.personal.MyOrderActivity;
import net.landelio.chinajoy.ui.personal.MyQuestionActivity;
import net.landelio.chinajoy.ui.personal.MyTicketActivity;
import net.landelio.chinajoy.ui.personal.PersonalDetailActivity;
import net.landelio.chinajoy.ui.personal.SetAccountActivity;
import net.landelio.chinajoy.user.AboutUsActivity;
import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.user.LoginEngActivity;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The personal tab, logged out and logged in, and where each tile leads. */
public class PersonalTabTest extends ProfileTestBase {

    /**
     * Every tile that needs a login: logged out, each must start the login screen and show the
     * no-login toast. The about tile is not here because it opens without a login.
     */
    private static final int[] GATED = {R.id.myMess, R.id.myAccount, R.id.my_personal_click, R.id.my_mess,
            R.id.personal_order_click, R.id.apply_click, R.id.collect_click, R.id.gs_click, R.id.mp_click,
            R.id.zj_click, R.id.fp_click, R.id.hk_click, R.id.wj_click, R.id.home_talk_click, R.id.my_ticket_click};
    /**
     * Pairs of tile id and the screen it must start for a logged-in visitor. Ticket and
     * business-talk tiles are left out because they branch on identity and are checked on their
     * own below.
     */
    private static final Object[][] TILES = {{R.id.myMess, MyMessageNoticeActivity.class},
            {R.id.myAccount, SetAccountActivity.class}, {R.id.my_personal_click, PersonalDetailActivity.class},
            {R.id.my_mess, PersonalDetailActivity.class}, {R.id.personal_order_click, MyOrderActivity.class},
            {R.id.apply_click, CertificateApplicationActivity.class}, {R.id.collect_click, MyFavoriteActivity.class},
            {R.id.gs_click, CompanyActivity.class}, {R.id.mp_click, MyTicketActivity.class},
            {R.id.zj_click, MyCertificateActivity.class}, {R.id.fp_click, InvoiceActivity.class},
            {R.id.hk_click, MyCatalogueActivity.class}, {R.id.wj_click, MyQuestionActivity.class},
            {R.id.gy_click, AboutUsActivity.class}};

    private static Activity personalTab() throws Exception {
        Activity nav = startApp();
        tab(nav, 3);
        // Without this, the first getNextStartedActivity would return the tab's permission request
        // instead of the tile's screen.
        shadowOf(app()).clearNextStartedActivities(); // the tab screen's own permission request
        return nav;
    }

    /**
     * The failure message is the tile's resource name, so a failing row names its tile. A null
     * intent compares as null against the expected class name instead of throwing.
     */
    private static void assertOpens(Activity nav, int tile, Class<?> screen) {
        click(nav, tile);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(nav.getResources().getResourceEntryName(tile), screen.getName(),
                started == null ? null : started.getComponent().getClassName());
    }

    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ui_confirm_true).performClick();
        // Idling the main looper runs what the confirm button posted before the test reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggedOutShowsTheLoginPromptAndTilesLeadToTheLoginOfTheLanguage() throws Exception {
        new UserSharedHelper().savelang("1");
        Activity nav = personalTab();
        assertEquals(nav.getString(R.string.login_dl), text(nav, R.id.personal_username));
        assertEquals(nav.getString(R.string.login_to_all), text(nav, R.id.personal_sf));
        // With language "1", each of the 15 gated tiles starts LoginActivity and shows the toast.
        for (int tile : GATED) {
            assertOpens(nav, tile, LoginActivity.class);
            assertEquals(nav.getString(R.string.toast_nologin), toast());
        }
        assertOpens(nav, R.id.gy_click, AboutUsActivity.class);

        new UserSharedHelper().savelang("2");
        // With "2" the same tile starts LoginEngActivity. With "3" nothing is started at all.
        assertOpens(nav, R.id.myAccount, LoginEngActivity.class);
        new UserSharedHelper().savelang("3");
        click(nav, R.id.myAccount);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aVisitorSeesNameAndIdentityAndEachTileOpensItsScreen() throws Exception {
        login("13800000001", PASSWORD);
        Activity nav = personalTab();
        assertEquals("小明", text(nav, R.id.personal_username));
        // A logged-in user's identity line shows "(" before the identity text.
        assertEquals("(", text(nav, R.id.personal_sf));
        assertEquals("普通观众", text(nav, R.id.personal_sf_text));
        for (Object[] tile : TILES) {
            assertOpens(nav, (Integer) tile[0], (Class<?>) tile[1]);
        }

        // A visitor's ticket tile is refused with a toast and starts no screen.
        click(nav, R.id.my_ticket_click);
        assertEquals(nav.getString(R.string.you_is_not_zs), toast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // business talk for a visitor: the offer to buy, then the shop tab's third list
        click(nav, R.id.home_talk_click);
        confirmLatestDialog();
        ViewPager shopLists = nav.findViewById(R.id.ui_shop_pager);
        // Confirming the offer switches the shop pager to page index 2.
        assertEquals(2, shopLists.getCurrentItem());
    }

    @Test
    public void anExhibitorTalksOrIsAskedForItsCompanyAndExchangesCertificates() throws Exception {
        login("13800000002", PASSWORD);
        Activity nav = personalTab();
        assertEquals("展商", text(nav, R.id.personal_sf_text));
        // The seeded exhibitor account opens the negotiation screen directly, and its ticket tile
        // exchanges certificates.
        assertOpens(nav, R.id.home_talk_click, BusinessNegotiationActivity.class);
        assertOpens(nav, R.id.my_ticket_click, ExchangeCertificateActivity.class);

        // an exhibitor with no company profile yet is asked for it first
        newUser("13900000101", "", "展商", "0");
        login("13900000101", PASSWORD);
        nav = personalTab();
        click(nav, R.id.home_talk_click);
        confirmLatestDialog();
        assertEquals(CompanyActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
