// Stand-in for the old WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). Whether WeChat is installed is
// asked of the package manager; requests only go through when it is there. No WeChat app answers here: a sign-in
// request is answered as WeChat would, by starting the app's <package>.wxapi.WXEntryActivity with the answer (the
// user agrees: ERR_OK and a fresh code, unless a test sets another errCode with setTestAuthErrCode), read back with
// handleIntent; a share request is taken as done.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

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
                    intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
                }
                intent.putExtra(EXTRA_STATE, req.state);
                appContext.startActivity(intent);
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return isWXAppInstalled();
            }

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
}
