/*
 * Masks the middle digits of phone numbers for display.
 */
package com.renvolio.vt.skzg.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 隐藏手机号中间四位: 13812345678 -> 138****5678; 不足11位原样返回, null 返回 ""
     */
    public static String hidePhoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() < 11) {
            return phone;
        }
        // Only characters 3 to 6 are replaced, so longer input keeps its whole tail:
        // "138123456789" becomes "138****56789".
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
