/*
 * Checks phone, email and password formats with precompiled patterns. Phone and email are trimmed
 * before matching; the password is not.
 */
package net.landelio.chinajoy.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class Verification {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** 8-16 位,同时包含数字和字母 */
    private static final Pattern PWD = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[^\\s]{8,16}$");

    /** 中国大陆手机号:11 位,1 开头,第二位 3-9 */
    public static boolean isPhone(String phone) {
        // Surrounding spaces are trimmed away, but spaces inside the number make it fail.
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isPwd(String pwd) {
        // Because whitespace is excluded and nothing is trimmed, a password with a leading or
        // trailing space fails.
        return !TextUtils.isEmpty(pwd) && PWD.matcher(pwd).matches();
    }
}
