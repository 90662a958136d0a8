/*
 * Callbacks for a recording's lifecycle: prepared, stopped, paused, resumed, and errors with a
 * code.
 */
package com.selvovel.glass3.core.camera.client;

/** State of a recording. */
public interface RecordStatusListener {
    void onCameraRecordPrepared();

    void onCameraRecordStoped();

    void onCameraRecordError(int code);

    void onCameraRecordPaused();

    void onCameraRecordResume();
}
