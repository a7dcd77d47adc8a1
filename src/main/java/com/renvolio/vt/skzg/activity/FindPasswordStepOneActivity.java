/*
 * First step of password recovery: the user requests an SMS code for a phone number, then submits
 * that code for checking. getCode validates the number format, stores it in phone and calls the
 * send endpoint, starting the button's countdown on success. validateCode sends the stored phone
 * with the typed code and opens FindPasswordStepTwoActivity, passing the number in a bundle, only
 * after the server accepts it. onClick routes each button to its method, and onDestroy cancels any
 * running countdown.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.ClearEditText;
import com.renvolio.vt.skzg.view.CountDownButton;

import java.util.HashMap;
import java.util.Map;

//发送忘记密码验证码
public class FindPasswordStepOneActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText edtTxtPhone;
    private ClearEditText edtTxtVerificationCode;
    private CountDownButton btnGetVerificationCode;
    private Button btnSubmit;
    /**
     * Number saved by the last getCode call. validateCode sends this value, not the field's
     * current text, so edits made after requesting a code are ignored.
     */
    private String phone;

    @Override
    protected int getLayoutId() { return R.layout.activity_find_password_step_one; }

    @Override
    protected void initViews() {
        edtTxtPhone = (ClearEditText) findViewById(R.id.edtTxtPhone);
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
        setTitleText(R.string.txt_find_password);
        showBackImgLeft();
    }

    /**
     * Nothing is fetched when the screen opens; both requests start from button taps.
     */
    @Override
    protected void loadData(boolean isRefresh) { }

    //验证验证码
    private void validateCode() {
        String verificationCode = edtTxtVerificationCode.getText().toString().trim();
        //验证码为空，错误提示
        if (!ValidatorUtil.isValidString(verificationCode))
            ToastUtil.show(getString(R.string.error_empty_verification_code));
        else {
            // Progress shown for the validation; every callback closes it, and on success it
            // closes before the next screen opens.
            showBar();
            Map<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            params.put("smCode", verificationCode);
            //网络请求
            HttpRequest.request("https://www.school.example/uc/smcode/valid", params, getRequestTag(),
                    new HttpRequest.HttpResponseListener() {
                //网络异常，刷新进度条
                @Override
                public void onNetError(String url, int code) { closeBar(); }
                //网络无异常，bundle传递电话号码给下页面
                @Override
                public void onSuccess(String url, String data) {
                    closeBar();
                    Bundle bundle = new Bundle();
                    // The key mobile carries the verified number to FindPasswordStepTwoActivity.
                    bundle.putString("mobile", phone);
                    //直到验证成功时才跳页面
                    startActivity(FindPasswordStepTwoActivity.class, bundle, true);
                }
                //web服务异常，刷新进度条
                @Override
                public void onWebServiceError(String url, int code, String msg) { closeBar(); }
            });
        }
    }

    //得到验证码
    private void getCode() {
        phone = edtTxtPhone.getText().toString().trim();
        //电话号码不对
        if (!ValidatorUtil.isMobile(phone))
            ToastUtil.show(getString(R.string.error_input_phone));
            //号码正确，按钮置灰并请求验证码
        else {
            // Disabled while the send request is pending so repeated taps do not request several
            // codes. Both error callbacks restore the label and re-enable it.
            btnGetVerificationCode.setEnabled(false);
            btnGetVerificationCode.setText(getString(R.string.txt_getting));
            Map<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            HttpRequest.request("https://www.school.example/uc/mobile/sendsm", params, getRequestTag(),
                    new HttpRequest.HttpResponseListener() {
                //网络异常提示恢复，按钮重新可按
                @Override
                public void onNetError(String url, int code) {
                    btnGetVerificationCode.setText(getResources().getString(R.string.txt_get_verification_code));
                    btnGetVerificationCode.setEnabled(true);
                }
                //网络无异常，弹出toast提示已发送验证码，开始倒计时
                @Override
                public void onSuccess(String url, String data) {
                    ToastUtil.show(getString(R.string.success_get_verification_code));
                    // On success the button is not re-enabled here; it is left to the countdown.
                    btnGetVerificationCode.beginTimer();
                }
                //web服务异常，提示恢复，按钮重新可按
                @Override
                public void onWebServiceError(String url, int code, String msg) {
                    btnGetVerificationCode.setText(getResources().getString(R.string.txt_get_verification_code));
                    btnGetVerificationCode.setEnabled(true);
                }
            });
        }
    }

    //判断为验证码还是验证电话号码
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                validateCode();
                break;
            case R.id.btnGetVerificationCode:
                getCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The null check below covers a destroy before initViews has found the button; cancelling
        // stops the countdown once the screen is gone.
        super.onDestroy();
        //退出界面，取消倒计时
        if (btnGetVerificationCode != null)
            btnGetVerificationCode.cancel();
    }
}
