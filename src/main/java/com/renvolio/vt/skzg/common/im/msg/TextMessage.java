/*
 * Message used when the first element is text; its summary joins only the text elements.
 */
package com.renvolio.vt.skzg.common.im.msg;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * 文本消息
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        super(message);
    }

    /**
     * 所有文本元素连起来
     */
    @Override
    public String getSummary() {
        StringBuilder sb = new StringBuilder();
        // Non-text and null elements are skipped, with no separator added: elements "Hi", an image
        // and " there" give "Hi there".
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem != null && elem.getType() == TIMElemType.Text) {
                sb.append(((TIMTextElem) elem).getText());
            }
        }
        return sb.toString();
    }
}
