// Stand-in for the IM SDK 2.x value callback (com.tencent.TIMValueCallBack).
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T data);
}
