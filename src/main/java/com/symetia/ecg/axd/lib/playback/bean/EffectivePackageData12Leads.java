/*
 * Splits a frame-interleaved array of 16-bit samples into twelve per-lead arrays, one sample per
 * lead in each 12-value frame. The constructor sizes each lead array from the whole-frame count
 * and calls assignDataSet at once, so the getters are ready after construction. Lead order within
 * a frame is I, II, III, aVR, aVL, aVF, then V1 to V6, and getDataFromPackage returns the arrays
 * in that same order. Samples arrive already as shorts, so unlike the eight-lead byte class, no
 * byte decoding is needed.
 */
package com.symetia.ecg.axd.lib.playback.bean;

public class EffectivePackageData12Leads {
	private int EFFECTIVE_LENGTH;
	/**
	 * Values per frame; it equals the lead count because each lead contributes exactly one short
	 * per frame.
	 */
	private int ADATASIZE = 12; // 一个数据包里面的数据的二维包含的字节数
	private int LEAD_FALL_COUNT = 12; // 一个数据包里面的数据的二维包含导联数 添加十二条导联

	/**
	 * Held by reference: the constructor stores the caller's array, and assignDataSet only reads
	 * it.
	 */
	private short[] mEffectiveData; // 一个数据包里面的数据的二维包含的有效数据
	private short[] mOneGuideDataSet;
	private short[] mTwoGuideDataSet;
	private short[] mThreeGuideDataSet;
	private short[] mAVRGuideDataSet; 
	private short[] mAVLGuideDataSet; 
	private short[] mAVFGuideDataSet;
	
	private short[] mV1DataSet;
	private short[] mV2DataSet;
	private short[] mV3DataSet;
	private short[] mV4DataSet;
	private short[] mV5DataSet;
	private short[] mV6DataSet;

	public EffectivePackageData12Leads(short[] pEffectiveData) {
		mEffectiveData = pEffectiveData;
		// Counts whole frames only: 30 shorts give 2 frames and the last 6 are ignored. An empty
		// array yields empty lead arrays, and a null array throws NullPointerException here.
		EFFECTIVE_LENGTH = mEffectiveData.length / ADATASIZE; // 有效数据的组数
		mOneGuideDataSet = new short[EFFECTIVE_LENGTH]; // 一个导联数据
		mTwoGuideDataSet = new short[EFFECTIVE_LENGTH]; // 二个导联数据
		mThreeGuideDataSet = new short[EFFECTIVE_LENGTH]; 
		mAVRGuideDataSet = new short[EFFECTIVE_LENGTH]; 
		mAVLGuideDataSet = new short[EFFECTIVE_LENGTH]; 
		mAVFGuideDataSet = new short[EFFECTIVE_LENGTH];
		
		mV1DataSet = new short[EFFECTIVE_LENGTH]; // V1导联数据
		mV2DataSet = new short[EFFECTIVE_LENGTH]; // V2导联数据
		mV3DataSet = new short[EFFECTIVE_LENGTH]; // V3导联数据
		mV4DataSet = new short[EFFECTIVE_LENGTH]; // V4导联数据
		mV5DataSet = new short[EFFECTIVE_LENGTH]; // V5导联数据
		mV6DataSet = new short[EFFECTIVE_LENGTH]; // V6导联数据

		assignDataSet();
	}

	/**
	 * Runs one pass per lead. Every pass reads the same stride of 12 from a different offset, so
	 * the passes are independent and could run in any order.
	 */
	private void assignDataSet() {
		//按照导联顺序赋值 I II III aVR aVL aVF V1 V2 V3 V4 V5 V6 
		
		//I
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mOneGuideDataSet[i] = mEffectiveData[i * ADATASIZE + 0];
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mTwoGuideDataSet[i] = mEffectiveData[i * ADATASIZE + 1];
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mThreeGuideDataSet[i] = mEffectiveData[i * ADATASIZE + 2];
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mAVRGuideDataSet[i] = mEffectiveData[i * ADATASIZE + 3];
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mAVLGuideDataSet[i] = mEffectiveData[i * ADATASIZE + 4];
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mAVFGuideDataSet[i] = mEffectiveData[i * ADATASIZE + 5];
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mV1DataSet[i] = mEffectiveData[i * ADATASIZE + 6];
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mV2DataSet[i] = mEffectiveData[i * ADATASIZE + 7];
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mV3DataSet[i] = mEffectiveData[i * ADATASIZE + 8];
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mV4DataSet[i] = mEffectiveData[i * ADATASIZE + 9];
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mV5DataSet[i] = mEffectiveData[i * ADATASIZE + 10];
		}
		for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
			mV6DataSet[i] = mEffectiveData[i * ADATASIZE + 11];
		}
	}

	public short[][] getDataFromPackage() {
		// The preallocated rows are replaced by this object's own lead arrays. Changes made
		// through the returned matrix show up in the getters, and the reverse also holds.
		short[][] dataFromPackage = new short[LEAD_FALL_COUNT][getOneGuideDataSet().length];
		dataFromPackage[0] = getOneGuideDataSet();
		dataFromPackage[1] = getTwoGuideDataSet();
		dataFromPackage[2] = getThreeGuideDataSet();
		dataFromPackage[3] = getAVRGuideDataSet();
		dataFromPackage[4] = getAVLGuideDataSet();
		dataFromPackage[5] = getAVFGuideDataSet();
		dataFromPackage[6] = getV1DataSet();
		dataFromPackage[7] = getV2DataSet();
		dataFromPackage[8] = getV3DataSet();
		dataFromPackage[9] = getV4DataSet();
		dataFromPackage[10] = getV5DataSet();
		dataFromPackage[11] = getV6DataSet();
		return dataFromPackage;
	}
	
	public short[] getOneGuideDataSet() {
		return mOneGuideDataSet;
	}

	public short[] getTwoGuideDataSet() {
		return mTwoGuideDataSet;
	}
		
	public short[] getThreeGuideDataSet() {
		return mThreeGuideDataSet;
	}
	
	public short[] getAVRGuideDataSet() {
		return mAVRGuideDataSet;
	}
	
	public short[] getAVLGuideDataSet() {
		return mAVLGuideDataSet;
	}
	
	public short[] getAVFGuideDataSet() {
		return mAVFGuideDataSet;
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
