package com.selvovel.glass3.platform.proxy.camera;

/**
 * State of the shared camera as seen by one CameraSession.
 */
public interface CameraSessionListener {
    void onCameraOpened();

    /** The camera was already open for another session, with this preview size and format. */
    void onCameraAlreadyConnected(int width, int height, int format);

    void onCameraConnected();

    void onCameraClosed();

    void onResolutionChanged(int width, int height, int format);

    void onError(int code);
}
