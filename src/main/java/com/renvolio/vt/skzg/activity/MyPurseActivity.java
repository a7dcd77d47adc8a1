/*
 * Shows the user's wallet totals and routes taps to the matching detail screens. loadData fetches
 * the totals, parses them into a Purse and writes the balance, income, spending and withdrawal
 * figures into their text views. initData makes the first call, and onStart calls it again
 * whenever isPrepared() is true, so the figures are fetched again on each start. The parsed Purse
 * stays in a field because the withdraw button later reads its balance.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.Purse;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.google.gson.Gson;

public class MyPurseActivity extends BaseActivity implements View.OnClickListener {

    // 余额
    private TextView txtMoney;
    // 充值明细
    private TextView txtChargeDetail;
    // 收入
    private RelativeLayout rltToIncome;
    private TextView txtIncome;
    // 支出
    private RelativeLayout rltToPayment;
    private TextView txtPayment;
    // 提现
    private RelativeLayout rltToPickCash;
    private TextView txtPickCash;
    // 提现按钮
    private Button btnPickCash;

    /**
     * Null until the first successful response, then replaced by each later one.
     */
    private Purse purse;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_purse;
    }

    @Override
    protected void initViews() {
        txtMoney = findViewById(R.id.txtMoney);
        txtChargeDetail = findViewById(R.id.txtChargeDetail);
        rltToIncome = findViewById(R.id.rltToIncome);
        txtIncome = findViewById(R.id.txtIncome);
        rltToPayment = findViewById(R.id.rltToPayment);
        txtPayment = findViewById(R.id.txtPayment);
        rltToPickCash = findViewById(R.id.rltToPickCash);
        txtPickCash = findViewById(R.id.txtPickCash);
        btnPickCash = findViewById(R.id.btnPickCash);
    }

    @Override
    protected void setListeners() {
        // Relies on initViews having filled these fields; each registered view is handled by the
        // single onClick switch below.
        txtChargeDetail.setOnClickListener(this);
        rltToIncome.setOnClickListener(this);
        rltToPayment.setOnClickListener(this);
        rltToPickCash.setOnClickListener(this);
        btnPickCash.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_my_purse);
        showBackImgLeft();
        // Content stays hidden until onSuccess calls showContent(true).
        showContent(false);
        loadData(false);
    }

    @Override
    protected void loadData(final boolean isRefresh) {
        // Callers in this class pass false, so the progress bar is shown for every load.
        if (!isRefresh) {
            showBar();
        }
        HttpRequest.request("https://www.course.example/acl/uc/money/querytotal", null, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                showNetError(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                // Each Purse field read below is handed to TextViewWriterUtil.writeValue as
                // returned.
                purse = new Gson().fromJson(data, Purse.class);
                TextViewWriterUtil.writeValue(txtMoney, purse.getPredeposit());
                TextViewWriterUtil.writeValue(txtIncome, purse.getIncome());
                TextViewWriterUtil.writeValue(txtPayment, purse.getConsumption());
                TextViewWriterUtil.writeValue(txtPickCash, purse.getWithdraw());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // On a service error the bar is closed and the whole screen finishes instead of
                // showing an error state.
                closeBar();
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtChargeDetail: {
                Bundle b = new Bundle();
                // All four detail entries open ChargeDetailActivity and differ only in the "ctype"
                // string; this one passes an empty string.
                b.putString("ctype", "");
                startActivity(ChargeDetailActivity.class, b, false);
            }
            break;
            case R.id.rltToIncome: {
                Bundle b = new Bundle();
                b.putString("ctype", "收入");
                startActivity(ChargeDetailActivity.class, b, false);
            }
            break;
            case R.id.rltToPayment: {
                Bundle b = new Bundle();
                b.putString("ctype", "支出");
                startActivity(ChargeDetailActivity.class, b, false);
            }
            break;
            case R.id.rltToPickCash: {
                Bundle b = new Bundle();
                b.putString("ctype", "提现");
                startActivity(ChargeDetailActivity.class, b, false);
            }
            break;
            case R.id.btnPickCash: {
                try {
                    // The balance is a string, so it is parsed first: "12.50" gives 12.5 and opens
                    // the withdraw screen, while "0" or "0.00" shows the no-money toast. A
                    // non-numeric string throws NumberFormatException, which is caught below, so
                    // neither happens.
                    if (Double.parseDouble(purse.getPredeposit()) > 0) {
                        startActivity(PickCashActivity.class, null, false);
                    } else {
                        // 钱包里头没钱不能提现
                        ToastUtil.show(getString(R.string.error_no_pick_money));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After returning from another screen, such as the withdraw screen, the totals are fetched
        // again so the shown figures follow any change made there.
        if (isPrepared()) {
            // 更新钱包信息
            loadData(false);
        }
    }
}
