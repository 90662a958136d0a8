/*
 * Decodes strip-reader notifications from characteristic ffe1 into SnDataUrit records. After
 * setup, a fixed command is written to the device. parseData() turns one exact 8-byte reply into a
 * response record. Any chunk of at least 19 bytes with byte 5 equal to 0x04 becomes eleven
 * labelled results, looked up from 3-bit fields packed in three 16-bit words. Every other chunk
 * yields null, and nothing is kept between calls.
 */
package com.dortano.multicriteriasdk.msg.urit;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataUrit;
import com.dortano.multicriteriasdk.blebooth.BleDeviceHandler;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.HexUtils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

class UrineStripParser extends BleDeviceHandler {
    private static final String TAG = "a";
    private StringBuffer buffer = new StringBuffer();
    /**
     * Each table maps a 3-bit field value to a label by position; a value at or past a table's
     * length throws ArrayIndexOutOfBoundsException, so nit must be 0 or 1.
     */
    private String[] leuTable = {"-", "±", "+1", "+2", "+3"};
    private String[] nitTable = {"-", "+"};
    private String[] uroTable = {"-", "+1", "+2", "+3"};
    private String[] proTable = {"-", "±", "+1", "+2", "+3", "+4"};
    private String[] phTable = {"5.0", "6.0", "6.5", "7", "7.5", "8", "8.5"};
    private String[] bldTable = {"-", "±", "+1", "+2", "+3"};
    private String[] sgTable = {"1.000", "1.005", "1.010", "1.015", "1.020", "1.025", "1.030"};
    private String[] ketTable = {"-", "±", "+1", "+2", "+3", "+4"};
    private String[] bilTable = {"-", "+1", "+2", "+3"};
    private String[] gluTable = {"-", "±", "+1", "+2", "+3", "+4"};
    private String[] vcTable = {"-", "±", "+1", "+2", "+3"};

    private SNDevice device4;

    public UrineStripParser(BleDeviceManager host, SNDevice device) {
        super(host);
        this.device4 = device;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        String s = HexUtils.bytesToHex(data);
        // Matched against the whole chunk, ignoring case; the reply record carries only this hex
        // text and no results.
        if ("938e0500080b0018".equalsIgnoreCase(s)) {
            DeviceDetectionData mDeviceDetectionData = new DeviceDetectionData();
            SnDataUrit snDataUrit = new SnDataUrit();
            snDataUrit.setResponse(s);
            mDeviceDetectionData.setSnDataUrit(snDataUrit);
            return mDeviceDetectionData;
        } else if (data.length >= 19 && data[5] == 0x04) {
            // The 13 bytes give six big-endian 16-bit chars, and the last byte is left over; char
            // i covers bytes 6+2i and 7+2i, so chars 3 to 5 are bytes 12 to 17.
            ByteBuffer bb = ByteBuffer.wrap(Arrays.copyOfRange(data, 6, 19));
            CharBuffer charBuffer=bb.asCharBuffer();
            DeviceDetectionData mDeviceDetectionData = new DeviceDetectionData();
            SnDataUrit snDataUrit = new SnDataUrit();
            // each 16-bit word packs several 3-bit result indices
            for (int i = 3; i < charBuffer.limit(); i++) {
                char c = charBuffer.charAt(i);
                // The binary digits are parsed as a decimal number and zero-padded to 16 places,
                // so index 0 is bit 15 and substring(a, a+3) holds bits 15-a down to 13-a.
                String binaryStr = String.format(Locale.ENGLISH, "%016d", Long.parseLong(Integer.toBinaryString(c)));
                if (i == 3) {
                    // Only bits 13 to 11 of word 3 are used.
                    String binaryStr1 = binaryStr.substring(2, 5);
                    int value = Integer.parseInt(binaryStr1, 2);
                    snDataUrit.setLeu(leuTable[value]);
                } else if (i == 4) {
                    // Example: word 0x0009 reads 0000000000001001, so bits 2-0 give 1 (nit "+"),
                    // bits 5-3 give 1 (uro "+1"), and pro, ph and bld get "-", "5.0" and "-".
                    String binaryStr0 = binaryStr.substring(13, 16);
                    int value4 = Integer.parseInt(binaryStr0, 2);
                    snDataUrit.setNit(nitTable[value4]);
                    String binaryStr0a = binaryStr.substring(10, 13);
                    int value4a = Integer.parseInt(binaryStr0a, 2);
                    snDataUrit.setUro(uroTable[value4a]);
                    String binaryStr1a = binaryStr.substring(7, 10);
                    int value4b = Integer.parseInt(binaryStr1a, 2);
                    snDataUrit.setPro(proTable[value4b]);
                    String binaryStr2a = binaryStr.substring(4, 7);
                    int value4c = Integer.parseInt(binaryStr2a, 2);
                    snDataUrit.setPh(phTable[value4c]);
                    String binaryStr3a = binaryStr.substring(1, 4);
                    int value4d = Integer.parseInt(binaryStr3a, 2);
                    snDataUrit.setBld(bldTable[value4d]);
                } else if (i == 5) {
                    // Same 3-bit layout as word 4, from the lowest bits up: sg, ket, bil, glu, vc;
                    // bit 15 is never read.
                    String binaryStr0a = binaryStr.substring(13, 16);
                    int value4a = Integer.parseInt(binaryStr0a, 2);
                    snDataUrit.setSg(sgTable[value4a]);
                    String binaryStr1a = binaryStr.substring(10, 13);
                    int value4b = Integer.parseInt(binaryStr1a, 2);
                    snDataUrit.setKet(ketTable[value4b]);
                    String binaryStr2a = binaryStr.substring(7, 10);
                    int value4c = Integer.parseInt(binaryStr2a, 2);
                    snDataUrit.setBil(bilTable[value4c]);
                    String binaryStr3a = binaryStr.substring(4, 7);
                    int value4d = Integer.parseInt(binaryStr3a, 2);
                    snDataUrit.setGlu(gluTable[value4d]);
                    String binaryStr4a = binaryStr.substring(1, 4);
                    int value4e = Integer.parseInt(binaryStr4a, 2);
                    snDataUrit.setVc(vcTable[value4e]);
                }
            }
            mDeviceDetectionData.setSnDataUrit(snDataUrit);
            return mDeviceDetectionData;
        }
        return null;

    }

    @Override
    protected void onAfterSetup() {
        // Runs once setup is done and writes a fixed 9-byte command to ffe1, the same
        // characteristic this parser receives notifications from.
        writeQuietly(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), HexUtils.hexToBytes("938e06000813000b2c"));
    }

}
