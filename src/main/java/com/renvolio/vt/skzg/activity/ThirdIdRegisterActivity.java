/*
 * Links a third-party sign-in identity to a phone account, using a type and openid passed in by
 * the caller, a texted verification code and a password. getCode checks the typed phone number,
 * stores it in the phone field and asks the server to send a code. submit then registers with that
 * stored number, not the field's current text. On success it forwards the parsed RegisterInfo and
 * the password to PerfectUserInformationActivity. If the server answers code 2, the user may bind
 * the identity to the existing account instead: bindPhone then calls loginILive, which saves the
 * session and closes the screen.
 */
package com.renvolio.vt.skzg.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.RegisterInfo;
import com.renvolio.vt.skzg.bean.qcloud.UserInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.LoginEvent;
import com.renvolio.vt.skzg.event.ThirdLoginEvent;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.util.XmlUtil;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.renvolio.vt.skzg.view.ClearEditText;
import com.renvolio.vt.skzg.view.CountDownButton;
import com.google.gson.Gson;
import com.tencent.ilivesdk.ILiveCallBack;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdIdRegisterActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText edtTxtPhone, edtTxtVerificationCode, edtTxtPwd;
    private CountDownButton btnGetVerificationCode;
    private CheckBox chkBoxPwd;
    private Button btnSubmit;

    /**
     * Filled in initData from the intent extras "id" and "type"; both go to the server unchanged
     * and may be null if the caller left them out.
     */
    private String openid;
    private String type;
    /**
     * Set only by getCode, so it stays null until a code has been requested, and submit sends
     * whatever value it held then.
     */
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_third_id_register;
    }

    @Override
    protected void initViews() {
        edtTxtPhone = (ClearEditText) findViewById(R.id.edtTxtPhone);
        edtTxtVerificationCode = (ClearEditText) findViewById(R.id.edtTxtVerificationCode);
        btnGetVerificationCode = (CountDownButton) findViewById(R.id.btnGetVerificationCode);
        edtTxtPwd = (ClearEditText) findViewById(R.id.edtTxtPwd);
        chkBoxPwd = (CheckBox) findViewById(R.id.chkBoxPwd);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    protected void setListeners() {
        btnGetVerificationCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        chkBoxPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    edtTxtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else
                    edtTxtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_register_third);
        showBackImgLeft();

        type = getIntent().getStringExtra("type");
        openid = getIntent().getStringExtra("id");
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }


    private void submit() {
        final String verificationCode = edtTxtVerificationCode.getText().toString().trim();
        final String password = edtTxtPwd.getText().toString().trim();
        // Trimmed length must lie in 6..15 inclusive; for example "  abc12  " trims to 5
        // characters and is rejected before any request.
        if (password.length() < 6 || password.length() > 15) {
            ToastUtil.show(getString(R.string.error_new_login_pwd));
            return;
        }

        // The password is checked first, so a bad password reports that error even when the code
        // is also empty.
        if (!ValidatorUtil.isValidString(verificationCode)) {
            ToastUtil.show(getString(R.string.error_empty_verification_code));
            return;
        }

        showBar();

        Map<String, String> map = new HashMap<>();
        // Uses the number captured by getCode, not what the phone field holds now.
        map.put("mobile", phone);
        map.put("pass_word", password);
        map.put("type", type);
        map.put("openid", openid);
        map.put("sm_code", verificationCode);


        // HttpResponseListener2 adds an error callback that also receives the raw errorBody, which
        // the bind dialog needs for the uid.
        HttpRequest.request("https://www.coursehub.example/uc/regtc/person/openid/save", map, getRequestTag(), new HttpRequest.HttpResponseListener2() {
            @Override
            public void onSuccess(String url, String data) {
                closeBar();

                // Posted before the body is parsed, so subscribers hear of the registration even
                // if parsing then throws.
                EventBus.getDefault().post(new ThirdLoginEvent());

                RegisterInfo registerInfo = new Gson().fromJson(data, RegisterInfo.class);

                Util.log("registerInfo:" + registerInfo);
                Bundle bundle = new Bundle();
                bundle.putSerializable(RegisterInfo.class.getSimpleName(), registerInfo);
                // the password goes on to the next screen for its login, not into storage
                bundle.putString("password", password);
                startActivity(PerfectUserInformationActivity.class, bundle, true);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg, final String errorBody) {
                closeBar();
                // 2: the phone number is already registered, offer to bind it
                if (code == 2) {
                    AlertWidget alertWidget = new AlertWidget(ThirdIdRegisterActivity.this);
                    alertWidget.setTitle(getString(R.string.txt_alert_title));
                    alertWidget.setContent("该手机号已注册,是否绑定到此账号？");
                    alertWidget.setOKListenerWithCancelDefault(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // errorBody must be JSON with a "uid" string; if it is not, the
                                // JSONException is only printed and the dialog closes without
                                // binding.
                                JSONObject jsonObject = new JSONObject(errorBody);
                                String uid = jsonObject.getString("uid");
                                bindPhone(uid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    alertWidget.show();
                }

            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {

            }

            @Override
            public void onNetError(String url, int code) {
                closeBar();
            }
        });
    }

    private void bindPhone(String uid) {
        // Sends the existing account's uid together with this identity's type, with openid under
        // the key "id".
        showBar();

        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("type", type);
        map.put("id", openid);
        map.put("appid", "YOUR_APP_ID");
        HttpRequest.request("http://www.coursehub.example/uc/regtc/person/openid/bind", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onSuccess(String url, String data) {
                // The bar is closed here, then opened and closed again around nothing; loginILive
                // closes it once more on both outcomes.
                closeBar();
                // The bind response is parsed as the full UserInfo, whose id and QcUserSig are the
                // credentials for the IM login.
                UserInfo userInfo = new Gson().fromJson(data, UserInfo.class);
                loginILive(userInfo);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }

            @Override
            public void onNetError(String url, int code) {
                closeBar();
            }
        });
    }

    private void loginILive(final UserInfo userInfo) {
        MyApp.getInstance().loginIM(userInfo.getId(), userInfo.getQcUserSig(), new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                // The user is stored and the phone is saved under "username" only after the IM
                // login succeeds, so a failed login leaves no saved session.
                MyApp.getInstance().setUserInfo(userInfo);
                XmlUtil xmlUtil = new XmlUtil("username");
                xmlUtil.put("username", phone);
                // Both login events are posted before finish, so listening screens update as this
                // one closes.
                EventBus.getDefault().post(new LoginEvent());
                EventBus.getDefault().post(new ThirdLoginEvent());
                closeBar();
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // On failure the screen stays open with the server's message, so the user can
                // confirm the bind again.
                ToastUtil.show(errMsg);
                closeBar();
            }
        });
    }

    private void getCode() {
        // Assigned before validation, so a rejected number still replaces the one captured
        // earlier.
        phone = edtTxtPhone.getText().toString().trim();
        if (!ValidatorUtil.isMobile(phone)) {
            ToastUtil.show(getString(R.string.error_input_phone));
            return;
        }
        // Disabled during the request so it cannot be sent twice; on success the countdown takes
        // over the button, and on either error the label and enabled state are restored.
        btnGetVerificationCode.setEnabled(false);
        btnGetVerificationCode.setText(getString(R.string.txt_getting));

        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);

        HttpRequest.request("http://www.coursehub.example/uc/mobile/sendsm", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onSuccess(String url, String data) {
                ToastUtil.show(getString(R.string.success_get_verification_code));
                btnGetVerificationCode.beginTimer();
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                btnGetVerificationCode.setText(getResources().getString(R.string.txt_get_verification_code));
                btnGetVerificationCode.setEnabled(true);
            }

            @Override
            public void onNetError(String url, int code) {
                btnGetVerificationCode.setText(getResources().getString(R.string.txt_get_verification_code));
                btnGetVerificationCode.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                submit();
                break;
            case R.id.btnGetVerificationCode:
                getCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because onDestroy can run when the button was never looked up; cancel stops its
        // countdown.
        if (btnGetVerificationCode != null)
            btnGetVerificationCode.cancel();
    }


}
