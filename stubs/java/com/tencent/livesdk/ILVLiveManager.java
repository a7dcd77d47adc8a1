// Stand-in for the LiveSDK manager (com.tencent.livesdk.ILVLiveManager): rooms go to ILiveRoomManager; commands need a
// login (group ones a room) and then succeed; member up/down change the role and turn camera and mic on/off.
// Callbacks come later on the main thread.
package com.tencent.livesdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

public class ILVLiveManager {

    private static final int ERR_NOT_LOGGED_IN = 6014; // IMSDK: 未登录
    private static final int ERR_NOT_IN_ROOM = 8006;   // 本替身自定：不在房间中

    private static ILVLiveManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ILVLiveManager() {
    }

    public static synchronized ILVLiveManager getInstance() {
        if (instance == null) {
            instance = new ILVLiveManager();
        }
        return instance;
    }

    public int joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        return ILiveRoomManager.getInstance().joinRoom(roomId, option, callBack);
    }

    public int switchRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        return ILiveRoomManager.getInstance().switchRoom(roomId, option, callBack);
    }

    /**
     * Needs the room.
     */
    public void linkRoom(int roomId, String hostId, String linkCode, ILiveCallBack callBack) {
        // Only room entry is checked: the real SDK asks the other room's host to link, using
        // roomId, hostId and linkCode, which are ignored here.
        if (ILiveRoomManager.getInstance().isEnterRoom()) {
            answer(callBack, null, 0, null);
        } else {
            answer(callBack, "ILiveSDK", ERR_NOT_IN_ROOM, "not in room");
        }
    }

    /**
     * 0 = accepted; the outcome comes to the callback.
     */
    public int sendCustomCmd(ILVCustomCmd cmd, ILiveCallBack callBack) {
        // Only login and room are checked, and nothing is sent, while the real SDK delivers the
        // command as an IM message to the group or to destId.
        if (TIMManager.getInstance().getLoginUser().length() == 0) {
            answer(callBack, "IMSDK", ERR_NOT_LOGGED_IN, "not logged in");
        } else if (cmd.getType() == ILVText.ILVTextType.eGroupMsg && !ILiveRoomManager.getInstance().isEnterRoom()) {
            answer(callBack, "ILiveSDK", ERR_NOT_IN_ROOM, "not in room");
        } else {
            answer(callBack, null, 0, null);
        }
        return 0;
    }

    public void upToVideoMember(String role, final boolean openCamera, final boolean openMic, final ILiveCallBack<ILVChangeRoleRes> callBack) {
        changeRole(role, openCamera, openMic, callBack);
    }

    public void downToNorMember(String role, final ILiveCallBack<ILVChangeRoleRes> callBack) {
        changeRole(role, false, false, callBack);
    }

    public void setAvVideoView(AVRootView view) {
        ILiveRoomManager.getInstance().initAvRootView(view);
    }

    private void changeRole(String role, final boolean camera, final boolean mic, final ILiveCallBack<ILVChangeRoleRes> callBack) {
        final ILiveRoomManager roomManager = ILiveRoomManager.getInstance();
        roomManager.changeRole(role, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                roomManager.enableCamera(roomManager.getCurCameraId(), camera);
                roomManager.enableMic(mic);
                callBack.onSuccess(new ILVChangeRoleRes());
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                callBack.onError(module, errCode, errMsg);
            }
        });
    }

    // module 为 null 表示成功
    private void answer(final ILiveCallBack callBack, final String module, final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (module == null) {
                    callBack.onSuccess(null);
                } else {
                    callBack.onError(module, code, msg);
                }
            }
        });
    }
}
