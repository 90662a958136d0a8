/*
 * Reassembles 41-byte frames from notification chunks and decodes them into the public result
 * fields. feed() first peeks at a chunk starting with 0x53 to pass its command code to the
 * listener. It then appends chunks to a private buffer, and a new 0x53 chunk restarts that buffer.
 * When the buffer holds exactly 41 bytes, parse() fills the fields from fixed offsets, scales the
 * result by sample type and sets Lo/HI. Callers read the fields right after feed() returns true,
 * and a later feed() call that reaches the buffering step clears them.
 */
package com.dortano.multicriteriasdk.msg.eaka;

import android.util.Log;

import com.dortano.multicriteriasdk.utils.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class EA_12AndKA_11AndPCH100 implements Serializable {
    /**
     * getInstance() and getAltInstance() each lazily create their own shared object, so the two
     * never share a buffer or results.
     */
    private static EA_12AndKA_11AndPCH100 instance = null;
    private static EA_12AndKA_11AndPCH100 instance1 = null;
    /**
     * Compared with the hex text of a whole chunk, so it matches a chunk whose first byte is 0x53.
     */
    private final String PREFIX = "53";
    private final int frameLength = 41;

    public String productCode;
    public String sampleTypeCode;
    public String modelCode;
    public String testTime;
    public float testResult;
    public float temperature;
    public String unit;
    public String sn;
    public boolean Lo;
    public boolean HI;
    public int length;
    public int flag;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    public EA_12AndKA_11AndPCH100() {
    }

    public static EA_12AndKA_11AndPCH100 getInstance() {
        if (instance == null) {
            instance = new EA_12AndKA_11AndPCH100();
        }
        return instance;
    }

    public static EA_12AndKA_11AndPCH100 getAltInstance() {
        if (instance1 == null) {
            instance1 = new EA_12AndKA_11AndPCH100();
        }
        return instance1;
    }

    private String TAG = "EA_12AndKA_11AndPCH100";

    public interface CmdCodeListener {
        void onCmdCode(int cmdCode);
    }

    private EA_12AndKA_11AndPCH100.CmdCodeListener cmdCodeListener;

    /**
     * A null listener is ignored, so once set the listener can be replaced but not removed.
     */
    public void setCmdCodeListener(EA_12AndKA_11AndPCH100.CmdCodeListener cmdCodeListener) {
        if (cmdCodeListener != null)
            this.cmdCodeListener = cmdCodeListener;
    }

    private byte[] buffer = new byte[0];

    /**
     * Returns true only on the call whose chunk brings the buffer to exactly 41 bytes; the local
     * flag shadows the field of the same name that parse() fills.
     */
    public synchronized boolean feed(byte[] data) {
        String sendData = HexUtils.bytesToHex(data);
        Log.d(TAG, "send data:" + sendData);
        boolean flag = false;
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
        try {
            dataInputStream.skip(2);
            // On a chunk shorter than 6 bytes, reading byte 5 throws an EOFException, which is
            // caught below; the chunk still goes on to buffering.
            if (sendData.startsWith(PREFIX) && sendData.length() > 6) {
                int dataLength = dataInputStream.readUnsignedByte();
                dataInputStream.skip(2);
                int cmdCode = dataInputStream.readUnsignedByte();
                if (cmdCodeListener != null) cmdCodeListener.onCmdCode(cmdCode);
                Log.d(TAG, "send cmd:" + cmdCode);
                // A length byte of 4 marks a command-only chunk: its code is already reported, and
                // it is neither buffered nor allowed to clear the previous results.
                if (dataLength == 0x04) return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Results are cleared only here, on the first call after a complete frame, so they stay
        // readable until then.
        if (buffer.length == frameLength) reset();

        // collect fragments until a full frame is buffered
        // A chunk starting with 0x53 begins a new frame, and one that would push the buffer past
        // 41 bytes discards the partial frame.
        if (data != null && (sendData.startsWith(PREFIX) || buffer.length + data.length > frameLength))
            buffer = new byte[0];
        if (data == null || data.length <= 0
                || (buffer.length == 0 && !sendData.startsWith(PREFIX))
                || (buffer.length != 0 && buffer.length + data.length > frameLength)) {

        } else {
            // A chunk is dropped if no frame has started and it does not begin with 0x53.
            buffer = HexUtils.concat(buffer, data);
        }

        // Example: a 20-byte chunk starting with 0x53 starts the buffer, and a following 21-byte
        // chunk makes 41 and is parsed; a 22-byte chunk would instead exceed 41, wiping the buffer
        // and being dropped.
        if (buffer.length == frameLength) {
            try {
                parse(buffer);
                flag = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    private void reset() {
        buffer = new byte[0];
        length = -1;
        productCode = null;
        flag = -1;
        sampleTypeCode = null;
        modelCode = null;
        year = -1;
        month = -1;
        day = -1;
        hour = -1;
        minute = -1;
        testTime = null;
        testResult = -1;
        temperature = -1;
        unit = null;
        sn = null;
        Lo = false;
        HI = false;
    }

    /**
     * Layout: byte 2 length, 3-4 product code, 5 flag, 6-7 sample type, 8-9 model, 10-14 year to
     * minute, 15-16 result, 17-18 temperature, 19 unit; the stream skips the range-copied bytes so
     * its reads stay aligned.
     */
    private void parse(byte[] data) throws IOException {
        int skipCount = 0;
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
        skipCount = 2;
        dataInputStream.skip(skipCount);
        length = dataInputStream.readUnsignedByte();
        productCode = HexUtils.bytesToHex(Arrays.copyOfRange(data, 3, 5));
        skipCount = 2;
        dataInputStream.skip(skipCount);
        flag = dataInputStream.readUnsignedByte();
        sampleTypeCode = HexUtils.bytesToHex(Arrays.copyOfRange(data, 6, 8));
        skipCount = 2;
        dataInputStream.skip(skipCount);
        modelCode = HexUtils.bytesToHex(Arrays.copyOfRange(data, 8, 10));
        skipCount = 2;
        dataInputStream.skip(skipCount);
        year = dataInputStream.readUnsignedByte();
        month = dataInputStream.readUnsignedByte();
        day = dataInputStream.readUnsignedByte();
        hour = dataInputStream.readUnsignedByte();
        minute = dataInputStream.readUnsignedByte();
        // A year byte below 10 gets "200" in front and any other gets "20", so values 0 to 99 give
        // four digits; seconds are not part of testTime.
        String sYear = year < 10 ? "200" + year : "20" + year;
        String sMonth = month < 10 ? "0" + month : "" + month;
        String sDay = day < 10 ? "0" + day : "" + day;
        String sHour = hour < 10 ? "0" + hour : "" + hour;
        String sMinute = minute < 10 ? "0" + minute : "" + minute;
        testTime = sYear + "-" + sMonth + "-" + sDay + " " + sHour + ":" + sMinute;
        testResult = dataInputStream.readUnsignedShort();
        // FFFF here skips the temperature read, leaving its previous value: -1 after a reset, 0.0
        // on the very first frame.
        if (!HexUtils.bytesToHex(Arrays.copyOfRange(data, 17, 19)).equalsIgnoreCase("FFFF")) {
            int tempresult = dataInputStream.readUnsignedShort();
            temperature = tempresult / 10f;
        }
        unit = HexUtils.bytesToHex(Arrays.copyOfRange(data, 19, 20));
        skipCount = 1;
        dataInputStream.skip(skipCount);
        // Bytes 20 to 39 become a 40-character hex serial; byte 40 is not read.
        sn = HexUtils.bytesToHex(Arrays.copyOfRange(data, 20, 40));
        // Example: raw 56 with type 0001 becomes 5.6 and with type 0003 becomes 0.56; types
        // 0005-0006 stay unscaled, and 0007-0008 are divided by 10 without a range check.
        if ("0001".equals(sampleTypeCode) || "0002".equals(sampleTypeCode)) {
            testResult = testResult / 10f;
            checkGlucoseRange();
        } else if ("0003".equals(sampleTypeCode) || "0004".equals(sampleTypeCode)) {
            testResult = testResult / 100f;
            checkKetRange();
        } else if ("0006".equals(sampleTypeCode) || "0005".equals(sampleTypeCode))
            checkUaRange();
        else if ("0008".equals(sampleTypeCode) || "0007".equals(sampleTypeCode)) {
            testResult = testResult / 10f;
        }
    }

    /**
     * Unit 55 uses the unit 11 bounds divided by 59.4, about 3.05 and 20; any other unit leaves Lo
     * and HI unchanged.
     */
    private void checkUaRange() {
        if (unit.equals("11")) {
            if (testResult < 181) Lo = true;
            else if (testResult > 1188) HI = true;
        } else if (unit.equals("55")) {
            if (testResult < 181 / 59.4) Lo = true;
            else if (testResult > 1188 / 59.4) HI = true;
        }
    }

    private void checkKetRange() {
        if (unit.equals("00")) {
            if (testResult < 0.1) Lo = true;
            else if (testResult > 6) HI = true;
        } else if (unit.equals("55")) {
            if (testResult < 1) Lo = true;
            else if (testResult > 62.4) HI = true;
        }
    }

    /**
     * Values equal to a bound count as in range, so 33.3 with unit 00 sets neither flag.
     */
    private void checkGlucoseRange() {
        if (unit.equals("00")) {
            if (testResult < 1.1) Lo = true;
            else if (testResult > 33.3) HI = true;
        } else if (unit.equals("55")) {
            if (testResult < 20) Lo = true;
            else if (testResult > 600) HI = true;
        }
    }
}
