// Stand-in for the Tencent IM demo module (com.tencent.qcloud.presentation.presenter): drives a chat screen for
// one conversation: loads its messages page by page, shows new ones, sends, revokes, keeps the draft and marks
// messages read.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChatPresenter implements Observer {
    /** Messages per page. */
    public static final int PAGE_SIZE = 20;

    private final ChatView view;
    private final TIMConversation conversation;
    private boolean loading;

    public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
        this.view = view;
        this.conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    /** Starts listening for this conversation's messages, loads the newest page and shows a saved draft. */
    public void start() {
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        getMessage(null);
        if (conversation.hasDraft()) {
            view.showDraft(conversation.getDraft());
        }
    }

    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /** Loads the page of messages older than message (the newest page when null) into the view. */
    public void getMessage(TIMMessage message) {
        if (loading) {
            return;
        }
        loading = true;
        new TIMConversationExt(conversation).getMessage(PAGE_SIZE, message, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                loading = false;
                view.stopRefresh();
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                loading = false;
                view.showMessage(messages);
                view.stopRefresh();
            }
        });
    }

    /** Marks every received message of the conversation read. */
    public void readMessages() {
        new TIMConversationExt(conversation).setReadMessage(null, null);
    }

    /** Keeps the message's elements as the conversation's draft; null removes the draft. */
    public void saveDraft(TIMMessage message) {
        if (message == null) {
            conversation.setDraft(null);
            return;
        }
        TIMMessageDraft draft = new TIMMessageDraft();
        for (int i = 0; i < message.getElementCount(); i++) {
            draft.addElem(message.getElement(i));
        }
        conversation.setDraft(draft);
    }

    /** Sends the message: it shows at once as sending, then as sent (or failed). */
    public void sendMessage(final TIMMessage message) {
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                view.onSendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                view.onSendMessageSuccess(msg);
                MessageEvent.getInstance().onNewMessage(null);
            }
        });
        if (message != null && message.getConversation() == conversation) {
            MessageEvent.getInstance().onNewMessage(message);
        }
    }

    public void revokeMessage(final TIMMessage message) {
        new TIMConversationExt(conversation).revokeMessage(message, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                view.showToast(desc);
            }

            @Override
            public void onSuccess() {
                view.showRevokeMessage(message.getMessageLocator());
                // the revoke notice: the message, now HasRevoked, passes the message hub like any change
                MessageEvent.getInstance().onNewMessage(message);
                RefreshEvent.getInstance().onRefresh();
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent) {
            if (data == null) {
                view.showMessage((TIMMessage) null);
            } else if (data instanceof TIMMessage) {
                TIMMessage msg = (TIMMessage) data;
                TIMConversation from = msg.getConversation();
                if (from != null && from.getType() == conversation.getType()
                        && from.getPeer().equals(conversation.getPeer())) {
                    view.showMessage(msg);
                }
            }
        } else if (observable instanceof RefreshEvent) {
            view.showMessage((TIMMessage) null);
        }
    }
}
