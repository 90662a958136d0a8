/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.dortano.multicriteriasdk.blebooth;

/**
 * 蓝牙设备处理中的错误（如没有对应协议的仪器类型）。
 */
public class EasyBleException extends RuntimeException {

    public EasyBleException(String message) {
        super(message);
    }
}
