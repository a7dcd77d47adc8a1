/*
 * Second step of password recovery: reads the phone number from the extra "mobile", checks that
 * the new password is 6 to 15 characters after trimming and entered the same twice, then posts
 * mobile and pass_word and finishes on success.
 */
package com.renvolio.vt.skzg.activity;

import android.view.View;
import android.widget.Button;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

//忘记密码第二步：验证码已通过，设置新密码（extra "mobile"）
public class FindPasswordStepTwoActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText edtTxtPwd;
    private ClearEditText edtTxtPwdAgain;
    private Button btnSubmit;
    private String phone;

    @Override
    protected int getLayoutId() { return R.layout.activity_find_password_step_two; }

    @Override
    protected void initViews() {
        edtTxtPwd = (ClearEditText) findViewById(R.id.edtTxtPwd);
        edtTxtPwdAgain = (ClearEditText) findViewById(R.id.edtTxtPwdAgain);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    protected void setListeners() {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_find_password);
        showBackImgLeft();
        // Stays null when the extra is missing, and is put into the request parameters without a
        // check.
        phone = getIntent().getStringExtra("mobile");
    }

    /**
     * Nothing to fetch; this screen only submits.
     */
    @Override
    protected void loadData(boolean isRefresh) { }

    //提交新密码
    private void submit() {
        String password = edtTxtPwd.getText().toString().trim();
        String passwordAgain = edtTxtPwdAgain.getText().toString().trim();
        //密码6-15位
        if (password.length() < 6 || password.length() > 15) {
            ToastUtil.show(getString(R.string.error_new_login_pwd));
            return;
        }
        // Both entries are trimmed before comparing, so extra spaces at the ends do not cause a
        // mismatch.
        if (!password.equals(passwordAgain)) {
            ToastUtil.show("两次输入的密码不一致");
            return;
        }
        // Each of the three callbacks closes the bar, so it does not stay up after the request
        // ends.
        showBar();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("pass_word", password);
        HttpRequest.request("https://www.school.example/uc/password/reset", params, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) { closeBar(); }

            //重置成功，回到登录页
            @Override
            public void onSuccess(String url, String data) {
                closeBar();
                ToastUtil.show(getString(R.string.success_modify));
                finish();
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) { closeBar(); }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener.
        switch (v.getId()) {
            case R.id.btnSubmit:
                submit();
                break;
        }
    }
}
