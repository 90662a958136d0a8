package com.selvovel.glass3.core.camera.client;

/** Autofocus start (true) and end (false). */
public interface IAutoFocusMoveCallback {
    void onAutoFocusMoving(boolean start);
}
