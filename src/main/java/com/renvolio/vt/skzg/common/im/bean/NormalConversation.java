/*
 * One-to-one conversation entry wrapping a TIMConversation. The peer, the type and the most recent
 * message are captured at construction, while the unread count is read from the wrapped
 * conversation on each call. setLastMessage can replace the last message later, which changes both
 * the list order and the shown summary.
 */
package com.renvolio.vt.skzg.common.im.bean;

import android.content.Context;

import com.renvolio.vt.skzg.common.im.activity.ChatActivity;
import com.renvolio.vt.skzg.common.im.msg.Message;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.tencent.TIMConversation;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;

import java.util.List;

/**
 * 普通会话（单聊）：名称取对方昵称，没有则用对方ID
 */
public class NormalConversation extends Conversation {

    private TIMConversation conversation;
    /**
     * Null when the conversation had no last message or that message had no elements; the time
     * then reads 0 and the summary is empty.
     */
    private Message lastMessage;

    public NormalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        this.identify = conversation.getPeer();
        this.type = conversation.getType();
        // The name starts as the peer ID; the profile constructor may overwrite it.
        this.name = identify;
        // 会话列表重建时（reInitView）最后一条消息不丢
        List<TIMMessage> lastMsgs = conversation.getLastMsgs(1);
        // Only one message is requested, so the list holds at most the newest.
        if (!lastMsgs.isEmpty()) {
            this.lastMessage = MessageFactory.getMessage(lastMsgs.get(0));
        }
    }

    public NormalConversation(TIMConversation conversation, TIMUserProfile profile) {
        this(conversation);
        // A null profile or an empty nickname keeps the peer ID as the name.
        if (profile != null && ValidatorUtil.isValidString(profile.getNickName())) {
            this.name = profile.getNickName();
        }
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public long getLastMessageTime() {
        // The time comes from the wrapped TIMMessage's timestamp, which Conversation.compareTo
        // sorts on.
        return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    @Override
    public String getLastMessageSummary() {
        return lastMessage == null ? "" : lastMessage.getSummary();
    }

    @Override
    public long getUnreadNum() {
        return conversation.getUnreadMessageNum();
    }

    @Override
    public void navToDetail(Context context) {
        ChatActivity.navToChat(context, identify, type);
    }
}
