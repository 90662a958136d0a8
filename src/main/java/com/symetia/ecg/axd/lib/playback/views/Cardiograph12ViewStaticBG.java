/*
 * Draws the fixed layer of a 12-lead playback ECG: the lead name labels and a calibration pulse,
 * placed at the same rows as the waveforms. Each lead's row height is its voltage range (max minus
 * min, times sampleScale, in small-grid units) times a scale chosen so all rows fit the view; the
 * leftover height is split into 13 equal gaps held in extraSpace. updateScale is the public entry:
 * it copies the caller's ranges, picks the scale, reports sensitivity, recomputes every origin in
 * computeLeadPositions and invalidates. Leads 0–5 use currentScale[0] and leads 6–11 use
 * currentScale[1]. setDataSet12Leads derives ranges from raw packages instead, through
 * appendPackage, downsample and computeRanges.
 */
package com.symetia.ecg.axd.lib.playback.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData12Leads;
import com.symetia.ecg.axd.lib.playback.others.SensitivityInfoCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 回放12导心电图视图（静态背景）
 */
public class Cardiograph12ViewStaticBG extends View {

    private List<EffectivePackageData> effectivePackages;//12导联数据集合

    protected Context context;
    protected Paint paint = new Paint();
    protected int waveColor = Color.parseColor("#76f112");
    protected int smallGridColor = Color.parseColor("#1b4200");
    protected int bigGridColor = Color.parseColor("#092100");
    protected int backgroundColor = Color.BLACK;
    protected int labelColor = Color.parseColor("#D3D3D3");
    private int calibrationColor = Color.parseColor("#D3D3D3");
    /**
     * Pixel size of one small grid square; updateScale replaces it with smallGridWidth, and every
     * vertical position, the pulse and the text size are multiples of it.
     */
    protected float gridSize = 10f;
    protected float bigGridSize = gridSize * 5f;

    /**
     * Row count of dataSource and the downsampled data; rows 0–5 are treated as limb leads and
     * rows 6–11 as chest leads.
     */
    private int leadCount = 12;

    private int packageSampleCount = 8;

    private float viewHeight;//视图高度

    /**
     * Candidate {limb, chest} scales from largest to smallest; computeLayout's adaptive mode
     * starts at index 1, computeRanges at index 0.
     */
    private float[][] scaleTable = {{2, 2}, {1, 1}, {0.5f, 0.5f}};
    /**
     * Index 0 is the limb scale, index 1 the chest scale; updateScale reports index 0 times 10 as
     * sensitivity, e.g. 0.5 gives 5.
     */
    private float[] currentScale = new float[2];

    /**
     * 1/32 converts a raw sample span into small-grid units, e.g. a span of 320 becomes 10 grids.
     */
    private float sampleScale = 1.0f / (2 * 2 * 8);//每个采样值对应电压

    private float[][] dataSource;//12导数据

    /**
     * Next free column in dataSource; setDataSet12Leads resets it and appendPackage advances it by
     * each package's length.
     */
    private int writeOffset = 0;
    private float[][] downsampledData;//降采样之后的源数据
    /**
     * Each downsampled point stands for this many raw samples.
     */
    private int downsampleWindow = 8;//降采样窗个数
    private float displayScale;//屏幕缩放比例
    /**
     * Per lead, [0] holds the max and [1] the min in raw units; setDataSet12Leads reallocates it
     * and computeLayout overwrites it from the caller's ranges.
     */
    float[][] leadRanges = new float[12][2];
    private float unitScale = 25;//纸速

    private float digestFrequency = 500;


    /**
     * 上下导联之间间距
     */
    private float extraSpace;
    /**
     * I导联信号
     */
    float leadIStartX;
    /**
     * computeLeadPositions sets every OriginX and StartX to 0; each OriginY is the y pixel of that
     * lead's zero level, lying max × sampleScale × gridSize × scale below the top of its row.
     */
    float leadIOriginX;
    float leadIOriginY;
    /**
     * II导联信号
     */
    float leadIIStartX;
    float leadIIOriginX;
    float leadIIOriginY;

