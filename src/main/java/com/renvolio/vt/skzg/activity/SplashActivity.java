/*
 * Entry screen that starts statistics collection, closes itself when the app is already running,
 * and otherwise starts the permission check through MainPermissionHelper. Granted permissions lead
 * to push registration and, after a 2.5 second delay, to MainActivity. A cancelled permission
 * prompt closes the splash, and the back key is ignored throughout.
 */
package com.renvolio.vt.skzg.activity;

import android.content.Intent;
import android.os.Handler;

import com.baidu.mobstat.StatService;
import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.presenters.MainPermissionHelper;
import com.renvolio.vt.skzg.presenters.viewinterface.RequestPermissionViewP;
import com.renvolio.vt.skzg.util.Util;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * 启动界面
 */
public class SplashActivity extends BaseActivity implements RequestPermissionViewP {
    private MainPermissionHelper mainPermissionHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {
        //注册百度统计
        StatService.start(this);

        Util.log("===========被打开了应用==========");
        //判断是否已经启动应用
        if (MyApp.getInstance().getActivityCount() > 1) {
            // Reached when more than one activity is alive, meaning the app is already running.
            // This duplicate splash closes instead of restarting the flow.
            Util.log("应用已启动，关闭中...");
            finish();
        } else if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // This flag is set when the launch only brought an existing task forward, so this
            // splash closes too.
            Util.log("应用在后台，关闭中...");
            finish();
        } else {
            // Only a fresh start reaches the permission check. The helper receives this activity
            // as its RequestPermissionViewP, whose callbacks below carry the flow on.
            Util.log("==============申请权限==============");
            mainPermissionHelper = new MainPermissionHelper(this, this);
            setRequestPermissionHelper(mainPermissionHelper);
            mainPermissionHelper.checkPermissions();
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }


    @Override
    public void onPermissionRequestSuccess() {
        //开始订阅
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Util.log("注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Util.log("注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
        // Navigation does not wait for push registration, whose outcome is only logged.
        Util.log("=============onPermissionRequestSuccess=============");
        // The 2500 ms delay keeps the splash on screen before MainActivity opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              startActivity(MainActivity.class, null, true);

            }
        }, 2500);

    }

    @Override
    public void onRequestPermissionAlertCancelled() {
        Util.log("=============onRequestPermissionAlertCancelled=============");
        finish();
    }

    @Override
    public boolean isShowTitleInit() {
        return false;
    }

    /**
     * Empty, so back cannot leave the splash while permissions are requested or the delayed start
     * is pending.
     */
    @Override
    public void onBackPressed() {

    }

}
