/*
 * Static entry points for IM setup and forced sign-out. initApp initialises the IM manager and
 * creates both message listeners, so live and chat messages start arriving. onKickOut posts
 * KickOutEvent, clears the user and posts LogoutEvent. It then tells the user why, through a
 * dialog on the top activity, or a toast when no usable activity exists.
 */
package com.renvolio.vt.skzg.common.qcloud;

import android.content.Context;
import android.content.DialogInterface;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.activity.LoginActivity;
import com.renvolio.vt.skzg.common.im.bean.IMMessageEvent;
import com.renvolio.vt.skzg.event.KickOutEvent;
import com.renvolio.vt.skzg.event.LogoutEvent;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.tencent.TIMManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 初始化IM/直播SDK，处理账号被迫下线
 */
public class InitBusinessHelper {

    /**
     * 初始化SDK并开始监听新消息（可重复调用）
     */
    public static void initApp(Context context) {
        Util.log("初始化IM/直播SDK");
        TIMManager.getInstance().init(context);
        // Each getInstance creates and registers its listener only on the first call, so later
        // initApp calls add no second listener.
        MessageEvent.getInstance();     //直播消息
        IMMessageEvent.getInstance();   //聊天消息
    }

    /**
     * 被踢下线或登录过期：先通知直播页退出房间（它们还要用当前用户），再清除用户，提示并去登录
     */
    public static void onKickOut(AccountStatus status) {
        // Order matters: KickOutEvent goes out while the user info is still set, and LogoutEvent
        // only after it has been cleared.
        EventBus.getDefault().post(new KickOutEvent());

        MyApp.getInstance().setUserInfo(null);
        EventBus.getDefault().post(new LogoutEvent());

        // Any status other than KICK_OUT, including null, gets the expired-login message.
        String content = status == AccountStatus.KICK_OUT
                ? "您的账号已在其他设备登录，请重新登录" : "登录已过期，请重新登录";
        final BaseActivity activity = MyApp.getInstance().getTopActivity();
        // A missing or finishing activity cannot host the dialog, so a toast is shown instead and
        // no login screen is opened.
        if (activity == null || activity.isFinishing()) {
            ToastUtil.show(content);
            return;
        }
        AlertWidget alertWidget = new AlertWidget(activity);
        alertWidget.setTitle("下线通知");
        alertWidget.setContent(content);
        // Not cancelable, so the only way out of the dialog is the button that opens
        // LoginActivity.
        alertWidget.setCancelable(false);
        alertWidget.setOKListener("重新登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(LoginActivity.class, null, false);
            }
        });
        alertWidget.show();
    }
}
