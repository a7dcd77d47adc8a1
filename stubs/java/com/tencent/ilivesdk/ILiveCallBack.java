// Stand-in for the iLive SDK callback (com.tencent.ilivesdk.ILiveCallBack); module is "IMSDK", "AVSDK" or "ILiveSDK".
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {
    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
