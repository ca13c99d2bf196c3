/*
 * Does float subtraction and rounding through BigDecimal built from each float's shortest decimal
 * text, not its exact binary value.
 */
package net.landelio.chinajoy.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的小数运算(经 BigDecimal 的十进制文字计算,避免浮点误差)
 */
public class Arith {

    /** v1 - v2 */
    public static float sub(float v1, float v2) {
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return b1.subtract(b2).floatValue();
    }

    /** 四舍五入到 scale 位小数 */
    public static float round(float v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // For example 2.675f prints as "2.675", which HALF_UP rounds to 2.68 at scale 2, although
        // the float itself is slightly below 2.675.
        return new BigDecimal(Float.toString(v)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }
}
