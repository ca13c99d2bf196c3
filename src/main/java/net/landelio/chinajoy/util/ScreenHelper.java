/*
 * Reads the screen size in pixels and converts dp to pixels using the resources' display metrics.
 */
package net.landelio.chinajoy.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class ScreenHelper {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** dp 转 px,四舍五入 */
    public static int dp2px(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel, e.g. 3 dp
        // at density 1.5 is 4.5 + 0.5 → 5.
        return (int) (dp * metrics.density + 0.5f);
    }
}
