// Stand-in for the QQ Connect SDK entry (com.tencent.tauth.Tencent). No QQ app is involved: login answers by itself,
// later on the main thread, with {"ret":0,"openid":...} where the openid is derived from this device's ANDROID_ID and
// the app id, or with onError when there is no network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tencent {

    private static final int ERROR_NETWORK = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The answer carries only ret and openid, with no access_token or expires_in as in QQ
     * Connect's login response.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final Context context = activity.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isNetworkConnected(context)) {
                    listener.onError(new UiError(ERROR_NETWORK, "network unavailable", null));
                    return;
                }
                try {
                    JSONObject response = new JSONObject();
                    response.put("ret", 0);
                    response.put("openid", openId(context));
                    listener.onComplete(response);
                } catch (JSONException e) {
                    listener.onError(new UiError(ERROR_NETWORK, e.getMessage(), null));
                }
            }
        });
    }

    /**
     * Shares to a QQ friend: no QQ app is involved, so the share answers done (onComplete with {"ret":0}) later on the
     * main thread.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // params are never read.
        answerShareDone(listener);
    }

    /**
     * Shares to QZone; answers as shareToQQ.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerShareDone(listener);
    }

    private static void answerShareDone(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (JSONException e) {
                    listener.onError(new UiError(ERROR_NETWORK, e.getMessage(), null));
                }
            }
        });
    }

    /**
     * No QQ app returns a result here, so nothing is handled.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    // openid：设备 ANDROID_ID + appId 的 MD5（大写十六进制）
    private String openId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = (androidId == null ? "" : androidId) + ":" + appId;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
