// Stand-in for the IM SDK 2.x conversation (com.tencent.TIMConversation): its messages (newest first) and draft are
// kept in memory from what this process sends; nothing arrives from others. Callbacks come later on the main thread.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<>();
    long lastSeq; // 最近一条消息的序号，会话排序用
    private TIMMessageDraft draft;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public boolean hasDraft() {
        return draft != null;
    }

    public TIMMessageDraft getDraft() {
        return draft;
    }

    /**
     * null clears it.
     */
    public void setDraft(TIMMessageDraft draft) {
        this.draft = draft;
    }

    /**
     * Needs a login; the message joins this conversation at once and the callback gets it back.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        send(msg, callBack, true);
    }

    /**
     * As sendMessage, but the message is not stored.
     */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        send(msg, callBack, false);
    }

    private void send(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack, boolean store) {
        TIMManager manager = TIMManager.getInstance();
        final String user = manager.getLoginUser();
        msg.conversation = this;
        msg.sender = user;
        msg.self = true;
        if (user.length() == 0) {
            manager.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                }
            });
            return;
        }
        if (store) {
            messages.add(0, msg);
            lastSeq = manager.nextSeq();
        }
        manager.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(msg);
            }
        });
    }

    /**
     * Up to count messages, newest first, older than last (null = from the newest).
     */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> callBack) {
        int start = 0;
        if (last != null) {
            int index = messages.indexOf(last);
            start = index < 0 ? messages.size() : index + 1;
        }
        final List<TIMMessage> result = new ArrayList<>(messages.subList(start, Math.min(messages.size(), start + Math.max(count, 0))));
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    /**
     * Up to count of the latest messages kept here, newest first, at once (no callback).
     */
    public List<TIMMessage> getLastMsgs(long count) {
        return new ArrayList<>(messages.subList(0, (int) Math.min(messages.size(), Math.max(count, 0))));
    }

    /**
     * Nothing arrives from others, so nothing is unread.
     */
    public void setReadMessage() {
    }

    /**
     * Nothing arrives from others, so nothing is unread.
     */
    public long getUnreadMessageNum() {
        return 0;
    }
}
