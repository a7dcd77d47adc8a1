/*
 * Drives the phone sign-up screen: a text code is requested for the entered number, then the
 * number, code, password and the role from the launching intent are posted to the registration
 * endpoint. One shared TextWatcher keeps the submit button enabled only while all three fields
 * hold text, and the checkbox toggles password masking. On a successful response, the parsed
 * RegisterInfo and the password are handed to PerfectUserInformationActivity. Both getCode and
 * register store the trimmed number in the phone field before sending it.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.RegisterInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.ClearEditText;
import com.renvolio.vt.skzg.view.CountDownButton;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private ClearEditText edtTxtNewPhone, edtTxtVerificationCode;
	private CountDownButton btnGetVerificationCode;
	private CheckBox chkBoxPwd;
	private ClearEditText edtTxtPwd;
	private Button btnSubmit;
	private TextView txtProtocol;

	private String phone;
	/**
	 * Role sent with the registration, read from the launching intent's "role" extra in initData.
	 */
	private String role;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected void initViews() {
		edtTxtNewPhone = (ClearEditText) findViewById(R.id.edtTxtNewPhone);
		edtTxtVerificationCode = (ClearEditText) findViewById(R.id.edtTxtVerificationCode);
		btnGetVerificationCode = (CountDownButton) findViewById(R.id.btnGetVerificationCode);
		edtTxtPwd = (ClearEditText) findViewById(R.id.edtTxtPwd);
		chkBoxPwd = (CheckBox) findViewById(R.id.chkBoxPwd);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		txtProtocol = (TextView) findViewById(R.id.txtProtocol);
	}


	@Override
	protected void initData() {
		setTitleText(R.string.txt_register);
		showBackImgLeft();
		// Submit starts disabled and is turned on only by afterTextChanged once every field has
		// text.
		btnSubmit.setEnabled(false);

		role = getIntent().getStringExtra("role");
		// A missing or invalid role closes the screen, since register() always sends the role with
		// the request.
		if (!ValidatorUtil.isValidString(role)) {
			finish();
		}
	}

	@Override
	protected void loadData(boolean isRefresh) {

	}

	@Override
	protected void setListeners() {
		btnGetVerificationCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		txtProtocol.setOnClickListener(this);

		// The activity itself watches all three inputs, so an edit in any one of them re-runs the
		// check across all three.
		edtTxtPwd.addTextChangedListener(this);
		edtTxtNewPhone.addTextChangedListener(this);
		edtTxtVerificationCode.addTextChangedListener(this);
		chkBoxPwd.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSubmit:
				register();
				break;
			case R.id.btnGetVerificationCode:
				getCode();
				break;
			case R.id.txtProtocol:
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.school-app.example/uc/agreement/user");
				startActivity(WebActivity.class, bundle, false);
				break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		phone = edtTxtNewPhone.getText().toString().trim();
		if (!ValidatorUtil.isMobile(phone)) {
			ToastUtil.show(getString(R.string.error_plz_input_right_phone));
			return;
		}
		// The button is disabled while the request is in flight, so repeated taps send no
		// duplicate requests. Both error callbacks restore its label and re-enable it, while
		// success hands it to the countdown timer instead.
		btnGetVerificationCode.setEnabled(false);
		btnGetVerificationCode.setText(getString(R.string.txt_getting));
		Map<String, String> params = new HashMap<>();
		params.put("mobile", phone);
		HttpRequest.request("http://www.school-app.example/uc/sendsm", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
			@Override
			public void onNetError(String url, int code) {
				ToastUtil.show(getString(R.string.error_get_verification_code));
				btnGetVerificationCode.setText(getResources().getString(R.string.txt_get_verification_code));
				btnGetVerificationCode.setEnabled(true);
			}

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
		});
	}

	/**
	 * 注册
	 */
	private void register() {
		phone = edtTxtNewPhone.getText().toString().trim();
		if (!ValidatorUtil.isMobile(phone)) {
			ToastUtil.show(getString(R.string.error_plz_input_right_phone));
			return;
		}
		final String code = edtTxtVerificationCode.getText().toString().trim();
		if (!ValidatorUtil.isValidString(code)) {
			ToastUtil.show(getString(R.string.error_plz_input_code));
			return;
		}
		final String password = edtTxtPwd.getText().toString().trim();
		// Length is checked after trimming and must be 6 to 15 characters inclusive. For example,
		// a 5-character or a 16-character password is rejected with a toast and nothing is sent.
		if (password.length() < 6 || password.length() > 15) {
			ToastUtil.show(getString(R.string.error_new_login_pwd));
			return;
		}
		showBar(false);
		Map<String, String> params = new HashMap<>();
		params.put("mobile", phone);
		params.put("role", role);
		params.put("sm_code", code);
		params.put("pass_word", password);
		HttpRequest.request("https://www.school-app.example/uc/regtc/person/mobile/save", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
			@Override
			public void onNetError(String url, int code) {
				closeBar();
			}

			@Override
			public void onSuccess(String url, String data) {
				closeBar();
				// The response body is parsed straight into RegisterInfo and passed on with its
				// simple class name as the bundle key, which the next screen needs in order to
				// read it back.
				RegisterInfo registerInfo = new Gson().fromJson(data, RegisterInfo.class);
				Util.log("registerInfo:" + registerInfo);

				Bundle bundle = new Bundle();
				bundle.putSerializable(RegisterInfo.class.getSimpleName(), registerInfo);
				// 密码只交给下一页登录用，不存本地
				bundle.putString("password", password);
				startActivity(PerfectUserInformationActivity.class, bundle, true);
			}

			@Override
			public void onWebServiceError(String url, int code, String msg) {
				closeBar();
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only presence is checked here. Format and length rules are applied later in register(),
		// so an enabled button can still lead to a validation toast.
		if (ValidatorUtil.isValidString(edtTxtNewPhone.getText().toString().trim()) &&
				ValidatorUtil.isValidString(edtTxtPwd.getText().toString().trim()) &&
				ValidatorUtil.isValidString(edtTxtVerificationCode.getText().toString().trim())) {
			btnSubmit.setEnabled(true);
		} else {
			btnSubmit.setEnabled(false);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the password as plain text; unchecked restores dot masking.
		if (isChecked) {
			edtTxtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			edtTxtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
}
