/*
 * Shows the settings screen: cache size, video clarity, a switch for use off Wi-Fi, and a logout
 * button shown only when user info exists. Preferences are read from and written straight to the
 * MyApp singleton, so other screens see changes at once. Row clicks open the about page, the user
 * agreement in a web view, a clarity menu, or confirmation dialogs for clearing the cache and
 * logging out. Logout first ends the IM session, and only in the callback clears user info and
 * posts a LogoutEvent.
 */
package com.renvolio.vt.skzg.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.common.Const;
import com.renvolio.vt.skzg.event.LogoutEvent;
import com.renvolio.vt.skzg.util.FileUtil;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.tencent.ilivesdk.ILiveCallBack;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Button btnLogout;
    private RelativeLayout rltClearCache, rltClarity, rltFeedback, rltProtocol, rltAbout;
    private TextView txtCache, txtClarity;
    private Switch switchUnWifi;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        rltClearCache = (RelativeLayout) findViewById(R.id.rltClearCache);
        txtCache = (TextView) findViewById(R.id.txtCache);
        rltClarity = (RelativeLayout) findViewById(R.id.rltClarity);
        txtClarity = (TextView) findViewById(R.id.txtClarity);
        switchUnWifi = (Switch) findViewById(R.id.switchUnWifi);
        rltFeedback = (RelativeLayout) findViewById(R.id.rltFeedback);
        rltProtocol = (RelativeLayout) findViewById(R.id.rltProtocol);
        rltAbout = (RelativeLayout) findViewById(R.id.rltAbout);
        btnLogout = (Button) findViewById(R.id.btnLogout);
    }

    @Override
    protected void setListeners() {
        btnLogout.setOnClickListener(this);
        rltClarity.setOnClickListener(this);
        rltClearCache.setOnClickListener(this);
        rltAbout.setOnClickListener(this);
        rltProtocol.setOnClickListener(this);
        // Each toggle is stored in MyApp immediately, with no save step.
        switchUnWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyApp.getInstance().setUnWifiUse(isChecked);
            }
        });
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_setting);
        showBackImgLeft();
        // The listener is already attached, so this call can fire it. That only stores back the
        // value just read.
        switchUnWifi.setChecked(MyApp.getInstance().isUnWifiUse());
        if (MyApp.getInstance().getUserInfo() != null) {
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            btnLogout.setVisibility(View.GONE);
        }
        //加载缓存大小
        TextViewWriterUtil.writeValue(txtCache, FileUtil.getInstance().getCacheFileSize());
        loadClarityTxt();
    }

    /**
     * Maps the stored clarity code to its label: "HD" to CLARITY_NAMES[0], "LD" to CLARITY_NAMES[2], anything
     * else, including "SD", to CLARITY_NAMES[1].
     */
    private void loadClarityTxt() {
        String clarity;
        // getClarity must not return null, since a switch on a null String throws
        // NullPointerException.
        switch (MyApp.getInstance().getClarity()) {
            case "HD":
                clarity = Const.CLARITY_NAMES[0];
                break;
            case "LD":
                clarity = Const.CLARITY_NAMES[2];
                break;
            default:
                clarity = Const.CLARITY_NAMES[1];
                break;
        }
        TextViewWriterUtil.writeValue(txtClarity, clarity);
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    private void showClarityDialog() {
        AlertWidget alertWidget = new AlertWidget(this);
        // The order here must match the labels in Const.CLARITY_NAMES, because the tapped menu index picks
        // the code from this array.
        final String[] clarities = {"HD", "SD", "LD"};
        // The menu lists the labels, and "which" is the index of the tapped one.
        alertWidget.setMenu(Const.CLARITY_NAMES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApp.getInstance().setClarity(clarities[which]);
                // Refreshes the label from the newly stored code rather than from the tapped text.
                loadClarityTxt();
            }
        });
        alertWidget.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rltAbout:
                startActivity(AboutActivity.class, null, false);
                break;
            case R.id.btnLogout:
                alertLogout();
                break;
            case R.id.rltProtocol:
                Bundle bundle = new Bundle();
                // WebActivity receives the agreement page address under the "url" key.
                bundle.putString("url", "http://www.school.example/uc/agreement/user");
                startActivity(WebActivity.class, bundle, false);
                break;
            case R.id.rltClarity:
                showClarityDialog();
                break;
            case R.id.rltClearCache:
                alertClearCache();
                break;
        }
    }

    private void alertClearCache() {
        // The dialog appears only when the displayed size text passes isValidString. Otherwise a
        // toast says there is no cache to clear.
        if (ValidatorUtil.isValidString(txtCache.getText().toString().trim())) {
            AlertWidget alertWidget = new AlertWidget(this);
            alertWidget.setTitle(getString(R.string.txt_clear_cache));
            alertWidget.setContent("确认清除缓存吗？");
            alertWidget.setOKListenerWithCancelDefault(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ToastUtil.show("清除中...");
                    // Clearing runs on the calling thread between the two toasts, so the size
                    // label is re-read only after it returns.
                    FileUtil.getInstance().clearAllCache();
                    ToastUtil.show("清除完成！");
                    //加载缓存大小
                    TextViewWriterUtil.writeValue(txtCache, FileUtil.getInstance().getCacheFileSize());
                }
            });
            alertWidget.show();
        } else {
            ToastUtil.show("暂时没有需要清除的缓存！");
        }
    }

    private void alertLogout() {
        AlertWidget alertWidget = new AlertWidget(this);
        alertWidget.setTitle(getString(R.string.txt_logout));
        alertWidget.setContent("确认退出吗？");
        alertWidget.setOKListenerWithCancelDefault(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showBar(false);
                // User state stays set until the IM logout reports back through this callback.
                MyApp.getInstance().logoutIM(new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        closeBar();
                        // User info is cleared first, then LogoutEvent is posted to any
                        // subscribers, then the button is hidden and the screen closes.
                        MyApp.getInstance().setUserInfo(null);
                        EventBus.getDefault().post(new LogoutEvent());
                        btnLogout.setVisibility(View.GONE);
                        finish();
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        closeBar();
                        // Error code 8009 gets the same cleanup as success, except the screen
                        // stays open. Any other error shows its message and leaves the user logged
                        // in.
                        if (errCode == 8009) {
                            MyApp.getInstance().setUserInfo(null);
                            EventBus.getDefault().post(new LogoutEvent());
                            btnLogout.setVisibility(View.GONE);
                        } else {
                            ToastUtil.show(errMsg);
                        }
                    }
                });
            }
        });
        alertWidget.show();
    }
}
