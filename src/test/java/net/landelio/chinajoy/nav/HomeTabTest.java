/*
 * Covers the app from its splash ad through the version check, the tab shell and the home tab, all
 * fed from the server's store. Tests start the splash or the tab activity, wait for replies to
 * fill views, and then check texts, dialogs and the intents that taps start. Persisted choices
 * such as lang and pid are read from the session map. Two tests hold the store's lock so server
 * replies are held back, which checks how the tab behaves before its data arrives. The version
 * test writes the store's version record and puts it back at its end.
 */
package net.landelio.chinajoy.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.youth.banner.Banner;

import java.io.File;
import java.security.Permission;

import net.landelio.chinajoy.home.HomeScreens;
import net.landelio.chinajoy.ui.home.BbsMeetingActivity;
import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.home.HotNewsExhibitionActivity;
import net.landelio.chinajoy.ui.nav.IndexAd;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.ui.nav.WebViewActivity;
import net.landelio.chinajoy.ui.personal.MyMessageNoticeActivity;
import net.landelio.chinajoy.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The start, the version check, the tab shell and the home tab against the stub server. */
public class HomeTabTest extends HomeScreens {

    private static int shopIndex(Activity nav) {
        // Throws NullPointerException if the shop tab has not been built yet, since findViewById
        // then returns null.
        return ((ViewPager) nav.findViewById(R.id.ui_shop_pager)).getCurrentItem();
    }

