/*
 * Process-wide singleton that hands out a shared BluetoothIBridgeDevice wrapper for each platform
 * device and type, so other code sees the same object and state for a device. getInstance creates
 * the instance lazily under a static lock. obtainDevice and clear synchronize on the instance.
 */
package com.symetia.ecg.axd.lib.collect.btConnectBridge;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public final class DeviceRegistry {

    private List<BluetoothIBridgeDevice> devices;
    private static DeviceRegistry instance = null;
    private static byte[] lock = new byte[0];

    private DeviceRegistry() {
        devices = new ArrayList();
    }

    public static DeviceRegistry getInstance() {
        synchronized (lock) {
            if(instance == null){
                instance = new DeviceRegistry();
            }
        }
        return instance;
    }


    /**
     * Returns the first stored wrapper whose matches(device, i) is true, refreshed. Otherwise it
     * builds a new wrapper, sets its type, refreshes it and stores it. A null device returns null
     * without touching the list. After clear, every call creates a fresh wrapper.
     */
    public synchronized BluetoothIBridgeDevice obtainDevice(BluetoothDevice bluetoothDevice, int i) {
        if (bluetoothDevice != null) {
            for (BluetoothIBridgeDevice bluetoothIBridgeDevice2 : devices) {
                if (bluetoothIBridgeDevice2 != null && bluetoothIBridgeDevice2.matches(bluetoothDevice, i)) {
                    bluetoothIBridgeDevice2.refresh();
                    return bluetoothIBridgeDevice2;
                }
            }
            BluetoothIBridgeDevice bluetoothIBridgeDevice = new BluetoothIBridgeDevice(bluetoothDevice);
            bluetoothIBridgeDevice.setDeviceType(i);
            bluetoothIBridgeDevice.refresh();
            devices.add(bluetoothIBridgeDevice);
            return bluetoothIBridgeDevice;
        }
        return null;
    }


    public synchronized void clear() {
        devices.clear();
    }
}
