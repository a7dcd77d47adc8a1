/*
 * Shows short toasts with the application context, keeping one shared Toast.
 */
package com.renvolio.vt.skzg.util;

import android.widget.Toast;

import com.renvolio.vt.skzg.MyApp;

/**
 * Toast工具: 同一时间只显示一个Toast, 新内容替换旧内容
 */
public class ToastUtil {

    private static Toast toast;

    public static void show(String msg) {
        // Cancelling the old toast first stops rapid calls from queueing up.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(MyApp.getInstance(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
