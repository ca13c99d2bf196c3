/*
 * Keeps one process-wide stack of activities that callers register by hand, each held through a
 * weak reference so registering does not keep an activity alive.
 */
package net.landelio.chinajoy.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * 手动登记的页面栈(只保存弱引用)。
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final Stack<WeakReference<Activity>> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // 先去掉已回收的页面
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            // Walking from the top down keeps the lower indices valid while entries whose activity
            // was collected are removed.
            if (activityStack.get(i).get() == null) activityStack.remove(i);
        }
        activityStack.add(new WeakReference<>(activity));
    }
}
