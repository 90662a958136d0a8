/*
 * Holds the current write channel of a label-printer link and forwards connect, incoming-data and
 * disconnect events to one ConnectionListener; isConnected checks the stored channel.
 */
package com.dortano.multicriteriasdk.msg.gprint;

import com.dortano.multicriteriasdk.bluebooth.BleCallback;

/**
 * 佳博标签打印机的连接：把写通道、打印机发来的数据和断开事件交给 {@link ConnectionListener}。
 */
public class GPrintConnection {

    /**
     * 打印机连接的使用方（如 LabelPrinter）。
     */
    public interface ConnectionListener {
        /** 连接建立，交出写通道 */
        void setConnection(BleCallback connection);

        /** 打印机发来的数据 */
        void onDataReceived(byte[] bytes);

        /** 带服务 / 特征编号的通知数据 */
        void onNotify(int serviceId, int charaId, byte[] data);

        /** 连接断开 */
        void onDisconnected();
    }

    private final ConnectionListener listener;
    /**
     * Null until onConnected runs, and null again after onDisconnected.
     */
    private BleCallback connection;

    public GPrintConnection(ConnectionListener listener) {
        this.listener = listener;
    }

    public void onConnected(BleCallback connection) {
        // The channel is stored before the listener is told, so isConnected already returns true
        // while setConnection runs.
        this.connection = connection;
        listener.setConnection(connection);
    }

    public void onData(byte[] bytes) {
        listener.onDataReceived(bytes);
    }

    public void onDisconnected() {
        // The channel is cleared before the listener is notified, so isConnected returns false
        // inside the listener's onDisconnected.
        connection = null;
        listener.onDisconnected();
    }

    public boolean isConnected() {
        return connection != null;
    }
}
