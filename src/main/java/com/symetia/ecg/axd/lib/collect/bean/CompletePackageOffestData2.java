/*
 * Parses one ECG package held in a byte array. The constructor reads a frame sequence byte and a
 * big-endian effective-data length, then the effective block, a check byte and a tail byte. It
 * then decodes up to 16 samples for each of eight leads (I, II, V1–V6) into int arrays. Each
 * sample begins with two control bytes whose bits choose, per lead, a 24-bit absolute value or a
 * 16-bit or 8-bit signed delta from the previous sample. Decoding finishes inside the constructor,
 * so every getter reads state that is already complete. The other public methods narrow those
 * samples to short, derive twelve leads from the eight, interleave them into big- or little-endian
 * byte streams, and read lead-off and power flags from the last three effective bytes.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import android.util.Log;

import com.symetia.ecg.axd.lib.utils.LogUtils;

import java.lang.reflect.Array;
import java.nio.ByteOrder;

/**
 * The constructor fills all state, and the methods below only read it afterwards.
 */
public class CompletePackageOffestData2 extends BaseCompletePackageData{


    /**
     * Prefix for the verbose hex dumps that assignDataSet writes before decoding.
     */
    private static final String TAG = "CompletePackageOffestDa-";
    /**
     * Channel count. getFormOfShortResult uses it as the row count, and
     * getEffectiveDataFormOfBytes uses it as the per-sample stride; it matches the eight decoded
     * leads.
     */
    private int LEADCOUNT = 8;
    private byte[] resultDataFormOfByte;

    /**
     * Holds the caller's own array, not a copy, so later changes by the caller show through
     * getTotalData.
     */
    private byte[] mTotalData;

    /**
     * Raw byte at index 2; getFrameSequence widens it to the range 0–255.
     */
    private byte mFrameSequence;

    /**
     * Upper bound on samples per lead. It sizes the eight data-set arrays and caps the decode
     * loop.
     */
    private int mGuideDataLength;
    /**
     * 有效数据：控制字节及导联数据，最后3个字节为两个掉导联字节和电量
     */
    private byte[] mEffectiveData;

    /**
     * 掉导联信息，用2个字节保存，每个bit代表一个导联
     */
    private byte mLeadFall_1;
    /**
     * In the first byte, bits 0x80 down to 0x01 map to RA, LA, RL, LL and V1–V4. In the second
     * byte, only 0x80 (V6) and 0x40 (V5) are read.
     */
    private byte mLeadFall_2;

    /**
     * The power data
     */
    private byte mPower;

    /**
     * The check bit data
     */
    private byte mCheckBit;

    /**
     * The frame's tail data
     */
    private byte mFrameTail;

    private int[] mOneGuideDataSet;

    private int[] mTwoGuideDataSet;

    private int[] mV1DataSet;

    private int[] mV2DataSet;

    private int[] mV3DataSet;

    private int[] mV4DataSet;

    private int[] mV5DataSet;

    private int[] mV6DataSet;


