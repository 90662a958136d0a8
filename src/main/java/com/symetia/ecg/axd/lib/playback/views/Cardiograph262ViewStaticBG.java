/*
 * Draws a static background for six stacked chest-lead rows: the labels V1 to V6 and one
 * calibration pulse at the lower left. The data setters fill a 12-channel buffer from packages and
 * downsample it, while configure takes per-channel max/min ranges directly. Either path clamps
 * those ranges, picks a scale from scaleSteps so rows 6 to 11 fit the view height, and derives an
 * even rowGap. layoutLeads then turns scale, rowGap and the ranges into one baseline per row,
 * which onDraw reads. The layout must be computed before drawing, and configure runs each step in
 * that order and then calls invalidate.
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

public class Cardiograph262ViewStaticBG extends View {

    protected Context context;

    /**
     * With this constructor, and with the four-argument one, context, packages and waveData stay
     * null.
     */
    public Cardiograph262ViewStaticBG(Context context) {
        super(context);
    }

    /**
     * packages and waveData are created only here; the two-argument constructor reaches
     * them through this one.
     */
    public Cardiograph262ViewStaticBG(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        packages = new ArrayList<>();
        // Field initializers have already run here, so channelCount is 12 and waveData gets 12
        // rows of one sample.
        waveData = new float[channelCount][1];
    }

    public Cardiograph262ViewStaticBG(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Cardiograph262ViewStaticBG(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    protected Paint paint = new Paint();
    protected int textColor = Color.parseColor("#D3D3D3");
    private int lineColor = Color.parseColor("#D3D3D3");
    /**
     * Pixels per grid unit; every drawn coordinate is multiplied by it, and configure replaces it.
     */
    protected float gridUnit = 10;
    private int channelCount = 12;
    private int sampleCount = 8;
    private float measuredHeight;
    /**
     * Candidate scales in descending order: computeScale may pick 2, while computeLayout starts at
     * 1.
     */
    private float[] scaleSteps = {2, 1, 0.5f, 0.2f};
    private float scale;
    private float rowGap;
    private float mvScale;
    float yBottom;
    /**
     * Equals 1/32 and turns a sample value into grid units, so 320 counts span 10 units, the same
     * factor as the "/ 320 * 10" used elsewhere.
     */
    private float sampleScale = 0.03125f;

    @Override
    protected void onDraw(Canvas canvas) {
        // The labels and the pulse read the fields set by layoutLeads, so those fields must be set
        // before the first draw.
        clearCanvas(canvas);
        drawLeadLabels(canvas);
        drawCalibration(canvas);
        super.onDraw(canvas);
    }

    //view size changed event
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored here, but computeScale and computeLayout reread getMeasuredHeight before using
        // it.
        measuredHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private List<EffectivePackageData> packages;
    private int writePos = 0;
    private float[][] waveData;

    private void setDataSet(List<EffectivePackageData> d) {
        waveData = null;
        packages = d;
        writePos = 0;
        Log.i("ecg", "----------size after save:" + packages.size());
        // Room for 8 samples per channel per package; a longer package would overrun the buffer
        // during appendDerived12.
        waveData = new float[channelCount][d.size() * 8];
        channelRanges = new float[channelCount][2];
        for (int i = 0; i < packages.size(); i++) {
            EffectivePackageData item = packages.get(i);
            short[][] data = item.getDataFromPackage();
            Log.i("ecg", "--------size:" + data.length + ", vLength:" + data[0].length);
            appendDerived12(data);
        }
        dataSource = null;
        dataSource = downsample(waveData);

        // computeScale has to run before layoutLeads, because layoutLeads reads channelRanges,
        // scale and rowGap.
        computeScale(dataSource);
        layoutLeads();
        invalidate();
    }

    /**
     * Copies the caller's ranges (column 0 is max, column 1 is min) into channelRanges, so data
     * may not have more rows or columns than channelRanges. It then clamps them, chooses a scale
     * and sets rowGap, reserving padding grid units of height.
     */
    private void computeLayout(float[][] data, float defaultGain) {
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                channelRanges[i][j] = data[i][j];
            }
        }

        // Clamps each span to between 5 and 20 grid units by moving max. For example, max 1000 and
        // min -200 give 37.5 units, so max becomes 440.
        for (int i = 0; i < channelRanges.length; i++) {
            float hei = (channelRanges[i][0] - channelRanges[i][1]) * sampleScale;
            if (hei > 20) {
                channelRanges[i][0] = channelRanges[i][1] + 640;
            } else if (hei < 5) {
                channelRanges[i][0] = channelRanges[i][1] + 160;
            }
        }

        measuredHeight = getMeasuredHeight();
        float bottom = 0f;
        // only the chest leads (V1-V6) add to the stacked height
        for (int i = 0; i < channelRanges.length; i++) {
            if (i < 6) {
                float top = channelRanges[i][0];
                float low = channelRanges[i][1];
                float unit = sampleScale;
            } else {
                bottom += (channelRanges[i][0] - channelRanges[i][1]) * sampleScale;
            }
        }

        // A zero gain means auto-fit: the first step from 1 downward whose stacked height fits
        // within the height minus padding is used. If none fits, scale keeps its previous value.
        if (defaultGain == 0) {
            for (int i = 1; i < scaleSteps.length; i++) {
                if (scaleSteps[i] * bottom <= measuredHeight / gridUnit - padding) {
                    scale = scaleSteps[i];
                    break;
                } else {
                    Log.i("ecg", "impropriate scale");
                }
            }
        } else {
            scale = defaultGain;
        }

        // Both the auto-fit and an explicit gain are raised to at least 0.5.
        if (scale < 0.5f) {
            scale = 0.5f;
        }
        // Height 700, gridUnit 10, bottom 60 and scale 1 give (700 - 600 - 30) / 7 = 10 pixels.
        // layoutLeads puts one gap above each of the six rows, and the seventh share is left
        // below.
        rowGap = (measuredHeight - scale * bottom * gridUnit - padding * gridUnit) / 7f;
    }

    /**
     * Same pipeline as setDataSet, but each package row is copied as-is through appendRaw, so
     * packages must carry all 12 channels.
     */
    private void setDataSet12Leads(List<EffectivePackageData12Leads> d) {
        writePos = 0;
        waveData = null;
        channelRanges = null;
        waveData = new float[channelCount][d.size() * 8];
        channelRanges = new float[channelCount][2];
        for (int i = 0; i < d.size(); i++) {
            EffectivePackageData12Leads item = d.get(i);
            short[][] data = item.getDataFromPackage();
            Log.i("ecg", "--------size:" + data.length + ", vLength:" + data[0].length);
            appendRaw(data);
        }
        dataSource = null;
        dataSource = downsample(waveData);

        computeScale(dataSource);
        Log.i("ecg", "------------size of dataSource[0]" + waveData[0].length);
        layoutLeads();
        invalidate();
    }


    float v1Origin, v1Baseline, v1Left;
    float v2Origin, v2Baseline, v2Left;
    float v3Origin, v3Baseline, v3Left;
    float v4Origin, v4Baseline, v4Left;
    float v5Origin, v5Baseline, v5Left;
    float v6Origin, v6Baseline, v6Left;

    /**
     * The value passed as rowGap reaches computeLayout as its gain, and 0 there selects auto-fit.
     * gain is stored in speed, and mvScale is only stored.
     */
    public void configure(float mvScale, float[][] data, float gain, float rowGap,
                          SensitivityInfoCallBack sensitivityInfoCallBack,
                          float gridSize) {
        // Set first, because computeLayout divides the height by gridUnit.
        this.gridUnit = gridSize;
        this.mvScale = mvScale;
        speed = gain;
        computeLayout(data, rowGap);
        if (sensitivityInfoCallBack != null) {
            // Reports ten times the scale, so 0.5 becomes 5, 1 becomes 10 and 2 becomes 20.
            sensitivityInfoCallBack.sensitivityInfoReady((int) (scale * 10));
        }
        layoutLeads();
        invalidate();
    }

    /**
     * Per channel, column 0 is the upper and column 1 the lower bound in sample counts. The
     * setters reallocate it with two columns.
     */
    float[][] channelRanges = new float[12][3];
    /**
     * Sum over all 12 channels of each span measured in whole grid units.
     */
    int totalCount = 0;

    /**
     * Finds each channel's max and min in the downsampled data, clamps the spans as computeLayout
     * does, and picks the first step from 2 downward that fits the height without padding. rowGap
     * is then set from the remaining height divided by seven.
     */
    private void computeScale(float[][] dataSource) {
        float max = 0f;
        float min = 0f;
        totalCount = 0;

        for (int i = 0; i < channelCount; i++) {
            // Starting both at 0 means the zero line is always inside the range: max is at least 0
            // and min is at most 0.
            max = 0f;
            min = 0f;

            for (int j = 0; j < dataSource[i].length; j++) {
                if (dataSource[i][j] > max) {
                    max = dataSource[i][j];
                }
                if (dataSource[i][j] < min) {
                    min = dataSource[i][j];
                }
            }
            // A span of 640 counts gives ceil(640 / 320 * 10) = 20 grid units.
            int count = (int) Math.ceil((max - min) / 320 * 10);
            Log.i("ecg", "-----------max:" + max + ", min:" + min + ", count:" + count);
            totalCount += count;
            channelRanges[i][0] = max;
            channelRanges[i][1] = min;
        }


        for (int i = 0; i < channelRanges.length; i++) {
            float hei = (channelRanges[i][0] - channelRanges[i][1]) * sampleScale;
            if (hei > 20) {
                channelRanges[i][0] = channelRanges[i][1] + 640;
            } else if (hei < 5) {
                channelRanges[i][0] = channelRanges[i][1] + 160;
            }
        }

        //设置幅度
        measuredHeight = getMeasuredHeight();
        float bottom = 0f;
        // only the chest leads (V1-V6) add to the stacked height
        for (int i = 0; i < channelRanges.length; i++) {
            if (i < 6) {
                float top = channelRanges[i][0];
                float low = channelRanges[i][1];
                float unit = sampleScale;
            } else {
                bottom += (channelRanges[i][0] - channelRanges[i][1]) * sampleScale;
            }
        }

        // There is no padding and no 0.5 floor here, unlike computeLayout, so a scale of 2 or 0.2
        // is possible.
        for (int i = 0; i < scaleSteps.length; i++) {
            if (scaleSteps[i] * bottom <= measuredHeight / gridUnit) {
                scale = scaleSteps[i];
                break;
            } else {
                Log.i("ecg", "impropriate scale");
            }
        }

        // 计算leadGap
        rowGap = (measuredHeight - scale * bottom * gridUnit) / 7f;
        Log.i("ecg", "---------height:" + measuredHeight + ", bottom:" + bottom + ", scale:" + scale);
    }

    private void drawCalibration(Canvas c) {
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        // The pulse baseline sits 6 grid units above the view's bottom edge.
        float startY = getMeasuredHeight() - gridUnit * 6;
        // The current scale, not the mvScale field, sets the pulse height.
        drawCalibrationPulse(v6Origin, startY,  scale, c);
        Log.i("ecg", "-----------v1 ybottom:" + yBottom);
    }

    private float padding = 3;

    /**
     * Flat for 2 units, up 10 * mvScale units, across 2 units, down, then flat for 2 more. With
     * gridUnit 10 and mvScale 1, it spans x + 10 to x + 70 and is 100 pixels tall.
     */
    private void drawCalibrationPulse(float startX, float baseline, float mvScale, Canvas canvas) {
        Path p = new Path();
        p.moveTo(startX + gridUnit * 1, baseline);
        p.lineTo(startX + gridUnit * 3, baseline);
        p.lineTo(startX + gridUnit * 3, baseline - 10 * gridUnit * mvScale);
        p.lineTo(startX + gridUnit * 5, baseline - 10 * gridUnit * mvScale);
        p.lineTo(startX + gridUnit * 5, baseline);
        p.lineTo(startX + gridUnit * 7, baseline);
        canvas.drawPath(p, paint);
    }

    private void clearCanvas(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
    }

    /**
     * All rows start at x = 0. Each baseline marks the sample value zero for channels 6 to 11 in
     * turn, in pixels.
     */
    private void layoutLeads() {
        v1Origin = 0;
        // The first row's baseline sits rowGap plus that channel's above-zero extent below the
        // top.
        v1Baseline = rowGap + channelRanges[0 + 6][0] * gridUnit * sampleScale * scale;
        v1Left = v1Origin;

        v2Origin = 0;
        // Each next baseline adds rowGap, the previous channel's below-zero extent (minus its min)
        // and this channel's above-zero extent, so the rows do not overlap.
        v2Baseline = v1Baseline + rowGap + (channelRanges[1 + 6][0] - channelRanges[0 + 6][1]) * gridUnit * sampleScale * scale;
        v2Left = v2Origin;

        v3Origin = 0;
        v3Baseline = v2Baseline + rowGap + (channelRanges[2 + 6][0] - channelRanges[1 + 6][1]) * gridUnit * sampleScale * scale;
        v3Left = v3Origin;

        v4Origin = 0;
        v4Baseline = v3Baseline + rowGap + (channelRanges[3 + 6][0] - channelRanges[2 + 6][1]) * gridUnit * sampleScale * scale;
        v4Left = v4Origin;

        v5Origin = 0;
        v5Baseline = v4Baseline + rowGap + (channelRanges[4 + 6][0] - channelRanges[3 + 6][1]) * gridUnit * sampleScale * scale;
        v5Left = v5Origin;

        v6Origin = 0;
        v6Baseline = v5Baseline + rowGap + (channelRanges[5 + 6][0] - channelRanges[4 + 6][1]) * gridUnit * sampleScale * scale;
        v6Left = v6Origin;

        // Since 10 / 320 equals sampleScale, this is the lower edge of the V6 row. With min -320,
        // gridUnit 10 and scale 1, it lies 100 pixels below v6Baseline.
        yBottom = v6Baseline - channelRanges[11][1] / 320 * 10 * gridUnit * scale;

        Log.i("ecg", "-----------v set Ybottom celibration:" + yBottom);
    }

    public void drawLeadLabels(Canvas canvas) {
        paint.setColor(textColor);
        paint.setTextSize(gridUnit * 3.5f);
        // Subtracting the negative min moves down to the row's lower edge, and the label's text
        // baseline then sits 3 grid units above that edge, 7 units from the left.
        canvas.drawText("V1", v1Origin + (int) (7 * gridUnit), v1Baseline - channelRanges[6][1]* sampleScale * gridUnit *scale - (int) (3 * gridUnit), paint);
        Log.i("ecg", "--------------v1y:" + (v1Baseline - (int) (3 * gridUnit)));
        canvas.drawText("V2", v2Origin + (int) (7 * gridUnit), v2Baseline - channelRanges[7][1]* sampleScale * gridUnit *scale - (int) (3 * gridUnit), paint);
        Log.i("ecg", "--------------v1y:" + (v2Baseline - (int) (3 * gridUnit)));
        canvas.drawText("V3", v3Origin + (int) (7 * gridUnit), v3Baseline - channelRanges[8][1]* sampleScale * gridUnit *scale - (int) (3 * gridUnit), paint);
        Log.i("ecg", "--------------v1y:" + (v3Baseline - (int) (3 * gridUnit)));
        canvas.drawText("V4", v4Origin + (int) (7 * gridUnit), v4Baseline - channelRanges[9][1]* sampleScale * gridUnit *scale - (int) (3 * gridUnit), paint);
        Log.i("ecg", "--------------v1y:" + (v4Baseline - (int) (3 * gridUnit)));
        canvas.drawText("V5", v5Origin + (int) (7 * gridUnit), v5Baseline -channelRanges[10][1]* sampleScale * gridUnit *scale - (int) (3 * gridUnit), paint);
        Log.i("ecg", "--------------v1y:" + (v5Baseline - (int) (3 * gridUnit)));
        canvas.drawText("V6", v6Origin + (int) (7 * gridUnit), v6Baseline - channelRanges[11][1]* sampleScale * gridUnit *scale - (int) (3 * gridUnit), paint);
        Log.i("ecg", "--------------v1y:" + (v6Baseline - (int) (3 * gridUnit)));
    }

    private float[][] dataSource;
    float defaultGain = 1;

    /**
     * Keeps one sample per stride inputs, and each row is expected to be a multiple of stride
     * long. The first output is the first input, and each later block contributes the sample
     * farthest from the previous output, so peaks survive.
     */
    private float[][] downsample(float[][] data) {
        float[][] result = new float[channelCount][(int) Math.ceil(data[0].length / stride)];
        for (int i = 0; i < data.length; i++) {
            int start = 0;
            int j = 0;
            while (start < data[i].length) {
                if (start == 0) {
                    result[i][j] = data[i][start];
                } else {
                    float space = 0;
                    int index = start;
                    // With the previous output 100 and a block holding 102, 140 and 95, 140 wins
                    // with distance 40. If all distances are 0, the block's first sample is kept.
                    for (int k = start; k < start + stride; k++) {
                        float newSpace = Math.abs(result[i][j - 1] - data[i][k]);
                        if (newSpace > space) {
                            index = k;
                            space = newSpace;
                        }
                    }
                    result[i][j] = data[i][index];
                }
                start += stride;
                j++;
            }
        }
        return result;
    }

    private int stride = 8;
    private float timeWindow = 500F;


    /**
     * Copies 12 rows of one package into waveData at writePos; every row must be as long as row 0.
     */
    private void appendRaw(short[][] data) {
        sampleCount = data[0].length;
        for (int i = 0; i < channelCount; i++) {
            for (int j = 0; j < sampleCount; j++) {
                waveData[i][writePos + j] = data[i][j];
            }
        }
        writePos += data[0].length;
    }

    /**
     * Builds 12 channels from a package of at least 8 rows: rows 0 and 1 are copied, and rows 2 to
     * 5 are computed from them.
     */
    private void appendDerived12(short[][] data) {
        sampleCount = data[0].length;
        for (int i = 0; i < channelCount; i++) {
            if (i == 0 || i == 1) {
                for (int j = 0; j < sampleCount; j++) {
                    waveData[i][writePos + j] = data[i][j];
                }
            } else {
                if (i == 2) {
                    for (int j = 0; j < sampleCount; j++) {
                        waveData[i][writePos + j] = data[1][j] - data[0][j];
                    }
                } else if (i == 3) {
                    for (int j = 0; j < sampleCount; j++) {
                        waveData[i][writePos + j] = (float) (-0.5 * (data[1][j] + data[0][j]));
                    }
                } else if (i == 4) {
                    for (int j = 0; j < sampleCount; j++) {
                        waveData[i][writePos + j] = (float) (data[0][j] - 0.5 * data[1][j]);
                    }
                } else if (i == 5) {
                    for (int j = 0; j < sampleCount; j++) {
                        waveData[i][writePos + j] = (float) (data[1][j] - 0.5 * data[0][j]);
                    }
                } else {
                    // Output channels 6 to 11 take package rows 2 to 7.
                    for (int j = 0; j < sampleCount; j++) {
                        waveData[i][writePos + j] = data[i - 4][j];
                    }
                }
            }
        }
        // Advances by this package's length so the next package is appended right after it.
        writePos += data[0].length;
    }

    private float speed = 25;
}
