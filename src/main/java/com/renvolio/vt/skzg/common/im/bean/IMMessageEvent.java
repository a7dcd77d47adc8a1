/*
 * Process-wide singleton that registers itself with the IM manager when created. It turns each
 * incoming message into one Observable notification, in arrival order. onNewMessage is public, so
 * callers can push null to make observers refresh without a new message.
 */
package com.renvolio.vt.skzg.common.im.bean;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * 聊天新消息通知：监听IM新消息，通知观察者（ChatPresenter、ConversationPresenter）
 */
public class IMMessageEvent extends Observable implements TIMMessageListener {

    private static IMMessageEvent instance;

    private IMMessageEvent() {
        TIMManager.getInstance().addMessageListener(this);
    }

    /**
     * synchronized keeps two threads from each creating an instance and registering a second
     * listener.
     */
    public static synchronized IMMessageEvent getInstance() {
        if (instance == null) {
            instance = new IMMessageEvent();
        }
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage item : list) {
            onNewMessage(item);
        }
        // 不拦截，其他监听者（直播MessageEvent）也收到
        return false;
    }

    /**
     * 通知观察者；message为null表示只需刷新
     */
    public void onNewMessage(TIMMessage message) {
        // Without setChanged, notifyObservers does nothing.
        setChanged();
        notifyObservers(message);
    }
}
