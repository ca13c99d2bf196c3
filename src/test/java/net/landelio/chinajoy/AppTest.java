package net.landelio.chinajoy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;



import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.ycl.tabview.library.TabView;

import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What every test shares: a fresh stub server per class, the app's start, and waiting/clicking. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("expo.server", server.base);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("expo.server");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds (network replies come from other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the launcher activity from the manifest, as Android would. */
    protected static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("a launcher activity in the manifest", intent);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity that the app starts, then starts it. */
    protected static Activity next() throws Exception {
        Intent[] started = new Intent[1];
        waitUntil("an activity to be started", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** The app's start up to its tab screen. */
    protected static Activity startApp() throws Exception {
        launch();
        return next();
    }

    /** Taps tab 0 home, 1 shop, 2 scan or 3 personal of the tab screen. */
    protected static void tab(Activity nav, int index) {
        TabView tabView = nav.findViewById(R.id.tabView);
        ((ViewGroup) tabView.getChildAt(0)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own login screen; returns the stored session. */
    protected static Map<String, Object> login(String account, String password) throws Exception {
        new UserSharedHelper().Delate();
        Activity login = start(new Intent(app(), LoginActivity.class));
        type(login, R.id.login_user_name, account);
        type(login, R.id.login_password, password);
        click(login, R.id.user_login_btn);
        // the token is stored before the reply is shown; the screen finishes (and opens the tabs) after
        waitUntil("the login to be stored", () -> login.isFinishing() && !"".equals(session().get("token")) && session().get("token") != null);
        shadowOf(app()).clearNextStartedActivities();
        return session();
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> session() {
        return new UserSharedHelper().read();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Saves a PNG of the activity's window under target/screens/ (needs @GraphicsMode(NATIVE)). */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
