/*
 * Edits the current user's nickname, region and grade, starting from the values in MyApp's
 * UserInfo. The grade and region pickers report back through EventBus events, which are kept in
 * two fields and shown at once. submit sends either the picked values or the stored ones. Only
 * after the server accepts them does it write the picks into the shared UserInfo, post
 * UserInfoModifyEvent and close. The screen is registered on the bus in initData and unregistered
 * in onDestroy.
 */
package com.renvolio.vt.skzg.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.qcloud.UserInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.ChooseDistrictEvent;
import com.renvolio.vt.skzg.event.ChooseGradeEvent;
import com.renvolio.vt.skzg.event.UserInfoModifyEvent;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText edtTxtNickname;
    private TextView txtCity, txtGrade;
    private Button btnSubmit;

    /**
     * Both stay null until a picker reports a choice; each keeps the latest choice and decides
     * whether submit sends picked or stored values.
     */
    private ChooseDistrictEvent chooseDistrictEvent;
    private ChooseGradeEvent chooseGradeEvent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initViews() {
        edtTxtNickname = (ClearEditText) findViewById(R.id.edtTxtNickname);
        txtGrade = (TextView) findViewById(R.id.txtGrade);
        txtCity = (TextView) findViewById(R.id.txtCity);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    protected void setListeners() {
        txtGrade.setOnClickListener(this);
        txtCity.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_user_info);
        showBackImgLeft();

        // Assumes MyApp already holds a UserInfo; the cursor is then placed after the last
        // character of the nickname.
        edtTxtNickname.setText(MyApp.getInstance().getUserInfo().getNickname());
        edtTxtNickname.setSelection(edtTxtNickname.getText().toString().length());
        TextViewWriterUtil.writeValue(txtCity, MyApp.getInstance().getUserInfo().getAddr());
        TextViewWriterUtil.writeValue(txtGrade, MyApp.getInstance().getUserInfo().getGrade());

        // Registered so the picker screens' events reach this screen while it sits underneath
        // them; with the default thread mode the handlers run on the thread that posts.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                submit();
                break;
            case R.id.txtGrade:
                startActivity(ChooseGradeActivity.class, null, false);
                break;
            case R.id.txtCity:
                startActivity(ChooseProvinceActivity.class, null, false);
                break;
        }
    }

    @Subscribe
    public void onChooseGradeEvent(ChooseGradeEvent chooseGradeEvent) {
        this.chooseGradeEvent = chooseGradeEvent;
        txtGrade.setText(chooseGradeEvent.getGradeCondition().getGrade());
    }

    @Subscribe
    public void onChooseDistrictEvent(ChooseDistrictEvent chooseDistrictEvent) {
        this.chooseDistrictEvent = chooseDistrictEvent;
        // Province, city and district text are joined with no separator, the same form later
        // stored as addr.
        txtCity.setText(chooseDistrictEvent.getProvince().getText() + chooseDistrictEvent.getCity().getText() + chooseDistrictEvent.getDistrict().getText());
    }

    private void submit() {
        final String nickname = edtTxtNickname.getText().toString().trim();
        // Trimmed length must lie in 3..15 inclusive; for example "ab" is rejected and nothing is
        // sent.
        if (nickname.length() < 3 || nickname.length() > 15) {
            ToastUtil.show(getString(R.string.error_nickname_input));
            return;
        }

        showBar(false);
        UserInfo userInfo = MyApp.getInstance().getUserInfo();
        Map<String, String> paramMap = new HashMap<>();
        // A picked region sends all four keys; otherwise each stored field is sent only if it is
        // non-null, and a missing one leaves its key out of the request.
        if (chooseDistrictEvent != null) {
            paramMap.put("district_id", chooseDistrictEvent.getDistrict().getValue());
            paramMap.put("reside_province", chooseDistrictEvent.getProvince().getText());
            paramMap.put("reside_city", chooseDistrictEvent.getCity().getText());
            paramMap.put("reside_dist", chooseDistrictEvent.getDistrict().getText());
        } else {
            if (userInfo.getDistrict_id() != null)
                paramMap.put("district_id", userInfo.getDistrict_id());
            if (userInfo.getReside_province() != null)
                paramMap.put("reside_province", userInfo.getReside_province());
            if (userInfo.getReside_city() != null)
                paramMap.put("reside_city", userInfo.getReside_city());
            if (userInfo.getReside_district() != null)
                paramMap.put("reside_dist", userInfo.getReside_district());
        }
        if (chooseGradeEvent != null) {
            // The grade goes to the server under the key "tech_post".
            paramMap.put("tech_post", chooseGradeEvent.getGradeCondition().getGrade());
        } else {
            if (userInfo.getGrade() != null)
                paramMap.put("tech_post", userInfo.getGrade());
        }
        paramMap.put("nick_name", nickname);
        paramMap.put("key_id", userInfo.getUsertradeid());

        HttpRequest.request("https://www.coursehub.example/acl/uc/m/user/info/save", paramMap, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onSuccess(String url, String data) {
                closeBar();
                // Local values change only after the server accepts them; province_id and city_id
                // are updated here even though the request did not send them.
                MyApp.getInstance().getUserInfo().setNickname(nickname);
                if (chooseDistrictEvent != null) {
                    MyApp.getInstance().getUserInfo().setDistrict_id(chooseDistrictEvent.getDistrict().getValue());
                    MyApp.getInstance().getUserInfo().setReside_district(chooseDistrictEvent.getDistrict().getText());
                    MyApp.getInstance().getUserInfo().setProvince_id(chooseDistrictEvent.getProvince().getValue());
                    MyApp.getInstance().getUserInfo().setReside_province(chooseDistrictEvent.getProvince().getText());
                    MyApp.getInstance().getUserInfo().setCity_id(chooseDistrictEvent.getCity().getValue());
                    MyApp.getInstance().getUserInfo().setReside_city(chooseDistrictEvent.getCity().getText());
                    MyApp.getInstance().getUserInfo().setAddr(chooseDistrictEvent.getProvince().getText() + chooseDistrictEvent.getCity().getText() + chooseDistrictEvent.getDistrict().getText());
                }
                if (chooseGradeEvent != null) {
                    MyApp.getInstance().getUserInfo().setGrade(chooseGradeEvent.getGradeCondition().getGrade());
                }
                MyApp.getInstance().setUserInfo(MyApp.getInstance().getUserInfo());

                EventBus.getDefault().post(new UserInfoModifyEvent());
                ToastUtil.show(getString(R.string.success_submit));
                finish();
            }

            // On either error only the bar closes; the screen and the user's edits stay so they
            // can submit again.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so the bus holds no reference to this screen
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
