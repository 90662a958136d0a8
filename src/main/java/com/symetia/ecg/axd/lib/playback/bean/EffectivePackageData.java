/*
 * Splits a buffer of 16-byte frames into eight per-lead sample arrays, and also packs per-lead
 * arrays back into bytes and converts between array layouts. The constructor sizes every lead
 * array from the frame count and then calls assignDataSet, so the getters return filled arrays as
 * soon as construction ends. Each frame holds one big-endian 16-bit sample per lead, in lead
 * order, two bytes apart. The static helpers convert samples between lead-by-lead 2D arrays and
 * frame-interleaved 1D arrays, and parse hex text into bytes.
 */
package com.symetia.ecg.axd.lib.playback.bean;

import android.util.Log;

/**
 * 每16个字节的有效数据包含8个导联，依次将各导联数据取出分别占一个数组
 */
public class EffectivePackageData {
	private int EFFECTIVE_LENGTH;
	// 16
	private int ADATASIZE = 16; // 一个数据包里面的数据的二维包含的字节数
	// 8
	private int LEAD_FALL_COUNT = 8; // 一个数据包里面的数据的二维包含导联数

	/**
	 * Held by reference, not copied: the constructor stores the caller's array as given.
	 */
	private byte[] mEffectiveData; // 一个数据包里面的数据的二维包含的有效数据
	private short[] mOneGuideDataSet;
	private short[] mTwoGuideDataSet;
	private short[] mV1DataSet;
	private short[] mV2DataSet;
	private short[] mV3DataSet;
	private short[] mV4DataSet;
	private short[] mV5DataSet;
	private short[] mV6DataSet;

	public EffectivePackageData(byte[] pEffectiveData) {
		mEffectiveData = pEffectiveData;
		// Counts whole frames only, so bytes that do not fill a frame are ignored: 40 bytes give 2
		// frames and drop the last 8. An empty array gives empty lead arrays, and a null array
		// throws NullPointerException here.
		EFFECTIVE_LENGTH = mEffectiveData.length / ADATASIZE; // 有效数据的组数
		mOneGuideDataSet = new short[EFFECTIVE_LENGTH]; // 一个导联数据
		mTwoGuideDataSet = new short[EFFECTIVE_LENGTH]; // 二个导联数据
		mV1DataSet = new short[EFFECTIVE_LENGTH]; // V1导联数据
		mV2DataSet = new short[EFFECTIVE_LENGTH]; // V2导联数据
		mV3DataSet = new short[EFFECTIVE_LENGTH]; // V3导联数据
		mV4DataSet = new short[EFFECTIVE_LENGTH]; // V4导联数据
		mV5DataSet = new short[EFFECTIVE_LENGTH]; // V5导联数据
		mV6DataSet = new short[EFFECTIVE_LENGTH]; // V6导联数据

		assignDataSet();
	}

