/*
 * Receives results from BleScanner: matching devices, raw advertisement bytes, and the end of a
 * scan.
 */
package com.dortano.multicriteriasdk;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描结果回调
 */
public interface  ScanCallback2 {
    void onDeviceFound(BluetoothDevice device);

    void onDataReceived(BluetoothDevice device, byte[] scanRecord);

    void complete();
}
