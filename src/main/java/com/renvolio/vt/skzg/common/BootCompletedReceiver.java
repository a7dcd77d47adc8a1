/*
 * Reacts to a received broadcast by logging it and starting SKService, but only when
 * Util.isServiceWork, asked with SKService's simple class name, reports no such service running.
 */
package com.renvolio.vt.skzg.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvolio.vt.skzg.util.Util;

/**
 * 重启手机后台进程
 * <p/>
 * 启动service服务；
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 重新启动手机的后台；
        Util.log("重新启动手机完成！");
        // Without this check, a broadcast that arrives while the service runs would send it
        // another start request.
        if (!Util.isServiceWork(context, SKService.class.getSimpleName())) {
            Util.log("==========未启动===========");
            context.startService(new Intent(context, SKService.class));
        }
    }

}
