/*
 * Process-wide IM listener for live rooms that splits each incoming message by element and posts
 * the pieces as SxbMsgInfo objects on the default EventBus. Each text element becomes its own text
 * entry, carrying the sender ID and profile and, when the message has a conversation, the target
 * type and ID. A message with any non-text element is also posted once, whole, as an other entry.
 * Returning false lets the chat listener see every message too.
 */
package com.renvolio.vt.skzg.common.qcloud;

import com.renvolio.vt.skzg.util.Util;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.livesdk.ILVText;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 直播消息分发：监听IM新消息，转成SxbMsgInfo经EventBus发给LiveHelper、PublicClassLiveHelper
 */
public class MessageEvent implements TIMMessageListener {

    /**
     * Values for SxbMsgInfo.msgType. data is an ILVText for text entries and the TIMMessage itself
     * for other entries.
     */
    public static final int MSG_TYPE_TEXT = 0;      //文本消息 ILVText
    public static final int MSG_TYPE_CMD = 1;       //自定义命令 ILVCustomCmd
    public static final int MSG_TYPE_OTHER = 2;     //其他消息（系统通知等） TIMMessage

    /**
     * Created on the first getInstance call, which also registers it as a message listener.
     */
    private static MessageEvent messageEvent;

    /**
     * 消息实体
     */
    public static class SxbMsgInfo {
        public int msgType;
        public Object data;
        public String senderId;
        public TIMUserProfile profile;

        public SxbMsgInfo(int msgType, Object data, String senderId, TIMUserProfile profile) {
            this.msgType = msgType;
            this.data = data;
            this.senderId = senderId;
            this.profile = profile;
        }

        @Override
        public String toString() {
            // The profile is left out of the string.
            return "SxbMsgInfo{" +
                    "msgType=" + msgType +
                    ", data=" + data +
                    ", senderId='" + senderId + '\'' +
                    '}';
        }
    }

    private MessageEvent() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static MessageEvent getInstance() {
        if (messageEvent == null) {
            messageEvent = new MessageEvent();
        }
        return messageEvent;
    }

    /**
     * 文本元素各发一条文本消息，其他元素的消息整条按其他消息发出
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage message : list) {
            // Set by any non-null, non-text element, so the whole message is posted at most once,
            // after its text entries. E.g. the elements text, image, text give two text posts and
            // then one other post.
            boolean hasOther = false;
            for (int i = 0; i < message.getElementCount(); i++) {
                TIMElem elem = message.getElement(i);
                // Null elements count as neither kind.
                if (elem == null) {
                    continue;
                }
                if (elem.getType() == TIMElemType.Text) {
                    ILVText text = new ILVText();
                    text.setText(((TIMTextElem) elem).getText());
                    // Without a conversation, the text's type and target are not set.
                    if (message.getConversation() != null) {
                        // 群消息目标是群ID，C2C消息目标是会话对方
                        text.setType(message.getConversation().getType() == TIMConversationType.Group
                                ? ILVText.ILVTextType.eGroupMsg : ILVText.ILVTextType.eC2CMsg);
                        text.setDestId(message.getConversation().getPeer());
                    }
                    post(MSG_TYPE_TEXT, text, message);
                } else {
                    hasOther = true;
                }
            }
            if (hasOther) {
                post(MSG_TYPE_OTHER, message, message);
            }
        }
        // 不拦截，其他监听者（IMMessageEvent）也收到
        return false;
    }

    private void post(int msgType, Object data, TIMMessage message) {
        // The sender fields come from the whole message, so every entry split from one message
        // carries the same sender.
        SxbMsgInfo info = new SxbMsgInfo(msgType, data, message.getSender(), message.getSenderProfile());
        Util.log("新消息：" + info);
        EventBus.getDefault().post(info);
    }
}
