/*
 * Replaces the process-wide uncaught exception handler with one shared instance taken from
 * getInstance. On a crash it writes a log file if a log directory is set. It then either schedules
 * restartClass to open one second later and kills the process, or passes the exception to the
 * handler that was installed before init. Nothing is caught until init has run; setLogPath and
 * setRestartClass may be called before or after it.
 */
package com.renvolio.vt.skzg.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获: 把崩溃信息写入日志文件, 设置了重启页面时重启应用
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler INSTANCE;
    /**
     * Static and null until setLogPath is called; while it is null, no crash log is written.
     */
    private static String logPath;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Class<?> restartClass;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // This must be read before the handler is replaced below, or the earlier handler would be
        // lost.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 日志目录
     */
    public static void setLogPath(String path) {
        logPath = path;
    }

    /**
     * 崩溃后重新打开的页面
     */
    public void setRestartClass(Class<?> restartClass) {
        this.restartClass = restartClass;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        writeLog(ex);
        // When there is neither a restart class nor an earlier handler, nothing follows the log
        // write.
        if (restartClass != null && context != null) {
            // 1秒后重启, 结束当前进程
            Intent intent = new Intent(context, restartClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm is registered before the process is killed, so the system alarm service
            // opens the activity after this process is gone.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
            Process.killProcess(Process.myPid());
            System.exit(1);
        } else if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void writeLog(Throwable ex) {
        if (logPath == null) {
            return;
        }
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        File dir = new File(logPath);
        dir.mkdirs();
        // Names are precise to the second, so two crashes within the same second share one name
        // and the later one overwrites the earlier file.
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".log");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write("time: " + time + "\n");
            writer.write("model: " + Build.MODEL + ", sdk: " + Build.VERSION.SDK_INT + "\n");
            writer.write(stack.toString());
        } catch (Exception e) {
            // Write errors are printed and swallowed, so the restart or hand-off still runs.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
