// Stand-in for Tencent IM SDK (com.tencent.imsdk): how a received message is to be notified.
package com.tencent.imsdk;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify,
    NotReceive,
    ReceiveNotNotify
}
