/*
 * Stand-in for the Contec CMS50D-J oximeter jar (com.contec.cms50dj_jar): reads the device's
 * answers (framing as in DeviceCommand) and tells the host what happened:
 *
 *   device type 0x81 device id (payload: the id)              -> 1
 *   device type 0x82 set-time answer (payload[0] 0 = done)    -> 2, otherwise 3
 *   device type 0x83 settings (pedometer) accepted            -> 8
 *   device type 0x84 SpO2 records (n x 8 bytes, see
 *                    DeviceData50DJ_Jar)                      -> 6, 7 when not a whole number of records
 *   device type 0x85 all data sent                            -> 5
 *   device type 0x87 data transfer failed                     -> 7
 *
 * A chunk may hold several packets: records add up, and the result of the last packet counts.
 * Bytes that do not form a packet with a right checksum are skipped; 0 means nothing was recognised.
 */
package com.contec.cms50dj_jar;

import java.util.Arrays;

public class DevicePacketParser {
    public static final int TYPE_DEVICE_ID = 0x81;
    public static final int TYPE_TIME_ANSWER = 0x82;
    public static final int TYPE_SETTINGS_ANSWER = 0x83;
    public static final int TYPE_SPO_DATA = 0x84;
    public static final int TYPE_DATA_END = 0x85;
    public static final int TYPE_DATA_FAILED = 0x87;

    public static final int RESULT_NONE = 0;
    public static final int RESULT_DEVICE_ID = 1;
    public static final int RESULT_TIME_SET = 2;
    public static final int RESULT_TIME_FAILED = 3;
    public static final int RESULT_ALL_DATA_DONE = 5;
    public static final int RESULT_SPO_DATA = 6;
    public static final int RESULT_DATA_FAILED = 7;
    public static final int RESULT_SETTINGS_DONE = 8;

    private final DeviceData50DJ_Jar data = new DeviceData50DJ_Jar();

    public DevicePacketParser() {
    }

    /**
     * @param buffer bytes received
     * @param length how many of them to read
     * @return the result code of the last packet (see above)
     */
    public int parse(byte[] buffer, int length) {
        int result = RESULT_NONE;
        if (buffer == null) {
            return result;
        }
        int end = Math.min(length, buffer.length);
        int i = 0;
        while (i + 4 <= end) {
            if ((buffer[i] & 0xFF) != DeviceCommand.HEADER) {
                i++;
                continue;
            }
            int type = buffer[i + 1] & 0xFF;
            int len = buffer[i + 2] & 0xFF;
            if (i + 4 + len > end) {
                break;
            }
            int sum = type + len;
            for (int k = 0; k < len; k++) {
                sum += buffer[i + 3 + k] & 0xFF;
            }
            if ((byte) sum != buffer[i + 3 + len]) {
                i++;
                continue;
            }
            byte[] payload = Arrays.copyOfRange(buffer, i + 3, i + 3 + len);
            int code = handle(type, payload);
            if (code != RESULT_NONE) {
                result = code;
            }
            i += 4 + len;
        }
        return result;
    }

    private int handle(int type, byte[] payload) {
        switch (type) {
            case TYPE_DEVICE_ID:
                data.setDeviceId(payload);
                return RESULT_DEVICE_ID;
            case TYPE_TIME_ANSWER:
                return payload.length > 0 && payload[0] == 0 ? RESULT_TIME_SET : RESULT_TIME_FAILED;
            case TYPE_SETTINGS_ANSWER:
                return RESULT_SETTINGS_DONE;
            case TYPE_SPO_DATA:
                if (payload.length == 0 || payload.length % DeviceData50DJ_Jar.RECORD_LENGTH != 0) {
                    return RESULT_DATA_FAILED;
                }
                for (int k = 0; k < payload.length; k += DeviceData50DJ_Jar.RECORD_LENGTH) {
                    data.addRecord(Arrays.copyOfRange(payload, k, k + DeviceData50DJ_Jar.RECORD_LENGTH));
                }
                return RESULT_SPO_DATA;
            case TYPE_DATA_END:
                return RESULT_ALL_DATA_DONE;
            case TYPE_DATA_FAILED:
                return RESULT_DATA_FAILED;
            default:
                return RESULT_NONE;
        }
    }

    /** The records and device id read so far by this parser. */
    public DeviceData50DJ_Jar getDeviceData() {
        return data;
    }
}
