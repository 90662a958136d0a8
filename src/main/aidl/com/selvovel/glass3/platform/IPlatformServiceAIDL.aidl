package com.selvovel.glass3.platform;

import android.hardware.usb.UsbDevice;
import com.selvovel.glass3.library.boot.DeviceInfo;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glass3.platform.IDeviceConnectListener;
import com.selvovel.glass3.platform.IUpdateFirmWareListener;

// The glasses platform service (SelvoVelPlatformService): connection and device-wide settings,
// each call naming the device by its key.
interface IPlatformServiceAIDL {
    void onConnect(in UsbDevice device, IDeviceConnectListener connectListener);
    void onDisconnect(in UsbDevice device);
    void onCancel(in UsbDevice device);
    int getConnectStatus(int deviceKey);
    boolean setSystemReset(int deviceKey);
    FirmwareInfo getFirmwareInfo(int deviceKey);
    byte[] getSNInfo(int deviceKey);
    int setSNInfo(int deviceKey, in byte[] snBytes);
    DeviceInfo getDeviceInfo(int deviceKey);
    void updateFirmWare(int deviceKey, IUpdateFirmWareListener listener);
    boolean setIndicatorLight(int deviceKey, int value);
    void release(int deviceKey);
    boolean setAudioEchoCancelation(int deviceKey, boolean status);
}
