/*
 * Common wrapper holding one IM message. isSelf and getMessage pass through to it, and subclasses
 * only decide the summary text.
 */
package com.renvolio.vt.skzg.common.im.msg;

import com.tencent.TIMMessage;

/**
 * 消息基类：包装一条IM消息，由MessageFactory按元素类型创建
 */
public abstract class Message {

    protected TIMMessage message;

    public Message(TIMMessage message) {
        this.message = message;
    }

    /**
     * ChatActivity compares this reference with == to find duplicates and failed sends.
     */
    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 是否自己发出
     */
    public boolean isSelf() {
        return message.isSelf();
    }

    /**
     * 消息摘要，用于会话列表和聊天列表
     */
    public abstract String getSummary();
}
