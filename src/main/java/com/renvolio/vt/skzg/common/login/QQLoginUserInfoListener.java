/*
 * QQ SDK callback that maps results onto the OnLoginListener of the QQLogin held in qqLogin, the
 * same way listenerQQ does: cancel goes to onCancel, a JSON reply with openid goes to onSuccess,
 * and a reply without it or an error goes to onFailed. qqLogin has to be set before any callback
 * arrives, since each one reads the listener through it.
 */
package com.renvolio.vt.skzg.common.login;

import com.renvolio.vt.skzg.util.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

class QQLoginUserInfoListener implements IUiListener {
    QQLogin qqLogin;
    @Override
    public void onCancel() {
        Util.log("getUserInfo==onCancel");
        if (qqLogin.onLoginListener != null) {
            qqLogin.onLoginListener.onCancel();
        }
    }

    @Override
    public void onComplete(Object response) {
        try {
            Util.log("getUserInfo==" + response.toString());
            JSONObject jo = new JSONObject(response.toString());
            if (qqLogin.onLoginListener != null) {
                qqLogin.onLoginListener.onSuccess(jo.getString("openid"));
            }
        } catch (JSONException e) {
            if (qqLogin.onLoginListener != null) {
                qqLogin.onLoginListener.onFailed();
            }
        }
    }

    @Override
    public void onError(UiError error) {
        Util.log("getUserInfo==onError");
        if (qqLogin.onLoginListener != null) {
            qqLogin.onLoginListener.onFailed();
        }
    }
}
