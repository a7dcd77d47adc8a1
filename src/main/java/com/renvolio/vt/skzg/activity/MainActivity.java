/*
 * Hosts the four bottom tabs, swapping their fragments in one container, and ties app-wide
 * services to the signed-in account. At start it registers with EventBus and binds the current
 * user id to push. It then selects the first tab, starts SKService if it is not running, attempts
 * an automatic IM login and asks the server for a newer version. LoginEvent rebinds push,
 * LogoutEvent pauses downloads and unbinds push, and CommonEvent switches tabs. A two-second timer
 * implements press-back-twice-to-exit, and onDestroy pauses downloads, unregisters from the bus
 * and cancels that timer.
 */
package com.renvolio.vt.skzg.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.SKService;
import com.renvolio.vt.skzg.common.VersionUpdate;
import com.renvolio.vt.skzg.event.CommonEvent;
import com.renvolio.vt.skzg.event.LoginEvent;
import com.renvolio.vt.skzg.event.LogoutEvent;
import com.renvolio.vt.skzg.fragment.ClassFragment;
import com.renvolio.vt.skzg.fragment.MainFragment;
import com.renvolio.vt.skzg.fragment.MyFragment;
import com.renvolio.vt.skzg.fragment.O2OAndOrganizationFragment;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.radiobtn.DrawRadioButton;
import com.renvolio.vt.skzg.view.radiobtn.NestRadioGroup;
import com.google.gson.Gson;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class MainActivity extends BaseActivity implements View.OnClickListener, NestRadioGroup.OnCheckedChangeListener {
    private DrawRadioButton radioBtnMain, radioBtnOneToOne, radioBtnClass, radioBtnMy; // 选课中心（首页）、1对1/机构、班级课程、我的
    private NestRadioGroup radioGroup;
    /**
     * The fragment currently shown; switchContent hides it before showing the next one, and Back
     * presses are offered to it first.
     */
    private BaseFragment currentFragment;
    /**
     * Each tab fragment is created lazily on its first selection and reused afterwards, so its
     * state survives tab switches.
     */
    private MainFragment mainFragment;                  // 首页
    private O2OAndOrganizationFragment o2OAndOrganizationFragment;  // 1对1/机构
    private ClassFragment classFragment;                // 班级课程
    private MyFragment myFragment;                      // 我的

    /**
     * One timer serves every exit countdown; it is cancelled in onDestroy, after which it cannot
     * schedule again.
     */
    private Timer timer = new Timer();
    /**
     * True during the two seconds after a first Back press; the scheduled timer task resets it to
     * false.
     */
    private boolean isQuit;
    private View lltToLesson;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        radioGroup = (NestRadioGroup) findViewById(R.id.radioGroup);
        radioBtnMain = (DrawRadioButton) findViewById(R.id.radioBtnMain);
        radioBtnOneToOne = (DrawRadioButton) findViewById(R.id.radioBtnOneToOne);
        radioBtnClass = (DrawRadioButton) findViewById(R.id.radioBtnClass);
        radioBtnMy = (DrawRadioButton) findViewById(R.id.radioBtnMy);

        lltToLesson = findViewById(R.id.lltToLesson);
    }

    @Override
    protected void setListeners() {
        radioGroup.setOnCheckedChangeListener(this);
        lltToLesson.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setToolbarVisible(false);

        EventBus.getDefault().register(this);

        // Binds push only if a user is already stored app-wide; otherwise binding waits for a
        // LoginEvent.
        bindAccount();

        // Checking the first tab fires onCheckedChanged, which creates and shows the main
        // fragment, but only if the group listener has already been attached.
        radioGroup.check(R.id.radioBtnMain);

        // Starts the background service only when Util.isServiceWork does not find one running
        // under its simple class name, so it is not started twice.
        if (!Util.isServiceWork(this, SKService.class.getSimpleName())) {
            startService(new Intent(this, SKService.class));
        }

        MyApp.getInstance().autoLoginIM();

        checkUpdateInfo();
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    private void checkUpdateInfo() {
        // Sends the installed version code as a query parameter; network and service failures are
        // silently ignored below.
        HttpRequest.get("https://www.lessons.example/ecourse/client/version/android?versionCode=" + Util.getVersionCode(), null, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
                    @Override
                    public void onNetError(String url, int code) {

                    }

                    @Override
                    public void onSuccess(String url, String data) {
                        try {
                            // The payload is nested: the body's "data" string is parsed again by
                            // Gson into UpdateInfo, and VersionUpdate decides what to offer.
                            // Malformed JSON is only printed.
                            JSONObject object = new JSONObject(data);
                            VersionUpdate.UpdateInfo updateInfo = new Gson().fromJson(object.getString("data"), VersionUpdate.UpdateInfo.class);

                            VersionUpdate versionUpdate = new VersionUpdate(updateInfo);
                            versionUpdate.checkNewVersion();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {

                    }
                });

        Util.log("=========检查更新开始==========");
    }

    /**
     * Shows toFragment in the frameLayout container and hides the previous fragment instead of
     * replacing it, so views are kept. Each fragment is added only once, and passing null or the
     * current fragment does nothing. commitAllowingStateLoss lets this run even after state has
     * been saved.
     */
    public void switchContent(BaseFragment toFragment) {
        if (toFragment != currentFragment && toFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if (!toFragment.isAdded()) {
                transaction.add(R.id.frameLayout, toFragment);
            }
            transaction.show(toFragment);

            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.commitAllowingStateLoss();
            currentFragment = toFragment;
        }
    }

    @Override
    public void onCheckedChanged(NestRadioGroup group, int checkedId) {
        // radioBtnMain is null until initViews runs, so any check event before that is ignored.
        if (radioBtnMain != null) {
            BaseFragment fragment = null;
            switch (checkedId) {
                case R.id.radioBtnMain:// 选课中心（首页）
                    // Returns without switching unless the button for checkedId is actually
                    // checked. For example, radioBtnClass checked builds or reuses classFragment
                    // and then switches to it.
                    if (radioBtnMain.isChecked()) {
                        if (mainFragment == null) {
                            mainFragment = new MainFragment();
                        } else {
                            // Only a reused fragment is told it is visible again here; a newly
                            // created one gets no such call.
                            mainFragment.setUserVisibleHint(true);
                        }
                        fragment = mainFragment;
                        break;
                    }
                    return;
                case R.id.radioBtnOneToOne:// 1对1/机构
                    if (radioBtnOneToOne.isChecked()) {
                        if (o2OAndOrganizationFragment == null) {
                            o2OAndOrganizationFragment = new O2OAndOrganizationFragment();
                        } else {
                            o2OAndOrganizationFragment.setUserVisibleHint(true);
                        }
                        fragment = o2OAndOrganizationFragment;
                        break;
                    }
                    return;
                case R.id.radioBtnClass:// 班级课程
                    if (radioBtnClass.isChecked()) {
                        if (classFragment == null) {
                            classFragment = new ClassFragment();
                        } else {
                            classFragment.setUserVisibleHint(true);
                        }
                        fragment = classFragment;
                        break;
                    }
                    return;
                case R.id.radioBtnMy:// 我的
                    if (radioBtnMy.isChecked()) {
                        if (myFragment == null) {
                            myFragment = new MyFragment();
                        } else {
                            myFragment.setUserVisibleHint(true);
                        }
                        fragment = myFragment;
                        break;
                    }
                    return;
            }

            switchContent(fragment);
        }
    }

    @Override
    public void onBackPressed() {
        // The visible fragment gets the first chance to consume Back; the exit logic runs only
        // when it returns false or when no fragment is shown.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            // The first press sets isQuit and shows a toast. A second press within 2000 ms
            // finishes through super; otherwise the task clears isQuit and the sequence starts
            // over.
            if (!isQuit) {
                isQuit = true;
                ToastUtil.show("再按一次退出应用！");
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };
                timer.schedule(task, 2000);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lltToLesson:
                // The today's-lessons screen opens only when isLogin returns true; otherwise this
                // tap does nothing here.
                if (isLogin()) {
                    startActivity(TodayLessonsActivity.class, null, false);
                }
                break;
        }
    }

    /**
     * Restores the tasks DownloadManager records as downloading, then pauses each one and
     * unregisters the listener keyed by that task's progress tag.
     */
    private void pauseAllTaskAndUnRegisterListeners() {
        DownloadTask task;
        Progress progress;
        OkDownload.getInstance();
        List<DownloadTask> downloadTaskList = OkDownload.restore(DownloadManager.getInstance().getDownloading());
        Util.log("downloadTaskList:" + downloadTaskList);
        // A null or empty list skips the loop entirely.
        if (ValidatorUtil.isValidList(downloadTaskList)) {
            for (DownloadTask downloadTask : downloadTaskList) {
                progress = downloadTask.progress;
                Util.log("progress:" + progress);
                task = downloadTask;
                if (task != null) {
                    task.pause();
                    task.unRegister(progress.tag);
                }
            }
        }
    }

    @Subscribe
    public void onLogoutEvent(final LogoutEvent event) {
        // On logout, downloads are paused before the push account is removed.
        pauseAllTaskAndUnRegisterListeners();
        delAccount();
    }

    private void delAccount() {
        Util.log("===解除当前账号绑定===");
        // Removes all accounts bound to this device's push registration; the outcome is only
        // logged.
        XGPushManager.delAllAccount(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Util.log("解除绑定账号成功：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Util.log("解除绑定账号失败：" + msg);
            }
        });
    }

    @Subscribe
    public void onLoginEvent(final LoginEvent event) {
        bindAccount();
    }

    private void bindAccount() {
        if (MyApp.getInstance().getUserInfo() != null) {
            // Binds the push registration to the user id so pushes can target this user; success
            // and failure are only logged.
            XGPushManager.registerPush(this, MyApp.getInstance().getUserInfo().getId(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    Util.log("绑定账号成功：" + data);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Util.log("绑定账号失败：" + msg);
                }
            });
        }
    }

    @Subscribe
    public void onChooseLessonEvent(final CommonEvent event) {
        // Event codes select tabs: 1 checks the one-to-one/organisation tab and 2 the class-course
        // tab, each going through onCheckedChanged; any other value does nothing.
        switch (event.getEvent()) {
            case 1:
                this.radioGroup.check(R.id.radioBtnOneToOne);
                break;
            case 2:
                this.radioGroup.check(R.id.radioBtnClass);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Downloads are paused and their listeners removed as the screen goes away, before it
        // leaves the bus and stops the exit timer.
        pauseAllTaskAndUnRegisterListeners();
        EventBus.getDefault().unregister(this);
        timer.cancel();
    }
}
