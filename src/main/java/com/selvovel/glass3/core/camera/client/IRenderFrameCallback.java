package com.selvovel.glass3.core.camera.client;

/** A rendered camera frame with its width and height. */
public interface IRenderFrameCallback {
    void onFrameAvailable(byte[] frame, int width, int height);
}
