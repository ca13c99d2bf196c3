package net.landelio.chinajoy.home;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import net.landelio.chinajoy.AppTest;
import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.HomeTopNav;
import net.landelio.chinajoy.ui.nav.HomeFragment;

/** What the home-screen tests share: reaching a screen by its icon on the home tab, and lists. */
public abstract class HomeScreens extends AppTest {

    /** Starts the app, taps the home tab's function icon with this (Chinese) name, returns the screen it opens. */
    protected static Activity openIcon(String name) throws Exception {
        shadowOf(app()).clearNextStartedActivities();
        return open(startApp(), name);
    }

    /** Taps the icon with this name on the home tab of a running tab screen; returns the screen it opens. */
    protected static Activity open(Activity nav, String name) throws Exception {
        tapIcon(nav, name);
        return next();
    }

    /** Taps a function icon of the home tab: pages of ten in a ViewPager, five a row. */
    protected static void tapIcon(Activity nav, String name) {
        List<HomeTopNav> items = icons(nav);
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).getTitle())) {
                index = i;
            }
        }
        ViewPager pager = nav.findViewById(R.id.home_view_pager);
        pager.setCurrentItem(index / 10, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (GridView grid : views(pager, GridView.class)) {
            int position = index % 10;
            if (grid.getCount() > position && grid.getAdapter().getItem(position) == items.get(index)) {
                View icon = grid.getChildAt(position - grid.getFirstVisiblePosition());
                grid.performItemClick(icon != null ? icon : grid.getAdapter().getView(position, null, grid), position, position);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no icon " + name + " on the home tab");
    }

    /** Waits for the home tab's stored exhibition and its function icons; returns the icons. */
    private static List<HomeTopNav> icons(Activity nav) {
        HomeFragment home = null;
        for (Fragment f : ((FragmentActivity) nav).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = (HomeFragment) f;
            }
        }
        List<HomeTopNav> items = home.homeTopNavList;
        waitUntil("the stored exhibition and the icons", () -> session().get("pid") != null && !items.isEmpty());
        return items;
    }

    /**
     * Starts the app, then opens the screen of an icon with the server unreachable, where the
     * screen's request shows the network message; the server is back afterwards.
     */
    protected static Activity openIconWithoutNetwork(String name) throws Exception {
        shadowOf(app()).clearNextStartedActivities();
        Activity nav = startApp();
        icons(nav);
        System.setProperty("expo.server", "http://127.0.0.1:1");
        try {
            Activity screen = open(nav, name);
            waitUntil("the network message", () -> "网络异常,请查看网络是否连接".equals(toast()));
            return screen;
        } finally {
            System.setProperty("expo.server", server.base);
        }
    }

    /** Every view of a type under a view. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            out.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The texts shown under a view, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new java.util.ArrayList<>();
        for (TextView t : views(root, TextView.class)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    /** The inner list of a pull-to-refresh list. */
    protected static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** Number of rows of a pull-to-refresh list (its header and footer not counted). */
    protected static int rows(Activity activity, int id) {
        ListView list = list(activity, id);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
    }

    /** Row i's view of a pull-to-refresh list, as the adapter makes it. */
    protected static View row(Activity activity, int id, int i) {
        ListView list = list(activity, id);
        return list.getAdapter().getView(i + 1, null, list);
    }

    /** Taps row i of a pull-to-refresh list; returns the screen it opens. */
    protected static Activity tapRow(Activity activity, int id, int i) throws Exception {
        ListView list = list(activity, id);
        list.performItemClick(row(activity, id, i), i + 1, i + 1);
        return next();
    }

    protected static Intent nextIntent() {
        Intent[] started = new Intent[1];
        waitUntil("an activity to be started", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        return started[0];
    }
}
