/*
 * Application object that sets up shared services at startup: the HTTP client behind OkGo, the
 * download pool, statistics, the Glide disk cache, settings and a network-change receiver. It
 * registers itself on EventBus. It holds the logged-in user as a static cache backed by the
 * "user_info" XML store, drives IM login with a bounded automatic retry, and keeps a stack of live
 * activities for lookup and bulk finishing. After a login event, a forced-offline listener routes
 * kick-out and expiry to InitBusinessHelper.
 */
package com.renvolio.vt.skzg;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.renvolio.vt.skzg.activity.MainActivity;
import com.renvolio.vt.skzg.activity.SplashActivity;
import com.renvolio.vt.skzg.bean.qcloud.UserInfo;
import com.renvolio.vt.skzg.common.ConnectionChangeReceiver;
import com.renvolio.vt.skzg.common.CrashHandler;
import com.renvolio.vt.skzg.common.qcloud.AccountStatus;
import com.renvolio.vt.skzg.common.qcloud.InitBusinessHelper;
import com.renvolio.vt.skzg.common.qcloud.LoginHelper;
import com.renvolio.vt.skzg.event.CommonEvent;
import com.renvolio.vt.skzg.event.IMLoginEvent;
import com.renvolio.vt.skzg.event.LoginEvent;
import com.renvolio.vt.skzg.util.FileUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.util.XmlUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyApp extends Application {

    private CrashHandler crashHandler;
    /**
     * Set first in onCreate, so getInstance returns null before the application is created.
     */
    private static MyApp INSTANCE;
    private static boolean isUnWifiUse;
    private ConnectionChangeReceiver netWorkStateReceiver;
    /**
     * Created lazily by addActivity; the newest activity is the last element.
     */
    private Stack<Activity> stackActivity;
    private static UserInfo userInfo;
    private static final int TIMEOUT = 8000;
    private static OkHttpClient okHttpClient;
    private LoginHelper loginHelper;
    /**
     * Counts consecutive automatic IM login failures and is reset to 0 on success or when retrying
     * stops.
     */
    private int reAutoLoginTimes = 0;
    private static final int MAX_RE_AUTO_LOGIN_TIMES = 3;//最大重新登录次数
    /**
     * Null means not yet computed; syncIsDebug fills it once from the application flags.
     */
    private Boolean isDebug = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first because later steps, including InitBusinessHelper.initApp, reach the
        // application through getInstance.
        INSTANCE = this;
        syncIsDebug(this);
        // OkGo uses the shared client, so its requests get the 8000 ms timeouts built in
        // getOkInstance.
        OkGo.getInstance().init(this).setOkHttpClient(getOkInstance());
        // Caps concurrent downloads at two core threads.
        OkDownload.getInstance().getThreadPool().setCorePoolSize(2);//最大下载任务
        StatService.setOn(this, 1);
        initGlide();
        initSetting();
        registerNetWorkStateReceiver();
        loginHelper = new LoginHelper();
        // Registration lets the @Subscribe handlers below receive events for the whole life of the
        // process.
        EventBus.getDefault().register(this);
        InitBusinessHelper.initApp(getInstance().getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the extra dex files before any code in them can be loaded.
        MultiDex.install(base);
    }

    public boolean isDebug() {
        // Before onCreate has run syncIsDebug, this reports false.
        return isDebug == null ? false : isDebug;
    }

    private void syncIsDebug(Context context) {
        if (isDebug == null) {
            isDebug = (context.getApplicationInfo() != null &&
                    (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    /**
     * 获取应用配置
     */
    private void initSetting() {
        // Loads the cellular-use flag into a static field so isUnWifiUse can answer without
        // reading storage.
        isUnWifiUse = new XmlUtil("setting").getBoolean("un_wifi_use");
    }

    /**
     * 异常信息收集
     */
    private void initCrashHandler() {
        // Installs the crash handler, which writes logs to the crash path from FileUtil and
        // restarts through SplashActivity.
        crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        CrashHandler.setLogPath(FileUtil.getInstance().getCrashPathName());
        crashHandler.setRestartClass(SplashActivity.class);
    }

    public static MyApp getInstance() {

        return INSTANCE;
    }

    /**
     * 初始化网络
     */
    public OkHttpClient getOkInstance() {
        // Double-checked creation under a lock on OkHttpClient.class, so concurrent first calls
        // build only one client. Read, write and connect timeouts are each 8000 ms, that is 8
        // seconds.
        if (null == okHttpClient) {
            synchronized (OkHttpClient.class) {
                if (null == okHttpClient) {
                    okHttpClient = new OkHttpClient.Builder()
                            .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                            .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                            .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                            .build();
                }
            }
        }

        return okHttpClient;
    }

    /**
     * 初始化Glide磁盘缓存目录
     */
    private void initGlide() {
        GlideBuilder builder = new GlideBuilder(this);
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // The cache directory comes from FileUtil with a limit of 1024 * 1024 * 1024
                // bytes, i.e. 1 GiB.
                return DiskLruCacheWrapper.get(FileUtil.getInstance().getImgCacheFile(), 1024 * 1024 * 1024);
            }
        });
        Glide.setup(builder);
    }

    public UserInfo getUserInfo() {
        // The cache is loaded from the XML store on first use. If the stored JSON is not valid,
        // the user stays null and the store is read again on the next call.
        if (null == userInfo) {
            String json = new XmlUtil("user_info").getString("user_info");
            if (ValidatorUtil.isValidString(json))
                userInfo = new Gson().fromJson(json, UserInfo.class);
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo user) {
        XmlUtil xml = new XmlUtil("user_info");
        // A null user clears the whole "user_info" store. The static cache always takes the new
        // value.
        if (user != null)
            xml.put("user_info", new Gson().toJson(user));
        else
            xml.clear();
        userInfo = user;
    }

    public void loginIM(String identifier, String userSig, ILiveCallBack back) {
        loginHelper.iLiveLogin(identifier, userSig, back);
    }

    public void loginIM(ILiveCallBack back) {
        // With no stored user, nothing is sent and the callback is never invoked.
        if (getUserInfo() != null) {
            loginHelper.iLiveLogin(getUserInfo().getId(), getUserInfo().getQcUserSig(), back);
        }
    }

    public void logoutIM(ILiveCallBack back) {
        loginHelper.iLiveLogout(back);
    }

    public boolean isIMLogin() {
        return loginHelper.isLogin();
    }

    public void autoLoginIM() {
        // Attempts only when IM is not already logged in, a user is stored and the network is up;
        // each retry re-checks these conditions.
        if (!isIMLogin() && getUserInfo() != null && Util.isNetworkConnected()) {
            Util.log("自动登陆中...");
            loginIM(getUserInfo().getId(), getUserInfo().getQcUserSig(), new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    Util.log("登录成功！");
                    reAutoLoginTimes = 0;
                    EventBus.getDefault().post(new IMLoginEvent());
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Util.log("登录失败：" + module + "||" + errCode + "||" + errMsg);
                    if (Util.isNetworkConnected()) {
                        // The counter rises before the comparison, so a first failure retries as
                        // attempt 1. After the fourth consecutive failure it reaches 4, exceeds 3,
                        // and is reset with no further retry. Losing the network also stops
                        // retries and resets it.
                        if (++reAutoLoginTimes <= MAX_RE_AUTO_LOGIN_TIMES) {
                            Util.log("重试" + reAutoLoginTimes + "次");
                            MyApp.this.autoLoginIM();
                        } else {
                            reAutoLoginTimes = 0;
                        }
                    } else {
                        reAutoLoginTimes = 0;
                    }
                }
            });
        }
    }

    /**
     * 获得栈内活动个数
     */
    public int getActivityCount() {
        return stackActivity != null ? stackActivity.size() : 0;
    }

    /**
     * 获取顶层的Activity
     */
    public BaseActivity getTopActivity() {
        // The top entry is cast to BaseActivity, so callers rely on the newest activity being one.
        if (stackActivity == null || stackActivity.size() <= 0) {
            return null;
        }
        return (BaseActivity) stackActivity.get(stackActivity.size() - 1);
    }

    /**
     * 将Activity添加到栈内
     */
    public void addActivity(Activity activity) {
        // Null activities are ignored; duplicates are pushed again.
        if (stackActivity == null) {
            stackActivity = new Stack<Activity>();
        }
        if (activity != null) {
            stackActivity.add(activity);
        }
    }

    /**
     * 移除Activity
     */
    public void removeActivity(Activity activity) {
        if (stackActivity != null && activity != null) {
            stackActivity.remove(activity);
        }
    }

    /**
     * 移除除MainActivity外的所有Activity
     */
    public void removeAllActivityWithoutMain() {
        // Targets are collected first and removed afterwards, because removing from the stack
        // while iterating over it would fail.
        List<Activity> listActs = new ArrayList<>();
        if (stackActivity != null) {
            for (Activity activity : stackActivity) {
                try {
                    if (!(activity instanceof MainActivity)) {
                        listActs.add(activity);
                    }
                } catch (Exception e) {
                    listActs.add(activity);
                }
            }
        }
        // Each collected activity is finished and taken off the stack, leaving only MainActivity
        // instances.
        if (ValidatorUtil.isValidList(listActs)) {
            for (Activity activity : listActs) {
                activity.finish();
                stackActivity.remove(activity);
            }
            listActs.clear();
        }
    }

    /**
     * 移除所有Activity
     */
    public void removeAllActivity() {
        if (stackActivity != null) {
            // Finishes in stack order, oldest first, then empties the stack.
            for (Activity activity : stackActivity) {
                activity.finish();
            }
            stackActivity.clear();
        }
    }

    /**
     * 注册网络状态变化监听
     */
    private void registerNetWorkStateReceiver() {
        // One receiver is reused and registered for connectivity changes.
        if (null == netWorkStateReceiver)
            netWorkStateReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, filter);
    }

    public boolean isUnWifiUse() {
        return isUnWifiUse;
    }

    /**
     * 设置是否允许非Wifi网络下使用
     */
    public void setUnWifiUse(boolean unWifiUse) {
        isUnWifiUse = unWifiUse;
        new XmlUtil("setting").put("un_wifi_use", unWifiUse);
    }

    /**
     * 视频清晰度
     */
    public void setClarity(String clarity) {
        new XmlUtil("setting").put("clarity", clarity);
    }

    public String getClarity() {
        // Returns "SD" when no clarity has been stored.
        return new XmlUtil("setting").getString("clarity", "SD");
    }

    /**
     * 取消执行中的请求
     *
     * @param tag
     */
    public void cancelByTag(String tag) {
        // Cancels only after the shared client exists, which onCreate ensures through
        // getOkInstance.
        if (null != tag && null != okHttpClient)
            OkGo.getInstance().cancelTag(tag);
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////Event消息统一处理//////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        // Code 3 sets the cached user's role to 0 and persists it. It acts only on a user already
        // loaded into memory, because it reads the static field and not getUserInfo.
        switch (event.getEvent()) {
            case 3:
                if (userInfo != null) {
                    userInfo.setRole(0);
                    setUserInfo(userInfo);
                }
                break;
        }
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // With a stored user, installs a forced-offline listener on the live login manager. Only
        // codes 8050 and 8051 reach InitBusinessHelper, with KICK_OUT and EXPIRE; other codes are
        // only logged.
        if (getUserInfo() != null) {
            ILiveLoginManager.getInstance().setUserStatusListener(new ILiveLoginManager.TILVBStatusListener() {
                @Override
                public void onForceOffline(int error, String message) {
                    Util.log("onForceOffline错误：" + error + "||" + message);
                    switch (error) {
                        case 8050://被踢了
                            Util.log("=============被踢了===============");
                            InitBusinessHelper.onKickOut(AccountStatus.KICK_OUT);
                            break;
                        case 8051://过期了
                            Util.log("=============过期了===============");
                            InitBusinessHelper.onKickOut(AccountStatus.EXPIRE);
                            break;
                    }
                }
            });
        }
    }

    @Subscribe
    public void onIMLoginEvent(IMLoginEvent event) {
        // Installs the same forced-offline handling after an IM login, which autoLoginIM posts
        // when it succeeds.
        if (getUserInfo() != null) {
            ILiveLoginManager.getInstance().setUserStatusListener(new ILiveLoginManager.TILVBStatusListener() {
                @Override
                public void onForceOffline(int error, String message) {
                    Util.log("onForceOffline错误：" + error + "||" + message);
                    switch (error) {
                        case 8050://被踢了
                            Util.log("=============被踢了===============");
                            InitBusinessHelper.onKickOut(AccountStatus.KICK_OUT);
                            break;
                        case 8051://过期了
                            Util.log("=============过期了===============");
                            InitBusinessHelper.onKickOut(AccountStatus.EXPIRE);
                            break;
                    }
                }
            });
        }
    }
}
