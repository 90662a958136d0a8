// Stand-in for Tencent IM SDK (com.tencent.imsdk): a message (a list of elements plus the data the IM service
// stamps on it when it is sent or received). Kept in process by TIMConversation.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong COUNTER = new AtomicLong(System.currentTimeMillis());
    private static final Random RANDOM = new Random();

    private final List<TIMElem> elements = new ArrayList<>();
    private final long uniqueId;
    private final String msgId;
    private final long rand;
    private long seq;
    private long timestamp;
    private String sender = "";
    private boolean self;
    private boolean read;
    private TIMMessageStatus status = TIMMessageStatus.Sending;
    private TIMGroupReceiveMessageOpt recvFlag = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    private TIMConversation conversation;

    public TIMMessage() {
        uniqueId = COUNTER.incrementAndGet();
        msgId = Long.toHexString(uniqueId);
        synchronized (RANDOM) {
            rand = RANDOM.nextInt() & 0xffffffffL;
        }
    }

    /** @return 0 when added, 1 when elem is null */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        synchronized (elements) {
            elements.add(elem);
        }
        return 0;
    }

    public TIMElem getElement(int i) {
        synchronized (elements) {
            if (i < 0 || i >= elements.size()) {
                return null;
            }
            return elements.get(i);
        }
    }

    public int getElementCount() {
        synchronized (elements) {
            return elements.size();
        }
    }

    List<TIMElem> copyElements() {
        synchronized (elements) {
            return new ArrayList<>(elements);
        }
    }

    /** The conversation the message was sent in or received in; null before that. */
    public TIMConversation getConversation() {
        return conversation;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    public long getRand() {
        return rand;
    }

    public long getSeq() {
        return seq;
    }

    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return recvFlag;
    }

    public void setRecvFlag(TIMGroupReceiveMessageOpt recvFlag) {
        this.recvFlag = recvFlag == null ? TIMGroupReceiveMessageOpt.ReceiveAndNotify : recvFlag;
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return self;
    }

    /** A message of one's own counts as read; a received one once its conversation was marked read up to it. */
    public boolean isRead() {
        return read;
    }

    /** Takes the message out of its conversation's stored messages. */
    public boolean remove() {
        TIMConversation conv = conversation;
        status = TIMMessageStatus.HasDeleted;
        if (conv != null) {
            conv.removeStored(this);
        }
        return true;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** Seconds since the epoch at which the message was sent or received. */
    public long timestamp() {
        return timestamp;
    }

    /**
     * Sets the time (seconds since the epoch). A time set before the message is delivered to
     * TIMManager.deliverMessage is kept, e.g. to hand in an old message.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public TIMMessageLocator getMessageLocator() {
        TIMConversation conv = conversation;
        return new TIMMessageLocator(conv == null ? TIMConversationType.Invalid : conv.getType(),
                conv == null ? "" : conv.getPeer(), seq, rand, timestamp, self, status == TIMMessageStatus.HasRevoked);
    }

    public boolean checkEquals(TIMMessageLocator locator) {
        if (locator == null) {
            return false;
        }
        return locator.getSeq() == seq && locator.getRand() == rand && locator.getTimestamp() == timestamp
                && locator.isSelf() == self;
    }

    void markOutgoing(TIMConversation conv, String loginUser, long seq) {
        this.conversation = conv;
        this.sender = loginUser;
        this.self = true;
        this.read = true;
        this.seq = seq;
        this.timestamp = System.currentTimeMillis() / 1000;
        this.status = TIMMessageStatus.Sending;
    }

    void markIncoming(TIMConversation conv, String sender, long seq) {
        this.conversation = conv;
        this.sender = sender == null ? "" : sender;
        this.self = false;
        this.read = false;
        this.seq = seq;
        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis() / 1000;
        }
        this.status = TIMMessageStatus.SendSucc;
    }

    void setStatus(TIMMessageStatus status) {
        this.status = status;
    }

    void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TIMMessage{msgId=").append(msgId)
                .append(", sender=").append(sender)
                .append(", peer=").append(conversation == null ? null : conversation.getPeer())
                .append(", seq=").append(seq)
                .append(", timestamp=").append(timestamp)
                .append(", status=").append(status)
                .append(", elems=[");
        for (TIMElem elem : copyElements()) {
            sb.append(elem.getType()).append(' ');
        }
        return sb.append("]}").toString();
    }
}
