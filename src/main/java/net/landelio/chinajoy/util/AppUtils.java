/*
 * Reads this app's version name and display label from the PackageManager, using an empty string
 * or the package name when the value is missing.
 */
package net.landelio.chinajoy.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtils {

    /** 版本名,如 2.3.1;取不到时为 "" */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null in the package info, so it is mapped to "" just like a
            // failed lookup below.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 应用名称 */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        // A null label falls back to the package name, so callers always get a non-null string.
        return label == null ? context.getPackageName() : label.toString();
    }
}
