/*
 * Changes the login password. It checks that the old password passes ValidatorUtil.isValidString,
 * that the new one is 6 to 15 characters after trimming and that it is typed the same twice. It
 * then posts old_pass_word and pass_word, and finishes the screen on success.
 */
package com.renvolio.vt.skzg.activity;

import android.view.View;
import android.widget.Button;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码：原密码、新密码两次
 */
public class ModifyLoginPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText edtTxtOldPwd, edtTxtPwd, edtTxtPwdAgain;
    private Button btnSubmit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_login_password;
    }

    @Override
    protected void initViews() {
        edtTxtOldPwd = (ClearEditText) findViewById(R.id.edtTxtOldPwd);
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
        setTitleText("修改登录密码");
        showBackImgLeft();
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    /**
     * 提交修改
     */
    private void modifyPassword() {
        String oldPassword = edtTxtOldPwd.getText().toString().trim();
        // This check is the only rule for the old password; it gets no length check here.
        if (!ValidatorUtil.isValidString(oldPassword)) {
            ToastUtil.show(getString(R.string.error_empty_pwd));
            return;
        }
        String password = edtTxtPwd.getText().toString().trim();
        // 新密码6-15位
        if (password.length() < 6 || password.length() > 15) {
            ToastUtil.show(getString(R.string.error_new_login_pwd));
            return;
        }
        // The confirmation is trimmed the same way before comparing, so spaces at either end of
        // either entry do not cause a mismatch.
        if (!password.equals(edtTxtPwdAgain.getText().toString().trim())) {
            ToastUtil.show("两次输入的密码不一致");
            return;
        }

        // Shown before the request; each of the three callbacks closes it, whatever the outcome.
        showBar();

        Map<String, String> map = new HashMap<>();
        map.put("old_pass_word", oldPassword);
        map.put("pass_word", password);
        HttpRequest.request("https://www.lessons.example/acl/uc/user/password/save", map, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                closeBar();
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
        switch (v.getId()) {
            case R.id.btnSubmit:
                modifyPassword();
                break;

            default:
                break;
        }
    }
}
