/*
 * Switches the status bar to dark icons and text over a light background on Android 6.0 and later.
 */
package net.landelio.chinajoy.util.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏
 */
public class StatusBarUtils {

    /** 状态栏深色模式:浅色背景上显示深色图标和文字(Android 6.0 起) */
    public static void setDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        // OR-ing keeps the system UI flags that are already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
