package com.selvovel.glass3.core.camera.client;

/** A preview frame in the pixel format asked for. */
public interface IFrameCallback {
    void onFrameAvailable(byte[] frame);
}
