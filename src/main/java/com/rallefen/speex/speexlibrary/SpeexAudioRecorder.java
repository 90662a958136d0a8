/*
 * Records 8 kHz mono 16-bit microphone audio on whatever thread runs this Runnable and hands each
 * block of samples to a SpeexOggEncode, which reports the finished file through onFinish. run()
 * blocks until startRecording() sets the flag and notifies. It then starts the encoder thread and,
 * when a listener exists, an AmplitudeThread that reports a decibel level per block. The read loop
 * ends once stopRecording() or destroy() clears the flag, and the finally block then stops the
 * recorder and the encoder. The duration is derived from the sample count and handed to the
 * listener from onFinish.
 */
package com.rallefen.speex.speexlibrary;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 采用Speex录制Ogg音频
 */
public class SpeexAudioRecorder implements Runnable,SpeexOggEncode.WriteFinshEvent {

    private final static String TAG = "SpeexAudioRecorder";
    /** 采样率 **/
    private final static int frequency = 8000;
    /** 采样编码格式 **/
    private final static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Volatile because run() polls it on the recording thread while start, stop and destroy write
     * it from other threads.
     */
    private volatile boolean isRecording = false;

    private final Object mutex = new Object(); // 用于录制的同步

    private String filePath = null;
    private AudioRecorderEvent event = null;
    /**
     * Duration in seconds, set once the read loop ends and passed to the listener by onFinish.
     */
    private double timeLong;//录制的时间

    /**
     * Samples read and handed on per loop pass; at 8000 Hz, 160 samples are 20 ms of audio.
     */
    static public int packagesize = 160; // 每次压缩的大小

    public SpeexAudioRecorder(String filePath,AudioRecorderEvent event) {
        this.filePath = filePath;
        this.event = event;
    }

    /**
     * Called by the encoder with the written file's path; forwards it together with the stored
     * duration.
     */
    @Override
    public void onFinish(String filePath) {
        Log.d(TAG, "录音文件地址：" + filePath);
        if(event != null){
            event.onFinishRecorder(filePath,timeLong);
        }
    }

    @Override
    public void run() {

        // 创建Ogg编码线程
        SpeexOggEncode encodeThread = new SpeexOggEncode(filePath,this);

        AmplitudeThread amplitudeThread = null;


        // 初始化音频录制
        AudioRecord audioRecord = null;

        try {
            synchronized (mutex) {
                // The loop guards against spurious wakeups; an interrupt while waiting becomes an
                // IllegalStateException, which goes straight to the finally block.
                while (!isRecording) {
                    try {
                        mutex.wait();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException("Wait() interrupted!", e);
                    }
                }
            }

            Thread encthread = new Thread(encodeThread);
            // 开始线程
            encodeThread.startEncode();
            encthread.start();

            // The amplitude thread is only created when a listener was given, since its only
            // output is onAmplitude.
            if(event != null){
                amplitudeThread = new AmplitudeThread(event);
                new Thread(amplitudeThread).start();
            }

            double tempTime = 0;//通过计算得出的录制的时间
            long tempTimeLong = 0;//录制中实际采集的数据量
            long startTime = 0;//录制开始的时间
            int bufferRead = 0;
            // Minimum internal buffer size for this format; each read() below takes only
            // packagesize samples from it.
            int bufferSize = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_IN_MONO, audioEncoding);

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            final short[] tempBuffer = new short[packagesize];

            while (isRecording) {

                // The recorder is created on the first pass, after the wait above, and startTime
                // marks when capture began.
                if(audioRecord == null){
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                            AudioFormat.CHANNEL_IN_MONO, audioEncoding, bufferSize);

                    audioRecord.startRecording();
                    startTime = System.currentTimeMillis();
                    Log.d(TAG, "开始录音");
                }

                // read() returns the number of samples read or a negative error code; the checked
                // codes end recording by throwing, and the finally block still releases the
                // recorder.
                bufferRead = audioRecord.read(tempBuffer, 0, packagesize);
                if (bufferRead == AudioRecord.ERROR_INVALID_OPERATION) {
                    throw new IllegalStateException("录音失败");
                } else if (bufferRead == AudioRecord.ERROR_BAD_VALUE) {
                    throw new IllegalStateException("录音失败");
                } else if (bufferRead == AudioRecord.ERROR_INVALID_OPERATION) {
                    throw new IllegalStateException("录音失败");
                }

                Log.d(TAG, "添加到编码线程 数量:" + bufferRead);

                // 将 buffer 内容取出，进行编码
                encodeThread.pullData(tempBuffer, bufferRead);
                // The amplitude thread copies what it receives, because tempBuffer is overwritten
                // by the next read.
                if(amplitudeThread != null){
                    amplitudeThread.pullData(tempBuffer, bufferRead);
                }
                // Running total of captured samples, used below to derive the duration.
                tempTimeLong += bufferRead;
            }

