/*
 * Stand-in for FastBle (com.clj.fastble, 2.3.x API): scan events, delivered on the main thread.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    /** @param success false when Bluetooth is off or a scan is already running */
    public abstract void onScanStarted(boolean success);

    /** Each device the first time it is seen in this scan. */
    public abstract void onScanning(BleDevice bleDevice);

    /** All devices seen, once the scan times out or is cancelled. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);

    /** Every advertisement received, repeated ones included. */
    public void onLeScan(BleDevice bleDevice) {
    }
}
