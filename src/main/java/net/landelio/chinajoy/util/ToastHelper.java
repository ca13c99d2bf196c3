/*
 * Shows a short toast with the application context from any thread: on the main thread it shows
 * directly, and on other threads it posts to the main looper.
 */
package net.landelio.chinajoy.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import net.landelio.chinajoy.app.AppMgr;

/**
 * 全局短提示,可在任意线程调用。
 */
public class ToastHelper {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(final String msg) {
        // Null or empty text, and a missing application context, return silently without a toast.
        if (TextUtils.isEmpty(msg)) return;
        final Context context = AppMgr.getContext();
        if (context == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(int resId) {
        Context context = AppMgr.getContext();
        if (context == null) return;
        // The resource is resolved here and then takes the same path as a plain string, including
        // the empty-text skip.
        showToast(context.getString(resId));
    }
}