            // Samples divided by the rate gives seconds: with 16042 samples, (16042 - 42) / 8000 =
            // 2.0 s.
            tempTime = (tempTimeLong - 42)/(double)frequency;//根据采集的数据量和采样率计算录制时间
            timeLong = tempTime;
            if(amplitudeThread != null){
                amplitudeThread.stop();
            }
            Log.d(TAG, "录音停止，原始大小:" + tempTimeLong+"用时:"+(System.currentTimeMillis()-startTime)+"ms");
            Log.d(TAG, "录音停止，计算时间:" + tempTime+"s");

        } finally {
            // Also runs after an exception; the recorder is only non-null if capture actually
            // began.
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                encodeThread.stopEncode();
            }

            // encodeThread is assigned before the try, so this branch always runs and the encoder
            // is stopped and destroyed.
            if (encodeThread != null) {
                encodeThread.stopEncode();
                encodeThread.destroy();
            }

            // Stops the amplitude thread here too, so it also ends when the loop was left by an
            // exception.
            if(amplitudeThread != null){
                amplitudeThread.stop();
            }
        }
    }

    /**
     * 释放线程
     */
    public void destroy(){
        // Clearing the flag ends a running read loop on its next check; the static encoder state
        // is released in the same locked step.
        synchronized (mutex) {
            this.isRecording = false;
            SpeexOggEncode.destroySpeex();
        }
    }

    /**
     * 启动录音
     */
    public void startRecording() {
        // The flag is set before notify, so the waiting run() sees it on waking; if this is called
        // before run() waits, the wait loop finds the flag already set and skips waiting.
        synchronized (mutex) {
            this.isRecording = true;
            this.mutex.notify();
        }
    }
    /**
     * 停止录音
     */
    public void stopRecording() {
        // Only clears the flag; the loop finishes its current read, and run()'s finally block
        // releases the recorder and encoder.
        synchronized (mutex) {
            this.isRecording = false;
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * 录音监听
     */
    public interface AudioRecorderEvent{

        /**
         * 录音完成
         * @param filePath
         * @param timeLong
         */
        void onFinishRecorder(String filePath, double timeLong);

        /**
         * 得到分贝
         * @param db
         */
        void onAmplitude(double db);

    }

    /**
     * 分贝获取线程
     */
    class AmplitudeThread implements Runnable{

        /**
         * Queue of copied sample blocks filled by the recording thread and drained by run(); the
         * synchronized list and the mutex both guard it.
         */
        private List<short[]> list = null;
        private volatile boolean isRecording = true;
        private final Object mutex = new Object();
        private AudioRecorderEvent event;

        public AmplitudeThread(AudioRecorderEvent event){
            this.event = event;
            list = Collections.synchronizedList(new LinkedList<short[]>());
        }

        /**
         * Copies only the first size samples, so later reads into the caller's buffer cannot
         * change the queued data.
         */
        public void pullData(short[] bytes, int size) {
            synchronized (mutex) {
                short[] resultBytes = new short[size];
                System.arraycopy(bytes, 0, resultBytes, 0, size);
                list.add(resultBytes);
            }
        }

        @Override
        public void run() {
            short[] buff = null;
            while(isRecording){
                // Polls the queue and sleeps 20 ms when it is empty, until stop() clears the flag;
                // blocks still queued at that point are dropped.
                if(list.size() > 0){
                    synchronized (mutex) {
                        buff  = list.remove(0);
                    }
                    // Mean square of the samples in decibels: a block where every sample is 100
                    // gives mean 10000 and 10 * log10(10000) = 40 dB, while an all-zero block
                    // gives total 0 and is skipped, so log10(0) never occurs.
                    double total = 0;
                    for(int i = 0; i < buff.length; i++){
                        total += buff[i]*buff[i];
                    }
                    if (total > 0) {
                        double sample = total / buff.length;
                        double db = 10 * Math.log10(sample);
                        if (event != null) {
                            event.onAmplitude(db);
                        }
                    }
                }else {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                       e.printStackTrace();
                    }
                }
            }
        }

        /**
         * The run loop sees the cleared flag on its next check and exits.
         */
        public void stop(){
            synchronized (mutex) {
                isRecording = false;
                Log.d(TAG, "分贝监控停止");
            }
        }
    }
}
