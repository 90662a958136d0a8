/*
 * Gives a glasses device's id and its USB device, and releases it.
 */
package com.selvovel.glass3.library;

import android.hardware.usb.UsbDevice;

/**
 * A connected glasses device.
 */
public interface IGlassDevice {
    int getDeviceId();

    UsbDevice getUsbDevice();

    void release();
}
