/*
 * First step of changing the bound phone: shows the current number masked, sends an SMS code to
 * it, and checks the typed code with the server before opening step two. Both requests read the
 * phone from MyApp's cached user info, so that info and its phone must already be set. The
 * countdown button is disabled while the send request runs, is restored on failure, and starts its
 * timer on success. onDestroy cancels it. Clicks on both buttons arrive at onClick and are told
 * apart by view id.
 */
package com.renvolio.vt.skzg.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.StringUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.ClearEditText;
import com.renvolio.vt.skzg.view.CountDownButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改绑定手机（第一步：验证旧手机号和验证码）
 */
public class ModifyBindPhoneStepOneActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Sends the code and then counts down; onDestroy checks it for null in case initViews never
     * ran.
     */
    private CountDownButton btnGetVerificationCode;
    private Button btnSubmit;
    private ClearEditText edtTxtVerificationCode;
    private TextView txtOldPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_bind_phone_step_one;
    }

    @Override
    protected void initViews() {
        txtOldPhone = (TextView) findViewById(R.id.txtOldPhone);

        edtTxtVerificationCode = (ClearEditText) findViewById(R.id.edtTxtVerificationCode);

        btnGetVerificationCode = (CountDownButton) findViewById(R.id.btnGetVerificationCode);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    protected void setListeners() {
        btnGetVerificationCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_modify_bind_phone);
        showBackImgLeft();

        // Only the displayed number is masked; the requests send the full number from the same
        // user info.
        txtOldPhone.setText(StringUtil.hidePhoneNumber(MyApp.getInstance().getUserInfo().getPhone()));
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    /**
     * 提交验证码（校验成功后 跳转下一步
     */
    private void validateCode() {
        String code = edtTxtVerificationCode.getText().toString().trim();
        // An empty or otherwise rejected code is caught here, before any progress bar or request.
        if (!ValidatorUtil.isValidString(code)) {
            ToastUtil.show(getString(R.string.error_empty_verification_code));
            return;
        }

        // Every response callback below closes this progress bar, so none of them leaves it
        // showing.
        showBar();

        Map<String, String> map = new HashMap<>();
        map.put("mobile", MyApp.getInstance().getUserInfo().getPhone());
        map.put("smCode", code);
        // The server checks smCode against the "mobile" value, so both come from the same current
        // number.
        HttpRequest.request("https://www.lessons.example/uc/smcode/valid", map, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                closeBar();
                // Step two opens only after the server accepts the code; both failure callbacks
                // just close the progress bar and leave the user here.
                startActivity(ModifyBindPhoneStepTwoActivity.class, null, true);
            }

            @Override
            public void onNetError(String url, int code) {
                closeBar();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Disabling and relabelling before the request stops repeated taps from sending several
        // SMS at once.
        btnGetVerificationCode.setEnabled(false);
        btnGetVerificationCode.setText(getString(R.string.txt_getting));
        Map<String, String> map = new HashMap<>();
        map.put("mobile", MyApp.getInstance().getUserInfo().getPhone());
        HttpRequest.request("https://www.lessons.example/uc/mobile/sendsm", map, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // Either failure restores the original label and re-enables the button so the user
                // can ask again.
                btnGetVerificationCode.setText(getResources().getString(
                        R.string.txt_get_verification_code));
                btnGetVerificationCode.setEnabled(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                ToastUtil.show(getString(R.string.success_get_verification_code));
                // Nothing re-enables the button here; the countdown starts from this point
                // instead.
                btnGetVerificationCode.beginTimer();
            }

            @Override
            public void onNetError(String url, int code) {
                btnGetVerificationCode.setText(getResources().getString(
                        R.string.txt_get_verification_code));
                btnGetVerificationCode.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id decides which action runs.
        switch (v.getId()) {
            case R.id.btnSubmit:
                validateCode();
                break;

            case R.id.btnGetVerificationCode:
                getCode();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initViews bound the button; cancel is called so
        // its countdown is stopped along with the activity.
        if (btnGetVerificationCode != null) {
            btnGetVerificationCode.cancel();
        }
    }
}
