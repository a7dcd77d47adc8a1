// Stand-in for the IM SDK 2.x message (com.tencent.TIMMessage). Conversation and sender are set when it is sent.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {

    private final List<TIMElem> elements = new ArrayList<>();
    TIMConversation conversation;
    String sender;
    boolean self;

    /**
     * 0 = added.
     */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int index) {
        return index >= 0 && index < elements.size() ? elements.get(index) : null;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return self;
    }

    public TIMUserProfile getSenderProfile() {
        return sender == null ? null : new TIMUserProfile(sender);
    }

    private final long timestamp = System.currentTimeMillis() / 1000;

    /**
     * Seconds; taken when the message is made.
     */
    public long timestamp() {
        return timestamp;
    }
}
