/*
 * Turns notifications from a BLE scale into weight and height records and sends commands back to
 * it. parseData always returns null; any record it builds is broadcast through
 * DeviceBroadcastReceiver instead. A 0x12 frame sets weightDivisor and triggers a settings reply.
 * A later 0x10 frame's weight is divided by that value, so the settings frame has to arrive first
 * for the scale to be right. Outgoing frames carry a header, their own length and the identifier
 * taken from the incoming frame, end in a HexUtils.checksum byte over the rest, and are written
 * through sendPacket.
 */
package com.dortano.multicriteriasdk.msg.u;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataWeight;
import com.dortano.multicriteriasdk.blebooth.BleDeviceHandler;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.DeviceBroadcastReceiver;
import com.dortano.multicriteriasdk.utils.DateUtils2;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.UUID;

public class ScaleDataParser extends BleDeviceHandler {

    private static final String TAG = "";
    BleDeviceManager bleManager;
    private SNDevice snDevice;

    public ScaleDataParser(BleDeviceManager bleManager, SNDevice device) {
        super(bleManager);
        this.bleManager = bleManager;
        snDevice = device;
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        String format = HexUtils.formatHex(data);
        LogUtils.d(TAG, "" + format);
        // Both the header at index 0 and the length byte at index 1 are read below, so a frame
        // shorter than two bytes is dropped.
        if (data == null || data.length < 2) {
            return null;
        }
        if (data[0] == (byte) 0x12) {
            // Only a 15-byte frame whose byte 1 also says 15 counts as the settings frame. For
            // example, byte 10 = 0x03 has bit 0 set, so later weights are divided by 100.
            if (data[1] == 15 && data.length == 15) {
                byte identifier = data[2];
                byte status = data[10];
                if ((byte) (((status) >> 0) & (byte) 1) == (byte) 1) {
                    weightDivisor = 100;
                } else {
                    weightDivisor = 10;
                }
                // The settings reply echoes byte 2 of this frame back to the scale.
                sendSettings(identifier);
            }
        }
        //体重数据
        if (data[0] == (byte) 0x10) {
            int id = HexUtils.toUnsigned(data[1]);
            // Byte 1 is the declared frame length. The frame is used only when it matches the real
            // length and reaches index 5, where the record type sits.
            if (id == data.length && data.length > 5) {
                int type = data[5];
                DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
                SnDataWeight snDataWeight = new SnDataWeight();
                deviceDetectionData.setSnDataWeight(snDataWeight);
                deviceDetectionData.setCreateTime(DateUtils2.currentTime());
                snDataWeight.setTestTime(DateUtils2.currentTime());

                snDataWeight.setMac(snDevice.getMac());

                if (type == 0x00) {
                    // Weight is an unsigned big-endian 16-bit value in bytes 3 and 4. For example,
                    // 0x02 0x58 gives 600, which reads as 60.0 with divisor 10 or 6.0 with divisor
                    // 100.
                    double integer = (data[3] & 0xff) << 8;
                    double decimal = integer + (data[4] & 0xff);
                    LogUtils.d(TAG, "" + decimal / weightDivisor);
                    snDataWeight.setWeight("" + decimal / weightDivisor);
                    DeviceBroadcastReceiver.sendData(sessionHost.getContext(), snDevice, deviceDetectionData);
                } else if (type == 0x04 && data.length > 12) {
                    double integer = (data[11] & 0xff) << 8;
                    double decimal = integer + (data[12] & 0xff);
                    LogUtils.d(TAG, "" + decimal / 10);
                    snDataWeight.setHeight("" + decimal / 10);
                    DeviceBroadcastReceiver.sendData(sessionHost.getContext(), snDevice, deviceDetectionData);
                    // After a height record, a query carrying the same byte-2 identifier is
                    // written back.
                    sendQuery(data[2]);
                } else {
                    LogUtils.d(TAG, "");
                }
            }
        } else if (data[0] == (byte) 0x14) {
            int id = HexUtils.toUnsigned(data[1]);
            if (data.length == id && data.length > 5) {
                int person = data[2];
                int weightStatus = data[5];
                if (weightStatus == 0x01) {
                    LogUtils.d(TAG, "" + format);
                } else {
                    LogUtils.d(TAG, "" + format);
                }
            }
        }

        return null;
    }

    /**
     * Starts at 10 and is reset to 10 or 100 by each valid 0x12 frame. It keeps that value for
     * every later weight frame handled by this instance.
     */
    private int weightDivisor = 10;

    /**
     * Builds a 9-byte frame: header 0x13, total length 9, the echoed identifier, 0x08, four zero
     * bytes, and in the last slot a checksum over the first eight bytes.
     */
    private void sendSettings(byte identifier) {
        byte[] arr = new byte[9];
        int j = 0;
        arr[j++] = (byte) 0x13;
        arr[j++] = (byte) (arr.length);
        arr[j++] = identifier;
        arr[j++] = (byte) (0x08);
        arr[j++] = 0x00;
        arr[j++] = 0x00;
        arr[j++] = (byte) (0x00);
        arr[j++] = (byte) (0x00);
        int check = HexUtils.checksum(arr, 0, arr.length - 1);
        arr[j++] = (byte) check;
        sendPacket(arr);
    }

    /**
     * Builds a 5-byte frame: header 0x1F, length 5, the identifier, 0x10, and a checksum over the
     * first four bytes.
     */
    private void sendQuery(byte identifier) {
        byte[] arr = new byte[5];
        int j = 0;
        arr[j++] = 0x1F;
        arr[j++] = (byte) (arr.length);
        arr[j++] = identifier;
        arr[j++] = 0x10;
        int check = HexUtils.checksum(arr, 0, arr.length - 1);
        arr[j++] = (byte) check;
        sendPacket(arr);
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("")};
    }

    /**
     * The argument is cast to byte[] before writing, so passing any other type throws
     * ClassCastException.
     */
    public void sendPacket(Object b) {
        UUID writeUuid = UUID.fromString("");
        byte[] command = (byte[]) b;
        this.writeQuietly(writeUuid, command);
        LogUtils.d(TAG, "" + HexUtils.formatHex((byte[]) b));
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }

    /**
     * Returns null; decoding and broadcasting for this scale happen in parseData.
     */
    @Override
    public DeviceDetectionData parse(byte[] value) {
        return null;
    }

    @Override
    protected void onAfterSetup() {
    }
}
