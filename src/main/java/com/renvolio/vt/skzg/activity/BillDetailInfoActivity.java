/*
 * Shows one order's detail page in a WebView and drives its cancel, pay and buy-again buttons.
 * initData reads the MyBillInfo extra and finishes if it is absent; otherwise it loads the detail
 * page for the order's key id. Each time a page finishes loading, initView decides which bottom
 * buttons show. Cancel and pay first ask the loaded page's getPayFlag() script whether the order
 * can still be paid, and an expired answer posts PayBillTimeoutEvent and closes the screen.
 * Cancelling posts BillCancelledEvent once the server accepts it, while paying and buying again
 * open other screens chosen by course type.
 */
package com.renvolio.vt.skzg.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.MyBillInfo;
import com.renvolio.vt.skzg.bean.OrderInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.BillCancelledEvent;
import com.renvolio.vt.skzg.event.PayBillTimeoutEvent;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 类说明：订单详情
 *
 */
public class BillDetailInfoActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Order passed in through the intent extra keyed by MyBillInfo's simple class name; when it is
     * null, initData finishes the activity.
     */
    private MyBillInfo myBillInfo;
    private WebView webView;
    private WebSettings webSettings;
    /**
     * Detail page address, built once from the order's key id.
     */
    private String url;
    /**
     * Holds the action buttons; initView makes it visible for the statuses it handles.
     */
    private RelativeLayout rltBottom;
    private Button btnCancel;
    private Button btnToPay;
    private Button btnBuyAgain;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_bill_detail;
    }

    @Override
    protected void initViews()
    {
        webView = (WebView) findViewById(R.id.webView);
        rltBottom = (RelativeLayout) findViewById(R.id.rltBottom);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnToPay = (Button) findViewById(R.id.btnToPay);
        btnBuyAgain = (Button) findViewById(R.id.btnBuyAgain);
    }

    @Override
    protected void setListeners()
    {
        btnCancel.setOnClickListener(this);
        btnToPay.setOnClickListener(this);
        btnBuyAgain.setOnClickListener(this);
    }

    @Override
    protected void initData()
    {
        // The extra key must match the sender's key, which is the simple class name of MyBillInfo.
        myBillInfo = (MyBillInfo) getIntent().getSerializableExtra(MyBillInfo.class.getSimpleName());
        showBackImgLeft();
        setTitleText(R.string.txt_bill_detail);

        if (myBillInfo != null){
            // The WebView is configured before loadUrl so the progress and page-finished callbacks
            // are in place for the first load.
            initWebViewSetting();
            url = "http://www.service.example/uc/order/m/detail?key_id=" + myBillInfo.getKeyId();
            webView.loadUrl(url);

        }else
        {
            // Without an order neither the page nor the button state can be built, so the screen
            // closes at once.
            finish();
        }
    }

    /**
     * 功能说明：初始化WEBVIEW设置
     */
    private void initWebViewSetting()
    {
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view,int newProgress)
            {
                super.onProgressChanged(view,newProgress);
                // The bar is shown on every progress update and hidden once progress reaches 100,
                // so it stays up for the whole load.
                showBar();
                if (newProgress >= 100)
                {
                    closeBar();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url)
            {
                // Every link the user follows loads inside this same WebView; returning true tells
                // the WebView the load is handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view,String url)
            {
                super.onPageFinished(view,url);
                // Buttons are set only after the page has loaded, because cancel and pay call a
                // script that lives in that page.
                initView();
            }
        });
        webSettings = webView.getSettings();
        // JavaScript must be on both for the page itself and for the evaluateJavascript calls to
        // getPayFlag().
        webSettings.setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 功能说明：初始化控件
     */
    private void initView()
    {
        // Button layout is keyed by order status. Status "0" offers pay and cancel, while "1" and
        // "2" offer only buy-again. A blank or unmatched status, or status "2" with a course type
        // other than "0" or "2", leaves visibility as the layout declares it.
        if (ValidatorUtil.isValidString(myBillInfo.getStatus())){
            switch (myBillInfo.getStatus()){
                case "0":
                    rltBottom.setVisibility(View.VISIBLE);
                    btnToPay.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.VISIBLE);
                    btnBuyAgain.setVisibility(View.GONE);
                    break;
                case "1":
                    rltBottom.setVisibility(View.VISIBLE);
                    btnToPay.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    btnBuyAgain.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    switch (myBillInfo.getCourseType()){
                        case "0":
                            rltBottom.setVisibility(View.VISIBLE);
                            btnToPay.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnBuyAgain.setVisibility(View.VISIBLE);
                            break;
                        case "2":
                            rltBottom.setVisibility(View.VISIBLE);
                            btnToPay.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnBuyAgain.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {}

    @Override
    public void onClick(View v)
    {
        // The button id selects the action; cancel and pay both go through the expiry check first.
        switch (v.getId()){
            case R.id.btnCancel:
                isCancelTimeout();
                break;
            case R.id.btnToPay:
                isPayTimeout();
                break;
            case R.id.btnBuyAgain:
                buyAgain();
                break;
        }
    }

    /**
     * 功能说明：调用JS检查是否支付超时
     */
    private void isCancelTimeout(){
        // The progress bar covers the asynchronous script call and is closed in its callback.
        showBar();
        webView.evaluateJavascript("javascript:getPayFlag()",new ValueCallback<String>()
        {
            @Override
            public void onReceiveValue(String s)
            {
                closeBar();
                // The script result arrives as a string. Boolean.parseBoolean returns true only
                // for "true" in any letter case, so "false", "null" or any other text counts as
                // expired.
                Boolean flag = Boolean.parseBoolean(s);
                if (flag){//未过期
                    alertCancelBill();
                }else//已过期
                {
                    // For an expired order, PayBillTimeoutEvent carries the course id and order
                    // number to listeners, and this screen closes.
                    ToastUtil.show("该支付订单已过期！");
                    EventBus.getDefault().post(new PayBillTimeoutEvent(myBillInfo.getCourseId(), myBillInfo.getNum()));
                    finish();
                }
            }
        });
    }

    /**
     * 功能说明：调用JS检查是否支付超时
     */
    private void isPayTimeout(){
        // Same script check as isCancelTimeout, but a payable order leads to the pay screen.
        showBar();
        webView.evaluateJavascript("javascript:getPayFlag()",new ValueCallback<String>()
        {
            @Override
            public void onReceiveValue(String s)
            {
                closeBar();
                Boolean flag = Boolean.parseBoolean(s);
                if (flag){//未过期，继续支付
                    toPay();
                }else//已过期
                {
                    ToastUtil.show("该支付订单已过期！");
                    EventBus.getDefault().post(new PayBillTimeoutEvent(myBillInfo.getCourseId(), myBillInfo.getNum()));
                    finish();
                }
            }
        });
    }

    /**
     * 功能说明：提示取消订单
     */
    private void alertCancelBill(){
        // Confirmation dialog; cancelBill runs only after the user confirms.
        AlertWidget alert = new AlertWidget(this);
        alert.setTitle("取消订单");
        alert.setContent("确定要取消吗？");
        alert.setOKListenerWithCancelDefault(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,int which)
            {
                cancelBill();
            }
        });
        alert.show();
    }

    /**
     * 功能说明：取消订单
     */
    private void cancelBill(){
        showBar();
        Map<String, String> params = new HashMap<>();
        // The server identifies the order by its key id, the same value used in the detail page
        // URL.
        params.put("order_id", myBillInfo.getKeyId());

        HttpRequest.request("http://www.service.example/acl/ecourse/pay/m/pay/cancelorder", params, getRequestTag(), new HttpRequest.HttpResponseListener()
        {
            @Override
            public void onSuccess(String url,String data)
            {
                closeBar();
                // Other screens learn of the cancellation through BillCancelledEvent with the
                // course id and order number; this happens only on server success.
                EventBus.getDefault().post(new BillCancelledEvent(myBillInfo.getCourseId(), myBillInfo.getNum()));

                finish();
            }

            @Override
            public void onWebServiceError(String url,int code,String msg)
            {
                // On a server or network error the bar is hidden and the screen stays open, so the
                // user can try again.
                closeBar();
            }

            @Override
            public void onNetError(String url,int code)
            {
                closeBar();
            }
        });
    }

    /**
     * 功能说明：支付
     */
    private void toPay(){
        Bundle bundle = new Bundle();
        // The pay screen receives the order number, not the key id.
        bundle.putString("order_num", myBillInfo.getNum());
        startActivity(PayBillActivity.class, bundle, false);
    }

    /**
     * 功能说明：重新购买
     */
    private void buyAgain(){
        // Course type picks the rebuy path: "0" opens the teacher page, "1" and "3" create a new
        // order on the server, and "2" opens the video lesson. Any other value does nothing.
        switch (myBillInfo.getCourseType()){
            case "0":
                buyO2O();
                break;
            case "1":
                buyPublic();
                break;
            case "2":
                buyVideo();
                break;
            case "3":
                buyPublic();
                break;
        }
    }

    /**
     * 功能说明：重新购买V评课程
     */
    private void buyO2O(){
        Bundle bundle = new Bundle();
        // For this course type, buying again starts from the teacher's detail page, opened by
        // teacher id.
        bundle.putString("teacher_id", myBillInfo.getTeacherId());
        startActivity(TeacherDetailInfoNewActivity.class,bundle,false);
    }

    /**
     * 功能说明：重新购买公开课
     */
    private void buyPublic(){
        showBar();
        Map<String, String> params = new HashMap<>();
        params.put("course_id", myBillInfo.getCourseId());
        // The new-order request carries course id and course type, and the response is parsed as
        // OrderInfo.
        params.put("course_type", myBillInfo.getCourseType());
        HttpRequest.request("http://www.service.example/acl/ecourse/pay/m/pay/order", params, getRequestTag(), new HttpRequest.HttpResponseListener()
        {
            @Override
            public void onSuccess(String url,String data)
            {
                closeBar();

                OrderInfo orderInfo = new Gson().fromJson(data, OrderInfo.class);

                // Only a paid order continues to the pay screen with the new order number; for a
                // free one nothing happens after the bar is hidden.
                if (!orderInfo.is_free()){
                    Bundle bundle = new Bundle();
                    bundle.putString("order_num", orderInfo.getNum());
                    startActivity(PayBillActivity.class, bundle, false);
                }
            }

            @Override
            public void onWebServiceError(String url,int code,String msg)
            {
                closeBar();
            }

            @Override
            public void onNetError(String url,int code)
            {
                closeBar();
            }
        });
    }

    /**
     * 功能说明：重新购买视频课程
     */
    private void buyVideo(){
        Bundle bundle = new Bundle();
        // A video lesson is bought again from its detail screen, opened by course id.
        bundle.putString("course_id", myBillInfo.getCourseId());
        startActivity(VideoLessonDetailInfoActivity.class, bundle, false);
    }
}