    /**
     * III导联信号
     */
    float leadIIIStartX;
    float leadIIIOriginX;
    float leadIIIOriginY;

    /**
     * avR导联信号
     */
    float leadAVRStartX;
    float leadAVROriginX;
    float leadAVROriginY;

    /**
     * avL导联信号
     */
    float leadAVLStartX;
    float leadAVLOriginX;
    float leadAVLOriginY;


    /**
     * avF导联信号
     */
    float leadAVFStartX;
    float leadAVFOriginX;
    float leadAVFOriginY;

    /**
     * v1导联信号
     */
    float leadV1StartX;
    float leadV1OriginX;
    float leadV1OriginY;

    /**
     * v2导联信号
     */
    float leadV2StartX;
    float leadV2OriginX;
    float leadV2OriginY;

    /**
     * v3导联信号
     */
    float leadV3StartX;
    float leadV3OriginX;
    float leadV3OriginY;

    /**
     * v4导联信号
     */
    float leadV4StartX;
    float leadV4OriginX;
    float leadV4OriginY;

    /**
     * v5导联信号
     */
    float leadV5StartX;
    float leadV5OriginX;
    float leadV5OriginY;

    /**
     * v6导联信号
     */
    float leadV6StartX;
    float leadV6OriginX;
    float leadV6OriginY;

    /**
     * 标注导联信号
     */
    float aVFLabelY;
    /**
     * aVFLabelY and v6LabelY mark the lower edges of the aVF and V6 rows: the origin minus min ×
     * sampleScale × gridSize × scale, which is below the origin when min is negative.
     */
    float v6LabelY;

    /**
     * Grid units kept free in computeLayout's fit test and extraSpace, e.g. 3 × gridSize 10 = 30
     * px.
     */
    private float margin = 3;//上下留空边距

    /**
     * Grows by each lead's peak count in computeRanges and is only logged; nothing here resets it.
     */
    int totalCount = 0;

    public Cardiograph12ViewStaticBG(Context context) {
        super(context);
        this.context = context;
    }

    public Cardiograph12ViewStaticBG(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor allocates effectivePackages. paint, which every draw method uses,
        // is made where it is declared.
        this.context = context;
        effectivePackages = new ArrayList<EffectivePackageData>();
    }

