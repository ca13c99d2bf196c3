package net.landelio.chinajoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.ycl.tabview.library.TabView;

import net.landelio.chinajoy.ui.nav.IndexAd;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.util.BaseApplication;

import org.junit.Test;

/** The app opens as Android opens it: the Application, the splash, then the tab screen. */
public class StartTest extends AppTest {

    @Test
    public void withNoServerTheSplashGoesStraightToTheFourTabs() throws Exception {
        System.setProperty("expo.server", "http://127.0.0.1:9");
        try {
            assertTrue(app() instanceof BaseApplication);
            Activity splash = launch();
            assertTrue(splash instanceof IndexAd);
            Activity tabs = next();
            assertTrue(tabs instanceof NavButtonActivity);
            TabView tabView = tabs.findViewById(R.id.tabView);
            assertEquals(4, ((ViewGroup) tabView.getChildAt(0)).getChildCount());
        } finally {
            System.setProperty("expo.server", server.base);
        }
    }

    @Test
    public void leavingTheSplashDuringItsAdWaitStillLeadsToTheTabs() throws Exception {
        Activity splash = launch();
        // Home pressed at once: onStop finishes the splash and Android destroys it; the seeded
        // ad's address still arrives within the 2 s wait
        destroy(splash);
        assertTrue(next() instanceof NavButtonActivity);
    }
}
