/*
 * Provides the shared base for a per-device runnable connection task: it holds the context and
 * device, the service UUID used to connect and a volatile stop flag. Subclasses supply isConnected
 * and disconnect.
 */
package com.dortano.multicriteriasdk.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.dortano.multicriteriasdk.entity.SNDevice;

import java.util.UUID;

/**
 * 设备连接任务
 */
public abstract class DeviceTask implements Runnable {
    protected Context context;
    protected SNDevice device;
    /**
     * Public and mutable; BluetoothConnectTask passes it to the socket connect.
     */
    public UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public DeviceTask(Context context, SNDevice device) {
        this.context = context;
        this.device = device;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt!=null && bt.isEnabled()) {
            return true; // 蓝牙打开
        } else {
            return false;
        }
    }

    /**
     * Volatile so a flag set by TaskManager from another thread is seen by the subclass's loop.
     */
    public volatile boolean stopRequested = false;
    public void  setStopRequested(boolean stopRequested){
        this.stopRequested = stopRequested;
    }

    public abstract boolean isConnected();

    public abstract void disconnect();
}
