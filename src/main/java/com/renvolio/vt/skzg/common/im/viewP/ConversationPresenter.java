/*
 * Presenter for the conversation list screen. It registers with IMMessageEvent as soon as it is
 * built, unlike ChatPresenter, and stays registered until stop is called. getConversation hands
 * the view the non-system conversations at once. It then asks each one for its newest message,
 * passed to updateMessage, and asks for the peers' user profiles, passed to reInitView. Both
 * requests are asynchronous, so the view first gets the bare list and later the per-item updates.
 */
package com.renvolio.vt.skzg.common.im.viewP;

import android.util.Log;

import com.renvolio.vt.skzg.common.im.bean.IMMessageEvent;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 会话列表界面逻辑
 */
public class ConversationPresenter implements Observer
{
    private static final String TAG = "ConversationPresenter";
    private ConversationView view;

    public ConversationPresenter(ConversationView view)
    {
        IMMessageEvent.getInstance().addObserver(this);
        this.view = view;
    }

/***
 * 会话监听事件
 * @param observable IMMessageEvent
 * @param object 新消息
 **/
   @Override
    public void update(Observable observable, Object object)
    {
        if(observable instanceof IMMessageEvent)
        {
            // Only real messages reach the view; the null post sent after a successful send is
            // ignored here.
            if(object instanceof TIMMessage)
            {//有新消息
                view.updateMessage((TIMMessage) object);
            }
        }
    }

    public void getConversation()
    {
        List<TIMConversation> conversationList = TIMManager.getInstance().getConversionList();
        // Final because the profile callback captures it.
        final List<TIMConversation> openConversations = new ArrayList<>();   //最终处理的会话列表
        //遍历会话列表
        for (TIMConversation conversation : conversationList) {
            if(conversation.getType() == TIMConversationType.System)continue;//忽略系统消息
            openConversations.add(conversation);
            // One message per conversation is enough to show its latest entry.
            conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                    Log.e(TAG, "get message error" + desc);
                }

                @Override
                public void onSuccess(List<TIMMessage> msgs) {
                    // A conversation with no messages leaves its item unchanged.
                    if (msgs.size() > 0) {//有新消息，刷新会话
                        view.updateMessage(msgs.get(0));
                    }
                }
            });
        }


        List<String> ids = new ArrayList<>();
        // Walks the full list again, so peers of System conversations are included in the profile
        // request; only peers that fail isValidString are skipped.
        for (TIMConversation c : conversationList) {
            if(!ValidatorUtil.isValidString(c.getPeer())){
                continue;
            }
            ids.add(c.getPeer());
        }
        TIMFriendshipManager.getInstance().getUsersProfile(ids, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "get users profile error" + desc);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                view.reInitView(openConversations,timUserProfiles);
            }
        });
        // Called without waiting for the callbacks above, so the view gets the list first and
        // reInitView with profiles later.
        view.initView(openConversations);
    }


    public void stop()
    {
        IMMessageEvent.getInstance().deleteObserver(this);
    }

    /**
     * 删除会话
     */
    public boolean delConversation(TIMConversationType type, String id)
    {
        // Deletes the conversation and its local messages and returns the SDK's result; the view
        // is not told here.
        return TIMManager.getInstance().deleteConversationAndLocalMsgs(type, id);
    }


}
