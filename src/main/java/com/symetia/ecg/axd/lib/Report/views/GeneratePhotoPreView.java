/*
 * Renders a full-page 12-lead ECG report preview onto a fixed 2376 × 1680 pixel canvas: a header
 * of patient and measurement text, six limb-lead traces in the left column, six chest-lead traces
 * in the right column, a full-width lead II rhythm strip, calibration pulses and a footer.
 * setPrintData must run first. It resizes the view and stores the channel extents and point lists,
 * clamps those extents and derives row gaps, computes each trace's baseline and column, converts
 * the samples into line-segment buffers, and then calls invalidate. onDraw fills the white
 * background and draws the logo on every pass, but draws traces, labels, pulses and text only once
 * layoutPrepared is set. The layout fields, channelData (which the scaling step overwrites in
 * place) and the thirteen point buffers with their counters are the state these steps share.
 */
package com.symetia.ecg.axd.lib.Report.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.symetia.ecg.axd.lib.Report.bean.PrintBeanInfo;
import com.symetia.ecg.axd.lib.collect.bean.EffectivePointData;

import heartrate.tools.Point2;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Overrides setPrintData from GeneratePhotoPreBaseView, so callers can hand report data to it
 * through the base type.
 */
public class GeneratePhotoPreView extends GeneratePhotoPreBaseView {

    /**
     * Pixel size of one small grid cell. Page height (35 × 6 cells), footer, margins, the
     * raw-to-pixel conversion and the calibration pulse are all multiples of it, while the 2376 px
     * width and the 246 px header are fixed.
     */
    private float gridSize = 8;
    /**
     * Set to 160 px (20 cells) in setPrintData. It is the height of the band below the six-row
     * lead area that holds the rhythm strip; extraSpaceLimb centers the strip inside it.
     */
    private float topMargin;
    /**
     * Height left for the six stacked rows: 1680 − 40 − 246 − 160 = 1234 px. It is also the offset
     * below the header where the rhythm band starts.
     */
    private float extraSpaceBottom;
    /**
     * 80 px (10 cells). The left column and the rhythm strip start here, and the calibration
     * pulses are drawn inside this margin.
     */
    private float leftMargin;
    /**
     * Subtracted from the usable width when sizing the sample count; half of it shifts the right
     * column to the right.
     */
    private float labelWidth = 42;
    /**
     * Y where the lead area begins. It also serves as the 95-unit reference height for scaling the
     * header text.
     */
    private float headerHeight = 246;
    /**
     * floor(8 × 5) = 40 px at the bottom of the page; footer text sits 0.4 of this height above
     * the bottom edge.
     */
    private float footerHeight = (int) Math.floor(gridSize * 5);
    /**
     * Gap between the six limb rows, computed in getTopScaleAndBottomScale; extraSpaceBottomSix is
     * the same gap for the chest rows.
     */
    private float extraSpaceTopSix;
    private float extraSpaceBottomSix;
    /**
     * Half of the rhythm band that lead II's span leaves empty, so adding it centers the strip
     * vertically in that band.
     */
    private float extraSpaceLimb;
    /**
     * Vertical gain multipliers: index 0 applies to the limb leads (channels 0–5) and index 1 to
     * the chest leads (channels 6–11). getTopScaleAndBottomScale sets both to 1.
     */
    private float[] leadScales = new float[2];
    /**
     * Vertical gain for the rhythm strip only.
     */
    private float limbIIScale = 1;
    private float[] amplitudeGains = {2, 1, 1f / 2};
    /**
     * 1/32. Raw amplitude times this gives grid cells, so 320 raw units = 10 cells = 80 px at
     * gridSize 8. The "/320 * 2 * 5" in the layout code is the same factor.
     */
    private float unitScale = 0.03125f;
    /**
     * Pixels added to every header-text y position.
     */
    private int textBaseline = 20;
    private List<EffectivePointData> effectivePoints;
    /**
     * Y at which aVF's lower extent lands; v6LabelY is the same for V6.
     */
    private float aVFLabelY;
    private float v6LabelY;
    /**
     * Copy of leadIIRhythmY, used as the baseline of the rhythm calibration pulse.
     */
    private float rhythmBaseY;
    private Paint paint;
    /**
     * Column x origins and row baselines for the traces, filled by computeLeadLayout. Its chained
     * assignments make every limb-lead x equal originX and every chest-lead x equal v1ColumnX; the
     * *AnchorX fields hold these same values.
     */
    float leadIColumnX;
    float leadIIColumnX;
    float v5ColumnX;
    float leadIIIColumnX;
    float v6ColumnX;
    float v6AnchorX;
    float leadIRowY;
    float leadIIRowY;
    float leadIIColumnAnchorX;
    float leadIIIRowY;
    float aVRAnchorX;
    float aVRColumnAnchorX;
    float aVRRowY;
    float aVLAnchorX;
    float aVLColumnX;
    float aVLRowY;
    float aVFAnchorX;
    float aVFColumnX;
    float leadIIIAnchorX;
    float aVFRowY;
    float v1AnchorX;
    float v4ColumnX;
    float v1ColumnX;
    float v4RowY;
    float v1RowY;
    float v2AnchorX;
    float v5RowY;
    float v2ColumnX;
    float v6RowY;
    float v2RowY;
    float v3AnchorX;
    float v3ColumnAnchorX;
    float v3RowY;
    float leadIIAnchorX;
    float leadIIRhythmX;
    float leadIIRhythmY;
    float v4AnchorX;
    float v5AnchorX;

    // 导联的点数量
    private int leadIPointCount;
    /**
     * Like leadIPointCount, each counter holds the number of floats written, not the number of
     * points: n points occupy 4n − 2 floats.
     */
    private int leadIIPointCount;
    private int leadIIIPointCount;
    private int aVRPointCount;
    private int aVLPointCount;
    private int aVFPointCount;
    private int v1PointCount;
    private int v2PointCount;
    private int v3PointCount;
    private int v4PointCount;
    private int v5PointCount;
    private int v6PointCount;
    private int rhythmPointCount;

    // 导联的缓冲区
    private float[] leadIBuffer;
    /**
     * Flat x0,y0,x1,y1 arrays for Canvas.drawLines. Every point after the first is stored twice,
     * so consecutive groups of four floats join into one polyline.
     */
    private float[] leadIIBuffer;
    private float[] leadIIIBuffer;
    private float[] aVRBuffer;
    private float[] aVLBuffer;
    private float[] aVFBuffer;
    private float[] v1Buffer;
    private float[] v2Buffer;
    private float[] v3Buffer;
    private float[] v4Buffer;
    private float[] v5Buffer;
    private float[] v6Buffer;
    private float[] rhythmBuffer;

