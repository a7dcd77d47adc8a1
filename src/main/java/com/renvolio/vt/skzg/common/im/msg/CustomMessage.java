/*
 * Message used when the first element is not text; its summary is always empty, so it would show
 * blank if it were ever listed.
 */
package com.renvolio.vt.skzg.common.im.msg;

import com.tencent.TIMMessage;

/**
 * 非文本消息（系统通知等）：不显示给用户，也不作为会话的最后一条消息
 */
public class CustomMessage extends Message {

    public CustomMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public String getSummary() {
        return "";
    }
}
