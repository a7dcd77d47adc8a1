/*
 * Adds, subtracts, multiplies and divides doubles through BigDecimal.valueOf, which starts from
 * each double's shortest decimal form. That way 0.1 + 0.2 gives 0.3 instead of
 * 0.30000000000000004. Every result is turned back into a double, except for mul2String.
 */
package com.renvolio.vt.skzg.util;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算(金额计算)
 */
public class ArithUtil {

    //除法保留的小数位数
    private static final int DIV_SCALE = 10;
    //金额保留两位小数
    private static final int MONEY_SCALE = 2;

    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * 保留10位小数, 四舍五入
     */
    public static double div(double v1, double v2) {
        // A zero v2 throws ArithmeticException. Otherwise the result is rounded to 10 places, so 1
        // / 3 gives 0.3333333333.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 乘积保留两位小数(四舍五入), 如 0.05 * 150.0 = "7.50"
     */
    public static String mul2String(double v1, double v2) {
        // valueOf keeps 1.005 exact, so 1.005 * 1 rounds half-up to "1.01". toPlainString never
        // uses exponent notation.
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2))
                .setScale(MONEY_SCALE, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
