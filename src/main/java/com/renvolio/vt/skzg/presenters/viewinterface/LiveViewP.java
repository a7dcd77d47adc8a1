/*
 * View contract for a live room screen, told about room lifecycle results and errors, members and
 * their video, chat messages, network state and missing permissions.
 */
package com.renvolio.vt.skzg.presenters.viewinterface;

public interface LiveViewP extends MvpView {

    void onJoinRoomSuccess(Object obj);

    /**
     * Join and quit errors also name a module, unlike the heartbeat and disconnect errors.
     */
    void onJoinRoomError(String module, int errorCode, String errorInfo);

    void onQuitRoomSuccess(Object obj);

    void onQuitRoomError(String module, int errorCode, String errorInfo);

    void onHeartBeatError(int errorCode, String errorInfo);

    void onMemberJoin(String identity, String nickName);

    void onRoomDisconnect(int errorCode, String errorInfo);

    void onUpVideo();

    void onDownVideo();

    void showNewTxtMsg(String id, String txtMsg);

    void onNetworkChanged(boolean isWifiConnected, boolean isDataConnected);

    void showUpMemberInviteDialog();

    void showOpenPermission(String permission);

}
