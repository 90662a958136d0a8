/*
 * Loads a recorded 12-lead ECG file for playback and works out per-lead display ranges. Each
 * loader reads the whole file as little-endian 16-bit values interleaved by lead, optionally
 * filters them, cuts them into 384-value segments that become EffectivePointData items with x
 * positions, and copies each segment's per-lead rows into a stored two-dimensional array read back
 * through getLeadSamplesA or getLeadSamplesB. The filter flags set through the setters are shared
 * state: a load run with the band filter enabled clears them, so later loads skip those stages
 * until the setters are called again. The two extreme methods take a returned segment list and
 * give each lead a [max, min, count] row.
 */
package com.symetia.ecg.axd.lib.playback.others;

import android.util.Log;

import com.symetia.ecg.axd.lib.collect.bean.EffectivePointData;
import com.symetia.ecg.axd.lib.playback.bean.MaxMinDigestEveryTime;
import com.symetia.ecg.axd.lib.playback.filter.ZeroPhaseIirFilter;
import com.symetia.ecg.axd.lib.playback.filter.ZeroPhaseIirFilterLogged;

import heartrate.tools.EcgFilter250;
import heartrate.tools.EcgFilter500;
import heartrate.tools.Point2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one pair of ECG filters per sampling divisor plus the arrays and offsets produced by the
 * most recent loads; each loader overwrites its own part of this state and may also reset the
 * shared filter flags, so results from one caller's load are visible to, and replaced by, any
 * other caller.
 */
public class PlaybackDataLoader
{
    /**
     * Set once by getInstance and never cleared, so the filters and loaded arrays live as long as
     * the class.
     */
    private static PlaybackDataLoader instance;

    /**
     * Gates the in-place sinc stage; set by setFilterEnabled and forced to false by any load that
     * takes the band-filter branch.
     */
    private boolean filterEnabled;
    /**
     * 1 selects the 8 difference filter, 2 the 4 one, anything else none. The start value -1 means
     * no difference stage runs until setFilterMode or a band-filtered load changes it.
     */
    private int filterMode = -1;
    /**
     * Gates the drift stage; set by setSmoothEnabled and also forced to false by band-filtered
     * loads.
     */
    private boolean smoothEnabled;
    // 波形条对应的二维数组
    private short[][] leadSamplesA;
    /**
     * Rows per lead, columns per sample. leadSamplesA is filled only by loadPointsIndexed; this
     * one is filled by both loadPointsTrimmed and loadPointsTrimmedLong, so whichever ran last
     * wins. Each is set to null when its loader starts and stays null if the file cannot be
     * opened.
     */
    private short[][] leadSamplesB;

    /**
     * One value per lead in each interleaved frame; the header scan, the segment split and every
     * per-lead division depend on it being 12.
     */
    private int leadCount = 12;
    private int packetWidth = 8;
    /**
     * 12 * 32 = 384 interleaved values, that is 32 samples of each lead, form one
     * EffectivePointData segment.
     */
    private int samplesPerSegment = leadCount * 32;

    // 两种采样率对应的滤波器
    private EcgFilter500 filterA;
    /**
     * filterA runs in loadPointsIndexed and loadPointsTrimmedLong, filterB only in
     * loadPointsTrimmed; the three mode setters switch both together.
     */
    private EcgFilter250 filterB;

    /**
     * Pixels per sample, written by loadPointsIndexed and loadPointsTrimmedLong; loadPointsTrimmed
     * computes its own local stride and leaves this field as it was.
     */
    float axisStride;
    /**
     * Used in place of the EcgFilter stages by loadPointsIndexed and loadPointsTrimmedLong while
     * bandFilterEnabled is true; its filter result replaces the raw array.
     */
    private ZeroPhaseIirFilter bandFilter;
    /**
     * Takes bandFilter's role in loadPointsTrimmed.
     */
    private ZeroPhaseIirFilterLogged smoothFilter;
    /**
     * True from the start, so unless setBandFilterEnabled(false) is called before loading, every
     * loader takes the IIR branch and resets the other three flags.
     */
    private boolean bandFilterEnabled = true;

    /**
     * Index of the last sample placed by loadPointsIndexed: 32 * segments - 1, so -1 when no whole
     * segment was read.
     */
    private float leadingOffset;
    /**
     * Same measure for the most recent loadPointsTrimmed or loadPointsTrimmedLong call.
     */
    private float trailingOffset;

