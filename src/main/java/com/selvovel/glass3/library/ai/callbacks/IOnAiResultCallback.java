package com.selvovel.glass3.library.ai.callbacks;

/** Results of an AI service: the service type, the result type and the result data. */
public interface IOnAiResultCallback {
    void onFrameAvailable(int serviceType, byte resultType, byte[] data);
}
