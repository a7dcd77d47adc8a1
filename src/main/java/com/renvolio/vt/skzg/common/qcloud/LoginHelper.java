/*
 * Thin pass-through to the live SDK login manager for signing in and out, plus a check that asks
 * the IM manager for the current login user.
 */
package com.renvolio.vt.skzg.common.qcloud;

import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

/**
 * 直播/IM账号登录登出
 */
public class LoginHelper {

    /**
     * 登录：id为用户ID，sig为服务端签发的userSig
     */
    public void iLiveLogin(String id, String sig, ILiveCallBack callBack) {
        ILiveLoginManager.getInstance().iLiveLogin(id, sig, callBack);
    }

    public void iLiveLogout(ILiveCallBack callBack) {
        ILiveLoginManager.getInstance().iLiveLogout(callBack);
    }

    /**
     * IM是否已登录（被踢下线后为false）
     */
    public boolean isLogin() {
        // Counts as logged in only when the IM manager's login user passes
        // ValidatorUtil.isValidString.
        return ValidatorUtil.isValidString(TIMManager.getInstance().getLoginUser());
    }
}
