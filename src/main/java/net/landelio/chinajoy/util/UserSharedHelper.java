/*
 * Keeps the signed-in session and app settings in one private SharedPreferences file. save writes
 * the six account keys in a single apply. read copies every stored value as a string into a
 * UserData and guarantees that a token key exists. Delate removes only the account keys. All
 * writes use apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package net.landelio.chinajoy.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.app.AppMgr;

/**
 * 本地保存的会话(SharedPreferences 文件 "user_info")。
 * 键:name 昵称, username 登录名, passwd 密码, token, fz 会员身份, imgUrl 头像,
 * company 公司资料("0" 未填), lang 语言("1" 中文,"2" 英文), pid 当前展会 id。
 */
public class UserSharedHelper {

    public static final String SHARED_NAME = "user_info";

    /** 退出登录时清除的键;lang、pid 等与账号无关的设置保留 */
    private static final String[] SESSION_KEYS = {"name", "username", "passwd", "token", "fz", "imgUrl", "company"};

    /**
     * Opened from the application context when there is one, so keeping a helper does not hold on
     * to an Activity.
     */
    private final SharedPreferences sp;

    /**
     * read() 的结果:值都是字符串,get 直接返回 String。
     */
    @SuppressWarnings("rawtypes")
    public static class UserData extends HashMap {
        @Override
        public String get(Object key) {
            // Values put by read() are already strings; toString also covers anything a caller
            // puts in directly.
            Object value = super.get(key);
            return value == null ? null : value.toString();
        }
    }

    public UserSharedHelper() {
        this(AppMgr.getContext());
    }

    public UserSharedHelper(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sp = app.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    /** 登录/注册成功后保存账号信息 */
    public void save(String name, String username, String passwd, String token, String fz, String imgUrl) {
        sp.edit()
                .putString("name", name)
                .putString("username", username)
                .putString("passwd", passwd)
                .putString("token", token)
                .putString("fz", fz)
                .putString("imgUrl", imgUrl)
                .apply();
    }

    @SuppressWarnings("unchecked")
    public UserData read() {
        UserData data = new UserData();
        // Non-string preferences, such as ints or booleans, come back as their toString text; null
        // values are skipped.
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            if (entry.getValue() != null) {
                data.put(entry.getKey(), entry.getValue().toString());
            }
        }
        // 未登录时 token 为 "",与 getString("token", "") 相同:各页面以 "".equals(token) 判断未登录
        if (!data.containsKey("token")) {
            data.put("token", "");
        }
        return data;
    }

    /** 当前展会 id */
    public void savepid(String pid) {
        sp.edit().putString("pid", pid).apply();
    }

    /** 语言:"1" 中文,"2" 英文 */
    public void savelang(String lang) {
        sp.edit().putString("lang", lang).apply();
    }

    public void editUser(String key, String value) {
        // Can write any key, including account keys; keys outside SESSION_KEYS survive Delate.
        sp.edit().putString(key, value).apply();
    }

    /** 退出登录:清除账号信息,保留语言和展会等设置 */
    public void Delate() {
        SharedPreferences.Editor editor = sp.edit();
        // After this, read() reports token as "", so screens see the user as signed out.
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
