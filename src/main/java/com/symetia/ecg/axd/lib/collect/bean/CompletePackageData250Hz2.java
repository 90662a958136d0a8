/*
 * Parses one fixed-layout ECG frame of at least 138 bytes and turns it into per-lead sample arrays
 * plus helpers for reshaping them. The constructor reads header bytes (frame sequence at 2, check
 * result at 5), copies 130 bytes from offset 6, and reads the tail bytes 134 to 137 for the
 * lead-off mask, power, check and frame tail. It then calls assignDataSet, which decodes 8 samples
 * of 12-bit signed values for each of 8 leads, but only for leads whose bit in the lead-off byte
 * is clear. getDataFromPackage gathers those arrays into an 8-row short matrix, and
 * get12LeadsDataFromSourceArray derives 12 rows from such a matrix. The remaining methods
 * interleave rows by sample into bytes (high byte first or low byte first), flatten or unflatten
 * matrices, and format bytes as hex text.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import android.util.Log;

import java.lang.reflect.Array;
import java.nio.ByteOrder;

public class CompletePackageData250Hz2 extends BaseCompletePackageData {

    private String Tag = "CompletePackageData";

    /**
     * Holds the caller's array itself, so later changes by the caller show through getTotalData.
     */
    private byte[] mTotalData;

    /**
     * Row count for every 8-lead matrix built here; the byte packers and getFormOfShortResult size
     * their output from it.
     */
    private int LEADCOUNT = 8;//目前采用的是8个导联进行数据的传送

    private byte mFrameSequence;

    private byte[] resultDataFormOfByte;

    /**
     * The input must be at least 138 bytes long or the fixed index reads throw
     * ArrayIndexOutOfBoundsException; decoding runs here, so every getter sees finished data once
     * construction returns.
     */
    public CompletePackageData250Hz2(byte[] data) {
        mTotalData = data;
        mFrameSequence = data[2];

        //解析出一包数据中的有效数据
        mGuideDataLength = 8;
        mInstructionCheckResult = data[5];

        // 8 samples × 2 bytes × 8 leads + 2 = 130 bytes, so the copy covers input indices 6
        // through 135.
        mEffectiveData = new byte[mGuideDataLength * 2 * LEADCOUNT + 2];
        System.arraycopy(data, 6, mEffectiveData, 0, mEffectiveData.length);//只截取有效数据部分其余的部分舍去

        // Each bit of this byte marks one lead, from bit 0 (0x01) for the first lead up to bit 7
        // (0x80) for V6; a set bit makes the matching getXStatus return false.
        mLeadFall = data[134];
        mPower = data[135];
        mCheckBit = data[136];
        mFrameTail = data[137];


        // All eight arrays start as zeros, and a lead reported as off keeps those zeros because
        // assignDataSet skips it.
        mOneGuideDataSet = new int[mGuideDataLength];
        mTwoGuideDataSet = new int[mGuideDataLength];
        mV1DataSet = new int[mGuideDataLength];
        mV2DataSet = new int[mGuideDataLength];
        mV3DataSet = new int[mGuideDataLength];
        mV4DataSet = new int[mGuideDataLength];
        mV5DataSet = new int[mGuideDataLength];
        mV6DataSet = new int[mGuideDataLength];

        // Must run after mEffectiveData, mLeadFall and the arrays are set, since it reads all
        // three.
        assignDataSet();

        Log.i("lyj", "--------a total data's length:" + mTotalData.length);
    }

    public byte[] getEffectiveData() {
        return mEffectiveData;
    }

    public byte[] getResultDataFormOfByte() {
        return resultDataFormOfByte;
    }

    /**
     * Raw byte read from input index 5; nothing in this class reads it after the constructor.
     */
    private byte mInstructionCheckResult;

    private byte[] mEffectiveData;

    private byte mFrameTail;//帧尾

    private byte mLeadFall;//导联脱落 字节

    private byte mPower;//设备电量

    private byte mCheckBit;//校验区

    private int mGuideDataLength;

    private int[] mOneGuideDataSet;

    private int[] mTwoGuideDataSet;

    private int[] mV1DataSet;

    private int[] mV2DataSet;

    private int[] mV3DataSet;

    private int[] mV4DataSet;

    private int[] mV5DataSet;

    private int[] mV6DataSet;

    /**
     * Gives two lowercase hex digits, padding with a leading zero, e.g. 0x05 gives "05" and (byte)
     * -1 gives "ff".
     */
    public String bytesToHexChar(byte data) {
        StringBuilder stringBuilder = new StringBuilder();
        String hex = Integer.toHexString(data & 0xFF);
        if (hex.length() < 2) {
            stringBuilder.append(0);
        }
        stringBuilder.append(hex);
        return stringBuilder.toString();
    }


    /**
     * 每个采样点占16字节，每个导联2字节（12位有符号数，第4位为符号位）
     */
    private void assignDataSet() {
        // Sample i of lead L starts at byte 16*i + 2*L; bit 0x08 of the high byte is the sign of
        // the 12-bit value.
        if (getOneGuideStatus()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                // Masking with 0x08 before the unsigned check tests only the sign bit, so the
                // other high-nibble bits do not affect which branch runs.
                if (getUnsignedByte((byte) (mEffectiveData[i * 2 * 8] & 0x08)) == 0) {
                    //获取的是正值
                    mOneGuideDataSet[i] = ((mEffectiveData[i * 2 * 8] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 2 * 8 + 1]);
                } else {
                    //获取的是负值
                    mOneGuideDataSet[i] = (short) ((((mEffectiveData[i * 2 * 8] | 0xf0) << 8) | (short) (mEffectiveData[i * 2 * 8 + 1] & 0xff)));
                }
            }
        } else {
            Log.i(Tag, "1导导联脱落");
        }


        if (getTwoGuideStatus()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                // Same decoding as lead 1, shifted by 2 bytes; each later lead moves another 2
                // bytes, up to V6 at offset 14.
                if (getUnsignedByte((byte) (mEffectiveData[i * 2 * 8 + 2] & 0x08)) == 0) {
                    //获取的是正值
                    mTwoGuideDataSet[i] = ((mEffectiveData[i * 2 * 8 + 2] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 2 * 8 + 3]);
                } else {
                    //获取的是负值
                    mTwoGuideDataSet[i] = (short) ((((mEffectiveData[i * 2 * 8 + 2] | 0xf0) << 8) | (short) (mEffectiveData[i * 2 * 8 + 3] & 0xff)));
                    Log.i(Tag, "---getTwoGuide:" + mTwoGuideDataSet[0]);
                }
            }
        } else {
            Log.i(Tag, "2导导联脱落");
        }


        if (getV1Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 2 * 8 + 4] & 0x08)) == 0) {
                    //获取的是正值
                    mV1DataSet[i] = ((mEffectiveData[i * 2 * 8 + 4] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 2 * 8 + 5]);
                } else {
                    //获取的是负值
                    mV1DataSet[i] = (short) ((((mEffectiveData[i * 2 * 8 + 4] | 0xf0) << 8) | (short) (mEffectiveData[i * 2 * 8 + 5] & 0xff)));
                }

            }
        } else {
            Log.i(Tag, "V1导联脱落");
        }


        if (getV2Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 2 * 8 + 6] & 0x08)) == 0) {
                    //获取的是正值
                    mV2DataSet[i] = ((mEffectiveData[i * 2 * 8 + 6] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 2 * 8 + 7]);
                } else {
                    //获取的是负值
                    mV2DataSet[i] = (short) ((((mEffectiveData[i * 2 * 8 + 6] | 0xf0) << 8) | (short) (mEffectiveData[i * 2 * 8 + 7] & 0xff)));
                }

            }
        } else {
            Log.i(Tag, "V2导联脱落");
        }


        if (getV3Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 2 * 8 + 8] & 0x08)) == 0) {
                    //获取的是正值
                    mV3DataSet[i] = ((mEffectiveData[i * 2 * 8 + 8] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 2 * 8 + 9]);
                } else {
                    //获取的是负值
                    mV3DataSet[i] = (short) ((((mEffectiveData[i * 2 * 8 + 8] | 0xf0) << 8) | (short) (mEffectiveData[i * 2 * 8 + 9] & 0xff)));
                }

            }
        } else {
            Log.i(Tag, "V3导联脱落");
        }


        if (getV4Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 2 * 8 + 10] & 0x08)) == 0) {
                    //获取的是正值
                    mV4DataSet[i] = ((mEffectiveData[i * 2 * 8 + 10] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 2 * 8 + 11]);
                } else {
                    //获取的是负值
                    mV4DataSet[i] = (short) ((((mEffectiveData[i * 2 * 8 + 10] | 0xf0) << 8) | (short) (mEffectiveData[i * 2 * 8 + 11] & 0xff)));
                }

            }
        } else {
            Log.i(Tag, "V4导联脱落");
        }


        if (getV5Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 2 * 8 + 12] & 0x08)) == 0) {
                    //获取的是正值
                    mV5DataSet[i] = ((mEffectiveData[i * 2 * 8 + 12] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 2 * 8 + 13]);
                } else {
                    //获取的是负值
                    mV5DataSet[i] = (short) ((((mEffectiveData[i * 2 * 8 + 12] | 0xf0) << 8) | (short) (mEffectiveData[i * 2 * 8 + 13] & 0xff)));
                }

            }
        } else {
            Log.i(Tag, "V5导联脱落");
        }


        if (getV6Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 2 * 8 + 14] & 0x08)) == 0) {
                    //获取的是正值
                    mV6DataSet[i] = ((mEffectiveData[i * 2 * 8 + 14] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 2 * 8 + 15]);
                } else {
                    //获取的是负值
                    mV6DataSet[i] = (short) ((((mEffectiveData[i * 2 * 8 + 14] | 0xf0) << 8) | (short) (mEffectiveData[i * 2 * 8 + 15] & 0xff)));
                }
            }
        } else {
            Log.i(Tag, "V6导联脱落");
        }

    }

    /**
     * 按采样点交错排列各导联数据，每个值高字节在前
     */
    public byte[] getEffectiveDataFormOfBytes(short[][] maxLeadDataArray) {
        // Sized from row 0 and LEADCOUNT, while the fixed 16-byte stride below assumes exactly 8
        // rows, each as long as row 0.
        byte[] dataSet = new byte[maxLeadDataArray[0].length * LEADCOUNT * 2];

        for (int i = 0; i < maxLeadDataArray.length; i++) {
            for (int j = 0; j < maxLeadDataArray[i].length; j++) {
                short source = maxLeadDataArray[i][j];
                // High byte is stored first, e.g. -2 (0xFFFE) for lead 1 at sample 0 puts 0xFF at
                // index 2 and 0xFE at index 3.
                byte b3 = (byte) (0xff & (source >> 8));
                byte b4 = (byte) (0xff & (source));

                dataSet[16 * j + 2 * i] = b3;
                dataSet[16 * j + 2 * i + 1] = b4;
            }
        }

        return dataSet;
    }

    public short[] transformTwoDimensArrayToOneDimenArray(short[][] source) {
        // Every row is taken to be as long as row 0.
        short[] result = new short[source.length * source[0].length];

        for (int j = 0; j < source.length; j++) {
            for (int k = 0; k < source[j].length; k++) {
                // Output is ordered by sample, then by row: with 8 rows, sample k of row j lands
                // at 8k + j, so a 2×3 input becomes r0[0], r1[0], r0[1], r1[1], r0[2], r1[2].
                result[j + source.length * k] = source[j][k];
            }
        }

        return result;
    }

    public short[][] transformOneDimenArrayToTwoDimensArray(short[] source) {
        // Undoes the sample-major layout for exactly 8 rows; when the length is not a multiple of
        // 8 the leftover entries are dropped, e.g. length 20 gives 2 columns and ignores indices
        // 16 to 19.
        short[][] multiLevelArray = new short[8][source.length / 8];

        for (int j = 0; j < 8; j++) {
            for (int k = 0; k < source.length / 8; k++) {
                multiLevelArray[j][k] = source[j + k * 8];
            }
        }

        return multiLevelArray;
    }

    public short[][] getDataFromPackage() {
        // The rows allocated here are replaced at once by the decoded field arrays; only the row
        // count of 8 is kept.
        int[][] resultDataSet = new int[8][this.getOneGuideDataSet().length];

        resultDataSet[0] = getOneGuideDataSet();
        resultDataSet[1] = getTwoGuideDataSet();
        resultDataSet[2] = getV1DataSet();
        resultDataSet[3] = getV2DataSet();
        resultDataSet[4] = getV3DataSet();
        resultDataSet[5] = getV4DataSet();
        resultDataSet[6] = getV5DataSet();
        resultDataSet[7] = getV6DataSet();

        // The short conversion loses nothing, because decoded values lie in -2048 to 2047.
        return getFormOfShortResult(resultDataSet);
    }

    /**
     * Rows 0 and 1 are the source's first two rows; rows 2 to 5 are derived from them, and rows 6
     * to 11 copy source rows 2 to 7, so the source needs at least 8 rows of equal length.
     */
    public short[][] get12LeadsDataFromSourceArray(short[][] sourceArray) {
        int leadCount = 12;

        short[][] result12 = new short[leadCount][sourceArray[0].length];
        for (int i = 0; i < leadCount; i++) {
            for (int j = 0; j < sourceArray[0].length; j++) {

                if (i == 0 || i == 1) {
                    result12[i][j] = sourceArray[i][j];
                } else if (i == 2) {
                    result12[i][j] = (short) (sourceArray[1][j] - sourceArray[0][j]);
                } else if (i == 3) {
                    // The double result is truncated toward zero by the short cast, e.g. row0 =
                    // 100, row1 = 301 gives −200.5, stored as −200.
                    result12[i][j] = (short) (-0.5 * (sourceArray[1][j] + sourceArray[0][j]));
                } else if (i == 4) {
                    result12[i][j] = (short) (sourceArray[0][j] - 0.5 * sourceArray[1][j]);
                } else if (i == 5) {
                    result12[i][j] = (short) (sourceArray[1][j] - 0.5 * sourceArray[0][j]);
                } else {
                    // For i from 6 to 11 this reads source rows 2 to 7.
                    result12[i][j] = sourceArray[i - 4][j];
                }
            }
        }
        return result12;
    }

    /**
     * 按采样点交错排列各导联数据，每个值低字节在前
     */
    public byte[] get12LeadDataByteArray(short[][] data) {

        // The native order is read but the packing below always puts the low byte first, whatever
        // the platform order.
        ByteOrder nativeByteOrder = ByteOrder.nativeOrder();
        int channel_count = (short) data.length;

        // Works for any row count; with 12 rows, sample j of row i starts at 24j + 2i.
        byte[] bytes = new byte[data.length * data[0].length * 2];
        //            data,i.e.,data[][0]是数组data的第一行，也就是第一导联的数据
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                short source = data[i][j];

                // The low byte goes first, e.g. 300 (0x012C) is written as 0x2C then 0x01.
                byte b1 = (byte) (source);
                byte b2 = (byte) (source >> 8);


                bytes[j * channel_count * 2 + i * 2] = b1;
                bytes[j * channel_count * 2 + i * 2 + 1] = b2;
            }
        }

        return bytes;
    }


    /**
     * Counts zero entries across all rows, whatever their lengths; leads skipped as off add 8
     * zeros each per frame.
     */
    public int getZeroCount(short[][] shift) {
        int count = 0;
        for (int i = 0; i < shift.length; i++) {
            for (int j = 0; j < shift[i].length; j++) {
                if (shift[i][j] == 0) {
                    count++;
                }
            }
        }
        return count;
    }


    private short[][] getFormOfShortResult(int[][] intResult) {
        // Output always has LEADCOUNT rows sized from row 0, so an input with more than 8 rows, or
        // rows longer than row 0, throws ArrayIndexOutOfBoundsException.
        short[][] shortResult = new short[LEADCOUNT][intResult[0].length];
        for (int i = 0; i < intResult.length; i++) {
            for (int j = 0; j < intResult[0].length; j++) {
                // The narrowing cast keeps the low 16 bits of each int.
                short a = (short) intResult[i][j];
                shortResult[i][j] = a;
            }
        }
        return shortResult;
    }

    public int[] getLeadStatus() {
        // Uses 0 for an attached lead and 1 for one reported off, in the same order as the rows of
        // getDataFromPackage.
        int[] leadStatus = new int[LEADCOUNT];
        leadStatus[0] = getOneGuideStatus() ? 0 : 1;
        leadStatus[1] = getTwoGuideStatus() ? 0 : 1;
        leadStatus[2] = getV1Status() ? 0 : 1;
        leadStatus[3] = getV2Status() ? 0 : 1;
        leadStatus[4] = getV3Status() ? 0 : 1;
        leadStatus[5] = getV4Status() ? 0 : 1;
        leadStatus[6] = getV5Status() ? 0 : 1;
        leadStatus[7] = getV6Status() ? 0 : 1;

        return leadStatus;
    }

    /**
     * 获取一包完整数据包
     */
    public byte[] getTotalData() {
        return mTotalData;
    }

    /**
     * 获取当前数据包的帧序号
     */
    public int getFrameSequence() {
        // Masking turns the signed header byte into 0 to 255, e.g. (byte) 0x80 gives 128.
        return mFrameSequence & 0xff;
    }


    /**
     * 获取当前设备电量
     */
    public byte getPower() {
        return mPower;
    }

    /**
     * 获取当前数据包校验区
     */
    public byte getCheckBit() {
        return mCheckBit;
    }

    /**
     * 获取当前1导导联状态
     */
    public boolean getOneGuideStatus() {

        // True when bit 0x01 of the lead-off byte is clear; the other status methods test bits
        // 0x02 through 0x80 in the same way.
        return (getUnsignedByte((byte) (mLeadFall & 0x01))) == 0;
    }

    /**
     * 获取当前2导导联状态
     */
    public boolean getTwoGuideStatus() {

        return (getUnsignedByte((byte) (mLeadFall & 0x02))) == 0;
    }

    /**
     * 获取当前V1导联状态
     */
    public boolean getV1Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x04))) == 0;
    }

    /**
     * 获取当前V2导联状态
     */
    public boolean getV2Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x08))) == 0;
    }

    /**
     * 获取当前V3导联状态
     */
    public boolean getV3Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x10))) == 0;
    }

    /**
     * 获取当前V4导联状态
     */
    public boolean getV4Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x20))) == 0;
    }

    /**
     * 获取当前V5导联状态
     */
    public boolean getV5Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x40))) == 0;
    }

    /**
     * 获取当前V6导联状态
     */
    public boolean getV6Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x80))) == 0;
    }


    /**
     * 获得1导数据集合
     */
    public int[] getOneGuideDataSet() {
        return mOneGuideDataSet;
    }

    /**
     * 获得2导数据集合
     */
    public int[] getTwoGuideDataSet() {
        return mTwoGuideDataSet;
    }

    /**
     * 获得V1数据集合
     */
    public int[] getV1DataSet() {
        return mV1DataSet;
    }

    /**
     * 获得V2数据集合
     */
    public int[] getV2DataSet() {
        return mV2DataSet;
    }

    /**
     * 获得V3数据集合
     */
    public int[] getV3DataSet() {
        return mV3DataSet;
    }

    /**
     * 获得V4数据集合
     */
    public int[] getV4DataSet() {
        return mV4DataSet;
    }

    /**
     * 获得V5数据集合
     */
    public int[] getV5DataSet() {
        return mV5DataSet;
    }

    /**
     * 获得V6数据集合
     */
    public int[] getV6DataSet() {
        return mV6DataSet;
    }

    /**
     * Appends a comma after every element, including the last, e.g. {1, 2} gives "1,2,"; an empty
     * array gives "".
     */
    public String getString(int[] data) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            stringBuilder.append(data[i]).append(",");
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null for null or empty input; otherwise each byte is written as index, colon, two
     * hex digits and a semicolon, e.g. {0x0A, 0xFF} gives "0:0a;1:ff;".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            stringBuilder.append(i).append(":");
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv).append(";");
        }
        return stringBuilder.toString();
    }

    /**
     * Reads two characters per byte, high nibble first; with an odd length the last character is
     * ignored, e.g. "a1f" gives one byte 0xa1.
     */
    public static byte[] hexStringToByte(String hex) {
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    /**
     * Looks the character up in a lowercase hex digit table, so only '0' to '9' and 'a' to 'f' map
     * to 0 to 15.
     */
    private static byte toByte(char c) {
        byte b = (byte) "0123456789abcdef".indexOf(c);
        return b;
    }

    /**
     * 获得无符号byte
     */
    public int getUnsignedByte(byte data) {
        return data & 0xFF;
    }

}