    /**
     * Validates and slices the package, then decodes the samples; any length violation throws
     * IllegalArgumentException before the sample arrays are built. The indexes assume this layout:
     * byte 2 is the sequence, bytes 3–4 are the length, byte 5 is not read, effective data starts
     * at byte 6, and the check and tail bytes follow. Example: a length field of 0x0064 (100)
     * needs at least 108 bytes, with the check byte at 106 and the tail at 107.
     */
    public CompletePackageOffestData2(byte[] totalData) {

        mTotalData = totalData;

        // Eight bytes is the fixed overhead: indexes 0–5 before the effective block, plus the
        // check and tail bytes after it.
        if (totalData == null || totalData.length < 8) {
            throw new IllegalArgumentException("package too short");
        }

        /**
         * 帧序列
         */
        mFrameSequence = totalData[2];
        mGuideDataLength = 16;
        /**
         * 有效数据
         */
        short effectiveDataLen = (short) (((totalData[3] & 0xFF) << 8) | ((totalData[4] & 0xFF)));
        // The cast to short makes any length field with its top bit set negative, so it fails the
        // < 3 test. At least 3 bytes are required because the last three are always read as
        // lead-off and power bytes.
        if (effectiveDataLen < 3 || effectiveDataLen + 8 > totalData.length) {
            throw new IllegalArgumentException("invalid effective data length: " + effectiveDataLen);
        }
        mEffectiveData = new byte[effectiveDataLen];
        // Copying starts at offset 6, so header byte 5 is skipped.
        System.arraycopy(totalData, 6, mEffectiveData, 0, effectiveDataLen);
        // The three trailing bytes lie inside the effective block, after the sample data.
        mLeadFall_1 = mEffectiveData[effectiveDataLen - 3];
        mLeadFall_2 = mEffectiveData[effectiveDataLen - 2];
        mPower = mEffectiveData[effectiveDataLen - 1];

        // The check byte follows the effective block directly, at offset length + 6.
        mCheckBit = totalData[effectiveDataLen + 6];


        /**
         * 1个字节
         */
        mFrameTail = totalData[effectiveDataLen + 6 + 1];

        // The arrays must exist before assignDataSet runs, because it writes into them by index.
        mOneGuideDataSet = new int[mGuideDataLength];

        mTwoGuideDataSet = new int[mGuideDataLength];

        mV1DataSet = new int[mGuideDataLength];

        mV2DataSet = new int[mGuideDataLength];

        mV3DataSet = new int[mGuideDataLength];

        mV4DataSet = new int[mGuideDataLength];

        mV5DataSet = new int[mGuideDataLength];

        mV6DataSet = new int[mGuideDataLength];

        // Must run after mEffectiveData is copied and all eight arrays are allocated.
        assignDataSet();


        Log.i("devlog", "--------a total data's length:" + mTotalData.length);
    }


    /**
     * Returns the internal array rather than a copy.
     */
    public byte[] getEffectiveData() {

        return mEffectiveData;
    }


    public byte[] getResultDataFormOfByte() {
        return resultDataFormOfByte;
    }


    /**
     * Formats one byte as two lowercase hex digits, padding with a leading 0: 0x05 gives "05" and
     * (byte) -1 gives "ff".
     */
    public String bytesToHexChar(byte b) {
        StringBuilder sb = new StringBuilder();
        String hexString = Integer.toHexString(b & 0xff);
        if (hexString.length() < 2) {
            sb.append(0);
        }

        sb.append(hexString);
        return sb.toString();
    }

