package com.renvolio.vt.skzg.common.im.viewP;

import com.tencent.TIMConversation;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;

import java.util.List;

/**
 * 会话建立响应
 */
public interface ConversationView
{
    /**
     * 调用初始化RecyclerView，用来显示会话列表
     * @param conversationList
     */
    void initView(List<TIMConversation> conversationList);

    /**
     * 调用更新RecyclerView，用来显示会话列表
     * @param conversationList
     */
    void reInitView(List<TIMConversation> conversationList,List<TIMUserProfile> timUserProfiles);


    /**
     * 有新消息时更新
     * @param message
     */
    void updateMessage(TIMMessage message);

    /**
     * 刷新会话列表
     */
    void refresh();

    /**
     * 删除会话
     */
    void removeConversation(String userId);
}
