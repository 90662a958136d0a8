/*
 * Splits one interleaved 12-lead sample array into one short array and one Point2 list per lead,
 * all built in the constructor. The constructor sizes every per-lead buffer from the frame count,
 * then assignDataSet walks the input once per lead column. For each sample it copies the raw value
 * and builds a point whose X grows by a fixed stride from a start value. When the constructor flag
 * is set, each lead's point list is passed to LineSimplifier as soon as it is filled. Getters
 * return the internal arrays and lists themselves, and getDataFromPackage gathers the twelve
 * arrays into one matrix in lead order.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import heartrate.tools.LineSimplifier;
import heartrate.tools.Point2;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: EffectivePointData <br>
 * 说明: 有效数据提取实体. 针对有效数据做二次处理
 */

public class EffectivePointData {

    /**
     * Samples per lead, equal to the number of complete 12-value frames in the input. It is set
     * once in the constructor and used both as the length of every per-lead array and as the loop
     * bound in assignDataSet.
     */
    private int EFFECTIVE_LENGTH; // 存放有效导联数据的数组大小
    /**
     * Row count of the matrix built by getDataFromPackage, one row per lead.
     */
    private int LEAD_FALL_COUNT = 12;
    /**
     * Distance between consecutive samples of the same lead in the interleaved input. It is also
     * the divisor that turns the input length into the frame count.
     */
    private int ADATASIZE = 12;
    /**
     * Added to X once per sample index, so sample i sits at initX + i * stride.
     */
    private float mAxisStride; // X 轴步长
    /**
     * The caller's interleaved array, kept by reference. Each frame holds lead 0 through lead 11,
     * followed by the next frame.
     */
    private short[] mEffectiveData; // 有效导联数据

    /**
     * 一导联原点数据
     */
    private short[] mOneGuideDataSet;
    /**
     * Points for lead I, one per sample in index order. The short array above keeps the raw
     * values, while this list is what LineSimplifier receives; every lead below follows the same
     * pattern.
     */
    private List<Point2> mOneGuideData;

    /**
     * 二导联原点数据
     */
    private short[] mTwoGuideDataSet;
    private List<Point2> mTwoGuideData;

    /**
     * 三导联原点数据
     */
    private short[] mThreeGuideDataSet;
    private List<Point2> mThreeGuideData;

    /**
     * AVR导联原点数据
     */
    private short[] mAVRGuideDataSet;
    private List<Point2> mAVRGuideData;

    /**
     * AVL导联原点数据
     */
    private short[] mAVLGuideDataSet;
    private List<Point2> mAVLGuideData;

    /**
     * AVF导联原点数据
     */
    private short[] mAVFGuideDataSet;
    private List<Point2> mAVFGuideData;

    /**
     * V1导联原点数据
     */
    private short[] mV1DataSet;
    private List<Point2> mV1GuideData;

    /**
     * V2导联原点数据
     */
    private short[] mV2DataSet;
    private List<Point2> mV2GuideData;

    /**
     * V3导联原点数据
     */
    private short[] mV3DataSet;
    private List<Point2> mV3GuideData;

    /**
     * V4导联原点数据
     */
    private short[] mV4DataSet;
    private List<Point2> mV4GuideData;

    /**
     * V5导联原点数据
     */
    private short[] mV5DataSet;
    private List<Point2> mV5GuideData;

    /**
     * V6导联原点数据
     */
    private short[] mV6DataSet;
    private List<Point2> mV6GuideData;

    /**
     * Copy of the flag that decided, during construction, whether each lead's point list went
     * through LineSimplifier.
     */
    private boolean mDilutionStatus;
    private int mOneGuideEffectiveCount;

    /**
     * Returns the per-lead sample count, not the raw input length; for example, 2400 input values
     * give 200.
     */
    public int getObjectDataLength() {
        return EFFECTIVE_LENGTH;
    }

