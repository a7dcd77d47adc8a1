// Stand-in for the IM SDK 2.x callback (com.tencent.TIMCallBack).
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
