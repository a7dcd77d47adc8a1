/*
 * Activity that receives WeChat SDK results for the login flow. Each launching or new intent goes
 * to the WeChat API, which calls back onResp when the intent carries a response; otherwise the
 * activity closes at once. onResp passes a successful authorization code to the WeChat login
 * object held by LoginManager. It reports cancel or failure to LoginManager's shared login
 * listener, and then always finishes.
 */
package com.renvolio.vt.skzg.wxapi;

import android.content.Intent;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.common.login.LoginManager;
import com.renvolio.vt.skzg.common.login.WeChatLogin;
import com.renvolio.vt.skzg.util.Util;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页：收到微信登录授权结果，把code交给WeChatLogin换取token，然后关闭
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        if (!iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the response being handled, since
        // this activity instance is reused.
        setIntent(intent);
        if (!iwxapi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Util.log("微信回调errCode:" + resp.errCode);
        WeChatLogin weChatLogin = LoginManager.getInstance().getWeChatInstance();
        LoginManager.OnLoginListener onLoginListener = LoginManager.getInstance().getOnLoginListener();
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:   //授权成功
                // A successful response that is not an authorization response, or no WeChat login
                // object to take it, counts as a failure.
                if (resp instanceof SendAuth.Resp && weChatLogin != null) {
                    // No listener is called here; what follows once the code is handed on is left
                    // to WeChatLogin.
                    weChatLogin.getWeChatToken(((SendAuth.Resp) resp).code);
                } else if (onLoginListener != null) {
                    onLoginListener.onFailed();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:  //用户取消
                if (onLoginListener != null) {
                    onLoginListener.onCancel();
                }
                break;
            default:    //拒绝授权等
                if (onLoginListener != null) {
                    onLoginListener.onFailed();
                }
                break;
        }
        finish();
    }
}
