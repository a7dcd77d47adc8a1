/*
 * Public class live view for login and room join results, chat messages, being kicked out, class
 * end and network changes.
 */
package com.renvolio.vt.skzg.presenters.viewinterface;

/**
 * Unlike the other view contracts here, it does not extend MvpView.
 */
public interface PublicClassLiveViewP {

    void onJoinRoomSuccess();
    void onJoinRoomError(int errorCode, String errorInfo);
    void onLoginSuccess(Object obj);
    void onLoginError(String module, int errorCode, String errorInfo);
    void showNewTxtMsg(String id, String txtMsg);
    void onKickOutEvent();
    void onClassOverEvent();
    void onNetworkChanged(boolean isWifiConnected, boolean isDataConnected);

}
