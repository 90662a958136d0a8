/*
 * Checked IOException subclass that SNProtobuf's Reader throws when input is truncated or
 * malformed.
 */
package com.dortano.multicriteriasdk.google.protobuf;

import java.io.IOException;

/**
 * 解析 protobuf 消息时遇到截断或格式错误的数据。
 */
public class InvalidProtocolBufferException extends IOException {

    public InvalidProtocolBufferException(String description) {
        super(description);
    }
}