    public Cardiograph12ViewStaticBG(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Cardiograph12ViewStaticBG(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        clearCanvas(canvas);

        // Labels, then pulse; both set colour and style on the shared paint before drawing.
        drawLeadLabels(canvas);
        drawCalibrationPulse(canvas);

        super.onDraw(canvas);
    }

    /**
     * 绘制标定脉冲
     *
     * @param canvas
     */
    private void drawCalibrationPulse(Canvas canvas) {
        paint.setColor(calibrationColor);
        paint.setStyle(Paint.Style.STROKE);

        // The pulse sits 6 grids above the view's measured bottom, at lead V6's x, and uses the
        // chest scale.
        drawPulse(leadV6OriginX, this.getMeasuredHeight() - gridSize * 6, currentScale[1], canvas);
    }

    /**
     * 绘制标准脉冲
     *
     * @param canvas
     */
    private void drawPulse(float originX, float originY, float scale, Canvas canvas) {
        // Traces a step: 2 grids flat, up 10 grids × scale, 2 grids across, back down, 2 grids
        // flat, from originX + 1 grid to originX + 7 grids; with gridSize 10 and scale 1 it is 100
        // px tall and 60 px wide.
        Path path = new Path();
        path.moveTo(originX + gridSize, originY);
        path.lineTo(originX + 3 * gridSize, originY);
        path.lineTo(originX + 3 * gridSize, originY - 10 * gridSize * scale);
        path.lineTo(originX + 5 * gridSize, originY - 10 * gridSize * scale);
        path.lineTo(originX + 5 * gridSize, originY);
        path.lineTo(originX + 7 * gridSize, originY);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recorded here, but computeLayout and computeRanges read getMeasuredHeight again before
        // using it.
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * A _scale of 0 picks the scale to fit the view; any other value is used for both groups.
     * ranges needs at most 12 rows of two values, max then min, since they are copied into the
     * fixed 12×2 leadRanges.
     */
    public void updateScale(float displayScale, float[][] ranges, float unit, float _scale, SensitivityInfoCallBack sensitivityCallBack, float smallGridWidth) {
        this.displayScale = displayScale;
        this.gridSize = smallGridWidth;
        this.unitScale = unit;
        Log.i("ecg", "--------unit change 12 view BG:" + unitScale);
        computeLayout(ranges, _scale);
        if (sensitivityCallBack != null) {
            sensitivityCallBack.sensitivityInfoReady((int) (currentScale[0] * 10));
        }
        computeLeadPositions();
        invalidate();
    }

    private void computeLayout(float[][] ranges, float fixedScale) {
        // Copying lets the clamp below change row sizes without touching the caller's array; rows
        // the caller omits keep earlier values.
        for (int index = 0; index < ranges.length; index++) {
            for (int j = 0; j < 2; j++) {
                leadRanges[index][j] = ranges[index][j];
            }
        }
        // A row taller than 20 grids is cut to exactly 20 (640 raw) and one shorter than 5 grids
        // is raised to 5 (160 raw), moving only the max; e.g. max 1000, min -200 spans 37.5 grids,
        // so max becomes -200 + 640 = 440.
        for (int i = 0; i < leadRanges.length; i++) {
            float old = leadRanges[i][0] - leadRanges[i][1];
            float newValue = old * sampleScale;
            if (newValue > 20) {
                leadRanges[i][0] = leadRanges[i][1] + 160 * 4;
            } else if (newValue < 5) {
                leadRanges[i][0] = leadRanges[i][1] + 160;
            }
        }
        viewHeight = this.getMeasuredHeight();
        float totalHeightLimb = 0;
        float totalHeightChest = 0;
        // Limb and chest heights are summed apart so each group can take its own scale.
        for (int j = 0; j < leadRanges.length; j++) {
            if (j < 6) {
                totalHeightLimb = totalHeightLimb + (leadRanges[j][0] - leadRanges[j][1]) * sampleScale;
            } else {
                totalHeightChest = totalHeightChest + (leadRanges[j][0] - leadRanges[j][1]) * sampleScale;
            }
        }

        // Takes the first, and so largest, entry from index 1 whose total height fits in
        // viewHeight / gridSize − margin. E.g. 1000 px with gridSize 10 allows 97 units; limb and
        // chest totals of 60 each need 120 at scale 1 but 60 at 0.5, so 0.5 wins. If none fits,
        // the previous scales stay.
        if (fixedScale == 0) {//自适应
            for (int k = 1; k < scaleTable.length; k++) {
                float needHeight = scaleTable[k][0] * totalHeightLimb + scaleTable[k][1] * totalHeightChest;
                if (needHeight <= this.viewHeight / gridSize - margin) {
                    currentScale[0] = scaleTable[k][0];
                    currentScale[1] = scaleTable[k][1];
                    break;
                } else {
                    Log.i("ecg", "impropriate scale");
                }
            }
        } else {//设置比例
            currentScale[0] = fixedScale;
            currentScale[1] = fixedScale;
        }
        // Both scales are raised to at least 0.5, which covers a fixed scale below 0.5 and the
        // initial zeros.
        if (currentScale[0] < 0.5f) {
            currentScale[0] = 0.5f;
        }
        if (currentScale[1] < 0.5f) {
            currentScale[1] = 0.5f;
        }
        Log.i("ecg", "-------finalScale:" + currentScale[0] + ", " + currentScale[1]);
        // Leftover pixels after all rows and the margin are split into 13 gaps: one above each of
        // the 12 leads and one left at the bottom. Continuing the example, (1000 − 600 − 30) / 13
        // ≈ 28.5 px; a fixed scale that overfills the view makes it negative, and rows then
        // overlap.
        extraSpace = (this.viewHeight - (currentScale[0] * totalHeightLimb + currentScale[1] * totalHeightChest) * gridSize - margin * gridSize) / 13;
        Log.i("ecg", "------------extra space12:" + extraSpace + ", height:" + viewHeight + ", final total height:" + (currentScale[0] * totalHeightLimb + totalHeightChest * currentScale[1]) * gridSize);
        Log.i("ecg", "---------numberOfCount:" + (totalCount + leadCount + 1));
        Log.i("ecg", "-----------sWidth:" + gridSize + "height:" + viewHeight + "number of count:" + (totalCount + leadCount + 1) + "mSgriwidth:" + gridSize);
    }


    /**
     * 设置12导联数据
     *
     * @param effectivePackageData12Leads
     */
    private void setDataSet12Leads(List<EffectivePackageData12Leads> effectivePackageData12Leads) {
        // dataSource gets 8 columns per package while appendPackage writes data[0].length columns
        // per package, so the sizing assumes 8 samples per lead in each package, with at least 12
        // rows.
        writeOffset = 0;//复位写入偏移量
        dataSource = null;
        leadRanges = null;
        dataSource = new float[leadCount][effectivePackageData12Leads.size() * 8];//总共有多少个包
        leadRanges = new float[leadCount][2];

        for (int i = 0; i < effectivePackageData12Leads.size(); i++) {
            EffectivePackageData12Leads package12Leads = effectivePackageData12Leads.get(i);
            short[][] data = package12Leads.getDataFromPackage();
            Log.i("ecg", "--------size:" + data.length + ", vLength:" + data[0].length);
            appendPackage(data);
        }
        downsampledData = null;
        // Ranges are taken from the downsampled points, then origins recomputed, so the rows match
        // the points that are drawn.
        downsampledData = downsample(dataSource);
        computeRanges(downsampledData);
        Log.i("ecg", "------------size of dataSource[0]" + dataSource[0].length);
        computeLeadPositions();
        invalidate();
    }


    /**
     * 降采样
     */
    private float[][] downsample(float[][] dataSource) {
        // The length is dataSource[0].length / downsampleWindow in integer division, e.g. 96
        // samples give 12 points.
        float[][] target = new float[leadCount][(int) Math.ceil(dataSource[0].length / downsampleWindow)];
        for (int j = 0; j < dataSource.length; j++) {
            int k = 0;
            for (int i = 0; i < dataSource[j].length; i = i + downsampleWindow) {
                // The first window contributes only its first sample, which also seeds the
                // previous point used by the mixed-sign branch.
                if (i == 0) {
                    target[j][k] = dataSource[j][i];
                } else {

                    // Zero counts as both positive and negative; with minPeakCount equal to the
                    // window size, only a window with all 8 samples on one side reaches the max or
                    // min branch.
                    int positiveFrequency = 0;
                    int negativeFrequency = 0;
                    for (int index = i; index < i + downsampleWindow; index++) {
                        //算正频率
                        if (dataSource[j][index] >= 0) {
                            positiveFrequency++;
                        }
                        //算负频率
                        if (dataSource[j][index] <= 0) {
                            negativeFrequency++;
                        }
                    }

                    /**取最大值**/
                    if (positiveFrequency >= minPeakCount) {
                        target[j][k] = dataSource[j][i];//取第一个点
                        for (int index = i + 1; index < i + downsampleWindow; index++) {
                            if (dataSource[j][index] > target[j][k]) {
                                target[j][k] = dataSource[j][index];
                            }
                        }

                    } /**取最小值**/ else if (negativeFrequency >= minPeakCount) {
                        target[j][k] = dataSource[j][i];//取第一个点
                        for (int index = i + 1; index < i + downsampleWindow; index++) {
                            if (dataSource[j][index] < target[j][k]) {
                                target[j][k] = dataSource[j][index];
                            }
                        }

                    } /**最大最小值都没有达到定标的值**/ else {
                        // Keeps the sample farthest from the previous output point, e.g. previous
                        // 4 and samples -3, 5, 1 give distances 7, 1, 3, so -3 is chosen; if every
                        // distance is 0 the first sample stays.
                        int index = i;
                        float value = 0;
                        int pointerIndex = index;
                        for (; index < i + downsampleWindow; index++) {
                            float abs = Math.abs(target[j][k - 1] - dataSource[j][index]);
                            if (abs > value) {
                                value = abs;
                                pointerIndex = index;
                            }
                        }

                        target[j][k] = dataSource[j][pointerIndex];
                    }
                }
                k++;
            }
        }

        return target;
    }

    /**
     * 添加包数据
     *
     * @param data
     */
    private void appendPackage(short[][] data) {
        // packageSampleCount is replaced by this package's length, and each of the 12 rows is
        // copied starting at writeOffset.
        packageSampleCount = data[0].length;
        for (int i = 0; i < leadCount; i++) {
            for (int j = 0; j < packageSampleCount; j++) {
                dataSource[i][writeOffset + j] = data[i][j];
            }
        }
        writeOffset += data[0].length;
    }


    /**
     * 计算12导联电压Range
     *
     * @param data
     */
    private void computeRanges(float[][] data) {
        //计算各个导联最大最小值
        for (int i = 0; i < data.length; i++) {
            float v;
            // Starting both at 0 keeps max ≥ 0 and min ≤ 0, so each row always contains the zero
            // level; e.g. values from 50 to 300 give max 300, min 0.
            float max = 0, min = 0;
            for (int j = 0; j < data[i].length; j++) {
                if (data[i][j] > max) {
                    max = data[i][j];
                }
                if (data[i][j] < min) {
                    min = data[i][j];
                }
            }
            v = max - min;
            // Span divided by 32 and rounded up, e.g. a span of 320 gives 10; the sum is only
            // logged.
            int peackCount = (int) Math.ceil(v / 320.0f * 10);//求出本信号理论峰的个数
            Log.i("ecg", "-----------max:" + max + ", min:" + min + ", count:" + peackCount);
            totalCount = totalCount + peackCount;
            leadRanges[i][0] = max;
            leadRanges[i][1] = min;
        }
        //防止对于小信号显示过小，进行判断调整Range
        for (int i = 0; i < leadRanges.length; i++) {
            float old = leadRanges[i][0] - leadRanges[i][1];
            float newValue = old * sampleScale;
            if (newValue > 20) {
                leadRanges[i][0] = leadRanges[i][1] + 160 * 4;
            } else if (newValue < 5) {
                leadRanges[i][0] = leadRanges[i][1] + 160;
            }
        }
        //根据Range计算缩放比例
        viewHeight = this.getMeasuredHeight();
        float totalHeightLimb = 0;
        float totalHeightChest = 0;
        for (int j = 0; j < leadRanges.length; j++) {
            if (j < 6) {
                totalHeightLimb = totalHeightLimb + (leadRanges[j][0] - leadRanges[j][1]) * sampleScale;
            } else {
                totalHeightChest = totalHeightChest + (leadRanges[j][0] - leadRanges[j][1]) * sampleScale;
            }
        }

        // Unlike computeLayout, this starts at index 0 and reserves no margin, so scale 2 can be
        // chosen, and no 0.5 floor follows; if nothing fits, the previous scales stay.
        for (int k = 0; k < scaleTable.length; k++) {
            float needHeight = scaleTable[k][0] * totalHeightLimb + scaleTable[k][1] * totalHeightChest;
            if (needHeight <= this.viewHeight / gridSize) {
                currentScale[0] = scaleTable[k][0];
                currentScale[1] = scaleTable[k][1];
                break;
            } else {
                Log.i("ecg", "impropriate scale");
            }
        }
        // The same 13-way split of leftover height, without the margin term.
        extraSpace = (this.viewHeight - (currentScale[0] * totalHeightLimb + totalHeightChest * currentScale[1]) * gridSize) / 13;
    }

    /**
     * 清空画布
     */
    private void clearCanvas(Canvas canvas) {
        //清除画布内容
        canvas.drawColor(Color.TRANSPARENT);
    }


    /**
     * 根据View尺寸和缩放比例计算导联信号起始坐标
     */
    private void computeLeadPositions() {

        leadIOriginX = 0;
        leadIOriginY = extraSpace + leadRanges[0][0] * gridSize * sampleScale * currentScale[0];
        leadIStartX = leadIOriginX;

        leadIIOriginX = 0;
        // II and III sum from the top instead of from the previous origin, which gives the same
        // value as the incremental form used from aVR on.
        leadIIOriginY = 2 * extraSpace + (leadRanges[0][0] - leadRanges[0][1] + leadRanges[1][0]) * sampleScale * gridSize * currentScale[0];
        leadIIStartX = leadIIOriginX;

        leadIIIOriginX = 0;
        leadIIIOriginY = 3 * extraSpace + (leadRanges[0][0] - leadRanges[0][1] + leadRanges[1][0] - leadRanges[1][1] + leadRanges[2][0]) * sampleScale * gridSize * currentScale[0];
        leadIIIStartX = leadIIIOriginX;

        leadAVROriginX = 0;
        leadAVROriginY = leadIIIOriginY + extraSpace + (leadRanges[3][0] - leadRanges[2][1]) * sampleScale * gridSize * currentScale[0];
        leadAVRStartX = leadAVROriginX;

        leadAVLOriginX = 0;
        leadAVLOriginY = leadAVROriginY + extraSpace + (leadRanges[4][0] - leadRanges[3][1]) * sampleScale * gridSize * currentScale[0];
        leadAVLStartX = leadAVLOriginX;

        leadAVFOriginX = 0;
        leadAVFOriginY = leadAVLOriginY + extraSpace + (leadRanges[5][0] - leadRanges[4][1]) * sampleScale * gridSize * currentScale[0];
        leadAVFStartX = leadAVFOriginX;

        leadV1OriginX = 0;
        // V1 is where the groups meet: its max uses the chest scale (dividing by 320 and
        // multiplying by 10 equals sampleScale), while aVF's min uses the limb scale.
        leadV1OriginY = leadAVFOriginY + extraSpace + (leadRanges[6][0] / 320.0f * 10 * gridSize * currentScale[1]) - leadRanges[5][1] * sampleScale * gridSize * currentScale[0];
        leadV1StartX = leadV1OriginX;

        leadV2OriginX = 0;
        leadV2OriginY = leadV1OriginY + extraSpace + (leadRanges[7][0] - leadRanges[6][1]) * sampleScale * gridSize * currentScale[1];
        leadV2StartX = leadV2OriginX;

        leadV3OriginX = 0;
        leadV3OriginY = leadV2OriginY + extraSpace + (leadRanges[8][0] - leadRanges[7][1]) * sampleScale * gridSize * currentScale[1];
        leadV3StartX = leadV3OriginX;

        leadV4OriginX = 0;
        leadV4OriginY = leadV3OriginY + extraSpace + (leadRanges[9][0] - leadRanges[8][1]) * sampleScale * gridSize * currentScale[1];
        leadV4StartX = leadV4OriginX;

        leadV5OriginX = 0;
        leadV5OriginY = leadV4OriginY + extraSpace + (leadRanges[10][0] - leadRanges[9][1]) * sampleScale * gridSize * currentScale[1];
        leadV5StartX = leadV5OriginX;

        leadV6OriginX = 0;
        leadV6OriginY = leadV5OriginY + extraSpace + (leadRanges[11][0] - leadRanges[10][1]) * sampleScale * gridSize * currentScale[1];
        leadV6StartX = leadV6OriginX;

        aVFLabelY = leadAVFOriginY - leadRanges[5][1] * sampleScale * gridSize * currentScale[0];
        v6LabelY = leadV6OriginY - leadRanges[11][1] * sampleScale * gridSize * currentScale[1];
    }

    /**
     * 标识各路导联信号
     *
     * @param canvas
     */
    public void drawLeadLabels(Canvas canvas) {
        paint.setColor(labelColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Text is 3.5 grids high.
        paint.setTextSize(gridSize * 3.5f);

        //标注Label
        canvas.drawText("I", leadIOriginX + (int) (gridSize * 7), leadIOriginY - leadRanges[0][1] * sampleScale * gridSize * currentScale[0] - (int) (gridSize * 3), paint);
        canvas.drawText("II", leadIIOriginX + (int) (gridSize * 7), leadIIOriginY - leadRanges[1][1] * sampleScale * gridSize * currentScale[0] - (int) (gridSize * 3), paint);
        canvas.drawText("III", leadIIIOriginX + (int) (gridSize * 7), leadIIIOriginY - leadRanges[2][1] * sampleScale * gridSize * currentScale[0] - (int) (gridSize * 3), paint);
        canvas.drawText("aVR", leadAVROriginX + (int) (gridSize * 7), leadAVROriginY - leadRanges[3][1] * sampleScale * gridSize * currentScale[0] - (int) (gridSize * 3), paint);
        canvas.drawText("aVL", leadAVLOriginX + (int) (gridSize * 7), leadAVLOriginY - leadRanges[4][1] * sampleScale * gridSize * currentScale[0] - (int) (gridSize * 3), paint);
        canvas.drawText("aVF", leadAVFOriginX + (int) (gridSize * 7), leadAVFOriginY - leadRanges[5][1] * sampleScale * gridSize * currentScale[0] - (int) (gridSize * 3), paint);
        canvas.drawText("V1", leadV1OriginX + (int) (gridSize * 7), leadV1OriginY - leadRanges[6][1] * sampleScale * gridSize * currentScale[1] - (int) (gridSize * 3), paint);
        canvas.drawText("V2", leadV2OriginX + (int) (gridSize * 7), leadV2OriginY - leadRanges[7][1] * sampleScale * gridSize * currentScale[1] - (int) (gridSize * 3), paint);
        canvas.drawText("V3", leadV3OriginX + (int) (gridSize * 7), leadV3OriginY - leadRanges[8][1] * sampleScale * gridSize * currentScale[1] - (int) (gridSize * 3), paint);
        canvas.drawText("V4", leadV4OriginX + (int) (gridSize * 7), leadV4OriginY - leadRanges[9][1] * sampleScale * gridSize * currentScale[1] - (int) (gridSize * 3), paint);
        canvas.drawText("V5", leadV5OriginX + (int) (gridSize * 7), leadV5OriginY - leadRanges[10][1] * sampleScale * gridSize * currentScale[1] - (int) (gridSize * 3), paint);
        canvas.drawText("V6", leadV6OriginX + (int) (gridSize * 7), leadV6OriginY - leadRanges[11][1] * sampleScale * gridSize * currentScale[1] - (int) (gridSize * 3), paint);

    }


    /**
     * Equal to downsampleWindow, so the max and min branches of downsample require every sample in
     * the window.
     */
    private final int minPeakCount = 8;//得出极值最小频率

    float paperSpeed = 1.0f;
}
