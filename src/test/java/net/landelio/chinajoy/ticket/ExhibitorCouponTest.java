/*
 * Checks the exhibitor coupon screen that opens from the personal tab's ticket tile. An exhibitor
 * account sees one row in each of the screen's two fragment lists and opens the first row's
 * detail. A visitor account gets a toast and no new screen. couponList finds each list through its
 * fragment's class.
 */
package net.landelio.chinajoy.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.personal.CertificateMessageActivity;
import net.landelio.chinajoy.ui.personal.ExchangeCertificateActivity;
import net.landelio.chinajoy.ui.personal.ExchangeCertificatesFragment;
import net.landelio.chinajoy.ui.personal.ExchangeEntranceTicketFragment;

import org.junit.Test;

/** The exhibitor's coupons, from the personal tab's ticket tile, and their detail. */
public class ExhibitorCouponTest extends TicketScreens {

    @Test
    public void anExhibitorSeesItsCouponsByKindAndOneInDetail() throws Exception {
        login("13800000002", "abc12345");
        // tile taps the tile and starts the next activity of the given class that the tap asked
        // for.
        ExchangeCertificateActivity coupons = tile(personalTab(), R.id.my_ticket_click, ExchangeCertificateActivity.class);
        ListView passes = couponList(coupons, ExchangeCertificatesFragment.class);
        ListView tickets = couponList(coupons, ExchangeEntranceTicketFragment.class);
        // The two fragments load their lists on their own, so the test waits until both hold their
        // single row.
        waitUntil("the coupons", () -> rows(passes) == 1 && rows(tickets) == 1);
        assertEquals("展商证", rowText(passes, 0, R.id.exchange_title));
        assertEquals("展商证券", rowText(passes, 0, R.id.tylpName));
        assertEquals("5", rowText(passes, 0, R.id.totalNmunber));
        assertEquals("1", rowText(passes, 0, R.id.bindedNumber));
        // The counts fit together as total 5 minus bound 1, which leaves the 4 unbound; the detail
        // repeats that 4.
        assertEquals("4", rowText(passes, 0, R.id.unBindNumber));
        assertEquals("门票", rowText(tickets, 0, R.id.tylpName));

        clickRow(passes, 0);
        Activity detail = next(CertificateMessageActivity.class);
        waitUntil("the coupon", () -> text(detail, R.id.messageTitile).equals("展商证"));
        assertEquals("每个展位五张，绑定持证人后生效", text(detail, R.id.instructions));
        assertEquals("4", text(detail, R.id.unbindedNumber));
    }

    @Test
    public void aVisitorIsToldThereAreNoExhibitorCoupons() throws Exception {
        login("13800000001", "abc12345");
        Activity nav = personalTab();
        // Pending starts are cleared first, so the null check at the end sees only what the tile
        // tap started.
        shadowOf(app()).clearNextStartedActivities();
        click(nav, R.id.my_ticket_click);
        assertEquals(nav.getString(R.string.you_is_not_zs), toast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Returns the exchangeList of the first attached fragment of the given class, and fails with
     * an AssertionError that names the class if there is none. The fragment's view must already be
     * created, because getView() is used directly.
     */
    private static ListView couponList(ExchangeCertificateActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.exchangeList);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
