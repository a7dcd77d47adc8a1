/*
 * Starts a QQ login through the QQ SDK and turns its callbacks into OnLoginListener calls. The
 * constructor creates the SDK instance for the app id; login asks for the get_simple_userinfo
 * scope and routes the reply to listenerQQ. A completed reply is parsed as JSON and its openid
 * goes to onSuccess. A reply without an openid, or an SDK error, goes to onFailed, and a user
 * cancel goes to onCancel. Every listener call is skipped when no listener was given.
 */
package com.renvolio.vt.skzg.common.login;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.util.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin {

    private BaseActivity activity; //Activity状态
    private Tencent mTencent;
    private String appId="YOUR_QQ_APP_ID",qqPackage = "com.tencent.mobileqq";//qq
    private final boolean isGetUserInfo=false;
    /**
     * Package-private so QQLoginUserInfoListener can reach the same listener.
     */
    LoginManager.OnLoginListener onLoginListener;
    public QQLogin(BaseActivity activity, LoginManager.OnLoginListener listener) {
        this.activity = activity;
        this.onLoginListener = listener;
        mTencent = Tencent.createInstance(appId, activity);
    }

    public void login() {
        // listenerQQ is a field initializer, so it is already set when the constructor finishes
        // and login can pass it.
        mTencent.login(activity, "get_simple_userinfo", listenerQQ);
    }


    /**
     * qq登陆回调
     */
    public IUiListener listenerQQ = new IUiListener() {
        @Override
        public void onCancel() {
            Util.log("QQonCancel");
            if (onLoginListener != null) {
                onLoginListener.onCancel();
            }
        }

        @Override
        public void onComplete(Object response) {
            Util.log("onComplete==" + response.toString());
            try {
                JSONObject jo = new JSONObject(response.toString());
                // getString throws JSONException when openid is missing, which falls through to
                // onFailed.
                String openID = jo.getString("openid");

                if (onLoginListener != null) {
                    onLoginListener.onSuccess(openID);
                }

            } catch (JSONException e) {
                if (onLoginListener != null) {
                    onLoginListener.onFailed();
                }
            }
        }

        @Override
        public void onError(UiError error) {
            if (onLoginListener != null) {
                onLoginListener.onFailed();
            }
            // Logged after the listener has been told of the failure.
            Util.log("onError==" + error.errorDetail);
        }
    };
}