    private void assignDataSet() {


        String totalPackageStr = CompletePackageData.bytesToHexString1(mTotalData);
        String mEffectiveData1 = CompletePackageData.bytesToHexString1(mEffectiveData);
        LogUtils.v(TAG + "-mOneGuideDataSet-totalPackageStr-->" + totalPackageStr);
        LogUtils.v(TAG + "-mOneGuideDataSet-mEffectiveData1-->" + mEffectiveData1);

        int controlOffest = 0;
        int i = 0;

        // Stops after 16 samples, or when fewer than four bytes remain from the current control
        // position.
        while ((controlOffest + 3) < mEffectiveData.length && i < mGuideDataLength) {

            /**
             * 输入帧控制字节1、2
             */
            byte controlByte_1 = mEffectiveData[controlOffest];
            // For lead I, a clear 0x80 bit in control byte 1 selects a 24-bit value at offsets
            // +2..+4. Otherwise, a clear 0x80 bit in control byte 2 selects a 16-bit delta, and
            // both bits set select an 8-bit delta.
            byte controlByte_2 = mEffectiveData[controlOffest + 1];
            /**
             * 判断I导联
             */
            if (getOneGuideControlStatus(controlByte_1)) {
                /**
                 * 24bit完整值，判断正负
                 */
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest + 2] & 0x80)) == 0) {
                    // The top bit of the first data byte is clear, so the big-endian 24-bit value
                    // is used as is; for example, 00 01 02 gives 258.
                    mOneGuideDataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 4]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 3]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 2]) << 16);
                } else {
                    // The top bit is set, so subtracting 0x1000000 sign-extends the value: FF FF
                    // FE becomes 16777214 − 16777216 = −2.
                    mOneGuideDataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 4]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 3]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 2]) << 16) - 0XFFFFFF - 1;
                }
                // Skips the two control bytes and three data bytes, landing on lead II's first
                // data byte.
                controlOffest = controlOffest + 5;

                /**
                 * 16bit差值
                 */
            } else if (!getOneGuideControlStatus(controlByte_2)) {
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest + 2] & 0x80)) == 0) {
                    // Adds a 16-bit big-endian delta to the previous sample; for example, 00 0A
                    // adds 10.
                    mOneGuideDataSet[i] = mOneGuideDataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 3]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 2]) << 8);
                } else {
                    // Same sign rule at 16 bits: FF F6 is 65526 − 65536 = −10.
                    mOneGuideDataSet[i] = mOneGuideDataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 3]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 2]) << 8) - 0XFFFF - 1;
                }
                // Consumes two control bytes and two delta bytes.
                controlOffest = controlOffest + 4;
                /**
                 * 8bit差值
                 */
            } else {
                /**
                 * 有符号字节直接相加
                 */
                mOneGuideDataSet[i] = mOneGuideDataSet[i - 1] + mEffectiveData[controlOffest + 2];
                // Java bytes are already signed, so 0xF6 adds −10 with no conversion. Three bytes
                // are consumed in total.
                controlOffest = controlOffest + 3;
            }

            /**
             * 判断II导联
             */
            if (getTwoGuideControlStatus(controlByte_1)) {
                /**
                 * 判断正负
                 */
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    mTwoGuideDataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16);
                } else {
                    mTwoGuideDataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16) - 0XFFFFFF - 1;
                }
                // Moves only to the last byte read; the +1 before V1 completes the step.
                controlOffest = controlOffest + 2;
            } else if (getTwoGuideControlStatus(controlByte_2)) {
                // Unlike lead I, a clear bit in control byte 2 selects the one-byte signed delta
                // here, and the offset stays on that byte.
                mTwoGuideDataSet[i] = mTwoGuideDataSet[i - 1] + mEffectiveData[controlOffest];
            } else {
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    // With both bits set, lead II and every V lead read a 16-bit delta.
                    mTwoGuideDataSet[i] = mTwoGuideDataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8);
                } else {
                    mTwoGuideDataSet[i] = mTwoGuideDataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8) - 0XFFFF - 1;
                }
                // Two bytes were read, so advancing by one lands on the second of them.
                controlOffest = controlOffest + 1;
            }

            /**
             * 判断V1
             */
            controlOffest = controlOffest + 1;
            // V1 repeats lead II's three forms using bit 0x20 of both control bytes.
            if (getV1ControlStatus(controlByte_1)) {
                /**
                 * 判断正负
                 */
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    mV1DataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16);
                } else {
                    mV1DataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16) - 0XFFFFFF - 1;
                }
                controlOffest = controlOffest + 2;
            } else if (getV1ControlStatus(controlByte_2)) {
                mV1DataSet[i] = mV1DataSet[i - 1] + mEffectiveData[controlOffest];
            } else {
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    mV1DataSet[i] = mV1DataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8);
                } else {
                    mV1DataSet[i] = mV1DataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8) - 0XFFFF - 1;
                }
                controlOffest = controlOffest + 1;
            }

            /**
             * 判断V2
             */
            controlOffest = controlOffest + 1;
            // V2 uses bit 0x10 and the same three-way choice as V1.
            if (getV2ControlStatus(controlByte_1)) {
                /**
                 * 判断正负
                 */
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    mV2DataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16);
                } else {
                    mV2DataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16) - 0XFFFFFF - 1;
                }
                controlOffest = controlOffest + 2;
            } else if (getV2ControlStatus(controlByte_2)) {
                mV2DataSet[i] = mV2DataSet[i - 1] + mEffectiveData[controlOffest];
            } else {
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    mV2DataSet[i] = mV2DataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8);
                } else {
                    mV2DataSet[i] = mV2DataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8) - 0XFFFF - 1;
                }
                controlOffest = controlOffest + 1;
            }

            /**
             * 判断V3
             */
            controlOffest = controlOffest + 1;
            // V3 uses bit 0x08.
            if (getV3ControlStatus(controlByte_1)) {
                /**
                 * 判断正负
                 */
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    mV3DataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16);
                } else {
                    mV3DataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16) - 0XFFFFFF - 1;
                }
                controlOffest = controlOffest + 2;
            } else if (getV3ControlStatus(controlByte_2)) {
                mV3DataSet[i] = mV3DataSet[i - 1] + mEffectiveData[controlOffest];
            } else {
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    mV3DataSet[i] = mV3DataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8);
                } else {
                    mV3DataSet[i] = mV3DataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8) - 0XFFFF - 1;
                }
                controlOffest = controlOffest + 1;
            }

            /**
             * 判断V4
             */
            controlOffest = controlOffest + 1;
            // V4 uses bit 0x04.
            if (getV4ControlStatus(controlByte_1)) {
                /**
                 * 判断正负
                 */
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    mV4DataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16);
                } else {
                    mV4DataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16) - 0XFFFFFF - 1;
                }
                controlOffest = controlOffest + 2;
            } else if (getV4ControlStatus(controlByte_2)) {
                mV4DataSet[i] = mV4DataSet[i - 1] + mEffectiveData[controlOffest];
            } else {
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    mV4DataSet[i] = mV4DataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8);
                } else {
                    mV4DataSet[i] = mV4DataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8) - 0XFFFF - 1;
                }
                controlOffest = controlOffest + 1;
            }

            /**
             * 判断V5
             */
            controlOffest = controlOffest + 1;
            // V5 uses bit 0x02.
            if (getV5ControlStatus(controlByte_1)) {
                /**
                 * 判断正负
                 */
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    mV5DataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16);
                } else {
                    mV5DataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16) - 0XFFFFFF - 1;
                }
                controlOffest = controlOffest + 2;
            } else if (getV5ControlStatus(controlByte_2)) {
                mV5DataSet[i] = mV5DataSet[i - 1] + mEffectiveData[controlOffest];
            } else {
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    mV5DataSet[i] = mV5DataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8);
                } else {
                    mV5DataSet[i] = mV5DataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8) - 0XFFFF - 1;
                }
                controlOffest = controlOffest + 1;
            }

            /**
             * 判断V6
             */
            controlOffest = controlOffest + 1;
            // V6 uses bit 0x01, the last bit of both control bytes.
            if (getV6ControlStatus(controlByte_1)) {
                /**
                 * 判断正负
                 */
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    mV6DataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16);
                } else {
                    mV6DataSet[i] = getUnsignedByte(mEffectiveData[controlOffest + 2]) +
                            (getUnsignedByte(mEffectiveData[controlOffest + 1]) << 8) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 16) - 0XFFFFFF - 1;
                }
                controlOffest = controlOffest + 2;
            } else if (getV6ControlStatus(controlByte_2)) {
                mV6DataSet[i] = mV6DataSet[i - 1] + mEffectiveData[controlOffest];
            } else {
                if (getUnsignedByte((byte) (mEffectiveData[controlOffest] & 0x80)) == 0) {
                    mV6DataSet[i] = mV6DataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8);
                } else {
                    mV6DataSet[i] = mV6DataSet[i - 1] + getUnsignedByte(mEffectiveData[controlOffest + 1]) +
                            (getUnsignedByte(mEffectiveData[controlOffest]) << 8) - 0XFFFF - 1;
                }
                controlOffest = controlOffest + 1;
            }
            // Steps past V6's last byte onto the next sample's control byte 1.
            controlOffest = controlOffest + 1;
            // Advances only after all eight leads are stored, so i also counts complete samples.
            i++;
        }

        // Logs the number of samples decoded; a count below 16 leaves trailing zeros in every lead
        // array.
        LogUtils.e("i--->" + i);
    }


    /**
     * 将各导联数据按大端字节序交错转换为字节数组
     *
     * @param result
     * @return
     */

    public byte[] getEffectiveDataFormOfBytes(short[][] result) {
        // The size assumes eight channels and no row longer than row 0. Each sample takes 16
        // bytes, with channel c at offset c*2. Example: sample 1, channel 2, value 0x1234 puts
        // 0x12 at index 20 and 0x34 at index 21.
        byte[] bytes = new byte[LEADCOUNT * result[0].length * 2];

        for (int channelIndex = 0; channelIndex < result.length; channelIndex++) {
            for (int dataIndex = 0; dataIndex < result[channelIndex].length; dataIndex++) {
                short shortData = result[channelIndex][dataIndex];

                // The low byte goes second, making each pair big-endian.
                bytes[dataIndex * LEADCOUNT * 2 + channelIndex * 2 + 1] = (byte) shortData;
                bytes[dataIndex * LEADCOUNT * 2 + channelIndex * 2] = (byte) (shortData >> 8);
            }
        }
        return bytes;
    }


    public short[] transformTwoDimensArrayToOneDimenArray(short[][] result) {

        // Interleaves sample-major: channel c at sample d lands at d*channels + c. With 8
        // channels, d = 2 and c = 3 give index 19. All row lengths are taken from row 0.
        short[] bytes = new short[result.length * result[0].length];
        for (int channelIndex = 0; channelIndex < result.length; channelIndex++) {
            for (int dataIndex = 0; dataIndex < result[channelIndex].length; dataIndex++) {
                bytes[dataIndex * result.length + channelIndex] = result[channelIndex][dataIndex];
            }
        }
        return bytes;
    }


    public short[][] transformOneDimenArrayToTwoDimensArray(short[] result) {

        // Reverses the previous method for exactly eight channels. Integer division drops any
        // remainder, so 20 values give 2 samples per channel and the last 4 are ignored.
        int[] iii = new int[]{8, result.length / 8};
        short[][] bytes = (short[][]) Array.newInstance(short.class, iii);

        for (int channelIndex = 0; channelIndex < 8; channelIndex++) {
            for (int dataIndex = 0; dataIndex < result.length / 8; dataIndex++) {
                bytes[channelIndex][dataIndex] = result[dataIndex * 8 + channelIndex];
            }
        }
        return bytes;
    }


    public short[][] getDataFromPackage() {
        int[][] datas = new int[][]{new int[getOneGuideDataSet().length], new int[getOneGuideDataSet().length], new int[getOneGuideDataSet().length], new int[getOneGuideDataSet().length], new int[getOneGuideDataSet().length], new int[getOneGuideDataSet().length], new int[getOneGuideDataSet().length], new int[getOneGuideDataSet().length]};
        // Rows are the decoded field arrays themselves, in the order I, II, V1–V6 that
        // get12LeadsDataFromSourceArray expects; getFormOfShortResult then copies them into
        // shorts.
        datas[0] = getOneGuideDataSet();
        datas[1] = getTwoGuideDataSet();
        datas[2] = getV1DataSet();
        datas[3] = getV2DataSet();
        datas[4] = getV3DataSet();
        datas[5] = getV4DataSet();
        datas[6] = getV5DataSet();
        datas[7] = getV6DataSet();
        return getFormOfShortResult(datas);
    }

    public short[][] get12LeadsDataFromSourceArray(short[][] result) {

        int[] iii = new int[]{12, result[0].length};

        short[][] bytes = (short[][]) Array.newInstance(short.class, iii);
        int length = result[0].length;
        for (int channelIndex = 0; channelIndex < 12; channelIndex++) {

            if (channelIndex == 0 || channelIndex == 1) {
                for (int s_index = 0; s_index < length; s_index++) {
                    bytes[channelIndex][s_index] = result[channelIndex][s_index];
                }
            } else if (channelIndex == 2) {
                //III=II-I
                for (int s_index = 0; s_index < length; s_index++) {
                    // The difference is cast to short, so it wraps if it leaves the 16-bit range.
                    bytes[channelIndex][s_index] = (short) (result[1][s_index] - result[0][s_index]);
                }
            } else if (channelIndex == 3) {
                //aVR =-（I+II）*0.5
                for (int s_index = 0; s_index < length; s_index++) {
                    // The double result is truncated toward zero by the cast: I = 3 and II = 4
                    // give −3.5, stored as −3.
                    bytes[channelIndex][s_index] = (short) (-0.5 * (result[1][s_index] + result[0][s_index]));
                }
            } else if (channelIndex == 4) {
                //aVL =I-II*0.5
                for (int s_index = 0; s_index < length; s_index++) {
                    // With I = 3 and II = 4: 3 − 2.0 = 1.
                    bytes[channelIndex][s_index] = (short) (result[0][s_index] - 0.5 * result[1][s_index]);

                }
            } else if (channelIndex == 5) {
                //aVF =II-I*0.5
                for (int s_index = 0; s_index < length; s_index++) {
                    // With I = 3 and II = 4: 4 − 1.5 = 2.5, stored as 2.
                    bytes[channelIndex][s_index] = (short) (result[1][s_index] - 0.5 * result[0][s_index]);

                }
            } else {
                for (int s_index = 0; s_index < length; s_index++) {
                    // channelIndex − 4 maps output rows 6–11 to input rows 2–7, which hold V1–V6.
                    bytes[channelIndex][s_index] = result[channelIndex - 4][s_index];
                }
            }
        }
        return bytes;
    }


    /**
     * Interleaves samples like getEffectiveDataFormOfBytes, but little-endian and with a stride
     * set by the input row count. A twelve-row array therefore gives 24 bytes per sample.
     */
    public byte[] get12LeadDataByteArray(short[][] result) {
        ByteOrder.nativeOrder();
        /**
         * 按小端字节序交错输出各导联数据
         */
        short LEADCOUNT = (short) result.length;
        byte[] bytes = new byte[result.length * result[0].length * 2];

        for (int channelIndex = 0; channelIndex < result.length; channelIndex++) {
            for (int dataIndex = 0; dataIndex < result[channelIndex].length; dataIndex++) {
                short shortData = result[channelIndex][dataIndex];
                // Low byte first: 0x1234 is written as 0x34 then 0x12.
                bytes[dataIndex * LEADCOUNT * 2 + channelIndex * 2] = (byte) (shortData);
                bytes[dataIndex * LEADCOUNT * 2 + channelIndex * 2 + 1] = (byte) (shortData >> 8);
            }
        }

        return bytes;
    }


    /**
     * Counts zero samples across all rows. Slots the decoder never filled are also zero, so they
     * add to the count alongside true zero readings.
     */
    public int getZeroCount(short[][] result) {
        int count = 0;
        for (int channelIndex = 0; channelIndex < result.length; channelIndex++) {
            for (int dataIndex = 0; dataIndex < result[channelIndex].length; dataIndex++) {
                short shortData = result[channelIndex][dataIndex];
                if (shortData == 0 ) {
                    count++;
                }
            }
        }
        return count;
    }


    /**
     * Keeps the low 16 bits of each int, so 70000 becomes 70000 − 65536 = 4464. The row count
     * comes from LEADCOUNT and the row length from row 0.
     */
    private short[][] getFormOfShortResult(int[][] result) {

        int[] iii = new int[]{LEADCOUNT, result[0].length};
        short[][] realData = (short[][]) Array.newInstance(short.class, iii);

        for (int channelIndex = 0; channelIndex < result.length; channelIndex++) {

            for (int dataIndex = 0; dataIndex < result[0].length; dataIndex++) {
                realData[channelIndex][dataIndex] = (short) result[channelIndex][dataIndex];
            }
        }

        return realData;
    }


    /**
     * Packs the lead-off bits into a 2×8 int grid, with 1 where a bit is set and 0 where it is
     * clear. Row 0 holds RA, LA, RL, LL and V1–V4, row 1 holds V5 and V6, and the remaining six
     * slots stay 0.
     */
    public int[][] getLeadStatus() {
        int[] iii = new int[]{2, 8};
        int[][] leadStatus = (int[][]) Array.newInstance(int.class, iii);

        leadStatus[0][0] = getRAStatus() ? 0 : 1;
        leadStatus[0][1] = getLAStatus() ? 0 : 1;
        leadStatus[0][2] = getRLStatus() ? 0 : 1;
        leadStatus[0][3] = getLLStatus() ? 0 : 1;
        leadStatus[0][4] = getV1Status() ? 0 : 1;
        leadStatus[0][5] = getV2Status() ? 0 : 1;
        leadStatus[0][6] = getV3Status() ? 0 : 1;
        leadStatus[0][7] = getV4Status() ? 0 : 1;
        leadStatus[1][0] = getV5Status() ? 0 : 1;
        leadStatus[1][1] = getV6Status() ? 0 : 1;
        return leadStatus;
    }

    public byte[] getTotalData() {
        return mTotalData;
    }

    /**
     * Widened so that sequences above 127 are not negative.
     */
    public int getFrameSequence() {
        return getUnsignedByte(mFrameSequence);
    }

    /**
     * Raw power byte, returned as a signed value.
     */
    public byte getPower() {
        return mPower;
    }

    public byte getCheckBit() {
        return mCheckBit;
    }


    public boolean getOneGuideControlStatus(byte oneGuideData) {
        return getUnsignedByte((byte) (oneGuideData & 0x80)) == 0;
    }


    /**
     * Tests bit 0x40 for lead II; true means the bit is clear.
     */
    public boolean getTwoGuideControlStatus(byte oneGuideData) {
        return getUnsignedByte((byte) (oneGuideData & 0x40)) == 0;
    }


    /**
     * Tests bit 0x20 for V1.
     */
    public boolean getV1ControlStatus(byte oneGuideData) {
        return getUnsignedByte((byte) (oneGuideData & 0x20)) == 0;
    }


    /**
     * Tests bit 0x10 for V2.
     */
    public boolean getV2ControlStatus(byte oneGuideData) {
        return getUnsignedByte((byte) (oneGuideData & 0x10)) == 0;
    }


    /**
     * Tests bit 0x08 for V3.
     */
    public boolean getV3ControlStatus(byte oneGuideData) {
        return getUnsignedByte((byte) (oneGuideData & 0x08)) == 0;
    }


    /**
     * Tests bit 0x04 for V4.
     */
    public boolean getV4ControlStatus(byte oneGuideData) {
        return getUnsignedByte((byte) (oneGuideData & 0x04)) == 0;
    }


    /**
     * Tests bit 0x02 for V5.
     */
    public boolean getV5ControlStatus(byte oneGuideData) {
        return getUnsignedByte((byte) (oneGuideData & 0x02)) == 0;
    }


    /**
     * Tests bit 0x01 for V6.
     */
    public boolean getV6ControlStatus(byte oneGuideData) {
        return getUnsignedByte((byte) (oneGuideData & 0x01)) == 0;
    }


    /**
     * Returns true when bit 0x80 of the first lead-off byte is clear; getLeadStatus turns true
     * into 0.
     */
    public boolean getRAStatus() {
        return getUnsignedByte((byte) (mLeadFall_1 & 0x80)) == 0;
    }


    public boolean getLAStatus() {
        return getUnsignedByte((byte) (mLeadFall_1 & 0x40)) == 0;
    }


    public boolean getRLStatus() {
        return getUnsignedByte((byte) (mLeadFall_1 & 0x20)) == 0;
    }


    public boolean getLLStatus() {
        return getUnsignedByte((byte) (mLeadFall_1 & 0x10)) == 0;
    }


    public boolean getV1Status() {
        return getUnsignedByte((byte) (mLeadFall_1 & 0x08)) == 0;
    }


    public boolean getV2Status() {
        return getUnsignedByte((byte) (mLeadFall_1 & 0x04)) == 0;
    }


    public boolean getV3Status() {
        return getUnsignedByte((byte) (mLeadFall_1 & 0x02)) == 0;
    }


    public boolean getV4Status() {
        return getUnsignedByte((byte) (mLeadFall_1 & 0x01)) == 0;
    }


    /**
     * V5 reads bit 0x40 and V6 reads bit 0x80 of the second byte.
     */
    public boolean getV5Status() {
        return getUnsignedByte((byte) (mLeadFall_2 & 0x40)) == 0;
    }


    public boolean getV6Status() {
        return getUnsignedByte((byte) (mLeadFall_2 & 0x80)) == 0;
    }

    /**
     * Returns the internal array, and getDataFromPackage passes on the same reference.
     */
    public int[] getOneGuideDataSet() {
        return mOneGuideDataSet;
    }

    public int[] getTwoGuideDataSet() {
        return mTwoGuideDataSet;
    }

    public int[] getV1DataSet() {
        return mV1DataSet;
    }

    public int[] getV2DataSet() {
        return mV2DataSet;
    }

    public int[] getV3DataSet() {
        return mV3DataSet;
    }

    public int[] getV4DataSet() {
        return mV4DataSet;
    }

    public int[] getV5DataSet() {
        return mV5DataSet;
    }

    public int[] getV6DataSet() {
        return mV6DataSet;
    }


    /**
     * Puts a comma after every value, including the last: {1, 2} gives "1,2,".
     */
    public String getString(int[] result) {

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < result.length; i++) {
            sb.append(result[i] + ",");
        }
        return sb.toString();
    }

    /**
     * Returns null for null or empty input. Otherwise it writes index:hex; for each byte, so
     * {0x0A, 0xFF} gives "0:0a;1:ff;".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            String hexString = Integer.toHexString(src[i] & 0xff);
            stringBuilder.append(i + ":");

            if (hexString.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hexString + ";");
        }
        return stringBuilder.toString();
    }


    /**
     * Reads two characters per byte, high nibble first, so "1a" gives 0x1A; an odd trailing
     * character is ignored.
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
     * Looks the character up in a string of lowercase hex digits, so uppercase letters are not
     * matched.
     */
    private static byte toByte(char c) {
        byte b = (byte) "0123456789abcdef".indexOf(c);
        return b;
    }


    /**
     * Example: (byte) 0xF6, which is −10 as a signed byte, returns 246.
     */
    public int getUnsignedByte(byte data) {      //将data字节型数据转换为0~255 (0xFF 即BYTE)。
        return data & 0xFF;
    }


}
