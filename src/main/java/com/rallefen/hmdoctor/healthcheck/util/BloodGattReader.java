/*
 * Feeds the oximeter driver through IReader from the notification bytes that BloodDeviceManager
 * buffers in receivedData. Each call hands out up to one buffer's worth and keeps the remainder
 * for the next read.
 */
package com.rallefen.hmdoctor.healthcheck.util;

import android.bluetooth.BluetoothGatt;

import com.oximeter.driver.IReader;

import java.io.IOException;

/**
 * 供 SpoDriver 读取血氧仪数据：取走 {@link BloodDeviceManager} 收到的通知字节；
 * 该连接已关闭（BloodDeviceManager.bluetoothGatt 不再是它）时返回 -1。
 */
public class BloodGattReader implements IReader {

    private final BluetoothGatt gatt;

    public BloodGattReader(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        synchronized (BloodDeviceManager.receivedData) {
            byte[] data = BloodDeviceManager.receivedData.toByteArray();
            if (data.length == 0) {
                return BloodDeviceManager.bluetoothGatt == gatt ? 0 : -1;
            }
            int n = Math.min(buffer.length, data.length);
            System.arraycopy(data, 0, buffer, 0, n);
            // Rebuilding the buffer from the unread tail keeps bytes past buffer.length in order.
            // For example, 10 buffered bytes read into a 4-byte buffer return 4 and leave 6.
            BloodDeviceManager.receivedData.reset();
            BloodDeviceManager.receivedData.write(data, n, data.length - n);
            return n;
        }
    }
}
