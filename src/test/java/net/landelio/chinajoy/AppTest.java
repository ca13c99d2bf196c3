package net.landelio.chinajoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;



import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ycl.tabview.library.TabView;

import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    @Before
    public void forgetEarlierActivities() {
        CONTROLLERS.clear();
    }

    /**
     * Lets the app's background work (its tasks, its HTTP calls and what they post to the main thread) end
     * inside its own test, then drops Glide, which keeps the application. A reply left over would reach the
     * next test's screens with a request manager of the dropped Glide, whose executors refuse it.
     */
    @After
    public void endBackgroundWork() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Dispatcher calls = calls();
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || calls.runningCallsCount() > 0
                || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
        Glide.tearDown();
    }

    /** The app's HTTP calls that run on OkHttp's own threads (its asynchronous requests). */
    private static Dispatcher calls() throws Exception {
        Field client = OkHttpReleaseUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        return ((OkHttpClient) client.get(OkHttpReleaseUtil.getInstance())).dispatcher();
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
            boolean holds;
            synchronized (server.store) { // the server changes its store only while it holds it
                holds = condition.getAsBoolean();
            }
            if (holds) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what + " (latest toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /**
     * Pulls a list's first page up once with the server unreachable, where the network message
     * shows, then once more with the server back, which lists rowsAfter rows (its pull-to-refresh
     * header and footer not counted).
     */
    protected static void pullUpWithoutThenWithNetwork(Activity activity, int id, int rowsAfter) {
        PullToRefreshListView pull = activity.findViewById(id);
        System.setProperty("expo.server", "http://127.0.0.1:1");
        try {
            pull.onPullUp();
            waitUntil("the failed pull-up to end", () -> !pull.isRefreshing());
            assertEquals("网络异常,请查看网络是否连接", toast());
        } finally {
            System.setProperty("expo.server", server.base);
        }
        pull.onPullUp();
        ListView list = pull.getRefreshableView();
        waitUntil("the second page", () -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == rowsAfter);
    }

    /** Lets the app's AsyncTasks started so far finish, their results handled on the main thread. */
    protected static void settle() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil("the app's background tasks", done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen while the server is busy and leaves it before its reply comes, as a user pressing back at once would. */
    protected static void leaveBeforeItsReply(Intent intent) throws Exception {
        synchronized (server.store) {
            destroy(start(intent));
        }
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Dispatcher calls = calls();
        waitUntil("the reply to have come", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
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
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    /** Hands an intent to a running singleTask activity, as Android does. */
    protected static void newIntent(Activity activity, Intent intent) {
        CONTROLLERS.get(activity).newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does what Android does when another screen covers this one. */
    protected static void stop(Activity activity) {
        CONTROLLERS.get(activity).pause().stop();
    }

    /** Does what Android does with a screen that was left or finished: pauses, stops and destroys it. */
    protected static void destroy(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().destroy();
    }

    /**
     * Waits for the next activity that the app starts and starts it; a singleTask activity that is
     * already running gets the intent through onNewIntent instead, as on Android. Requests with no
     * component (the permission screen) are passed over.
     */
    protected static Activity next() throws Exception {
        Activity[] next = new Activity[1];
        waitUntil("an activity to be started", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    private static Activity nextStarted() {
        try {
            for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() == null) {
                    continue;
                }
                ActivityInfo info = app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
                for (Activity running : CONTROLLERS.keySet()) {
                    if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && !running.isFinishing()
                            && running.getClass().getName().equals(intent.getComponent().getClassName())) {
                        // it comes back to the front: stopped under the screen that sent the
                        // intent, handed the intent, then started again
                        CONTROLLERS.get(running).pause().stop().newIntent(intent).restart().start().resume();
                        shadowOf(Looper.getMainLooper()).idle();
                        return running;
                    }
                }
                return start(intent);
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The app's start up to its tab screen, with the permissions it asks for granted. The splash
     * shows no ad here (only the splash's own test needs it), so it hands over once, after 2 s.
     */
    protected static Activity startApp() throws Exception {
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        JsonArray ads = server.store.list("ads");
        server.store.data.add("ads", new JsonArray());
        try {
            launch();
            return next();
        } finally {
            server.store.data.add("ads", ads);
        }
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

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Saves a PNG of a window, an activity's or a dialog's, under target/screens/ (needs @GraphicsMode(NATIVE)). */
    protected static File screenshot(Window window, String name) throws Exception {
        View root = window.getDecorView();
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
