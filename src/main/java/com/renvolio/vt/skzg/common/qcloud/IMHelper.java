/*
 * Lazily created singleton that forwards joining and leaving a group chat room to the IM group
 * manager; results come back only through the given callback.
 */
package com.renvolio.vt.skzg.common.qcloud;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;

/**
 * 聊天室（IM群）加入与退出
 */
public class IMHelper {

    private static IMHelper imHelper;

    private IMHelper() {
    }

    public static IMHelper getInstance() {
        if (imHelper == null) {
            imHelper = new IMHelper();
        }
        return imHelper;
    }

    public void joinRoom(String roomId, TIMCallBack callBack) {
        // Sends a join request for the group; callBack receives the result.
        TIMGroupManager.getInstance().applyJoinGroup(roomId, callBack);
    }

    public void quitRoom(String roomId, TIMCallBack callBack) {
        TIMGroupManager.getInstance().quitGroup(roomId, callBack);
    }
}
