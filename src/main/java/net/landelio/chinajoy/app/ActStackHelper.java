/*
 * Keeps every activity between its created and destroyed callbacks in one shared list, once the
 * single instance is registered for lifecycle callbacks, and lets callers finish all open
 * activities of one class. The methods that touch the list are synchronized on the instance.
 */
package net.landelio.chinajoy.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈:通过生命周期回调记录所有打开的页面,可按类关闭。
 */
public class ActStackHelper implements Application.ActivityLifecycleCallbacks {

    private static final ActStackHelper instance = new ActStackHelper();
    private final List<Activity> activities = new ArrayList<>();

    private ActStackHelper() {
    }

    public static ActStackHelper getInstance() {
        return instance;
    }

    /** 关闭所有该类的页面 */
    public synchronized void finishActivity(Class<? extends Activity> cls) {
        // Loops over a copy, so the list can change while activities are being finished without
        // breaking the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            // Matches the exact class only, so subclasses stay open; activities already finishing
            // are skipped.
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
