package net.landelio.chinajoy;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not one of the tests: its name keeps it out of `mvn test`): starts
 * the stub server, launches the app from its manifest, lets the splash hand over to the tab screen,
 * and prints and saves a PNG of each screen it reaches, each tab included.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + server.base);
        Activity splash = launch();
        show(splash, "1-splash");
        Activity nav = next();
        ViewPager icons = nav.findViewById(R.id.home_view_pager);
        waitUntil("the home tab's icons", () -> icons.getAdapter() != null && icons.getAdapter().getCount() > 0);
        String[] tabs = {"home", "shop", "scan", "personal"};
        for (int i = 0; i < tabs.length; i++) {
            tab(nav, i);
            waitUntil("the " + tabs[i] + " tab", () -> true);
            show(nav, (i + 2) + "-tab-" + tabs[i]);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("screen reached: " + activity.getClass().getSimpleName() + " -> "
                + screenshot(activity, name).getPath());
    }
}