	private void assignDataSet() { // 将数据包中的数据按导联拆分到对应的导联数组（大端序）
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			// Big-endian decode. Masking with 0xff stops sign extension, then the high byte is
			// shifted left 8 and OR'ed with the low byte: bytes 0x01,0x02 give 258, and 0xFF,0xFE
			// give -2 after the short cast. Frame i starts at i*16, so lead n reads bytes i*16+2n
			// and i*16+2n+1.
			mOneGuideDataSet[i] = (short) (((short) ((mEffectiveData[i * ADATASIZE + 0] & 0xff) << 8)) | (short) ((mEffectiveData[i * ADATASIZE + 1] & 0xff)));
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mTwoGuideDataSet[i] = (short) (((short) ((mEffectiveData[i * ADATASIZE + 2] & 0xff) << 8)) | (short) ((mEffectiveData[i * ADATASIZE + 3] & 0xff)));
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mV1DataSet[i] = (short) (((short) ((mEffectiveData[i * ADATASIZE + 4] & 0xff) << 8)) | (short) ((mEffectiveData[i * ADATASIZE + 5] & 0xff)));
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mV2DataSet[i] = (short) (((short) ((mEffectiveData[i * ADATASIZE + 6] & 0xff) << 8)) | (short) ((mEffectiveData[i * ADATASIZE + 7] & 0xff)));
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mV3DataSet[i] = (short) (((short) ((mEffectiveData[i * ADATASIZE + 8] & 0xff) << 8)) | (short) ((mEffectiveData[i * ADATASIZE + 9] & 0xff)));
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mV4DataSet[i] = (short) (((short) (((short) (mEffectiveData[i * ADATASIZE + 10] & 0xff)) << 8)) | (short) (mEffectiveData[i * ADATASIZE + 11] & 0xff));
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mV5DataSet[i] = (short) (((short) (((short) (mEffectiveData[i * ADATASIZE + 12] & 0xff)) << 8)) | (short) (mEffectiveData[i * ADATASIZE + 13] & 0xff));
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mV6DataSet[i] = (short) (((short) (((short) (mEffectiveData[i * ADATASIZE + 14] & 0xff)) << 8)) | (short) (mEffectiveData[i * ADATASIZE + 15] & 0xff));
			// Logs the frame index and both raw bytes when a V6 sample is 0 or -256 (high byte
			// 0xFF, low byte 0). The sample is stored either way.
			if (mV6DataSet[i] == 0 | mV6DataSet[i] == -256) {
				Log.i("lyj", "--------------------v6:" + i + ","
						+ mV6DataSet[i] + "low byte:"
						+ mEffectiveData[i * ADATASIZE + 15] + ", high byte:"
						+ mEffectiveData[i * ADATASIZE + 14] + "index high:"
						+ (i * ADATASIZE + 14));
			}
		}
	}

	public short[][] getDataFromPackage() {
		// The preallocated rows are replaced by this object's own lead arrays, so writes into the
		// result change what the getters return. Row order is the two first leads, then V1 to V6.
		short[][] dataFromPackage = new short[LEAD_FALL_COUNT][getOneGuideDataSet().length];
		dataFromPackage[0] = getOneGuideDataSet();
		dataFromPackage[1] = getTwoGuideDataSet();
		dataFromPackage[2] = getV1DataSet();
		dataFromPackage[3] = getV2DataSet();
		dataFromPackage[4] = getV3DataSet();
		dataFromPackage[5] = getV4DataSet();
		dataFromPackage[6] = getV5DataSet();
		dataFromPackage[7] = getV6DataSet();
		return dataFromPackage;
	}

	/*
	 * 将各导联数据按大端序交错写入字节数组
	 */
	public byte[] getEffectiveDataFormOfBytes(short[][] mData) {
		// The output is always 128 bytes, so mData may hold at most 8 leads of at most 8 samples
		// each, or the index runs past the end. Sample j of lead i lands at j*16 + i*2, high byte
		// first: lead 3, sample 2 goes to bytes 38 and 39. Unfilled positions stay zero.
		byte[] mEffectData = new byte[ADATASIZE * 8];
		for (int i = 0; i < mData.length; i++) { // 8通道一次数据
			for (int j = 0; j < mData[i].length; j++) { // 一包数据组字节数
				short tmpData = mData[i][j];
				// The short is sign-extended before the shift, but the byte cast keeps only bits 8
				// to 15, so -2 yields 0xFF here and 0xFE on the next line.
				mEffectData[i * 2 + j * 16] = (byte) ((tmpData) >> 8);
				mEffectData[i * 2 + j * 16 + 1] = (byte) (tmpData);
			}

		}
		return mEffectData;
	}

	public static short[] transformTwoDimensArrayToOneDimenArray(short[][] mData) {
		// Assumes every row is as long as row 0, and an empty mData throws on mData[0]. Lead i,
		// sample j goes to i + leads*j, so with 8 leads, lead 2 sample 1 lands at index 10, which
		// gives frame-interleaved order.
		short[] dataOneArr = new short[ mData.length*mData[0].length];
		for (int i = 0; i < mData.length; i++) { // 8通道一次数据
			for (int j = 0; j < mData[i].length; j++) { // 一包数据组字节数
				dataOneArr[i+mData.length*j] = mData[i][j];
			}

		}
		return dataOneArr;
	}
	public static short[][] transformOneDimenArrayToTwoDimensArray(short[] mData) {
		// Reverses the layout above for exactly 8 leads: sample j of lead i is read from j*8+i. A
		// length not divisible by 8 drops the trailing 1 to 7 values.
		short[][] dataTwoArr = new short[8][  mData.length/8 ]; 
		for (int i = 0; i < 8; i++) { // 8通道一次数据
			for (int j = 0; j < mData.length/8; j++) { // 一包数据组字节数
				dataTwoArr[i][j] =mData[j*8+i]  ;
			}
		}
		return dataTwoArr;
	}

	public static byte[] hexStringToByte(String hexString) {
		// Each output byte takes two characters, high nibble first, so "1a" gives 26. An odd
		// trailing character is ignored.
		int len = (hexString.length() / 2);
		byte[] result = new byte[len];
		char[] achar = hexString.toCharArray();
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
		}
		return result;
	}

	private static byte toByte(char c) {
		// Only the lowercase hex digits map to 0 to 15; indexOf returns -1 for any other
		// character.
		byte b = (byte) "0123456789abcdef".indexOf(c);
		return b;
	}

	/**
	 * Masking removes sign extension, so byte -1 gives 255.
	 */
	public int getUnsignedByte(byte data) { // 将data字节型数据转换为0~255 (0xFF即BYTE)
		return data & 0xFF;
	}

	public short[] getOneGuideDataSet() {
		return mOneGuideDataSet;
	}

	public short[] getTwoGuideDataSet() {
		return mTwoGuideDataSet;
	}

	public short[] getV1DataSet() {
		return mV1DataSet;
	}

	public short[] getV2DataSet() {
		return mV2DataSet;
	}

	public short[] getV3DataSet() {
		return mV3DataSet;
	}

	public short[] getV4DataSet() {
		return mV4DataSet;
	}

	public short[] getV5DataSet() {
		return mV5DataSet;
	}

	public short[] getV6DataSet() {
		return mV6DataSet;
	}

}
