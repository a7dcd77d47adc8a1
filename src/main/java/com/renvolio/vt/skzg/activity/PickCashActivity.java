/*
 * Lets the user request a withdrawal of part of their available balance to a bank card. loadData
 * fetches the balance first and closes the screen if it is not a positive number. The amount
 * field's watcher then keeps the typed amount at or below that balance. On submit, test checks the
 * amount and the four bank fields in order, and submit re-reads the same fields to build the
 * request, closing the screen once the server accepts it.
 */
package com.renvolio.vt.skzg.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 提现
 */
public class PickCashActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText edtTxtCardNo, edtTxtName, edtTxtBank, edtTxtSubBank;
    private TextView txtBalance;
    private ClearEditText edtTxtMoney;
    private Button btnSubmit;
    /**
     * Available amount parsed from the balance response. It stays 0 until loadData succeeds, so
     * until then the watcher clamps any positive entry to 0.0.
     */
    private double balance;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pick_cash;
    }

    @Override
    protected void initViews() {
        edtTxtCardNo = (ClearEditText) findViewById(R.id.edtTxtCardNo);
        edtTxtName = (ClearEditText) findViewById(R.id.edtTxtName);
        edtTxtBank = (ClearEditText) findViewById(R.id.edtTxtBank);
        edtTxtSubBank = (ClearEditText) findViewById(R.id.edtTxtSubBank);
        txtBalance = (TextView) findViewById(R.id.txtBalance);
        edtTxtMoney = (ClearEditText) findViewById(R.id.edtTxtMoney);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    protected void setListeners() {
        btnSubmit.setOnClickListener(this);
        edtTxtMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or partial input such as "" or "." fails to parse and is ignored here;
                // test rejects it on submit.
                try {
                    double money = Double.parseDouble(edtTxtMoney.getText().toString().trim());
                    if (money > balance) {
                        // Replacing the text re-enters this watcher, but the new value equals the
                        // balance, so the second pass stops. For example, with a balance of 50.5,
                        // typing 60 turns the field into "50.5" and moves the cursor to the end.
                        edtTxtMoney.setText(String.valueOf(balance));
                        edtTxtMoney.setSelection(edtTxtMoney.getText().toString().length());
                        ToastUtil.show("最大可提现金额：" + balance + "元！");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initData() {
        setTitleText(getString(R.string.txt_pick_cash));
        showBackImgLeft();
        // The form stays hidden until the balance request succeeds and its onSuccess shows it.
        showContent(false);
        loadData(false);

    }

    @Override
    protected void loadData(boolean isRefresh) {
        showBar();
        HttpRequest.request("https://www.service.example/acl/uc/money/withdraw/getpredeposit",
                null,
                getRequestTag(),
                new HttpRequest.HttpResponseListener() {
                    @Override
                    public void onNetError(String url, int code) {
                        showNetError(true);
                    }

                    @Override
                    public void onSuccess(String url, String data) {
                        showContent(true);
                        try {
                            // The response body is expected to be the bare balance number. Zero or
                            // a negative value closes the screen with a toast, and a non-number
                            // closes it silently.
                            balance = Double.parseDouble(data);
                            if (balance <= 0) {
                                ToastUtil.show(getString(R.string.error_no_pick_money));
                                finish();
                            } else {
                                // The label shows the raw response string rather than the parsed
                                // double, so its formatting follows the server.
                                TextViewWriterUtil.writeValue(txtBalance, getString(R.string.txt_balance_with_double_str, data));
                            }
                        } catch (NumberFormatException e) {
                            finish();
                        }
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {
                        closeBar();
                        finish();
                    }
                });
    }

    /**
     * Returns true only when every check passes. The checks run amount first, then card number,
     * name, bank and branch, and only the first failure is reported. An amount equal to the
     * balance is allowed.
     */
    private boolean test() {
        double money;
        try {
            money = Double.parseDouble(edtTxtMoney.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtil.show("请正确输入提现金额！");
            return false;
        }
        String accountNo = edtTxtCardNo.getText().toString().trim();
        String accountName = edtTxtName.getText().toString().trim();
        String bankName = edtTxtBank.getText().toString().trim();
        String subbranch = edtTxtSubBank.getText().toString().trim();
        if (money <= 0) {
            ToastUtil.show("请正确输入提现金额！");
            return false;
        } else if (money > balance) {
            ToastUtil.show("提现金额不能大于可用余额！");
            return false;
        } else if (!ValidatorUtil.isValidString(accountNo)) {
            ToastUtil.show("请输入借记卡号！");
            return false;
        } else if (!ValidatorUtil.isValidString(accountName)) {
            ToastUtil.show("请输入姓名！");
            return false;
        } else if (!ValidatorUtil.isValidString(bankName)) {
            ToastUtil.show("请输入开户行！");
            return false;
        } else if (!ValidatorUtil.isValidString(subbranch)) {
            ToastUtil.show("请输入分行名称！");
            return false;
        }
        return true;
    }

    private void submit() {
        if (!test()) {
            return;
        }
        // test has already parsed this same text successfully, so this parse cannot throw.
        double money = Double.parseDouble(edtTxtMoney.getText().toString().trim());
        String accountNo = edtTxtCardNo.getText().toString().trim();
        String accountName = edtTxtName.getText().toString().trim();
        String bankName = edtTxtBank.getText().toString().trim();
        String subbranch = edtTxtSubBank.getText().toString().trim();
        showBar();
        Map<String, String> params = new HashMap<>();
        params.put("account_no", accountNo);
        params.put("account_name", accountName);
        params.put("bank_name", bankName);
        params.put("subbranch", subbranch);
        // The amount is sent in Java's double format, so an input of "100" goes out as "100.0".
        params.put("apply_money", String.valueOf(money));
        HttpRequest.request("https://www.service.example/acl/uc/money/withdraw/apply/save",
                params,
                getRequestTag(),
                new HttpRequest.HttpResponseListener() {

                    @Override
                    public void onNetError(String url, int code) {
                        closeBar();
                    }

                    @Override
                    public void onSuccess(String url, String data) {
                        // Only success closes the screen; on either error the form stays filled so
                        // the user can submit again.
                        closeBar();
                        ToastUtil.show("提交成功！");
                        finish();
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {
                        closeBar();
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                submit();
                break;
        }
    }

}
