/*
 * Fetches the payment details for one order, shows them with a countdown to the payment deadline,
 * and starts an Alipay or WeChat payment. The order number from the Intent drives the payinfo
 * request; its parsed PayBillInfo fills the title, amounts, schedule list and visible pay rows in
 * initView and supplies the fields both payment requests send. Each payment first asks the server
 * for parameters, hands its reply to PayManager, and on success posts a BillBoughtEvent and opens
 * the success page. When the countdown runs out the user can only leave the screen.
 */
package com.renvolio.vt.skzg.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.PayBillAdp;
import com.renvolio.vt.skzg.bean.PayBillInfo;
import com.renvolio.vt.skzg.bean.PayTypeInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.pay.PayManager;
import com.renvolio.vt.skzg.common.pay.PayType;
import com.renvolio.vt.skzg.event.BillBoughtEvent;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.renvolio.vt.skzg.view.CountdownTimerTextView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付订单
 */

public class PayBillActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rltAlipay;
    private RelativeLayout rltWeChatPay;
    private RelativeLayout rltBalancePay;

    private ListView lViBill;
    private CountdownTimerTextView txtCountdown;
    private TextView txtBillTitle;
    private TextView txtAmount;
    private TextView txtPay;

    /**
     * Order number from the order_num extra; it is sent with the payinfo request and carried in
     * the BillBoughtEvent after a successful payment.
     */
    private String orderId;
    /**
     * Set only by a successful payinfo response; initView and both payment requests read its
     * order.
     */
    private PayBillInfo payBillInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_make_bill;
    }

    @Override
    protected void initViews() {
        rltAlipay = (RelativeLayout) findViewById(R.id.rltAlipay);
        rltWeChatPay = (RelativeLayout) findViewById(R.id.rltWeChatPay);
        rltBalancePay = (RelativeLayout) findViewById(R.id.rltBalancePay);

        lViBill = (ListView) findViewById(R.id.lViBill);
        txtCountdown = (CountdownTimerTextView) findViewById(R.id.txtCountdown);
        txtBillTitle = (TextView) findViewById(R.id.txtBillTitle);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        txtPay = (TextView) findViewById(R.id.txtPay);
    }

    @Override
    protected void setListeners() {
        rltAlipay.setOnClickListener(this);
        rltWeChatPay.setOnClickListener(this);
        rltBalancePay.setOnClickListener(this);

        // When the countdown ends the user must leave: the alert cannot be dismissed and its one
        // button finishes the activity.
        txtCountdown.setOnTimeCompleteListener(new CountdownTimerTextView.OnTimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                AlertWidget alertWidget = new AlertWidget(PayBillActivity.this);
                alertWidget.setTitle("温馨提示");
                alertWidget.setContent("支付时间已到！");
                alertWidget.setOKListener("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertWidget.setCancelable(false);
                alertWidget.show();
            }
        });
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_pay);
        showBackImgLeft();

        orderId = getIntent().getStringExtra("order_num");

        // A missing or invalid order number leaves nothing to load, so the screen closes without
        // sending a request.
        if (!ValidatorUtil.isValidString(orderId)) {
            finish();
        } else {
            loadData(false);
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {
        showBar();

        Map<String, String> params = new HashMap<>();
        params.put("order_num", orderId);

        // The three outcomes differ: a network failure shows the net error state, a success shows
        // the content and builds the view, and a server-side error closes the screen.
        HttpRequest.request("https://www.edu-app.example/acl/ecourse/pay/m/pay/payinfo", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                showNetError(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);

                // The whole response body is parsed by Gson into PayBillInfo; initView then reads
                // its order and its pay_type list.
                payBillInfo = new Gson().fromJson(data, PayBillInfo.class);
                initView();
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                finish();
            }
        });
    }

    private void initView() {
        // payment time limit in minutes: 120 when unset, at least 1
        double cancelOrderTime = payBillInfo.getOrder().getCancel_order_time();
        // Zero becomes 120 minutes, and any other value below 1, such as 0.5 or a negative number,
        // becomes 1 minute; values of 1 or more pass through unchanged.
        if (cancelOrderTime == 0) {
            cancelOrderTime = 2 * 60;
        } else if (cancelOrderTime < 1) {
            cancelOrderTime = 1;
        }
        // Minutes become milliseconds: 30 gives 30*60*1000 = 1,800,000 ms and the fallback 120
        // gives 7,200,000 ms; fractional minutes are kept until the final cast to long.
        txtCountdown.initTime((long) (cancelOrderTime * 60 * 1000));
        txtCountdown.reStart();

        TextViewWriterUtil.writeValue(txtBillTitle, payBillInfo.getOrder().getCourse_name());
        // The total is shown as written inside fixed text, while the amount to pay below is
        // formatted through the price string resource.
        TextViewWriterUtil.writeValue(txtAmount, "总价￥" + payBillInfo.getOrder().getTotal() + "元，需支付");
        TextViewWriterUtil.writeValue(txtPay, getString(R.string.txt_price_with_symbol, String.valueOf(payBillInfo.getOrder().getReal_payment())));

        switch (payBillInfo.getOrder().getCourse_type()) {
            case "0":
                break;
            default:
                break;
        }
        // The order's schedules fill the list through PayBillAdp.
        lViBill.setAdapter(new PayBillAdp(this, payBillInfo.getOrder().getSchedules()));
        
        // Only entries whose status is the string "1" change the layout; each of the three known
        // types makes its row visible, and other types are ignored.
        for (PayTypeInfo payTypeInfo : payBillInfo.getPay_type()) {
            if ("1".equals(payTypeInfo.getStatus())) {
                switch (payTypeInfo.getType()) {
                    case "alipay":  // 支付宝支付
                        rltAlipay.setVisibility(View.VISIBLE);

                        break;
                    case "wxpay":  // 微信支付
                        rltWeChatPay.setVisibility(View.VISIBLE);

                        break;
                    case "depositpay":
                        rltBalancePay.setVisibility(View.VISIBLE);

                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on the Alipay and WeChat rows start their payment request; any other view falls
        // through the switch.
        switch (view.getId()) {
            case R.id.rltAlipay:
                getAlipayParams();
                break;
            case R.id.rltWeChatPay:
                getWechatPayParams();
                break;
        }
    }

    /**
     * 支付宝支付
     */
    private void getAlipayParams() {
        // The progress bar stays up until an outcome callback calls closeBar; every network,
        // server and PayManager result does so.
        showBar(true);

        Map<String, String> params = new HashMap<>();
        // The server is given the course name and the order's own number from getNum, not the
        // orderId extra.
        params.put("subject", payBillInfo.getOrder().getCourse_name());
        params.put("out_trade_no", payBillInfo.getOrder().getNum());

        HttpRequest.request("https://www.edu-app.example/acl/ipay/api/alipay/orderPay", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String tag, int error) {
                closeBar();
            }

            @Override
            public void onSuccess(String tag, String t) {
                // The raw response string is handed unchanged to PayManager with PayType.ALIPAY,
                // and toPay() starts the payment; its result arrives through OnPayListener.
                new PayManager(PayBillActivity.this, PayType.ALIPAY, t, new PayManager.OnPayListener() {
                    @Override
                    public void onPaySuccess() {
                        closeBar();

                        // The event carries an empty first value and the order number, and is
                        // posted to the default EventBus before this screen is left.
                        EventBus.getDefault().post(new BillBoughtEvent("", orderId));

                        Bundle bundle = new Bundle();
                        bundle.putString("url", "https://www.edu-app.example/ecourse/pay/m/success/go");
                        // The success page is opened in WebActivity with its address put in the
                        // bundle under "url".
                        startActivity(WebActivity.class, bundle, true);
                    }

                    @Override
                    public void onPayCancel() {
                        closeBar();

                        ToastUtil.show(getString(R.string.error_user_cancel));
                    }

                    @Override
                    public void onPayFailed() {
                        closeBar();

                        ToastUtil.show(getString(R.string.error_pay));
                    }
                }).toPay();
            }

            @Override
            public void onWebServiceError(String tag, int i, String msg) {
                closeBar();
            }
        });
    }

    /**
     * 微信支付
     */
    private void getWechatPayParams() {
        // Same flow as getAlipayParams, but with WeChat's parameter names, the real payment amount
        // as Total_fee and PayType.WECHAT.
        showBar(true);

        Map<String, String> params = new HashMap<>();
        params.put("Body", payBillInfo.getOrder().getCourse_name());
        params.put("Out_trade_no", payBillInfo.getOrder().getNum());
        // Total_fee is String.valueOf of getReal_payment, so its text follows Java's formatting of
        // that value.
        params.put("Total_fee", String.valueOf(payBillInfo.getOrder().getReal_payment()));
        params.put("Spbill_create_ip", "");

        HttpRequest.request("https://www.edu-app.example/acl/ecourse/ipay/WXAppPAY", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String tag, int error) {
                closeBar();
            }

            @Override
            public void onSuccess(String tag, String t) {
                new PayManager(PayBillActivity.this, PayType.WECHAT, t, new PayManager.OnPayListener() {
                    @Override
                    public void onPaySuccess() {
                        closeBar();

                        EventBus.getDefault().post(new BillBoughtEvent("", orderId));

                        Bundle bundle = new Bundle();
                        bundle.putString("url", "https://www.edu-app.example/ecourse/pay/m/success/go");
                        startActivity(WebActivity.class, bundle, true);
                    }

                    @Override
                    public void onPayCancel() {
                        closeBar();

                        ToastUtil.show(getString(R.string.error_user_cancel));
                    }

                    @Override
                    public void onPayFailed() {
                        closeBar();

                        ToastUtil.show(getString(R.string.error_pay));
                    }
                }).toPay();
            }

            @Override
            public void onWebServiceError(String tag, int i, String msg) {
                closeBar();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stopping the countdown is wrapped so that any exception it throws during teardown is
        // only printed and does not break onDestroy.
        try {
            txtCountdown.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
