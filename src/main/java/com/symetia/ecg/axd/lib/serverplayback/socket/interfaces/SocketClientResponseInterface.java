package com.symetia.ecg.axd.lib.serverplayback.socket.interfaces;

/**
 * Events of a connection to the ECG monitoring server.
 */
public interface SocketClientResponseInterface {
    void onSocketConnect();

    /** data is the connection's InputStream; length is unused (0). */
    void onSocketReceive(Object data, int length);

    void onSocketDisable(String errorMessage, int exceptionId);
}
