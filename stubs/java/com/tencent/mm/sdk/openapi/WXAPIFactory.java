// Stand-in for the old WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). Whether WeChat is installed is
// asked of the package manager; requests only go through when it is there. No WeChat app answers here: a sign-in
// request is answered as WeChat would, by starting the app's <package>.wxapi.WXEntryActivity with the answer (the
// user agrees: ERR_OK and a code, unless a test sets another errCode with setTestAuthErrCode), read back with
// handleIntent; a share request is taken as done. The code is 32 hex digits: 16 that stand for the WeChat user of
// this device (from its ANDROID_ID; the token URL's stand-in derives the unionid from them), then 16 fresh ones.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private static Integer testAuthErrCode;

    /**
     * Test hook: the errCode the next sign-in answers carry (e.g. BaseResp.ErrCode.ERR_USER_CANCEL);
     * null restores ERR_OK.
     */
    public static void setTestAuthErrCode(Integer errCode) {
        testAuthErrCode = errCode;
    }

    /**
     * checkSignature is ignored here, while the SDK checks WeChat's signature when it is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        final Context appContext = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    appContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                int errCode = testAuthErrCode != null ? testAuthErrCode : BaseResp.ErrCode.ERR_OK;
                Intent intent = new Intent();
                intent.setClassName(appContext, appContext.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_ERR_CODE, errCode);
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    intent.putExtra(EXTRA_CODE, userPart(appContext) + UUID.randomUUID().toString().replace("-", "").substring(16));
                }
                intent.putExtra(EXTRA_STATE, req.state);
                appContext.startActivity(intent);
                return true;
            }

            // Nothing reaches WeChat here: the answer is only whether WeChat is installed, while
            // the SDK hands the message to WeChat.
            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return isWXAppInstalled();
            }

            // Every answer is read as a sign-in response here, while the SDK tells response types
            // apart.
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }

    // 本机微信用户: "weixin:" + ANDROID_ID 的 MD5 前 16 位(小写十六进制)
    private static String userPart(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(("weixin:" + androidId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
