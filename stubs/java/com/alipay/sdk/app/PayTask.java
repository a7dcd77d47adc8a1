/*
 * Stand-in for the Alipay SDK's PayTask (used by the app's PayManager). No Alipay app or server
 * is here: a payment answers "cancelled" (6001), or "failed" (4000) without an order string,
 * unless a test sets the answer with setTestResultStatus ("9000" = paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String testResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * Test hook: the resultStatus the next payments answer with; null restores the default.
     */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /**
     * Pays the order string from the server; returns resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // isShowPayLoading is ignored here, whereas the real PayTask shows its loading view when
        // it is true.
        String status;
        if (TextUtils.isEmpty(orderInfo)) {
            status = "4000";
        } else if (testResultStatus != null) {
            status = testResultStatus;
        } else {
            status = "6001";
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "" : ("6001".equals(status) ? "用户中途取消" : "订单支付失败"));
        return result;
    }
}
