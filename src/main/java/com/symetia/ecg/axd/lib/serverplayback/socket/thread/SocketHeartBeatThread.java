/*
 * Sends "ping" on the given output stream every 5 seconds for as long as the socket is open and
 * connected and neither direction is shut down. Each write holds the stream's monitor, so it does
 * not interleave with other code that locks the same object. When the connection check fails, the
 * close listener is told and the loop ends. The finally block then closes the stream and restores
 * the thread name. shutdown sets the stop flag and closes the stream, but a loop that is sleeping
 * only sees the flag after up to 5 seconds.
 */
package com.symetia.ecg.axd.lib.serverplayback.socket.thread;

import android.util.Log;

import com.symetia.ecg.axd.lib.serverplayback.socket.interfaces.SocketCloseInterface;
import com.symetia.ecg.axd.lib.serverplayback.socket.util.SocketUtil;

import java.io.FileOutputStream;
import java.net.Socket;

/**
 * 心跳包线程
 *
 */

public class SocketHeartBeatThread extends Thread {
    private static final String tag = "b";
    private volatile String threadLabel;
    /**
     * 是否停止线程
     */
    private boolean stopped = false;

    /**
     * 输出流
     */
    private FileOutputStream outputStream;
    /**
     * 连接服务器进行心跳包的socket
     */
    private Socket socket;
    /**
     * 线程退出时的接口回调
     */
    private SocketCloseInterface closeListener;

    /**
     * 构造器
     *
     * @param threadLabel  socket线程的标识
     * @param socket       连接服务器进行心跳包的socket
     * @param outputStream 发送心跳包的输出流
     * @param listener     线程退出时的接口回调
     */
    public SocketHeartBeatThread(String threadLabel, Socket socket, FileOutputStream outputStream, SocketCloseInterface listener) {
        this.threadLabel = threadLabel;
        this.socket = socket;
        this.outputStream = outputStream;
        this.closeListener = listener;
    }

    /**
     * 线程运行
     */
    @Override
    public void run() {
        final Thread currentThread = Thread.currentThread();
        final String oldName = currentThread.getName();
        // The thread is renamed with its label for logging, and the finally block restores the old
        // name.
        currentThread.setName("Processing-" + threadLabel);
        try {
            FileOutputStream out;
            while (!stopped && checkConnection()) {
                /**
                 * 发送心跳包
                 */
                out = outputStream;
                if (out != null) {
                    synchronized (out) {
                        /**
                         * 以5000为周期发送心跳包
                         */
                        SocketUtil.write("ping".getBytes(), out);
                    }
                }
                try {
                    /**
                     * 5秒发一次
                     */
                    sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            FileOutputStream out = outputStream;
            if (out != null) {
                synchronized (out) {
                    SocketUtil.close(outputStream);
                }
            }

            currentThread.setName(oldName);
            Log.i(tag, "SocketHeartBeatThread finish");
        }
    }

    /**
     * 检测socket连接情况
     *
     * @return true socket输入和输出流都畅通
     */
    private boolean checkConnection() {
        // Any one of the four socket states counts as disconnected. The listener is notified here,
        // and because the loop then exits, it is notified only once per run.
        if (socket.isClosed() || !socket.isConnected() || socket.isInputShutdown() || socket.isOutputShutdown()) {
            if (closeListener != null) {
                closeListener.onSocketDisconnection();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 中断线程
     */
    public void shutdown() {
        stopped = true;

        FileOutputStream out = outputStream;
        if (out != null) {
            // The close happens under the same lock as the write, so it never runs in the middle
            // of a ping.
            synchronized (out) {
                SocketUtil.close(outputStream);
            }
        }
    }

}
