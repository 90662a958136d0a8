/*
 * Renders a 12-lead ECG print preview onto one wide canvas: a left area with four columns of three
 * stacked leads, and a right strip holding report text, a logo and a QR image. setPrintData must
 * run first. It sizes the view, clamps each lead's amplitude bounds and derives vertical gaps in
 * getTopScaleAndBottomScale, places every lead's origin in computeLayoutOffsets, then turns the
 * sample points into per-lead float buffers in fillWaveBuffers; each step reads fields the step
 * before it set. onDraw paints the white background on every pass, and once dataReady is set it
 * also draws the buffered waves, lead labels, calibration pulse and report text. All drawing
 * shares one Paint field, and its state carries from one draw helper to the next.
 */
package com.symetia.ecg.axd.lib.Report.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextUtils;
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
 * Layout geometry is held in float fields that setPrintData fills and the draw helpers only read,
 * so the dataReady guard in onDraw is what keeps drawing from running on unset fields.
 */
public class Generate80mmPhotoPreView extends GeneratePhotoPreBaseView {

    /**
     * Size of one grid cell in pixels. Amplitudes and most offsets are expressed in cells and
     * multiplied by this value, while the report text layout uses fixed pixel values.
     */
    private float gridSize = 8f;
    /**
     * Height reserved for the footer row: floor(8 * 5) = 40 px. drawPatientInfo puts the footer
     * text baseline at 640 - 40 * 0.4 = 624.
     */
    private float footerHeight = (int) Math.floor(gridSize * 5);
    /**
     * Per-chunk sample data. setPrintData reads the object data length of the first entry, so the
     * list must hold at least one element, and fillWaveBuffers reads entries only from the front.
     */
    private List<EffectivePointData> points;

    /**
     * One row per lead in the order I, II, III, aVR, aVL, aVF, V1 to V6. Columns 0 and 1 are the
     * upper and lower amplitude bounds in raw units, and column 2 sizes that lead's point buffer.
     * The reference is stored without copying and column 0 is rewritten in place, so the caller's
     * array changes too.
     */
    private float[][] waveData;
    /**
     * Gain per lead group: index 0 scales the six limb leads and index 1 scales the six V leads.
     * Both are set to 1 in getTopScaleAndBottomScale.
     */
    private float[] scaleFactors = new float[2];
    /**
     * Gain for the rhythm trace, used in fillWaveBuffers, centerOffsetX and rhythmBaselineY.
     */
    private float limbScale = 1.0f;
    private float[] gainSteps = new float[]{2.0f, 1.0f, 0.5f};
    /**
     * Converts raw units to grid cells. 0.03125 is 1/32, so 320 raw units become 10 cells, and the
     * "/ 320 * 10" expressions elsewhere apply the same factor.
     */
    private float voltageUnit = 0.03125f;
    /**
     * trackPadding + trackWidth = 1620 px reserve the right-hand strip; the four trace columns
     * share the width to the left of it.
     */
    private int trackPadding = 20;
    /**
     * Width of the right-hand text strip. drawPatientInfo starts its left text column at width -
     * 1600 and centres the title within this span.
     */
    private int trackWidth = 1600;
    /**
     * Set in setPrintData to floor(8 * 20) = 160 px; centerOffsetX centres lead II's range inside
     * this span.
     */
    private float gridTotalWidth;
    /**
     * Left inset of the first trace column, 10 cells = 80 px. It is also subtracted from the width
     * before the other three column origins are computed.
     */
    private float marginX;
    private Paint paint;
    /**
     * Source of every report value drawn in drawPatientInfo. It stays null until setPrintData.
     */
    private PrintBeanInfo printBean;
    /**
     * Space allowed for lead labels. It is subtracted from the usable width in the step
     * calculation, and half of it (21 px) is added to the origins of columns two to four.
     */
    private float labelWidth = 42f;
    /**
     * Horizontal gap in pixels between footer labels, measured after each label's own text width.
     */
    private int textGap = 20;
    private int unusedGap = 30;
    /**
     * Row pitch of the report text. Row n sits at y = 30 * n, so the title is at 90 and the first
     * data row at 120.
     */
    private int lineSpacing = 30;
    /**
     * Column pitch of the report text. Left-block values sit 300 - 100 = 200 px right of their
     * labels; right-block values and units sit 300 and 600 px right of their labels.
     */
    private int columnWidth = 300;
    /**
     * Fixed footer texts drawn on one baseline, each placed after the measured widths of the texts
     * before it.
     */
    private String speedLabel = "纸速： 25mm/s";
    private String sensitivityLabel = "灵敏度： 10mm/mv";
    private String filterLabel = "滤波：工频：50，基线：0.5，肌电：35Hz";
    private String leadsLabel = "导联：Mason-Likar改良导联系统          CC1612";
    /**
     * Interleaved x, y buffers shaped for Canvas.drawLines, one per lead. The paired count field
     * holds how many floats have been written, which is 4n - 2 after n points.
     */
    private float[] leadIBuffer;
    private float[] leadIIBuffer;
    private float[] leadIIIBuffer;
    private float[] aVRBuffer;
    private float[] aVLBuffer;
    private float[] aVFBuffer;
    /**
     * Reset to zero at the start of fillWaveBuffers. A count of 0 is the only thing that marks the
     * next point as the first of its lead.
     */
    private int leadICount, leadIICount, leadIIICount, aVRCount, aVLCount, aVFCount;
    private float[] V1Buffer;
    private float[] V2Buffer;
    private float[] V3Buffer;
    private float[] V4Buffer;
    private float[] V5Buffer;
    private float[] V6Buffer;
    /**
     * Receives lead II's points a second time, mapped to the rhythm origin. It is sized from row 1
     * of waveData because it takes the same number of points as leadIIBuffer.
     */
    private float[] rhythmBuffer;
    private int V1Count, V2Count, V3Count, V4Count, V5Count, V6Count, rhythmCount;
    /**
     * Per-lead origins. Each X is added to a point's x. Each Y is the baseline from which the
     * scaled sample is subtracted, and since screen y grows downward, positive samples rise. The
     * StartX fields are copies of the X values assigned in computeLayoutOffsets.
     */
    float leadIY, leadIStartX, leadIIX, leadIIY, leadIIStartX, leadIIIX, leadIIIY, leadIIIStartX, aVRX, aVRY, aVRStartX, aVLX, aVLY, aVLStartX, aVFX, aVFY, aVFStartX, V1X, V1Y, V1StartX, V2X, V2Y, V2StartX, V3X, V3Y, V3StartX, V4X, V4Y, V4StartX, V5X, V5Y, V5StartX, V6X, V6Y, V6StartX, leftMargin, rhythmBaselineY, rightMarginX, rightMarginStartX;
    /**
     * Lower edges of the aVF and V6 bands: each band's baseline minus its lower bound converted to
     * pixels.
     */
    private float aVFEndY;
    private float V6EndY;
    private float rhythmEndY;
    /**
     * Vertical gap between stacked bands in pixels: the summed limb-lead ranges in cells times 8 /
     * 3. extraBottomSpace is the same sum taken over the V leads.
     */
    private float extraTopSpace;
    private float extraBottomSpace;
    /**
     * Offset of the rhythm baseline, equal to half the room left after lead II's range is placed
     * inside the 160 px gridTotalWidth.
     */
    private float centerOffsetX;
    /**
     * Set by setPrintData. Until then onDraw paints only the background, because the buffers,
     * waveData and printBean are still null.
     */
    private boolean dataReady = false;

