/*
 * Reads and writes string settings in the same preferences file as the session, through one shared
 * instance tied to the application Context.
 */
package net.landelio.chinajoy.language;

import android.content.Context;
import android.content.SharedPreferences;

import net.landelio.chinajoy.util.UserSharedHelper;

/**
 * 语言设置的存取,与会话(UserSharedHelper)用同一个 SharedPreferences 文件。
 */
public class SpUtil {

    private static SpUtil instance;
    private final Context context;
    private final SharedPreferences sp;

    private SpUtil(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(UserSharedHelper.SHARED_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SpUtil getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Rebuilds the instance when it was made for a different Context, so each caller always
        // gets one backed by its current application Context.
        if (instance == null || instance.context != app) {
            instance = new SpUtil(app);
        }
        return instance;
    }

    /** 没有保存过时为 null */
    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once, so a getString right after sees the new
        // value, while the write to disk happens in the background.
        sp.edit().putString(key, value).apply();
    }
}
