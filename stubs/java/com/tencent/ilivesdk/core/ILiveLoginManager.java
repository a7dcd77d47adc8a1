// Stand-in for the iLive login manager (com.tencent.ilivesdk.core.ILiveLoginManager): logs in and out through
// TIMManager; the status listener only hears a force-offline that a test asks for with notifyForceOffline.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {

    private static ILiveLoginManager instance;

    private TILVBStatusListener statusListener;

    public interface TILVBStatusListener {
        void onForceOffline(int error, String message);
    }

    private ILiveLoginManager() {
    }

    public static synchronized ILiveLoginManager getInstance() {
        if (instance == null) {
            instance = new ILiveLoginManager();
        }
        return instance;
    }

    public void setUserStatusListener(TILVBStatusListener listener) {
        statusListener = listener;
    }

    /**
     * Errors come as module "IMSDK" with TIMManager's code (ERR_SDK_NOT_INITIALIZED's ordinal before init).
     */
    public void iLiveLogin(String identifier, String userSig, final ILiveCallBack callBack) {
        TIMManager.getInstance().login(identifier, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError("IMSDK", code, desc);
            }

            @Override
            public void onSuccess() {
                callBack.onSuccess(null);
            }
        });
    }

    /**
     * Leaves the room too.
     */
    public void iLiveLogout(final ILiveCallBack callBack) {
        ILiveRoomManager.getInstance().leave();
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError("IMSDK", code, desc);
            }

            @Override
            public void onSuccess() {
                callBack.onSuccess(null);
            }
        });
    }

    /**
     * Test hook of this stand-in (the real SDK hears it from its server): later on the main thread the
     * user is logged out of the room and IM, then the status listener gets onForceOffline(error,
     * message), e.g. 8050 kicked out, 8051 signature expired.
     */
    public void notifyForceOffline(final int error, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ILiveRoomManager.getInstance().leave();
                TIMManager.getInstance().logout(null);
                if (statusListener != null) {
                    statusListener.onForceOffline(error, message);
                }
            }
        });
    }
}
