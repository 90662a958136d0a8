package com.selvovel.glass3.core.camera.client;

/** Audio recorded along with a video. */
public interface RecordAudioListener {
    void onAudioDataAvailable(byte[] data);
}