    /**
     * Left edge of the left column; computeLeadLayout sets it to leftMargin.
     */
    float originX;
    /**
     * One row per channel. [0] is the top and [1] the bottom of the channel's raw amplitude range,
     * as the layout math uses them, and [2] sizes that channel's segment buffer.
     */
    private float[][] channelData;
    /**
     * False until setPrintData runs. Until then onDraw skips every step that reads the buffers,
     * the layout fields or printInfo.
     */
    private boolean layoutPrepared;
    private PrintBeanInfo printInfo;

    public GeneratePhotoPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
    }

    public GeneratePhotoPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public GeneratePhotoPreView(Context context) {
        super(context);
        paint = new Paint();
    }

    /**
     * The order of the calls matters. Sizing must come first because margins are read back from
     * the layout params. Scaling must precede layout, and layout must precede buffer filling,
     * since sample y values are offsets from the computed baselines.
     */
    @Override
    public void setPrintData(List<EffectivePointData> effectivePoints, float[][] channelData, PrintBeanInfo printInfo) {
        layoutPrepared = true;
        // Fixes the canvas at 2376 × 1680 px (35 × 6 cells of 8 px). The view must already have
        // LayoutParams, because resizeLayout writes into getLayoutParams().
        resizeLayout(2376, 35 * gridSize * 6);
        topMargin = (int) Math.floor(gridSize * 5 * 4);
        // Reads back the height just set: 1680 − 40 − 246 − 160 = 1234.
        extraSpaceBottom = getLayoutParams().height - footerHeight - headerHeight - topMargin;
        leftMargin = gridSize * 10;
        this.effectivePoints = effectivePoints;
        this.channelData = channelData;
        this.printInfo = printInfo;

        // Clamps the channelData extents and sets leadScales and the row gaps that
        // computeLeadLayout reads.
        getTopScaleAndBottomScale();
        computeLeadLayout();

        // Usable width 2376 − 42 − 80 = 2254 px is 281.75 cells; at 25 cells per 500 samples that
        // is 5635 samples after flooring. Dividing by one object's data length gives the number of
        // objects, e.g. 5635 / 500 → 11. The list must not be empty because of get(0).
        int targetCount = (int) Math.floor(Math.floor((getLayoutParams().width - labelWidth - leftMargin) / gridSize / 25f * 500) / effectivePoints.get(0).getObjectDataLength());

        // Halving here and doubling at the call below rounds an odd count down to even: 11 → 5 →
        // 10 objects.
        targetCount /= 2;

        Log.i("blb", "----------target length:" + targetCount + ", object length:" + effectivePoints.get(0).getObjectDataLength());

        fillWaveBuffers(effectivePoints, targetCount * 2);

        // Schedules onDraw so the new buffers are painted.
        invalidate();

        Log.i("blb", "-----------width:" + getLayoutParams().width + ", height:" + getLayoutParams().height);
    }

    // 填充波形点坐标
    private void fillWaveBuffers(List<EffectivePointData> effectivePoints, int targetCount) {

        // Logs each channel's [2] value, which sizes its buffer below.
        for (int i = 0; i < channelData.length; i++) {
            Log.i("lyj", "------effective length:" + channelData[i][2]);
        }

        // Each buffer holds (ceil(channelData[i][2]) + 50) × 4 floats. Since n points need 4n − 2
        // floats, a lead can take at most ceil([2]) + 50 points across all objects before writes
        // run past the array.
        leadIPointCount = 0;
        leadIBuffer = null;
        leadIBuffer = new float[((int) Math.ceil(channelData[0][2]) + 50) * 4];

        leadIIPointCount = 0;
        leadIIBuffer = null;
        leadIIBuffer = new float[((int) Math.ceil(channelData[1][2]) + 50) * 4];

        leadIIIPointCount = 0;
        leadIIIBuffer = null;
        leadIIIBuffer = new float[((int) Math.ceil(channelData[2][2]) + 50) * 4];

        aVRPointCount = 0;
        aVRBuffer = null;
        aVRBuffer = new float[((int) Math.ceil(channelData[3][2]) + 50) * 4];
        Log.i("blb", "----------avr length:" + channelData[3][2]);

        aVLPointCount = 0;
        aVLBuffer = null;
        aVLBuffer = new float[((int) Math.ceil(channelData[4][2]) + 50) * 4];

        aVFPointCount = 0;
        aVFBuffer = null;
        aVFBuffer = new float[((int) Math.ceil(channelData[5][2]) + 50) * 4];

        v1PointCount = 0;
        v1Buffer = null;
        v1Buffer = new float[((int) Math.ceil(channelData[6][2]) + 50) * 4];

        v2PointCount = 0;
        v2Buffer = null;
        v2Buffer = new float[((int) Math.ceil(channelData[7][2]) + 50) * 4];

        v3PointCount = 0;
        v3Buffer = null;
        v3Buffer = new float[((int) Math.ceil(channelData[8][2]) + 50) * 4];

        v4PointCount = 0;
        v4Buffer = null;
        v4Buffer = new float[((int) Math.ceil(channelData[9][2]) + 50) * 4];

        v5PointCount = 0;
        v5Buffer = null;
        v5Buffer = new float[((int) Math.ceil(channelData[10][2]) + 50) * 4];

        v6PointCount = 0;
        v6Buffer = null;
        v6Buffer = new float[((int) Math.ceil(channelData[11][2]) + 50) * 4];

        rhythmPointCount = 0;
        rhythmBuffer = null;
        // Sized from channel 1 because it is filled from lead II's points.
        rhythmBuffer = new float[((int) Math.ceil(channelData[1][2]) + 50) * 4];

        // Takes at most targetCount objects from the front of the list, e.g. 30 objects with a
        // target of 10 uses the first 10.
        int count = effectivePoints.size() > targetCount ? targetCount : effectivePoints.size();
        for (int i = 0; i < count; i++) {
            EffectivePointData objectPoint = effectivePoints.get(i);

            List<Point2> guideOneData = objectPoint.getOneGuideData();
            for (int j = 0; j < guideOneData.size(); j++) {
                Point2 tempPoint = guideOneData.get(j);
                Log.e("tempPoint.getY()", tempPoint.getPosY() + "");
                // The first point is written once and later points twice, giving x0 y0 x1 y1 x1 y1
                // x2 y2 …, in which each group of four is one segment. Three points yield 10
                // floats: two segments plus a trailing start point.
                if (leadIPointCount == 0) {
                    leadIBuffer[leadIPointCount] = tempPoint.getPosX() + originX;
                    // Baseline minus posY / 32 × 8 × gain: posY 320 lands 80 px above the
                    // baseline, and negative values fall below it.
                    leadIBuffer[leadIPointCount + 1] = leadIRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];
                    leadIPointCount += 2;
                } else {
                    leadIBuffer[leadIPointCount] = tempPoint.getPosX() + originX;
                    leadIBuffer[leadIPointCount + 1] = leadIRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];

                    leadIBuffer[leadIPointCount + 2] = tempPoint.getPosX() + originX;
                    leadIBuffer[leadIPointCount + 3] = leadIRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];
                    leadIPointCount += 4;
                }
            }

            // Lead II points feed both the lead II panel and the rhythm strip. They share the same
            // x but use different origins (leadIIColumnX vs leadIIRhythmX), different baselines
            // and different gains (leadScales[0] vs limbIIScale).
            List<Point2> guideTwoData = objectPoint.getTwoGuideData();
            for (int j = 0; j < guideTwoData.size(); j++) {
                Point2 tempPoint = guideTwoData.get(j);
                if (leadIIPointCount == 0) {
                    leadIIBuffer[leadIIPointCount] = tempPoint.getPosX() + leadIIColumnX;
                    leadIIBuffer[leadIIPointCount + 1] = leadIIRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];
                    leadIIPointCount += 2;

                    rhythmBuffer[rhythmPointCount] = tempPoint.getPosX() + leadIIRhythmX;
                    rhythmBuffer[rhythmPointCount + 1] = leadIIRhythmY - tempPoint.getPosY() * unitScale * gridSize * limbIIScale;
                    rhythmPointCount += 2;
                } else {
                    leadIIBuffer[leadIIPointCount] = tempPoint.getPosX() + leadIIColumnX;
                    leadIIBuffer[leadIIPointCount + 1] = leadIIRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];

                    leadIIBuffer[leadIIPointCount + 2] = tempPoint.getPosX() + leadIIColumnX;
                    leadIIBuffer[leadIIPointCount + 3] = leadIIRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];
                    leadIIPointCount += 4;

                    rhythmBuffer[rhythmPointCount] = tempPoint.getPosX() + leadIIRhythmX;
                    rhythmBuffer[rhythmPointCount + 1] = leadIIRhythmY - tempPoint.getPosY() * unitScale * gridSize * limbIIScale;

                    rhythmBuffer[rhythmPointCount + 2] = tempPoint.getPosX() + leadIIRhythmX;
                    rhythmBuffer[rhythmPointCount + 3] = leadIIRhythmY - tempPoint.getPosY() * unitScale * gridSize * limbIIScale;

                    rhythmPointCount += 4;
                }

            }

            List<Point2> guideThreeData = objectPoint.getThreeGuideData();
            for (int j = 0; j < guideThreeData.size(); j++) {
                Point2 tempPoint = guideThreeData.get(j);
                if (leadIIIPointCount == 0) {
                    leadIIIBuffer[leadIIIPointCount] = tempPoint.getPosX() + leadIIIColumnX;
                    leadIIIBuffer[leadIIIPointCount + 1] = leadIIIRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];
                    leadIIIPointCount += 2;
                } else {
                    leadIIIBuffer[leadIIIPointCount] = tempPoint.getPosX() + leadIIIColumnX;
                    leadIIIBuffer[leadIIIPointCount + 1] = leadIIIRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];

                    leadIIIBuffer[leadIIIPointCount + 2] = tempPoint.getPosX() + leadIIIColumnX;
                    leadIIIBuffer[leadIIIPointCount + 3] = leadIIIRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];
                    leadIIIPointCount += 4;
                }
            }

            List<Point2> avrGuideData = objectPoint.getAVRGuideData();
            for (int j = 0; j < avrGuideData.size(); j++) {
                Point2 tempPoint = avrGuideData.get(j);
                if (aVRPointCount == 0) {
                    aVRBuffer[aVRPointCount] = tempPoint.getPosX() + aVRColumnAnchorX;
                    aVRBuffer[aVRPointCount + 1] = aVRRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];
                    aVRPointCount += 2;
                } else {
                    aVRBuffer[aVRPointCount] = tempPoint.getPosX() + aVRColumnAnchorX;
                    aVRBuffer[aVRPointCount + 1] = aVRRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];

                    aVRBuffer[aVRPointCount + 2] = tempPoint.getPosX() + aVRColumnAnchorX;
                    aVRBuffer[aVRPointCount + 3] = aVRRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];
                    aVRPointCount += 4;
                }
            }

            List<Point2> avlGuideData = objectPoint.getAVLGuideData();
            for (int j = 0; j < avlGuideData.size(); j++) {
                Point2 tempPoint = avlGuideData.get(j);
                if (aVLPointCount == 0) {
                    aVLBuffer[aVLPointCount] = tempPoint.getPosX() + aVLColumnX;
                    aVLBuffer[aVLPointCount + 1] = aVLRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];
                    aVLPointCount += 2;
                } else {
                    aVLBuffer[aVLPointCount] = tempPoint.getPosX() + aVLColumnX;
                    aVLBuffer[aVLPointCount + 1] = aVLRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];

                    aVLBuffer[aVLPointCount + 2] = tempPoint.getPosX() + aVLColumnX;
                    aVLBuffer[aVLPointCount + 3] = aVLRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];
                    aVLPointCount += 4;
                }
            }

            List<Point2> avfGuideData = objectPoint.getAVFGuideData();
            for (int j = 0; j < avfGuideData.size(); j++) {
                Point2 tempPoint = avfGuideData.get(j);
                if (aVFPointCount == 0) {
                    aVFBuffer[aVFPointCount] = tempPoint.getPosX() + aVFColumnX;
                    aVFBuffer[aVFPointCount + 1] = aVFRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];
                    aVFPointCount += 2;
                } else {
                    aVFBuffer[aVFPointCount] = tempPoint.getPosX() + aVFColumnX;
                    aVFBuffer[aVFPointCount + 1] = aVFRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];

                    aVFBuffer[aVFPointCount + 2] = tempPoint.getPosX() + aVFColumnX;
                    aVFBuffer[aVFPointCount + 3] = aVFRowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[0];
                    aVFPointCount += 4;
                }
            }

            // Chest leads use leadScales[1] and the right-column x positions.
            List<Point2> v1GuideData = objectPoint.getV1GuideData();
            for (int j = 0; j < v1GuideData.size(); j++) {
                Point2 tempPoint = v1GuideData.get(j);
                if (v1PointCount == 0) {
                    v1Buffer[v1PointCount] = tempPoint.getPosX() + v1ColumnX;
                    v1Buffer[v1PointCount + 1] = v1RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];
                    v1PointCount += 2;
                } else {
                    v1Buffer[v1PointCount] = tempPoint.getPosX() + v1ColumnX;
                    v1Buffer[v1PointCount + 1] = v1RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];

                    v1Buffer[v1PointCount + 2] = tempPoint.getPosX() + v1ColumnX;
                    v1Buffer[v1PointCount + 3] = v1RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];
                    v1PointCount += 4;
                }

            }

            List<Point2> v2GuideData = objectPoint.getV2GuideData();
            for (int j = 0; j < v2GuideData.size(); j++) {
                Point2 tempPoint = v2GuideData.get(j);
                if (v2PointCount == 0) {
                    v2Buffer[v2PointCount] = tempPoint.getPosX() + v2ColumnX;
                    v2Buffer[v2PointCount + 1] = v2RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];
                    v2PointCount += 2;
                } else {
                    v2Buffer[v2PointCount] = tempPoint.getPosX() + v2ColumnX;
                    v2Buffer[v2PointCount + 1] = v2RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];

                    v2Buffer[v2PointCount + 2] = tempPoint.getPosX() + v2ColumnX;
                    v2Buffer[v2PointCount + 3] = v2RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];
                    v2PointCount += 4;
                }
            }

            List<Point2> v3GuideData = objectPoint.getV3GuideData();
            for (int j = 0; j < v3GuideData.size(); j++) {
                Point2 tempPoint = v3GuideData.get(j);
                if (v3PointCount == 0) {
                    v3Buffer[v3PointCount] = tempPoint.getPosX() + v3ColumnAnchorX;
                    v3Buffer[v3PointCount + 1] = v3RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];
                    v3PointCount += 2;
                } else {
                    v3Buffer[v3PointCount] = tempPoint.getPosX() + v3ColumnAnchorX;
                    v3Buffer[v3PointCount + 1] = v3RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];

                    v3Buffer[v3PointCount + 2] = tempPoint.getPosX() + v3ColumnAnchorX;
                    v3Buffer[v3PointCount + 3] = v3RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];
                    v3PointCount += 4;
                }
            }

            List<Point2> v4GuideData = objectPoint.getV4GuideData();
            for (int j = 0; j < v4GuideData.size(); j++) {
                Point2 tempPoint = v4GuideData.get(j);
                if (v4PointCount == 0) {
                    v4Buffer[v4PointCount] = tempPoint.getPosX() + v4ColumnX;
                    v4Buffer[v4PointCount + 1] = v4RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];
                    v4PointCount += 2;
                } else {
                    v4Buffer[v4PointCount] = tempPoint.getPosX() + v4ColumnX;
                    v4Buffer[v4PointCount + 1] = v4RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];

                    v4Buffer[v4PointCount + 2] = tempPoint.getPosX() + v4ColumnX;
                    v4Buffer[v4PointCount + 3] = v4RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];
                    v4PointCount += 4;
                }
            }

            List<Point2> v5GuideData = objectPoint.getV5GuideData();
            for (int j = 0; j < v5GuideData.size(); j++) {
                Point2 tempPoint = v5GuideData.get(j);
                if (v5PointCount == 0) {
                    v5Buffer[v5PointCount] = tempPoint.getPosX() + v5ColumnX;
                    v5Buffer[v5PointCount + 1] = v5RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];
                    v5PointCount += 2;
                } else {
                    v5Buffer[v5PointCount] = tempPoint.getPosX() + v5ColumnX;
                    v5Buffer[v5PointCount + 1] = v5RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];

                    v5Buffer[v5PointCount + 2] = tempPoint.getPosX() + v5ColumnX;
                    v5Buffer[v5PointCount + 3] = v5RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];
                    v5PointCount += 4;
                }
            }

            List<Point2> v6GuideData = objectPoint.getV6GuideData();
            for (int j = 0; j < v6GuideData.size(); j++) {
                Point2 tempPoint = v6GuideData.get(j);
                if (v6PointCount == 0) {
                    v6Buffer[v6PointCount] = tempPoint.getPosX() + v6ColumnX;
                    v6Buffer[v6PointCount + 1] = v6RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];
                    v6PointCount += 2;
                } else {
                    v6Buffer[v6PointCount] = tempPoint.getPosX() + v6ColumnX;
                    v6Buffer[v6PointCount + 1] = v6RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];

                    v6Buffer[v6PointCount + 2] = tempPoint.getPosX() + v6ColumnX;
                    v6Buffer[v6PointCount + 3] = v6RowY - tempPoint.getPosY() * unitScale * gridSize * leadScales[1];
                    v6PointCount += 4;
                }
            }

        }

        // Logs the x,y pair at every fourth float among the first 500. This reads up to index 500,
        // so leadIBuffer needs at least 501 floats, i.e. ceil(channelData[0][2]) of at least 76.
        for (int i = 0; i < 500; i++) {
            if (i % 4 == 0) {
                Log.i("lyj", "------get x:" + leadIBuffer[i] + ", y:" + leadIBuffer[i + 1]);

            }
        }

    }

    // 导联布局参数
    private void computeLeadLayout() {
        // The left column starts at the left margin.
        originX = leftMargin;
        float xTemp = extraSpaceTopSix;
        // Places lead I's baseline so its top extent [0][0] lands one gap below the header, e.g.
        // gap 100 and [0][0] = 320 → 100 + 80 + 246 = 426.
        leadIRowY = xTemp + (channelData[0][0] * gridSize * unitScale * leadScales[0]) +
                headerHeight;

        leadIIColumnX = leadIColumnX = originX;
        // Row II baseline is two gaps, plus lead I's full span, plus lead II's top extent,
        // measured below the header; row III extends the same sum with a third gap.
        leadIIRowY = xTemp * 2 +
                (((channelData[0][0] - channelData[0][1]) + channelData[1][0]) / 320 * 2 * 5 * gridSize * leadScales[0])
                + headerHeight;

        leadIIIColumnX = leadIIColumnAnchorX = leadIIColumnX;
        leadIIIRowY = xTemp * 3 +
                (((channelData[0][0] - channelData[0][1]) + channelData[1][0] - channelData[1][1] + channelData[2][0]) / 320 * 2 * 5 * gridSize * leadScales[0])
                + headerHeight;

        aVRColumnAnchorX = leadIIIAnchorX = leadIIIColumnX;
        // From aVR on, each baseline is the previous baseline plus the previous lower extent
        // (−[i−1][1] scaled), a gap and the new top extent. For example, previous [1] = −160, new
        // [0] = 320 and gap 100 add 40 + 100 + 80 = 220 px.
        aVRRowY = leadIIIRowY + xTemp + (channelData[3][0] - channelData[2][1]) / 320 * 2 * 5 * gridSize * leadScales[0];
        aVLColumnX = aVRAnchorX = aVRColumnAnchorX;
        aVLRowY = aVRRowY + xTemp + (channelData[4][0] - channelData[3][1]) / 320 * 2 * 5 * gridSize * leadScales[0];
        aVFColumnX = aVLAnchorX = aVLColumnX;
        aVFRowY = aVLRowY + xTemp + (channelData[5][0] - channelData[4][1]) / 320 * 2 * 5 * gridSize * leadScales[0];
        aVFAnchorX = aVFColumnX;
        // Right column x: (2376 − 80) / 2 + 21 + 80 = 1249.
        v1ColumnX = (getLayoutParams().width - leftMargin) / 2 + labelWidth / 2 + leftMargin;
        float extraYTemp = extraSpaceBottomSix;
        // Chest rows stack like the limb rows, but with extraSpaceBottomSix gaps and
        // leadScales[1].
        v1RowY = extraYTemp + (channelData[6][0] / 320 * 2 * 5 * gridSize * leadScales[1]) +
                headerHeight;

        v2ColumnX = v1AnchorX = v1ColumnX;
        v2RowY = v1RowY + extraYTemp + (channelData[7][0] - channelData[6][1]) / 320 * 2 * 5 * gridSize * leadScales[1];

        v3ColumnAnchorX = v2AnchorX = v2ColumnX;
        v3RowY = v2RowY + extraYTemp + (channelData[8][0] - channelData[7][1]) / 320 * 2 * 5 * gridSize * leadScales[1];
        v4ColumnX = v3AnchorX = v3ColumnAnchorX;
        v4RowY = v3RowY + extraYTemp + (channelData[9][0] - channelData[8][1]) / 320 * 2 * 5 * gridSize * leadScales[1];
        v5ColumnX = v4AnchorX = v4ColumnX;
        v5RowY = v4RowY + extraYTemp + (channelData[10][0] - channelData[9][1]) / 320 * 2 * 5 * gridSize * leadScales[1];
        v6ColumnX = v5AnchorX = v5ColumnX;
        v6RowY = v5RowY + extraYTemp + (channelData[11][0] - channelData[10][1]) / 320 * 2 * 5 * gridSize * leadScales[1];
        v6AnchorX = v6ColumnX;
        // The trace's lower extent, at baseline − [i][1] scaled.
        aVFLabelY = aVFRowY - channelData[5][1] / 320 * 2 * 5 * gridSize * leadScales[0];
        v6LabelY = v6RowY - channelData[11][1] / 320 * 2 * 5 * gridSize * leadScales[1];

        leadIIRhythmX = leftMargin;
        // The rhythm band starts at 246 + 1234 = 1480; adding extraSpaceLimb and the top extent
        // gives the baseline, e.g. 1480 + 40 + 320 / 32 × 8 = 1600.
        leadIIRhythmY = headerHeight + extraSpaceBottom + extraSpaceLimb +
                channelData[1][0] * unitScale * gridSize * limbIIScale;

        leadIIAnchorX = leadIIRhythmX;
        rhythmBaseY = leadIIRhythmY;
    }

    // 计算标定信号的波高缩放
    private void getTopScaleAndBottomScale() {
        // Clamps each channel's span ([0] − [1]) / 32 into 5..20 cells by moving [0], e.g. a raw
        // span of 1200 (37.5 cells) becomes [1] + 640 and a span of 96 (3 cells) becomes [1] +
        // 160. This writes into the caller's array.
        for (int i = 0; i < channelData.length; i++) {
            float xxTemp = (channelData[i][0] - channelData[i][1]) * unitScale;
            if (xxTemp > 20) {
                channelData[i][0] = channelData[i][1] + 640;
            } else if (xxTemp < 5) {
                channelData[i][0] = channelData[i][1] + 160;
            }
        }

        float topHeight = 0;
        float bottomHeight = 0;

        // Sums the spans in cells separately for channels 0–5 and channels 6 onward.
        for (int i = 0; i < channelData.length; i++) {
            if (i < 6) {
                topHeight += (channelData[i][0] - channelData[i][1]) * unitScale;
            } else {
                bottomHeight += (channelData[i][0] - channelData[i][1]) * unitScale;
            }
        }

        leadScales[0] = 1;
        leadScales[1] = 1;
        float top = extraSpaceBottom;
        // Splits the height left after six rows into seven gaps, e.g. spans of 10 cells each:
        // (1234 − 60 × 8) / 7 ≈ 107.7 px. With six channels clamped to at most 20 cells, the gap
        // stays at least (1234 − 960) / 7 ≈ 39.1.
        extraSpaceTopSix = (top - topHeight * leadScales[0] * gridSize) / 7;
        extraSpaceBottomSix = (top - bottomHeight * leadScales[1] * gridSize) / 7;
        // (160 − span × 8) / 2: a span of 10 gives 40 px above and below, and the maximum span of
        // 20 fills the band with no gap.
        extraSpaceLimb = (topMargin - limbIIScale * (channelData[1][0] - channelData[1][1]) * unitScale * gridSize) / 2;

        Log.i("blb", "-------finalScale:" + leadScales[0] + ", " + leadScales[1] + ", extra space top six:" + extraSpaceTopSix + ", extraspace bottom six:" + extraSpaceBottomSix);
    }

    // 重新调整布局大小
    private void resizeLayout(float realityWidth, float zhong) {
        // Mutates the existing params object and hands it back, so later getLayoutParams() reads
        // see the new size; both sides are rounded up to whole pixels.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = (int) Math.ceil(realityWidth);
        params.height = (int) Math.ceil(zhong);
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn first because it fills the canvas white, covering the previous frame.
        drawGrid(canvas);

        if (layoutPrepared) {
            drawWaveforms(canvas, paint);
            drawLeadLabels(canvas, paint);
            drawReferenceMarks(canvas, paint);
            drawReportText(canvas, paint);
        }

        // Drawn last so it sits on top of the header text.
        drawLogo(canvas);
    }

    private void drawReportText(Canvas canvas, Paint paint) {
        // Map a 792 × 95 design header onto the 2376 px width and the 246 px header: dividing by
        // the ratios turns x into 3x and y into about 2.59y, e.g. 138 → 414 and 30 → 77.7.
        float widthRatio = (float) 792 / getLayoutParams().width;
        float heightRatio = (float) 95 / headerHeight;
        // Called with this.paint from onDraw, so the reset also clears the stroke and anti-alias
        // settings left by earlier steps.
        this.paint.reset();
        paint.setTextSize(20);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // Footer baseline is 1680 − 16 = 1664. Items start at 0 %, 10 %, 20 % and 50 % of the
        // width; the version string sits at 80 % and 4 px higher.
        canvas.drawText("纸速: 25mm/s", 0, getLayoutParams().height - footerHeight * 0.4f, paint);

        canvas.drawText("灵敏度: 10mm/mv", getLayoutParams().width * .1f, getLayoutParams().height - footerHeight * 0.4f, paint);

        canvas.drawText("滤波: " + printInfo.getFilterData(), getLayoutParams().width * 0.2f, getLayoutParams().height - footerHeight * 0.4f, paint);

        canvas.drawText("采样频率: 500Hz", getLayoutParams().width * 0.5f, getLayoutParams().height - footerHeight * .4f, paint);

        canvas.drawText(printInfo.getVersionData() + "", getLayoutParams().width * 0.8f, getLayoutParams().height - footerHeight * 0.5f, paint);

        paint.setTextSize(32);
        paint.setColor(Color.BLACK);
        // The fractional constants are design units over 95 (or 792 for widths): 0.21052632 =
        // 20/95, so this baseline is 51.8 + 20 px.
        canvas.drawText(printInfo.getPrintTitle() + "", getLayoutParams().width * 0.4f, headerHeight * 0.21052632f + textBaseline, paint);

        paint.setTextSize(26);
        canvas.drawText("采集机构", 0, headerHeight * 0.21052632f + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));

        paint.setStyle(Paint.Style.FILL);
        // White boxes on the white page, spanning x 20/792–70/792 and y 30/95–40/95 of the header
        // in design units.
        canvas.drawRect(getLayoutParams().width * 0.025252525f, headerHeight * 0.31578946f + textBaseline, getLayoutParams().width * 0.08838384f, headerHeight * 0.42105263f, paint);

        paint.setColor(Color.BLACK);
        canvas.drawText(printInfo.getOrganizationName() + "", getLayoutParams().width * 0.029040404f, headerHeight * 0.43157893f + textBaseline, paint);
        paint.setTextSize(26);
        String day = "采集时间" + " :  " + printInfo.getCheckTime();
        Rect rect = new Rect();
        paint.getTextBounds(day, 0, day.length(), rect);
        // Right-aligned: page width minus the measured text width minus 20 px.
        canvas.drawText(day, getLayoutParams().width - (rect.right - rect.left) - 20, headerHeight * 0.36842105f + textBaseline, paint);

        paint.setTextSize(26);
        canvas.drawText("姓名", 0, headerHeight * 0.43157893f + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));

        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(getLayoutParams().width * 0.025252525f, headerHeight * 0.31578946f + textBaseline, getLayoutParams().width * 0.08838384f, headerHeight * 0.42105263f, paint);

        paint.setColor(Color.BLACK);
        canvas.drawText(printInfo.getName() + "", getLayoutParams().width * 0.029040404f, headerHeight * 0.43157893f + textBaseline, paint);
        canvas.drawText("性别", getLayoutParams().width * 0.09469697f, headerHeight * 0.43157893f + textBaseline, paint);

        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(getLayoutParams().width * 0.11742424f, headerHeight * 0.31578946f + textBaseline, getLayoutParams().width * 0.14520203f, headerHeight * 0.42105263f, paint);
        paint.setColor(Color.BLACK);
        // "1", compared ignoring case, prints 男; any other value prints 女.
        canvas.drawText(printInfo.getSex().equalsIgnoreCase("1") ? "男" : "女", getLayoutParams().width * 0.121212125f, headerHeight * 0.43157893f + textBaseline, paint);

        paint.setColor(Color.BLACK);
        canvas.drawText("年龄", getLayoutParams().width * 0.15151516f, headerHeight * 0.43157893f + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(138 / widthRatio, 30 / heightRatio + textBaseline, 160 / widthRatio, 40 / heightRatio, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(printInfo.getAge() + "", 141 / widthRatio, 41 / heightRatio + textBaseline, paint);
        paint.setColor(Color.BLACK);

        canvas.drawText("平均心率", 190 / widthRatio, 41 / heightRatio + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(228 / widthRatio, 30 / heightRatio + textBaseline, 290 / widthRatio, 40 / heightRatio, paint);
        paint.setColor(Color.BLACK);
        // Optional values are drawn only when non-null and non-empty, leaving the box blank
        // otherwise.
        if (printInfo.getAverageHeartRate() != null && !(printInfo.getAverageHeartRate().length() == 0)) {
            canvas.drawText(printInfo.getAverageHeartRate() + "bpm", 231 / widthRatio, 41 / heightRatio + textBaseline, paint);
        }

        paint.setColor(Color.BLACK);
        canvas.drawText("QT/QTc", 290 / widthRatio, headerHeight * 0.43157893f + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(330 / widthRatio, 30 / heightRatio + textBaseline, 360 / widthRatio, 40 / heightRatio, paint);
        paint.setColor(Color.BLACK);
        if (printInfo.getQT_QTc() != null && !(printInfo.getQT_QTc().length() == 0)) {
            canvas.drawText(printInfo.getQT_QTc() + " ", 335 / widthRatio, 41 / heightRatio + textBaseline, paint);
        }

        paint.setColor(Color.BLACK);
        canvas.drawText("参考意见", getLayoutParams().width * 0.5f, 41 / heightRatio + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(getLayoutParams().width * 0.55f, 30 / heightRatio + textBaseline, getLayoutParams().width * 0.85f, 64 / heightRatio, paint);
        paint.setColor(Color.BLACK);

        // Size 32 applies to the wrapped result text below; this.paint is the same object as paint
        // here.
        this.paint.setTextSize(32);

        String dadada = printInfo.getCheckResult();
        if (dadada != null && !(dadada.length() == 0)) {
            // Wraps the result text every 42 characters. Length 100 → count 2 → three chunks 0–42,
            // 42–84, 84–100; a length that is an exact multiple of 42 ends with an empty chunk.
            // Lines step 12 / heightRatio ≈ 31 px apart.
            int count = (dadada.length() / (12 * 3 + 6));
            for (int j = 0; j < count + 1; j++) {
                int fromIndex = j * (12 * 3 + 6);
                int endIndex = (j + 1) * (12 * 3 + 6);
                if (endIndex >= dadada.length()) {
                    endIndex = dadada.length();
                }
                String aaaaaa = dadada.substring(fromIndex, endIndex);
                canvas.drawText(aaaaaa, getLayoutParams().width * 0.415f, (37 + j * 12) / heightRatio + textBaseline, paint);
            }
        }

        paint.setColor(Color.BLACK);
        paint.setTextSize(26);

        canvas.drawText("注册ID", 0, 53 / heightRatio + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(33 / widthRatio, 42 / heightRatio + textBaseline, 160 / widthRatio, 52 / heightRatio, paint);
        paint.setColor(Color.BLACK);
        if (printInfo.getPhoneNumber() != null && !(printInfo.getPhoneNumber().length() == 0)) {
            canvas.drawText(printInfo.getPhoneNumber() + "", 36 / widthRatio, 53 / heightRatio + textBaseline, paint);
        }

        paint.setColor(Color.BLACK);
        canvas.drawText("QRS宽度", 190 / widthRatio, 53 / heightRatio + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(228 / widthRatio, 42 / heightRatio + textBaseline, 290 / widthRatio, 52 / heightRatio, paint);
        paint.setColor(Color.BLACK);
        if (printInfo.getQRSWaveWidth() != null && !(printInfo.getQRSWaveWidth().length() == 0)) {
            canvas.drawText(printInfo.getQRSWaveWidth() + "", 231 / widthRatio, 53 / heightRatio + textBaseline, paint);
        }

        paint.setColor(Color.BLACK);
        canvas.drawText("QTcd", 290 / widthRatio, 53 / heightRatio + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(330 / widthRatio, 42 / heightRatio + textBaseline, 360 / widthRatio, 52 / heightRatio, paint);
        paint.setColor(Color.BLACK);
        if (printInfo.getQTcd() != null && !(printInfo.getQTcd().length() == 0)) {
            canvas.drawText(printInfo.getQTcd() + "", 335 / widthRatio, 53 / heightRatio + textBaseline, paint);
        }

        paint.setColor(Color.BLACK);

        canvas.drawText("检查单号", 0, 65 / heightRatio + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(33 / widthRatio, 54 / heightRatio + textBaseline, 160 / widthRatio, 64 / heightRatio, paint);
        paint.setColor(Color.BLACK);
        if (printInfo.getCheckListNumber() != null && !(printInfo.getCheckListNumber().length() == 0)) {
            canvas.drawText(printInfo.getCheckListNumber() + "", 36 / widthRatio, 65 / heightRatio + textBaseline, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawText("P-R-T电轴", 189 / widthRatio, 65 / heightRatio + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(228 / widthRatio, 54 / heightRatio + textBaseline, 290 / widthRatio, 64 / heightRatio, paint);
        paint.setColor(Color.BLACK);
        if (printInfo.getP_R_T_Electric_Axis() != null && !(printInfo.getP_R_T_Electric_Axis().length() == 0)) {
            canvas.drawText(printInfo.getP_R_T_Electric_Axis() + " ", 231 / widthRatio, 65 / heightRatio + textBaseline, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawText("RV5/SV1", 290 / widthRatio, 65 / heightRatio + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(330 / widthRatio, 54 / heightRatio + textBaseline, 360 / widthRatio, 64 / heightRatio, paint);
        paint.setColor(Color.BLACK);
        if (printInfo.getRV5orSV1() != null && !(printInfo.getRV5orSV1().length() == 0)) {
            canvas.drawText(printInfo.getRV5orSV1() + " ", 335 / widthRatio, 65 / heightRatio + textBaseline, paint);
        }

        paint.setColor(Color.BLACK);
        canvas.drawText("检查前状况", 0, 77 / heightRatio + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(46 / widthRatio, 66 / heightRatio + textBaseline, 160 / widthRatio, 76 / heightRatio, paint);
        canvas.drawRect(46 / widthRatio, 78 / heightRatio + textBaseline, 160 / widthRatio, 88 / heightRatio, paint);
        paint.setColor(Color.BLACK);
        String bbbbbb = printInfo.getStatusBeforeTest();
        if (bbbbbb != null && !(bbbbbb.length() == 0)) {
            // Same wrapping scheme as the result text, with 16 characters per line.
            int count = (bbbbbb.length() / 16);
            for (int j = 0; j < count + 1; j++) {
                int fromIndex = j * 16;
                int endIndex = (j + 1) * 16;
                if (endIndex >= bbbbbb.length()) {
                    endIndex = bbbbbb.length();
                }
                String aaaaaa = bbbbbb.substring(fromIndex, endIndex);
                canvas.drawText(aaaaaa, 38 / widthRatio, (73 + j * 12) / heightRatio + textBaseline, paint);
            }
        }

        paint.setColor(Color.BLACK);

        canvas.drawText("PR间期", 190 / widthRatio, 77 / heightRatio + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(228 / widthRatio, 66 / heightRatio + textBaseline, 290 / widthRatio, 76 / heightRatio, paint);
        paint.setColor(Color.BLACK);
        if (printInfo.getPRInterval() != null && !(printInfo.getPRInterval().length() == 0)) {
            canvas.drawText(printInfo.getPRInterval() + " ", 231 / widthRatio, 77 / heightRatio + textBaseline, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawText("RV5+SV1", 290 / widthRatio, 77 / heightRatio + textBaseline, paint);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        canvas.drawRect(330 / widthRatio, 66 / heightRatio + textBaseline, 360 / widthRatio, 76 / heightRatio, paint);
        paint.setColor(Color.BLACK);
        if (printInfo.getRV5andSV1() != null && !(printInfo.getRV5andSV1().length() == 0)) {
            canvas.drawText(printInfo.getRV5andSV1() + " ", 335 / widthRatio, 77 / heightRatio + textBaseline, paint);
        }

        paint.setTextSize(20);
        // Smaller note text, after which the size returns to 26 for the remaining label.
        canvas.drawText("(以上内容仅适用于本次心电图，请结合临床)", getLayoutParams().width * 0.65f, 73 / heightRatio + textBaseline, paint);
        paint.setTextSize(26);

        canvas.drawText("报告医师: ", getLayoutParams().width * 0.8f, 89 / heightRatio + textBaseline, paint);
    }

    // 绘制定标信号
    private void drawCalibrationPulse(float de, float calY, float scale, Canvas canvas, Paint paint) {
        // Traces 1 flat cell, a rise of 10 cells × scale, 2 cells across, a fall, and 1 flat cell,
        // all shifted by de. At gridSize 8 it spans x 24–56 inside the 80 px left margin, and at
        // scale 1 it is 80 px tall, the same height a raw 320 reaches in a trace.
        Path path = new Path();

        path.moveTo(gridSize * 3 + de, calY);
        path.lineTo(gridSize * 4 + de, calY);
        path.lineTo(gridSize * 4 + de, calY - gridSize * 10 * scale);
        path.lineTo(gridSize * 6 + de, calY - gridSize * 10 * scale);
        path.lineTo(gridSize * 6 + de, calY);
        path.lineTo(gridSize * 7 + de, calY);
        canvas.drawPath(path, paint);
    }

    // 标志定标信号的标定信号波高
    private void drawReferenceMarks(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLACK);
        // STROKE so the pulse path is outlined rather than filled.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.8f);

        // One pulse on the aVR baseline with the limb gain, and one on the rhythm baseline with
        // the rhythm gain.
        drawCalibrationPulse(0, aVRRowY, leadScales[0], canvas, paint);

        drawCalibrationPulse(0, rhythmBaseY, limbIIScale, canvas, paint);
    }

    // 绘制文本标签
    private void drawLeadLabels(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(32);
        // Labels start floor(8 × 1.5) = 12 px right of their column origin.
        float xxTemp = (int) (gridSize * 1.5);
        // Y is the trace's lower-extent line (baseline − [i][1] scaled), raised 30 px.
        canvas.drawText("I", originX + xxTemp, leadIRowY -
                channelData[0][1] / 320 * 2 * 5 * gridSize * leadScales[0] - 30, paint);

        canvas.drawText("Ⅱ", leadIIColumnX + xxTemp, leadIIRowY -
                channelData[1][1] / 320 * 2 * 5 * gridSize * leadScales[0] - 30, paint);
        canvas.drawText("Ⅲ", leadIIIColumnX + xxTemp, leadIIIRowY -
                channelData[2][1] / 320 * 2 * 5 * gridSize * leadScales[0] - 30, paint);
        canvas.drawText("aVR", aVRColumnAnchorX + xxTemp, aVRRowY -
                channelData[3][1] / 320 * 2 * 5 * gridSize * leadScales[0] - 30, paint);
        canvas.drawText("aVL", aVLColumnX + xxTemp, aVLRowY -
                channelData[4][1] / 320 * 2 * 5 * gridSize * leadScales[0] - 30, paint);
        canvas.drawText("aVF", aVFColumnX + xxTemp, aVFRowY -
                channelData[5][1] / 320 * 2 * 5 * gridSize * leadScales[0] - 30, paint);

        canvas.drawText("V1", v1ColumnX + xxTemp, v1RowY -
                channelData[6][1] / 320 * 2 * 5 * gridSize * leadScales[1] - 30, paint);
        canvas.drawText("V2", v2ColumnX + xxTemp, v2RowY -
                channelData[7][1] / 320 * 2 * 5 * gridSize * leadScales[1] - 30, paint);
        canvas.drawText("V3", v3ColumnAnchorX + xxTemp, v3RowY -
                channelData[8][1] / 320 * 2 * 5 * gridSize * leadScales[1] - 30, paint);
        canvas.drawText("V4", v4ColumnX + xxTemp, v4RowY -
                channelData[9][1] / 320 * 2 * 5 * gridSize * leadScales[1] - 30, paint);
        canvas.drawText("V5", v5ColumnX + xxTemp, v5RowY -
                channelData[10][1] / 320 * 2 * 5 * gridSize * leadScales[1] - 30, paint);
        canvas.drawText("V6", v6ColumnX + xxTemp, v6RowY -
                channelData[11][1] / 320 * 2 * 5 * gridSize * leadScales[1] - 30, paint);

        // The rhythm label follows the rhythm baseline and limbIIScale.
        canvas.drawText("II", leadIIRhythmX + xxTemp, leadIIRhythmY -
                channelData[1][1] / 320 * 2 * 5 * gridSize * limbIIScale - 30, paint);
    }

    // 绘制波形
    private void drawWaveforms(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);

        System.currentTimeMillis();
        // drawLines takes a float count. For n points (4n − 2 floats), (4n − 4) / 2 = 2n − 2
        // floats covers the first half of the segments, so each panel shows the early half of its
        // samples within its half-width column. For example, 100 points → 198 floats → 49
        // segments.
        if (leadIBuffer.length >= 6) {
            canvas.drawLines(leadIBuffer, 0, (leadIPointCount - 2) / 2, paint);
        }

        if (leadIIBuffer.length >= 6) {
            canvas.drawLines(leadIIBuffer, 0, (leadIIPointCount - 2) / 2, paint);
        }

        if (leadIIIBuffer.length >= 6) {
            canvas.drawLines(leadIIIBuffer, 0, (leadIIIPointCount - 2) / 2, paint);
        }

        if (aVRBuffer.length >= 6) {
            canvas.drawLines(aVRBuffer, 0, (aVRPointCount - 2) / 2, paint);
        }

        if (aVLBuffer.length >= 6) {
            canvas.drawLines(aVLBuffer, 0, (aVLPointCount - 2) / 2, paint);
        }

        if (aVFBuffer.length >= 6) {
            canvas.drawLines(aVFBuffer, 0, (aVFPointCount - 2) / 2, paint);
        }
        if (v1Buffer.length >= 6) {
            canvas.drawLines(v1Buffer, 0, (v1PointCount - 2) / 2, paint);
        }

        if (v2Buffer.length >= 6) {
            canvas.drawLines(v2Buffer, 0, (v2PointCount - 2) / 2, paint);
        }
        if (v3Buffer.length >= 6) {
            canvas.drawLines(v3Buffer, 0, (v3PointCount - 2) / 2, paint);
        }
        if (v4Buffer.length >= 6) {
            canvas.drawLines(v4Buffer, 0, (v4PointCount - 2) / 2, paint);
        }
        if (v5Buffer.length >= 6) {
            canvas.drawLines(v5Buffer, 0, (v5PointCount - 2) / 2, paint);
        }
        if (v6Buffer.length >= 6) {
            canvas.drawLines(v6Buffer, 0, (v6PointCount - 2) / 2, paint);
        }

        if (rhythmBuffer.length >= 6) {
            // The rhythm strip passes 4n − 4 floats, drawing all n − 1 segments across the full
            // width.
            canvas.drawLines(rhythmBuffer, 0, rhythmPointCount - 2, paint);
        }
    }

    private void drawLogo(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f);

        // inSampleSize 1 decodes at full resolution; the asset is opened and decoded again on
        // every draw.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        Bitmap image = null;
        try {
            InputStream inputStream = getResources().getAssets().open("ble_pring_logo.png");
            image = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int width = image.getWidth();
        // Top-right placement: 20 px from the right edge, with its top at y 54.
        canvas.drawBitmap(image, getLayoutParams().width - width - 20, textBaseline + 34, paint);
    }

    private void drawGrid(Canvas canvas) {
        // Paints the whole canvas white before anything else is drawn.
        canvas.drawColor(Color.WHITE);

        float thinLineWidth = (float) 0.05;
        float boldLineWidth = 1.0F;

        // The second reset discards the thin width, leaving an anti-aliased 1 px stroke.
        paint.reset();
        paint.setStrokeWidth(thinLineWidth);
        paint.setAntiAlias(true);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(boldLineWidth);

        // Steps through row indices across the waveform band: (1680 − 246 − 40) / 8 = 174.25, so i
        // runs 0 to 174; the column loop below runs 0 to 296 across 2376 / 8 = 297 cells.
        for (int i = 0; i < (getLayoutParams().height - headerHeight - footerHeight) / gridSize; i++) {
            if (i % 5 == 0) {
            } else {
            }
        }

        for (int i = 0; i < getLayoutParams().width / gridSize; i++) {
            if (i % 5 == 0) {
            } else {
            }
        }
    }
}
