package com.selvovel.glass3.library.boot;

/** The device settings block read from the glasses. */
public interface ISyncDeviceInfoCallback {
    void onDeviceInfoCallback(byte[] data);
}
