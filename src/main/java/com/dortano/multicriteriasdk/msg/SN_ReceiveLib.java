/*
 * Decodes a byte stream one byte at a time into device readings. A state machine waits for two
 * fixed sync bytes, then takes a length byte and collects the frame until the buffer holds that
 * many bytes. It then compares the next byte with HexUtils.checksum over the buffer. A valid frame
 * goes to whichever handler the constructor received, and that handler's DeviceDetectionData is
 * returned; every other byte returns null. Parsing state lives in each instance, so one instance
 * should see one stream, fed in order.
 */
package com.dortano.multicriteriasdk.msg;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceHandler;
import com.dortano.multicriteriasdk.bluebooth.BaseDevice;
import com.dortano.multicriteriasdk.utils.HexUtils;

import java.text.DecimalFormat;

public class SN_ReceiveLib {

    private enum ParseState {
        SYN_FE,
        SYN_VR,
        LEN,
        PBODY,
        CHKSUM
    }

    private ParseState state = ParseState.SYN_FE;//接收第一个字节是否为起始符号

    private final int maxLength = 200;
    private byte[] buffer = new byte[maxLength];
    private int bufferIndex = 0;

    private final String tag = SN_ReceiveLib.class.getSimpleName();

    private BleDeviceHandler bleParser;
    private BaseDevice bluetoothParser;

    public SN_ReceiveLib(BleDeviceHandler parser) {
        bleParser = parser;
    }

    public SN_ReceiveLib(BaseDevice parser) {
        bluetoothParser = parser;
    }


    public DeviceDetectionData feedByte(byte data) {
        switch (state) {
            case SYN_FE:
                if (0x53 == data) {
                    state = ParseState.SYN_VR;
                } else {
                    return null;
                }
                break;
            case SYN_VR:
                if ((byte) 0x4e == data) {
                    state = ParseState.LEN;
                } else {
                    state = ParseState.SYN_FE;
                    return null;
                }
                break;
            case LEN://接收长度域
                // The length byte counts itself and is stored at buffer[0]; values below 4 abort
                // the frame. Because byte is signed, values above 0x7F read as negative and are
                // rejected too, so a frame never exceeds 127 bytes of the 200-byte buffer.
                if (data >= 4) {
                    bufferIndex = 0;
                    buffer[bufferIndex++] = data;
                    state = ParseState.PBODY;
                } else {
                    state = ParseState.SYN_FE;
                    return null;
                }
                break;
            case PBODY://接受数据域
                buffer[bufferIndex++] = data;
                // Example: a length byte of 5 fills indices 0..4 (the length plus four bytes), so
                // the byte after that is the checksum.
                if(bufferIndex >= buffer[0]){
                    state = ParseState.CHKSUM;
                }
                break;
            case CHKSUM://接收校验域
                // The state resets before the check, so a bad checksum silently drops the frame
                // and the next byte starts a new sync search.
                state = ParseState.SYN_FE;
                byte csum = HexUtils.checksum(buffer, 0, bufferIndex);
                if (data == csum) {
                    // entire msg valid at this point
                    return parseFrame(buffer,bufferIndex);
                }
                break;
            default:
                // Should never happen
                break;
        }
        return null;
    }

    private DeviceDetectionData parseFrame(byte[] msg, int len) {
        if ((byte) len != msg[0]) {
            return null;
        }
        if ((bleParser != null)) {
            return bleParser.parse(msg);
        }else if((bluetoothParser != null)) {
            return bluetoothParser.parse(msg);
        }
        return null;
    }

    /**
     * Combines hi and lo big-endian and divides by 10; e.g. hi=1, lo=44 gives 300, returned as
     * 30.0. The sum is the true 16-bit value only when lo is 0..255.
     */
    public static float decodeTenths(int hi, int lo) {
        return Math.round((hi << 8) + lo) / 10.0f;
    }

    public static float decodeHundredths(int hi, int lo) {
        return Math.round((hi << 8) + lo) / 100.0f;
    }

    public static String formatValue(int hi, int lo, int pointindex) {
        int multiplier;
        DecimalFormat df;
        // pointindex 0 returns the plain integer, 1 to 3 divide by 10, 100 or 1000, and any other
        // value falls back to one decimal. Example: hi=4, lo=210 is 1234, so pointindex 2 gives
        // 12.34, using the default locale's decimal separator.
        switch (pointindex) {
            case 0:  return String.valueOf(Math.round((hi << 8) + lo));
            case 1:  multiplier=10;      df=new DecimalFormat("0.0");     break;
            case 2:  multiplier=100;     df=new DecimalFormat("0.00");    break;
            case 3:  multiplier=1000;    df=new DecimalFormat("0.000");   break;
            default: multiplier=10;      df=new DecimalFormat("0.0");     break;
        }
        return df.format(Math.round((hi << 8) + lo)/(double)multiplier);
    }
}
