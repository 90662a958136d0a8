package com.selvovel.glass3.core.camera.client;

/** The moment a picture is taken. */
public interface ShutterCallback {
    void onShutter();
}
