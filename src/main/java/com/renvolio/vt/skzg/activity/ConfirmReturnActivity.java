/*
 * Shows a pending refund request so staff can confirm it. The WaitConfirmReturnInfo from the
 * launching intent supplies the request key and student details. A detail request by that key
 * returns a WaitReturnDetailInfo that fills the remaining fields. The adjustment amount is
 * re-parsed on every text change, and judgeMoney recomputes the fee and real refund from the base
 * refund, the adjustment and the rate, keeping both in fields and on screen. Submitting sends the
 * key with the last computed adjustment, fee and real amount; success posts a
 * SubmitReturnsConfirmSuccessEvent and closes the screen.
 */
package com.renvolio.vt.skzg.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.WaitConfirmReturnInfo;
import com.renvolio.vt.skzg.bean.WaitReturnDetailInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.SubmitReturnsConfirmSuccessEvent;
import com.renvolio.vt.skzg.util.ArithUtil;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 教务确认退费界面
 */
public class ConfirmReturnActivity extends BaseActivity {
    private TextView txtStudentName;
    private TextView txtReason;
    private TextView txtDesc;
    private TextView txtLessonName;
    private TextView txtTotalNum;
    private TextView txtTime;
    private TextView txtCanReturnTimes;
    private TextView txtAlreadyUseReturnTimes;
    private TextView txtCanReturnTimesMoney;
    private TextView txtAlreadyUseReturnTimesMoney;
    private EditText edtTxtAdjustMoney;
    private TextView txtFee;
    private TextView txtRealReturnsMoney;
    private Button btnSubmit;

    private WaitConfirmReturnInfo waitConfirmReturnInfo;
    private WaitReturnDetailInfo waitReturnDetailInfo;
    /**
     * Parsed adjustment amount; 0 when the box is empty or does not hold a number.
     */
    private double adjustMoney;
    /**
     * Base refund, parsed again from the detail's string refundmoney every time judgeMoney runs.
     */
    private double refundMoney;
    /**
     * Fee and real refund as last computed by judgeMoney; submit sends these stored values and
     * reads nothing back from the screen.
     */
    private double fee;
    private double realReturnsMoney;

    @Override
    protected int getLayoutId() { return R.layout.activity_confirm_return; }

