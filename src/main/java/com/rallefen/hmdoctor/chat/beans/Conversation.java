/*
 * Base for one row of the conversation list. Subclasses give the time, unread count, name and
 * avatar, while this class fixes identity and order. Two conversations are equal when identify and
 * type match, and sorting puts the latest message first.
 */
package com.rallefen.hmdoctor.chat.beans;

import android.content.Context;

import com.tencent.imsdk.TIMConversationType;

/**
 * 会话列表中的一项；列表按最后一条消息的时间排序，新的在前
 */
public abstract class Conversation implements Comparable<Conversation> {

    //会话对象id
    protected String identify;

    //会话类型
    protected TIMConversationType type;

    //会话对象名称
    protected String name;

    /**
     * 获取最后一条消息的时间（秒）
     */
    public abstract long getLastMessageTime();

    /**
     * 获取未读消息数量
     */
    public abstract long getUnreadNum();

    /**
     * 将所有消息标记为已读
     */
    public abstract void readAllMessage();

    /**
     * 获取头像
     */
    public abstract String getAvatar();

    /**
     * 获取名称
     */
    public abstract String getName();

    /**
     * 跳转到聊天界面或会话详情
     */
    public abstract void navToDetail(Context context);

    /**
     * 获取最后一条消息摘要
     */
    public abstract String getLastMessageSummary();

    public String getIdentify() {
        return identify;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Conversation that = (Conversation) o;
        // A null identify equals only another null identify.
        if (identify == null ? that.identify != null : !identify.equals(that.identify)) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal conversations share a hash code.
        int result = identify != null ? identify.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(Conversation another) {
        // Newer first: if this time is 100 and another's is 200, the gap is 100 and the result is
        // 1, so this sorts after. Returning the sign avoids casting the long gap to int, which
        // could overflow.
        long timeGap = another.getLastMessageTime() - getLastMessageTime();
        if (timeGap > 0) return 1;
        else if (timeGap < 0) return -1;
        return 0;
    }
}
