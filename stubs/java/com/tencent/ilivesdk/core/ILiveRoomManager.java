// Stand-in for the iLive room manager (com.tencent.ilivesdk.core.ILiveRoomManager), in memory: joining needs a login,
// isEnterRoom follows join/quit, role changes succeed, camera id and switches are remembered; nothing is captured or
// rendered. Room messages go through TIMManager's conversations (C2C, or the room's / bound IM group). Callbacks come
// later on the main thread.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.view.AVRootView;

public class ILiveRoomManager {

    private static final int ERR_NOT_LOGGED_IN = 6014;   // IMSDK: 未登录
    private static final int ERR_ALREADY_IN_ROOM = 1003; // AVSDK: 已在房间中
    private static final int ERR_NOT_IN_ROOM = 8006;     // 本替身自定：不在房间中

    private static ILiveRoomManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AVRootView roomView;
    private boolean enterRoom;
    private int roomId;
    private String imGroupId;
    private ILiveRoomOption option;
    private String role;
    private int curCameraId;
    private boolean cameraOn;
    private boolean micOn;

    private ILiveRoomManager() {
    }

    public static synchronized ILiveRoomManager getInstance() {
        if (instance == null) {
            instance = new ILiveRoomManager();
        }
        return instance;
    }

    public void initAvRootView(AVRootView view) {
        roomView = view;
    }

    public AVRootView getRoomView() {
        return roomView;
    }

    /**
     * 0 = accepted; the outcome comes to the callback. The room's IM group is the room id.
     */
    public int joinRoom(int roomId, ILiveRoomOption option, ILiveCallBack callBack) {
        if (!isLoggedIn()) {
            error(callBack, "IMSDK", ERR_NOT_LOGGED_IN, "not logged in");
        } else if (enterRoom) {
            error(callBack, "AVSDK", ERR_ALREADY_IN_ROOM, "already in room");
        } else {
            enter(roomId, option);
            success(callBack, null);
        }
        return 0;
    }

    /**
     * From the room entered to another one.
     */
    public int switchRoom(int roomId, ILiveRoomOption option, ILiveCallBack callBack) {
        if (!isLoggedIn()) {
            error(callBack, "IMSDK", ERR_NOT_LOGGED_IN, "not logged in");
        } else if (!enterRoom) {
            error(callBack, "ILiveSDK", ERR_NOT_IN_ROOM, "not in room");
        } else {
            enter(roomId, option);
            success(callBack, null);
        }
        return 0;
    }

    public void quitRoom(ILiveCallBack callBack) {
        if (enterRoom) {
            leave();
            success(callBack, null);
        } else {
            error(callBack, "ILiveSDK", ERR_NOT_IN_ROOM, "not in room");
        }
    }

    public void changeRole(String role, ILiveCallBack callBack) {
        this.role = role;
        success(callBack, null);
    }

    public int getCurCameraId() {
        return curCameraId;
    }

    public void switchCamera(int cameraId) {
        curCameraId = cameraId;
    }

    public void enableCamera(int cameraId, boolean enable) {
        curCameraId = cameraId;
        cameraOn = enable;
    }

    public void enableMic(boolean enable) {
        micOn = enable;
    }

    public boolean isEnterRoom() {
        return enterRoom;
    }

    public void sendC2CMessage(String identifier, TIMMessage message, ILiveCallBack<TIMMessage> callBack) {
        send(TIMConversationType.C2C, identifier, message, callBack);
    }

    /**
     * To the bound IM group, else the room's; not in either: error.
     */
    public void sendGroupMessage(TIMMessage message, ILiveCallBack<TIMMessage> callBack) {
        if (imGroupId == null) {
            error(callBack, "ILiveSDK", ERR_NOT_IN_ROOM, "not in room");
            return;
        }
        send(TIMConversationType.Group, imGroupId, message, callBack);
    }

    public void bindIMGroupId(String groupId) {
        imGroupId = groupId;
    }

    public void unBindIMGroupId() {
        imGroupId = null;
    }

    // 无采集/渲染，生命周期无事可做
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Leaves the room and drops the room view.
     */
    public void onDestory() {
        leave();
        roomView = null;
    }

    /**
     * Nothing connects here: the real SDK enters the AV room on its server and joins the IM group,
     * and either step can fail; this stub only records the state.
     */
    private void enter(int roomId, ILiveRoomOption option) {
        enterRoom = true;
        this.roomId = roomId;
        this.option = option;
        imGroupId = String.valueOf(roomId);
        role = option.controlRole;
        cameraOn = option.autoCamera;
        micOn = option.autoMic;
    }

    void leave() {
        enterRoom = false;
        roomId = 0;
        option = null;
        imGroupId = null;
        cameraOn = false;
        micOn = false;
    }

    private void send(TIMConversationType type, String peer, TIMMessage message, final ILiveCallBack<TIMMessage> callBack) {
        TIMManager.getInstance().getConversation(type, peer).sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError("IMSDK", code, desc);
            }

            @Override
            public void onSuccess(TIMMessage data) {
                callBack.onSuccess(data);
            }
        });
    }

    private boolean isLoggedIn() {
        return TIMManager.getInstance().getLoginUser().length() > 0;
    }

    private void success(final ILiveCallBack callBack, final Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(data);
            }
        });
    }

    private void error(final ILiveCallBack callBack, final String module, final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(module, code, msg);
            }
        });
    }
}
