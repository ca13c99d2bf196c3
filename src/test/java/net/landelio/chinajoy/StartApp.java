package net.landelio.chinajoy;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;

import net.landelio.chinajoy.util.AppUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CoreApi;

/**
 * The README's start command (not one of the tests: its name keeps it out of `mvn test`): starts
 * the stub server, launches the app from its manifest, lets the splash show its ad and hand over to
 * the tab screen, stops the splash there as Android does (which starts its version check), and
 * prints and saves a PNG of each screen it reaches, each tab included, and of the update prompt
 * when the server offers a newer version.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + server.base);
        Activity splash = launch();
        ImageView ad = splash.findViewById(R.id.banner);
        waitUntil("the splash's ad or its hand-over", () -> ad.getDrawable() != null || splash.isFinishing());
        show(splash, "1-splash");
        Activity nav = next();
        stop(splash);
        boolean newer = false;
        for (JsonElement version : server.store.list("versions")) {
            newer |= CoreApi.compareVersions(version.getAsJsonObject().get("version_no").getAsString(), AppUtils.getVersionName(nav)) > 0;
        }
        if (newer) {
            waitUntil("the update prompt", () -> ShadowDialog.getLatestDialog() != null);
            Dialog prompt = ShadowDialog.getLatestDialog();
            System.out.println("update prompt: " + ((TextView) prompt.findViewById(R.id.textView_updatename)).getText()
                    + " / " + ((TextView) prompt.findViewById(R.id.textView_version_description)).getText());
            show(prompt.getWindow(), "update prompt", "2-update-prompt");
        }
        ViewPager icons = nav.findViewById(R.id.home_view_pager);
        waitUntil("the home tab's icons", () -> icons.getAdapter() != null && icons.getAdapter().getCount() > 0);
        String[] tabs = {"home", "shop", "scan", "personal"};
        for (int i = 0; i < tabs.length; i++) {
            tab(nav, i);
            waitUntil("the " + tabs[i] + " tab", () -> true);
            show(nav, (i + 3) + "-tab-" + tabs[i]);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        show(activity.getWindow(), activity.getClass().getSimpleName(), name);
    }

    private static void show(Window window, String what, String name) throws Exception {
        System.out.println("screen reached: " + what + " -> " + screenshot(window, name).getPath());
    }
}