    /**
     * Both EcgFilter objects are initialized here, before any loader or setter can use them.
     */
    private PlaybackDataLoader()
    {
        filterA = new EcgFilter500();
        filterA.initialize();

        filterB = new EcgFilter250();
        filterB.initialize();

        bandFilter = new ZeroPhaseIirFilter();
        smoothFilter = new ZeroPhaseIirFilterLogged();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static PlaybackDataLoader getInstance()
    {
        if(null == instance)
        {
            instance = new PlaybackDataLoader();
        }
        return instance;
    }


    public float getLeadingOffset()
    {
        return leadingOffset;
    }

    public float getTrailingOffset()
    {
        return trailingOffset;
    }

    /**
     * Returns the stored row itself for lead 0 to 11, so changes made by the caller show up in
     * later reads. Throws NullPointerException before the first loadPointsIndexed or after one
     * whose file could not be opened.
     */
    public short[] getLeadSamplesA(int index)
    {
        return leadSamplesA[index];
    }

    /**
     * Same as getLeadSamplesA, for the array filled by the two trimmed loaders.
     */
    public short[] getLeadSamplesB(int index)
    {
        return leadSamplesB[index];
    }

    /**
     * 读取点数据,包含读取文件、生成实体
     * @param filePath 数据存储路径
     * @param _149_ParamUnit 数据转换的参数，用于计算步长
     * @param mSmallGridWidth 小格宽度像素
     * @param indexCollection 存放包头标志完整的包序号
     * @return 返回读到的数据
     */
    public List<EffectivePointData> loadPointsIndexed(String filePath, float _149_ParamUnit, float mSmallGridWidth, List<Integer> indexCollection)
    {
        // Clearing first means a failed open leaves no samples from an earlier call. The flow is:
        // read all bytes, scan headers into indexCollection, filter, then split into 384-value
        // segments that are turned into points and copied into leadSamplesA.
        leadSamplesA = null;

        // Stride for the 500 divisor: unit 25 and grid width 10 give 25 * 10 / 500 = 0.5 pixels
        // per sample.
        axisStride = _149_ParamUnit * mSmallGridWidth / 500.0f;
        List<EffectivePointData> points = new ArrayList<>();
        // 读文件
        File myfile = new File(filePath);
        // This check only logs; whether loading continues depends on the stream opening below.
        if(myfile.exists())
        {
            Log.i("jdoe", "----------exist");
        }
        else
        {
            Log.i("jdoe", "----------not exist");
        }
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(myfile);
        }
        catch(FileNotFoundException e)
        {
            Log.i("jdoe", "---------exception: " + e);
        }
        // A file that cannot be opened gives an empty list, leaves leadSamplesA null and keeps
        // both offsets and indexCollection unchanged.
        if(null == in)
        {
            return points;
        }
        try
        {
            // The whole file is read into one buffer sized from its length before any parsing.
            byte[] buffer = new byte[(int) myfile.length()];
            // 用缓存将数据全部读取出来
            Log.i("jdoe", "--------buffer's length:" + buffer.length + ", myfile's length:" + myfile.length());
            in.read(buffer, 0, buffer.length);
            // Two bytes per value, low byte first; an odd trailing byte is dropped.
            short[] tmpData = bytesToShorts(buffer);

            // 扫描包头标志，记录有效包的序号
            if(null == indexCollection)
            {
                // With a null argument the indices go into a local list the caller never sees; a
                // list that is passed in is cleared first, so it holds only this file's groups.
                indexCollection = new ArrayList<>();
            }
            indexCollection.clear();

            // Each group is 16 frames of 12 leads, 192 values; 1000 values give 1000 / 192 = 5
            // groups, k = 0 to 4, and a shorter tail is not checked.
            for(int k = 0; k < tmpData.length / (leadCount * 16); k++)
            {
                // A group passes only if lead 0 of its 16 frames, at groupIndex + 12 * m, holds
                // the counter 1 to 16 and lead 11 of the same frames, 11 values further on, holds
                // the same counter. The scan only records k; the marker values stay in tmpData.
                int groupIndex = k * leadCount * 16;
                // 12个导联, 检查第一列的包头标志
                if(!(tmpData[groupIndex + 0] == 0x01 && tmpData[groupIndex + 12] == 0x02 && tmpData[groupIndex + 24] == 0x03 && tmpData[groupIndex + 36] == 0x04 && tmpData[groupIndex + 48] == 0x05 && tmpData[groupIndex + 60] == 0x06 && tmpData[groupIndex + 72] == 0x07 && tmpData[groupIndex + 84] == 0x08 && tmpData[groupIndex + 96] == 0x09 && tmpData[groupIndex + 108] ==
                        0x0A && tmpData[groupIndex + 120] == 0x0B && tmpData[groupIndex + 132] == 0x0C && tmpData[groupIndex + 144] == 0x0D && tmpData[groupIndex + 156] == 0x0E && tmpData[groupIndex + 168] == 0x0F && tmpData[groupIndex + 180] == 0x10))
                {
                    continue;
                }
                // 再检查最后一列的包头标志
                if(!(tmpData[groupIndex + 11] == 0x01 && tmpData[groupIndex + 12 + 11] == 0x02 && tmpData[groupIndex + 24 + 11] == 0x03 && tmpData[groupIndex + 36 + 11] == 0x04 && tmpData[groupIndex + 48 + 11] == 0x05 && tmpData[groupIndex + 60 + 11] == 0x06 && tmpData[groupIndex + 72 + 11] == 0x07 && tmpData[groupIndex + 84 + 11] == 0x08 && tmpData[groupIndex + 96 + 11] == 0x09 && tmpData[groupIndex + 108 + 11]
                        == 0x0A && tmpData[groupIndex + 120 + 11] == 0x0B && tmpData[groupIndex + 132 + 11] == 0x0C && tmpData[groupIndex + 144 + 11] == 0x0D && tmpData[groupIndex + 156 + 11] == 0x0E && tmpData[groupIndex + 168 + 11] == 0x0F && tmpData[groupIndex + 180 + 11] == 0x10))
                {
                    continue;
                }
                else
                {
                    // k counts 192-value groups, not 384-value segments, so segment s covers
                    // groups 2s and 2s + 1.
                    indexCollection.add(k);
                }
            }

            // The header scan runs first, so it always sees unfiltered values. This branch writes
            // the three flag fields, which persist for later loads, but leaves the filters' notch
            // and mode states as the setters last set them.
            if(bandFilterEnabled)
            {
                // 先用IIR进行带通滤波
                filterEnabled = false;
                filterMode = 0;
                smoothEnabled = false;

                // The returned array replaces tmpData, so every later step uses its length.
                tmpData = bandFilter.filter(tmpData);

                Log.i("acme", "acme band filter test-----");
            }
            // 滤波
            if(filterEnabled)
            {
                // The EcgFilter stages change tmpData in place, given samples per lead (length /
                // 12) and the lead count, in the fixed order sinc, difference, drift.
                filterA.applySincFilter(tmpData, tmpData.length / leadCount, leadCount);
            }

            // Modes 1 and 2 exclude each other; the start value -1 and the 0 set by the band
            // branch both skip this stage.
            if(filterMode == 1)
            {
                filterA.applyDifferenceFilter8(tmpData, tmpData.length / leadCount, leadCount);
            }
            else if(filterMode == 2)
            {
                filterA.applyDifferenceFilter4(tmpData, tmpData.length / leadCount, leadCount);
            }

            if(smoothEnabled)
            {
                filterA.applyDriftFilter(tmpData, tmpData.length / leadCount, leadCount);
            }

            // 按导联存入二维数组当中
            leadSamplesA = new short[leadCount][tmpData.length / leadCount];
            // Rows are sized from the full length while only whole segments are copied: 500 values
            // give rows of 500 / 12 = 41 samples, of which only the 32 from the single segment are
            // filled and the rest stay 0.
            Log.i("jdoe", "all array's length:" + tmpData.length / leadCount + ", original length:" + tmpData.length);

            // Running x start of the next segment; after the loop it equals 32 * segments *
            // axisStride, which leadingOffset turns back into a sample count: 10 segments give 320
            // - 1 = 319. A zero stride gives 0 / 0, so the offset becomes NaN.
            float tmpLine_x = 0;
            // Only whole 384-value segments are used; 800 values give 2 segments and 32 leftover
            // values.
            for(int k = 0; k < tmpData.length / samplesPerSegment; k++)
            {
                // Each segment gets a fresh array, so items share no storage with tmpData or with
                // each other; the final constructor argument is true in every loader.
                short[] tempArray = new short[samplesPerSegment];
                for(int i = 0; i < tempArray.length; i++)
                {
                    tempArray[i] = tmpData[samplesPerSegment * k + i];
                }
                // 初始化实体
                EffectivePointData item = new EffectivePointData(tempArray, tmpLine_x, axisStride, true);
                // Each segment spans 32 samples per lead, so x advances by 32 * stride: at stride
                // 0.5 the segments start at 0, 16, 32 pixels.
                tmpLine_x += axisStride * samplesPerSegment / leadCount;
                points.add(item);

                // 取出各导联的数据
                short[][] guide = item.getDataFromPackage();
                // getDataFromPackage gives one row per lead; row i is copied into leadSamplesA[i]
                // from sample 384 * k / 12 = 32 * k, so segment k = 3 writes from sample 96.
                Log.i("jdoe", "------one guide.length:" + guide[0].length);
                for(int i = 0; i < guide.length; i++)
                {
                    for(int j = 0; j < guide[i].length; j++)
                    {
                        leadSamplesA[i][samplesPerSegment * k / leadCount + j] = guide[i][j];
                    }
                }
            }
            // 设置一下导联偏移量
            leadingOffset = tmpLine_x / axisStride - 1.0f;

            // Closed here on success; the finally block closes the stream again on every path once
            // it has opened.
            in.close();
        }
        catch(FileNotFoundException e)
        {
            // Errors are only printed; the caller still gets the points built so far, and
            // leadSamplesA may be partly filled.
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        Log.i("jdoe", "--------size:" + points.size());
        return points;
    }

    /**
     * Loads the same file format at the 250 divisor into the B side, leadSamplesB and
     * trailingOffset. It does no header scan, and indexCollection is neither read nor changed.
     * When one of the filterB stages runs, the first 4500 values are dropped before segmenting.
     */
    public List<EffectivePointData> loadPointsTrimmed(String filePath, float _149_ParamUnit, float mSmallGridWidth, List<Integer> indexCollection)
    {
        leadSamplesB = null;

        // Local stride for the 250 divisor: unit 25 and grid width 10 give 1.0 pixel per sample,
        // twice the 500-divisor value; the axisStride field is not touched.
        float tempAxisStride = _149_ParamUnit * mSmallGridWidth / 250.0f; // 250hz

        List<EffectivePointData> points = new ArrayList<>();
        // 读文件
        File myfile = new File(filePath);
        if(myfile.exists())
        {
            Log.i("jdoe", "----------exist");
        }
        else
        {
            Log.i("jdoe", "----------not exist");
        }
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(myfile);
        }
        catch(FileNotFoundException e)
        {
            Log.i("jdoe", "---------exception: " + e);
        }
        // An unopened file gives an empty list, leaves leadSamplesB null and trailingOffset
        // unchanged.
        if(null == in)
        {
            return points;
        }
        try
        {
            byte[] buffer = new byte[(int) myfile.length()];
            // 用缓存将数据全部读取出来
            Log.i("jdoe", "--------buffer's length:" + buffer.length + ", myfile's length:" + myfile.length());
            in.read(buffer, 0, buffer.length);
            short[] tmpData = bytesToShorts(buffer);
            // This branch runs smoothFilter, not bandFilter, and resets the same three flags; with
            // them cleared, the filterB stages and the trim below are skipped.
            if(bandFilterEnabled)
            {
                filterEnabled = false;
                filterMode = 0;
                smoothEnabled = false;
                tmpData = smoothFilter.filter(tmpData);

                Log.i("acme", "acme band filter test-----");
            }
            // 滤波
            if(filterEnabled)
            {
                // filterB stages run in place in the same order as the filterA chain.
                filterB.applySincFilter(tmpData, tmpData.length / leadCount, leadCount);
            }

            if(filterMode == 1)
            {
                filterB.applyDifferenceFilter8(tmpData, tmpData.length / leadCount, leadCount);
            }
            else if(filterMode == 2)
            {
                filterB.applyDifferenceFilter4(tmpData, tmpData.length / leadCount, leadCount);
            }

            if(smoothEnabled)
            {
                filterB.applyDriftFilter(tmpData, tmpData.length / leadCount, leadCount);
            }

            // 滤波后丢弃开头的一段数据
            if(filterEnabled || smoothEnabled || filterMode == 1 || filterMode == 2)
            {
                // 12 * 25 * 15 = 4500 values are dropped, which is 375 samples per lead, 1.5 s at
                // 250 per second. The trim runs only after one of the filterB stages. Input with
                // fewer than 4500 values is dropped entirely.
                short[] tmpArray = new short[Math.max(0, tmpData.length - 12 * 25 * 15)];
                // Copying starts after the dropped values; capping the start at the length keeps
                // it in range when the input is shorter, where the copy length is already 0.
                System.arraycopy(tmpData, Math.min(12 * 25 * 15, tmpData.length), tmpArray, 0, tmpArray.length);
                // tmpData is rebuilt at the trimmed length so the per-lead sizing and segment
                // count below use it.
                tmpData = new short[tmpArray.length];
                System.arraycopy(tmpArray, 0, tmpData, 0, tmpArray.length);
            }

            // 按导联存入二维数组当中
            leadSamplesB = new short[leadCount][tmpData.length / leadCount];
            // Example after trimming: 9300 values become 4800, rows of 400 samples, 12 whole
            // segments, so samples 384 to 399 of each row stay 0.
            Log.i("jdoe", "all array's length:" + tmpData.length / leadCount + ", original length:" + tmpData.length);

            float tmpLine_x = 0;
            for(int k = 0; k < tmpData.length / samplesPerSegment; k++)
            {
                short[] tempArray = new short[samplesPerSegment];
                for(int i = 0; i < tempArray.length; i++)
                {
                    tempArray[i] = tmpData[samplesPerSegment * k + i];
                }
                // 初始化实体
                EffectivePointData item = new EffectivePointData(tempArray, tmpLine_x, tempAxisStride, true);
                // x advances by 32 * tempAxisStride per segment, 32 pixels at stride 1.0.
                tmpLine_x += samplesPerSegment * tempAxisStride / leadCount;
                points.add(item);

                // 取出各导联的数据
                short[][] guide = item.getDataFromPackage();
                Log.i("jdoe", "------one guide.length:" + guide[0].length);
                for(int i = 0; i < guide.length; i++)
                {
                    for(int j = 0; j < guide[i].length; j++)
                    {
                        // Same layout as leadSamplesA: segment k starts writing at sample 32 * k
                        // of each lead row.
                        leadSamplesB[i][samplesPerSegment * k / leadCount + j] = guide[i][j];
                    }
                }
            }

            // Back to a sample index, 32 * segments - 1: 12 segments give 383, and no segment
            // gives -1.
            trailingOffset = tmpLine_x / tempAxisStride - 1.0f;

            in.close();
        }
        catch(FileNotFoundException e)
        {
            // Errors are only printed; the points built so far are still returned.
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        Log.i("jdoe", "--------size:" + points.size());
        return points;
    }

    /**
     * Also fills the B side, replacing what loadPointsTrimmed left, but runs the filterA chain at
     * the 500 divisor, writes the shared axisStride field that loadPointsIndexed also uses, and
     * drops 9000 values when a filterA stage runs. indexCollection is not used.
     */
    public List<EffectivePointData> loadPointsTrimmedLong(String filePath, float _149_ParamUnit, float mSmallGridWidth, List<Integer> indexCollection)
    {
        leadSamplesB = null;

        // Same 500-divisor stride as loadPointsIndexed: unit 25 and grid width 10 give 0.5.
        axisStride = _149_ParamUnit * mSmallGridWidth / 500.0f;

        Log.e("unit * mSmallGridWidth", "unit-->" + _149_ParamUnit
                + "mSmallGridWidth-->" + mSmallGridWidth + "--tempAxisStride-->"
                + axisStride);

        List<EffectivePointData> points = new ArrayList<>();
        // 读文件
        File myfile = new File(filePath);
        if(myfile.exists())
        {
            Log.i("jdoe", "----------exist");
        }
        else
        {
            Log.i("jdoe", "----------not exist");
        }
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(myfile);
        }
        catch(FileNotFoundException e)
        {
            Log.i("jdoe", "---------exception: " + e);
        }
        if(null == in)
        {
            // An unopened file gives an empty list and leaves leadSamplesB null.
            return points;
        }
        try
        {
            byte[] buffer = new byte[(int) myfile.length()];
            // 用缓存将数据全部读取出来
            Log.i("jdoe", "--------buffer's length:" + buffer.length + ", myfile's length:" + myfile.length());
            in.read(buffer, 0, buffer.length);
            short[] tmpData = bytesToShorts(buffer);
            // Same band branch as loadPointsIndexed, using bandFilter, so afterwards no filterA
            // stage and no trim runs.
            if(bandFilterEnabled)
            {
                // 先用IIR进行带通滤波
                filterEnabled = false;
                filterMode = 0;
                smoothEnabled = false;
                Log.e("--tempAxisStride2-->"
                        , "--tempAxisStride-->" + axisStride
                        + "Thread.currentThread()" + Thread.currentThread().getName());
                tmpData = bandFilter.filter(tmpData);
                Log.e("--tempAxisStride3-->"
                        , "--tempAxisStride-->" + axisStride
                        + "Thread.currentThread()" + Thread.currentThread().getName());
                Log.i("acme", "acme band filter test-----");
            }
            // 滤波
            if(filterEnabled)
            {
                Log.e("--tempAxisStride5-->"
                        , "--tempAxisStride-->" + axisStride
                        + "Thread.currentThread()" + Thread.currentThread().getName());
                // In-place sinc stage; the logs around it only record the stride and the current
                // thread name.
                filterA.applySincFilter(tmpData, tmpData.length / leadCount, leadCount);
                Log.e("--tempAxisStride6-->"
                        , "--tempAxisStride-->" + axisStride
                        + "Thread.currentThread()" + Thread.currentThread().getName());
            }
            Log.e("--tempAxisStride-->"
                    , "--tempAxisStride-->" + axisStride);
            // Difference stage chosen by filterMode as in the other loaders; modes other than 1
            // and 2 skip it.
            if(filterMode == 1)
            {
                filterA.applyDifferenceFilter8(tmpData, tmpData.length / leadCount, leadCount);
            }
            else if(filterMode == 2)
            {
                filterA.applyDifferenceFilter4(tmpData, tmpData.length / leadCount, leadCount);
            }

            if(smoothEnabled)
            {
                // Drift stage runs last, after sinc and difference.
                filterA.applyDriftFilter(tmpData, tmpData.length / leadCount, leadCount);
            }

            // 滤波后丢弃开头的一段数据
            if(filterEnabled || smoothEnabled || filterMode == 1 || filterMode == 2)
            {
                // 12 * 25 * 30 = 9000 values, or 750 samples per lead. That is twice the 375
                // dropped by loadPointsTrimmed, matching the doubled stride divisor. Input shorter
                // than 9000 values is dropped entirely.
                short[] tmpArray = new short[Math.max(0, tmpData.length - 12 * 25 * 30)];
                // The copy offset is capped at the length, as in the 250-divisor trim.
                System.arraycopy(tmpData, Math.min(12 * 25 * 30, tmpData.length), tmpArray, 0, tmpArray.length);
                tmpData = new short[tmpArray.length];
                System.arraycopy(tmpArray, 0, tmpData, 0, tmpArray.length);
            }

            // 按导联存入二维数组当中
            leadSamplesB = new short[leadCount][tmpData.length / leadCount];
            // Rows are sized from the full trimmed length; values past the last whole segment
            // leave zeros at the end of each row.
            Log.i("jdoe", "all array's length:" + tmpData.length / leadCount + ", original length:" + tmpData.length);

            // 横坐标起始点
            float axisXStart = 0;
            // Same segment split as the other loaders; axisXStart plays the role of tmpLine_x.
            for(int k = 0; k < tmpData.length / samplesPerSegment; k++)
            {
                short[] tempArray = new short[samplesPerSegment];
                for(int i = 0; i < tempArray.length; i++)
                {
                    tempArray[i] = tmpData[samplesPerSegment * k + i];
                }
                // 初始化实体
                EffectivePointData item = new EffectivePointData(tempArray, axisXStart, axisStride, true);
                // Adds 32 * axisStride per segment; at 0.5 that is 16 pixels.
                axisXStart += axisStride * samplesPerSegment / leadCount;
                points.add(item);

                // 取出各导联的数据
                short[][] guide = item.getDataFromPackage();
                Log.i("jdoe", "------one guide.length:" + guide[0].length);
                for(int i = 0; i < guide.length; i++)
                {
                    for(int j = 0; j < guide[i].length; j++)
                    {
                        // Segment k writes from sample 32 * k of each lead row.
                        leadSamplesB[i][samplesPerSegment * k / leadCount + j] = guide[i][j];
                    }
                }
            }

            Log.e("mScreenWidthParam",
                    "--axisXStart-->" + axisXStart + "--tempAxisStride-->" + axisStride);
            // Back to a sample index: 32 * segments - 1, so 20 segments give 639.
            trailingOffset = axisXStart / axisStride - 1.0f;
            Log.e("mScreenWidthParam",
                    "mScreenWidthParam-->" + trailingOffset + "--axisXStart-->"
                            + axisXStart + "--tempAxisStride-->" + axisStride);
            in.close();
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        Log.i("jdoe", "--------size:" + points.size());
        return points;
    }

    /**
     * Returns the widest spread among rows, taking column 0 as the top and column 1 as the bottom,
     * which is the [max, min, count] row layout of the two extreme methods. The result starts at
     * 0, so it is never negative and an empty array gives 0: rows (3, -1) and (2, -4) give max(4,
     * 6) = 6.
     */
    public float maxRange(float[][] pointArray)
    {
        float result = 0;
        for(int i = 0; i < pointArray.length; i++)
        {
            float tempResult = pointArray[i][0] - pointArray[i][1];
            Log.i("jdoe", "----------tempResult:" + tempResult);
            if(tempResult > result)
            {
                result = tempResult;
            }
        }
        return result;
    }

    /**
     * Returns one [max, min, count] row per lead over every segment in the list. Rows 0 to 11
     * follow the getter order One, Two, Three, AVR, AVL, AVF, V1 to V6. An empty list, or a first
     * segment with an empty lead list, fails at get(0).
     */
    public float[][] collectLeadExtremes(List<EffectivePointData> points)
    {
        // Column 2 counts the points that were compared; columns 0 and 1 are the running maximum
        // and minimum.
        float[][] dataArray = new float[12][3];
        // 先取各导联第一个点为最值
        EffectivePointData effectivePointData = points.get(0);
        // Both extremes start from the first point's y of that lead, whether or not its index is
        // -1, so they always include that value.
        for(int i = 0; i < dataArray.length; i++)
        {
            // j stops at 1, leaving the count column for the reset below.
            for(int j = 0; j < dataArray[i].length - 1; j++)
            {
                // Case i picks the lead list for row i.
                switch(i)
                {
                    case 0:
                        dataArray[i][j] = effectivePointData.getOneGuideData().get(0).getPosY();
                        break;

                    case 1:
                        dataArray[i][j] = effectivePointData.getTwoGuideData().get(0).getPosY();
                        break;

                    case 2:
                        dataArray[i][j] = effectivePointData.getThreeGuideData().get(0).getPosY();
                        break;

                    case 3:
                        dataArray[i][j] = effectivePointData.getAVRGuideData().get(0).getPosY();
                        break;

                    case 4:
                        dataArray[i][j] = effectivePointData.getAVLGuideData().get(0).getPosY();
                        break;

                    case 5:
                        dataArray[i][j] = effectivePointData.getAVFGuideData().get(0).getPosY();
                        break;

                    case 6:
                        dataArray[i][j] = effectivePointData.getV1GuideData().get(0).getPosY();
                        break;

                    case 7:
                        dataArray[i][j] = effectivePointData.getV2GuideData().get(0).getPosY();
                        break;

                    case 8:
                        dataArray[i][j] = effectivePointData.getV3GuideData().get(0).getPosY();
                        break;

                    case 9:
                        dataArray[i][j] = effectivePointData.getV4GuideData().get(0).getPosY();
                        break;

                    case 10:
                        dataArray[i][j] = effectivePointData.getV5GuideData().get(0).getPosY();
                        break;

                    case 11:
                        dataArray[i][j] = effectivePointData.getV6GuideData().get(0).getPosY();
                        break;
                }
            }
        }
        // 计数位清零
        for(int i = 0; i < dataArray.length; i++)
        {
            // Resets the count before scanning; the new float array already holds 0, so counts
            // start from 0 either way.
            dataArray[i][2] = 0;
        }
        // Every segment and every lead is scanned with the same rule; only the list and the row
        // index change between the twelve blocks.
        for(int i = 0; i < points.size(); i++)
        {
            effectivePointData = points.get(i);
            // 处理1导联
            List<Point2> tList = effectivePointData.getOneGuideData();
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                // Points with index -1 are skipped and not counted; all others count once and may
                // raise the max or lower the min. For y values 2, 5, -3 with the seed 2, the row
                // ends as max 5, min -3, count 3.
                if(data.getIndex() != -1)
                {
                    dataArray[0][2] += 1;
                    if(data.getPosY() > dataArray[0][0])
                    {
                        dataArray[0][0] = data.getPosY();
                    }
                    if(data.getPosY() < dataArray[0][1])
                    {
                        dataArray[0][1] = data.getPosY();
                    }
                }
            }
            // 处理2导联
            tList = effectivePointData.getTwoGuideData();
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[1][2] += 1;
                    if(data.getPosY() > dataArray[1][0])
                    {
                        dataArray[1][0] = data.getPosY();
                    }
                    if(data.getPosY() < dataArray[1][1])
                    {
                        dataArray[1][1] = data.getPosY();
                    }
                }
            }
            // 处理3导联
            tList = effectivePointData.getThreeGuideData();
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[2][2] += 1;
                    if(data.getPosY() > dataArray[2][0])
                    {
                        dataArray[2][0] = data.getPosY();
                    }
                    if(data.getPosY() < dataArray[2][1])
                    {
                        dataArray[2][1] = data.getPosY();
                    }
                }
            }
            // 处理AVR导联
            tList = effectivePointData.getAVRGuideData();
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[3][2] += 1;
                    if(data.getPosY() > dataArray[3][0])
                    {
                        dataArray[3][0] = data.getPosY();
                    }
                    if(data.getPosY() < dataArray[3][1])
                    {
                        dataArray[3][1] = data.getPosY();
                    }
                }
            }
            // 处理AVL导联
            tList = effectivePointData.getAVLGuideData();
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[4][2] += 1;
                    if(data.getPosY() > dataArray[4][0])
                    {
                        dataArray[4][0] = data.getPosY();
                    }
                    if(data.getPosY() < dataArray[4][1])
                    {
                        dataArray[4][1] = data.getPosY();
                    }
                }
            }
            // 处理AVF导联
            tList = effectivePointData.getAVFGuideData();
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[5][2] += 1;
                    if(data.getPosY() > dataArray[5][0])
                    {
                        dataArray[5][0] = data.getPosY();
                    }
                    if(data.getPosY() < dataArray[5][1])
                    {
                        dataArray[5][1] = data.getPosY();
                    }
                }
            }

            // 处理V1导联
            tList = effectivePointData.getV1GuideData();
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[6][2] += 1;
                    if(data.getPosY() > dataArray[6][0])
                    {
                        dataArray[6][0] = data.getPosY();
                    }
                    if(data.getPosY() < dataArray[6][1])
                    {
                        dataArray[6][1] = data.getPosY();
                    }
                }
            }
            // 处理V2导联
            tList = effectivePointData.getV2GuideData();
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[7][2] += 1;
                    if(data.getPosY() > dataArray[7][0])
                    {
                        dataArray[7][0] = data.getPosY();
                    }
                    if(data.getPosY() < dataArray[7][1])
                    {
                        dataArray[7][1] = data.getPosY();
                    }
                }
            }
            // 处理V3导联
            tList = effectivePointData.getV3GuideData();
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[8][2] += 1;
                    if(data.getPosY() > dataArray[8][0])
                    {
                        dataArray[8][0] = data.getPosY();
                    }
                    if(data.getPosY() < dataArray[8][1])
                    {
                        dataArray[8][1] = data.getPosY();
                    }
                }
            }
            // 处理V4导联
            tList = effectivePointData.getV4GuideData();
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[9][2] += 1;
                    if(data.getPosY() > dataArray[9][0])
                    {
                        dataArray[9][0] = data.getPosY();
                    }
                    if(data.getPosY() < dataArray[9][1])
                    {
                        dataArray[9][1] = data.getPosY();
                    }
                }
            }
            // 处理V5导联
            tList = effectivePointData.getV5GuideData();
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[10][2] += 1;
                    if(data.getPosY() > dataArray[10][0])
                    {
                        dataArray[10][0] = data.getPosY();
                    }
                    if(data.getPosY() < dataArray[10][1])
                    {
                        dataArray[10][1] = data.getPosY();
                    }
                }
            }
            // 处理V6导联
            tList = effectivePointData.getV6GuideData();
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[11][2] += 1;
                    if(data.getPosY() > dataArray[11][0])
                    {
                        dataArray[11][0] = data.getPosY();
                    }
                    if(data.getPosY() < dataArray[11][1])
                    {
                        dataArray[11][1] = data.getPosY();
                    }
                }
            }
        }
        return dataArray;
    }

    /**
     * Like collectLeadExtremes, but the max and min of each lead come from blocks of 25 segments:
     * each block's own extremes are stored, then trimmedAverage averages the block maxima without
     * the two largest and the block minima without the two smallest. Column 2 still counts every
     * non-skipped point across all segments.
     */
    public float[][] collectLeadExtremesDigest(List<EffectivePointData> pointSource)
    {
        // Same [max, min, count] row layout and lead order as collectLeadExtremes.
        float[][] dataArray = new float[12][3];

        // 各导联每25包的最值摘要
        List<MaxMinDigestEveryTime> dataDigest1st = new ArrayList<>();
        // One digest list per lead, each getting one entry per 25-segment block; dataDigest1st
        // belongs to row 0 and dataDigest12th to row 11.
        List<MaxMinDigestEveryTime> dataDigest2nd = new ArrayList<>();
        List<MaxMinDigestEveryTime> dataDigest3rd = new ArrayList<>();
        List<MaxMinDigestEveryTime> dataDigest4th = new ArrayList<>();
        List<MaxMinDigestEveryTime> dataDigest5th = new ArrayList<>();
        List<MaxMinDigestEveryTime> dataDigest6th = new ArrayList<>();

        List<MaxMinDigestEveryTime> dataDigest7th = new ArrayList<>();
        List<MaxMinDigestEveryTime> dataDigest8th = new ArrayList<>();
        List<MaxMinDigestEveryTime> dataDigest9th = new ArrayList<>();
        List<MaxMinDigestEveryTime> dataDigest10th = new ArrayList<>();
        List<MaxMinDigestEveryTime> dataDigest11th = new ArrayList<>();
        List<MaxMinDigestEveryTime> dataDigest12th = new ArrayList<>();

        // 初始化参数
        for(int i = 0; i < dataArray.length; i++)
        {
            // 设制导联次数计数为0
            dataArray[i][2] = 0;
        }

        // Running extremes of the current block per lead; the 0 start values are replaced at i = 0
        // before use.
        float maxValue0 = 0;
        float minValue0 = 0;

        float maxValue1 = 0;
        float minValue1 = 0;

        float maxValue3 = 0;
        float minValue3 = 0;

        float maxValueAVR = 0;
        float minValueAVR = 0;

        float maxValueAVL = 0;
        float minValueAVL = 0;

        float maxValueAVF = 0;
        float minValueAVF = 0;

        float maxValueV1 = 0;
        float minValueV1 = 0;

        float maxValueV2 = 0;
        float minValueV2 = 0;

        float maxValueV3 = 0;
        float minValueV3 = 0;

        float maxValueV4 = 0;
        float minValueV4 = 0;

        float maxValueV5 = 0;
        float minValueV5 = 0;

        float maxValueV6 = 0;
        float minValueV6 = 0;

        // A block's extremes are stored when the next block starts. The last block, whether
        // partial or full, is stored after the loop. With 100 segments, the blocks starting at 0,
        // 25, 50 and 75 are stored.
        for(int i = 0; i < pointSource.size(); i++)
        {
            EffectivePointData effectivePointData = pointSource.get(i);

            // 处理1导联
            List<Point2> tList = effectivePointData.getOneGuideData();
            // tempCC1 is the block number; from block 1 on, the first segment of a block stores
            // the previous block's extremes before they are reseeded.
            int tempCC1 = i / 25;
            if(tempCC1 >= 1)
            {
                if(i % 25 == 0)
                {
                    // 加入摘要列表
                    dataDigest1st.add(new MaxMinDigestEveryTime(maxValue0, minValue0));
                }
            }
            // Each block reseeds from the first point's y of its first segment, index not checked,
            // so a block's extremes always include that value; an empty lead list here fails at
            // get(0).
            if(i % 25 == 0)
            {
                maxValue0 = tList.get(0).getPosY();
                minValue0 = tList.get(0).getPosY();
            }
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                // Skipping and counting follow collectLeadExtremes, but the extremes are per
                // block.
                if(data.getIndex() != -1)
                {
                    dataArray[0][2] += 1;
                    if(data.getPosY() > maxValue0)
                    {
                        maxValue0 = data.getPosY();
                    }
                    if(data.getPosY() < minValue0)
                    {
                        minValue0 = data.getPosY();
                    }
                }
            }

            // 处理2导联
            tList = effectivePointData.getTwoGuideData();
            // The other eleven leads fold the store and reseed into one branch; the effect matches
            // lead 1's two separate checks.
            if(i % 25 == 0)
            {
                if(tempCC1 >= 1)
                {
                    dataDigest2nd.add(new MaxMinDigestEveryTime(maxValue1, minValue1));
                }
                maxValue1 = tList.get(0).getPosY();
                minValue1 = tList.get(0).getPosY();
            }
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[1][2] += 1;
                    if(data.getPosY() > maxValue1)
                    {
                        maxValue1 = data.getPosY();
                    }
                    if(data.getPosY() < minValue1)
                    {
                        minValue1 = data.getPosY();
                    }
                }
            }
            // 处理3导联
            tList = effectivePointData.getThreeGuideData();
            if(i % 25 == 0)
            {
                if(tempCC1 >= 1)
                {
                    dataDigest3rd.add(new MaxMinDigestEveryTime(maxValue3, minValue3));
                }
                maxValue3 = tList.get(0).getPosY();
                minValue3 = tList.get(0).getPosY();
            }
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[2][2] += 1;
                    if(data.getPosY() > maxValue3)
                    {
                        maxValue3 = data.getPosY();
                    }
                    if(data.getPosY() < minValue3)
                    {
                        minValue3 = data.getPosY();
                    }
                }
            }
            // 处理AVR导联
            tList = effectivePointData.getAVRGuideData();
            if(i % 25 == 0)
            {
                if(tempCC1 >= 1)
                {
                    dataDigest4th.add(new MaxMinDigestEveryTime(maxValueAVR, minValueAVR));
                }
                maxValueAVR = tList.get(0).getPosY();
                minValueAVR = tList.get(0).getPosY();
            }
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[3][2] += 1;
                    if(data.getPosY() > maxValueAVR)
                    {
                        maxValueAVR = data.getPosY();
                    }
                    if(data.getPosY() < minValueAVR)
                    {
                        minValueAVR = data.getPosY();
                    }
                }
            }
            // 处理AVL导联
            tList = effectivePointData.getAVLGuideData();
            if(i % 25 == 0)
            {
                if(tempCC1 >= 1)
                {
                    dataDigest5th.add(new MaxMinDigestEveryTime(maxValueAVL, minValueAVL));
                }
                maxValueAVL = tList.get(0).getPosY();
                minValueAVL = tList.get(0).getPosY();
            }
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[4][2] += 1;
                    if(data.getPosY() > maxValueAVL)
                    {
                        maxValueAVL = data.getPosY();
                    }
                    if(data.getPosY() < minValueAVL)
                    {
                        minValueAVL = data.getPosY();
                    }
                }
            }
            // 处理AVF导联
            tList = effectivePointData.getAVFGuideData();
            if(i % 25 == 0)
            {
                if(tempCC1 >= 1)
                {
                    dataDigest6th.add(new MaxMinDigestEveryTime(maxValueAVF, minValueAVF));
                }
                maxValueAVF = tList.get(0).getPosY();
                minValueAVF = tList.get(0).getPosY();
            }
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[5][2] += 1;
                    if(data.getPosY() > maxValueAVF)
                    {
                        maxValueAVF = data.getPosY();
                    }
                    if(data.getPosY() < minValueAVF)
                    {
                        minValueAVF = data.getPosY();
                    }
                }
            }
            // 处理V1导联
            tList = effectivePointData.getV1GuideData();
            if(i % 25 == 0)
            {
                if(tempCC1 >= 1)
                {
                    dataDigest7th.add(new MaxMinDigestEveryTime(maxValueV1, minValueV1));
                }
                maxValueV1 = tList.get(0).getPosY();
                minValueV1 = tList.get(0).getPosY();
            }
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[6][2] += 1;
                    if(data.getPosY() > maxValueV1)
                    {
                        maxValueV1 = data.getPosY();
                    }
                    if(data.getPosY() < minValueV1)
                    {
                        minValueV1 = data.getPosY();
                    }
                }
            }
            // 处理V2导联
            tList = effectivePointData.getV2GuideData();
            if(i % 25 == 0)
            {
                if(tempCC1 >= 1)
                {
                    dataDigest8th.add(new MaxMinDigestEveryTime(maxValueV2, minValueV2));
                }
                maxValueV2 = tList.get(0).getPosY();
                minValueV2 = tList.get(0).getPosY();
            }
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[7][2] += 1;
                    if(data.getPosY() > maxValueV2)
                    {
                        maxValueV2 = data.getPosY();
                    }
                    if(data.getPosY() < minValueV2)
                    {
                        minValueV2 = data.getPosY();
                    }
                }
            }
            // 处理V3导联
            tList = effectivePointData.getV3GuideData();
            if(i % 25 == 0)
            {
                if(tempCC1 >= 1)
                {
                    dataDigest9th.add(new MaxMinDigestEveryTime(maxValueV3, minValueV3));
                }
                maxValueV3 = tList.get(0).getPosY();
                minValueV3 = tList.get(0).getPosY();
            }
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[8][2] += 1;
                    if(data.getPosY() > maxValueV3)
                    {
                        maxValueV3 = data.getPosY();
                    }
                    if(data.getPosY() < minValueV3)
                    {
                        minValueV3 = data.getPosY();
                    }
                }
            }
            // 处理V4导联
            tList = effectivePointData.getV4GuideData();
            if(i % 25 == 0)
            {
                if(tempCC1 >= 1)
                {
                    dataDigest10th.add(new MaxMinDigestEveryTime(maxValueV4, minValueV4));
                }
                maxValueV4 = tList.get(0).getPosY();
                minValueV4 = tList.get(0).getPosY();
            }
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[9][2] += 1;
                    if(data.getPosY() > maxValueV4)
                    {
                        maxValueV4 = data.getPosY();
                    }
                    if(data.getPosY() < minValueV4)
                    {
                        minValueV4 = data.getPosY();
                    }
                }
            }
            // 处理V5导联
            tList = effectivePointData.getV5GuideData();
            if(i % 25 == 0)
            {
                if(tempCC1 >= 1)
                {
                    dataDigest11th.add(new MaxMinDigestEveryTime(maxValueV5, minValueV5));
                }
                maxValueV5 = tList.get(0).getPosY();
                minValueV5 = tList.get(0).getPosY();
            }
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[10][2] += 1;
                    if(data.getPosY() > maxValueV5)
                    {
                        maxValueV5 = data.getPosY();
                    }
                    if(data.getPosY() < minValueV5)
                    {
                        minValueV5 = data.getPosY();
                    }
                }
            }
            // 处理V6导联
            tList = effectivePointData.getV6GuideData();
            if(i % 25 == 0)
            {
                if(tempCC1 >= 1)
                {
                    dataDigest12th.add(new MaxMinDigestEveryTime(maxValueV6, minValueV6));
                }
                maxValueV6 = tList.get(0).getPosY();
                minValueV6 = tList.get(0).getPosY();
            }
            for(int j = 0; j < tList.size(); j++)
            {
                Point2 data = tList.get(j);
                if(data.getIndex() != -1)
                {
                    dataArray[11][2] += 1;
                    if(data.getPosY() > maxValueV6)
                    {
                        maxValueV6 = data.getPosY();
                    }
                    if(data.getPosY() < minValueV6)
                    {
                        minValueV6 = data.getPosY();
                    }
                }
            }
        }

        // Stores the last block, full or partial; without this, a list of 30 segments would keep
        // only the block 0 to 24 and lose segments 25 to 29.
        if(pointSource.size() > 0)
        {
            dataDigest1st.add(new MaxMinDigestEveryTime(maxValue0, minValue0));
            dataDigest2nd.add(new MaxMinDigestEveryTime(maxValue1, minValue1));
            dataDigest3rd.add(new MaxMinDigestEveryTime(maxValue3, minValue3));
            dataDigest4th.add(new MaxMinDigestEveryTime(maxValueAVR, minValueAVR));
            dataDigest5th.add(new MaxMinDigestEveryTime(maxValueAVL, minValueAVL));
            dataDigest6th.add(new MaxMinDigestEveryTime(maxValueAVF, minValueAVF));
            dataDigest7th.add(new MaxMinDigestEveryTime(maxValueV1, minValueV1));
            dataDigest8th.add(new MaxMinDigestEveryTime(maxValueV2, minValueV2));
            dataDigest9th.add(new MaxMinDigestEveryTime(maxValueV3, minValueV3));
            dataDigest10th.add(new MaxMinDigestEveryTime(maxValueV4, minValueV4));
            dataDigest11th.add(new MaxMinDigestEveryTime(maxValueV5, minValueV5));
            dataDigest12th.add(new MaxMinDigestEveryTime(maxValueV6, minValueV6));
        }

        // 对每个导联的摘要求去极值后的平均值
        float[] result = trimmedAverage(dataDigest1st);
        // Every lead's digest list has the same length. A lead needs at least 3 stored blocks (51
        // segments or more) for trimmedAverage to return numbers.
        dataArray[0][0] = result[0];
        // Each trimmedAverage call returns {averaged max, averaged min} for one lead; rows 1 to 11
        // repeat this with their own lists.
        dataArray[0][1] = result[1];

        result = trimmedAverage(dataDigest2nd);
        dataArray[1][0] = result[0];
        dataArray[1][1] = result[1];

        result = trimmedAverage(dataDigest3rd);
        dataArray[2][0] = result[0];
        dataArray[2][1] = result[1];

        result = trimmedAverage(dataDigest4th);
        dataArray[3][0] = result[0];
        dataArray[3][1] = result[1];

        result = trimmedAverage(dataDigest5th);
        dataArray[4][0] = result[0];
        dataArray[4][1] = result[1];

        result = trimmedAverage(dataDigest6th);
        dataArray[5][0] = result[0];
        dataArray[5][1] = result[1];

        result = trimmedAverage(dataDigest7th);
        dataArray[6][0] = result[0];
        dataArray[6][1] = result[1];

        result = trimmedAverage(dataDigest8th);
        dataArray[7][0] = result[0];
        dataArray[7][1] = result[1];

        result = trimmedAverage(dataDigest9th);
        dataArray[8][0] = result[0];
        dataArray[8][1] = result[1];

        result = trimmedAverage(dataDigest10th);
        dataArray[9][0] = result[0];
        dataArray[9][1] = result[1];

        result = trimmedAverage(dataDigest11th);
        dataArray[10][0] = result[0];
        dataArray[10][1] = result[1];

        result = trimmedAverage(dataDigest12th);
        dataArray[11][0] = result[0];
        dataArray[11][1] = result[1];

        // Example with 60 segments: blocks 0 to 24, 25 to 49 and 50 to 59 give 3 digests, and with
        // 3 the averaged max is the smallest block max and the averaged min the largest block min.
        return dataArray;
    }

    /**
     * 帮助函数
     * 实现均值化算法
     * @return 去掉两个最大值后的最大值平均、去掉两个最小值后的最小值平均
     */
    private float[] trimmedAverage(List<MaxMinDigestEveryTime> dataDigestSource)
    {
        // Returns {mean of the block maxima without the two largest, mean of the block minima
        // without the two smallest}. Both columns are copied into one array and then sorted.
        float[][] sourceArray = new float[dataDigestSource.size()][2];
        for(int i = 0; i < dataDigestSource.size(); i++)
        {
            // 构造排序算法的数据源
            sourceArray[i][0] = dataDigestSource.get(i).getMaxData();
            sourceArray[i][1] = dataDigestSource.get(i).getMinData();
        }

        // 最大值列和最小值列分别升序排序
        for(int i = 1; i < dataDigestSource.size(); i++)
        {
            // Bubble sort, ascending, done separately on each column, so after sorting a row no
            // longer pairs a max with the min of the same block.
            for(int j = 0; j < dataDigestSource.size() - i; j++)
            {
                if(sourceArray[j][0] > sourceArray[j + 1][0])
                {
                    float t0 = sourceArray[j + 1][0];
                    sourceArray[j + 1][0] = sourceArray[j][0];
                    sourceArray[j][0] = t0;
                }
                if(sourceArray[j][1] > sourceArray[j + 1][1])
                {
                    float t0 = sourceArray[j + 1][1];
                    sourceArray[j + 1][1] = sourceArray[j][1];
                    sourceArray[j][1] = t0;
                }
            }
        }

        float[] result = new float[2];
        float sumTemp0 = 0;
        float sumTemp1 = 0;
        // Maxima: indices 0 to size - 3 are summed, dropping the two largest. Minima: indices 2 to
        // size - 1, dropping the two smallest.
        for(int i = 0; i < dataDigestSource.size(); i++)
        {
            // 切掉两个最大的
            if(i < dataDigestSource.size() - 2)
            {
                sumTemp0 += sourceArray[i][0];
            }
            // 切掉两个最小的
            if(i > 1)
            {
                sumTemp1 += sourceArray[i][1];
            }
        }
        // Maxima 4, 9, 5, 8, 6 sort to 4, 5, 6, 8, 9; the sum 4 + 5 + 6 = 15 over 5 - 2 = 3 gives
        // 5. Minima -7, -1, -3, -2, -9 sort to -9, -7, -3, -2, -1; -3 - 2 - 1 = -6 over 3 gives
        // -2.
        result[0] = sumTemp0 / (dataDigestSource.size() - 2.0f);
        result[1] = sumTemp1 / (dataDigestSource.size() - 2.0f);

        Log.i("jdoe", "-------source data size:" + dataDigestSource.size()
                + ", after selected max:" + result[0]
                + ", min:" + result[1] + ", first max:"
                + sourceArray[dataDigestSource.size() - 1][0]
                + ", second max:" + sourceArray[dataDigestSource.size() - 2][0]
                + ", first min:" + sourceArray[0][1]
                + ", second min:" + sourceArray[1][1]
                + ", after select, " + result[1]);
        for(int i = 0; i < dataDigestSource.size(); i++)
        {
            Log.i("jdoe", "-----source min data:" + sourceArray[i][1]);
        }
        return result;
    }

    /**
     * Only stores the flag. Turning the band filter off does not restore the flags that an earlier
     * band-filtered load cleared, so call setFilterEnabled, setFilterMode and setSmoothEnabled
     * after this and before the next load.
     */
    public void setBandFilterEnabled(boolean _20171205_Band_Enabled)
    {
        bandFilterEnabled = _20171205_Band_Enabled;
    }

    /**
     * Sets the sinc flag and switches notch on or off in both filters, so the 500 and 250 chains
     * stay in step.
     */
    public void setFilterEnabled(boolean filterEnabled)
    {
        this.filterEnabled = filterEnabled;
        if(this.filterEnabled)
        {
            filterA.enableNotch();
            filterB.enableNotch();
        }
        else
        {
            filterA.disableNotch();
            filterB.disableNotch();
        }
    }

    /**
     * 0 clears the low mode in both filters, 1 calls setLowModeLow and 2 setLowModeHigh, matching
     * the difference filter the loaders pick; any other value is stored but leaves both filters'
     * modes unchanged and skips the difference stage.
     */
    public void setFilterMode(int filtMode)
    {
        this.filterMode = filtMode;

        if(filtMode == 0)
        {
            filterA.clearLowMode();
            filterB.clearLowMode();
        }
        else if(filtMode == 1)
        {
            filterA.setLowModeLow();
            filterB.setLowModeLow();
        }
        else if(filtMode == 2)
        {
            filterA.setLowModeHigh();
            filterB.setLowModeHigh();
        }
    }

    /**
     * Sets the drift flag and turns the high mode on or off in both filters.
     */
    public void setSmoothEnabled(boolean smoothEnabled)
    {
        this.smoothEnabled = smoothEnabled;
        if(this.smoothEnabled)
        {
            filterA.enableHighMode();
            filterB.enableHighMode();
        }
        else
        {
            filterA.clearHighMode();
            filterB.clearHighMode();
        }
    }

    // 按小端字节序把字节数据转换成short
    private short[] bytesToShorts(byte[] data)
    {
        // Two bytes per value, read in little-endian order: bytes 0x34, 0x12 become 0x1234. A
        // 7-byte input gives 3 values; the last byte is ignored.
        short[] array = new short[data.length / 2];
        short[] fillArray = new short[data.length / 2];
        // The buffer view starts at byte 0 and reads exactly data.length / 2 values into
        // fillArray, which is then copied into the returned array.
        ShortBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        buffer.get(fillArray);
        System.arraycopy(fillArray, 0, array, 0, fillArray.length);
        return array;
    }

}
