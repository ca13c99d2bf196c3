/*
 * Validates an 18-character mainland resident ID number: a 17-digit body, a known two-digit region
 * prefix, a real birth date in characters 7 to 14, and a final check character computed from a
 * weighted digit sum. Any failed step returns false rather than throwing.
 */
package net.landelio.chinajoy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 中国居民身份证号码校验(18 位,GB 11643)
 */
public class IDCard {

    /** 前 17 位的加权因子 */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和除以 11 的余数对应的校验码 */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /** 省级行政区代码(号码前两位) */
    private static final Set<String> PROVINCES = new HashSet<>(Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
            "71", "81", "82", "91"));

    /**
     * 号码有效时返回 true:18 位,前 17 位为数字,省份代码有效,出生日期真实存在且不晚于今天,
     * 末位校验码正确(末位 x 不区分大小写)。
     */
    public static boolean IDCardValidate(String idStr) throws ParseException {
        if (idStr == null) return false;
        // Upper-casing turns a trailing lower-case x into X so it can match CHECK_CODES.
        String id = idStr.trim().toUpperCase(Locale.US);
        if (id.length() != 18) return false;
        String body = id.substring(0, 17);
        if (!body.matches("\\d{17}")) return false;
        // Only the first two digits are checked against the region set; the rest of the region
        // code is not.
        if (!PROVINCES.contains(id.substring(0, 2))) return false;

        // 出生日期
        String birth = id.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects dates such as 19990231 instead of rolling them into March.
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(birth);
        } catch (ParseException e) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Birth years before 1900 and dates after the current moment are rejected.
        if (calendar.get(Calendar.YEAR) < 1900 || date.after(new Date())) return false;

        // 校验码
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each digit is multiplied by the weight at its position and summed.
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        // The remainder picks the expected check character, e.g. a sum of 167 leaves 167 % 11 = 2,
        // which maps to 'X'.
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }
}
