/*
 * Shows a refund application form for one order, received in the intent as a ReturnsBillInfo,
 * loads that order's refund data from the server and submits the application. initData reads the
 * bill and calls loadData; its success handler parses the public static returnApplyData, then
 * initView fills the header and calls onStart, which counts the checked entries of edusc_list and
 * writes the count, amount, fee and net refund into text views. submit reads those figures back
 * from the text views, so they must have been computed before the button works. The static data is
 * cleared in onDestroy.
 */
package com.renvolio.vt.skzg.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.ReturnApplyData;
import com.renvolio.vt.skzg.bean.ReturnsBillInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.event.SubmitReturnsApplySuccessEvent;
import com.renvolio.vt.skzg.util.ArithUtil;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.renvolio.vt.skzg.view.ClearEditText;
import com.renvolio.vt.skzg.view.MultiEditInputView;
import com.renvolio.vt.skzg.view.shape_imgview.CustomShapeImageView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @ClassName: SubmitReturnsApplyActivity
 * @Description: 申请退货
 */
public class SubmitReturnsApplyActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private CustomShapeImageView img;
    private TextView txtLesson;
    private TextView txtLessonPeriod;
    private TextView txtSurplus;
    private TextView txtPrice;
    private TextView txtAmount;
    private TextView txtReason;
    private MultiEditInputView edtTxtDesc;
    private TextView txtReturnPolicy;
    private Button btnSubmit;

    private TextView txtCanReturnTimes;
    private TextView txtCanReturnTimesTitle;
    private TextView txtAlreadyUseReturnTimes;
    private TextView txtAlreadyUseReturnTimesTitle;
    private TextView txtNum;
    private TextView txtMoney;
    private TextView txtFee;
    private TextView txtRealReturnsMoney;

    /**
     * Reason text sent with the application; set to the first server reason in initView and
     * replaced by a pick from the reason dialog.
     */
    private String reason;
    private List<String> reasonList;
    private AlertWidget alertWidgetReason;

    private ImageLoader imageLoader;

    /**
     * Its checked button sets typeReturn and shows or hides the account fields through
     * onCheckedChanged.
     */
    private RadioGroup radioGroup;
    // 银行卡信息
    private LinearLayout lltReturnAccount;
    private ClearEditText txtAccountName, txtAccountNumber, txtBankName;
    /**
     * Sent as rec_type; starts as "0", the same value the radioBtnOld branch sets.
     */
    private String typeReturn = "0";


    private View lltCanReturnTimes, lltAlreadyUseReturnTimes;

    /**
     * Bill passed in the intent; initData closes the screen when it is absent, so later code can
     * rely on it being set.
     */
    private ReturnsBillInfo returnsInfo;
    /**
     * Public and static, so it stays reachable from other classes while this screen is alive;
     * filled on a successful load and nulled in onDestroy.
     */
    public static ReturnApplyData returnApplyData;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_returns_apply;
    }

    @Override
    protected void initViews() {
        img = (CustomShapeImageView) findViewById(R.id.img);
        txtLesson = (TextView) findViewById(R.id.txtLesson);
        txtLessonPeriod = (TextView) findViewById(R.id.txtLessonPeriod);
        txtSurplus = (TextView) findViewById(R.id.txtSurplus);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        txtReason = (TextView) findViewById(R.id.txtReason);
        edtTxtDesc = (MultiEditInputView) findViewById(R.id.edtTxtDesc);
        txtReturnPolicy = (TextView) findViewById(R.id.txtReturnPolicy);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        lltReturnAccount = (LinearLayout) findViewById(R.id.lltReturnAccount);
        txtAccountName = (ClearEditText) findViewById(R.id.txtAccountName);
        txtAccountNumber = (ClearEditText) findViewById(R.id.txtAccountNumber);
        txtBankName = (ClearEditText) findViewById(R.id.txtBankName);

        txtCanReturnTimesTitle = (TextView) findViewById(R.id.txtCanReturnTimesTitle);
        txtCanReturnTimes = (TextView) findViewById(R.id.txtCanReturnTimes);

        txtAlreadyUseReturnTimesTitle = (TextView) findViewById(R.id.txtAlreadyUseReturnTimesTitle);
        txtAlreadyUseReturnTimes = (TextView) findViewById(R.id.txtAlreadyUseReturnTimes);

        txtNum = (TextView) findViewById(R.id.txtNum);
        txtMoney = (TextView) findViewById(R.id.txtMoney);
        txtFee = (TextView) findViewById(R.id.txtFee);
        txtRealReturnsMoney = (TextView) findViewById(R.id.txtRealReturnsMoney);

        lltCanReturnTimes = findViewById(R.id.lltCanReturnTimes);
        lltAlreadyUseReturnTimes = findViewById(R.id.lltAlreadyUseReturnTimes);
    }

    @Override
    protected void setListeners() {
        txtReason.setOnClickListener(this);
        txtReturnPolicy.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        txtAlreadyUseReturnTimesTitle.setOnClickListener(this);
        txtCanReturnTimesTitle.setOnClickListener(this);

        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_apply_returns_cost);
        showBackImgLeft();

        // Removes the background of the inner edit field of the description view.
        edtTxtDesc.getId_et_input().setBackground(null);

        returnsInfo = (ReturnsBillInfo) getIntent().getSerializableExtra(ReturnsBillInfo.class.getSimpleName());
        if (returnsInfo == null) {
            finish();
        } else {
            // Gives focus to the top container so no editable field holds the initial focus.
            View lltTop = findViewById(R.id.lltTop);
            lltTop.setFocusable(true);
            lltTop.setFocusableInTouchMode(true);
            lltTop.requestFocus();

            imageLoader = new ImageLoader(this);

            // For course type "1" the used-times row is hidden and the can-return title loses its
            // icons and clicks; onClick also ignores that title unless the type is "0".
            if ("1".equals(returnsInfo.getCourse_type())) {
                lltAlreadyUseReturnTimes.setVisibility(View.GONE);
                txtCanReturnTimesTitle.setCompoundDrawables(null, null, null, null);
                txtCanReturnTimesTitle.setClickable(false);
            }

            loadData(false);
        }
    }


    @Override
    protected void loadData(boolean isRefresh) {
        showBar();

        // The order id is appended to the query, so the request depends on returnsInfo having been
        // checked in initData.
        HttpRequest.request("http://www.shop.example/uc/refund/refunddata?key_id=" + returnsInfo.getOrder_id(), null, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                // A network failure leaves the screen open in its error state, while a server
                // error below closes it.
                showNetError(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                returnApplyData = new Gson().fromJson(data, ReturnApplyData.class);
                // Type "1" orders have every edusc_list entry marked checked, so all of them count
                // toward the refund; any exception here, such as one from a null list, is printed
                // and ignored so the form still builds.
                try {
                    if ("1".equals(returnsInfo.getCourse_type())) {
                        for (ReturnApplyData.KeyValue keyValue : returnApplyData.getEdusc_list()) {
                            keyValue.setChecked(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Kept for initView's default reason and for the reason dialog.
                reasonList = returnApplyData.getReasonlist();

                initView();
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // 显示退货次数
        if (returnApplyData != null && returnApplyData.getEdusc_list() != null) {
            StringBuffer sb = new StringBuffer();
            int checkedCount = 0;
            for (ReturnApplyData.KeyValue keyValue : returnApplyData.getEdusc_list()) {
                if (keyValue.isChecked()) {
                    sb.append(keyValue.getValue() + "，");
                    checkedCount++;
                }
            }
            // Drops the single trailing separator: checked values "A" and "C" build "A，C，" and end
            // as "A，C".
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            TextViewWriterUtil.writeValueWithGone(txtCanReturnTimes, sb.toString());

            // 退款金额
            double price = returnApplyData.getPrice();
            double money = ArithUtil.mul(price, checkedCount);

            // 手续费
            double fee = Double.parseDouble(ArithUtil.mul2String(returnApplyData.getFeeRate(), money));

            // 实际可退款金额
            double real_money = ArithUtil.sub(money, fee);

            // These four text views are the only store of the computed figures; submit sends their
            // text as they stand.
            TextViewWriterUtil.writeValue(txtNum, String.valueOf(checkedCount));
            TextViewWriterUtil.writeValue(txtMoney, String.valueOf(money));
            TextViewWriterUtil.writeValue(txtFee, ArithUtil.mul2String(returnApplyData.getFeeRate(), money));
            TextViewWriterUtil.writeValue(txtRealReturnsMoney, String.valueOf(real_money));

        }
    }

    private void initView() {
        TextViewWriterUtil.writeValue(txtLesson, returnsInfo.getCourse_name());
        // The same header views are filled on every successful load.
        TextViewWriterUtil.writeValue(txtLessonPeriod, returnsInfo.getCourse_qty());
        TextViewWriterUtil.writeValue(txtSurplus, returnsInfo.getLeft_qty());
        TextViewWriterUtil.writeValue(txtPrice, getString(R.string.txt_price_with_symbol, returnsInfo.getPrice()));
        TextViewWriterUtil.writeValue(txtAmount, getString(R.string.txt_price_with_symbol, returnsInfo.getTotal_money()));
        TextViewWriterUtil.writeValue(txtLesson, returnsInfo.getCourse_name());

        imageLoader.load(img, returnsInfo.getPic());

        // 默认选择第一个原因
        reason = reasonList.get(0);
        TextViewWriterUtil.writeValue(txtReason, reason);

        // Calls onStart directly because the figures depend on data that has only just arrived.
        onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                submit();
                break;
            case R.id.txtReason:
                showAlertReason();
                break;
            case R.id.txtCanReturnTimesTitle:
                // Returns rather than breaks, with the same effect; needs loaded data and a course
                // type of "0".
                if (returnApplyData == null || returnsInfo == null || !"0".equals(returnsInfo.getCourse_type())) {
                    return;
                }
                // The boolean extra is true here and false for the used-times title below, so the
                // one chooser screen is told which case opened it.
                if (ValidatorUtil.isValidList(returnApplyData.getEdusc_list())) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(ChooseMultiDataActivity.class.getSimpleName(), true);
                    startActivity(ChooseMultiDataActivity.class, bundle, false);
                } else {
                    ToastUtil.show("暂无可选信息！");
                }
                break;
            case R.id.txtAlreadyUseReturnTimesTitle:
                if (returnApplyData == null || returnsInfo == null || !"0".equals(returnsInfo.getCourse_type())) {
                    return;
                }
                if (ValidatorUtil.isValidList(returnApplyData.getEdusc_end_list())) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(ChooseMultiDataActivity.class.getSimpleName(), false);
                    startActivity(ChooseMultiDataActivity.class, bundle, false);
                } else {
                    ToastUtil.show("暂无可选信息！");
                }
                break;
            case R.id.txtReturnPolicy:
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.shop.example/uc/agreement/refund");
                startActivity(WebActivity.class, bundle, false);
                break;
        }

    }


    /**
     * @Function: showAlertReason
     * @Descrpiton:退货原因
     */
    private void showAlertReason() {
        // The dialog is built once with the reasons held at that time and reused on later taps.
        if (alertWidgetReason == null) {
            alertWidgetReason = new AlertWidget(this);
            String reasons[] = new String[reasonList.size()];
            for (int i = 0; i < reasonList.size(); i++) {
                reasons[i] = reasonList.get(i);
            }
            alertWidgetReason.setMenu(reasons, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The item index maps straight back into reasonList because the menu array was
                    // copied in the same order.
                    reason = reasonList.get(which);
                    TextViewWriterUtil.writeValue(txtReason, reason);
                }
            });
        }
        alertWidgetReason.show();
    }

    /**
     * @Function: submit
     * @Descrpiton:提交退费申请
     */
    private void submit() {
        // txtNum holds the checked count written by onStart; text that is empty, not numeric or
        // zero stops submission before the button is disabled.
        String num = txtNum.getText().toString();
        try {
            int n = Integer.parseInt(num);
            if (n <= 0) {
                ToastUtil.show("退费金额不能为零！");
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtil.show("退费金额不能为零！");
            return;
        }

        String desc = edtTxtDesc.getContentText().trim();
        // The submit button stays disabled until a network or server error, so one tap sends one
        // application.
        btnSubmit.setEnabled(false);
        showBar();

        Map<String, String> params = new HashMap<>();
        params.put("courseName", returnsInfo.getCourse_name());
        params.put("qty", returnsInfo.getCourse_qty());
        params.put("used", returnsInfo.getUsed_qty());
        params.put("left", returnsInfo.getLeft_qty());
        params.put("price", String.valueOf(returnApplyData.getPrice()));
        // Amounts are taken from the displayed text, so they match what the user saw.
        params.put("refundMoney", txtMoney.getText().toString());
        params.put("reason", reason);
        params.put("course_type", returnsInfo.getCourse_type());
        params.put("key_id", returnsInfo.getOrder_id());// 订单ID
        // The detail field is omitted when the trimmed description is not a valid string.
        if (ValidatorUtil.isValidString(desc)) {
            params.put("detail", desc);
        }
        // 手续费
        params.put("fee", txtFee.getText().toString());
        // 实际可退款金额
        params.put("real_money", txtRealReturnsMoney.getText().toString());

        StringBuffer sb = new StringBuffer();
        int checkedCount = 0;
        // Recounts checked entries to build a comma-separated id list: checked ids 3 and 7 give
        // "3,7" and a refundqty of 2.
        for (ReturnApplyData.KeyValue keyValue : returnApplyData.getEdusc_list()) {
            // 退货时间段
            if (keyValue.isChecked()) {
                checkedCount++;
                sb.append(keyValue.getKey_id() + ",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        // 选中项的key_id，逗号分隔
        params.put("keyid1_str", sb.toString());
        // 退货时间段的个数
        params.put("refundqty", String.valueOf(checkedCount));


        // The account fields are sent for both values of rec_type, as typed, after trimming.
        params.put("rec_type", typeReturn);
        params.put("rec_account_name", txtAccountName.getText().toString().trim());
        params.put("rec_account", txtAccountNumber.getText().toString().trim());
        params.put("rec_account_bank", txtBankName.getText().toString().trim());


        // 机构的ID、用户ID
        params.put("teacherId", returnsInfo.getTeacher_id());
        params.put("shopId", returnsInfo.getTeacher_id());

        // 当前用户ID
        params.put("memberId", MyApp.getInstance().getUserInfo().getUsertradeid());
        // 当前用户用户昵称
        params.put("memberName", MyApp.getInstance().getUserInfo().getNickname());

        params.put("orderNum", returnsInfo.getOrder_num());


        HttpRequest.request("https://www.shop.example/acl/uc/refund/submit", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                closeBar();
                btnSubmit.setEnabled(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                closeBar();
                // 提交成功，发送事件更新退货状态
                EventBus.getDefault().post(new SubmitReturnsApplySuccessEvent(returnsInfo.getOrder_id()));
                ToastUtil.show("退费申请已经提交，请耐心等待...");
                finish();
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
                btnSubmit.setEnabled(true);
            }
        });

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the two buttons change nothing.
        switch (checkedId) {
            case R.id.radioBtnOld:
                typeReturn = "0";
                lltReturnAccount.setVisibility(View.GONE);
                break;
            case R.id.radioBtnNew:
                typeReturn = "1";
                lltReturnAccount.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static so the next instance's onStart does not show this order's
        // figures before its own load finishes.
        returnApplyData = null;
    }
}
