/*
 * Second step of changing the bound phone: the user enters a new number, asks for an SMS code sent
 * to it, then submits the old number, the new number and the code together. Both actions validate
 * the new number with ValidatorUtil.isMobile before any request. On success the cached user info
 * gets the new phone, is handed back to MyApp.setUserInfo, and a UserInfoModifyEvent is posted on
 * the default EventBus before the screen closes. The phone field is shared: getCode and
 * modifyPhone both overwrite it from the input, and modifyPhone's success callback stores it.
 */
package com.renvolio.vt.skzg.activity;

import android.view.View;
import android.widget.Button;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.UserInfoModifyEvent;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.ClearEditText;
import com.renvolio.vt.skzg.view.CountDownButton;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改绑定手机（第二步：输入新的手机号和验证码
 */
public class ModifyBindPhoneStepTwoActivity extends BaseActivity implements
        View.OnClickListener {

    private CountDownButton btnGetVerificationCode;
    private Button btnSubmit;
    private ClearEditText edtTxtNewPhone, edtTxtVerificationCode;
    /**
     * Written by getCode and modifyPhone from the new-number field; modifyPhone's success callback
     * saves this value as the user's phone.
     */
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_bind_phone_step_two;
    }

    @Override
    protected void initViews() {

        edtTxtNewPhone = (ClearEditText) findViewById(R.id.edtTxtNewPhone);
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
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    private void getCode() {
        // The number is read and validated here so no SMS is requested for text that isMobile
        // rejects.
        phone = edtTxtNewPhone.getText().toString().trim();

        if (!ValidatorUtil.isMobile(phone)) {
            ToastUtil.show(getString(R.string.error_plz_input_right_phone));
            return;
        }

        // Disabling before the request blocks duplicate sends until a response arrives.
        btnGetVerificationCode.setEnabled(false);
        btnGetVerificationCode.setText(getString(R.string.txt_getting));
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        HttpRequest.request("https://www.lessons.example/uc/mobile/sendsm", map, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // Either failure restores the label and the enabled state so another code can be
                // requested.
                btnGetVerificationCode.setText(getResources().getString(
                        R.string.txt_get_verification_code));
                btnGetVerificationCode.setEnabled(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                ToastUtil.show(getString(R.string.success_get_verification_code));
                // The button is not re-enabled here; its countdown runs from this point.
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

    /**
     * 提交短信验证码并修改手机号码
     */
    private void modifyPhone() {
        // Read and validated again at submit because the field may have changed since the code was
        // requested, or getCode may never have run.
        phone = edtTxtNewPhone.getText().toString().trim();

        if (!ValidatorUtil.isMobile(phone)) {
            ToastUtil.show(getString(R.string.error_plz_input_right_phone));
            return;
        }

        String code = edtTxtVerificationCode.getText().toString().trim();
        // An empty or rejected code stops here, before the progress bar or any request.
        if (!ValidatorUtil.isValidString(code)) {
            ToastUtil.show(getString(R.string.error_empty_verification_code));
            return;
        }

        // All three callbacks close this bar, whatever the outcome.
        showBar();

        Map<String, String> map = new HashMap<>();
        // The old number comes from cached user info, while the new number and code come from the
        // inputs.
        map.put("old_mobile", MyApp.getInstance().getUserInfo().getPhone());
        map.put("mobile", phone);
        map.put("smCode", code);
        HttpRequest.request("https://www.lessons.example/acl/uc/user/mobile/save", map, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                closeBar();
                // The new number is written into the cached user object, and that same object is
                // passed back to setUserInfo so its update logic sees the change.
                MyApp.getInstance().getUserInfo().setPhone(phone);
                MyApp.getInstance().setUserInfo(MyApp.getInstance().getUserInfo());
                // Subscribers to UserInfoModifyEvent are told the user info changed, before the
                // toast and finish.
                EventBus.getDefault().post(new UserInfoModifyEvent());
                ToastUtil.show(getString(R.string.success_modify));
                finish();
            }

            @Override
            public void onNetError(String url, int code) {
                closeBar();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener; the view id picks submit or send-code.
        switch (v.getId()) {
            case R.id.btnSubmit:
                modifyPhone();
                break;

            case R.id.btnGetVerificationCode:
                getCode();
                break;

            default:
                break;
        }
    }
}