    /**
     * Each of the three view constructors creates the shared Paint and sets up nothing else;
     * geometry and data arrive only through setPrintData.
     */
    public Generate80mmPhotoPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
    }

    public Generate80mmPhotoPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public Generate80mmPhotoPreView(Context context) {
        super(context);
        paint = new Paint();
    }

    /**
     * The view needs layout params before this runs, since setViewSize and the step and offset
     * math read getLayoutParams().width. invalidate() at the end schedules onDraw to paint the new
     * data.
     */
    @Override
    public void setPrintData(List<EffectivePointData> points, float[][] project, PrintBeanInfo printBeanInfo) {
        dataReady = true;
        // Width is 20 + 4752 + 1600 = 6372 px (4752 px for trace columns plus the 1620 px strip);
        // height is 640 px.
        setViewSize(trackPadding + 4752f + trackWidth, 640);
        // Must be set before getTopScaleAndBottomScale, which reads it for centerOffsetX.
        gridTotalWidth = (int) (Math.floor(gridSize * 20));
        marginX = gridSize * 10;
        this.points = points;
        this.waveData = project;
        this.printBean = printBeanInfo;
        // Must run before computeLayoutOffsets, because it clamps waveData and sets scaleFactors,
        // extraTopSpace and centerOffsetX, which every origin depends on.
        getTopScaleAndBottomScale();
        // The usable width 6372 - 1620 - 42 - 80 = 4630 px is 578.75 cells, and / 25 * 500 floors
        // to 11575. That is divided by the first entry's object data length, floored, then
        // integer-divided by 4. For a length of 50: floor(231.5) = 231, and 231 / 4 = 57.
        int step = (int) Math.floor(Math.floor((getLayoutParams().width - (trackPadding + trackWidth) - labelWidth - marginX) / gridSize / 25 * 500) / this.points.get(0).getObjectDataLength()) / 4;

        Log.i("EcgReport", "----------target length:" + step + ", object length:" + this.points.get(0).getObjectDataLength());

        // Origins must exist before the buffers are filled, since fillWaveBuffers adds them to
        // every point.
        computeLayoutOffsets();
        // step * 2 caps how many entries of points are read; with step 57, at most 114 entries are
        // read.
        fillWaveBuffers(this.points, step * 2);
        invalidate();
        Log.i("EcgReport", "-----------width:" + getLayoutParams().width + ", height:" + getLayoutParams().height);
    }

    /**
     * Maps each entry's per-lead Point2 lists to screen space: x = origin X + posX, y = baseline Y
     * - posY * 0.03125 * 8 * gain. The counters persist across entries, so each entry's points
     * continue the same polyline instead of starting a new one.
     */
    private void fillWaveBuffers(List<EffectivePointData> points, int step) {
        // Diagnostic log of column 2 for every row; it has no effect on the buffers.
        for (int k = 0; k < waveData.length; k++) {
                Log.i("EcgWave", "------effective length:"+waveData[k][2]);

        }
        leadICount = 0;
        leadIBuffer = null;
        // Capacity is (ceil(len) + 50) * 4 floats. Writing n points reaches index 4n - 3, so all
        // entries together may supply at most ceil(len) + 50 points for this lead; more would
        // index past the array.
        leadIBuffer = new float[(((int) Math.ceil(waveData[0][2])) + 50) * 4];
        leadIICount = 0;
        leadIIBuffer = null;
        leadIIBuffer = new float[(((int) Math.ceil(waveData[1][2])) + 50) * 4];
        leadIIICount = 0;
        leadIIIBuffer = null;
        leadIIIBuffer = new float[(((int) Math.ceil(waveData[2][2])) + 50) * 4];
        aVRCount = 0;
        aVRBuffer = null;
        aVRBuffer = new float[(((int) Math.ceil(waveData[3][2])) + 50) * 4];
        Log.i("EcgReport", "----------avr length:" + waveData[3][2]);
        aVLCount = 0;
        aVLBuffer = null;
        aVLBuffer = new float[(((int) Math.ceil(waveData[4][2])) + 50) * 4];
        aVFCount = 0;
        aVFBuffer = null;
        aVFBuffer = new float[(((int) Math.ceil(waveData[5][2])) + 50) * 4];
        V1Count = 0;
        V1Buffer = null;
        V1Buffer = new float[(((int) Math.ceil(waveData[6][2])) + 50) * 4];
        V2Count = 0;
        V2Buffer = null;
        V2Buffer = new float[(((int) Math.ceil(waveData[7][2])) + 50) * 4];
        V3Count = 0;
        V3Buffer = null;
        V3Buffer = new float[(((int) Math.ceil(waveData[8][2])) + 50) * 4];
        V4Count = 0;
        V4Buffer = null;
        V4Buffer = new float[(((int) Math.ceil(waveData[9][2])) + 50) * 4];
        V5Count = 0;
        V5Buffer = null;
        V5Buffer = new float[(((int) Math.ceil(waveData[10][2])) + 50) * 4];
        V6Count = 0;
        V6Buffer = null;
        V6Buffer = new float[(((int) Math.ceil(waveData[11][2])) + 50) * 4];
        rhythmCount = 0;
        rhythmBuffer = null;
        // Sized from lead II's length because it is filled in the same loop as leadIIBuffer, with
        // the same number of points.
        rhythmBuffer = new float[(((int) Math.ceil(waveData[1][2])) + 50) * 4];

        // Takes the smaller of step and the list size, so a list shorter than the cap just yields
        // a shorter trace.
        int maxi = points.size() > step ? step : points.size();

        // 第一个点之后的每个点写入两次，作为上一线段的终点和下一线段的起点
        for (int i = 0; i < maxi; ++i) {
            EffectivePointData onePointData = points.get(i);
            List<Point2> oneGuideData = onePointData.getOneGuideData();
            for (int j = 0; j < oneGuideData.size(); j++) {
                Point2 tempPoint = oneGuideData.get(j);
                Log.e("tempPoint.getY()",tempPoint.getPosY()+"");

                // The first point writes one x, y pair and each later point writes its pair twice.
                // After three points the buffer is x0,y0,x1,y1,x1,y1,x2,y2,x2,y2 with count 10,
                // and each run of four floats is then a segment joined to the next.
                if (leadICount == 0) {
                    leadIBuffer[leadICount] = leftMargin + tempPoint.getPosX();
                    // Example: posY 320 with gain 1 gives 320 * 0.03125 * 8 = 80 px, so the point
                    // is drawn 80 px above leadIY.
                    leadIBuffer[leadICount + 1] = leadIY - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[0];
                    leadICount += 2;
                } else {
                    leadIBuffer[leadICount] = leftMargin + tempPoint.getPosX();
                    leadIBuffer[leadICount + 1] = leadIY - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[0];
                    leadIBuffer[leadICount + 2] = leftMargin + tempPoint.getPosX();
                    leadIBuffer[leadICount + 3] = leadIY - tempPoint.getPosY() * voltageUnit* gridSize * scaleFactors[0];
                    leadICount += 4;
                }
            }
            List<Point2> twoGuideData = onePointData.getTwoGuideData();
            for (int j = 0; j < twoGuideData.size(); j++) {
                Point2 tempPoint = twoGuideData.get(j);
                if (leadIICount == 0) {
                    leadIIBuffer[leadIICount] = leadIIX + tempPoint.getPosX();
                    leadIIBuffer[leadIICount + 1] = leadIIY - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[0];
                    leadIICount += 2;

                    // Lead II's points are also written at the rhythm origin, scaled by limbScale
                    // instead of scaleFactors[0], so that trace's amplitude is set separately from
                    // lead II's.
                    rhythmBuffer[rhythmCount] = rightMarginX + tempPoint.getPosX();
                    rhythmBuffer[rhythmCount + 1] = rhythmBaselineY - tempPoint.getPosY() * voltageUnit * gridSize * limbScale;
                    rhythmCount += 2;
                } else {
                    leadIIBuffer[leadIICount] = leadIIX + tempPoint.getPosX();
                    leadIIBuffer[leadIICount + 1] = leadIIY - tempPoint.getPosY() * voltageUnit* gridSize * scaleFactors[0];
                    leadIIBuffer[leadIICount + 2] = leadIIX + tempPoint.getPosX();
                    leadIIBuffer[leadIICount + 3] = leadIIY - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[0];
                    leadIICount += 4;

                    rhythmBuffer[rhythmCount] = rightMarginX + tempPoint.getPosX();
                    rhythmBuffer[rhythmCount + 1] = rhythmBaselineY - tempPoint.getPosY() * voltageUnit* gridSize * limbScale;
                    rhythmBuffer[rhythmCount + 2] = rightMarginX + tempPoint.getPosX();
                    rhythmBuffer[rhythmCount + 3] = rhythmBaselineY - tempPoint.getPosY() * voltageUnit* gridSize * limbScale;
                    rhythmCount += 4;
                }
            }
            List<Point2> threeGuideData = onePointData.getThreeGuideData();
            for (int j = 0; j < threeGuideData.size(); j++) {
                Point2 tempPoint = threeGuideData.get(j);
                if (leadIIICount == 0) {
                    leadIIIBuffer[leadIIICount] = leadIIIX + tempPoint.getPosX();
                    leadIIIBuffer[leadIIICount + 1] = leadIIIY - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[0];
                    leadIIICount += 2;
                } else {
                    leadIIIBuffer[leadIIICount] = leadIIIX + tempPoint.getPosX();
                    leadIIIBuffer[leadIIICount + 1] = leadIIIY - tempPoint.getPosY()* voltageUnit * gridSize * scaleFactors[0];
                    leadIIIBuffer[leadIIICount + 2] = leadIIIX + tempPoint.getPosX();
                    leadIIIBuffer[leadIIICount + 3] = leadIIIY - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[0];
                    leadIIICount += 4;
                }
            }
            List<Point2> aVRGuideData = onePointData.getAVRGuideData();
            for (int j = 0; j < aVRGuideData.size(); j++) {
                Point2 tempPoint = aVRGuideData.get(j);
                if (aVRCount == 0) {
                    aVRBuffer[aVRCount] = aVRX + tempPoint.getPosX();
                    aVRBuffer[aVRCount + 1] = aVRY - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[0];
                    aVRCount += 2;
                } else {
                    aVRBuffer[aVRCount] = aVRX + tempPoint.getPosX();
                    aVRBuffer[aVRCount + 1] = aVRY - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[0];
                    aVRBuffer[aVRCount + 2] = aVRX + tempPoint.getPosX();
                    aVRBuffer[aVRCount + 3] = aVRY - tempPoint.getPosY() * voltageUnit* gridSize * scaleFactors[0];
                    aVRCount += 4;
                }
            }
            List<Point2> aVLGuideData = onePointData.getAVLGuideData();
            for (int j = 0; j < aVLGuideData.size(); j++) {
                Point2 tempPoint = aVLGuideData.get(j);
                if (aVLCount == 0) {
                    aVLBuffer[aVLCount] = aVLX + tempPoint.getPosX();
                    aVLBuffer[aVLCount + 1] = aVLY - tempPoint.getPosY() * voltageUnit* gridSize * scaleFactors[0];
                    aVLCount += 2;
                } else {
                    aVLBuffer[aVLCount] = aVLX + tempPoint.getPosX();
                    aVLBuffer[aVLCount + 1] = aVLY - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[0];
                    aVLBuffer[aVLCount + 2] = aVLX + tempPoint.getPosX();
                    aVLBuffer[aVLCount + 3] = aVLY - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[0];
                    aVLCount += 4;
                }
            }
            List<Point2> aVFGuideData = onePointData.getAVFGuideData();
            for (int j = 0; j < aVFGuideData.size(); j++) {
                Point2 tempPoint = aVFGuideData.get(j);
                if (aVFCount == 0) {
                    aVFBuffer[aVFCount] = aVFX + tempPoint.getPosX();
                    aVFBuffer[aVFCount + 1] = aVFY - tempPoint.getPosY() * voltageUnit* gridSize * scaleFactors[0];
                    aVFCount += 2;
                } else {
                    aVFBuffer[aVFCount] = aVFX + tempPoint.getPosX();
                    aVFBuffer[aVFCount + 1] = aVFY - tempPoint.getPosY() * voltageUnit* gridSize * scaleFactors[0];
                    aVFBuffer[aVFCount + 2] = aVFX + tempPoint.getPosX();
                    aVFBuffer[aVFCount + 3] = aVFY - tempPoint.getPosY() * voltageUnit* gridSize * scaleFactors[0];
                    aVFCount += 4;
                }
            }
            // From V1 on, points are scaled by scaleFactors[1], the V-lead gain; the six leads
            // above use scaleFactors[0].
            List<Point2> V1GuideData = onePointData.getV1GuideData();
            for (int j = 0; j < V1GuideData.size(); j++) {
                Point2 tempPoint = V1GuideData.get(j);
                if (V1Count == 0) {
                    V1Buffer[V1Count] = V1X + tempPoint.getPosX();
                    V1Buffer[V1Count + 1] = V1Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V1Count += 2;
                } else {
                    V1Buffer[V1Count] = V1X + tempPoint.getPosX();
                    V1Buffer[V1Count + 1] = V1Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V1Buffer[V1Count + 2] = V1X + tempPoint.getPosX();
                    V1Buffer[V1Count + 3] = V1Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V1Count += 4;
                }
            }
            List<Point2> V2GuideData = onePointData.getV2GuideData();
            for (int j = 0; j < V2GuideData.size(); j++) {
                Point2 tempPoint = V2GuideData.get(j);
                if (V2Count == 0) {
                    V2Buffer[V2Count] = V2X + tempPoint.getPosX();
                    V2Buffer[V2Count + 1] = V2Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V2Count += 2;
                } else {
                    V2Buffer[V2Count] = V2X + tempPoint.getPosX();
                    V2Buffer[V2Count + 1] = V2Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V2Buffer[V2Count + 2] = V2X + tempPoint.getPosX();
                    V2Buffer[V2Count + 3] = V2Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V2Count += 4;
                }
            }
            List<Point2> V3GuideData = onePointData.getV3GuideData();
            for (int j = 0; j < V3GuideData.size(); j++) {
                Point2 tempPoint = V3GuideData.get(j);
                if (V3Count == 0) {
                    V3Buffer[V3Count] = V3X + tempPoint.getPosX();
                    V3Buffer[V3Count + 1] = V3Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V3Count += 2;
                } else {
                    V3Buffer[V3Count] = V3X + tempPoint.getPosX();
                    V3Buffer[V3Count + 1] = V3Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V3Buffer[V3Count + 2] = V3X + tempPoint.getPosX();
                    V3Buffer[V3Count + 3] = V3Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V3Count += 4;
                }
            }
            List<Point2> V4GuideData = onePointData.getV4GuideData();
            for (int j = 0; j < V4GuideData.size(); j++) {
                Point2 tempPoint = V4GuideData.get(j);
                if (V4Count == 0) {
                    V4Buffer[V4Count] = V4X + tempPoint.getPosX();
                    V4Buffer[V4Count + 1] = V4Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V4Count += 2;
                } else {
                    V4Buffer[V4Count] = V4X + tempPoint.getPosX();
                    V4Buffer[V4Count + 1] = V4Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V4Buffer[V4Count + 2] = V4X + tempPoint.getPosX();
                    V4Buffer[V4Count + 3] = V4Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V4Count += 4;
                }
            }
            List<Point2> V5GuideData = onePointData.getV5GuideData();
            for (int j = 0; j < V5GuideData.size(); j++) {
                Point2 tempPoint = V5GuideData.get(j);
                if (V5Count == 0) {
                    V5Buffer[V5Count] = V5X + tempPoint.getPosX();
                    V5Buffer[V5Count + 1] = V5Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V5Count += 2;
                } else {
                    V5Buffer[V5Count] = V5X + tempPoint.getPosX();
                    V5Buffer[V5Count + 1] = V5Y - tempPoint.getPosY() * voltageUnit* gridSize * scaleFactors[1];
                    V5Buffer[V5Count + 2] = V5X + tempPoint.getPosX();
                    V5Buffer[V5Count + 3] = V5Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V5Count += 4;
                }
            }
            List<Point2> V6GuideData = onePointData.getV6GuideData();
            for (int j = 0; j < V6GuideData.size(); j++) {
                Point2 tempPoint = V6GuideData.get(j);
                if (V6Count == 0) {
                    V6Buffer[V6Count] = V6X + tempPoint.getPosX();
                    V6Buffer[V6Count + 1] = V6Y - tempPoint.getPosY() * voltageUnit * gridSize * scaleFactors[1];
                    V6Count += 2;
                } else {
                    V6Buffer[V6Count] = V6X + tempPoint.getPosX();
                    V6Buffer[V6Count + 1] = V6Y - tempPoint.getPosY()* voltageUnit * gridSize * scaleFactors[1];
                    V6Buffer[V6Count + 2] = V6X + tempPoint.getPosX();
                    V6Buffer[V6Count + 3] = V6Y - tempPoint.getPosY() * voltageUnit* gridSize * scaleFactors[1];
                    V6Count += 4;
                }
            }

        }

        // Reads one float in four. Every point after the first is stored twice, so indices 0, 4, 8
        // land on x0, x1, x2 and each point is logged once.
        for (int j = 0; j < 500; j++) {
            if(j%4==0){

                Log.i("EcgWave", "------get x:"+leadIBuffer[j]+", y:"+leadIBuffer[j+1]);
            }
        }
    }

    /**
     * Builds four columns of three bands. The columns start at marginX and at one, two and three
     * quarters of the width left of the right strip. Within a column, each next baseline equals
     * the previous baseline plus extraTopSpace plus (next upper bound - previous lower bound) in
     * pixels, so the next band's top edge lands exactly extraTopSpace below the previous band's
     * bottom edge.
     */
    private void computeLayoutOffsets() {
        leftMargin = marginX;
        // Lead I's upper bound lands at y = extraTopSpace. For example, an upper bound of 320 puts
        // the baseline 80 px lower, at extraTopSpace + 80.
        leadIY = extraTopSpace + waveData[0][0] * voltageUnit * gridSize * scaleFactors[0];
        leadIIX = leadIStartX = leftMargin;
        // The same stacking rule written from the top: two gaps, plus lead I's full range, plus
        // lead II's upper bound.
        leadIIY = extraTopSpace * 2 + (waveData[0][0] - waveData[0][1] + waveData[1][0]) / 320 * 10 * gridSize * scaleFactors[0];
        leadIIIX = leadIIStartX = leadIIX;
        leadIIIY = extraTopSpace * 3 + (waveData[0][0] - waveData[0][1] + waveData[1][0] - waveData[1][1] + waveData[2][0]) / 320 * 10 * gridSize * scaleFactors[0];
        leadIIIStartX = leadIIIX;
        // With width 6372: (6372 - 80 - 1620) / 4 = 1168, plus 21 and 80, gives x = 1269. The V1
        // and V4 columns use two and three quarters, giving 2437 and 3605.
        aVRX = (getLayoutParams().width - marginX - (trackPadding + trackWidth)) / 4 + labelWidth / 2 + marginX;
        // Each new column restarts its stack at the top with a single gap.
        aVRY = extraTopSpace + waveData[3][0] / 320 * 10 * gridSize * scaleFactors[0];
        aVLX = aVRStartX = aVRX;
        aVLY = aVRY + extraTopSpace + (waveData[4][0] - waveData[3][1]) / 320 * 10 * gridSize * scaleFactors[0];
        aVFX = aVLStartX = aVLX;
        aVFY = aVLY + extraTopSpace + (waveData[5][0] - waveData[4][1]) / 320 * 10 * gridSize * scaleFactors[0];
        aVFStartX = aVFX;
        V1X = (getLayoutParams().width - marginX - (trackPadding + trackWidth)) / 4 * 2 + labelWidth / 2 + marginX;
        V1Y = extraTopSpace + waveData[6][0] / 320 * 10 * gridSize * scaleFactors[0];
        V2X = V1StartX = V1X;
        V2Y = V1Y + extraTopSpace + (waveData[7][0] - waveData[6][1]) / 320 * 10 * gridSize * scaleFactors[1];
        V3X = V2StartX = V2X;
        V3Y = V2Y + extraTopSpace + (waveData[8][0] - waveData[7][1]) / 320 * 10 * gridSize * scaleFactors[1];
        V3StartX = V3X;
        V4X = (getLayoutParams().width - marginX - (trackPadding + trackWidth)) / 4 * 3 + labelWidth / 2 + marginX;
        V4Y = extraTopSpace + waveData[9][0] / 320 * 10 * gridSize * scaleFactors[1];
        V5X = V4StartX = V4X;
        V5Y = V4Y + extraTopSpace + (waveData[10][0] - waveData[9][1]) / 320 * 10 * gridSize * scaleFactors[1];
        V6X = V5StartX = V5X;
        V6Y = V5Y + extraTopSpace + (waveData[11][0] - waveData[10][1]) / 320 * 10 * gridSize * scaleFactors[1];
        V6StartX = V6X;
        // Lower edges of the last band in the second and fourth columns, using the same offset
        // drawLeadLabels uses for label placement.
        aVFEndY = aVFY - waveData[5][1] / 320 * 10 * gridSize * scaleFactors[0];
        V6EndY = V6Y - waveData[11][1] / 320 * 10 * gridSize * scaleFactors[1];
        rightMarginX = marginX;
        // centerOffsetX plus lead II's upper bound in pixels puts lead II's top edge at
        // centerOffsetX and its bottom edge at centerOffsetX plus its range, centring it in a 160
        // px span.
        rhythmBaselineY = centerOffsetX + waveData[1][0] * voltageUnit * gridSize * limbScale;
        rightMarginStartX = rightMarginX;
        rhythmEndY = rhythmBaselineY;

    }

    /**
     * Normalizes the amplitude bounds and derives the spacing that computeLayoutOffsets uses. It
     * changes waveData column 0 in place and must run after gridTotalWidth is set.
     */
    private void getTopScaleAndBottomScale() {
        // 每个导联的幅值范围限制在 5 到 20 个单位之间
        for (int i = 0; i < waveData.length; i++) {
            // Example: bounds 1000 and 200 give 800 * 0.03125 = 25 units, above 20, so column 0
            // becomes 200 + 640 = 840, exactly 20 units. A range of 100 raw (3.125 units) becomes
            // 160 raw, which is 5 units. Only column 0 moves; the lower bound is kept.
            float temp = (waveData[i][0] - waveData[i][1]) * voltageUnit;
            if (temp > 20) {
                waveData[i][0] = waveData[i][1] + 640;
            } else if (temp < 5) {
                waveData[i][0] = waveData[i][1] + 160;
            }
        }
        float topSum = 0;
        float bottomSum = 0;
        // Rows 0 to 5 (the limb leads) add into topSum, and every later row adds into bottomSum.
        for (int i = 0; i < waveData.length; i++) {
            if (i < 6) {
                topSum += (waveData[i][0] - waveData[i][1]) * voltageUnit;
            } else {
                bottomSum += (waveData[i][0] - waveData[i][1]) * voltageUnit;
            }
        }
        scaleFactors[0] = 1;
        scaleFactors[1] = 1;
        // Each gap is a third of the summed ranges in pixels: six limb leads of 10 units each give
        // 60 * 8 / 3 = 160 px.
        topSum = topSum * scaleFactors[0] * gridSize / 3;
        bottomSum = bottomSum * scaleFactors[1] * gridSize / 3;
        extraTopSpace = topSum;
        extraBottomSpace = bottomSum;
        // For lead II spanning 10 units with limbScale 1: (160 - 10 * 8) / 2 = 40 px.
        centerOffsetX = (gridTotalWidth - (waveData[1][0] - waveData[1][1]) * voltageUnit * limbScale * gridSize) / 2;
        try {
            Log.i("EcgReport", "-------finalScale:" + scaleFactors[0] + ", " + scaleFactors[1] + ", extra space top six:" + extraTopSpace + ", extraspace bottom six:" + extraBottomSpace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds both sizes up and writes them back into the existing params object, so
     * getLayoutParams() must be non-null when this is called.
     */
    private void setViewSize(float w, float h) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = (int) Math.ceil(w);
        layoutParams.height = (int) Math.ceil(h);
        setLayoutParams(layoutParams);
    }

    /**
     * Draw order matters for the shared Paint. drawGrid resets it; drawWaves and drawLeadLabels
     * add colour, width and text size on top of the FILL style that reset leaves; drawCalibration
     * switches to STROKE; drawPatientInfo resets again before drawing its text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        if (dataReady) {
            drawWaves(canvas, paint);
            drawLeadLabels(canvas, paint);
            drawCalibration(canvas, paint);
            drawPatientInfo(canvas, paint);
        }
    }
    /**
     * All text is positioned from startX = width - 1600, the left edge of the right strip: one
     * footer row, a bold title, a left block of record fields, a right block of measurements, and
     * the logo and QR image at the bottom right.
     */
    private void drawPatientInfo(Canvas canvas, Paint paint) {
        int width = getLayoutParams().width;
        // Resets the field. When called from onDraw the parameter is that same object, so the
        // STROKE style left by drawCalibration is cleared before any text is drawn.
        this.paint.reset();
        paint.setTextSize(15);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        int startX = getLayoutParams().width - trackWidth;
        // Footer baseline at 640 - 40 * 0.4 = 624 px.
        canvas.drawText(speedLabel, startX, getLayoutParams().height - footerHeight * 0.4f, paint);
        int measureText = (int) paint.measureText(speedLabel);
        canvas.drawText(sensitivityLabel, startX + measureText + textGap, getLayoutParams().height - footerHeight * 0.4f, paint);
        int measureText2 = (int) paint.measureText(sensitivityLabel);
        // Each footer label's x adds the measured widths of the labels before it, so changing the
        // text size shifts them all together.
        canvas.drawText(filterLabel, startX + measureText + textGap + measureText2, getLayoutParams().height - footerHeight * 0.4f, paint);
        int measureText3 = (int) paint.measureText(filterLabel);
        canvas.drawText(leadsLabel, startX + measureText + textGap + measureText2 + measureText3 + textGap * 2, getLayoutParams().height - footerHeight * 0.4f, paint);
        paint.setTextSize(30);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        String text2 = printBean.getPrintTitle();
        int measureText4 = (int) paint.measureText(printBean.getPrintTitle());
        // The title is centred in the 1600 px strip, then shifted 240 px left, on the row at y =
        // 90.
        canvas.drawText("" + text2, startX + (trackWidth - measureText4) / 2 - 240, lineSpacing * 3, paint);
        paint.setTextSize(20);
        canvas.drawText("记录时间", startX, lineSpacing * 4, paint);
        String text3 = printBean.getCheckTime();
        // TextUtils.isEmpty is true for both null and "", so a missing field leaves its label
        // without a value.
        if (!TextUtils.isEmpty(text3)) {
            // Values sit at startX + 200, one row per field, from y = 120 down to y = 300.
            canvas.drawText(text3, startX + columnWidth - 100, lineSpacing  * 4, paint);
        }
        canvas.drawText("姓名", startX, lineSpacing * 5, paint);
        String text4 = printBean.getName();
        if (!TextUtils.isEmpty(text4)) {
            canvas.drawText(text4, startX + columnWidth - 100, lineSpacing *5, paint);
        }
        canvas.drawText("性别", startX, lineSpacing * 6, paint);
        String text5 = printBean.getSex();
        if (!TextUtils.isEmpty(text5)) {
            canvas.drawText(text5, startX + columnWidth - 100, lineSpacing * 6, paint);
        }
        canvas.drawText("年龄", startX, lineSpacing * 7, paint);
        String text6 = printBean.getAge();
        if (!TextUtils.isEmpty(text6)) {
            canvas.drawText(text6, startX + columnWidth - 100, lineSpacing * 7, paint);
        }
        canvas.drawText("注册ID", startX, lineSpacing * 8, paint);
        String text7 = printBean.getPhoneNumber();
        if (!TextUtils.isEmpty(text7)) {
            canvas.drawText(text7, startX + columnWidth - 100, lineSpacing * 8, paint);
        }
        canvas.drawText("检查单号", startX, lineSpacing * 9, paint);
        String text10 = printBean.getCheckListNumber();
        if (!TextUtils.isEmpty(text10)) {
            canvas.drawText(text10, startX + columnWidth - 100, lineSpacing * 9, paint);
        }
        canvas.drawText("检查前状况", startX, lineSpacing * 10, paint);
        String text11 = printBean.getStatusBeforeTest();
        if (!TextUtils.isEmpty(text11)) {
            canvas.drawText(text11, startX + columnWidth - 100, lineSpacing * 10, paint);
        }
        canvas.drawText("报告", startX, lineSpacing * 12, paint);
        // The right block's labels start at width - 800 - 160, which is 5412 px in a 6372 px view;
        // its values and units follow 300 px and 600 px further right.
        canvas.drawText("平均心率", getLayoutParams().width - trackWidth / 2 - 160, lineSpacing * 4, paint);
        String text14 = printBean.getAverageHeartRate();
        // The unit is drawn only together with its value, so an empty measurement leaves no unit
        // text behind.
        if (!TextUtils.isEmpty(text14)) {
            canvas.drawText(text14, getLayoutParams().width - trackWidth / 2 + columnWidth - 160, lineSpacing * 4, paint);
            canvas.drawText("bpm", getLayoutParams().width - trackWidth / 2 + columnWidth * 2 - 160, lineSpacing * 4, paint);
        }
        canvas.drawText("QRS宽度", getLayoutParams().width - trackWidth / 2 - 160, lineSpacing * 5, paint);
        String text16 = printBean.getQRSWaveWidth();
        if (!TextUtils.isEmpty(text16)) {
            canvas.drawText(text16, getLayoutParams().width - trackWidth / 2 + columnWidth - 160, lineSpacing * 5, paint);
            canvas.drawText("ms", getLayoutParams().width - trackWidth / 2 + columnWidth * 2 - 160, lineSpacing * 5, paint);
        }
        canvas.drawText("P-R-T电轴", getLayoutParams().width - trackWidth / 2 - 160, lineSpacing * 6, paint);
        String text18 = printBean.getP_R_T_Electric_Axis();
        if (!TextUtils.isEmpty(text18)) {
            canvas.drawText(text18, getLayoutParams().width - trackWidth / 2 + columnWidth - 160, lineSpacing * 6, paint);
            canvas.drawText("度", getLayoutParams().width - trackWidth / 2 + columnWidth * 2 - 160, lineSpacing * 6, paint);
        }
        canvas.drawText("PR间期", getLayoutParams().width - trackWidth / 2 - 160, lineSpacing * 7, paint);
        String text20 = printBean.getPRInterval();
        if (!TextUtils.isEmpty(text20)) {
            canvas.drawText(text20, getLayoutParams().width - trackWidth / 2 - 160 + columnWidth, lineSpacing * 7, paint);
            canvas.drawText("ms", getLayoutParams().width - trackWidth / 2 - 160 + columnWidth * 2, lineSpacing * 7, paint);
        }
        canvas.drawText("RV5+SV1", getLayoutParams().width - trackWidth / 2 - 160, lineSpacing * 8, paint);
        String text22 = printBean.getRV5andSV1();
        if (!TextUtils.isEmpty(text22)) {
            canvas.drawText(text22, getLayoutParams().width - trackWidth / 2 - 160 + columnWidth, lineSpacing *8, paint);
            canvas.drawText("mv", getLayoutParams().width - trackWidth / 2 - 160 + columnWidth * 2, lineSpacing * 8, paint);
        }
        canvas.drawText("RV5/SV1", getLayoutParams().width - trackWidth / 2 - 160, lineSpacing * 9, paint);
        String text24 = printBean.getRV5orSV1();
        if (!TextUtils.isEmpty(text24)) {
            canvas.drawText(text24, getLayoutParams().width - trackWidth / 2 - 160 + columnWidth, lineSpacing * 9, paint);
            canvas.drawText("mv", getLayoutParams().width - trackWidth / 2 - 160 + columnWidth * 2, lineSpacing * 9, paint);
        }
        canvas.drawText("QT/QTc", getLayoutParams().width - trackWidth / 2 - 160, lineSpacing * 10, paint);
        String text26 = printBean.getQT_QTc();
        if (!TextUtils.isEmpty(text26)) {
            canvas.drawText(text26, getLayoutParams().width - trackWidth / 2 - 160 + columnWidth, lineSpacing * 10, paint);
            canvas.drawText("ms", getLayoutParams().width - trackWidth / 2 - 160 + columnWidth * 2, lineSpacing * 10, paint);
        }
        canvas.drawText("QTcd", getLayoutParams().width - trackWidth / 2 - 160, lineSpacing * 11, paint);
        String text28 = printBean.getQTcd();
        if (!TextUtils.isEmpty(text28)) {
            canvas.drawText(text28, getLayoutParams().width - trackWidth / 2 - 160 + columnWidth, lineSpacing * 11, paint);
            canvas.drawText("ms", getLayoutParams().width - trackWidth / 2 - 160 + columnWidth * 2, lineSpacing * 11, paint);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap bitmap = null;
        // The logo and QR image are read from the app assets and decoded at full size
        // (inSampleSize 1) on every draw pass; try-with-resources closes each stream.
        try (InputStream logoStream = getResources().getAssets().open("ble_pring_logo.png")) {
            bitmap = BitmapFactory.decodeStream(logoStream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int bitmapWidth = bitmap.getWidth();
        paint.setTextSize(25);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        int measureText7 = (int) paint.measureText("查看您的心电图");
        // Both caption lines are centred on the logo's horizontal centre, width - 40 - bitmapWidth
        // / 2, at 30 px and 80 px above the bottom edge.
        canvas.drawText("查看您的心电图", getLayoutParams().width - bitmapWidth / 2 - measureText7 / 2 - 40, getLayoutParams().height - 30, paint);
        int measureText8 = (int) paint.measureText("微信扫一扫");
        canvas.drawText("微信扫一扫", getLayoutParams().width - bitmapWidth / 2 - measureText8 / 2 - 40, getLayoutParams().height - 80, paint);
        // The logo's right edge sits 40 px in from the view's right edge, and its top is 160 px
        // above the bottom.
        canvas.drawBitmap(bitmap, getLayoutParams().width - bitmapWidth - 40, getLayoutParams().height - 160, this.paint);
        Bitmap bitmap2 = null;
        try (InputStream qrStream = getResources().getAssets().open("testQRCode1.png")) {
            bitmap2 = BitmapFactory.decodeStream(qrStream, null, options);
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        int bitmapWidth2 = bitmap2.getWidth();
        int bitmapHeight2 = bitmap2.getHeight();
        // The QR image sits another 40 px left of the logo, with its bottom 20 px above the view's
        // bottom edge.
        canvas.drawBitmap(bitmap2, getLayoutParams().width - bitmapWidth - 40 - bitmapWidth2 - 40, getLayoutParams().height - bitmapHeight2 - 20, this.paint);
    }

    /**
     * Traces a rectangular pulse as one path: flat from 3 to 4 cells, up 10 * scaleFactor cells,
     * across 2 cells, back down, then flat to 7 cells. With gridSize 8 and scale 1 it runs from x
     * = 24 to 56 with an 80 px high step.
     */
    private void drawQrsMark(float startX, float baselineY, float scaleFactor, Canvas canvas, Paint paint) {
        Path path = new Path();
        path.moveTo(gridSize * 3 + startX, baselineY);
        path.lineTo(gridSize * 4 + startX, baselineY);
        path.lineTo(gridSize * 4 + startX, baselineY - gridSize * 10 * scaleFactor);
        path.lineTo(gridSize * 6 + startX, baselineY - gridSize * 10 * scaleFactor);
        path.lineTo(gridSize * 6 + startX, baselineY);
        path.lineTo(gridSize * 7 + startX, baselineY);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the pulse at the left edge on V2's baseline, scaled by the limb gain. STROKE style
     * keeps the path an outline instead of a filled shape.
     */
    private void drawCalibration(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.8f);
        drawQrsMark(0, V2Y, scaleFactors[0], canvas, paint);
    }

    /**
     * Each label sits 12 px (1.5 cells) right of its lead's origin and 30 px above the line
     * reached by offsetting the baseline by the lead's lower bound, the same offset used for
     * aVFEndY and V6EndY.
     */
    private void drawLeadLabels(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(32f);
        int step = (int) (1.5f * gridSize);
        canvas.drawText("I", leftMargin + step, leadIY - waveData[0][1] / 320 * 10 * gridSize * scaleFactors[0] - 30, paint);
        canvas.drawText("Ⅱ", (leadIIX + step), leadIIY - waveData[1][1] / 320 * 10 * gridSize * scaleFactors[0] - 30, paint);
        canvas.drawText("Ⅲ", (leadIIIX + step), leadIIIY - waveData[2][1] / 320 * 10 * gridSize * scaleFactors[0] - 30, paint);
        canvas.drawText("aVR", (aVRX + step), aVRY - waveData[3][1] / 320 * 10 * gridSize * scaleFactors[0] - 30, paint);
        canvas.drawText("aVL", (aVLX + step), aVLY - waveData[4][1] / 320 * 10 * gridSize * scaleFactors[0] - 30, paint);
        canvas.drawText("aVF", (aVFX + step), aVFY - waveData[5][1] / 320 * 10 * gridSize * scaleFactors[0] - 30, paint);
        canvas.drawText("V1", (V1X + step), V1Y - waveData[6][1] / 320 * 10 * gridSize * scaleFactors[1] - 30, paint);
        canvas.drawText("V2", (V2X + step), V2Y - waveData[7][1] / 320 * 10 * gridSize * scaleFactors[1] - 30, paint);
        canvas.drawText("V3", (V3X + step), V3Y - waveData[8][1] / 320 * 10 * gridSize * scaleFactors[1] - 30, paint);
        canvas.drawText("V4", (V4X + step), V4Y - waveData[9][1] / 320 * 10 * gridSize * scaleFactors[1] - 30, paint);
        canvas.drawText("V5", (V5X + step), V5Y - waveData[10][1] / 320 * 10 * gridSize * scaleFactors[1] - 30, paint);
        canvas.drawText("V6", (V6X + step), V6Y - waveData[11][1] / 320 * 10 * gridSize * scaleFactors[1] - 30, paint);
    }

    /**
     * Strokes each of the twelve lead buffers as 2 px antialiased black segments, passing each
     * buffer's written count to derive how many values are processed.
     */
    private void drawWaves(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2.0f);
        System.currentTimeMillis();
        if (leadIBuffer.length >= 6) canvas.drawLines(leadIBuffer, 0, (leadICount - 2) / 2, paint);
        if (leadIIBuffer.length >= 6) canvas.drawLines(leadIIBuffer, 0, (leadIICount - 2) / 2, paint);
        if (leadIIIBuffer.length >= 6) canvas.drawLines(leadIIIBuffer, 0, (leadIIICount - 2) / 2, paint);
        if (aVRBuffer.length >= 6) canvas.drawLines(aVRBuffer, 0, (aVRCount - 2) / 2, paint);
        if (aVLBuffer.length >= 6) canvas.drawLines(aVLBuffer, 0, (aVLCount - 2) / 2, paint);
        if (aVFBuffer.length >= 6) canvas.drawLines(aVFBuffer, 0, (aVFCount - 2) / 2, paint);
        if (V1Buffer.length >= 6) canvas.drawLines(V1Buffer, 0, (V1Count - 2) / 2, paint);
        if (V2Buffer.length >= 6) canvas.drawLines(V2Buffer, 0, (V2Count - 2) / 2, paint);
        if (V3Buffer.length >= 6) canvas.drawLines(V3Buffer, 0, (V3Count - 2) / 2, paint);
        if (V4Buffer.length >= 6) canvas.drawLines(V4Buffer, 0, (V4Count - 2) / 2, paint);
        if (V5Buffer.length >= 6) canvas.drawLines(V5Buffer, 0, (V5Count - 2) / 2, paint);
        if (V6Buffer.length >= 6) canvas.drawLines(V6Buffer, 0, (V6Count - 2) / 2, paint);
    }

    // 绘制白色背景；网格的行列只做遍历，不画线
    private void drawGrid(Canvas canvas) {
        // 背景白色
        canvas.drawColor(Color.WHITE);

        // This reset runs at the start of every draw pass, which is what clears the settings the
        // previous frame's helpers left on the shared Paint.
        paint.reset();
        paint.setStrokeWidth(0.05f);
        paint.setAntiAlias(true);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);

        // The loops run (640 - 40) / 8 = 75 times for rows and 6372 / 8 = 796.5, so 797 times, for
        // columns; each pass only computes i % 5.
        for (int i = 0; i < (getLayoutParams().height - footerHeight) / gridSize; i++) {
            int imu5 = i % 5;
        }
        for (int i = 0; i < getLayoutParams().width / gridSize; i++) {
            int imu5 = i % 5;
        }
    }
}
