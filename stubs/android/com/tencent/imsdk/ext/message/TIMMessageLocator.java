// Stand-in for Tencent IM SDK (com.tencent.imsdk.ext.message): identifies a stored message (for find/revoke).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversationType;

public class TIMMessageLocator {
    private final TIMConversationType conversationType;
    private final String conversationId;
    private final long seq;
    private final long rand;
    private final long timestamp;
    private final boolean self;
    private final boolean revoked;

    public TIMMessageLocator(TIMConversationType conversationType, String conversationId, long seq, long rand,
                             long timestamp, boolean self, boolean revoked) {
        this.conversationType = conversationType;
        this.conversationId = conversationId;
        this.seq = seq;
        this.rand = rand;
        this.timestamp = timestamp;
        this.self = self;
        this.revoked = revoked;
    }

    public TIMConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getSeq() {
        return seq;
    }

    public long getRand() {
        return rand;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRevokedMsg() {
        return revoked;
    }
}
