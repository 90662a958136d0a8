package com.selvovel.glass3.platform;

import java.util.List;

/**
 * Connection state of the glasses SDK: its services and the devices.
 */
public interface ConnectionStatusListener {
    void onServiceConnected(List<IGlass3Device> devices);

    void onServiceDisconnected();

    void onDeviceConnect(IGlass3Device device);

    void onDeviceDisconnect(IGlass3Device device);

    void onError(int code, String message);
}
