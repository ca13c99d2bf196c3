/*
 * Holds the app-wide context in a static field once onCreate runs, and starts recording activities
 * in ActStackHelper.
 */
package net.landelio.chinajoy.app;

import android.content.Context;

import net.landelio.chinajoy.util.BaseApplication;

/**
 * 应用管理器:保存全局 Context,并开始记录页面栈。
 */
public class AppMgr {

    private static final AppMgr instance = new AppMgr();
    private static Context context;

    private AppMgr() {
    }

    public static AppMgr getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Until onCreate has stored a context, BaseApplication's context is returned instead.
        return context != null ? context : BaseApplication.getContext();
    }

    public void onCreate(BaseApplication application) {
        // Falls back to the application itself when it has no application context yet.
        context = application.getApplicationContext() != null ? application.getApplicationContext() : application;
        application.registerActivityLifecycleCallbacks(ActStackHelper.getInstance());
    }
}
