/*
 * Adds video recording and extra output surfaces to the shared camera operations. The
 * startRecording overloads take different mixes of a destination path, a RecordStatusListener and
 * a RecordAudioListener. A recording is then stopped, paused or restarted and queried with
 * isRecording, and configured through setRecordParameter. The surface methods may also throw
 * IllegalArgumentException.
 */
package com.selvovel.glass3.core.camera.client;

import android.view.Surface;

import com.selvovel.glass3.library.camera.entity.RecordParameter;

public interface ICameraDevice extends ICameraBase {

    void startRecording() throws CameraException;

    void startRecording(RecordStatusListener callback) throws CameraException;

    void startRecording(RecordStatusListener callback, RecordAudioListener audioCallback) throws CameraException;

    void startRecording(String dstPath, RecordStatusListener callback) throws CameraException;

    void startRecording(String dstPath, RecordStatusListener callback, RecordAudioListener audioCallback) throws CameraException;

    void stopRecording() throws CameraException;

    void pauseRecording() throws CameraException;

    void reStartRecording() throws CameraException;

    boolean isRecording() throws CameraException;

    /**
     * 设置录制参数
     */
    void setRecordParameter(RecordParameter argsRecord) throws CameraException;

    RecordParameter getRecordParameter() throws CameraException;

    void addSurface(Surface surface, boolean isRecordable) throws CameraException, IllegalArgumentException;

    void removeSurface(Surface surface) throws CameraException, IllegalArgumentException;
}
