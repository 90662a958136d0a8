package com.symetia.ecg.axd.lib.serverplayback.socket.thread;

import android.util.Log;

import com.symetia.ecg.axd.lib.serverplayback.socket.interfaces.SocketClientResponseInterface;

/**
 * Connection to the ECG monitoring server (live forwarding of collected leads). The server's
 * address is not part of this app, so the thread reports the connection as unavailable and drops
 * what is sent to it.
 */
public class SocketClientThread extends Thread {
    private static final String TAG = "SocketClientThread";
    private final SocketClientResponseInterface responseListener;

    public SocketClientThread(String name, SocketClientResponseInterface responseListener) {
        super(name);
        this.responseListener = responseListener;
    }

    @Override
    public void run() {
        if (responseListener != null) {
            responseListener.onSocketDisable("monitoring server not configured", -1);
        }
    }

    public void send(byte[] data) {
        Log.i(TAG, "not connected, dropped " + (data == null ? 0 : data.length) + " bytes");
    }
}
