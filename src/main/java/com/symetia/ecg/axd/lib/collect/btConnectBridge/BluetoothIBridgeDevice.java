package com.symetia.ecg.axd.lib.collect.btConnectBridge;

import android.bluetooth.BluetoothDevice;

/**
 * A recorder known to the Bluetooth bridge: the system device, its address, name, type and the
 * state of the bridge's connection to it. Two wrappers are equal when their addresses are.
 */
public class BluetoothIBridgeDevice {
    /** Serial-port (classic) device, the type the readers ask for. */
    public static final int DEFAULT_DEVICE_TYPE = 0;

    public enum ConnectStatus {
        STATUS_DISCONNECTED, STATUS_CONNECTTING, STATUS_CONNECTED, STATUS_DISCONNECTTING, STATUS_CONNECTFAILED
    }

    private final BluetoothDevice device;
    private final String deviceAddress;
    public String deviceName;
    private int deviceType = DEFAULT_DEVICE_TYPE;
    private volatile ConnectStatus connectStatus = ConnectStatus.STATUS_DISCONNECTED;

    public BluetoothIBridgeDevice(BluetoothDevice device) {
        this.device = device;
        this.deviceAddress = device.getAddress();
        refresh();
    }

    BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Re-reads the name, which the system may learn only after the first sighting.
     */
    public void refresh() {
        try {
            String name = device.getName();
            if (name != null) {
                deviceName = name;
            }
        } catch (SecurityException e) {
            // name stays as it was without the Bluetooth permission
        }
    }

    public boolean matches(BluetoothDevice other, int type) {
        return other != null && deviceAddress != null && deviceAddress.equalsIgnoreCase(other.getAddress()) && deviceType == type;
    }

    public ConnectStatus getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(ConnectStatus connectStatus) {
        this.connectStatus = connectStatus;
    }

    public boolean isConnected() {
        return connectStatus == ConnectStatus.STATUS_CONNECTED;
    }

    public boolean equals(BluetoothIBridgeDevice other) {
        return other != null && deviceAddress != null && deviceAddress.equalsIgnoreCase(other.deviceAddress);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BluetoothIBridgeDevice && equals((BluetoothIBridgeDevice) obj);
    }

    @Override
    public int hashCode() {
        return deviceAddress == null ? 0 : deviceAddress.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return "BluetoothIBridgeDevice{" + deviceName + ", " + deviceAddress + ", " + connectStatus + "}";
    }
}
