package com.dortano.multicriteriasdk.bluebooth;

/**
 * 已连接的经典蓝牙仪器的写通道，由 {@link BaseDevice} 交给具体仪器的处理类。
 */
public interface BleCallback {

    /** 写入一条命令 */
    void write(byte[] data);

    /** 同 write，用于大块数据（如打印内容） */
    void send(byte[] data);

    /** 断开连接 */
    void disconnect();
}
