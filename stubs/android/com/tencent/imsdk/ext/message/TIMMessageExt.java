// Stand-in for Tencent IM SDK (com.tencent.imsdk.ext.message): read state of a message.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage message;

    public TIMMessageExt(TIMMessage message) {
        this.message = message;
    }

    public boolean isRead() {
        return message.isRead();
    }

    public boolean isSelf() {
        return message.isSelf();
    }
}
