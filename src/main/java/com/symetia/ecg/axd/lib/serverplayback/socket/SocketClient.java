/*
 * Wraps a SocketClientThread, which it starts as soon as it is constructed. send hands data to
 * that thread, casting it to byte[].
 */
package com.symetia.ecg.axd.lib.serverplayback.socket;

import com.symetia.ecg.axd.lib.serverplayback.socket.interfaces.SocketClientResponseInterface;
import com.symetia.ecg.axd.lib.serverplayback.socket.thread.SocketClientThread;

public class SocketClient {
    private static final String tag = "a";

    /**
     * 发送数据的线程
     */
    private SocketClientThread clientThread;

    /**
     * 构造器
     *
     * @param responseListener socket的回调
     */
    public SocketClient(SocketClientResponseInterface responseListener) {
        clientThread = new SocketClientThread("socketClientThread", responseListener);
        clientThread.start();
    }

    /**
     * 发送数据
     *
     * @param data 发送的数据
     */
    public <T> void send(T data) {
        if (clientThread != null) {
            // Any T other than byte[] fails with a ClassCastException at this cast.
            clientThread.send((byte[]) data);
        }
    }
}
