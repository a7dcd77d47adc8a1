/*
 * Converts between Date and yyyy-MM-dd strings and compares two dates by calendar day, all in the
 * device's default time zone.
 */
package com.renvolio.vt.skzg.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具, 日期格式 yyyy-MM-dd
 */
public class DateUtil {

    private static final String YMD = "yyyy-MM-dd";

    /**
     * 解析失败返回 null
     */
    public static Date getDateByYMD(String ymd) {
        try {
            // A new formatter per call keeps calls from sharing a SimpleDateFormat, which is not
            // thread-safe; it is lenient by default, so an out-of-range month or day rolls over
            // instead of failing.
            return new SimpleDateFormat(YMD, Locale.CHINA).parse(ymd);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getYMDDate(Date date) {
        return new SimpleDateFormat(YMD, Locale.CHINA).format(date);
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        // Year plus day-of-year pins down one calendar day, so the time of day is ignored.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
