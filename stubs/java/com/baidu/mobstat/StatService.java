// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService): analytics is not rebuilt, so every call is a no-op and nothing is sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void start(Context context) {
    }

    public static void setOn(Context context, int exceptionLogType) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
