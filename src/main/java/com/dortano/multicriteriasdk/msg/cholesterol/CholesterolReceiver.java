/*
 * Decodes cholesterol-meter notifications into a DeviceDetectionData that carries an
 * SnDataCardioCbek. parseData pushes every received byte through one SN_ReceiveLib built around
 * this handler and returns the last completed result. parse takes one whole frame, checks its
 * protocol byte and declared length, then walks fixed 10-byte measurement records and stores each
 * formatted value in the field chosen by its type code. formatValue turns a record's status bits
 * and raw value bytes into display text. The UUID getters name the service and notify
 * characteristics, and no indicate characteristic is used.
 */
package com.dortano.multicriteriasdk.msg.cholesterol;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataCardioCbek;
import com.dortano.multicriteriasdk.blebooth.BleDeviceHandler;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.utils.DateUtils2;
import com.dortano.multicriteriasdk.utils.HexUtils;

import java.util.UUID;

/**
 * 胆固醇
 */
public class CholesterolReceiver extends BleDeviceHandler {
    private static final String TAG = "a";
    private SNDevice cholesterolDevice;
    SN_ReceiveLib receiveLib;

    public CholesterolReceiver(BleDeviceManager connection, SNDevice device) {
        super(connection);
        cholesterolDevice = device;
        // One SN_ReceiveLib per handler, reused for every chunk passed to parseData.
        receiveLib = new SN_ReceiveLib(this);
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        // Only the last non-null result from feedByte is kept, so if one chunk completes two
        // frames the earlier one is dropped; an empty chunk returns null.
        DeviceDetectionData result = null;
        for (int i = 0; i < data.length; i++) {
            DeviceDetectionData temp = receiveLib.feedByte(data[i]);
            if (temp != null) {
                result = temp;
            }
        }
        return result;
    }

    @Override
    public DeviceDetectionData parse(byte[] bytes) {

        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();

        SnDataCardioCbek snDataCardioCbek = new SnDataCardioCbek();

        deviceDetectionData.setSnDataCardioCbek(snDataCardioCbek);

        int length = 0;
        // At least 4 bytes are needed to read the protocol byte at index 3; only 0x04 and 0x0E
        // pass, and any other value yields null.
        if (bytes == null || bytes.length < 4) {
            return null;
        }
        byte protocolDdition = bytes[3];
        switch (protocolDdition) {
            case 0x04:
                break;
            case 0x0E:
                break;
            default:
                return null;
        }
        // bytes[0] is the unsigned payload length and the payload starts at index 4, so a length
        // of 20 needs at least 24 bytes; below 7 there is no record count at payload index 6.
        length = 0xff & bytes[0];
        if (length < 7 || bytes.length < 4 + length) {
            return null;
        }
        byte[] bs = new byte[length];
        byte[] heads = new byte[6];
        System.arraycopy(bytes, 4, bs, 0, length);
        System.arraycopy(bs, 0, heads, 0, 6);
        byte head1 = bs[0];
        byte version = bs[1];
        byte fill1 = bs[2];
        byte fill2 = bs[3];
        byte newProtocolDdition = bs[4];
        byte monitorid2 = bs[5];
        // The record count is payload byte 6, that is bytes[10]; records start at bytes[11] and
        // take 10 bytes each, so 2 records need at least 31 bytes (11 + 10 * 2).
        int packetNumber = 0xff & bs[6];
        if (bytes.length < 11 + 10 * packetNumber) {
            return null;
        }
        byte[] testdata = new byte[10];
        // With zero records the loop is skipped and an object with an empty SnDataCardioCbek is
        // returned; a later record with the same type code overwrites an earlier one, and both
        // timestamps are reset to the current time on every record.
        for (int j = 0; j < packetNumber; j++) {
            System.arraycopy(bytes, 11 + 10 * j, testdata, 0, 10);
            int AIType = HexUtils.bytesToInt(testdata[1], testdata[0]);
            // res is the high nibble of record byte 4 (0x25 gives 2) and trans_status the top two
            // bits of record byte 8 (0xC0 gives 3); formatValue combines them with the value bytes
            // z0 and z1.
            int res = (0xF0 & testdata[4]) >> 4;
            int z0 = 0xFF & testdata[2];
            int z1 = 0xFF & testdata[3];
            snDataCardioCbek.setTestTime(DateUtils2.getCurrentTime());
            int trans_status = (0xC0 & testdata[8]) >> 6;
            deviceDetectionData.setCreateTime(DateUtils2.getCurrentTime());

            String value = formatValue(trans_status, z0, z1, AIType, res);// 组装后库里需要的数据

            // For type 0, the limit texts ">33.3" and "<1.1" are stored as "H" and "L" in the
            // glucose field.
            if (AIType == 0) {
                if (">33.3".equals(value)) {
                    value = "H";
                }
                if ("<1.1".equals(value)) {
                    value = "L";
                }
                snDataCardioCbek.setGlucose(String.valueOf(value));
            }
            /*
             * 只组装业务层要的胆固醇数据
             */
            if (AIType == 0x03) {
                // Types 0x03 to 0x09 each fill one setter; a record with any other type code is
                // read but not stored.
                snDataCardioCbek.setValueChol(String.valueOf(value));
            }
            if (AIType == 0x04) {
                snDataCardioCbek.setValueHdlChol(String.valueOf(value));
            }
            if (AIType == 0x05) {
                snDataCardioCbek.setValueTrig(String.valueOf(value));
            }
            if (AIType == 0x06) {
                snDataCardioCbek.setValueCalcLdl(String.valueOf(value));
            }
            if (AIType == 0x07) {
                snDataCardioCbek.setNonHdlc(String.valueOf(value));
            }
            if (AIType == 0x08) {
                snDataCardioCbek.setValueTcHdl(String.valueOf(value));
            }
            if (AIType == 0x09) {
                snDataCardioCbek.setLdlcHdlc(String.valueOf(value));
            }

        }
        return deviceDetectionData;
    }

    /**
     * Status 3 returns the plain value, and statuses 1 and 2 put ">" or "<" in front of it; status
     * 0 gives "----" only for types 6 to 9, and every other case returns null. If SN_ReceiveLib
     * formats a value as "33.3", status 1 yields ">33.3", which parse turns into "H" for type 0.
     */
    private String formatValue(int trans_status, int z0, int z1, int AIType, int res) {
        switch (trans_status) {
            case 0x03:// 直接返回监测值
                return SN_ReceiveLib.formatValue(z0, z1, res);

            case 0x00:// 当trans_status=0x00时，则可以通过以下方法填写“----”
                if (6 <= AIType && AIType <= 9) {
                    return "----";
                }
                break;

            case 0x01:// 当trans_status=0x01时，则用“>”加监测值
                return ">" + SN_ReceiveLib.formatValue(z0, z1, res);

            case 0x02:// 当状态标志为“0x02”时，则用“<”加监测值
                return "<" + SN_ReceiveLib.formatValue(z0, z1, res);

            default:
                break;
        }
        return null;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }
}
