/*
 * Signs a user in, either with phone number and password or through QQ or WeChat, then logs the
 * resulting account into the live/IM service before closing. Both paths end the same way. The
 * server response is parsed into the shared userInfo field, and loginILive uses its id and
 * signature. Only after that IM login succeeds is the user stored app-wide, the phone number saved
 * for prefilling, and a LoginEvent posted. The activity registers with EventBus in initData and
 * unregisters in onDestroy, and it closes itself on any ThirdLoginEvent.
 */
package com.renvolio.vt.skzg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.qcloud.UserInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.login.LoginManager;
import com.renvolio.vt.skzg.common.login.LoginType;
import com.renvolio.vt.skzg.common.qcloud.InitBusinessHelper;
import com.renvolio.vt.skzg.event.LoginEvent;
import com.renvolio.vt.skzg.event.ThirdLoginEvent;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.util.XmlUtil;
import com.renvolio.vt.skzg.view.ClearEditText;
import com.google.gson.Gson;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.imcore.ERROR_CODE;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ClearEditText edtTxtPhone, edtTxtPwd;// 手机号、密码
    private CheckBox chkBoxPwd; // 显示密码
    private Button btnLogin;    // 登陆
    private TextView txtForgetPwd, txtNoAccount;

    private ImageView imgQQ, imgWeChat;
    /**
     * Preferences store named "username", read in initData to prefill the phone field and written
     * only after a successful IM login.
     */
    private XmlUtil xmlUtil;
    /**
     * Set by whichever server login succeeds and read by loginILive; it stays null until a login
     * response has been parsed.
     */
    private UserInfo userInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        edtTxtPhone = (ClearEditText) findViewById(R.id.edtTxtPhone);
        edtTxtPwd = (ClearEditText) findViewById(R.id.edtTxtPwd);
        chkBoxPwd = (CheckBox) findViewById(R.id.chkBoxPwd);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtForgetPwd = (TextView) findViewById(R.id.txtForgetPwd);
        txtNoAccount = (TextView) findViewById(R.id.txtNoAccount);
        imgQQ = (ImageView) findViewById(R.id.imgQQ);
        imgWeChat = (ImageView) findViewById(R.id.imgWeChat);
    }

    @Override
    protected void setListeners() {
        txtForgetPwd.setOnClickListener(this);
        txtNoAccount.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        imgQQ.setOnClickListener(this);
        imgWeChat.setOnClickListener(this);

        chkBoxPwd.setOnCheckedChangeListener(this);

        showBackImgLeft();
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_login);
        showBackImgLeft();

        // Prefills the phone field with the last number that completed a full login; failed
        // attempts never write here, so the previous value stays.
        xmlUtil = new XmlUtil("username");
        edtTxtPhone.setText(xmlUtil.getString("username"));

        // Registered so onThirdLoginEvent can close this screen; it must stay paired with the
        // unregister in onDestroy, or the bus keeps a reference to the finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    private void login() {
        // Both values are trimmed before validation and before being sent, so surrounding spaces
        // never reach the server.
        final String phone = edtTxtPhone.getText().toString().trim();
        final String pwd = edtTxtPwd.getText().toString().trim();
        // Phone is checked before password, so at most one error toast shows; the request is sent
        // only when both pass ValidatorUtil.isValidString.
        if (!ValidatorUtil.isValidString(phone)) {
            ToastUtil.show(getString(R.string.error_input_phone));
        } else if (!ValidatorUtil.isValidString(pwd)) {
            ToastUtil.show(getString(R.string.error_empty_pwd));
        } else {
            // The progress bar opened here is closed by each failure callback, or on success later
            // by loginILive's callbacks, not by onSuccess itself.
            showBar(false);
            Map<String, String> params = new HashMap<>();
            params.put("username", phone);
            params.put("password", pwd);
            HttpRequest.request("https://www.lessons.example/uc/login?admin=0", params, getRequestTag(), new HttpRequest.HttpResponseListener() {

                @Override
                public void onNetError(String url, int code) {
                    // Network and service errors only hide the progress bar; no message is shown
                    // to the user on this path.
                    closeBar();
                }

                @Override
                public void onSuccess(String url, String data) {
                    // The whole response body is mapped to UserInfo and kept in the field, because
                    // loginILive reads it from there rather than from a parameter.
                    userInfo = new Gson().fromJson(data, UserInfo.class);
                    loginILive();
                }

                @Override
                public void onWebServiceError(String url, int code, String msg) {
                    closeBar();
                }
            });
        }
    }

    private void loginILive() {
        // Uses the id and signature from the server response, so login or loginThird must have set
        // userInfo before this runs.
        MyApp.getInstance().loginIM(userInfo.getId(), userInfo.getQcUserSig(), new ILiveCallBack() {

            @Override
            public void onSuccess(Object data) {
                MyApp.getInstance().setUserInfo(userInfo);
                // Re-reads the phone field at completion time; for a QQ or WeChat login this saves
                // whatever happens to be typed in the field.
                xmlUtil.put("username", edtTxtPhone.getText().toString().trim());

                // Subscribers such as MainActivity react to LoginEvent by binding push to the new
                // account; the bar is closed and the activity finished only after posting.
                EventBus.getDefault().post(new LoginEvent());
                closeBar();
                LoginActivity.this.finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // An uninitialised SDK is recovered by initialising it and retrying with the same
                // userInfo; any other error shows the SDK's message and stops with the bar closed.
                if (errCode == ERROR_CODE.ERR_SDK_NOT_INITIALIZED.ordinal()) {
                    Util.log("登录未初始化，重新登录");
                    InitBusinessHelper.initApp(MyApp.getInstance().getApplicationContext());
                    loginILive();
                } else {
                    ToastUtil.show(errMsg);
                    closeBar();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtNoAccount:     // 免费注册
                startActivity(ChooseRoleActivity.class, null, false);
                break;
            case R.id.txtForgetPwd:     // 忘记密码
                startActivity(FindPasswordStepOneActivity.class, null, false);
                break;
            case R.id.btnLogin:         // 登陆
                login();
                break;
            case R.id.imgQQ:
                showBar();
                // QQ and WeChat share one pattern: the bar is shown before handing off to
                // LoginManager, and success continues into loginThird with the provider id and the
                // type string the server expects ("qq" or "weixin"). Failure and cancel close the
                // bar with a toast.
                LoginManager.getInstance().login(this, LoginType.QQ, new LoginManager.OnLoginListener() {
                    @Override
                    public void onSuccess(String id) {
                        Util.log("QQthirdId:" + id);
                        loginThird(id, "qq");
                    }

                    @Override
                    public void onFailed() {
                        closeBar();
                        ToastUtil.show(getString(R.string.error_third_login));
                    }

                    @Override
                    public void onCancel() {
                        closeBar();
                        ToastUtil.show(getString(R.string.txt_user_cancel));
                    }
                });
                break;
            case R.id.imgWeChat:
                showBar();
                LoginManager.getInstance().login(this, LoginType.WECHAT, new LoginManager.OnLoginListener() {
                    @Override
                    public void onSuccess(String id) {
                        loginThird(id, "weixin");
                    }

                    @Override
                    public void onFailed() {
                        closeBar();
                        ToastUtil.show(getString(R.string.error_third_login));
                    }

                    @Override
                    public void onCancel() {
                        closeBar();
                        ToastUtil.show(getString(R.string.txt_user_cancel));
                    }
                });
                break;
        }
    }

    /**
     * Exchanges a provider id for an account. Success follows the same path as password login
     * through loginILive, while a specific service error code redirects to registration.
     */
    private void loginThird(final String id, final String type) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("appid", "YOUR_APP_ID");
        params.put("type", type);

        HttpRequest.request("https://www.lessons.example/uc/m/login/thirdparty", params, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
                    @Override
                    public void onNetError(String url, int code) {
                        closeBar();
                    }

                    @Override
                    public void onSuccess(String url, String data) {
                        userInfo = new Gson().fromJson(data, UserInfo.class);
                        loginILive();
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {
                        closeBar();

                        // third-party id not yet bound to an account: go to registration
                        if (10110 == code) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", id);
                            bundle.putString("type", type);
                            // The id and type are handed over so registration can link the new
                            // account to the same provider identity.
                            startActivity(ThirdIdRegisterActivity.class, bundle, true);
                        }
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text; unchecked restores masking.
        if (isChecked) {
            edtTxtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edtTxtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Subscribe
    public void onThirdLoginEvent(final ThirdLoginEvent event) {
        // Any ThirdLoginEvent closes this screen, whatever the event carries.
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login returns through this activity's result. The data is forwarded to the Tencent
        // SDK only when LoginManager holds a QQ instance with a listener; otherwise the result is
        // dropped.
        if (LoginManager.getInstance().getQQInstance() != null && LoginManager.getInstance().getQQInstance().listenerQQ != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, LoginManager.getInstance().getQQInstance().listenerQQ);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
