// Stand-in for XG push (com.tencent.android.tpush.XGPushManager). Nothing is pushed: registering answers, later on the
// main thread, onSuccess with this install's token (made once, kept in SharedPreferences), or onFail without network.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.UUID;

public class XGPushManager {

    private static final String PREFS = "xg_push";
    private static final int ERROR_NETWORK = -1;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        answer(context, callback);
    }

    /**
     * The account is ignored here; the real SDK binds it to this device for pushes.
     */
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        answer(context, callback);
    }

    public static void delAllAccount(Context context, XGIOperateCallback callback) {
        answer(context, callback);
    }

    private static void answer(Context context, final XGIOperateCallback callback) {
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (isNetworkConnected(appContext)) {
                    callback.onSuccess(token(appContext), 0);
                } else {
                    callback.onFail(null, ERROR_NETWORK, "network unavailable");
                }
            }
        });
    }

    // 每次安装生成一次：随机 UUID 的 SHA-1（40 位十六进制）
    private static synchronized String token(Context context) {
        // The real token is issued by the XG server at registration; this stub makes its own
        // instead.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(UUID.randomUUID().toString().getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                token = sb.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
