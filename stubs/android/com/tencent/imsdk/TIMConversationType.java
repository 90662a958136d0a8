// Stand-in for Tencent IM SDK (com.tencent.imsdk): kind of a conversation.
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid,
    C2C,
    Group,
    System
}
