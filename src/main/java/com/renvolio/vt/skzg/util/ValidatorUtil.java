/*
 * Null-safe checks for non-blank strings, non-empty lists and 11-digit mobile numbers.
 */
package com.renvolio.vt.skzg.util;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 校验工具
 */
public class ValidatorUtil {

    //手机号: 1开头的11位数字
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * 非null且去掉首尾空白后不为空
     */
    public static boolean isValidString(String str) {
        // trim removes leading and trailing spaces and control characters, so "  " is not valid.
        return str != null && str.trim().length() > 0;
    }

    /**
     * 非null且至少有一项
     */
    public static boolean isValidList(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isMobile(String mobile) {
        // Null is rejected before matching; the anchors require the whole string to be 1 followed
        // by exactly 10 digits.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