    @Override
    protected void initViews() {
        txtStudentName = (TextView) findViewById(R.id.txtStudentName);
        txtReason = (TextView) findViewById(R.id.txtReason);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        txtLessonName = (TextView) findViewById(R.id.txtLessonName);
        txtTotalNum = (TextView) findViewById(R.id.txtTotalNum);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtCanReturnTimes = (TextView) findViewById(R.id.txtCanReturnTimes);
        txtAlreadyUseReturnTimes = (TextView) findViewById(R.id.txtAlreadyUseReturnTimes);
        txtCanReturnTimesMoney = (TextView) findViewById(R.id.txtCanReturnTimesMoney);
        txtAlreadyUseReturnTimesMoney = (TextView) findViewById(R.id.txtAlreadyUseReturnTimesMoney);
        edtTxtAdjustMoney = (EditText) findViewById(R.id.edtTxtAdjustMoney);
        txtFee = (TextView) findViewById(R.id.txtFee);
        txtRealReturnsMoney = (TextView) findViewById(R.id.txtRealReturnsMoney);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    protected void setListeners() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        //edittext设置，监听文字
        edtTxtAdjustMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Any parse failure, such as an empty box or a lone minus sign, falls back to
                    // 0. A negative number like -5 parses normally and lowers the refund.
                    adjustMoney = Double.parseDouble(edtTxtAdjustMoney.getText().toString().trim());
                } catch (Exception e) {
                    adjustMoney = 0;
                }
                // Recalculated on every edit so the displayed and stored fee and real amount
                // follow the current text.
                judgeMoney();
            }
        });
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_confirm_returns);
        // Content stays hidden until the detail request succeeds and calls showContent(true).
        showContent(false);
        showBackImgLeft();
        //获取上一页面传递的WaitConfirmReturnInfo
        waitConfirmReturnInfo = (WaitConfirmReturnInfo)getIntent().
                getSerializableExtra(WaitConfirmReturnInfo.class.getSimpleName());

        if (waitConfirmReturnInfo == null)
            finish();
        else {
            loadData(false);    //网络读取
            //光标移到末尾
            edtTxtAdjustMoney.setSelection(edtTxtAdjustMoney.getText().toString().length());
        }
    }

    //刷新到页面上
    private void initView() {
        TextViewWriterUtil.writeValue(txtStudentName, waitConfirmReturnInfo.getMember_name());
        TextViewWriterUtil.writeValue(txtReason, waitConfirmReturnInfo.getReason());
        TextViewWriterUtil.writeValue(txtDesc, waitConfirmReturnInfo.getDetail());
        TextViewWriterUtil.writeValue(txtLessonName, waitConfirmReturnInfo.getCoursename());
        TextViewWriterUtil.writeValue(txtTotalNum, waitConfirmReturnInfo.getQty());

        TextViewWriterUtil.writeValue(txtCanReturnTimes, waitReturnDetailInfo.getTab_time());
        //转可退的list数组为字符串
        StringBuffer sbCanRefundTime = new StringBuffer();
        // Joins the refundable entries with a full-width comma and no trailing separator, so
        // entries A, B and C become A，B，C.
        for (int i = 0; i < waitReturnDetailInfo.getCanRefundTime().size(); i++) {
            sbCanRefundTime.append(waitReturnDetailInfo.getCanRefundTime().get(i));
            if (i < waitReturnDetailInfo.getCanRefundTime().size() - 1)
                sbCanRefundTime.append("，");
        }
        TextViewWriterUtil.writeValue(txtCanReturnTimes, sbCanRefundTime.toString());
        //转已用的list数组为字符串
        StringBuffer sbExcRefundTime = new StringBuffer();
        // Same join for the already used entries.
        for (int i = 0; i < waitReturnDetailInfo.getExcRefundTime().size(); i++) {
            sbExcRefundTime.append(waitReturnDetailInfo.getExcRefundTime().get(i));
            if (i < waitReturnDetailInfo.getExcRefundTime().size() - 1)
                sbExcRefundTime.append("，");
        }
        TextViewWriterUtil.writeValue(txtAlreadyUseReturnTimes, sbExcRefundTime.toString());

        TextViewWriterUtil.writeValue(txtTime, waitReturnDetailInfo.getTab_time());
        TextViewWriterUtil.writeValue(txtCanReturnTimesMoney, waitReturnDetailInfo.getCanRefundMoney());
        TextViewWriterUtil.writeValue(txtAlreadyUseReturnTimesMoney, waitReturnDetailInfo.getToAdjustMoney());
        judgeMoney();
    }

    //计算价格
    private void judgeMoney() {
        // refundmoney is a string parsed here, so a value that is not a number makes
        // Double.parseDouble throw out of this method.
        refundMoney = Double.parseDouble(waitReturnDetailInfo.getRefundmoney());
        //手续费
        fee = ArithUtil.mul(ArithUtil.add(refundMoney, adjustMoney), waitReturnDetailInfo.getRate());
        //实退金额：退款加调整金额再减手续费
        realReturnsMoney = ArithUtil.sub(ArithUtil.add(refundMoney, adjustMoney), fee);
        // With a refund of 100, an adjustment of 20 and a rate of 0.05, the fee is (100 + 20) ×
        // 0.05 = 6 and the real refund 120 − 6 = 114, shown through the price format string.
        TextViewWriterUtil.writeValue(txtRealReturnsMoney,
                getString(R.string.txt_price_with_symbol, String.valueOf(realReturnsMoney)));
        // The fee label is built by mul2String from the same sum and rate, not from the fee field.
        TextViewWriterUtil.writeValue(txtFee, getString(R.string.txt_price_with_symbol,
                ArithUtil.mul2String(ArithUtil.add(refundMoney, adjustMoney), waitReturnDetailInfo.getRate())));
    }

    @Override
    protected void loadData(boolean isRefresh) {
        showBar();
        // The request key from the intent is appended to the path to fetch this refund's details.
        HttpRequest.request("https://www.school.example/acl/tc/refund/detail/" + waitConfirmReturnInfo.getKey_id(), null, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
            //网络异常，进入错误界面
            @Override
            public void onNetError(String url, int code) { showNetError(true); }
            //网络无异常，解析退费详情并刷新界面
            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                // The detail must be assigned before initView, which reads it throughout.
                waitReturnDetailInfo = new Gson().fromJson(data, WaitReturnDetailInfo.class);
                initView();
            }
            //web服务异常，进入错误界面
            @Override
            public void onWebServiceError(String url, int code, String msg) { showNetError(true); }
        });
    }

    //提交
    private void submit() {
        // The submit button stays disabled until a network or server error, so one tap sends one
        // confirmation.
        btnSubmit.setEnabled(false);
        showBar();
        Map<String, String> params = new HashMap<>();
        params.put("key_id", waitConfirmReturnInfo.getKey_id());
        // Amounts are sent as Java double strings, so a real refund of 114 goes out as 114.0.
        params.put("adjust_money", String.valueOf(adjustMoney));
        params.put("fee", String.valueOf(fee));
        params.put("real_money", String.valueOf(realReturnsMoney));
        //网络提交
        HttpRequest.request("https://www.school.example/acl/tc/refund/doconfirm", params, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
            //网络异常，刷新进度条
            @Override
            public void onNetError(String url, int code) { closeBar(); btnSubmit.setEnabled(true); }
            //网络无异常，提交成功
            @Override
            public void onSuccess(String url, String data) {
                // After the toast, subscribers receive the refund key in a
                // SubmitReturnsConfirmSuccessEvent, and the screen closes.
                ToastUtil.show(getString(R.string.success_submit));
                //发送退费确认成功事件
                EventBus.getDefault().post(new SubmitReturnsConfirmSuccessEvent(waitConfirmReturnInfo.getKey_id()));
                finish();
            }
            //web服务异常，刷新进度条
            @Override
            public void onWebServiceError(String url, int code, String msg) { closeBar(); btnSubmit.setEnabled(true); }
        });
    }
}
