/*
 * Singleton that holds the current activity, login type and result listener and starts a QQ or
 * WeChat login from them. The three-argument login stores all three and starts the matching
 * provider in one call. The no-argument login reuses whatever the setters stored, e.g.
 * setActivity(a).setLoginType(LoginType.QQ).setOnLoginListener(l).login(). The current provider
 * object stays reachable through its getter, so WeChatLogin.getWeChatToken can be called on it
 * once the WeChat app returns an authorization code.
 */
package com.renvolio.vt.skzg.common.login;

import com.renvolio.vt.skzg.BaseActivity;

public class LoginManager {

    /**
     * Shared instance; getInstance creates it on first call.
     */
    private static LoginManager loginManager;
    private BaseActivity activity; //Activity状态
    private QQLogin loginQQ;
    private WeChatLogin loginWeChat;
    private LoginType loginType;
    private OnLoginListener onLoginListener;


    public interface OnLoginListener {

        void onSuccess(String unionid); //返回参数的回调

        void onFailed(); //失败

        void onCancel(); //取消

    }


    private LoginManager() {
        // Also set here, so the static field always points at the instance just built.
        loginManager = this;
    }

    //设置单例模式的得到实例方法
    public static LoginManager getInstance() {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        return loginManager;
    }

    public void login(){
        // With no login type set, neither branch runs and nothing happens.
        if (loginType == LoginType.WECHAT) {
            loginWeChat = new WeChatLogin(activity, onLoginListener);
            loginWeChat.login();

        } else if(loginType == LoginType.QQ){
            loginQQ = new QQLogin(activity, onLoginListener);
            loginQQ.login();
        }
    }

    public void login(BaseActivity activity, LoginType loginType, OnLoginListener listener) {
        this.activity = activity;
        this.loginType = loginType;
        this.onLoginListener = listener;
        if (loginType == LoginType.WECHAT) {
            // Drops the other provider so only the active one is returned by its getter; the
            // no-argument login does not clear it.
            loginQQ=null;
            loginWeChat = new WeChatLogin(this.activity, onLoginListener);
            loginWeChat.login();

        } else if(loginType == LoginType.QQ){
            loginWeChat=null;
            loginQQ = new QQLogin(this.activity, onLoginListener);
            loginQQ.login();
        }
    }

    public WeChatLogin getWeChatInstance(){
        return  loginWeChat;
    }
    public QQLogin getQQInstance(){
        return  loginQQ;
    }
    public BaseActivity getActivity() {
        return activity;
    }

    public LoginManager setActivity(BaseActivity activity) {
        this.activity = activity;
        // Returns the singleton so setter calls can be chained.
        return loginManager;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public LoginManager setLoginType(LoginType loginType) {
        this.loginType = loginType;
        return loginManager;
    }

    public OnLoginListener getOnLoginListener() {
        return onLoginListener;
    }

    public LoginManager setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
        return loginManager;
    }
}
