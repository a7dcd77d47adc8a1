// Stand-in for the IM demo's chat view contract (com.tencent.qcloud.ui.ChatView), implemented by the chat screen.
package com.tencent.qcloud.ui;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;

import java.util.List;

public interface ChatView {

    void showDraft(TIMMessageDraft draft);

    void onSendMessageFail(int code, String desc, TIMMessage message);

    /**
     * null = redraw.
     */
    void showMessage(TIMMessage message);

    void showMessage(List<TIMMessage> messages);
}
