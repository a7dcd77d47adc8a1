/*
 * Asks the user to pick a role before registering and passes it on to RegisterActivity under the
 * key role. The value is "1" when the student button is checked and "0" for any other checked
 * button.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.view.View;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.view.radiobtn.NestRadioGroup;

public class ChooseRoleActivity extends BaseActivity implements View.OnClickListener {

    private NestRadioGroup radioGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_role;
    }

    @Override
    protected void initViews() {
        radioGroup = (NestRadioGroup) findViewById(R.id.radioGroup);
    }

    @Override
    protected void setListeners() {
        // The title's right view acts as the next-step button, labelled in initData.
        getTitleRightView().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackImgLeft();
        setTitleText(R.string.txt_choose_role);
        setTitleRightText(R.string.txt_next_step);
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtTitleRight:
                // Only a positive id counts as a selection; any other value leaves the screen open
                // with a toast asking for a role.
                if (radioGroup.getCheckedRadioButtonId() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("role", radioGroup.getCheckedRadioButtonId() ==
                            R.id.radioBtnStudent ? "1" : "0");
                    startActivity(RegisterActivity.class, bundle, true);
                } else {
                    ToastUtil.show("请选择角色！");
                }
                break;
        }
    }
}
