/*
 * Base for conversation list entries. Subclasses supply the last message time, the summary, the
 * unread count and how to open details, while this class fixes ordering and identity. compareTo
 * sorts by last message time, newest first. equals and hashCode use only the peer ID and
 * conversation type, so two entries for the same peer and type count as equal even when their
 * other state differs.
 */
package com.renvolio.vt.skzg.common.im.bean;

import android.content.Context;

import com.tencent.TIMConversationType;

/**
 * 会话基类：按最后一条消息时间排序，新的在前
 */
public abstract class Conversation implements Comparable<Conversation> {

    protected String identify;  //会话对方ID
    protected TIMConversationType type;
    protected String name;      //显示名称

    public String getIdentify() {
        return identify;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * 最后一条消息时间（秒），没有为0
     */
    public abstract long getLastMessageTime();

    public abstract String getLastMessageSummary();

    public abstract long getUnreadNum();

    /**
     * 打开会话详情
     */
    public abstract void navToDetail(Context context);

    @Override
    public int compareTo(Conversation another) {
        long time = getLastMessageTime();
        long anotherTime = another.getLastMessageTime();
        // The compare is reversed so larger times come first: times 200 and 100 give -1, so 200
        // sorts before 100, and a conversation with no messages (time 0) sorts last.
        return time > anotherTime ? -1 : (time == anotherTime ? 0 : 1);
    }

    /**
     * 同一对方同一类型为同一会话
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Conversation)) return false;
        Conversation that = (Conversation) o;
        // name and the last message play no part, so two equal entries can still show different
        // names.
        return type == that.type && (identify == null ? that.identify == null : identify.equals(that.identify));
    }

    @Override
    public int hashCode() {
        int result = identify != null ? identify.hashCode() : 0;
        // Uses the same two fields as equals, so equal objects always get equal hashes.
        return 31 * result + (type != null ? type.hashCode() : 0);
    }
}
