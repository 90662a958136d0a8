package com.selvovel.glass3.library.camera;

import java.nio.ByteBuffer;

/** A preview frame from the UVC camera. */
public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
