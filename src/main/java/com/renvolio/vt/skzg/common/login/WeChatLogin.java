/*
 * Runs a two-step WeChat login. login asks the installed WeChat app to authorize with the
 * snsapi_userinfo scope. getWeChatToken then takes the authorization code that comes back and
 * exchanges it at the WeChat OAuth token endpoint. The unionid in a successful reply goes to
 * onSuccess. An errcode, a network or server error, or an unreadable body goes to onFailed.
 * onLoginListener is called without a null check, so it must be set before either step.
 */
package com.renvolio.vt.skzg.common.login;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeChatLogin {

    private BaseActivity activity; //Activity状态
    private IWXAPI iwxapi;
    private String wx_code = "";
    private LoginManager.OnLoginListener onLoginListener;
    public WeChatLogin(BaseActivity activity, LoginManager.OnLoginListener onLoginListener) {
        this.activity = activity;
        this.onLoginListener = onLoginListener;
        // The API object is created and registered under the same app id before any request is
        // sent.
        iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }
    public void login(){
        // Without the WeChat app no request is sent; the user sees a toast and the listener gets
        // onFailed right away.
        if (iwxapi.isWXAppInstalled()) {//内置微信登陆
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Opaque state string sent along with the authorization request.
            req.state = "wechat_sdk_demo_orderfood";
            iwxapi.sendReq(req);
        } else {//未安装微信
            ToastUtil.show("微信未安装!");
            onLoginListener.onFailed();
        }
    }
    public String getWx_code() {
        return wx_code;
    }

    public void setWx_code(String wx_code) {
        this.wx_code = wx_code;
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    public void setIwxapi(IWXAPI iwxapi) {
        this.iwxapi = iwxapi;
    }

    public LoginManager.OnLoginListener getOnThirdLoginResponseListener() {
        return onLoginListener;
    }

    public void setOnThirdLoginResponseListener(LoginManager.OnLoginListener onThirdLoginResponseListener) {
        this.onLoginListener = onThirdLoginResponseListener;
    }

    public void getWeChatToken(String wx_code){
        // Keeps the code so getWx_code returns the last code exchanged.
        this.wx_code = wx_code;
        Map<String,String> params = new HashMap<>();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("secret", "YOUR_WECHAT_APP_SECRET");
        params.put("code", wx_code);
        params.put("grant_type", "authorization_code");
        HttpRequest.get("https://api.weixin.qq.com/sns/oauth2/access_token", params, null, new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                onLoginListener.onFailed();
            }

            @Override
            public void onSuccess(String url, String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    try {
                        // optInt gives 0 when errcode is absent, so a normal token reply with no
                        // errcode takes the success branch. For example, a reply containing
                        // errcode 5 shows the toast "错误码5" and calls onFailed.
                        int code = jsonObject.optInt("errcode");

                        switch (code) {
                            case 0://成功
                                // A reply without unionid still reaches onSuccess, with
                                // optString's default value.
                                onLoginListener.onSuccess(jsonObject.optString("unionid"));
                                break;
                            default:
                                ToastUtil.show("错误码" + code);
                                onLoginListener.onFailed();
                                break;
                        }
                    } catch (Exception e) {
                        // This also catches an exception thrown by the listener's own onSuccess,
                        // which then turns into onFailed.
                        onLoginListener.onFailed();
                    }
                } catch (Exception e) {
                    // Reached when the body is not valid JSON.
                    onLoginListener.onFailed();
                }
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // Server-side errors are treated the same as network errors.
                onLoginListener.onFailed();
            }
        });
    }
}
