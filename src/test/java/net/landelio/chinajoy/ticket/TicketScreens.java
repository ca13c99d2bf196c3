package net.landelio.chinajoy.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.function.Predicate;

import net.landelio.chinajoy.AppTest;
import net.landelio.chinajoy.R;

import org.robolectric.shadows.ShadowDialog;

/** What the ticket area's tests share: opening a personal-tab tile and reading list rows. */
abstract class TicketScreens extends AppTest {

    /** The app's start up to its personal tab. */
    static Activity personalTab() throws Exception {
        // granted before, so the tab screen asks for nothing
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity nav = startApp();
        settle(); // the home tab's first requests, which store the exhibition (pid)
        tab(nav, 3);
        return nav;
    }

    /** Taps a tile of the personal tab; returns the screen it opens. */
    static <T extends Activity> T tile(Activity nav, int tileId, Class<T> opens) throws Exception {
        click(nav, tileId);
        return next(opens);
    }

    /** The next start of an activity of this type, passing over others (the tab screen's own). */
    static Intent nextIntent(Class<? extends Activity> type) {
        return nextIntent(type.getSimpleName(), i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
    }

    static Intent nextIntent(String what, Predicate<Intent> wanted) {
        Intent[] started = new Intent[1];
        waitUntil("a start of " + what, () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null && wanted.test(started[0]));
        return started[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> type) throws Exception {
        return (T) start(nextIntent(type));
    }

    static ListView list(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    /** Items of the list, its header and footer rows left out. */
    static int rows(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text of a view in row (0 = first item after the headers), as the adapter draws it. */
    static String rowText(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void clickRow(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static JsonObject coupon(String id) {
        return server.store.find("coupons", "id", id);
    }

    /** Answers an intent the app started for a result, as the started screen would. */
    static void answer(Activity from, Intent started, int resultCode, Intent data) {
        shadowOf(from).receiveResult(started, resultCode, data);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
