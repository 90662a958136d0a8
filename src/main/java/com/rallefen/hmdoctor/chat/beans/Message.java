/*
 * Base for chat messages: wraps one TIMMessage and draws it into a reused list row. Subclasses
 * follow the same order in showMessage: clearView, then checkRevoke, then add their content to
 * getBubbleView, then showStatus. getBubbleView also sets the time line and which side panel
 * shows, from hasTime, which setHasTime must set beforehand. Summaries check getRevokeSummary
 * first, so recalled messages read the same in every type.
 */
package com.rallefen.hmdoctor.chat.beans;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.rallefen.hmdoctor.chat.adapter.ChatAdapter;
import com.rallefen.hmdoctor.chat.call.ChatTimeFormat;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;

/**
 * 聊天消息：包装一条 TIMMessage，并负责在聊天列表的一行中显示它
 */
public abstract class Message {

    /**
     * Two messages further apart than this (seconds) get a time line above the later one.
     */
    private static final long TIME_SPAN = 5 * 60;

    /**
     * Set by each subclass constructor; every method here assumes it is not null except remove.
     */
    protected TIMMessage message;

    /**
     * False until setHasTime runs, so a message never given a previous one shows no time line.
     */
    private boolean hasTime;

    /**
     * Free text kept with the message; nothing in this class reads it.
     */
    private String desc;

    public TIMMessage getMessage() {
        return message;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * 显示消息
     *
     * @param viewHolder 界面样式
     * @param context    显示消息的上下文
     */
    public abstract void showMessage(ChatAdapter.ChatViewHolder viewHolder, Context context);

    /**
     * 获取消息摘要
     */
    public abstract String getSummary();

    /**
     * 保存消息到本地
     */
    public abstract void save();

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 是否需要显示时间：与上一条消息（null 表示没有上一条）相隔超过5分钟时显示
     */
    public void setHasTime(TIMMessage message) {
        if (message == null) {
            hasTime = true;
            return;
        }
        // Timestamps are in seconds: 1000 then 1200 gives 200, no time line; 1000 then 1400 gives
        // 400, so the line shows. A gap of exactly 300 shows none.
        hasTime = this.message.timestamp() - message.timestamp() > TIME_SPAN;
    }

    public boolean getHasTime() {
        return hasTime;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public String getSender() {
        // A null sender comes back as an empty string.
        if (message.getSender() == null) return "";
        return message.getSender();
    }

    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    /**
     * 从本地删除
     */
    public void remove() {
        if (message != null) {
            message.remove();
        }
    }

    /**
     * 显示气泡：自己发的在右侧，对方的在左侧；需要时在上方显示时间
     *
     * @return 放消息内容的气泡
     */
    public RelativeLayout getBubbleView(ChatAdapter.ChatViewHolder viewHolder) {
        // Visibility and text are set every time, because the row may have shown another message
        // before.
        viewHolder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        viewHolder.systemMessage.setText(ChatTimeFormat.formatTime(message.timestamp()));
        if (message.isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            return viewHolder.rightMessage;
        } else {
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            viewHolder.rightPanel.setVisibility(View.GONE);
            // The sender's name is always hidden on the left side.
            viewHolder.senderName.setVisibility(View.GONE);
            return viewHolder.leftMessage;
        }
    }

    /**
     * 清除气泡原有内容（列表行复用）
     */
    public void clearView(ChatAdapter.ChatViewHolder viewHolder) {
        // Runs getBubbleView, so it also picks the side, and the content is cleared on that side.
        getBubbleView(viewHolder).removeAllViews();
        // Clears any click listener a previous message left on the reused bubble.
        getBubbleView(viewHolder).setOnClickListener(null);
    }

    /**
     * 显示发送状态：发送中显示进度，失败显示错误图标
     */
    public void showStatus(ChatAdapter.ChatViewHolder viewHolder) {
        // Other states leave the progress and error views as they were.
        switch (message.status()) {
            case Sending:
                viewHolder.sendingProgress.setVisibility(View.VISIBLE);
                viewHolder.sendErrorIcon.setVisibility(View.GONE);
                break;
            case SendSucc:
                viewHolder.sendingProgress.setVisibility(View.GONE);
                viewHolder.sendErrorIcon.setVisibility(View.GONE);
                break;
            case SendFail:
                viewHolder.sendingProgress.setVisibility(View.GONE);
                viewHolder.sendErrorIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 被撤回的消息只显示一行撤回提示
     *
     * @return true 表示已撤回
     */
    public boolean checkRevoke(ChatAdapter.ChatViewHolder viewHolder) {
        // Hides both panels, so only the system line with the recall text remains in the row.
        if (message.status() == TIMMessageStatus.HasRevoked) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.GONE);
            viewHolder.systemMessage.setVisibility(View.VISIBLE);
            viewHolder.systemMessage.setText(getRevokeSummary());
            return true;
        }
        return false;
    }

    /**
     * 撤回的摘要，未撤回时为 null
     */
    public String getRevokeSummary() {
        if (message.status() == TIMMessageStatus.HasRevoked) {
            // Worded by who sent the message: "你" for one's own, "对方" for the other side.
            return (message.isSelf() ? "你" : "对方") + "撤回了一条消息";
        }
        return null;
    }
}
