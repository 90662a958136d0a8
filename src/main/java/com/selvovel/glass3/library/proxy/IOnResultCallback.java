package com.selvovel.glass3.library.proxy;

/** A result frame for a registered service. */
public interface IOnResultCallback {
    void onFrameAvailable(byte[] frame);
}