    /**
     * Everything is built eagerly, so the data is fully split, and simplified if ModifyStatus is
     * true, by the time the constructor returns. A null sEffectiveData throws NullPointerException
     * when its length is read.
     */
    public EffectivePointData(short[] sEffectiveData, float initX, float xAxisStride, boolean ModifyStatus) {
        mEffectiveData = sEffectiveData;
        mAxisStride = xAxisStride;
        // Integer division drops an incomplete trailing frame: 1205 values give 100 samples per
        // lead, and the last 5 values are never read.
        EFFECTIVE_LENGTH = sEffectiveData.length / ADATASIZE;
        mOneGuideDataSet = new short[EFFECTIVE_LENGTH];
        mOneGuideData = new ArrayList<>();

        mTwoGuideDataSet = new short[EFFECTIVE_LENGTH];
        mTwoGuideData = new ArrayList<>();

        mThreeGuideDataSet = new short[EFFECTIVE_LENGTH];
        mThreeGuideData = new ArrayList<>();

        mAVRGuideDataSet = new short[EFFECTIVE_LENGTH];
        mAVRGuideData = new ArrayList<>();

        mAVLGuideDataSet = new short[EFFECTIVE_LENGTH];
        mAVLGuideData = new ArrayList<>();

        mAVFGuideDataSet = new short[EFFECTIVE_LENGTH];
        mAVFGuideData = new ArrayList<>();

        mV1DataSet = new short[EFFECTIVE_LENGTH];
        mV1GuideData = new ArrayList<>();

        mV2DataSet = new short[EFFECTIVE_LENGTH];
        mV2GuideData = new ArrayList<>();

        mV3DataSet = new short[EFFECTIVE_LENGTH];
        mV3GuideData = new ArrayList<>();

        mV4DataSet = new short[EFFECTIVE_LENGTH];
        mV4GuideData = new ArrayList<>();

        mV5DataSet = new short[EFFECTIVE_LENGTH];
        mV5GuideData = new ArrayList<>();

        mV6DataSet = new short[EFFECTIVE_LENGTH];
        mV6GuideData = new ArrayList<>();
        mDilutionStatus = ModifyStatus;
        // Must come last, because it writes into the arrays and lists allocated above and reads
        // mAxisStride and mEffectiveData, which are already set here.
        assignDataSet(initX, ModifyStatus);
    }

    /**
     * 说明: 将交错存放的十二导联数据拆分为各导联的数组与点集
     */
    private void assignDataSet(float sInitX, boolean sDilutionStatus) {
        // Lead column offset inside each 12-value frame. It is set to 0 through 11 before each of
        // the twelve blocks below.
        int columnCount = 0;
        // 提取一导联数据
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
            // Position of sample i of this lead. With columnCount 0 and ADATASIZE 12, i = 3 reads
            // mEffectiveData[36]. The largest index read is columnCount + (EFFECTIVE_LENGTH - 1) *
            // 12, which stays inside the input because of the frame-count division.
            int pos = columnCount + i * ADATASIZE;
            mOneGuideDataSet[i] = mEffectiveData[pos];
            // X comes from the sample index and Y is the raw sample. The index i is passed as the
            // third value, so each point keeps its original position.
            Point2 point = new Point2(sInitX + i * mAxisStride, mEffectiveData[pos], i);
            mOneGuideData.add(point);
        }
        // Simplification runs right after the lead's list is complete, with the first and last
        // points as endpoints. If the flag is set and the input held fewer than 12 values, the
        // list is empty and get(0) throws IndexOutOfBoundsException.
        if (sDilutionStatus) { // 判断是否需要降采样处理
            LineSimplifier oneLine = new LineSimplifier(mOneGuideData);
            oneLine.simplify(mOneGuideData.get(0), mOneGuideData.get(mOneGuideData.size() - 1));
        }

