/*
 * Plain holder for one operation step: an action text with optional raw bytes and parsed data,
 * passed to BleCallback.onStepChanged.
 */
package com.dortano.multicriteriasdk.blebooth;

import java.util.Arrays;

/**
 * 操作步骤
 */

public class BleStep {

    public String action;// 操作描述
    public byte[] rawData;// 返回原始数据
    public Object data;//数据

    public BleStep(String action, byte[] rawData, Object data) {
        this.action = action;
        this.rawData = rawData;
        this.data = data;
    }

    /**
     * rawData and data stay null with this constructor.
     */
    public BleStep(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "BleStep{" +
                "action='" + action + '\'' +
                ", rawData=" + Arrays.toString(rawData) +
                ", data=" + data +
                '}';
    }
}
