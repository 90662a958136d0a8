package com.selvovel.glass3.core.camera.client;

/** The data of a taken picture. */
public interface PictureCallback {
    void onPictureTaken(byte[] data);
}