    @Test
    public void theSplashShowsTheAdWithItsSkipCountdown() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof IndexAd);
        // The label starts with 跳过 once the countdown is running.
        waitUntil("the skip countdown", () -> text(splash, R.id.tv_skip).startsWith("跳过"));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.banner).getVisibility());
        click(splash, R.id.tv_skip);
        assertTrue(next() instanceof NavButtonActivity);
        // After a first start lang is "2"; the language switch tested below sets "1".
        assertEquals("2", session().get("lang"));
        // the ad's own hand-over, 5.5 s after it showed, doesn't open the tabs again
        Thread.sleep(6000);
        // Runs the main looper's pending work, including the delayed hand-over, now that real time
        // has passed.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every started intent. None may name NavButtonActivity again; an intent without a
        // component compares as null and passes.
        for (Intent again; (again = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertNotEquals(NavButtonActivity.class.getName(), again.getComponent() == null ? null : again.getComponent().getClassName());
        }
    }

    @Test
    public void aNewerVersionIsOfferedWhenTheSplashStopsAndDownloads() throws Exception {
        Activity splash = launch();
        Activity nav = next();
        // Stopping the splash, with the tabs already started, is what leads to the version check.
        stop(splash);
        waitUntil("the update prompt", () -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt names the newer version, and its cancel button is visible.
        assertEquals("展会 1.1", ((TextView) prompt.findViewById(R.id.textView_updatename)).getText().toString());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.button_qx).getVisibility());
        // The update button starts a download into the app's external downloads folder, named
        // after the app.
        prompt.findViewById(R.id.button_gx).performClick();
        File apk = new File(nav.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), AppUtils.getAppName(nav) + ".apk");
        // the file is there as soon as the download starts writing it: wait for its content
        waitUntil("the download", () -> {
            try {
                // The whole file is read on each poll. An IOException, as before the file exists,
                // counts as not finished.
                return new String(java.nio.file.Files.readAllBytes(apk.toPath())).contains("expo-1.1.apk");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void noPromptWhenTheVersionIsCurrent() throws Exception {
        // With version_no at 1.0 the store offers no newer version.
        server.store.list("versions").get(0).getAsJsonObject().addProperty("version_no", "1.0");
        // Clears dialogs left by earlier tests so getLatestDialog reflects only this start.
        ShadowDialog.reset();
        Activity splash = launch();
        next();
        stop(splash);
        // Leaves time for the version reply before checking that no dialog appeared.
        Thread.sleep(500);
        waitUntil("the version reply", () -> true);
        assertNull(ShadowDialog.getLatestDialog());
        // Puts version_no back to 1.1, the value the other version test expects.
        server.store.list("versions").get(0).getAsJsonObject().addProperty("version_no", "1.1");
    }

    @Test
    public void backGoesHomeThenASecondPressLeaves() throws Exception {
        Activity nav = startApp();
        tab(nav, 3);
        // On a non-home tab the first back press shows the press-again toast and returns to the
        // home tab, whose language button is visible again.
        nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(nav.getString(R.string.press_again_to_exit), toast());
        assertTrue(nav.findViewById(R.id.home_language).isShown());
        SecurityManager before = System.getSecurityManager();
        // Throwing from checkExit turns the app's process exit into a SecurityException, so the
        // test JVM keeps running. The empty checkPermission allows everything else, including
        // putting the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
            // the app ends its process here
        } finally {
            // Restores the previous manager even when the press throws something other than
            // SecurityException.
            System.setSecurityManager(before);
        }
        assertTrue(nav.isFinishing());
    }

    @Test
    public void jumpsFromOtherScreensOpenTheShopTab() throws Exception {
        Activity nav = startApp();
        // A new intent with way buyTKZ, delivered to the running tab activity, switches it to the
        // shop tab at page 1.
        newIntent(nav, new Intent(nav, NavButtonActivity.class).putExtra("way", "buyTKZ"));
        waitUntil("the shop tab", () -> nav.findViewById(R.id.ui_shop_pager) != null && nav.findViewById(R.id.ui_shop_pager).isShown());
        assertEquals(1, shopIndex(nav));
        tab(nav, 2);
        // Tab 2 hides the shop pager and shows the scan preview.
        assertFalse(nav.findViewById(R.id.ui_shop_pager).isShown());
        assertTrue(nav.findViewById(R.id.ui_scan_preview).isShown());
    }

    @Test
    public void theExhibitionSelectorStoresThePickedExhibition() throws Exception {
        Activity nav = startApp();
        // pid "1" is the exhibition set when none was picked, shown by its English name while lang
        // is "2".
        waitUntil("the first exhibition", () -> "1".equals(session().get("pid"))
                && text(nav, R.id.ex_home_text).equals("2026 Digital Entertainment Expo"));
        click(nav, R.id.home_select_all);
        waitUntil("the exhibition list", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.home_scrollview);
        // Taps the select control in the second row, picking exhibition 2.
        rows.getChildAt(1).findViewById(R.id.home_select_id).performClick();
        waitUntil("the picked exhibition", () -> "2".equals(session().get("pid")));
        assertEquals("2026 Animation and Games Fair", text(nav, R.id.ex_home_text));
        // the header keeps naming it in the other language and at the next start
        click(nav, R.id.home_language);
        assertEquals("2026 动漫游戏博览会", text(nav, R.id.ex_home_text));
        Activity again = startApp();
        waitUntil("the picked exhibition at a new start", () -> "2026 动漫游戏博览会".equals(text(again, R.id.ex_home_text)));
    }

    @Test
    public void aSelectorTapBeforeTheExhibitionListCameLeavesTheTabUndimmed() throws Exception {
        // the stub server answers under its store's lock: holding it keeps the list back
        synchronized (server.store) {
            Activity nav = startApp();
            // Tapped before the list has arrived, the selector leaves both dimming backgrounds
            // GONE.
            click(nav, R.id.home_select_all);
            assertEquals(View.GONE, nav.findViewById(R.id.home_background).getVisibility());
            assertEquals(View.GONE, nav.findViewById(R.id.nav_img_background).getVisibility());
        }
    }

    @Test
    public void bannerTickerAndTilesLeadOn() throws Exception {
        Activity nav = startApp();
        Banner banner = nav.findViewById(R.id.tv_activity_banner);
        // The banner's first child is its ViewPager, and the store supplies two slides.
        waitUntil("the banner", () -> banner.getChildCount() > 0 && ((ViewPager) banner.getChildAt(0)).getAdapter() != null
                && ((ViewPager) banner.getChildAt(0)).getAdapter().getCount() == 2);
        // the ticker: how many announcements and the newest one
        waitUntil("the ticker", () -> text(nav, R.id.tv_banner2).equals("入场须知：请携带有效证件"));
        // tv_banner1 carries the announcement count, 2.
        assertTrue(text(nav, R.id.tv_banner1).contains("2"));
        click(nav, R.id.btn_zhan_nei_msg);
        // The ticker's message button opens the message hub.
        assertEquals(MyMessageNoticeActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
        // hot-news tiles: four at most, each opens its topic
        ViewGroup news = nav.findViewById(R.id.home_imgs);
        waitUntil("the news tiles", () -> news.getChildCount() == 4);
        news.getChildAt(1).performClick();
        Intent topic = shadowOf(nav).getNextStartedActivity();
        assertEquals(HotNewsExhibitionActivity.class.getName(), topic.getComponent().getClassName());
        // The second tile opens topic "2", so tiles map to topic ids in their order.
        assertEquals("2", topic.getStringExtra("id"));
        // a slide with a url opens it in the web view, the one without does nothing
        ViewGroup slides = (ViewGroup) banner.getChildAt(0);
        // Clicks every slide the pager holds. Exactly one intent results, as the null check after
        // it confirms.
        for (int i = 0; i < slides.getChildCount(); i++) {
            slides.getChildAt(i).performClick();
        }
        Intent page = shadowOf(nav).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.base + "/pages/opening.html", page.getStringExtra("url"));
        assertNull(shadowOf(nav).getNextStartedActivity());
        // shop tiles switch to the shop tab at their index
        ViewGroup shop = nav.findViewById(R.id.home_imgs2);
        waitUntil("the shop tiles", () -> shop.getChildCount() == 4);
        // The fourth shop tile opens the shop tab at page 3.
        shop.getChildAt(3).performClick();
        waitUntil("the shop tab", () -> nav.findViewById(R.id.ui_shop_pager) != null && shopIndex(nav) == 3);
    }

    @Test
    public void functionIconsComeInPagesOfTenAndOpenWhatTheyName() throws Exception {
        Activity nav = startApp();
        assertTrue(open(nav, "论坛会议") instanceof BbsMeetingActivity);
        ViewPager pager = nav.findViewById(R.id.home_view_pager);
        // Two pager pages mean the icons do not fit on one.
        assertEquals(2, pager.getAdapter().getCount());
        // Forums appears once across both pages, so no icon is repeated between them.
        assertEquals(1, views(pager, TextView.class).stream().filter(t -> t.getText().toString().equals("Forums")).count());
        // The guide icon carries a url and opens the web view instead of a native screen.
        tapIcon(nav, "观展指南");
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.base + "/pages/guide.html", page.getStringExtra("url"));
    }

    @Test
    public void theLanguageSwitchReloadsTheHomeTabInTheOtherLanguage() throws Exception {
        Activity nav = startApp();
        ViewGroup news = nav.findViewById(R.id.home_imgs);
        waitUntil("the news tiles", () -> news.getChildCount() == 4
                && ((TextView) news.getChildAt(0).findViewById(R.id.title)).getText().toString().equals("Expo news"));
        ViewGroup shop = nav.findViewById(R.id.home_imgs2);
        waitUntil("the shop tiles", () -> shop.getChildCount() == 4);
        click(nav, R.id.home_language);
        // lang "1" selects Chinese.
        assertEquals("1", session().get("lang"));
        waitUntil("news in Chinese", () -> ((TextView) news.getChildAt(0).findViewById(R.id.title)).getText().toString().equals("展会动态"));
        assertEquals("2026 数码互动娱乐展", text(nav, R.id.ex_home_text));
        assertEquals(nav.getString(R.string.title_home), "首页");
        // Walks from tabView's first child to the first tab item, whose second child is its label.
        ViewGroup homeItem = (ViewGroup) ((ViewGroup) ((ViewGroup) nav.findViewById(R.id.tabView)).getChildAt(0)).getChildAt(0);
        assertEquals("首页", ((TextView) homeItem.getChildAt(1)).getText().toString());
    }

    @Test
    public void aLanguageSwitchBeforeTheRepliesLeavesThemToFillTheTab() throws Exception {
        Activity nav;
        // the stub server answers under its store's lock: holding it keeps every reply back
        synchronized (server.store) {
            nav = startApp();
            // The switch happens while every reply is held, so all of the tab's first replies
            // arrive after lang is already "1".
            click(nav, R.id.home_language);
            assertEquals("1", session().get("lang"));
        }
        ViewGroup shop = nav.findViewById(R.id.home_imgs2);
        waitUntil("the shop tiles", () -> shop.getChildCount() == 4);
        // The first shop tile's title is Chinese, so the late replies did not bring back the
        // earlier language.
        assertEquals("门票", ((TextView) shop.getChildAt(0).findViewById(R.id.title)).getText().toString());
        waitUntil("the exhibition in Chinese", () -> "2026 数码互动娱乐展".equals(text(nav, R.id.ex_home_text)));
    }
}
