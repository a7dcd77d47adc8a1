/*
 * Runs one payment with server-supplied parameters and maps the result to one of three listener
 * callbacks. toPay hands the work to the main looper, where payType picks the ALIPAY or WECHAT
 * path. Each path calls a pay task with the Activity and params, then turns its status into
 * success, cancel or failure. The listener must be non-null, since each path calls it without
 * checking.
 */
package com.renvolio.vt.skzg.common.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renvolio.vt.skzg.util.Util;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.WXPayTask;

import java.util.Map;

/**
 * 支付：把服务端返回的支付参数交给支付宝/微信，结果在主线程回调
 */
public class PayManager {

    private Activity activity;
    private PayType payType;
    private String params;  //服务端返回的支付参数（支付宝订单串/微信支付参数）
    private OnPayListener onPayListener;
    /**
     * Bound to the main looper, so the pay calls and listener callbacks run on the main thread
     * whatever thread calls toPay.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface OnPayListener {

        void onPaySuccess();    //支付成功

        void onPayCancel();     //用户取消

        void onPayFailed();     //支付失败

    }

    public PayManager(Activity activity, PayType payType, String params, OnPayListener onPayListener) {
        this.activity = activity;
        this.payType = payType;
        this.params = params;
        this.onPayListener = onPayListener;
    }

    public void toPay() {
        // 结果总在稍后的主线程回调，不在toPay内
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A switch on a null enum throws NullPointerException when the Runnable runs.
                switch (payType) {
                    case ALIPAY:
                        aliPay();
                        break;
                    case WECHAT:
                        weChatPay();
                        break;
                }
            }
        });
    }

    /**
     * 支付宝支付：9000成功，6001用户取消，其他失败
     */
    private void aliPay() {
        Map<String, String> result = new PayTask(activity).payV2(params, true);
        // The status is read as a string; a missing key gives null, which matches neither code and
        // falls through to failure.
        String resultStatus = result.get("resultStatus");
        Util.log("支付宝支付结果：" + result);
        if ("9000".equals(resultStatus)) {
            onPayListener.onPaySuccess();
        } else if ("6001".equals(resultStatus)) {
            onPayListener.onPayCancel();
        } else {
            onPayListener.onPayFailed();
        }
    }

    /**
     * 微信支付：0成功，-2用户取消，其他失败
     */
    private void weChatPay() {
        int errCode = new WXPayTask(activity).pay(params);
        Util.log("微信支付结果：" + errCode);
        // Any code other than the two named constants, including unknown ones, counts as failure.
        switch (errCode) {
            case WXPayTask.ERR_OK:
                onPayListener.onPaySuccess();
                break;
            case WXPayTask.ERR_USER_CANCEL:
                onPayListener.onPayCancel();
                break;
            default:
                onPayListener.onPayFailed();
                break;
        }
    }
}
