package com.selvovel.glass3.core.lcd;

// Progress of showing the phone screen on the glasses display.
interface ICaptureScreenCallbackAIDL {
    void onPrepare(int deviceKey, int displayMode);
    void onStarted(int deviceKey, int displayMode, int errorCode);
    void onStopped(int deviceKey, int displayMode, int errorCode);
    void onError(int deviceKey, int displayMode, int errorCode);
}
