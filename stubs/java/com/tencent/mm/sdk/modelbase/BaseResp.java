// Stand-in for the old WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp): WeChat's answer to a
// request, handed to the app's IWXAPIEventHandler by IWXAPI.handleIntent.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        /**
         * Unlike the WeChat SDK, -3 ERR_SENT_FAILED and -5 ERR_UNSUPPORT are not defined here.
         */
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
}
