/*
 * Shows the signed-in user's avatar, nickname and masked phone number, and opens a screen to edit
 * each of them. initData closes the screen at once when MyApp holds no user info. Otherwise it
 * fills the views from that user info and registers with the default EventBus, so each
 * UserInfoModifyEvent fills them again. onDestroy unregisters from the bus. Taps on the four rows
 * all go through the one onClick, which opens the matching edit screen.
 */
package com.renvolio.vt.skzg.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.event.UserInfoModifyEvent;
import com.renvolio.vt.skzg.util.StringUtil;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.view.shape_imgview.CustomShapeImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserInfoSettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rltHeadPortrait;
    private CustomShapeImageView imgHeadPortrait;
    private RelativeLayout rltUserInfo;
    private TextView txtNickname;
    private RelativeLayout rltLoginPwd;
    private RelativeLayout rltPhone;
    private TextView txtPhone;
    private LinearLayout lltPopHead;
    /**
     * Created in initData only after the user-info check passes; initView relies on it being
     * non-null.
     */
    private ImageLoader imageLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info_setting;
    }

    @Override
    protected void initViews() {
        rltHeadPortrait = (RelativeLayout) findViewById(R.id.rltHeadPortrait);
        imgHeadPortrait = (CustomShapeImageView) findViewById(R.id.imgHeadPortrait);
        rltUserInfo = (RelativeLayout) findViewById(R.id.rltUserInfo);
        txtNickname = (TextView) findViewById(R.id.txtNickname);
        rltLoginPwd = (RelativeLayout) findViewById(R.id.rltLoginPwd);
        rltPhone = (RelativeLayout) findViewById(R.id.rltPhone);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
    }

    @Override
    protected void setListeners() {
        rltHeadPortrait.setOnClickListener(this);
        rltUserInfo.setOnClickListener(this);
        rltLoginPwd.setOnClickListener(this);
        rltPhone.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Every later step reads getUserInfo() without a null check, so a missing user ends the
        // screen before any view is filled or any bus registration is made.
        if (MyApp.getInstance().getUserInfo() == null) {
            UserInfoSettingActivity.this.finish();
        } else {
            imageLoader = new ImageLoader(this);
            setTitleText(R.string.txt_user_info_setting);
            showBackImgLeft();
            initView();

            // Registration comes after the first initView, so a modify event can only refresh the
            // screen once the views and imageLoader exist.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {
    }

    private void initView() {
        // Avatar and signature are handed to the loader together; how the signature is used is
        // left to ImageLoader.
        imageLoader.loadHeadPortrait(imgHeadPortrait, MyApp.getInstance().getUserInfo().getAvatar(), MyApp.getInstance().getUserInfo().getSignature());
        TextViewWriterUtil.writeValue(txtNickname, MyApp.getInstance().getUserInfo().getNickname());
        // The phone number goes through StringUtil.hidePhoneNumber first, so this screen only
        // writes the masked form to the view.
        TextViewWriterUtil.writeValue(txtPhone, StringUtil.hidePhoneNumber(MyApp.getInstance().getUserInfo().getPhone()));

    }

    /**
     * Called by EventBus when a UserInfoModifyEvent is posted; the event object itself is not
     * read, and the global user info is read again instead.
     */
    @Subscribe
    public void onUserInfoModifyEvent(UserInfoModifyEvent userInfoModifyEvent) {
        initView();
    }

    @Override
    public void onClick(View view) {
        // Each row id opens its own edit screen, and every launch passes no extras.
        switch (view.getId()) {
            case R.id.rltHeadPortrait:
                startActivity(ChooseHeadPortraitActivity.class, null, false);
                break;
            case R.id.rltUserInfo:
                startActivity(UserInfoActivity.class, null, false);
                break;
            case R.id.rltLoginPwd:
                startActivity(ModifyLoginPasswordActivity.class, null, false);
                break;
            case R.id.rltPhone:
                startActivity(ModifyBindPhoneStepOneActivity.class, null, false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration is skipped when initData finishes early, so this call may find the activity
        // not registered; any exception here is printed and does not escape onDestroy.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
