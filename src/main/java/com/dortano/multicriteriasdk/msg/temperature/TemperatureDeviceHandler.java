/*
 * Turns ASCII notifications from a thermometer into a temperature reading stamped with the phone's
 * current time. The handler subscribes to notify characteristic 0000fff3 under service 0000fff0
 * and uses no indicate characteristics. Only parseData produces results: parse always returns
 * null, and parseData returns null for any message that is not a temperature record, so
 * unrecognised packets yield nothing.
 */
package com.dortano.multicriteriasdk.msg.temperature;

import android.text.TextUtils;
import android.util.Log;

import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceHandler;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.utils.DateUtils2;
import com.dortano.multicriteriasdk.utils.HexUtils;

import java.util.UUID;

public class TemperatureDeviceHandler extends BleDeviceHandler {

    private static final String TAG = "a";
    private SNDevice device3;

    SN_ReceiveLib receiveLib;


    public TemperatureDeviceHandler(BleDeviceManager host, SNDevice device) {
        super(host);
        this.device3 = device;
        receiveLib = new SN_ReceiveLib(this);
    }

    @Override
    public DeviceDetectionData parse(byte[] value) {
        return null;
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] value) {
        Log.d(TAG, "收到信息 " + HexUtils.toAsciiString(value));
        DeviceDetectionData data = new com.dortano.multicriteriasdk.bean.DeviceDetectionData();
        String valueStr = HexUtils.toAsciiString(value);

        // A record needs at least 7 bytes and text starting "DT41"; for example "DT41365" takes
        // characters 4 to 5 as "36" and character 6 as "5", giving "36.5".
        if (!TextUtils.isEmpty(valueStr) && value.length >= 7) {
            if (valueStr.startsWith("DT") && valueStr.charAt(3) == '1' && valueStr.charAt(2) == '4') {
                // The test time comes from the phone at parse time, because the message carries no
                // timestamp of its own.
                String temp= DateUtils2.getCurrentTime();
                valueStr =valueStr.substring(4, 6) + "." + valueStr.substring(6, 7);

                BaseDetectionData detectionData = new BaseDetectionData();
                detectionData.setTestTime(temp);
                detectionData.setTemperature(valueStr);

                data.setSnDataTemp(detectionData);

                return data;
            }
        }

        return null;
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{
                DEVICE_SERVICE3,
        };
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{
                DEVICE_ISSC,
        };
    }

    @Override
    public UUID[] getIndicateUuids() {
        // Returning null means no characteristic is subscribed for indications.
        return null;
    }


    /**
     * Both UUIDs are 16-bit ids fff0 and fff3 placed in the standard Bluetooth base UUID.
     */
    protected static final UUID DEVICE_ISSC = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    protected static final UUID DEVICE_SERVICE3 = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");


}
