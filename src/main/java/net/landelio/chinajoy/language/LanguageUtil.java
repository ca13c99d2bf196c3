/*
 * Turns a language value into a Locale and applies it in one of two ways: attachBaseContext builds
 * a new Context, while changeAppLanguage changes the application resources in place. Both go
 * through toLocale, and a null Locale from it leaves everything as it was.
 */
package net.landelio.chinajoy.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import net.landelio.chinajoy.util.UserSharedHelper;

/**
 * 按保存的语言设置界面语言。
 * 语言值:"zh" / "1" 为简体中文,"en" / "2" 为英文;为空时用会话里的 lang("1"/"2")。
 */
public class LanguageUtil {

    /** 返回使用该语言的 Context;语言无法确定时返回原 Context */
    public static Context attachBaseContext(Context context, String language) {
        Locale locale = toLocale(context, language);
        if (locale == null) {
            return context;
        }
        // Works on a copy of the configuration, so the original Context's resources keep their
        // locale and only the returned Context sees the new one.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /** 直接修改应用资源的语言(Android 7.0 以下使用) */
    @SuppressWarnings("deprecation")
    public static void changeAppLanguage(Context context, String language) {
        Locale locale = toLocale(context, language);
        if (locale == null) {
            return;
        }
        // Also changes the JVM default Locale, which affects locale-dependent formatting elsewhere
        // in the process.
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static Locale toLocale(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            // An empty value falls back to the session's "lang" entry; if that is also missing,
            // neither test below matches and null is returned.
            language = new UserSharedHelper(context).read().get("lang");
        }
        // E.g. "en" or "2" gives Locale.ENGLISH, "zh" or "1" gives simplified Chinese, and "fr"
        // gives null.
        if ("1".equals(language) || LanguageType.CHINESE.getLanguage().equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        if ("2".equals(language) || LanguageType.ENGLISH.getLanguage().equals(language)) {
            return Locale.ENGLISH;
        }
        return null;
    }
}
