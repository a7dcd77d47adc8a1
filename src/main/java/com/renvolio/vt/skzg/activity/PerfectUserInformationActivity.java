/*
 * Collects the remaining profile details after registration and then logs the new account in. The
 * registration record arrives as an intent extra. Grade and district come back as EventBus events
 * from the picker screens that onClick opens, and are held until submit sends them with the
 * trimmed nickname. A successful save starts a second request that logs in with the registration
 * user_id and the password extra. The parsed user is then signed into the IM service through
 * MyApp, after which the screen posts LoginEvent and closes; each stage starts only from the
 * previous one's success callback.
 */
package com.renvolio.vt.skzg.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.RegisterInfo;
import com.renvolio.vt.skzg.bean.qcloud.UserInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.ChooseDistrictEvent;
import com.renvolio.vt.skzg.event.ChooseGradeEvent;
import com.renvolio.vt.skzg.event.LoginEvent;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.ClearEditText;
import com.google.gson.Gson;
import com.tencent.ilivesdk.ILiveCallBack;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Description: 完善用户信息
 */
public class PerfectUserInformationActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText edtTxtNickname;
    private TextView txtGrade, txtDistrict;
    private Button btnSubmit;
    /**
     * Last grade and district choices received from the pickers. They stay null until the user
     * picks, and while null submit leaves those fields out of the request.
     */
    private ChooseGradeEvent chooseGradeEvent;
    private ChooseDistrictEvent chooseDistrictEvent;
    private boolean isPerfectDone;
    private RegisterInfo registerInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_perfect_user_information;
    }

    @Override
    protected void initViews() {
        edtTxtNickname = (ClearEditText) findViewById(R.id.edtTxtNickname);
        txtGrade = (TextView) findViewById(R.id.txtGrade);
        txtDistrict = (TextView) findViewById(R.id.txtDistrict);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    protected void setListeners() {
        txtGrade.setOnClickListener(this);
        txtDistrict.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        getTitleRightView().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_perfect_information);
        setTitleRightText(R.string.txt_jump);
        // The extra is keyed by the class's simple name, so the sender must use the same key.
        // Without it the screen closes at once and never registers with EventBus.
        registerInfo = (RegisterInfo) getIntent().getSerializableExtra(RegisterInfo.class.getSimpleName());
        if (registerInfo == null) {
            finish();
        } else {
            edtTxtNickname.setText(registerInfo.getUser_name());
            // This is the only place the screen registers, so picker events reach it only when a
            // registration record was supplied; onDestroy unregisters.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    /**
     * Each new event replaces the previous choice, so only the latest pick is submitted.
     */
    @Subscribe
    public void onChooseGradeEvent(ChooseGradeEvent event) {
        this.chooseGradeEvent = event;
        txtGrade.setText(event.getGradeCondition().getGrade());
    }

    @Subscribe
    public void onChooseDistrictEvent(ChooseDistrictEvent event) {
        this.chooseDistrictEvent = event;
        // The three names are joined with no separator, e.g. province "A", city "B" and district
        // "C" show as "ABC".
        txtDistrict.setText(
                event.getProvince().getText() +
                        event.getCity().getText() +
                        event.getDistrict().getText());

    }

    private void submit() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", registerInfo.getUid());
        String nickname = edtTxtNickname.getText().toString().trim();
        // Length is measured after trimming, so "  ab  " counts as 2 and is rejected, while 3 to
        // 15 characters pass. On rejection the map, with the uid already in it, is simply dropped.
        if (nickname.length() < 3 || nickname.length() > 15) {
            ToastUtil.show(getString(R.string.error_nickname_input));
        } else {
            if (chooseDistrictEvent != null) {
                // district_id takes the district's value, while the three name fields take the
                // display texts.
                params.put("district_id", chooseDistrictEvent.getDistrict().getValue());
                params.put("province", chooseDistrictEvent.getProvince().getText());
                params.put("city", chooseDistrictEvent.getCity().getText());
                params.put("district", chooseDistrictEvent.getDistrict().getText());
            }
            if (chooseGradeEvent != null) {
                params.put("grade", chooseGradeEvent.getGradeCondition().getGrade());
            }
            params.put("user_name", nickname);
            showBar();
            HttpRequest.request("https://www.service.example/uc/regtc/person/complete",
                    params,
                    getRequestTag(),
                    new HttpRequest.HttpResponseListener() {

                        @Override
                        public void onNetError(String url, int code) {
                            closeBar();
                        }

                        @Override
                        public void onSuccess(String url, String data) {
                            // Login starts only after the profile save succeeds. The bar is closed
                            // first because login shows its own.
                            isPerfectDone = true;
                            closeBar();
                            login();
                        }

                        @Override
                        public void onWebServiceError(String url, int code, String msg) {
                            closeBar();
                        }
                    });
        }
    }

    /**
     * 登录服务端获取用户信息
     **/
    private void login() {
        String userId = registerInfo.getUser_id();
        String password = getIntent().getStringExtra("password");
        // A missing user_id or handed-on password ends the screen quietly; the profile is already
        // saved, only the automatic login is skipped.
        if (!ValidatorUtil.isValidString(userId)) {
            finish();
            return;
        }

        if (!ValidatorUtil.isValidString(password)) {
            finish();
            return;
        }
        showBar(false);
        Map<String, String> params = new HashMap<>();
        params.put("username", userId);
        params.put("password", password);
        // 请求
        HttpRequest.request("https://www.service.example/uc/login?admin=0",
                params,
                getRequestTag(),
                new HttpRequest.HttpResponseListener() {
                    @Override
                    public void onNetError(String url, int code) {
                        closeBar();
                    }

                    @Override
                    public void onSuccess(String url, String data) {
                        // The login response body is parsed straight into UserInfo, whose id and
                        // QcUserSig feed the IM login.
                        loginILive(new Gson().fromJson(data, UserInfo.class));
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {
                        closeBar();
                    }
                });
    }

    /**
     * 登录ILive平台
     **/
    private void loginILive(final UserInfo userInfo) {
        MyApp.getInstance().loginIM(userInfo.getId(),
                userInfo.getQcUserSig(),
                new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        // The user is stored and LoginEvent posted only after the IM login
                        // succeeds, so listeners see a complete login.
                        MyApp.getInstance().setUserInfo(userInfo);
                        EventBus.getDefault().post(new LoginEvent());
                        closeBar();
                        finish();
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        // On IM failure the screen stays open with the profile already saved.
                        // Tapping submit again resends the completion request before retrying the
                        // login.
                        ToastUtil.show(errMsg);
                        closeBar();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtGrade:
                startActivity(ChooseGradeActivity.class, null, false);
                break;
            case R.id.txtDistrict:
                startActivity(ChooseProvinceActivity.class, null, false);
                break;
            // The title's right-hand jump action leaves the screen without submitting anything.
            case R.id.txtTitleRight:
                finish();
                break;

            case R.id.btnSubmit:
                submit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
