/*
 * Encodes 16-bit PCM into Speex packets and writes them to an Ogg file named by a random UUID in
 * the given directory. The constructor prepares the shared static encoder and writes the file
 * header; a producer then hands sample blocks to pullData, which copies them into a synchronized
 * queue, while run, on its own thread, takes blocks one at a time, encodes them under the shared
 * mutex and appends each packet. startEncode must be called before run starts, since run exits at
 * once while the flag is false; stopEncode ends the loop and destroy closes the file.
 */
package com.rallefen.speex.speexlibrary;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class SpeexOggEncode implements Runnable {

    /**
     * Static, so encoding and queueing are serialized across every instance, matching the single
     * shared encoder.
     */
    private static final Object mutex = new Object();

    private volatile boolean isRecording;

    /**
     * Capacity in samples of each queued block and in bytes of each encoded output buffer; it is
     * read whenever an EncodeData or a buffer is created.
     */
    public static int encoder_packagesize = 1024;

    private static Speex speex;

    private OggSpeexWriter speexWriter = null;

    private List<EncodeData> list = null;

    private int mode = 0;
    private int sampleRate = 8000;
    private int channels = 1;
    private int nframes = 1;
    private boolean vbr = true;
    private String filePath;// ogg文件所在目录
    private String allFilePath;
    private WriteFinshEvent event;

    private static final String TAG = "SpeexOggEncode";

    public SpeexOggEncode(String filePath, WriteFinshEvent event) {
        super();
        this.filePath = filePath;
        this.event = event;
        init();
    }

    private void init() {
        if (speex == null) {
            speex = new Speex();
        }
        speex.initEnc(4);
        list = Collections.synchronizedList(new LinkedList<EncodeData>());
        speexWriter = new OggSpeexWriter(mode, sampleRate, channels, nframes,
                vbr);
        // A fresh UUID per instance keeps recordings in the same directory from overwriting each
        // other.
        allFilePath = filePath + File.separator + UUID.randomUUID().toString();
        try {
            speexWriter.open(allFilePath);
            speexWriter.writeHeader("rallefen encode");
        } catch (IOException e) {
            Log.e(TAG, "初始化speexWriter异常：" + e.getMessage(), e);
            throw new RuntimeException(allFilePath + "写入失败");
        }

    }

    /**
     * 会不停对音频进行编码
     */
    @Override
    public void run() {
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        long all_size = 0;
        boolean writeFailed = false;
        // Blocks still queued when the flag clears are not encoded, and a write failure clears the
        // flag itself.
        while (isRecording) {
            if (list.size() > 0) {
                synchronized (mutex) {

                    EncodeData rd = list.remove(0);
                    byte[] buffer = new byte[encoder_packagesize];
                    int size = speex.encode(rd.ready, 0, buffer, rd.size);// 编码，写入缓冲区
                    Log.d(TAG, "完成编码，编码前：" + rd.size + " 编码后：" + size);
                    if (size > 0) {
                        try {
                            speexWriter.writePacket(buffer, 0, size);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "编码写入错误：" + e.getMessage(), e);
                            writeFailed = true;
                            isRecording = false;
                        }
                    }
                    all_size += size;

                }
            } else {
                Log.d(TAG, "没有数据进行 speex 编码");
                try {
                    // Polls every 20 ms (1000 / 50) while the queue is empty.
                    Thread.sleep(1000 / 50);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage(), e);
                    e.printStackTrace();
                }
            }
        }
        // Skipped after a write error, so the listener is not told about a file whose write
        // failed; the file stays open until destroy.
        if (event != null && !writeFailed) {
            event.onFinish(allFilePath);
        }
        Log.d(TAG, "speexogg 编码线程结束 总大小：" + all_size);
    }

    /**
     * speex数据
     *
     * @param rawData 原始数据
     * @param size    要编码的长度
     */
    public void pullData(short[] rawData, int size) {
        synchronized (mutex) {
            EncodeData rd = new EncodeData();
            rd.size = size;
            // size must not exceed encoder_packagesize or arraycopy throws; copying lets the
            // caller reuse rawData right away.
            System.arraycopy(rawData, 0, rd.ready, 0, size);
            list.add(rd);
        }

    }

    /**
     * 准备开始压缩
     */
    public void startEncode() {
        synchronized (mutex) {
            if (!isRecording) {
                isRecording = true;
            }
        }

    }

    /**
     * 停止压缩
     */
    public void stopEncode() {
        synchronized (mutex) {
            if (isRecording) {
                isRecording = false;
            }
        }
    }

    /**
     * Call after run has returned, because run reads list and speexWriter, both cleared here.
     */
    public void destroy() {
        synchronized (mutex) {
            list = null;
            if (speexWriter != null) {
                try {
                    speexWriter.close();
                } catch (IOException e) {
                    Log.e(TAG, "destroy speexWriter异常：" + e.getMessage(), e);
                }
                speexWriter = null;
            }
        }
    }

    public static void destroySpeex() {
        if (speex != null) {
            speex.destroyEnc();
            speex = null;
        }
    }

    class EncodeData {
        private short[] ready = new short[encoder_packagesize];
        private int size;
    }

    public interface WriteFinshEvent {
        void onFinish(String filePath);
    }
}
