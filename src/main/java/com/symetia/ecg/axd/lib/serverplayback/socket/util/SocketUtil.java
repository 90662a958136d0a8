package com.symetia.ecg.axd.lib.serverplayback.socket.util;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stream helpers of the socket threads: quiet close, write-and-flush, and a wait/notify on the send
 * queue.
 */
public class SocketUtil {
    private static final String TAG = "SocketUtil";

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.i(TAG, "close:" + e);
            }
        }
    }

    public static void write(byte[] data, OutputStream out) {
        if (data == null || out == null) {
            return;
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            Log.i(TAG, "write:" + e);
        }
    }

    /**
     * Waits until wakeUp is called on the queue, or millis pass (0 = no limit).
     */
    public static void waitOn(ConcurrentLinkedQueue<byte[]> queue, long millis) {
        synchronized (queue) {
            try {
                queue.wait(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void wakeUp(ConcurrentLinkedQueue<byte[]> queue) {
        synchronized (queue) {
            queue.notifyAll();
        }
    }
}
