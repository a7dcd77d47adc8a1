// Stand-in for the IM SDK 2.x new-message listener (com.tencent.TIMMessageListener); see TIMManager.addMessageListener.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
