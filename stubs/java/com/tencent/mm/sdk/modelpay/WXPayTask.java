/*
 * Stand-in for WeChat Pay (a PayReq sent through IWXAPI and answered by WeChat), used by the
 * app's PayManager. No WeChat app is here: one call takes the server's payment parameters and
 * answers an errCode: ERR_USER_CANCEL, or ERR_COMM without parameters, unless a test sets the
 * answer with setTestErrCode (ERR_OK = paid).
 */
package com.tencent.mm.sdk.modelpay;

import android.app.Activity;
import android.text.TextUtils;

public class WXPayTask {

    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    private static Integer testErrCode;

    public WXPayTask(Activity activity) {
    }

    /**
     * Test hook: the errCode the next payments answer with; null restores the default.
     */
    public static void setTestErrCode(Integer errCode) {
        testErrCode = errCode;
    }

    public int pay(String payParams) {
        if (TextUtils.isEmpty(payParams)) {
            return ERR_COMM;
        }
        return testErrCode != null ? testErrCode : ERR_USER_CANCEL;
    }
}
