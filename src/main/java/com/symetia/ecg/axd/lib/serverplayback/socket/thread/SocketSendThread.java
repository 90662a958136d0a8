/*
 * Writes queued byte arrays to one output stream on its own thread. enqueue adds data to a
 * concurrent queue and wakes the thread. run polls the queue, waits on it through SocketUtil when
 * it is empty, and writes each array while holding the stream's monitor. closeWhenDrained sets a
 * flag and wakes the thread. The thread acts on that flag only when it finds the queue empty, so
 * data already queued is written before shutdown closes the stream.
 */
package com.symetia.ecg.axd.lib.serverplayback.socket.thread;

import android.util.Log;

import com.symetia.ecg.axd.lib.serverplayback.socket.util.SocketUtil;

import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SocketSendThread extends Thread {
    private static final String tag = "d";
    /**
     * 向服务端发送数据的输出流
     */
    private final OutputStream outputStream;
    private volatile String threadLabel;

    private volatile boolean stopped = false;
    /**
     * Being a ConcurrentLinkedQueue lets other threads enqueue without locking while this thread
     * polls.
     */
    protected volatile ConcurrentLinkedQueue<byte[]> sendQueue = new ConcurrentLinkedQueue<>();
    private boolean closeRequested;

    public SocketSendThread(String threadLabel, OutputStream outputStream) {
        this.threadLabel = threadLabel;
        this.outputStream = outputStream;
    }

    @Override
    public void run() {
        final Thread currentThread = Thread.currentThread();
        final String oldName = currentThread.getName();
        currentThread.setName("Processing-" + threadLabel);

        try {
            while (!stopped) {
                byte[] dataByte = sendQueue.poll();
                if (dataByte == null) {
                    // The wait ends through the wakeUp calls in enqueue and closeWhenDrained, both
                    // of which signal on this same queue object.
                    SocketUtil.waitOn(sendQueue, 0L);
                    if (closeRequested) {
                        // When this is called from the send thread itself, it sets stopped, so the
                        // continue below ends the loop.
                        shutdown();
                    }
                    continue;
                }
                if (outputStream != null) {
                    synchronized (outputStream) {
                        SocketUtil.write(dataByte, outputStream);
                    }
                }
            }
        } finally {
            // After a drained close, the stream has already been closed once by shutdown and is
            // closed again here.
            if (outputStream != null) {
                synchronized (outputStream) {
                    SocketUtil.close(outputStream);
                }
            }
            currentThread.setName(oldName);

            Log.i(tag, "SocketSendThread finish");
        }
    }

    /**
     * 向队列中添加发送的数据
     *
     * @param data 发送的数据
     */
    public void enqueue(byte[] data) {
        sendQueue.add(data);
        SocketUtil.wakeUp(sendQueue);
    }

    /**
     * Queued arrays that have not yet been written are discarded.
     */
    public void clearQueue() {
        sendQueue.clear();
    }

    /**
     * 中断线程
     */
    public void shutdown() {
        stopped = true;
        interrupt();

        if (outputStream != null) {
            synchronized (outputStream) {
                SocketUtil.close(outputStream);
            }
        }
    }

    public void closeWhenDrained() {
        closeRequested = true;
        SocketUtil.wakeUp(sendQueue);
    }

    /**
     * Passing false cancels a pending closeWhenDrained if the thread has not yet checked the flag.
     */
    public void setCloseRequested(boolean b) {
        closeRequested = b;
    }
}
