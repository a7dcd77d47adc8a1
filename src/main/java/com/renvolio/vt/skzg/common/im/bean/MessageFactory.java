/*
 * Wraps an IM message in the app's Message type, choosing the subclass from the type of its first
 * element only.
 */
package com.renvolio.vt.skzg.common.im.bean;

import com.renvolio.vt.skzg.common.im.msg.CustomMessage;
import com.renvolio.vt.skzg.common.im.msg.Message;
import com.renvolio.vt.skzg.common.im.msg.TextMessage;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;

/**
 * 按消息的第一个元素创建对应的消息类型
 */
public class MessageFactory {

    private MessageFactory() {
    }

    /**
     * 空消息返回null；文本为TextMessage，其他为CustomMessage
     */
    public static Message getMessage(TIMMessage message) {
        if (message == null || message.getElementCount() == 0) {
            return null;
        }
        // Later elements are not checked: a message whose first element is text and second is an
        // image becomes a TextMessage. A null first element gives a CustomMessage.
        TIMElem elem = message.getElement(0);
        if (elem != null && elem.getType() == TIMElemType.Text) {
            return new TextMessage(message);
        }
        return new CustomMessage(message);
    }
}
