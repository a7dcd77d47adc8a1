/*
 * Works out whether Wi-Fi and mobile data are connected each time the broadcast arrives, and posts
 * the two flags as a NetworkChangedEvent on the default EventBus. Below Lollipop it asks
 * ConnectivityManager for each network type directly. From Lollipop on it walks every network that
 * getAllNetworks reports. Both paths hand their result to sendNetworkChangedEvent, the only place
 * where the event is built.
 */
package com.renvolio.vt.skzg.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.renvolio.vt.skzg.event.NetworkChangedEvent;
import com.renvolio.vt.skzg.util.Util;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化广播接收器
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Util.log("================ConnectionChangeReceiver=================");
        // On older releases getNetworkInfo(int) returns one NetworkInfo per type, and it may be
        // null when the type is unsupported, so each check below treats null as disconnected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiNetworkInfo = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            NetworkInfo gprsNetworkInfo = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // The four branches cover every combination of the two states, and exactly one of them
            // posts an event.
            if ((wifiNetworkInfo == null || !wifiNetworkInfo.isConnected())
                    && (gprsNetworkInfo == null || !gprsNetworkInfo
                    .isConnected())) {
                sendNetworkChangedEvent(false, false);
                Util.log("WIFI已断开，移动数据已断开！");
            } else if ((wifiNetworkInfo == null || !wifiNetworkInfo.isConnected())
                    && (gprsNetworkInfo != null && gprsNetworkInfo
                    .isConnected())) {
                sendNetworkChangedEvent(false, true);
                Util.log("WIFI已断开，移动数据连接！");
            } else if ((wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
                    && (gprsNetworkInfo == null || !gprsNetworkInfo
                    .isConnected())) {
                sendNetworkChangedEvent(true, false);
                Util.log("WIFI已连接，移动数据已断开!");
            } else if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                sendNetworkChangedEvent(true, true);
                Util.log("WIFI已连接!");
            }

        }else {
            ConnectivityManager  connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean wifiConnected = false;
            boolean gprsConnected = false;
            Network[] networks = connectivityManager.getAllNetworks();
            // Each network overwrites the flag for its own type, so when two networks of one type
            // are listed, the last one decides. For example, a connected Wi-Fi followed by a
            // disconnected Wi-Fi leaves wifiConnected false.
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                Util.log("networkInfo:"+networkInfo);
                // Networks with null info, and networks of any type other than Wi-Fi or mobile,
                // leave both flags untouched.
                if (networkInfo != null){
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                        wifiConnected = networkInfo.isConnected();
                    }else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                        gprsConnected = networkInfo.isConnected();
                    }
                }
            }

            // These branches only log, and one event carrying the same two flags is posted after
            // them, whereas the older path posts inside each branch.
            if (!wifiConnected && !gprsConnected) {
                Util.log("WIFI已断开，移动数据已断开！");
            } else if (!wifiConnected  && gprsConnected) {
                Util.log("WIFI已断开，移动数据连接！");
            } else if (wifiConnected && !gprsConnected) {
                Util.log("WIFI已连接，移动数据已断开!");
            } else if (wifiConnected) {
                Util.log("WIFI已连接!");
            }
            sendNetworkChangedEvent(wifiConnected, gprsConnected);
        }
    }

    /**
     * The arguments go to NetworkChangedEvent in the same order, Wi-Fi state first and mobile
     * state second.
     */
    private void sendNetworkChangedEvent(boolean isWifiConnected,boolean isMobileConnected){
        EventBus.getDefault().post(new NetworkChangedEvent(isWifiConnected, isMobileConnected));
    }

}