        // II
        columnCount = 1;
        // Same extraction as lead I, shifted by one column. The blocks that follow differ only in
        // columnCount and target fields, so a logic change to one block must be repeated in all
        // twelve.
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
            int pos = columnCount + i * ADATASIZE;
            mTwoGuideDataSet[i] = mEffectiveData[pos];
            Point2 point = new Point2(sInitX + i * mAxisStride, mEffectiveData[pos], i);
            mTwoGuideData.add(point);
        }
        if (sDilutionStatus) { // 判断是否需要降采样处理
            LineSimplifier twoLine = new LineSimplifier(mTwoGuideData);
            twoLine.simplify(mTwoGuideData.get(0), mTwoGuideData.get(mTwoGuideData.size() - 1));
        }

        // III
        columnCount = 2;
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
            int pos = columnCount + i * ADATASIZE;
            mThreeGuideDataSet[i] = mEffectiveData[pos];
            Point2 point = new Point2(sInitX + i * mAxisStride, mEffectiveData[pos], i);
            mThreeGuideData.add(point);
        }
        if (sDilutionStatus) { // 判断是否需要降采样处理
            LineSimplifier threeLine = new LineSimplifier(mThreeGuideData);
            threeLine.simplify(mThreeGuideData.get(0), mThreeGuideData.get(mThreeGuideData.size() - 1));
        }

        // AVR
        columnCount = 3;
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
            int pos = columnCount + i * ADATASIZE;
            mAVRGuideDataSet[i] = mEffectiveData[pos];
            Point2 point = new Point2(sInitX + i * mAxisStride, mEffectiveData[pos], i);
            mAVRGuideData.add(point);
        }
        if (sDilutionStatus) { // 判断是否需要降采样处理
            LineSimplifier aVRLine = new LineSimplifier(mAVRGuideData);
            aVRLine.simplify(mAVRGuideData.get(0), mAVRGuideData.get(mAVRGuideData.size() - 1));
        }

        // AVL
        columnCount = 4;
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
            int pos = columnCount + i * ADATASIZE;
            mAVLGuideDataSet[i] = mEffectiveData[pos];
            Point2 point = new Point2(sInitX + i * mAxisStride, mEffectiveData[pos], i);
            mAVLGuideData.add(point);
        }
        if (sDilutionStatus) { // 判断是否需要降采样处理
            LineSimplifier aVLLine = new LineSimplifier(mAVLGuideData);
            aVLLine.simplify(mAVLGuideData.get(0), mAVLGuideData.get(mAVLGuideData.size() - 1));
        }

        // AVF
        columnCount = 5;
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
            int pos = columnCount + i * ADATASIZE;
            mAVFGuideDataSet[i] = mEffectiveData[pos];
            Point2 point = new Point2(sInitX + i * mAxisStride, mEffectiveData[pos], i);
            mAVFGuideData.add(point);
        }
        if (sDilutionStatus) { // 判断是否需要降采样处理
            LineSimplifier aVFLine = new LineSimplifier(mAVFGuideData);
            aVFLine.simplify(mAVFGuideData.get(0), mAVFGuideData.get(mAVFGuideData.size() - 1));
        }

        // V1
        columnCount = 6;
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
            int pos = columnCount + i * ADATASIZE;
            mV1DataSet[i] = mEffectiveData[pos];
            Point2 point = new Point2(sInitX + i * mAxisStride, mEffectiveData[pos], i);
            mV1GuideData.add(point);
        }
        if (sDilutionStatus) { // 判断是否需要降采样处理
            LineSimplifier v1Line = new LineSimplifier(mV1GuideData);
            v1Line.simplify(mV1GuideData.get(0), mV1GuideData.get(mV1GuideData.size() - 1));
        }

        // V2
        columnCount = 7;
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
            int pos = columnCount + i * ADATASIZE;
            mV2DataSet[i] = mEffectiveData[pos];
            Point2 point = new Point2(sInitX + i * mAxisStride, mEffectiveData[pos], i);
            mV2GuideData.add(point);
        }
        if (sDilutionStatus) { // 判断是否需要降采样处理
            LineSimplifier v2Line = new LineSimplifier(mV2GuideData);
            v2Line.simplify(mV2GuideData.get(0), mV2GuideData.get(mV2GuideData.size() - 1));
        }

        // V3
        columnCount = 8;
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
            int pos = columnCount + i * ADATASIZE;
            mV3DataSet[i] = mEffectiveData[pos];
            Point2 point = new Point2(sInitX + i * mAxisStride, mEffectiveData[pos], i);
            mV3GuideData.add(point);
        }
        if (sDilutionStatus) { // 判断是否需要降采样处理
            LineSimplifier v3Line = new LineSimplifier(mV3GuideData);
            v3Line.simplify(mV3GuideData.get(0), mV3GuideData.get(mV3GuideData.size() - 1));
        }

        // V4
        columnCount = 9;
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
            int pos = columnCount + i * ADATASIZE;
            mV4DataSet[i] = mEffectiveData[pos];
            Point2 point = new Point2(sInitX + i * mAxisStride, mEffectiveData[pos], i);
            mV4GuideData.add(point);
        }
        if (sDilutionStatus) { // 判断是否需要降采样处理
            LineSimplifier v4Line = new LineSimplifier(mV4GuideData);
            v4Line.simplify(mV4GuideData.get(0), mV4GuideData.get(mV4GuideData.size() - 1));
        }

        // V5
        columnCount = 10;
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
            int pos = columnCount + i * ADATASIZE;
            mV5DataSet[i] = mEffectiveData[pos];
            Point2 point = new Point2(sInitX + i * mAxisStride, mEffectiveData[pos], i);
            mV5GuideData.add(point);
        }
        if (sDilutionStatus) { // 判断是否需要降采样处理
            LineSimplifier v5Line = new LineSimplifier(mV5GuideData);
            v5Line.simplify(mV5GuideData.get(0), mV5GuideData.get(mV5GuideData.size() - 1));
        }

        // V6
        columnCount = 11;
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {
            int pos = columnCount + i * ADATASIZE;
            mV6DataSet[i] = mEffectiveData[pos];
            Point2 point = new Point2(sInitX + i * mAxisStride, mEffectiveData[pos], i);
            mV6GuideData.add(point);
        }
        if (sDilutionStatus) { // 判断是否需要降采样处理
            LineSimplifier v6Line = new LineSimplifier(mV6GuideData);
            v6Line.simplify(mV6GuideData.get(0), mV6GuideData.get(mV6GuideData.size() - 1));
        }
    }

    /**
     * Returns the internal list itself, not a copy, so changes made by a caller are seen by this
     * object and by every other caller. The same holds for each list and array getter below.
     */
    public List<Point2> getOneGuideData() {
        return mOneGuideData;
    }

    public List<Point2> getTwoGuideData() {
        return mTwoGuideData;
    }

    public List<Point2> getThreeGuideData() {
        return mThreeGuideData;
    }

    public List<Point2> getAVRGuideData() {
        return mAVRGuideData;
    }

    public List<Point2> getAVLGuideData() {
        return mAVLGuideData;
    }

    public List<Point2> getAVFGuideData() {
        return mAVFGuideData;
    }

    public List<Point2> getV1GuideData() {
        return mV1GuideData;
    }

    public List<Point2> getV2GuideData() {
        return mV2GuideData;
    }

    public List<Point2> getV3GuideData() {
        return mV3GuideData;
    }

    public List<Point2> getV4GuideData() {
        return mV4GuideData;
    }

    public List<Point2> getV5GuideData() {
        return mV5GuideData;
    }

    public List<Point2> getV6GuideData() {
        return mV6GuideData;
    }

    /**
     * Rows follow the input column order: row 0 is lead I, row 3 is AVR, row 6 is V1 and row 11 is
     * V6.
     */
    public short[][] getDataFromPackage() {
        // Lead I's length stands for all rows, since every lead array was created with
        // EFFECTIVE_LENGTH.
        int OneLen = getOneGuideDataSet().length;
        short[][] mData = new short[LEAD_FALL_COUNT][OneLen];
        // Each row is replaced by the lead array itself, so writing into the returned matrix
        // changes this object's per-lead data.
        mData[0] = getOneGuideDataSet();
        mData[1] = getTwoGuideDataSet();
        mData[2] = getThreeGuideDataSet();
        mData[3] = getAVRGuideDataSet();
        mData[4] = getAVLGuideDataSet();
        mData[5] = getAVFGuideDataSet();
        mData[6] = getV1DataSet();
        mData[7] = getV2DataSet();
        mData[8] = getV3DataSet();
        mData[9] = getV4DataSet();
        mData[10] = getV5DataSet();
        mData[11] = getV6DataSet();
        return mData;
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
