package com.selvovel.glass3.core.camera;

// Camera state reports from the UVC service to a client's CameraDevice.
interface IUVCServiceCallback {
    void onOpened();
    void onClosed();
    void onConnected();
    void onDisconnected();
    void onError(int code);
}
