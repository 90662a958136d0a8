/*
 * Sends driver commands to the oximeter by writing them into the characteristic that
 * BloodDeviceManager stored. It throws IOException when no characteristic is stored or when the
 * shared connection is no longer the one this writer was built for.
 */
package com.rallefen.hmdoctor.healthcheck.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.oximeter.driver.IWriter;

import java.io.IOException;

/**
 * 供 SpoDriver 向血氧仪发命令：写入服务发现时找到的可写特征。
 */
public class BloodGattWriter implements IWriter {

    private final BluetoothGatt gatt;

    public BloodGattWriter(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    @Override
    public void write(byte[] data) throws IOException {
        BluetoothGattCharacteristic characteristic = BloodDeviceManager.writeCharacteristic;
        if (characteristic == null || BloodDeviceManager.bluetoothGatt != gatt) {
            throw new IOException("oximeter not connected");
        }
        characteristic.setValue(data);
        // A false return means the write was not queued, and it is reported as an IOException.
        if (!gatt.writeCharacteristic(characteristic)) {
            throw new IOException("write failed");
        }
    }
}
