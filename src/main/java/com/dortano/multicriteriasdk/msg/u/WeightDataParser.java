/*
 * Reads weight frames from a BLE scale and broadcasts each non-zero reading as
 * DeviceDetectionData. It uses the context taken from the manager at construction. parseData looks
 * in notifications longer than 20 bytes for the 0xCA 0x20 header, then decodes two bytes placed 10
 * and 11 bytes after it with SN_ReceiveLib.decodeHundredths. It always returns null, and its
 * service and notify UUID arrays are empty.
 */
package com.dortano.multicriteriasdk.msg.u;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataWeight;
import com.dortano.multicriteriasdk.blebooth.BleDeviceHandler;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.DeviceBroadcastReceiver;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.utils.DateUtils2;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.UUID;

public class WeightDataParser extends BleDeviceHandler {

    private static final String TAG = "";

    private Context context;
    private SNDevice snDevice;

    public WeightDataParser(BleDeviceManager bleManager, SNDevice device) {
        super(bleManager);
        this.context = bleManager.getContext();
        snDevice = device;
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        LogUtils.d(TAG, "parseData:data.length---" + data.length);
        if (data != null && data.length > 20) {
            // If no 0xCA 0x20 pair is found, start stays 0 and the frame is read from its
            // beginning.
            int start = 0;
            //从第一个字节判断是不是头
            for (int i = 0; i < data.length - 1; i++) {
                if (data[i] == (byte) 0xCA && data[i + 1] == (byte) 0x20) {
                    start = i;
                    break;
                }
            }
            // Bytes start+10 and start+11 are read, so the length must exceed start+11. For
            // example, a header at index 5 needs at least 17 bytes.
            if (data.length > start + 8 + 3) {
                float weight = SN_ReceiveLib.decodeHundredths(data[start + 10] & 0xFF, data[start + 11] & 0xFF);
                // A zero reading is dropped and nothing is broadcast.
                if (weight == 0) {
                    LogUtils.d(TAG, "");
                    return null;
                }
                LogUtils.d(TAG, "parseData:重量---" + weight);
                DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
                SnDataWeight snDataWeight = new SnDataWeight();
                snDataWeight.setWeight("" + weight);
                // Test time and creation time both take the current date-time when the frame
                // arrives, not a time reported by the scale.
                snDataWeight.setTestTime(DateUtils2.currentDateTime());
                deviceDetectionData.setSnDataWeight(snDataWeight);
                deviceDetectionData.setCreateTime(DateUtils2.currentDateTime());
                DeviceBroadcastReceiver.sendData(context, snDevice, deviceDetectionData);
            }
        }
        return null;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[0];
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[0];
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }

}
