/*
 * Presenter that ties a chat view to one IM conversation, found by type and peer id. start
 * registers with the IMMessageEvent observable, loads the newest page of history and shows any
 * saved draft. stop unregisters, and the two should be paired so the presenter does not stay
 * registered after the view is gone. sendMessage posts the outgoing message to all observers at
 * once, then posts null when the send succeeds. update filters those posts down to this
 * conversation, shows them and marks the conversation read.
 */
package com.renvolio.vt.skzg.common.im.viewP;

import android.support.annotation.Nullable;

import com.renvolio.vt.skzg.common.im.bean.IMMessageEvent;
import com.renvolio.vt.skzg.util.Util;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageLocator;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.ui.ChatView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天界面逻辑
 */
public class ChatPresenter implements Observer
{
    private ChatView view;
    private TIMConversation conversation;
    /**
     * Guards getMessage against overlapping history requests; both callbacks clear it, so a failed
     * request does not block later ones.
     */
    private boolean isGettingMessage = false;
    /**
     * Page size for each history request.
     */
    private final int LAST_MESSAGE_NUM = 50;


    /**
     * 构造函数
     * @param view 聊天界面动作回调
     * @param id 会话ID
     * @param type 会话类型
     */
    public ChatPresenter(ChatView view, String id, TIMConversationType type)
    {
        this.view = view;
        // The conversation is looked up once here; every later call works on this same object.
        conversation = TIMManager.getInstance().getConversation(type, id);
    }


    /**
     * 界面初始化
     */
    public void start()
    {
        IMMessageEvent.getInstance().addObserver(this);
        // Called with no anchor message, so the first page is fetched straight away on start.
        getMessage(null);
        // 查询草稿
        if(conversation.hasDraft())
        {
            view.showDraft(conversation.getDraft());
        }
    }

    public void stop()
    {
        IMMessageEvent.getInstance().deleteObserver(this);
    }

    /**
     * 获取当前会话
     */
    public TIMConversation getConversation()
    {
        return conversation;
    }

    /**
     * 发送消息
     */
    public void sendMessage(final TIMMessage message)
    {
        // Only a failure goes to the view; a success is announced through IMMessageEvent instead.
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>()
        {//发送消息回调
            @Override
            public void onError(int code, String desc)
            {
                Util.log("发送失败errorCode:" + code + "|" + desc);
                view.onSendMessageFail( code, desc, message);//发送消息失败
            }

            @Override
            public void onSuccess(final TIMMessage msg)
            {
                Util.log("发送成功：" + msg.getSender());
                // A null post carries no message; update in this class still refreshes the view
                // and marks the conversation read, while ConversationPresenter ignores it.
                IMMessageEvent.getInstance().onNewMessage(null);
            }
        });
        // Posted before the send completes, so the view shows the message at once; this runs right
        // after the send is handed to the SDK and does not wait for its result.
        IMMessageEvent.getInstance().onNewMessage(message);
    }


    public void sendOnlineMessage(final TIMMessage message)
    {
        // Only a failure is reported; a success needs no view update.
        conversation.sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>()
        {//发送消息回调
            @Override
            public void onError(int code, String desc)
            {
                view.onSendMessageFail( code, desc, message);//发送消息失败
            }

            @Override
            public void onSuccess(final TIMMessage msg)
            {

            }
        });
    }


    /***
     * 接收到新消息事件
     * @param obj IMMessageEvent
     * @param msg 新消息
     */
    @Override
    public void update(Observable obj, Object msg)
    {
        if(obj instanceof IMMessageEvent)
        {//监听到新消息
            // Null is let through on purpose so the null post from sendMessage's success callback
            // also refreshes the view.
            if(msg instanceof TIMMessage || msg == null )
            {

                TIMMessage message = (TIMMessage)msg;
                if(message!=null) {
                    // Both peer and type must match. For example, a message from the same peer id
                    // but in a conversation of a different type returns early and is not shown
                    // here.
                    if (message.getConversation().getPeer().equals(conversation.getPeer())) {
                        if (message.getConversation().getType() != conversation.getType()) {
                            return;
                        }
                    } else {
                        return;
                    }
                }



                // Reached with a matching message or with null; null is passed to the view as is.
                view.showMessage(message);
                // Every accepted post marks the whole conversation read, including the echo of a
                // message this user just sent.
                readMessages();

            }else if(msg instanceof TIMMessageLocator)
            {

            }
        }
    }


    /**
     * 获取消息
     */
    public void getMessage(@Nullable TIMMessage message)
    {
        // While a request is in flight, further calls return without fetching and are not queued,
        // so a second scroll-back request at that time is dropped.
        if(!isGettingMessage)
        {
            isGettingMessage = true;
            conversation.getMessage(LAST_MESSAGE_NUM, message, new TIMValueCallBack<List<TIMMessage>>()
            {
                @Override
                public void onError(int code, String desc)
                {//获取消息失败
                    isGettingMessage = false;
                }

                @Override
                public void onSuccess(List<TIMMessage> msgs)
                {//获取消息成功
                    isGettingMessage = false;
                    view.showMessage(msgs);
                }
            });
        }
    }


    /**
     * 保存草稿
     */
    public void saveDraft(TIMMessage message)
    {
        // Clears first, so a null or empty message leaves no draft behind.
        conversation.setDraft(null);
        if(message!=null&&message.getElementCount()>0){
            TIMMessageDraft draft = new TIMMessageDraft();
            // Copies each element of the message into the draft, in order.
            for(int i = 0; i < message.getElementCount();i++){
                draft.addElem(message.getElement(i));
            }
            conversation.setDraft(draft);
        }
    }

    /**
     * 设置消息为已读
     */
    public void readMessages(){
        conversation.setReadMessage();
    }
}
