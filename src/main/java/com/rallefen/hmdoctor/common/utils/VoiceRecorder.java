/*
 * Records voice messages from the microphone into AMR files in the IM audio folder and reports the
 * recorded length in whole seconds. A recording is started with startRecording and ended with
 * stopRecording, after which the file path and duration can be read; starting again stops any
 * recording still running first. The MediaRecorder is created for one recording and released when
 * it ends or fails.
 */
package com.rallefen.hmdoctor.common.utils;

import android.media.MediaRecorder;

import com.rallefen.hmdoctor.HmApplication;

import org.xutils.common.util.LogUtil;

import java.io.File;

/**
 * 录制语音消息（AMR），时长以秒计
 */
public class VoiceRecorder {
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private long duration;

    public VoiceRecorder() {
    }

    public void startRecording() {
        // Ends any recording in progress so only one recorder is ever held.
        stopRecording();
        File dir = new File(StorageUtils.getImAudioPath(HmApplication.getContext()));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The current time in milliseconds names the file, so each new recording gets a new file.
        filePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        duration = 0;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            LogUtil.e("startRecording: " + e);
            releaseRecorder();
            // On failure the recorder is released, so a later stopRecording returns at once and
            // the duration stays 0.
            startTime = 0;
        }
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            // Whole seconds are truncated: a 2.9-second recording gives a duration of 2.
            duration = (System.currentTimeMillis() - startTime) / 1000;
        } catch (Exception e) {
            LogUtil.e("stopRecording: " + e);
            // stop can throw, for example when it is called right after start with no audio
            // captured, so such a recording counts as 0 seconds.
            duration = 0;
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            try {
                recorder.release();
            } catch (Exception e) {
                LogUtil.e("release: " + e);
            }
            // Clearing the field lets stopRecording and releaseRecorder treat the recorder as
            // gone.
            recorder = null;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * 录音时长（秒）
     */
    public long getDuration() {
        return duration;
    }
}
