package com.selvovel.glass3.core.camera.client;

/** State of an opened camera. */
public interface CameraStatusListener {
    void onCameraOpened();

    void onCameraClosed();

    void onCameraConnected();

    void onCameraDisconnected();

    void onError(int code);
}
