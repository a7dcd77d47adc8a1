/*
 * Records two connectivity flags, Wi-Fi and mobile data, which are set in the constructor and can
 * be changed later with the setters. toString prints both, for example
 * NetworkChangedEvent{isWifiConnected=true, isDataConnected=false}.
 */
package com.renvolio.vt.skzg.event;

public class NetworkChangedEvent {
    private boolean isWifiConnected;
    private boolean isDataConnected;

    public NetworkChangedEvent(boolean isWifiConnected, boolean isDataConnected) {
        this.isWifiConnected = isWifiConnected;
        this.isDataConnected = isDataConnected;
    }

    public boolean isWifiConnected() {
        return isWifiConnected;
    }

    /**
     * The two flags are independent; nothing stops both being true or both being false at the same
     * time.
     */
    public void setWifiConnected(boolean wifiConnected) {
        isWifiConnected = wifiConnected;
    }

    public boolean isDataConnected() {
        return isDataConnected;
    }

    public void setDataConnected(boolean dataConnected) {
        isDataConnected = dataConnected;
    }

    @Override
    public String toString() {
        return "NetworkChangedEvent{" +
                "isWifiConnected=" + isWifiConnected +
                ", isDataConnected=" + isDataConnected +
                '}';
    }
}
