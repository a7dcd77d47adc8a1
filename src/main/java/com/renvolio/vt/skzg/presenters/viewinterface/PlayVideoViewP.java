/*
 * Video player view that toggles playback and controls, and reacts to network changes.
 */
package com.renvolio.vt.skzg.presenters.viewinterface;

public interface PlayVideoViewP extends MvpView {

    void changePlayStatus();

    void changeCtrlViewDisplayStatus();

    void onNetworkChanged(boolean isWifiConnected, boolean isDataConnected);

}
