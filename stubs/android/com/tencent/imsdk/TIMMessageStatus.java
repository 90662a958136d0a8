// Stand-in for Tencent IM SDK (com.tencent.imsdk): state of a message.
package com.tencent.imsdk;

public enum TIMMessageStatus {
    Invalid,
    Sending,
    SendSucc,
    SendFail,
    HasDeleted,
    HasRevoked
}
