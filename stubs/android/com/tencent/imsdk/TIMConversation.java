// Stand-in for Tencent IM SDK (com.tencent.imsdk): a conversation with one peer, kept in process: the messages
// sent and received in it, their read state and the draft.
package com.tencent.imsdk;

import android.text.TextUtils;

import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMConversation {
    /** Error code: sending while no user is logged in. */
    public static final int ERR_NOT_LOGGED_IN = 6014;
    /** Error code: a message that can't be sent (null or without elements). */
    public static final int ERR_INVALID_MESSAGE = 6017;
    /** Error code: revoking a message that isn't one's own sent message in this conversation. */
    public static final int ERR_REVOKE = 6223;

    private final TIMConversationType type;
    private final String peer;
    /** Oldest first. */
    private final List<TIMMessage> messages = new ArrayList<>();
    private long lastSeq;
    private TIMMessageDraft draft;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer == null ? "" : peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public long getUnreadMessageNum() {
        long n = 0;
        synchronized (messages) {
            for (TIMMessage m : messages) {
                if (!m.isSelf() && !m.isRead() && m.status() != TIMMessageStatus.HasDeleted) {
                    n++;
                }
            }
        }
        return n;
    }

    public boolean hasDraft() {
        return draft != null;
    }

    public TIMMessageDraft getDraft() {
        return draft;
    }

    /** Saves the draft; null (or a draft without elements) removes it. */
    public void setDraft(TIMMessageDraft draft) {
        this.draft = draft == null || draft.getElems().isEmpty() ? null : draft;
    }

    /**
     * Marks the received messages read, up to and including msg; all of them when msg is null. The state
     * changes at once, the callback (may be null) comes on the main thread.
     */
    public void setReadMessage(TIMMessage msg, TIMCallBack cb) {
        synchronized (messages) {
            int last = messages.size() - 1;
            if (msg != null) {
                int at = messages.indexOf(msg);
                if (at >= 0) {
                    last = at;
                }
            }
            for (int i = 0; i <= last; i++) {
                messages.get(i).setRead(true);
            }
        }
        IMDispatch.success(cb);
    }

    /**
     * Stores the message as one of the logged-in user's, then reports it sent (on the main thread). The
     * message is in the conversation (status Sending) as soon as this returns.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        if (msg == null || msg.getElementCount() == 0) {
            IMDispatch.error(cb, ERR_INVALID_MESSAGE, "message is empty");
            return;
        }
        String user = TIMManager.getInstance().getLoginUser();
        if (TextUtils.isEmpty(user)) {
            msg.setStatus(TIMMessageStatus.SendFail);
            IMDispatch.error(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (messages) {
            msg.markOutgoing(this, user, ++lastSeq);
            messages.remove(msg);
            messages.add(msg);
        }
        IMDispatch.post(new Runnable() {
            @Override
            public void run() {
                if (msg.status() == TIMMessageStatus.Sending) {
                    msg.setStatus(TIMMessageStatus.SendSucc);
                }
                if (cb != null) {
                    cb.onSuccess(msg);
                }
            }
        });
    }

    /**
     * Up to count stored messages older than last (the newest ones when last is null), newest first.
     */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> page = new ArrayList<>();
        synchronized (messages) {
            int end = messages.size();
            if (last != null) {
                int at = indexOfSame(last);
                end = at >= 0 ? at : 0;
            }
            for (int i = end - 1; i >= 0 && page.size() < count; i--) {
                page.add(messages.get(i));
            }
        }
        IMDispatch.success(cb, page);
    }

    public void findMessages(List<TIMMessageLocator> locators, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> found = new ArrayList<>();
        if (locators != null) {
            synchronized (messages) {
                for (TIMMessageLocator locator : locators) {
                    for (TIMMessage m : messages) {
                        if (m.checkEquals(locator)) {
                            found.add(m);
                        }
                    }
                }
            }
        }
        IMDispatch.success(cb, found);
    }

    /** Revokes one's own sent message: it stays stored with status HasRevoked. */
    public void revokeMessage(TIMMessage msg, TIMCallBack cb) {
        synchronized (messages) {
            if (msg == null || !msg.isSelf() || indexOfSame(msg) < 0 || msg.status() != TIMMessageStatus.SendSucc) {
                IMDispatch.error(cb, ERR_REVOKE, "message can't be revoked");
                return;
            }
            msg.setStatus(TIMMessageStatus.HasRevoked);
        }
        IMDispatch.success(cb);
    }

    /** Stand-in accessor: the stored messages, oldest first (a copy). */
    public List<TIMMessage> getStoredMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    TIMMessage getLastStored() {
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).status() != TIMMessageStatus.HasDeleted) {
                    return messages.get(i);
                }
            }
            return null;
        }
    }

    boolean isEmpty() {
        synchronized (messages) {
            return messages.isEmpty();
        }
    }

    void addIncoming(TIMMessage msg, String sender) {
        synchronized (messages) {
            msg.markIncoming(this, sender, ++lastSeq);
            messages.remove(msg);
            messages.add(msg);
            sortByTime();
        }
    }

    void removeStored(TIMMessage msg) {
        synchronized (messages) {
            messages.remove(msg);
        }
    }

    private void sortByTime() {
        // stable: messages with the same second keep their arrival order
        Collections.sort(messages, new java.util.Comparator<TIMMessage>() {
            @Override
            public int compare(TIMMessage a, TIMMessage b) {
                return a.timestamp() < b.timestamp() ? -1 : a.timestamp() == b.timestamp() ? 0 : 1;
            }
        });
    }

    private int indexOfSame(TIMMessage m) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(m.getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "TIMConversation{" + type + ", " + peer + "}";
    }
}
