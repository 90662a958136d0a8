/*
 * Both branches build a BluetoothConnectTask, so every device type, 10 or any other, gets the same
 * Bluetooth reader task.
 */
package com.dortano.multicriteriasdk.connect;

import android.content.Context;

import com.dortano.multicriteriasdk.entity.SNDevice;

public class TaskFactory {
    public static DeviceTask createTask(Context context, SNDevice device) {
        int type = device.getType();
        // TODO 具体的连接另行处理
        if (type != 10) {
            return new BluetoothConnectTask(context, device);
        }
        return new BluetoothConnectTask(context, device);
    }
}
