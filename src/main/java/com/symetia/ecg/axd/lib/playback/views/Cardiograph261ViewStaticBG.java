/*
 * Draws the static layer of a six-lead limb ECG display: the names I, II, III, aVR, aVL and aVF
 * beside each lead's band, plus a calibration pulse near the bottom. A caller passes per-lead
 * maximum and minimum values through setDisplayData. That call picks an amplitude scale, reports
 * it, stacks the lead baselines and asks for a redraw, and onDraw then paints from those cached
 * positions. The private setDataSet paths instead build the ranges from raw sample packages,
 * thinned by decimate before computeScale. rangeBounds, amplitudeScale and rowHeight must be set
 * before layoutLeads reads them.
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

public class Cardiograph261ViewStaticBG extends View {
    protected Paint paint;
    /**
     * Rows are leads and columns are samples, filled by appendLeads or appendDerivedLeads starting
     * at writeOffset.
     */
    private float[][] dataSet;
    private List<EffectivePackageData> packages;
    /**
     * dataSet after decimate, keeping one column per eight samples.
     */
    private float[][] processedData;
    private float sensitivity;

    //X轴坐标，相对第一导联为0
    float leadIX;
    //纵坐标基准1
    float leadIBaseY;
    float leadIIX;
    float leadIIIX;
    float aVRX;
    float aVLX;
    float aVFX;
    float leadIIBaseY;
    float leadIIIBaseY;
    float aVRBaseY;
    float aVLBaseY;
    float aVFBaseY;
    /**
     * Lowest pixel reached by the aVF band, set by layoutLeads.
     */
    float bottomY;
    float leadIWaveX;
    float leadIIWaveX;
    float leadIIIWaveX;
    float aVRWaveX;
    float aVLWaveX;

    private float viewHeight;
    /**
     * Vertical gap in pixels between lead bands; seven gaps share the height that the six scaled
     * ranges leave unused.
     */
    private float rowHeight;
    protected int textColor = Color.parseColor("#D3D3D3");
    private int gridColor = Color.parseColor("#D3D3D3");
    protected Context context;
    /**
     * Pixel size of one grid box; every drawn offset is a multiple of it, and setDisplayData
     * replaces it.
     */
    protected float smallBoxSize = 10.0f;

    private int leadCount = 12;
    /**
     * Grid boxes per display unit of signal; layoutScales never leaves it below 0.5, and it is
     * reported to the callback times ten.
     */
    private float amplitudeScale;//振幅比例
    private int blockLength = 8;
    /**
     * Candidate amplitude scales, tried from largest to smallest; the first one whose stacked
     * ranges fit the height is used.
     */
    private float[] scaleOptions = {2f, 1f, 0.5f, 0.2f};
    /**
     * Converts raw counts to display units: 32 counts make one unit, so the 5..20 unit clamp means
     * 160..640 counts.
     */
    private float unitsPerSample = (1.0f / 32);
    private int writeOffset = 0;
    /**
     * Sum over leads of ceil(span/320*10), rebuilt by computeScale.
     */
    int gridCount = 0;
    /**
     * Per lead, [0] is the top (maximum) and [1] the bottom (minimum) of the drawn range, in raw
     * counts.
     */
    float[][] rangeBounds = new float[12][3];
    float unitScale = 1.0f;
    private int decimateFactor = 8;
    private float timeWindow = 500;
    private int sampleInterval = 8;
    private float paperSpeed = 25;
    /**
     * Grid boxes held back from the height when layoutScales fits the scale, and reserved again in
     * rowHeight.
     */
    private float marginMm = 3;

    public Cardiograph261ViewStaticBG(Context context) {
        super(context);
        paint = new Paint();
        this.context = context;
        packages = new ArrayList<EffectivePackageData>();
        // Gives each lead one column, so the array is non-null before data arrives.
        dataSet = new float[leadCount][1];
    }

    public Cardiograph261ViewStaticBG(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        this.context = context;
        packages = new ArrayList<EffectivePackageData>();
        dataSet = new float[leadCount][1];
    }

    public Cardiograph261ViewStaticBG(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint();
        this.context = context;
        packages = new ArrayList<EffectivePackageData>();
        dataSet = new float[leadCount][1];
    }

    public Cardiograph261ViewStaticBG(Context context, AttributeSet attrs) {
        // Delegates with default style 0, so the three-argument constructor does the shared setup.
        this(context, attrs, 0);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Labels are drawn before the pulse, and both use positions from the last layoutLeads
        // call.
        clearCanvas(canvas);
        drawLeadLabels(canvas);//画六个肢体导联的名字
        drawCalibration(canvas);
        Log.i("lyj", "-------------swidth:" + smallBoxSize);
        super.onDraw(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a cached value; layoutScales and computeScale re-read getMeasuredHeight before
        // using it.
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * smallBoxSize and the ranges must be set before layoutScales, which sets amplitudeScale and
     * rowHeight before layoutLeads turns them into baselines. The callback gets the scale times
     * ten, truncated to int, so 0.5 is reported as 5.
     */
    public void setDisplayData(float sensitivity, float[][] datasource, float paperSpeed, float gain,SensitivityInfoCallBack sensitivityInfoCallBack, float small_square) {
        smallBoxSize = small_square;
        this.sensitivity = sensitivity;
        this.paperSpeed = paperSpeed;
        layoutScales(datasource, gain);
        if (sensitivityInfoCallBack != null) {
            sensitivityInfoCallBack.sensitivityInfoReady((int) (amplitudeScale * 10.0f));
        }
        layoutLeads();
        invalidate();
    }

    /**
     * Copies each row of datasouece into rangeBounds, treating column 0 as the maximum and column
     * 1 as the minimum, then clamps every span to 5..20 units by moving the maximum.
     */
    private void layoutScales(float[][] datasouece, float gain) {
        for (int i = 0; i < datasouece.length; i++) {
            for (int j = 0; j < datasouece[i].length; j++) {
                rangeBounds[i][j] = datasouece[i][j];
            }
        }
        for (int i = 0; i < rangeBounds.length; i++) {
            float tempScale = (rangeBounds[i][0] - rangeBounds[i][1]) * unitsPerSample;
            // E.g. max 1000 and min 0 give 31.25 units, which is over 20, so max becomes 640; a
            // span of 64 counts (2 units) is widened to 160.
            if (tempScale > 20) {
                rangeBounds[i][0] = rangeBounds[i][1] + 20 * 32;
            } else if (tempScale < 5) {
                rangeBounds[i][0] = rangeBounds[i][1] + 5 * 32;
            }
        }
        viewHeight = getMeasuredHeight();
        float totalScale = 0;
        // Only the six limb leads add to totalScale, since only they are stacked on screen.
        for (int i = 0; i < rangeBounds.length; i++) {
            if (i < 6) {
                totalScale = totalScale + (rangeBounds[i][0] - rangeBounds[i][1]) * unitsPerSample;
            }else {
                float ast = (rangeBounds[i][0] - rangeBounds[i][1]) * unitsPerSample;
            }

        }
        // A zero gain means automatic: options from index 1 (1, 0.5, 0.2) are tried against the
        // height in boxes minus marginMm. With 800 px and 10 px boxes that is 77 boxes, so a total
        // of 60 picks 1 and a total of 100 picks 0.5. If none fits, the previous amplitudeScale
        // stays.
        if (gain == 0) {
            for (int i = 1; i < scaleOptions.length; ++i) {
                if (scaleOptions[i] * totalScale <= viewHeight / smallBoxSize - marginMm) {
                    amplitudeScale = scaleOptions[i];
                    break;
                }
                Log.i("lyj", "impropriate scale");
            }
        } else {
            amplitudeScale = gain;
        }
        // The floor applies to both automatic and given gains, so 0.2 never survives here.
        if (amplitudeScale < 0.5f) {
            amplitudeScale = 0.5f;
        }

        // Height left after the scaled ranges and the margin, split into seven gaps. With 800 px,
        // scale 0.5, total 100 and 10 px boxes: (800 - 500 - 30) / 7 ≈ 38.6 px.
        rowHeight = (viewHeight - amplitudeScale * totalScale * smallBoxSize - marginMm * smallBoxSize) / 7;

    }

    /**
     * Builds twelve leads from derived-lead packages, thins them, measures ranges and lays them
     * out; dataSet is sized at eight samples per package per lead.
     */
    private void setDataSet(List<EffectivePackageData> newPackages) {
        dataSet = null;
        packages = newPackages;
        writeOffset = 0;
        Log.i("lyj", "----------size after save:" + packages.size());
        dataSet = new float[leadCount][newPackages.size() * 8];
        rangeBounds = new float[leadCount][2];
        //从现有的数据中提取12个导联的数据
        for (int i = 0; i < packages.size(); i++) {
            short[][] currentDataSet = packages.get(i).getDataFromPackage();
            Log.i("lyj", "--------size:" + currentDataSet.length + ", vLength:" + currentDataSet[0].length);
            appendDerivedLeads(currentDataSet);
        }
        processedData = null;//有新数据，改变原有数据
        processedData = decimate(dataSet);//DS

        computeScale(processedData);
        layoutLeads();
        invalidate();
    }

    /**
     * Same as setDataSet, but each package already carries all twelve leads, which are copied as
     * they are.
     */
    private void setDataSet12Leads(List<EffectivePackageData12Leads> newPackages) {
        writeOffset = 0;
        dataSet = null;
        rangeBounds = null;
        dataSet = new float[leadCount][newPackages.size() * 8];
        rangeBounds = new float[leadCount][2];
        for (int i = 0; i < newPackages.size(); i++) {
            short[][] currentDataSet = newPackages.get(i).getDataFromPackage();
            Log.i("lyj", "--------size:" + currentDataSet.length + ", vLength:" + currentDataSet[0].length);
            appendLeads(currentDataSet);
        }
        processedData = null;//有新数据，改变原有数据
        processedData = decimate(dataSet);//DS
        computeScale(processedData);
        Log.i("lyj", "------------size of dataSource[0]" + dataSet[0].length);
        layoutLeads();
        invalidate();
    }

    /**
     * Keeps one value per group of decimateFactor samples. It takes the first sample, then from
     * each later group the sample farthest from the last kept value, so peaks survive thinning.
     * With a last kept value of 10 and a group 12, 3, 15, the differences are 2, 7 and 5, so 3 is
     * kept. Ties keep the earliest sample.
     */
    private float[][] decimate(float[][] data) {
        // Integer division happens before ceil, so the column count is the sample count divided by
        // eight, rounded down.
        float[][] smooth = new float[leadCount][(int) Math.ceil(data[0].length / decimateFactor)];

        for (int i = 0; i < data.length; i++) {
            int count = 0;
            int count2 = 0;
            while (count < data[i].length) {
                //取数据中DS长度的数据
                if (count == 0) {
                    //若为第一个点，则直接取第一个点的值
                    smooth[i][count2] = data[i][count];
                } else {
                    int index = count;
                    float diff = 0;
                    for (int j = count; j < decimateFactor + count; j++) {
                        //取这获得的DS长度的数据中，每个连续点的差值，差值越大，记下相应点的值，
                        //最后，取差值最大点的值，构成新的数组 SMOOTH,过程相当于有序列表取极值点。
                        float tmpDiff = Math.abs(smooth[i][count2 - 1] - data[i][j]);
                        if (tmpDiff > diff) {
                            diff = tmpDiff;
                            index = j;
                        }
                    }
                    smooth[i][count2] = data[i][index];
                }
                count += decimateFactor;//递增DS
                count2++;
            }
        }
        return smooth;
    }

    private void appendLeads(short[][] newSamples) {
        // Block length comes from the first row of each package, and writeOffset advances by it,
        // so blocks lie end to end.
        blockLength = newSamples[0].length;
        for (int i = 0; i < leadCount; ++i) {
            for (int j = 0; j < blockLength; ++j) {
                dataSet[i][j + writeOffset] = newSamples[i][j];
            }
        }
        writeOffset += newSamples[0].length;
    }

    private void appendDerivedLeads(short[][] newSamples) {
        blockLength = newSamples[0].length;
        for (int i = 0; i < leadCount; i++) {
            if (i == 0 || i == 1) {
                for (int j = 0; j < blockLength; j++) {
                    dataSet[i][j + writeOffset] = newSamples[i][j];
                }
            } else if (i == 2) {
                for (int j = 0; j < blockLength; j++) {
                    dataSet[i][j + writeOffset] = newSamples[1][j] - newSamples[0][j];
                }
            } else if (i == 3) {
                for (int j = 0; j < blockLength; j++) {
                    dataSet[i][j + writeOffset] = (float) (-0.5 * (newSamples[1][j] + newSamples[0][j]));
                }
            } else if (i == 4) {
                for (int j = 0; j < blockLength; j++) {
                    dataSet[i][j + writeOffset] = (float) (newSamples[0][j] - newSamples[1][j] * 0.5);
                }
            } else if (i == 5) {
                for (int j = 0; j < blockLength; j++) {
                    dataSet[i][j + writeOffset] = (float) (newSamples[1][j] - newSamples[0][j] * 0.5);
                }
            } else {
                for (int j = 0; j < blockLength; j++) {
                    dataSet[i][j + writeOffset] = newSamples[i - 4][j];//V1 V2 V3..
                }
            }
        }
        writeOffset += newSamples[0].length;
    }

    /**
     * Measures each lead's range, clamps it, then fits a scale and rowHeight like layoutScales,
     * but tries every option including 2, keeps no margin and applies no 0.5 floor.
     */
    private void computeScale(float[][] data) {
        gridCount = 0;
        float max = 0;
        float min = 0;
        for (int i = 0; i < leadCount; i++) {
            // Both start at zero, so every range includes the zero line even when all samples lie
            // on one side.
            max = 0;
            min = 0;
            for (int j = 0; j < data[i].length; j++) {
                if (data[i][j] > max) {
                    max = data[i][j];
                }
                if (data[i][j] < min) {
                    min = data[i][j];
                }
            }
            // Ten counts per 320 counts of span, rounded up: a span of 500 gives ceil(15.6) = 16.
            int count = (int) Math.ceil(((max - min) / (10 * 32)) * 10);
            Log.i("lyj", "-----------max:" + max + ", min:" + min + ", count:" + count);
            gridCount = gridCount + count;
            rangeBounds[i][0] = max;
            rangeBounds[i][1] = min;
        }
        for (int i = 0; i < rangeBounds.length; i++) {
            float tempScale = (rangeBounds[i][0] - rangeBounds[i][1]) * unitsPerSample;
            if (tempScale > 20) {
                rangeBounds[i][0] = rangeBounds[i][1] + 20 * 32;
            } else if (tempScale < 5) {
                rangeBounds[i][0] = rangeBounds[i][1] + 5 * 32;
            }
        }
        viewHeight = getMeasuredHeight();
        float totalScale = 0;
        for (int i = 0; i < rangeBounds.length; i++) {

            if (i < 6) {
                totalScale = totalScale + (rangeBounds[i][0] - rangeBounds[i][1]) * unitsPerSample;
            } else {
                float ast = (rangeBounds[i][0] - rangeBounds[i][1]) * unitsPerSample;
            }

        }
        for (int i = 0; i < scaleOptions.length; ++i) {
            if (scaleOptions[i] * totalScale <= viewHeight / smallBoxSize) {
                amplitudeScale = scaleOptions[i];
                break;
            }
            Log.i("lyj", "impropriate scale");
        }
        rowHeight = (viewHeight - (amplitudeScale * totalScale) * smallBoxSize) / 7;//新行高
        Log.i("lyj", "---------height:" + viewHeight);
    }


    private void drawCalibration(Canvas canvas) {
        paint.setColor(gridColor);
        paint.setStyle(Paint.Style.STROKE);
        // The pulse sits at the left edge, six boxes above the view bottom.
        drawPulse(aVFX, getMeasuredHeight() - smallBoxSize*6, amplitudeScale, canvas);
    }

    /**
     * Flat from 1 to 3 boxes right of x, then up by 10*amp boxes, across 2 boxes, back down, and
     * flat to 7 boxes; with amp 1 and 10 px boxes the step is 100 px tall.
     */
    private void drawPulse(float x, float y, float amp, Canvas canvas) {
        Path path = new Path();
        path.moveTo(x + smallBoxSize * 1, y);
        path.lineTo(x + smallBoxSize * 3, y);
        path.lineTo(x + smallBoxSize * 3, y - (smallBoxSize * 10) * amp);
        path.lineTo(x + smallBoxSize * 5, y - (smallBoxSize * 10) * amp);
        path.lineTo(x + smallBoxSize * 5, y);
        path.lineTo(x + smallBoxSize * 7, y);
        canvas.drawPath(path, paint);
    }

    private void clearCanvas(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
    }

    /**
     * A value v maps to baseY - v*px, where px = smallBoxSize * unitsPerSample * amplitudeScale.
     * Lead I's baseline therefore sits max*px below y = rowHeight, so its band top is exactly
     * rowHeight.
     */
    private void layoutLeads() {
        float marginLeft = 0;
        float marginTop = rowHeight;
        leadIX = marginLeft;
        leadIBaseY = marginTop + rangeBounds[0][0] * smallBoxSize * unitsPerSample * amplitudeScale;
        leadIWaveX = leadIX;
        leadIIX = marginLeft;
        // Previous baseline plus the gap, plus this lead's maximum and the previous lead's negated
        // minimum, leaving exactly rowHeight between the previous band's bottom and this band's
        // top.
        leadIIBaseY = leadIBaseY + marginTop + (rangeBounds[1][0] - rangeBounds[0][1]) * smallBoxSize * unitsPerSample * amplitudeScale;
        leadIIWaveX = leadIIX;
        leadIIIX = marginLeft;
        leadIIIBaseY = leadIIBaseY + marginTop +  (rangeBounds[2][0] - rangeBounds[1][1]) * smallBoxSize * unitsPerSample * amplitudeScale;
        leadIIIWaveX = leadIIIX;
        aVRX = marginLeft;
        aVRBaseY = leadIIIBaseY + marginTop +  (rangeBounds[3][0] - rangeBounds[2][1]) * smallBoxSize * unitsPerSample * amplitudeScale;
        aVRWaveX = aVRX;
        aVLX = marginLeft;
        aVLBaseY = aVRBaseY + marginTop +  (rangeBounds[4][0] - rangeBounds[3][1]) * smallBoxSize * unitsPerSample * amplitudeScale;
        aVLWaveX = aVLX;
        aVFX = marginLeft;
        aVFBaseY = aVLBaseY + marginTop +  (rangeBounds[5][0] - rangeBounds[4][1]) * smallBoxSize * unitsPerSample * amplitudeScale;
        // Dividing by 320 and multiplying by 10 equals multiplying by unitsPerSample, so this is
        // the aVF band's lower edge.
        bottomY = aVFBaseY - (rangeBounds[5][1] / (32 * 10)) * 10 * smallBoxSize * amplitudeScale;
    }


    public void drawLeadLabels(Canvas canvas) {
        paint.setColor(textColor);
        paint.setTextSize(smallBoxSize * 3.5f);
        // Labels sit 7 boxes in from the left and 3 boxes above the lower edge of each band's
        // range.
        float offsetX = (int) (smallBoxSize * 7);
        float offsetY = (int) (smallBoxSize * 3);
        canvas.drawText("I", leadIX + offsetX, leadIBaseY - rangeBounds[0][1] * unitsPerSample * smallBoxSize * amplitudeScale - offsetY, paint);
        canvas.drawText("II", leadIIX + offsetX, leadIIBaseY - rangeBounds[1][1] * unitsPerSample * smallBoxSize * amplitudeScale - offsetY, paint);
        canvas.drawText("III", leadIIIX + offsetX, leadIIIBaseY - rangeBounds[2][1] * unitsPerSample * smallBoxSize * amplitudeScale - offsetY, paint);
        canvas.drawText("aVR", aVRX + offsetX, aVRBaseY - rangeBounds[3][1] * unitsPerSample * smallBoxSize * amplitudeScale - offsetY, paint);
        canvas.drawText("aVL", aVLX + offsetX, aVLBaseY - rangeBounds[4][1] * unitsPerSample * smallBoxSize * amplitudeScale - offsetY, paint);
        canvas.drawText("aVF", aVFX + offsetX, aVFBaseY - rangeBounds[5][1] * unitsPerSample * smallBoxSize * amplitudeScale - offsetY, paint);

    }
}
