/*
 * Receives server data by repeatedly handing the socket InputStream to the response listener,
 * which does the actual reading. Before the loop starts, it makes sure an ecgDataTest directory
 * and a downloud.bin file exist on external storage. Opening and closing a FileOutputStream on
 * that file truncates it to zero length; this class writes nothing else to it. The loop runs until
 * shutdown sets stopped. The finally block then closes the stream and restores the thread name.
 */
package com.symetia.ecg.axd.lib.serverplayback.socket.thread;

import android.os.Environment;
import android.util.Log;

import com.symetia.ecg.axd.lib.serverplayback.socket.interfaces.SocketClientResponseInterface;
import com.symetia.ecg.axd.lib.serverplayback.socket.interfaces.SocketCloseInterface;
import com.symetia.ecg.axd.lib.serverplayback.socket.util.SocketUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * socket接受服务数据的线程
 */
public class SocketReceiveThread extends Thread {
    private static final String tag = "c";
    private volatile String threadLabel;
    /**
     * 接收服务发来的数据
     */
    private InputStream inputStream;
    /**
     * 数据接收的接口回调
     */
    private SocketClientResponseInterface responseListener;
    private SocketCloseInterface closeListener;
    /**
     * 是否停止线程
     */
    private volatile boolean stopped = false;

    /**
     * 构造器
     *
     * @param threadLabel      socket线程的标识
     * @param inputStream      接收服务端发来的数据
     * @param responseListener 当有数据接收时的数据回调
     * @param listener         当关闭输入流的接口回调
     */
    public SocketReceiveThread(String threadLabel, InputStream inputStream, SocketClientResponseInterface responseListener, SocketCloseInterface listener) {
        this.threadLabel = threadLabel;
        this.inputStream = inputStream;
        this.responseListener = responseListener;
        this.closeListener = listener;
    }

    @Override
    public void run() {
        final Thread currentThread = Thread.currentThread();
        final String oldName = currentThread.getName();
        currentThread.setName("Processing-" + threadLabel);
        // mkdir creates only the last directory level, and its result is not checked.
        File myFile = new File(Environment.getExternalStorageDirectory() + "/ecgDataTest/");
        if (!myFile.exists()) {//如果文件夹不存在
            myFile.mkdir();//创建文件夹
        }
        File file = new File(myFile, "downloud.bin");//生成文件
        if (!file.exists()) {//如果文件不存在
            try {
                file.createNewFile();//创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // Opening the file without append mode empties it, and closing it right away leaves it
            // empty.
            new FileOutputStream(file).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            while (!stopped) {
                // After shutdown sets inputStream to null, the loop stops calling the listener
                // even before it sees stopped.
                if (inputStream != null) {
                    notifyReceive(inputStream);
                }
            }
        } finally {
            SocketUtil.close(inputStream);
            currentThread.setName(oldName);

            Log.i(tag, "SocketReceiveThread finish");
        }
    }

    /**
     * 输入流有数据返回，回调处理
     *
     * @param inputStream 接受服务传来的数据
     */
    private void notifyReceive(final InputStream inputStream) {
        if (responseListener != null) {
            // 100 is a fixed value, not the number of bytes available on the stream.
            responseListener.onSocketReceive(inputStream, 100);
        }
    }

    /**
     * 关闭线程
     */
    public void shutdown() {
        // stopped is volatile, so the receive loop sees this write.
        stopped = true;
        interrupt();

        if (inputStream != null) {
            if (closeListener != null) {
                // The listener is told before the stream is closed and the field is cleared.
                closeListener.onSocketShutdownInput();
            }
            SocketUtil.close(inputStream);
            inputStream = null;
        }
    }
}
