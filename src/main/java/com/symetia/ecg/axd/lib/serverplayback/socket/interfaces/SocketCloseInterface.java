package com.symetia.ecg.axd.lib.serverplayback.socket.interfaces;

/**
 * Told when a socket thread ends: the peer closed its side, or the connection broke.
 */
public interface SocketCloseInterface {
    void onSocketShutdownInput();

    void onSocketDisconnection();
}
