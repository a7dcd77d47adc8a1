// Stand-in for the iLive room options (com.tencent.ilivesdk.core.ILiveRoomOption); ILVLiveRoomOption sets them.
package com.tencent.ilivesdk.core;

public class ILiveRoomOption {

    protected boolean autoCamera = true;
    protected boolean autoMic = true;
    protected String controlRole;
    protected int videoMode;
    protected long authBits;
    protected int videoRecvMode;
    /**
     * Never called here; the real SDK calls it on room loss.
     */
    protected onRoomDisconnectListener roomDisconnectListener;
    protected onExceptionListener exceptionListener;

    public interface onRoomDisconnectListener {
        void onRoomDisconnect(int errCode, String errMsg);
    }

    public interface onExceptionListener {
        void onException(int errCode, int subCode, String errMsg);
    }
}
