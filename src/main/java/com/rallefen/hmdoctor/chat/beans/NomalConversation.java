/*
 * Adapts a Tencent IM conversation to the app's Conversation model for the chat list. The
 * constructor copies the peer id and type into the inherited identify and type fields. Callers
 * then set the name, face id and last message through the setters. The getters combine that cached
 * last message with the SDK conversation's draft and unread count. navToDetail sends a tap either
 * to the system message screen or to one of two chat launchers, chosen by the peer id and the
 * service type code mapped from it.
 */
package com.rallefen.hmdoctor.chat.beans;

import android.content.Context;
import android.text.TextUtils;

import com.rallefen.hmdoctor.chat.call.ChatServiceStarter;
import com.rallefen.hmdoctor.chat.call.ServiceTypeMapper;
import com.rallefen.hmdoctor.common.activity.SystemMessageActivity;
import com.rallefen.hmdoctor.common.actions.ChatLauncher;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;

public class NomalConversation extends Conversation {
    private String faceId;
    private Message lastMessage;
    public static final String REM_ADMIN = "remadmin";
    public static final String SYS_ADMIN = "sysadmin";
    public static final String AD_ADMIN = "adadmin";

    private TIMConversation conversation;

    /**
     * The conversation must not be null: it is dereferenced at once, and the summary and time
     * getters use it without a check.
     */
    public NomalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        type = conversation.getType();
        identify = conversation.getPeer();
    }

    public void setLastMessage(Message msg) {
        lastMessage = msg;
    }

    @Override
    public String getAvatar() {
        return faceId;
    }

    @Override
    public void navToDetail(Context context) {
        // The peers sysadmin and adadmin open the system message screen. Every other peer is
        // routed by the code ServiceTypeMapper returns for its id: "6" goes to ChatLauncher, and
        // anything else, including null, goes to ChatServiceStarter.
        if (identify.equals(SYS_ADMIN) || identify.equals(AD_ADMIN)) {
            SystemMessageActivity.start(context, identify, type, getName());
        } else {

            if ("6".equals(ServiceTypeMapper.toServiceTypeCode(identify))) {
                ChatLauncher.startChat(context, identify, getName(), getAvatar());

            } else {
                new ChatServiceStarter(context,identify,getAvatar(),getName()).start();
            }

        }
    }

    @Override
    public String getLastMessageSummary() {
        // For sysadmin and adadmin, a custom last message shows its description instead of its
        // summary. A non-custom message from these peers falls through to the general rules below.
        if (identify.equals(SYS_ADMIN)) {
            if (lastMessage instanceof CustomMessage) {
                CustomMessage customMessage = (CustomMessage) lastMessage;
                return customMessage.getDesc();
            }
        }

        if (identify.equals(AD_ADMIN)) {
            if (lastMessage instanceof CustomMessage) {
                CustomMessage customMessage = (CustomMessage) lastMessage;
                return customMessage.getDesc();
            }
        }

        if (lastMessage instanceof CustomMessage) {
            CustomMessage customMessage = (CustomMessage) lastMessage;
            return customMessage.getSummary();
        }
        // Custom messages have already returned above, so only other messages reach this draft
        // check. A draft wins only when it is strictly newer: with the message at 1000 and the
        // draft at 900, or both at 1000, the message summary is shown; otherwise the draft text is
        // shown with the draft prefix.
        if (conversation.hasDraft()) {
            TextMessage draft = new TextMessage(conversation.getDraft());
            if (lastMessage != null && lastMessage.getMessage().timestamp() >= conversation.getDraft().getTimestamp()) {
                return lastMessage.getSummary();
            }
            return "[草稿]" + draft.getSummary();
        } else {

            if (lastMessage == null) return "";
            return lastMessage.getSummary();
        }
    }

    @Override
    public String getName() {
        // Falls back to the peer id when no name was set or the name is empty.
        return TextUtils.isEmpty(name)?identify:name;
    }

    @Override
    public long getUnreadNum() {
        if (conversation == null) return 0;
        return conversation.getUnreadMessageNum();
    }

    @Override
    public void readAllMessage() {
        if (conversation != null) {
            conversation.setReadMessage(null, null);
        }
    }

    @Override
    public long getLastMessageTime() {
        // Returns the later of the last message time and the draft time, with ties going to the
        // message, and 0 when there is neither a draft nor a message.
        if (conversation.hasDraft()) {
            if (lastMessage != null && lastMessage.getMessage().timestamp() >= conversation.getDraft().getTimestamp()) {
                return lastMessage.getMessage().timestamp();
            }
            return conversation.getDraft().getTimestamp();
        } else {

            if (lastMessage == null) return 0L;

            return lastMessage.getMessage().timestamp();
        }
    }


    public TIMConversationType getType() {
        return conversation.getType();
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
