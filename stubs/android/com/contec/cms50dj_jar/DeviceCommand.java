/*
 * Stand-in for the Contec CMS50D-J oximeter jar (com.contec.cms50dj_jar): the commands the host
 * sends. The vendor's wire format is not known here, so this stand-in uses its own framing, the
 * same both ways (see DevicePacketParser for what the device answers):
 *
 *   0xAA, type, length, payload (length bytes), checksum = (type + length + payload bytes) & 0xFF
 *
 * Host types: 0x01 request device id, 0x02 set time (payload: year-2000, month, day, hour,
 * minute, second), 0x03 request stored SpO2 data, 0x04 acknowledge received data.
 */
package com.contec.cms50dj_jar;

import java.util.Calendar;

public final class DeviceCommand {
    static final int HEADER = 0xAA;
    public static final int TYPE_REQUEST_DEVICE_ID = 0x01;
    public static final int TYPE_SET_TIME = 0x02;
    public static final int TYPE_REQUEST_SPO_DATA = 0x03;
    public static final int TYPE_ACK_DATA = 0x04;

    private DeviceCommand() {
    }

    /** Builds one packet of the framing above. */
    public static byte[] packet(int type, byte[] payload) {
        int length = payload == null ? 0 : payload.length;
        byte[] out = new byte[length + 4];
        out[0] = (byte) HEADER;
        out[1] = (byte) type;
        out[2] = (byte) length;
        int sum = type + length;
        for (int i = 0; i < length; i++) {
            out[3 + i] = payload[i];
            sum += payload[i] & 0xFF;
        }
        out[length + 3] = (byte) sum;
        return out;
    }

    /** First command of a session: asks the device for its id. */
    public static byte[] requestDeviceId() {
        return packet(TYPE_REQUEST_DEVICE_ID, null);
    }

    /** Sets the device clock to now. */
    public static byte[] setTime() {
        Calendar now = Calendar.getInstance();
        return packet(TYPE_SET_TIME, new byte[]{
                (byte) (now.get(Calendar.YEAR) - 2000),
                (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.SECOND)});
    }

    /** Asks for the stored SpO2 records. */
    public static byte[] requestSpoData() {
        return packet(TYPE_REQUEST_SPO_DATA, null);
    }

    /** Tells the device the records arrived. */
    public static byte[] confirmDataReceived() {
        return packet(TYPE_ACK_DATA, null);
    }
}
