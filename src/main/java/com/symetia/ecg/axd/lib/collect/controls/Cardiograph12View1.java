/*
 * Draws a live twelve-lead ECG sweep over a grid. addLeadsData receives blocks of eight channel
 * rows, derives twelve leads from them and stores them in per-lead display arrays, which onDraw
 * turns into line segments. The first 850 or so samples only fill the raw arrays; the next call
 * runs a one-time layout that picks the gains, band heights and baselines from those samples.
 * After that, each block overwrites the oldest data at a write position that wraps at the right
 * edge, and recalculateLocations redoes the layout on each wrap. Every stored block is thinned by
 * simplify, which marks near-straight points with emptyMarker so drawTraces skips them; clearData
 * resets the counters so buffering starts over.
 */
package com.symetia.ecg.axd.lib.collect.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances come from code with one argument or from inflation with attributes. Every constructor
 * path ends in the three-argument one, and the field initializers below run right after its
 * super(...) call, in declaration order. The raw array sizes and majorGridSize depend on that
 * order.
 */
public class Cardiograph12View1 extends View {
    /**
     * Stroke colour for all twelve traces. drawTraces sets it on the shared paint at the start of
     * every frame, because drawLabels has just reset that paint.
     */
    protected int traceColor = Color.parseColor("#76f112");
    /**
     * Colour of every fifth grid line (majorGridSize apart). drawGrid draws these after the minor
     * lines, so where the two coincide the major colour is the one that shows.
     */
    protected int majorGridColor = Color.parseColor("#1b4200");
    /**
     * Colour of the lines drawn every gridSize pixels in both directions, underneath the major
     * lines.
     */
    protected int minorGridColor = Color.parseColor("#092100");
    protected int backgroundColor = Color.BLACK;
    /**
     * Used only for the twelve lead names. The footer texts in drawLabels switch to red at alpha
     * 127 instead.
     */
    protected int labelColor = Color.parseColor("#D3D3D3");
    protected Context context;
    /**
     * Gates onDraw: labels, traces and the calibration pulse are drawn only after the layout
     * branch of addLeadsData has built the display arrays and baselines. clearData sets it back to
     * false, which also sends the next block back into buffering.
     */
    private boolean ready;// 测试，记录是否是第一个心电数据完全接收
    /**
     * Pixels per minor grid cell; every vertical measure in this class is a multiple of it. With
     * amplitudeScale 1/32, a raw value of 320 at gain 1 rises 320 / 32 * 10 = 100 px, ten cells.
     */
    protected float gridSize = 10;
    /**
     * Indexed through gainIndex. gainIndexPairs names only indices 0 to 2, so the automatic gain
     * choice picks from 0.5, 1 and 2.
     */
    float[] gains = new float[]{0.5f, 1f, 2f, 0.1f};// 0.5倍增益，1倍增益，2倍增益，0.1倍增益
    /**
     * Candidate (limb, chest) gain index pairs, tried in this order with the first fit winning:
     * gain 2 for both, then 1 for both, then 0.5 for both. Because the pairs are symmetric, both
     * columns end up with the same gain whenever a pair is chosen.
     */
    int[][] gainIndexPairs = new int[][]{{2, 2}, {1, 1}, {0, 0},};
    int[] gainIndex = new int[2];
    /**
     * Extra pixels added to each of the 13 gaps between lead bands. It is derived from the rows
     * left over after the scaled spans, so it goes negative when the spans need more rows than are
     * available.
     */
    float rowSpacing = 0;
    /**
     * floor(viewHeight / gridSize), refreshed on every layout and every recalculation.
     */
    int gridRows;
    /**
     * Set by onSizeChanged and again from the measured size during layout. drawGrid uses these as
     * the full length of every grid line, while the line counts come from the measured size.
     */
    float viewWidth;
    float viewHeight;
    /**
     * Five minor cells, 50 px by default. The initializer relies on gridSize being declared above
     * it, and drawGrid recomputes the value on every draw anyway.
     */
    protected float majorGridSize = gridSize * 5;
    /**
     * Line counts that drawGrid writes on each draw. Nothing in this class reads them as inputs.
     */
    int majorRows;
    int majorColumns;
    int minorColumns;

    /**
     * Bound of every per-lead loop, and the source of the leadCount + 1 = 13 gaps in the row
     * budget. The switch statements and the twelve raw and display array pairs are written for
     * exactly 12.
     */
    private int leadCount = 12;// 心电的导联数
    private int alertColor = Color.RED;
    private int calibrationColor = Color.parseColor("#D3D3D3");// 增益的颜色

    /**
     * Grows by blockSize on every addLeadsData call, in every phase. While it is at most
     * bufferSamples the call buffers; at layout it is also the offset of the block being placed.
     */
    private int totalSamples;// 用来记录缓存和数据显示阶段所接收数据的数量
    /**
     * Index in the display arrays where the next block starts. While buffering it advances in step
     * with totalSamples, so both hold the same value until layout.
     */
    private int writePosition;// 绘制数据的横坐标
    /**
     * Overwritten with source[0].length at the start of every addLeadsData call, so this 8 only
     * matters before the first call.
     */
    private int blockSize = 8;// 每次一包数据的数组长度
    /**
     * Buffering continues while totalSamples <= 850. With 8-sample blocks, the calls at offsets 0
     * through 848 buffer (107 calls, 856 samples), and the 108th call runs the layout. The raw
     * arrays are sized 850 + 100 = 950 so that the overshoot fits.
     */
    private int bufferSamples = 850;// 用来定义从下位机获取的数据长度
    /**
     * Replaced by the key argument on every addLeadsData call. drawLabels shows a footer caption
     * only for 0, 1 or 2.
     */
    private int muscleFilterIndex = 2;// 控制肌电滤波
    /**
     * Samples per slot in segmentMinMax. At 0.5 px per sample, one slot covers 300 px of screen
     * width.
     */
    private final int segmentSamples = 600;
    /**
     * For each lead, slot k holds the max at [2k] and the min at [2k + 1] of display samples 600k
     * to 600k + 599. It is allocated at layout with one slot per full 600 samples of width plus
     * one slot for the remainder.
     */
    private float[][] segmentMinMax;
    /**
     * Grid rows needed at gain 1 by leads 0 to 5 (leftSpan) and by leads 6 to 11 (rightSpan). Each
     * lead adds ceil(span / 32), which the clamps keep between 5 and 20.
     */
    int leftSpan = 0, rightSpan = 0;
    /**
     * [n][0] is lead n's max and [n][1] its min, in raw units. computeLeadOffsets uses the max to
     * place the baseline and the difference to size the band.
     */
    float[][] leadRanges = new float[12][2];// 用来定义各个心电探头波幅的上限和下限

    /**
     * Horizontal pixels per sample: display slot j sits at x = j * sampleSpacing, and raw sample k
     * at k * sampleSpacing.
     */
    float sampleSpacing = 0.5f;// 屏幕采样间距
    /**
     * floor(viewWidth / sampleSpacing), the number of slots in one sweep. A 1080 px wide view
     * gives 2160.
     */
    private int visibleSamples;// 屏幕可显示的采样点数量
    /**
     * The display arrays get this many extra slots at the end, so that the gap written after a
     * block ending at visibleSamples still fits. drawTraces never draws those extra slots.
     */
    private int gapSize = 8;// 数据间隙的采样点数量
    /**
     * Read only by the two-argument constructor, which derives sampleSpacing from it.
     */
    private float sampleRate = 500;// 采样率
    /**
     * Converts raw units to grid cells in drawTraces, at 32 units per cell. This is why
     * computeLeadOffsets divides by 320 and multiplies by 10.
     */
    private float amplitudeScale = 1 / 32f;//波幅计算比例
    /**
     * Amplitude written in place of points that simplify removes, and into display slots that have
     * not been written yet. drawTraces compares against it exactly and passes over such points.
     * Lead values are built from shorts with at most a halving, so they are whole or half numbers
     * and cannot equal this fraction.
     */
    private float emptyMarker = 0.3247812F;
    /**
     * Amplitude written into the gapSize slots just ahead of the write position. drawTraces breaks
     * the line at such points, which leaves a blank stretch between the newest samples and the
     * oldest ones still on screen.
     */
    private float gapMarker = 0.143528F;

    /**
     * Each lead has an X, a baseline Y and an OriginX. computeLeadOffsets sets every X and OriginX
     * to 0 and every Y to the pixel row where a value of 0 plots, so all twelve traces stack in
     * one full-width column.
     */
    float lead1X;//引导线1横坐标
    float lead1Y;//引导线1纵坐标
    float lead1OriginX;
    float lead2X;//引导线2横坐标
    float lead2Y;//引导线2纵坐标
    float lead2OriginX;
    float lead3X;//引导线3横坐标
    float lead3Y;//引导线3纵坐标
    float lead3OriginX;
    float aVRX;
    float aVRY;//avr
    float aVROriginX;
    float aVLX;
    float aVLY;
    float aVLOriginX;
    float aVFX;
    float aVFY;
    float aVFOriginX;
    float v1X;
    float v1Y;
    float v1OriginX;
    float v2X;
    float v2Y;
    float v2OriginX;
    float v3X;
    float v3Y;
    float v3OriginX;
    float v4X;
    float v4Y;
    float v4OriginX;
    float v5X;
    float v5Y;
    float v5OriginX;
    float v6X;
    float v6Y;
    /**
     * Pixel row just below the six limb bands: six gaps plus the six limb spans, scaled by the
     * limb gain.
     */
    float v6TopY;
    /**
     * Pixel row where V6's minimum plots, worked out with the same expression drawTraces uses for
     * a sample value.
     */
    float v6BottomY;
    float v6OriginX;

    // 12导联数据数组
    private float[][] displayLead0;
    /**
     * Each display array is [2][visibleSamples + gapSize]. Row 0 holds an amplitude or a marker,
     * and row 1 holds the slot's fixed x pixel. The arrays are created at layout and nulled by
     * clearData.
     */
    private float[][] displayLead1;
    private float[][] displayLead2;
    private float[][] displayLead3;
    private float[][] displayLead4;
    private float[][] displayLead5;
    private float[][] displayLead6;
    private float[][] displayLead7;
    private float[][] displayLead8;
    private float[][] displayLead9;
    private float[][] displayLead10;
    private float[][] displayLead11;

    // 绘制12个导联的前置数据数组，用于化简，化简结果保存到相应以displayLead为前缀的数组中
    private float[][] rawLead0 = new float[2][bufferSamples + 100];
    /**
     * Raw buffers for the twelve leads: row 0 holds the amplitude and row 1 the x pixel, with 950
     * slots each. They are written only while buffering, read only at layout, and never cleared,
     * so later buffering simply overwrites them from index 0.
     */
    private float[][] rawLead1 = new float[2][bufferSamples + 100];
    private float[][] rawLead2 = new float[2][bufferSamples + 100];
    private float[][] rawLead3 = new float[2][bufferSamples + 100];
    private float[][] rawLead4 = new float[2][bufferSamples + 100];
    private float[][] rawLead5 = new float[2][bufferSamples + 100];
    private float[][] rawLead6 = new float[2][bufferSamples + 100];
    private float[][] rawLead7 = new float[2][bufferSamples + 100];
    private float[][] rawLead8 = new float[2][bufferSamples + 100];
    private float[][] rawLead9 = new float[2][bufferSamples + 100];
    private float[][] rawLead10 = new float[2][bufferSamples + 100];
    private float[][] rawLead11 = new float[2][bufferSamples + 100];

    /**
     * Shared by every draw step. drawLabels resets it, so drawTraces must set its own colour,
     * stroke width, style and anti-aliasing afterwards.
     */
    protected Paint paint;
    /**
     * Count of addLeadsData calls, used only in a log line.
     */
    int drawCount;
    float[][] leadSamples;

    /**
     * Screen position of the view, copied from screenLocation by drawBackground on every draw.
     */
    int screenX;
    int screenY;
    int[] screenLocation;

    /**
     * Delegates with null attributes, so the two-argument body, including the sampleSpacing
     * computation, runs as well.
     */
    public Cardiograph12View1(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * 自定义控件
     *
     * @param context
     * @param attrs
     */
    public Cardiograph12View1(Context context, AttributeSet attrs) {
        // Sets sampleSpacing to 10 * 25 / 500 = 0.5 px per sample, the same as the field's initial
        // value. A view built directly through the three-argument constructor therefore ends up
        // with the same spacing.
        this(context, attrs, 0);
        this.context = context;
        ready = false;
        sampleSpacing = (gridSize * 25) / sampleRate;
    }

    /**
     * Creates the shared Paint and the two-int buffer for getLocationOnScreen. By the time this
     * body runs, the raw arrays already exist from the field initializers.
     */
    public Cardiograph12View1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        this.context = context;
        screenLocation = new int[2];
        leadSamples = new float[leadCount][1530];
    }

    /**
     * Background and grid are drawn on every frame. The rest waits for ready, because baselines,
     * gains and display arrays only hold valid values after layout. Labels are drawn before traces
     * because drawLabels resets the shared paint and drawTraces then sets up its own stroke.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawGrid(canvas);
        if (ready) {
            drawLabels(canvas);
            drawTraces(canvas);
            drawCalibrationPulse(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * The pulse height follows the chest gain gainIndex[1]. The pulse sits at the left edge, with
     * its baseline six cells above the bottom of the view.
     */
    private void drawCalibrationPulse(Canvas canvas) {//绘制增益
        paint.setColor(calibrationColor);
        paint.setStyle(Paint.Style.STROKE);
        drawPulse(0f, this.getMeasuredHeight() - gridSize * 6, gains[gainIndex[1]],
                canvas);
    }

    /**
     * Draws a flat-topped step from x + 10 to x + 70: 20 px of baseline, a rise of 10 * gridSize *
     * amplitude, a 20 px top, a fall, then 20 px of baseline. At gain 1 the rise is 100 px, the
     * same height drawTraces gives a raw value of 320.
     */
    private void drawPulse(float x, float baseline, float amplitude, Canvas canvas) {
        Path path = new Path();
        path.moveTo(x + 10f, baseline);
        path.lineTo(x + 30f, baseline);
        path.lineTo(x + 30f, baseline - (10f * gridSize) * amplitude);
        path.lineTo(x + 50f, baseline - (10f * gridSize) * amplitude);
        path.lineTo(x + 50f, baseline);
        path.lineTo(x + 70f, baseline);
        canvas.drawPath(path, paint);
    }

    /**
     * Stores the new size. The layout branch of addLeadsData reads the measured size again, so
     * these stored values mainly give drawGrid its line lengths.
     */
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        this.viewWidth = xNew;
        this.viewHeight = yNew;
        super.onSizeChanged(xNew, yNew, xOld, yOld);
    }

    /**
     * Line counts come from the measured size, and line lengths from viewWidth and viewHeight.
     * Example: a 1080 px wide view gives 108 minor columns, so 109 vertical lines at x = 0 to
     * 1080, and 21 major columns, so 22 lines up to x = 1050.
     */
    private void drawGrid(Canvas canvas) {//绘制心电网格
        // draw vertical lines
        minorColumns = (int) (this.getMeasuredWidth() / gridSize);
        paint.setColor(minorGridColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // The bound is <= so that one more line than the column count is drawn, closing the last
        // cell at the right edge when the width divides evenly.
        for (int i = 0; i <= minorColumns; i++) {
            canvas.drawLine(i * gridSize, 0, i * gridSize, viewHeight, paint);
        }
        // draw horizontal lines
        int minorRows = (int) (this.getMeasuredHeight() / gridSize);//画横线
        // Example: 1920 px high gives 192 minor rows, so 193 horizontal lines at y = 0 to 1920.
        for (int j = 0; j <= minorRows; j++) {
            canvas.drawLine(0, j * gridSize, viewWidth, j * gridSize, paint);
        }
        // Recomputed each draw so that a changed gridSize carries over to the major lines. The
        // major lines are drawn after the minor ones, so they cover them.
        majorGridSize = gridSize * 5;//画大方格------vertical lines
        paint.setColor(majorGridColor);
        majorColumns = (int) (this.getMeasuredWidth() / majorGridSize);
        for (int i = 0; i <= majorColumns; i++) {
            canvas.drawLine(i * majorGridSize, 0, i * majorGridSize, viewHeight, paint);
        }
        majorRows = (int) (this.getMeasuredHeight() / majorGridSize);//画大方格---------横线
        for (int j = 0; j <= majorRows; j++) {
            canvas.drawLine(0, j * majorGridSize, viewWidth, j * majorGridSize, paint);
        }
    }


    /**
     * Fills the whole canvas first so each frame starts blank, then records the view's screen
     * position in screenX and screenY.
     */
    private void drawBackground(Canvas canvas) {//设置背景颜色
        canvas.drawColor(backgroundColor);
        this.getLocationOnScreen(screenLocation);
        screenX = screenLocation[0];
        screenY = screenLocation[1];
    }


    //布局控件的高度--每一导联的ECG曲线
    private void computeLeadOffsets() {
        // 计算第1导联的y坐标
        lead1X = 0;
        lead1Y = gridSize + rowSpacing + (leadRanges[0][0] / 320 * 10 * gridSize) * gains[gainIndex[0]];
        lead1OriginX = lead1X;
        // 计算第2导联的y坐标
        lead2X = 0;
        lead2Y = (gridSize + rowSpacing) * 2 + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * gridSize
                + (leadRanges[1][0] / 320 * 10 * gridSize)) * gains[gainIndex[0]];
        lead2OriginX = lead2X;
        // 计算第3导联的y坐标
        lead3X = 0;
        // Same pattern with two bands above. ceil rounds each band up to whole cells before the
        // gain is applied, so at gain 1 every band boundary lands on a grid line.
        lead3Y = (gridSize + rowSpacing) * 3
                + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * gridSize + (leadRanges[2][0] / 320 * 10 * gridSize))
                * gains[gainIndex[0]];
        lead3OriginX = lead3X;
        // 计算avr导联的y坐标
        aVRX = 0;
        // Three limb bands above aVR. All of these terms still use the limb gain gainIndex[0].
        aVRY = (gridSize + rowSpacing) * 4
                + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * gridSize + (leadRanges[3][0] / 320 * 10 * gridSize))
                * gains[gainIndex[0]];
        aVROriginX = aVRX;
        // 计算avl导联的y坐标
        aVLX = 0;
        // Four limb bands above aVL, again scaled by the limb gain.
        aVLY = (gridSize + rowSpacing) * 5
                + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * gridSize + (leadRanges[4][0] / 320 * 10 * gridSize))
                * gains[gainIndex[0]];
        aVLOriginX = aVLX;
        // 计算avf导联的y坐标
        aVFX = 0;
        // Five limb bands above aVF, the last lead that uses only the limb gain.
        aVFY = (gridSize + rowSpacing)
                * 6
                + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * gridSize + (leadRanges[5][0] / 320 * 10 * gridSize))
                * gains[gainIndex[0]];
        aVFOriginX = aVFX;
        // 计算v1导联的y坐标
        v1X = 0;
        // First chest lead: the six limb bands above are scaled by the limb gain, while V1's own
        // max uses the chest gain, so the two gains can differ without the bands overlapping.
        v1Y = (gridSize + rowSpacing)
                * 7
                + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[5][0] - leadRanges[5][1]) / 320 * 10) * gridSize)
                * gains[gainIndex[0]]
                + (leadRanges[6][0] / 320 * 10 * gridSize) * gains[gainIndex[1]];
        v1OriginX = v1X;
        // 计算v2导联的y坐标
        v2X = 0;
        // From V2 on, the chest bands above are added inside the chest-gain term, and the six limb
        // bands stay in the limb-gain term.
        v2Y = (gridSize + rowSpacing)
                * 8
                + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[5][0] - leadRanges[5][1]) / 320 * 10) * gridSize)
                * gains[gainIndex[0]]
                + ((float) Math.ceil((leadRanges[6][0] - leadRanges[6][1]) / 320 * 10) * gridSize + (leadRanges[7][0] / 320
                * 10 * gridSize))
                * gains[gainIndex[1]];
        v2OriginX = v2X;
        // 计算v3导联的y坐标
        v3X = 0;
        // V3 adds the V1 and V2 bands in the chest-gain term.
        v3Y = (gridSize + rowSpacing)
                * 9
                + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[5][0] - leadRanges[5][1]) / 320 * 10) * gridSize)
                * gains[gainIndex[0]]
                + ((float) Math.ceil((leadRanges[6][0] - leadRanges[6][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[7][0] - leadRanges[7][1]) / 320 * 10) * gridSize + (leadRanges[8][0] / 320
                * 10 * gridSize))
                * gains[gainIndex[1]];
        v3OriginX = v3X;
        // 计算v4导联的y坐标
        v4X = 0;
        // V4 adds the V1 to V3 bands in the chest-gain term.
        v4Y = (gridSize + rowSpacing)
                * 10
                + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[5][0] - leadRanges[5][1]) / 320 * 10) * gridSize)
                * gains[gainIndex[0]]
                + ((float) Math.ceil((leadRanges[6][0] - leadRanges[6][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[7][0] - leadRanges[7][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[8][0] - leadRanges[8][1]) / 320 * 10) * gridSize + (leadRanges[9][0] / 320
                * 10 * gridSize))
                * gains[gainIndex[1]];
        v4OriginX = v4X;
        // 计算v5导联的y坐标
        v5X = 0;
        // V5 adds the V1 to V4 bands in the chest-gain term.
        v5Y = (gridSize + rowSpacing)
                * 11
                + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[5][0] - leadRanges[5][1]) / 320 * 10) * gridSize)
                * gains[gainIndex[0]]
                + ((float) Math.ceil((leadRanges[6][0] - leadRanges[6][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[7][0] - leadRanges[7][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[8][0] - leadRanges[8][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[9][0] - leadRanges[9][1]) / 320 * 10) * gridSize + (leadRanges[10][0] / 320
                * 10 * gridSize))
                * gains[gainIndex[1]];
        v5OriginX = v5X;
        // 计算v6导联的y坐标
        v6X = 0;
        // The last baseline. The band under it ends at v6BottomY, and the 13th gap below that is
        // what the leadCount + 1 divisor in rowSpacing accounts for.
        v6Y = (gridSize + rowSpacing)
                * 12
                + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[5][0] - leadRanges[5][1]) / 320 * 10) * gridSize)
                * gains[gainIndex[0]]
                + ((float) Math.ceil((leadRanges[6][0] - leadRanges[6][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[7][0] - leadRanges[7][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[8][0] - leadRanges[8][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[9][0] - leadRanges[9][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[10][0] - leadRanges[10][1]) / 320 * 10) * gridSize + (leadRanges[11][0] / 320
                * 10 * gridSize)) * gains[gainIndex[1]];
        v6OriginX = v6X;
        // Same sum as in aVFY without aVF's own max term, so it is the bottom edge of the limb
        // column rather than a baseline.
        v6TopY = (gridSize + rowSpacing)
                * 6
                + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * gridSize + (float) Math
                .ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * gridSize + ((float) Math
                .ceil((leadRanges[5][0] - leadRanges[5][1]) / 320 * 10) * gridSize))
                * gains[gainIndex[0]];
        // Equals v6Y − min / 32 * gain * gridSize: with a negative min this lies below the
        // baseline, at the lowest point V6's range reaches.
        v6BottomY = v6Y - leadRanges[11][1] / 320 * 10 * gridSize * gains[gainIndex[1]];
    }


    /**
     * Starts with paint.reset(), which also drops the stroke and anti-aliasing drawTraces set on
     * the previous frame; that is why drawTraces sets them again. Each lead name is drawn 70 px
     * right of and 20 px above its baseline, that is, over the top part of its own trace.
     */
    public void drawLabels(Canvas canvas) {
        paint.reset();
        paint.setColor(labelColor);
        paint.setTextSize(35);
        canvas.drawText("I", lead1X + 70, lead1Y - 20, paint);
        canvas.drawText("II", lead2X + 70, lead2Y - 20, paint);
        canvas.drawText("III", lead3X + 70, lead3Y - 20, paint);
        canvas.drawText("aVR", aVRX + 70, aVRY - 20, paint);
        canvas.drawText("aVL", aVLX + 70, aVLY - 20, paint);
        canvas.drawText("aVF", aVFX + 70, aVFY - 20, paint);
        canvas.drawText("V1", v1X + 70, v1Y - 20, paint);
        canvas.drawText("V2", v2X + 70, v2Y - 20, paint);
        canvas.drawText("V3", v3X + 70, v3Y - 20, paint);
        canvas.drawText("V4", v4X + 70, v4Y - 20, paint);
        canvas.drawText("V5", v5X + 70, v5Y - 20, paint);
        canvas.drawText("V6", v6X + 70, v6Y - 20, paint);
        paint.setTextSize(25);
        // setColor replaces the alpha as well, so it must come before setAlpha. Swapping the two
        // calls would draw the footer fully opaque.
        paint.setColor(Color.RED);
        paint.setAlpha(127);//半透明
        paint.setTextAlign(Paint.Align.RIGHT);//右对齐
        // The right-aligned footer text is anchored at the right edge, two cells above the bottom.
        canvas.drawText("25mm/s", getMeasuredWidth(), getMeasuredHeight() - gridSize * 2, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        // Shows only the chest gain gainIndex[1], times 10 and truncated: 0.5 gives 5, 1 gives 10,
        // 2 gives 20. The limb gain is not shown.
        canvas.drawText(((int) (10 * gains[gainIndex[1]])) + "mm/mv", 0, getMeasuredHeight() - gridSize * 2, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // Only 0, 1 and 2 have a caption. Any other key leaves the centre of the footer empty.
        if (muscleFilterIndex == 0) {
            canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|OFF", getMeasuredWidth() * 0.5f, getMeasuredHeight() - gridSize * 2, paint);
        } else if (muscleFilterIndex == 1) {
            canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|25Hz", getMeasuredWidth() * 0.5f, getMeasuredHeight() - gridSize * 2, paint);
        } else if (muscleFilterIndex == 2) {
            canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|35Hz", getMeasuredWidth() * 0.5f, getMeasuredHeight() - gridSize * 2, paint);
        }
    }

    /**
     * 波形化简使用的算法
     */
    public void simplify(int start, int end, float[][] dataIn) {
        // The three coefficients describe the straight line through the (x, amplitude) points at
        // start and end, with row 1 as x and row 0 as amplitude. Each is divided by the distance
        // between those endpoints, so a² + b² = 1 and the later division by its root changes
        // nothing. If the endpoints coincide, the divisor is 0 and all three coefficients are NaN.
        double _a
                = (dataIn[0][start] - dataIn[0][end]) /
                Math.sqrt(Math.pow((dataIn[0][start] - dataIn[0][end]), 2.0) + Math.pow(
                        (dataIn[1][start] - dataIn[1][end]), 2.0));
        double _b
                = (dataIn[1][end] - dataIn[1][start]) /
                Math.sqrt(Math.pow((dataIn[0][start] - dataIn[0][end]), 2.0) + Math.pow(
                        (dataIn[1][start] - dataIn[1][end]), 2.0));
        double _c
                = (dataIn[1][start] * dataIn[0][end] - dataIn[1][end] * dataIn[0][start]) /
                Math.sqrt(Math.pow((dataIn[0][start] - dataIn[0][end]), 2.0) + Math.pow(
                        (dataIn[1][start] - dataIn[1][end]), 2.0));
        // Adjacent endpoints leave nothing to remove. Callers need end >= start + 1: with end ==
        // start the list below stays empty, and dist.get(0) throws IndexOutOfBoundsException.
        if (end == start + 1) {
            return;
        }
        // Perpendicular distance of each interior point from the chord, measured with pixels
        // horizontally and raw units vertically. The threshold of 1.0 below is therefore one raw
        // unit, or one pixel, of deviation.
        List<Double> dist = new ArrayList<>();
        for (int i = start + 1; i < end; i++) {
            dist.add(Math.abs((dataIn[1][i] * _a) + (dataIn[0][i] * _b) + _c) / Math.sqrt(Math.pow(_a,
                    2.0) + Math.pow(_b, 2.0)));
        }
        double maxDis = dist.get(0);
        for (int i = 1; i < dist.size(); i++) {
            if (dist.get(i) > maxDis) {
                maxDis = dist.get(i);
            }
        }
        // Written as !(maxDis > 1.0), so a NaN distance also takes this branch. All interior
        // points lie within 1 of the chord, so they become emptyMarker and drawTraces draws start
        // to end directly. Example: an 8-sample block of constant 100 keeps only its first and
        // last samples. Row 1, the x values, is never touched.
        if (!(maxDis > 1.0)) {
            for (int i = start + 1; i < end; i++) {
                dataIn[0][i] = emptyMarker;
            }
        } else {
            // Otherwise the farthest point is kept and both halves are simplified the same way.
            // Example: samples 0, 0, 0, 50, 0, 0, 0, 0 keep index 3, and each flat half loses its
            // interior, so the trace is drawn 0 → 50 → 0. The loop recomputes the identical
            // expression, so the equality test matches, and the last index holding the maximum
            // wins.
            int m = 0;
            for (int i = start + 1; i < end; i++) {
                double pixelDis
                        = Math.abs((dataIn[1][i] * _a) + (dataIn[0][i] * _b) + _c) / Math.sqrt(Math.pow(_a,
                        2.0) + Math.pow(_b, 2.0));
                if (pixelDis == maxDis) {
                    m = i;
                }
            }
            // m lies strictly between start and end, so each recursive range is shorter and the
            // recursion ends. Only interior slots are ever rewritten, so start and end of the
            // original call are left as they were.
            simplify(start, m, dataIn);
            simplify(m, end, dataIn);
        }
    }

    public void addLeadsData(short[][] source, int key) {

        this.muscleFilterIndex = key;
        Log.i("lyj", "------count:" + drawCount++);
        // The block length is taken from the incoming data, so every offset below advances by the
        // length actually received.
        blockSize = source[0].length;//每一次数据的长度
        // Buffering phase. Because the test uses <=, the last buffered block may start at 850
        // itself and write up to index 850 + blockSize − 1; the raw arrays have 100 spare slots to
        // hold it.
        if (this.totalSamples <= bufferSamples) {
            // 缓存阶段：数据先保存到前置数据数组并化简
            for (int n = 0; n < leadCount; n++) {
                // Lead formulas used in every phase: I = row 0, II = row 1, III = II − I, aVR =
                // −(I + II) / 2, aVL = I − II / 2, aVF = II − I / 2, and V1 to V6 = rows 2 to 7
                // (source[n − 4]). Example: I = 100 and II = 300 give III = 200, aVR = −200, aVL =
                // −50 and aVF = 250.
                switch (n) {
                    case 0:
                        for (int i = 0; i < source[0].length; i++) {
                            rawLead0[0][i + totalSamples] = source[n][i];
                            // x is the sample's absolute index times 0.5 px. simplify needs it as
                            // the horizontal coordinate of each point.
                            rawLead0[1][i + totalSamples] = (totalSamples + i) * sampleSpacing;
                        }
                        // Simplification is done per block, so the block's first and last samples
                        // are left untouched and no chord ever spans two blocks.
                        simplify(totalSamples, totalSamples + blockSize - 1, rawLead0);
                        break;
                    case 1:
                        for (int i = 0; i < source[0].length; i++) {
                            rawLead1[0][i + totalSamples] = source[n][i];
                            rawLead1[1][i + totalSamples] = (totalSamples + i) * sampleSpacing;
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1, rawLead1);
                        break;
                    case 2:
                        for (int i = 0; i < source[0].length; i++) {
                            rawLead2[0][i + totalSamples] = source[1][i] - source[0][i];
                            rawLead2[1][i + totalSamples] = (totalSamples + i) * sampleSpacing;
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1, rawLead2);
                        break;
                    case 3:
                        for (int i = 0; i < source[0].length; i++) {
                            rawLead3[0][i + totalSamples] = (float) ((source[1][i] + source[0][i]) * (-0.5));
                            rawLead3[1][i + totalSamples] = (totalSamples + i) * sampleSpacing;
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1, rawLead3);
                        break;
                    case 4:
                        for (int i = 0; i < source[0].length; i++) {
                            rawLead4[0][i + totalSamples] = (float) (source[0][i] - source[1][i] * 0.5);
                            rawLead4[1][i + totalSamples] = (totalSamples + i) * sampleSpacing;
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1, rawLead4);
                        break;
                    case 5:
                        for (int i = 0; i < source[0].length; i++) {
                            rawLead5[0][i + totalSamples] = (float) (source[1][i] - source[0][i] * 0.5);
                            rawLead5[1][i + totalSamples] = (totalSamples + i) * sampleSpacing;
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1, rawLead5);
                        break;
                    case 6:
                        for (int i = 0; i < source[0].length; i++) {
                            rawLead6[0][i + totalSamples] = source[n - 4][i];
                            // writePosition equals totalSamples throughout buffering, so this
                            // gives the same x as the other leads do.
                            rawLead6[1][totalSamples + i] = (writePosition + i) * sampleSpacing;
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1, rawLead6);
                        break;
                    case 7:
                        for (int i = 0; i < source[0].length; i++) {
                            rawLead7[0][i + totalSamples] = source[n - 4][i];
                            rawLead7[1][i + totalSamples] = (totalSamples + i) * sampleSpacing;
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1, rawLead7);
                        break;
                    case 8:
                        for (int i = 0; i < source[0].length; i++) {
                            rawLead8[0][i + totalSamples] = source[n - 4][i];
                            rawLead8[1][i + totalSamples] = (totalSamples + i) * sampleSpacing;
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1, rawLead8);
                        break;
                    case 9:
                        for (int i = 0; i < source[0].length; i++) {
                            rawLead9[0][i + totalSamples] = source[n - 4][i];
                            rawLead9[1][totalSamples + i] = (writePosition + i) * sampleSpacing;
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1, rawLead9);
                        break;
                    case 10:
                        for (int i = 0; i < source[0].length; i++) {
                            rawLead10[0][i + totalSamples] = source[n - 4][i];
                            rawLead10[1][i + totalSamples] = (totalSamples + i) * sampleSpacing;
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1, rawLead10);
                        break;
                    case 11:
                        for (int i = 0; i < source[0].length; i++) {
                            rawLead11[0][i + totalSamples] = source[n - 4][i];
                            rawLead11[1][i + totalSamples] = (totalSamples + i) * sampleSpacing;
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1, rawLead11);
                        break;
                }
            }
            // Keeps writePosition equal to totalSamples, so that after layout the sweep continues
            // right after the buffered samples.
            writePosition += blockSize;
        } else if (!ready) {
            // 初始时刻
            for (int i = 0; i < leadCount; i++) {//12导联，i=0，即导联1
                // Layout phase, run once, on the first call after buffering while ready is still
                // false. First, each lead's max and min are found over raw indices 0 to 849; the
                // few samples buffered past index 849 are not scanned.
                switch (i) {
                    case 0:
                        // Both bounds start from the first sample, so the scan needs no starting
                        // sentinel.
                        leadRanges[i][0] = rawLead0[0][0];
                        leadRanges[i][1] = rawLead0[0][0];
                        for (int j = 0; j < bufferSamples; j++) {
                            if (rawLead0[0][j] > leadRanges[i][0]) {
                                leadRanges[i][0] = rawLead0[0][j];
                            }
                            if (rawLead0[0][j] < leadRanges[i][1]) {
                                leadRanges[i][1] = rawLead0[0][j];
                            }
                        }
                        break;
                    case 1:
                        leadRanges[i][0] = rawLead1[0][0];
                        leadRanges[i][1] = rawLead1[0][0];
                        for (int j = 0; j < bufferSamples; j++) {
                            if (rawLead1[0][j] > leadRanges[i][0]) {
                                leadRanges[i][0] = rawLead1[0][j];
                            }
                            if (rawLead1[0][j] < leadRanges[i][1]) {
                                leadRanges[i][1] = rawLead1[0][j];
                            }
                        }
                        break;
                    case 2:
                        leadRanges[i][0] = rawLead2[0][0];
                        leadRanges[i][1] = rawLead2[0][0];
                        for (int j = 0; j < bufferSamples; j++) {
                            if (rawLead2[0][j] > leadRanges[i][0]) {
                                leadRanges[i][0] = rawLead2[0][j];
                            }
                            if (rawLead2[0][j] < leadRanges[i][1]) {
                                leadRanges[i][1] = rawLead2[0][j];
                            }
                        }
                        break;
                    case 3:
                        leadRanges[i][0] = rawLead3[0][0];
                        leadRanges[i][1] = rawLead3[0][0];
                        for (int j = 0; j < bufferSamples; j++) {
                            if (rawLead3[0][j] > leadRanges[i][0]) {
                                leadRanges[i][0] = rawLead3[0][j];
                            }
                            if (rawLead3[0][j] < leadRanges[i][1]) {
                                leadRanges[i][1] = rawLead3[0][j];
                            }
                        }
                        break;
                    case 4:
                        leadRanges[i][0] = rawLead4[0][0];
                        leadRanges[i][1] = rawLead4[0][0];
                        for (int j = 0; j < bufferSamples; j++) {
                            if (rawLead4[0][j] > leadRanges[i][0]) {
                                leadRanges[i][0] = rawLead4[0][j];
                            }
                            if (rawLead4[0][j] < leadRanges[i][1]) {
                                leadRanges[i][1] = rawLead4[0][j];
                            }
                        }
                        break;
                    case 5:
                        leadRanges[i][0] = rawLead5[0][0];
                        leadRanges[i][1] = rawLead5[0][0];
                        for (int j = 0; j < bufferSamples; j++) {
                            if (rawLead5[0][j] > leadRanges[i][0]) {
                                leadRanges[i][0] = rawLead5[0][j];
                            }
                            if (rawLead5[0][j] < leadRanges[i][1]) {
                                leadRanges[i][1] = rawLead5[0][j];
                            }
                        }
                        break;
                    case 6:
                        leadRanges[i][0] = rawLead6[0][0];
                        leadRanges[i][1] = rawLead6[0][0];
                        for (int j = 0; j < bufferSamples; j++) {
                            if (rawLead6[0][j] > leadRanges[i][0]) {
                                leadRanges[i][0] = rawLead6[0][j];
                            }
                            if (rawLead6[0][j] < leadRanges[i][1]) {
                                leadRanges[i][1] = rawLead6[0][j];
                            }
                        }
                        break;
                    case 7:
                        leadRanges[i][0] = rawLead7[0][0];
                        leadRanges[i][1] = rawLead7[0][0];
                        for (int j = 0; j < bufferSamples; j++) {
                            if (rawLead7[0][j] > leadRanges[i][0]) {
                                leadRanges[i][0] = rawLead7[0][j];
                            }
                            if (rawLead7[0][j] < leadRanges[i][1]) {
                                leadRanges[i][1] = rawLead7[0][j];
                            }
                        }
                        break;
                    case 8:
                        leadRanges[i][0] = rawLead8[0][0];
                        leadRanges[i][1] = rawLead8[0][0];
                        for (int j = 0; j < bufferSamples; j++) {
                            if (rawLead8[0][j] > leadRanges[i][0]) {
                                leadRanges[i][0] = rawLead8[0][j];
                            }
                            if (rawLead8[0][j] < leadRanges[i][1]) {
                                leadRanges[i][1] = rawLead8[0][j];
                            }
                        }
                        break;
                    case 9:
                        leadRanges[i][0] = rawLead9[0][0];
                        leadRanges[i][1] = rawLead9[0][0];
                        for (int j = 0; j < bufferSamples; j++) {
                            if (rawLead9[0][j] > leadRanges[i][0]) {
                                leadRanges[i][0] = rawLead9[0][j];
                            }
                            if (rawLead9[0][j] < leadRanges[i][1]) {
                                leadRanges[i][1] = rawLead9[0][j];
                            }
                        }
                        break;
                    case 10:
                        leadRanges[i][0] = rawLead10[0][0];
                        leadRanges[i][1] = rawLead10[0][0];
                        for (int j = 0; j < bufferSamples; j++) {
                            if (rawLead10[0][j] > leadRanges[i][0]) {
                                leadRanges[i][0] = rawLead10[0][j];
                            }
                            if (rawLead10[0][j] < leadRanges[i][1]) {
                                leadRanges[i][1] = rawLead10[0][j];
                            }
                        }
                        break;
                    case 11:
                        leadRanges[i][0] = rawLead11[0][0];
                        leadRanges[i][1] = rawLead11[0][0];
                        for (int j = 0; j < bufferSamples; j++) {
                            if (rawLead11[0][j] > leadRanges[i][0]) {
                                leadRanges[i][0] = rawLead11[0][j];
                            }
                            if (rawLead11[0][j] < leadRanges[i][1]) {
                                leadRanges[i][1] = rawLead11[0][j];
                            }
                        }
                        break;
                }
                // Clamps the band to between 160 and 640 raw units (5 to 20 cells at gain 1) by
                // moving only the max. Example: max 900 and min −100 give a span of 1000 > 640, so
                // the max becomes 540 and the band covers −100 to 540.
                if (leadRanges[i][0] - leadRanges[i][1] > 32 * 20) {
                    leadRanges[i][0] = leadRanges[i][1] + 32 * 20;
                }
                // A flat lead still gets a 5-cell band: max 10 and min 0 become max 160, min 0.
                if (leadRanges[i][0] - leadRanges[i][1] < 32 * 5) {
                    leadRanges[i][0] = leadRanges[i][1] + 32 * 5;
                }

                // Row count is ceil(span / 320 * 10), the span in 32-unit cells rounded up; a
                // 480-unit span adds 15. This is the same rounding computeLeadOffsets uses, so the
                // budget and the drawn bands agree.
                if (i < 6) {
                    leftSpan += (int) Math.ceil(((leadRanges[i][0]
                            - leadRanges[i][1]) / 320) * 10);
                } else {
                    rightSpan += (int) Math.ceil(((leadRanges[i][0]
                            - leadRanges[i][1]) / 320) * 10);
                }
            }
            // Reads the measured size again, so the layout uses the size the view has when the
            // first post-buffer block arrives.
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            gridRows = (int) Math.floor(viewHeight / gridSize);
            // One cell for each of the 13 gaps is reserved first. Example: 1920 px high gives 192
            // − 13 = 179 rows for the bands.
            int availableRows = (int) (Math.floor(viewHeight / gridSize) - leadCount - 1);
            // The first fitting pair wins. Example: leftSpan 60 and rightSpan 60 need 240 rows at
            // gain 2, too many for 179, but only 120 at gain 1, which fits, so gainIndex becomes
            // {1, 1}. If no pair fits, gainIndex keeps its earlier value.
            for (int i = 0; i < gainIndexPairs.length; i++) {
                if (leftSpan * gains[gainIndexPairs[i][0]] + rightSpan
                        * gains[gainIndexPairs[i][1]] <= availableRows) {
                    gainIndex[0] = gainIndexPairs[i][0];
                    gainIndex[1] = gainIndexPairs[i][1];
                    break;
                }
            }
            // The leftover rows are shared over 13 gaps: (179 − 120) * 10 / 13 ≈ 45.4 px. The
            // twelve gaps above the baselines, the one below V6 and the scaled bands then fill at
            // most floor(viewHeight / gridSize) cells.
            rowSpacing = ((float) availableRows - (leftSpan * gains[gainIndex[0]] + rightSpan
                    * gains[gainIndex[1]])) * gridSize / (leadCount + 1);
            // One display slot per 0.5 px: a 1080 px wide view gives 2160 slots, plus 8 for the
            // trailing gap.
            visibleSamples = (int) Math.floor(viewWidth / sampleSpacing);
            // 初始化第一导联的显示数据数组
            displayLead0 = new float[2][visibleSamples + gapSize];
            // Every slot starts as emptyMarker, so nothing is drawn to the right of the buffered
            // data until the sweep reaches it. Row 1 fixes each slot's x once here, and later
            // writes change only row 0.
            for (int j = 0; j < displayLead0[1].length; j++) {
                displayLead0[0][j] = emptyMarker;
                displayLead0[1][j] = j * sampleSpacing;
            }
            // 初始化第二导联的显示数据数组
            displayLead1 = new float[2][visibleSamples + gapSize];
            for (int j = 0; j < displayLead1[1].length; j++) {
                displayLead1[0][j] = emptyMarker;
                displayLead1[1][j] = j * sampleSpacing;
            }
            // 初始化第三导联的显示数据数组
            displayLead2 = new float[2][visibleSamples + gapSize];
            for (int j = 0; j < displayLead2[1].length; j++) {
                displayLead2[0][j] = emptyMarker;
                displayLead2[1][j] = j * sampleSpacing;
            }
            // 初始化aVR导联的显示数据数组
            displayLead3 = new float[2][visibleSamples + gapSize];
            for (int j = 0; j < displayLead3[1].length; j++) {
                displayLead3[0][j] = emptyMarker;
                displayLead3[1][j] = j * sampleSpacing;
            }
            // 初始化aVL导联的显示数据数组
            displayLead4 = new float[2][visibleSamples + gapSize];
            for (int j = 0; j < displayLead4[1].length; j++) {
                displayLead4[0][j] = emptyMarker;
                displayLead4[1][j] = j * sampleSpacing;
            }
            // 初始化aVF导联的显示数据数组
            displayLead5 = new float[2][visibleSamples + gapSize];
            for (int j = 0; j < displayLead5[1].length; j++) {
                displayLead5[0][j] = emptyMarker;
                displayLead5[1][j] = j * sampleSpacing;
            }
            // 初始化v1导联的显示数据数组
            displayLead6 = new float[2][visibleSamples + gapSize];
            for (int j = 0; j < displayLead6[1].length; j++) {
                displayLead6[0][j] = emptyMarker;
                displayLead6[1][j] = j * sampleSpacing;
            }
            // 初始化v2导联的显示数据数组
            displayLead7 = new float[2][visibleSamples + gapSize];
            for (int j = 0; j < displayLead7[1].length; j++) {
                displayLead7[0][j] = emptyMarker;
                displayLead7[1][j] = j * sampleSpacing;
            }
            // 初始化v3导联的显示数据数组
            displayLead8 = new float[2][visibleSamples + gapSize];
            for (int j = 0; j < displayLead8[1].length; j++) {
                displayLead8[0][j] = emptyMarker;
                displayLead8[1][j] = j * sampleSpacing;
            }
            // 初始化v4导联的显示数据数组
            displayLead9 = new float[2][visibleSamples + gapSize];
            for (int j = 0; j < displayLead9[1].length; j++) {
                displayLead9[0][j] = emptyMarker;
                displayLead9[1][j] = j * sampleSpacing;
            }
            // 初始化v5导联的显示数据数组
            displayLead10 = new float[2][visibleSamples + gapSize];
            for (int j = 0; j < displayLead10[1].length; j++) {
                displayLead10[0][j] = emptyMarker;
                displayLead10[1][j] = j * sampleSpacing;
            }
            // 初始化v6导联的显示数据数组
            displayLead11 = new float[2][visibleSamples + gapSize];
            for (int j = 0; j < displayLead11[1].length; j++) {
                displayLead11[0][j] = emptyMarker;
                displayLead11[1][j] = j * sampleSpacing;
            }
            // 初始化各导联分段最大最小值数组
            segmentMinMax = new float[leadCount][(int) (Math.floor(Math.floor(this.getMeasuredWidth()
                    / sampleSpacing) / segmentSamples) + 1) * 2];
            // 遍历各个导联，初始化各个显示数据数组
            for (int n = 0; n < leadCount; n++) {
                // segmentMinMax gets one slot per 600 samples of width plus one for the remainder:
                // 2160 slots across gives 3 + 1 = 4 slots, 8 floats per lead. Then the buffered
                // samples are copied into the display arrays at the same indices, and each run of
                // 600 sets its slot's max and min.
                switch (n) {
                    case 0:
                        Log.v("111111", "mTotalLengthSecond-->"+totalSamples+"--mGuideLinesArray1--" + displayLead0[0].length + "--mGuideLinesArray1Sample" + rawLead0[0].length);
                        // totalSamples is the count already buffered here (856 with 8-sample
                        // blocks). The display arrays must hold at least that many slots plus this
                        // block, so the view needs to be at least (totalSamples + blockSize −
                        // gapSize) * 0.5 px wide, about 428 px in that case.
                        for (int i = 0; i < totalSamples; i++) {
                            displayLead0[0][i] = rawLead0[0][i];
                            // A slot starts from its first sample and then only widens: [2k] keeps
                            // the larger value and [2k + 1] the smaller.
                            if (i % segmentSamples == 0) {
                                segmentMinMax[n][i / segmentSamples * 2] = rawLead0[0][i];
                                segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead0[0][i];
                            } else {
                                if (segmentMinMax[n][i / segmentSamples * 2] < rawLead0[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2] = rawLead0[0][i];
                                }
                                if (segmentMinMax[n][i / segmentSamples * 2 + 1] > rawLead0[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead0[0][i];
                                }
                            }
                        }
                        break;
                    case 1:
                        for (int i = 0; i < totalSamples; i++) {
                            displayLead1[0][i] = rawLead1[0][i];
                            if (i % segmentSamples == 0) {
                                segmentMinMax[n][i / segmentSamples * 2] = rawLead1[0][i];
                                segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead1[0][i];
                            } else {
                                if (segmentMinMax[n][i / segmentSamples * 2] < rawLead1[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2] = rawLead1[0][i];
                                }
                                if (segmentMinMax[n][i / segmentSamples * 2 + 1] > rawLead1[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead1[0][i];
                                }
                            }
                        }
                        break;
                    case 2:
                        for (int i = 0; i < totalSamples; i++) {
                            displayLead2[0][i] = rawLead2[0][i];
                            if (i % segmentSamples == 0) {
                                segmentMinMax[n][i / segmentSamples * 2] = rawLead2[0][i];
                                segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead2[0][i];
                            } else {
                                if (segmentMinMax[n][i / segmentSamples * 2] < rawLead2[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2] = rawLead2[0][i];
                                }
                                if (segmentMinMax[n][i / segmentSamples * 2 + 1] > rawLead2[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead2[0][i];
                                }
                            }
                        }
                        break;
                    case 3:
                        for (int i = 0; i < totalSamples; i++) {
                            displayLead3[0][i] = rawLead3[0][i];
                            if (i % segmentSamples == 0) {
                                segmentMinMax[n][i / segmentSamples * 2] = rawLead3[0][i];
                                segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead3[0][i];
                            } else {
                                if (segmentMinMax[n][i / segmentSamples * 2] < rawLead3[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2] = rawLead3[0][i];
                                }
                                if (segmentMinMax[n][i / segmentSamples * 2 + 1] > rawLead3[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead3[0][i];
                                }
                            }
                        }
                        break;
                    case 4:
                        for (int i = 0; i < totalSamples; i++) {
                            displayLead4[0][i] = rawLead4[0][i];
                            if (i % segmentSamples == 0) {
                                segmentMinMax[n][i / segmentSamples * 2] = rawLead4[0][i];
                                segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead4[0][i];
                            } else {
                                if (segmentMinMax[n][i / segmentSamples * 2] < rawLead4[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2] = rawLead4[0][i];
                                }
                                if (segmentMinMax[n][i / segmentSamples * 2 + 1] > rawLead4[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead4[0][i];
                                }
                            }
                        }
                        break;
                    case 5:
                        for (int i = 0; i < totalSamples; i++) {
                            displayLead5[0][i] = rawLead5[0][i];
                            if (i % segmentSamples == 0) {
                                segmentMinMax[n][i / segmentSamples * 2] = rawLead5[0][i];
                                segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead5[0][i];
                            } else {
                                if (segmentMinMax[n][i / segmentSamples * 2] < rawLead5[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2] = rawLead5[0][i];
                                }
                                if (segmentMinMax[n][i / segmentSamples * 2 + 1] > rawLead5[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead5[0][i];
                                }
                            }
                        }
                        break;
                    case 6:
                        for (int i = 0; i < totalSamples; i++) {
                            displayLead6[0][i] = rawLead6[0][i];
                            if (i % segmentSamples == 0) {
                                segmentMinMax[n][i / segmentSamples * 2] = rawLead6[0][i];
                                segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead6[0][i];
                            } else {
                                if (segmentMinMax[n][i / segmentSamples * 2] < rawLead6[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2] = rawLead6[0][i];
                                }
                                if (segmentMinMax[n][i / segmentSamples * 2 + 1] > rawLead6[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead6[0][i];
                                }
                            }
                        }
                        break;
                    case 7:
                        for (int i = 0; i < totalSamples; i++) {
                            displayLead7[0][i] = rawLead7[0][i];
                            if (i % segmentSamples == 0) {
                                segmentMinMax[n][i / segmentSamples * 2] = rawLead7[0][i];
                                segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead7[0][i];
                            } else {
                                if (segmentMinMax[n][i / segmentSamples * 2] < rawLead7[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2] = rawLead7[0][i];
                                }
                                if (segmentMinMax[n][i / segmentSamples * 2 + 1] > rawLead7[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead7[0][i];
                                }
                            }
                        }
                        break;
                    case 8:
                        for (int i = 0; i < totalSamples; i++) {
                            displayLead8[0][i] = rawLead8[0][i];
                            if (i % segmentSamples == 0) {
                                segmentMinMax[n][i / segmentSamples * 2] = rawLead8[0][i];
                                segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead8[0][i];
                            } else {
                                if (segmentMinMax[n][i / segmentSamples * 2] < rawLead8[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2] = rawLead8[0][i];
                                }
                                if (segmentMinMax[n][i / segmentSamples * 2 + 1] > rawLead8[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead8[0][i];
                                }
                            }
                        }
                        break;
                    case 9:
                        for (int i = 0; i < totalSamples; i++) {
                            displayLead9[0][i] = rawLead9[0][i];
                            if (i % segmentSamples == 0) {
                                segmentMinMax[n][i / segmentSamples * 2] = rawLead9[0][i];
                                segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead9[0][i];
                            } else {
                                if (segmentMinMax[n][i / segmentSamples * 2] < rawLead9[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2] = rawLead9[0][i];
                                }
                                if (segmentMinMax[n][i / segmentSamples * 2 + 1] > rawLead9[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead9[0][i];
                                }
                            }
                        }
                        break;
                    case 10:
                        for (int i = 0; i < totalSamples; i++) {
                            displayLead10[0][i] = rawLead10[0][i];
                            if (i % segmentSamples == 0) {
                                segmentMinMax[n][i / segmentSamples * 2] = rawLead10[0][i];
                                segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead10[0][i];
                            } else {
                                if (segmentMinMax[n][i / segmentSamples * 2] < rawLead10[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2] = rawLead10[0][i];
                                }
                                if (segmentMinMax[n][i / segmentSamples * 2 + 1] > rawLead10[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead10[0][i];
                                }
                            }
                        }
                        break;
                    case 11:
                        for (int i = 0; i < totalSamples; i++) {
                            displayLead11[0][i] = rawLead11[0][i];
                            if (i % segmentSamples == 0) {
                                segmentMinMax[n][i / segmentSamples * 2] = rawLead11[0][i];
                                segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead11[0][i];
                            } else {
                                if (segmentMinMax[n][i / segmentSamples * 2] < rawLead11[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2] = rawLead11[0][i];
                                }
                                if (segmentMinMax[n][i / segmentSamples * 2 + 1] > rawLead11[0][i]) {
                                    segmentMinMax[n][i / segmentSamples * 2 + 1] = rawLead11[0][i];
                                }
                            }
                        }
                        break;
                }
            }
            // The current block goes right after the buffered data, at offset totalSamples, and is
            // simplified in place. It is not added to segmentMinMax.
            for (int n = 0; n < leadCount; n++) {
                switch (n) {
                    case 0:
                        for (int i = 0; i < source[0].length; i++) {
                            displayLead0[0][i + totalSamples] = source[n][i];
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1,
                                displayLead0);
                        break;
                    case 1:
                        for (int i = 0; i < source[0].length; i++) {
                            displayLead1[0][i + totalSamples] = source[n][i];
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1,
                                displayLead1);
                        break;
                    case 2:
                        for (int i = 0; i < source[0].length; i++) {
                            displayLead2[0][i + totalSamples] = source[1][i] - source[0][i];
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1,
                                displayLead2);
                        break;
                    case 3:
                        for (int i = 0; i < source[0].length; i++) {
                            displayLead3[0][i + totalSamples] = (float) ((source[1][i] + source[0][i]) * (-0.5));
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1,
                                displayLead3);
                        break;
                    case 4:
                        for (int i = 0; i < source[0].length; i++) {
                            displayLead4[0][i + totalSamples] = (float) (source[0][i] - source[1][i] * 0.5);
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1,
                                displayLead4);
                        break;
                    case 5:
                        for (int i = 0; i < source[0].length; i++) {
                            displayLead5[0][i + totalSamples] = (float) (source[1][i] - source[0][i] * 0.5);
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1,
                                displayLead5);
                        break;
                    case 6:
                        for (int i = 0; i < source[0].length; i++) {
                            displayLead6[0][i + totalSamples] = source[n - 4][i];
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1,
                                displayLead6);
                        break;
                    case 7:
                        for (int i = 0; i < source[0].length; i++) {
                            displayLead7[0][i + totalSamples] = source[n - 4][i];
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1,
                                displayLead7);
                        break;
                    case 8:
                        for (int i = 0; i < source[0].length; i++) {
                            displayLead8[0][i + totalSamples] = source[n - 4][i];
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1,
                                displayLead8);
                        break;
                    case 9:
                        for (int i = 0; i < source[0].length; i++) {
                            displayLead9[0][i + totalSamples] = source[n - 4][i];
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1,
                                displayLead9);
                        break;
                    case 10:
                        for (int i = 0; i < source[0].length; i++) {
                            displayLead10[0][i + totalSamples] = source[n - 4][i];
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1,
                                displayLead10);
                        break;
                    case 11:
                        for (int i = 0; i < source[0].length; i++) {
                            displayLead11[0][i + totalSamples] = source[n - 4][i];
                        }
                        simplify(totalSamples, totalSamples + blockSize - 1,
                                displayLead11);
                        break;

                }
            }

            // 每个导联都显示出来后，计算各个导联的Y坐标
            computeLeadOffsets();
            // Set only after the arrays and baselines exist, so onDraw never reads a half-built
            // layout. This call writes no gap markers; the first gap appears with the next block.
            ready = true;
            // Moves past the block just placed at totalSamples: with 8-sample blocks, 856 + 8 =
            // 864.
            writePosition += blockSize;
        } else {// 正式绘制阶段
            // Case 1: the previous block ended exactly at the last visible slot (writePosition ==
            // visibleSamples), so this block restarts at slot 0. All twelve display arrays share
            // one length, so displayLead0 stands for all of them.
            if (writePosition == displayLead0[0].length - gapSize) {
                //心电数据显示到最右侧
                writePosition = 0;// 心电数据重置
                // Slot 0 is written here without updating segmentMinMax. On the next call
                // writePosition is <= blockSize, and that call restarts slot 0 instead.
                for (int n = 0; n < leadCount; n++) {
                    switch (n) {
                        case 0:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead0[0][writePosition + i] = source[n][i];
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead0);
                            break;
                        case 1:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead1[0][writePosition + i] = source[n][i];
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead1);
                            break;
                        case 2:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead2[0][writePosition + i] = source[1][i] - source[0][i];
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead2);
                            break;
                        case 3:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead3[0][writePosition + i] = (float) ((source[1][i] + source[0][i]) * (-0.5));
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead3);
                            break;
                        case 4:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead4[0][writePosition + i] = (float) (source[0][i] - source[1][i] * 0.5);
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead4);
                            break;
                        case 5:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead5[0][writePosition + i] = (float) (source[1][i] - source[0][i] * 0.5);
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead5);
                            break;
                        case 6:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead6[0][writePosition + i] = source[n - 4][i];
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead6);
                            break;
                        case 7:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead7[0][writePosition + i] = source[n - 4][i];
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead7);
                            break;
                        case 8:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead8[0][writePosition + i] = source[n - 4][i];
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead8);
                            break;
                        case 9:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead9[0][writePosition + i] = source[n - 4][i];
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead9);
                            break;
                        case 10:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead10[0][writePosition + i] = source[n - 4][i];
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead10);
                            break;
                        case 11:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead11[0][writePosition + i] = source[n - 4][i];
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead11);
                            break;
                    }
                }
                // Then the ranges, gains and baselines are recomputed once per sweep, from the
                // segment extremes gathered while the sweep crossed the screen.
                writePosition += blockSize;
                // 重新计算波幅范围
                recalculateLocations();
                Log.i("lyj", "----recalculate location 1");
            } else if (writePosition > displayLead0[0].length - blockSize - gapSize) {
                for (int n = 0; n < leadCount; n++) {
                    switch (n) {
                        case 0:
                            // The loop bound, the number of slots left before visibleSamples, is
                            // also how many of this block's samples land at the tail. The second
                            // loop continues from that same i.
                            for (int i = 0; i < displayLead0[0].length - gapSize - writePosition; i++) {
                                Log.e("length---", "source[0].length---" + source[0].length + "--" + (writePosition + i)
                                        + " ---mGuideLinesArray1[0]--" + displayLead0[0].length + "mGuideLinesArray1[0].length -dataBlankAuxiliary-mEffectiveLengthSecond" + (displayLead0[0].length - gapSize - writePosition));
                                displayLead0[0][writePosition + i] = source[n][i];
                            }
                            simplify(writePosition, displayLead0[0].length - gapSize
                                    - 1, displayLead0);//化简参数数据
                            for (int i = displayLead0[0].length - gapSize - writePosition; i < blockSize; i++) {
                                // The modulo folds indices at or beyond visibleSamples back to the
                                // start. Neither piece is added to segmentMinMax.
                                displayLead0[0][(writePosition + i) % (displayLead0[0].length - gapSize)] = source[0][i];
                            }
                            break;
                        case 1:
                            for (int i = 0; i < displayLead1[0].length - gapSize - writePosition; i++) {
                                displayLead1[0][writePosition + i] = source[n][i];
                            }
                            simplify(writePosition, displayLead1[0].length - gapSize
                                    - 1, displayLead1);
                            for (int i = displayLead0[0].length - gapSize - writePosition; i < blockSize; i++) {
                                displayLead1[0][(writePosition + i) % (displayLead1[0].length - gapSize)] = source[n][i];
                            }
                            break;
                        case 2:
                            for (int i = 0; i < displayLead2[0].length - gapSize - writePosition; i++) {
                                displayLead2[0][writePosition + i] = source[1][i] - source[0][i];
                            }
                            simplify(writePosition, displayLead2[0].length - gapSize
                                    - 1, displayLead2);
                            for (int i = displayLead2[0].length - gapSize - writePosition; i < blockSize; i++) {
                                displayLead2[0][(writePosition + i) % (displayLead2[0].length - gapSize)] = source[1][i] - source[0][i];
                            }
                            break;
                        case 3:
                            for (int i = 0; i < displayLead3[0].length - gapSize - writePosition; i++) {
                                displayLead3[0][writePosition + i] = (float) ((source[1][i] + source[0][i]) * (-0.5));
                            }
                            simplify(writePosition, displayLead3[0].length - gapSize
                                    - 1, displayLead3);
                            for (int i = displayLead3[0].length - gapSize - writePosition; i < blockSize; i++) {
                                displayLead3[0][(writePosition + i) % (displayLead3[0].length - gapSize)] = (float) ((source[1][i] + source[0][i]) * (-0.5));
                            }
                            break;
                        case 4:
                            for (int i = 0; i < displayLead4[0].length - gapSize - writePosition; i++) {
                                displayLead4[0][writePosition + i] = (float) (source[0][i] - source[1][i] * 0.5);
                            }
                            simplify(writePosition, displayLead4[0].length - gapSize
                                    - 1, displayLead4);
                            for (int i = displayLead4[0].length - gapSize - writePosition; i < blockSize; i++) {
                                displayLead4[0][(writePosition + i) % (displayLead4[0].length - gapSize)] = (float) (source[0][i] - source[1][i] * 0.5);
                            }
                            break;
                        case 5:
                            for (int i = 0; i < displayLead5[0].length - gapSize - writePosition; i++) {
                                displayLead5[0][writePosition + i] = (float) (source[1][i] - source[0][i] * 0.5);
                            }
                            simplify(writePosition, displayLead5[0].length - gapSize
                                    - 1, displayLead5);
                            for (int i = displayLead5[0].length - gapSize - writePosition; i < blockSize; i++) {
                                displayLead5[0][(writePosition + i) % (displayLead5[0].length - gapSize)] = (float) (source[1][i] - source[0][i] * 0.5);
                            }
                            break;
                        case 6:
                            for (int i = 0; i < displayLead6[0].length - gapSize - writePosition; i++) {
                                displayLead6[0][writePosition + i] = source[n - 4][i];
                            }
                            simplify(writePosition, displayLead6[0].length - gapSize
                                    - 1, displayLead6);
                            for (int i = displayLead6[0].length - gapSize - writePosition; i < blockSize; i++) {
                                displayLead6[0][(writePosition + i) % (displayLead6[0].length - gapSize)] = source[n - 4][i];
                            }
                            break;
                        case 7:
                            for (int i = 0; i < displayLead7[0].length - gapSize - writePosition; i++) {
                                displayLead7[0][writePosition + i] = source[n - 4][i];
                            }
                            simplify(writePosition, displayLead7[0].length - gapSize
                                    - 1, displayLead7);
                            for (int i = displayLead7[0].length - gapSize - writePosition; i < blockSize; i++) {
                                displayLead7[0][(writePosition + i) % (displayLead7[0].length - gapSize)] = source[n - 4][i];
                            }
                            break;
                        case 8:
                            for (int i = 0; i < displayLead8[0].length - gapSize - writePosition; i++) {
                                displayLead8[0][writePosition + i] = source[n - 4][i];
                            }
                            simplify(writePosition, displayLead8[0].length - gapSize
                                    - 1, displayLead8);
                            for (int i = displayLead8[0].length - gapSize - writePosition; i < blockSize; i++) {
                                displayLead8[0][(writePosition + i) % (displayLead8[0].length - gapSize)] = source[n - 4][i];
                            }
                            break;
                        case 9:
                            for (int i = 0; i < displayLead9[0].length - gapSize - writePosition; i++) {
                                displayLead9[0][writePosition + i] = source[n - 4][i];
                            }
                            simplify(writePosition, displayLead9[0].length - gapSize
                                    - 1, displayLead9);
                            for (int i = displayLead9[0].length - gapSize - writePosition; i < blockSize; i++) {
                                displayLead9[0][(writePosition + i) % (displayLead9[0].length - gapSize)] = source[n - 4][i];
                            }
                            break;
                        case 10:
                            for (int i = 0; i < displayLead10[0].length - gapSize - writePosition; i++) {
                                displayLead10[0][writePosition + i] = source[n - 4][i];
                            }
                            simplify(writePosition, displayLead10[0].length - gapSize
                                    - 1, displayLead10);
                            for (int i = displayLead10[0].length - gapSize - writePosition; i < blockSize; i++) {
                                displayLead10[0][(writePosition + i) % (displayLead10[0].length - gapSize)] = source[n - 4][i];
                            }
                            break;
                        case 11:
                            for (int i = 0; i < displayLead11[0].length - gapSize - writePosition; i++) {
                                displayLead11[0][writePosition + i] = source[n - 4][i];
                            }
                            simplify(writePosition, displayLead11[0].length - gapSize
                                    - 1, displayLead11);
                            for (int i = displayLead11[0].length - gapSize - writePosition; i < blockSize; i++) {
                                displayLead11[0][(writePosition + i) % (displayLead11[0].length - gapSize)] = source[n - 4][i];
                            }
                            break;
                    }
                }
                // The wrapped position lies between 1 and blockSize − 1 here, so the next call
                // takes the writePosition <= blockSize branch that restarts slot 0.
                writePosition = (writePosition + blockSize)
                        % (displayLead0[0].length - gapSize);
                // 重新计算波幅范围
                recalculateLocations();
                Log.i("lyj", "----recalculate location 2");
            } else {
                // Case 3, the usual one: the whole block fits before the edge, so it is written,
                // folded into segmentMinMax and then simplified.
                for (int n = 0; n < leadCount; n++) {
                    switch (n) {
                        case 0:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead0[0][i + writePosition] = source[n][i];
                                // A sample restarts its slot when it is the first of a 600-sample
                                // run, or when it is the first sample of a block starting at
                                // writePosition <= blockSize, just after a wrap; otherwise the
                                // slot only widens. Integer division picks the slot: index 1250
                                // falls in slot 2, entries 4 and 5.
                                if ((i + writePosition) % segmentSamples == 0 || (i == 0 && writePosition <= blockSize)) {
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = source[n][i];
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2 + 1] = source[n][i];
                                } else {
                                    if (segmentMinMax[n][(i + writePosition) / segmentSamples * 2] < source[n][i]) {
                                        segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = source[n][i];
                                    }
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2 + 1] > source[n][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2 + 1] = source[n][i];
                                    }
                                }
                            }
                            // simplify runs after the samples and extremes are stored, so
                            // segmentMinMax sees the raw values and not the markers.
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead0);
                            break;
                        case 1:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead1[0][i + writePosition] = source[n][i];
                                if ((i + writePosition) % segmentSamples == 0 || (i == 0 && writePosition <= blockSize)) {
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = source[n][i];
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2 + 1] = source[n][i];
                                } else {
                                    if (segmentMinMax[n][(i + writePosition) / segmentSamples * 2] < source[n][i]) {
                                        segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = source[n][i];
                                    }
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2 + 1] > source[n][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2 + 1] = source[n][i];
                                    }
                                }
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead1);
                            break;
                        case 2:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead2[0][i + writePosition] = source[1][i] - source[0][i];
                                if ((i + writePosition) % segmentSamples == 0 || (i == 0 && writePosition <= blockSize)) {
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = source[1][i] - source[0][i];
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2 + 1] = source[1][i] - source[0][i];
                                } else {
                                    if (segmentMinMax[n][(i + writePosition) / segmentSamples * 2] < source[1][i] - source[0][i]) {
                                        segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = source[1][i] - source[0][i];
                                    }
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2 + 1] > source[1][i] - source[0][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2 + 1] = source[1][i] - source[0][i];
                                    }
                                }
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead2);
                            break;
                        case 3:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead3[0][i + writePosition] = (float) ((source[1][i] + source[0][i]) * (-0.5));
                                if ((i + writePosition) % segmentSamples == 0 || (i == 0 && writePosition <= blockSize)) {
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = (float) ((source[1][i] + source[0][i]) * (-0.5));
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2 + 1] = (float) ((source[1][i] + source[0][i]) * (-0.5));
                                } else {
                                    if (segmentMinMax[n][(i + writePosition) / segmentSamples * 2] < (float) ((source[1][i] + source[0][i]) * (-0.5))) {
                                        segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = (float) ((source[1][i] + source[0][i]) * (-0.5));
                                    }
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2 + 1] > (float) ((source[1][i] + source[0][i]) * (-0.5))) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2 + 1] = (float) ((source[1][i] + source[0][i]) * (-0.5));
                                    }
                                }
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead3);
                            break;
                        case 4:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead4[0][i + writePosition] = (float) (source[0][i]
                                        - source[1][i] * 0.5);
                                if ((i + writePosition) % segmentSamples == 0 || (i == 0 && writePosition <= blockSize)) {
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = (float) (source[0][i] - source[1][i] * 0.5);
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2 + 1] = (float) (source[0][i] - source[1][i] * 0.5);
                                } else {
                                    if (segmentMinMax[n][(i + writePosition) / segmentSamples * 2] < (float) (source[0][i] - source[1][i] * 0.5)) {
                                        segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = (float) (source[0][i] - source[1][i] * 0.5);
                                    }
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2 + 1] > (float) (source[0][i] - source[1][i] * 0.5)) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2 + 1] = (float) (source[0][i] - source[1][i] * 0.5);
                                    }
                                }
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead4);
                            break;
                        case 5:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead5[0][i + writePosition] = (float) (source[1][i]
                                        - source[0][i] * 0.5);
                                if ((i + writePosition) % segmentSamples == 0 || (i == 0 && writePosition <= blockSize)) {
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = (float) (source[1][i] - source[0][i] * 0.5);
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2 + 1] = (float) (source[1][i] - source[0][i] * 0.5);
                                } else {
                                    if (segmentMinMax[n][(i + writePosition) / segmentSamples * 2] < (float) (source[1][i] - source[0][i] * 0.5)) {
                                        segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = (float) (source[1][i] - source[0][i] * 0.5);
                                    }
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2 + 1] > (float) (source[1][i] - source[0][i] * 0.5)) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2 + 1] = (float) (source[1][i] - source[0][i] * 0.5);
                                    }
                                }
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead5);
                            break;
                        case 6:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead6[0][i + writePosition] = source[n - 4][i];
                                if ((i + writePosition) % segmentSamples == 0 || (i == 0 && writePosition <= blockSize)) {
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = source[n - 4][i];
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2 + 1] = source[n - 4][i];
                                } else {
                                    if (segmentMinMax[n][(i + writePosition) / segmentSamples * 2] < source[n - 4][i]) {
                                        segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = source[n - 4][i];
                                    }
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2 + 1] > source[n - 4][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2 + 1] = source[n - 4][i];
                                    }
                                }
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead6);
                            break;
                        case 7:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead7[0][i + writePosition] = source[n - 4][i];
                                if ((i + writePosition) % segmentSamples == 0 || (i == 0 && writePosition <= blockSize)) {
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = source[n - 4][i];
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2 + 1] = source[n - 4][i];
                                } else {
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2] < source[n - 4][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2] = source[n - 4][i];
                                    }
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2 + 1] > source[n - 4][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2 + 1] = source[n - 4][i];
                                    }
                                }
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead7);
                            break;
                        case 8:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead8[0][i + writePosition] = source[n - 4][i];
                                if ((i + writePosition) % segmentSamples == 0 || (i == 0 && writePosition <= blockSize)) {
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = source[n - 4][i];
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2 + 1] = source[n - 4][i];
                                } else {
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2] < source[n - 4][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2] = source[n - 4][i];
                                    }
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2 + 1] > source[n - 4][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2 + 1] = source[n - 4][i];
                                    }
                                }
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead8);
                            break;
                        case 9:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead9[0][i + writePosition] = source[n - 4][i];
                                if ((i + writePosition) % segmentSamples == 0 || (i == 0 && writePosition <= blockSize)) {
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = source[n - 4][i];
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2 + 1] = source[n - 4][i];
                                } else {
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2] < source[n - 4][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2] = source[n - 4][i];
                                    }
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2 + 1] > source[n - 4][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2 + 1] = source[n - 4][i];
                                    }
                                }
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead9);
                            break;
                        case 10:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead10[0][i + writePosition] = source[n - 4][i];
                                if ((i + writePosition) % segmentSamples == 0 || (i == 0 && writePosition <= blockSize)) {
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = source[n - 4][i];
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2 + 1] = source[n - 4][i];
                                } else {
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2] < source[n - 4][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2] = source[n - 4][i];
                                    }
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2 + 1] > source[n - 4][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2 + 1] = source[n - 4][i];
                                    }
                                }
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead10);
                            break;
                        case 11:
                            for (int i = 0; i < source[0].length; i++) {
                                displayLead11[0][i + writePosition] = source[n - 4][i];
                                if ((i + writePosition) % segmentSamples == 0 || (i == 0 && writePosition <= blockSize)) {
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2] = source[n - 4][i];
                                    segmentMinMax[n][(i + writePosition) / segmentSamples * 2 + 1] = source[n - 4][i];
                                } else {
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2] < source[n - 4][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2] = source[n - 4][i];
                                    }
                                    if (segmentMinMax[n][(i + writePosition)
                                            / segmentSamples * 2 + 1] > source[n - 4][i]) {
                                        segmentMinMax[n][(i + writePosition)
                                                / segmentSamples * 2 + 1] = source[n - 4][i];
                                    }
                                }
                            }
                            simplify(writePosition, writePosition
                                    + blockSize - 1, displayLead11);
                            break;
                    }
                }
                writePosition += blockSize;
            }

            // 插入数据间隙
            for (int n = 0; n < leadCount; n++) {
                // Every branch above ends with writePosition just past the new data, so the next
                // gapSize slots are overwritten with gapMarker, which erases the oldest samples
                // ahead of the write head. writePosition is at most visibleSamples here, so the 8
                // spare slots keep these writes inside the arrays.
                switch (n) {
                    case 0:
                        for (int j = writePosition; j < (writePosition + gapSize); j++) {
                            displayLead0[0][j] = gapMarker;
                        }
                        break;
                    case 1:
                        for (int j = writePosition; j < (writePosition + gapSize); j++) {
                            displayLead1[0][j] = gapMarker;
                        }
                        break;
                    case 2:
                        for (int j = writePosition; j < (writePosition + gapSize); j++) {
                            displayLead2[0][j] = gapMarker;
                        }
                        break;
                    case 3:
                        for (int j = writePosition; j < (writePosition + gapSize); j++) {
                            displayLead3[0][j] = gapMarker;
                        }
                        break;
                    case 4:
                        for (int j = writePosition; j < (writePosition + gapSize); j++) {
                            displayLead4[0][j] = gapMarker;
                        }
                        break;
                    case 5:
                        for (int j = writePosition; j < (writePosition + gapSize); j++) {
                            displayLead5[0][j] = gapMarker;
                        }
                        break;
                    case 6:
                        for (int j = writePosition; j < (writePosition + gapSize); j++) {
                            displayLead6[0][j] = gapMarker;
                        }
                        break;
                    case 7:
                        for (int j = writePosition; j < (writePosition + gapSize); j++) {
                            displayLead7[0][j] = gapMarker;
                        }
                        break;
                    case 8:
                        for (int j = writePosition; j < (writePosition + gapSize); j++) {
                            displayLead8[0][j] = gapMarker;
                        }
                        break;
                    case 9:
                        for (int j = writePosition; j < (writePosition + gapSize); j++) {
                            displayLead9[0][j] = gapMarker;
                        }
                        break;
                    case 10:
                        for (int j = writePosition; j < (writePosition + gapSize); j++) {
                            displayLead10[0][j] = gapMarker;
                        }
                        break;
                    case 11:
                        for (int j = writePosition; j < (writePosition + gapSize); j++) {
                            displayLead11[0][j] = gapMarker;
                        }
                        break;
                }
            }
        }
        // Once totalSamples is past bufferSamples, it only serves to keep the buffering test
        // false; clearData sets it back to 0.
        this.totalSamples += blockSize;
        // invalidate() must be called on the UI thread. addLeadsData therefore belongs there too,
        // which also keeps onDraw from reading the arrays while they are half written.
        invalidate();
    }

    /**
     * 根据各导联分段的最大最小值重新计算波幅范围和各导联的位置
     */
    private void recalculateLocations() {
        // Counts full slots only: the last slot holds the visibleSamples % 600 remainder and is
        // left out, so 4 slots give a segmentCount of 3.
        int segmentCount = segmentMinMax[0].length / 2 - 1;
        Log.i("lyj", "---------previous length" + segmentCount + ", length:" + segmentMinMax[0].length);
        // The spans are accumulated with += below, so they are zeroed first. The layout phase in
        // addLeadsData instead depends on clearData() having zeroed them.
        leftSpan = 0;
        // The counters are refilled lead by lead in both branches below.
        rightSpan = 0;
        // At most six full slots means under 4200 samples, a view under about 2100 px wide at 0.5
        // px per sample. These views use drop-one averaging; wider views sort the slots and drop
        // two instead.
        if (segmentCount <= 6) {
            for (int n = 0; n < leadCount; n++) {
                // Starts from slot 0 so that the running max and min begin at real values rather
                // than at 0.
                float segmentMax = segmentMinMax[n][0];
                float segmentMin = segmentMinMax[n][1];
                float mTmpMax = 0f, mTmpMin = 0f;
                // With six or fewer full segments, the highest segment maximum and the lowest
                // segment minimum are each dropped before averaging, so one spike does not set the
                // range. Example: maxima 300, 500 and 400 give (1200 - 500) / 2 = 350.
                // With a single segment, its own max and min are used, since the average divides
                // by segmentCount - 1.
                for (int i = 0; i < segmentCount; i++) {
                    mTmpMax += segmentMinMax[n][2 * i];
                    if (segmentMinMax[n][2 * i] > segmentMax) {
                        segmentMax = segmentMinMax[n][2 * i];
                    }
                    mTmpMin += segmentMinMax[n][2 * i + 1];
                    if (segmentMinMax[n][2 * i + 1] < segmentMin) {
                        segmentMin = segmentMinMax[n][2 * i + 1];
                    }
                }
                // 去掉一个最大值后取平均
                leadRanges[n][0] = segmentCount == 1 ? segmentMax : (mTmpMax - segmentMax) / (segmentCount - 1f);
                // The min side mirrors the max side: the lowest slot minimum is dropped before
                // averaging. Example: minima −200, −500 and −300 give (−1000 + 500) / 2 = −250.
                leadRanges[n][1] = segmentCount == 1 ? segmentMin : (mTmpMin - segmentMin) / (segmentCount - 1f);
                // Same clamp and row count as the layout phase, so the bands stay between 5 and 20
                // cells at gain 1.
                if (leadRanges[n][0] - leadRanges[n][1] > 32 * 20) {
                    leadRanges[n][0] = leadRanges[n][1] + 32 * 20;
                }
                if (leadRanges[n][0] - leadRanges[n][1] < 32 * 5) {
                    leadRanges[n][0] = leadRanges[n][1] + 32 * 5;
                }
                if (n < 6) {
                    leftSpan += (int) Math.ceil(((leadRanges[n][0]
                            - leadRanges[n][1]) / 320) * 10);
                } else {
                    rightSpan += (int) Math.ceil(((leadRanges[n][0]
                            - leadRanges[n][1]) / 320) * 10);
                }
            }
            gridRows = (int) Math.floor(viewHeight / gridSize);
            int availableRows = (int) (Math.floor(viewHeight / gridSize) - leadCount - 1);
            // Same first-fit choice as at layout. When nothing fits, the previous pair stays and
            // the rowSpacing below goes negative.
            for (int i = 0; i < gainIndexPairs.length; i++) {
                if (leftSpan * gains[gainIndexPairs[i][0]] + rightSpan
                        * gains[gainIndexPairs[i][1]] <= availableRows) {
                    gainIndex[0] = gainIndexPairs[i][0];
                    gainIndex[1] = gainIndexPairs[i][1];
                    break;
                }
            }

            if (gainIndex[0] == 3) {
                gainIndex[0] = 0;
            }
            if (gainIndex[0] == 3) {
                gainIndex[0] = 0;
            }
            rowSpacing = ((float) availableRows - (leftSpan * gains[gainIndex[0]] + rightSpan
                    * gains[gainIndex[1]])) * gridSize / (leadCount + 1);
            // The new baselines take effect on the next draw for all data on screen, including the
            // rest of the previous sweep that has not been overwritten yet.
            computeLeadOffsets();
            Log.d("lyj", "--------recalculate x, y location 1");
            return;
        }
        // More than six full slots: for each lead, the maxima and the minima are bubble-sorted
        // ascending, each list on its own, over the full slots only. The sort reorders
        // segmentMinMax in place, and the order lasts until addLeadsData restarts each slot during
        // the next sweep.
        for (int n = 0; n < leadCount; n++) {
            //排序
            for (int i = 1; i < segmentCount; i++) {
                // Pass i leaves the largest remaining value at index segmentCount − i, so each
                // later pass stops one slot earlier.
                for (int j = 0; j < segmentCount - i; j++) {

                    float swapTmp;
                    // Maxima sit at even indices and minima at odd ones; the two swaps are
                    // independent, so a slot's max and min no longer need to come from the same
                    // 600 samples.
                    if (segmentMinMax[n][2 * j] > segmentMinMax[n][2 * (j + 1)]) {
                        swapTmp = segmentMinMax[n][2 * (j + 1)];
                        segmentMinMax[n][2 * (j + 1)] = segmentMinMax[n][2 * j];
                        segmentMinMax[n][2 * j] = swapTmp;
                    }
                    if (segmentMinMax[n][2 * j + 1] > segmentMinMax[n][2 * (j + 1) + 1]) {
                        swapTmp = segmentMinMax[n][2 * j + 1];
                        segmentMinMax[n][2 * j + 1] = segmentMinMax[n][2 * (j + 1) + 1];
                        segmentMinMax[n][2 * (j + 1) + 1] = swapTmp;
                    }
                }
            }
            float mTmpMax = 0f, mTmpMin = 0f;
            // Averages the lowest segmentCount − 2 values of each sorted list, leaving out the two
            // largest maxima and the two largest minima. Example with 7 slots and maxima 300, 350,
            // 400, 420, 450, 480, 900: (300 + 350 + 400 + 420 + 450) / 5 = 384.
            for (int i = 0; i < segmentCount - 2; i++) {
                mTmpMax += segmentMinMax[n][2 * i];
                mTmpMin += segmentMinMax[n][2 * i + 1];
            }
            leadRanges[n][0] = mTmpMax / (segmentCount - 2f);
            leadRanges[n][1] = mTmpMin / (segmentCount - 2f);
            // Same 160 to 640 unit clamp as elsewhere, applied to the averaged range.
            if (leadRanges[n][0] - leadRanges[n][1] > 32 * 20) {
                leadRanges[n][0] = leadRanges[n][1] + 32 * 20;
            }
            if (leadRanges[n][0] - leadRanges[n][1] < 32 * 5) {
                leadRanges[n][0] = leadRanges[n][1] + 32 * 5;
            }
            // Adds ceil(span / 32) rows to the column's total; for example, a 384-unit span adds
            // 12.
            if (n < 6) {
                leftSpan += (int) Math.ceil(((leadRanges[n][0]
                        - leadRanges[n][1]) / 320) * 10);
            } else {
                rightSpan += (int) Math.ceil(((leadRanges[n][0]
                        - leadRanges[n][1]) / 320) * 10);
            }
        }
        gridRows = (int) Math.floor(viewHeight / gridSize);
        int availableRows = (int) (Math.floor(viewHeight / gridSize) - leadCount - 1);

        // If no gain pair fits, gainIndex keeps its previous pair and spare is the rows left over
        // at that pair.
        float spare = availableRows - (leftSpan * gains[gainIndex[0]] + rightSpan
                * gains[gainIndex[1]]);
        for (int i = 0; i < gainIndexPairs.length; i++) {
            if ((leftSpan * gains[gainIndexPairs[i][0]] + rightSpan
                    * gains[gainIndexPairs[i][1]]) <= availableRows) {
                spare = availableRows
                        - (leftSpan * gains[gainIndexPairs[i][0]] + rightSpan
                        * gains[gainIndexPairs[i][1]]);
                // Taking the first fitting pair means the highest gain that fits, since the pairs
                // run from gain 2 downward.
                gainIndex[0] = gainIndexPairs[i][0];
                gainIndex[1] = gainIndexPairs[i][1];

                break;
            }
        }

        // rowSpacing uses spare from the chosen pair rather than recomputing it, so it keeps the
        // previous pair's leftover when nothing fits.
        rowSpacing = spare * gridSize / (leadCount + 1);

        // Baselines follow from the new spans, gains and rowSpacing.
        computeLeadOffsets();
        Log.i("lyj", "--------recalculate x, y location 2");
    }


    /**
     * clearData clears the counters, spans and display arrays so that the next addLeadsData call
     * starts buffering again. The raw arrays keep their old content until buffering overwrites it
     * from index 0. leadRanges and gainIndex keep their last values until the next layout.
     */
    public void clearData() {
        totalSamples = 0;
        writePosition = 0;
        // With ready false, onDraw stops drawing traces and the next addLeadsData call buffers
        // again from offset 0.
        ready = false;
        leftSpan = 0;
        rightSpan = 0;
        // Nulled arrays are recreated at the next layout; drawTraces checks each one for null
        // before reading it. segmentMinMax is not cleared here and is reallocated at layout.
        displayLead0 = null;
        displayLead1 = null;
        displayLead2 = null;
        displayLead3 = null;
        displayLead4 = null;
        displayLead5 = null;
        displayLead6 = null;
        displayLead7 = null;
        displayLead8 = null;
        displayLead9 = null;
        displayLead10 = null;
        displayLead11 = null;
    }


    /**
     * For each lead, walks the visible slots left to right and draws a segment from the last
     * drawable point j to each new drawable point i. Each y is baseline − value / 32 * gain *
     * gridSize, so with gain 1 and gridSize 10 a value of 320 sits 100 px above its baseline and
     * −160 sits 50 px below it.
     */
    private void drawTraces(Canvas canvas) {
        paint.setColor(traceColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // Index of the previous drawn point, or −1 when the line is broken. It is shared across
        // leads and reset at i == 0 for each one.
        int j = -1;
        if (displayLead0 != null) {
            // Stops before the last gapSize slots. Only the gap loop writes there, so those slots
            // hold markers only.
            for (int i = 0; i < (displayLead0[0].length - gapSize); i++) {
                // Empty points are skipped; a gap point breaks the line.
                if (i == 0)
                    j = -1;
                // A gap slot ends the line. An emptyMarker slot is passed over without resetting
                // j, so the next kept point is joined straight to the last one, bridging the
                // points simplify removed.
                if (displayLead0[0][i] == gapMarker)
                    j = -1;
                else if (displayLead0[0][i] != emptyMarker) {
                    if (j != -1) {
                        // Limb leads are drawn with gains[gainIndex[0]], the same gain
                        // computeLeadOffsets used for their bands.
                        canvas.drawLine(
                                displayLead0[1][j],
                                lead1Y - (displayLead0[0][j] * amplitudeScale
                                        * gains[gainIndex[0]] * gridSize),
                                displayLead0[1][i],
                                lead1Y - (displayLead0[0][i] * amplitudeScale
                                        * gains[gainIndex[0]] * gridSize), paint);//amplitudeScale=1/32
                    }
                    j = i;
                }
            }
        }
        // displayLead1, lead II, uses lead2Y: the display arrays count from 0 and the baselines
        // from lead1, so each array is paired with the baseline one number higher.
        if (displayLead1 != null) {
            for (int i = 0; i < (displayLead1[0].length - gapSize); i++) {
                // Empty points are skipped; a gap point breaks the line.
                if (i == 0)
                    j = -1;
                if (displayLead1[0][i] == gapMarker)
                    j = -1;
                else if (displayLead1[0][i] != emptyMarker) {
                    if (j != -1) {
                        canvas.drawLine(
                                displayLead1[1][j],
                                lead2Y - (displayLead1[0][j] * amplitudeScale
                                        * gains[gainIndex[0]] * gridSize),
                                displayLead1[1][i],
                                lead2Y - (displayLead1[0][i] * amplitudeScale
                                        * gains[gainIndex[0]] * gridSize), paint);
                    }
                    j = i;
                }
            }
        }
        if (displayLead2 != null) {
            for (int i = 0; i < (displayLead2[0].length - gapSize); i++) {
                // Empty points are skipped; a gap point breaks the line.
                if (i == 0)
                    j = -1;
                if (displayLead2[0][i] == gapMarker)
                    j = -1;
                else if (displayLead2[0][i] != emptyMarker) {
                    if (j != -1) {
                        canvas.drawLine(
                                displayLead2[1][j],
                                lead3Y - (displayLead2[0][j] * amplitudeScale
                                        * gains[gainIndex[0]] * gridSize),
                                displayLead2[1][i],
                                lead3Y - (displayLead2[0][i] * amplitudeScale
                                        * gains[gainIndex[0]] * gridSize), paint);
                    }
                    j = i;
                }
            }
        }
        // displayLead3 holds aVR, as derived in addLeadsData, and is drawn on the aVRY baseline.
        if (displayLead3 != null) {
            for (int i = 0; i < (displayLead3[0].length - gapSize); i++) {
                // Empty points are skipped; a gap point breaks the line.
                if (i == 0)
                    j = -1;
                if (displayLead3[0][i] == gapMarker)
                    j = -1;
                else if (displayLead3[0][i] != emptyMarker) {
                    if (j != -1) {
                        canvas.drawLine(
                                displayLead3[1][j],
                                aVRY
                                        - (displayLead3[0][j] * amplitudeScale
                                        * gains[gainIndex[0]] * gridSize),
                                displayLead3[1][i],
                                aVRY
                                        - (displayLead3[0][i] * amplitudeScale
                                        * gains[gainIndex[0]] * gridSize), paint);
                    }
                    j = i;
                }
            }
        }
        if (displayLead4 != null) {
            for (int i = 0; i < (displayLead4[0].length - gapSize); i++) {
                // Empty points are skipped; a gap point breaks the line.
                if (i == 0)
                    j = -1;
                if (displayLead4[0][i] == gapMarker)
                    j = -1;
                else if (displayLead4[0][i] != emptyMarker) {
                    if (j != -1) {
                        canvas.drawLine(
                                displayLead4[1][j],
                                aVLY - (displayLead4[0][j] * amplitudeScale
                                        * gains[gainIndex[0]] * gridSize),
                                displayLead4[1][i],
                                aVLY - (displayLead4[0][i] * amplitudeScale
                                        * gains[gainIndex[0]] * gridSize), paint);
                    }
                    j = i;
                }
            }
        }
        if (displayLead5 != null) {
            for (int i = 0; i < (displayLead5[0].length - gapSize); i++) {
                // Empty points are skipped; a gap point breaks the line.
                if (i == 0)
                    j = -1;
                if (displayLead5[0][i] == gapMarker)
                    j = -1;
                else if (displayLead5[0][i] != emptyMarker) {
                    if (j != -1) {
                        canvas.drawLine(
                                displayLead5[1][j],
                                aVFY - (displayLead5[0][j] * amplitudeScale
                                        * gains[gainIndex[0]] * gridSize),
                                displayLead5[1][i],
                                aVFY - (displayLead5[0][i] * amplitudeScale
                                        * gains[gainIndex[0]] * gridSize), paint);
                    }
                    j = i;
                }
            }
        }
        // Chest leads V1 to V6 are drawn with gains[gainIndex[1]], the gain shown in the footer
        // and by the calibration pulse.
        if (displayLead6 != null) {
            for (int i = 0; i < (displayLead6[0].length - gapSize); i++) {
                // Empty points are skipped; a gap point breaks the line.
                if (i == 0)
                    j = -1;
                if (displayLead6[0][i] == gapMarker)
                    j = -1;
                else if (displayLead6[0][i] != emptyMarker) {
                    if (j != -1) {
                        canvas.drawLine(
                                displayLead6[1][j],
                                v1Y
                                        - (displayLead6[0][j] * amplitudeScale
                                        * gains[gainIndex[1]] * gridSize),
                                displayLead6[1][i],
                                v1Y
                                        - (displayLead6[0][i] * amplitudeScale
                                        * gains[gainIndex[1]] * gridSize), paint);
                    }
                    j = i;
                }
            }
        }
        if (displayLead7 != null) {
            for (int i = 0; i < (displayLead7[0].length - gapSize); i++) {
                // Empty points are skipped; a gap point breaks the line.
                if (i == 0)
                    j = -1;
                if (displayLead7[0][i] == gapMarker)
                    j = -1;
                else if (displayLead7[0][i] != emptyMarker) {
                    if (j != -1) {
                        canvas.drawLine(
                                displayLead7[1][j],
                                v2Y
                                        - (displayLead7[0][j] * amplitudeScale
                                        * gains[gainIndex[1]] * gridSize),
                                displayLead7[1][i],
                                v2Y
                                        - (displayLead7[0][i] * amplitudeScale
                                        * gains[gainIndex[1]] * gridSize), paint);
                    }
                    j = i;
                }
            }
        }
        if (displayLead8 != null) {
            for (int i = 0; i < (displayLead8[0].length - gapSize); i++) {
                // Empty points are skipped; a gap point breaks the line.
                if (i == 0)
                    j = -1;
                if (displayLead8[0][i] == gapMarker)
                    j = -1;
                else if (displayLead8[0][i] != emptyMarker) {
                    if (j != -1) {
                        canvas.drawLine(
                                displayLead8[1][j],
                                v3Y
                                        - (displayLead8[0][j] * amplitudeScale
                                        * gains[gainIndex[1]] * gridSize),
                                displayLead8[1][i],
                                v3Y
                                        - (displayLead8[0][i] * amplitudeScale
                                        * gains[gainIndex[1]] * gridSize), paint);
                    }
                    j = i;
                }
            }
        }
        if (displayLead9 != null) {
            for (int i = 0; i < (displayLead9[0].length - gapSize); i++) {
                // Empty points are skipped; a gap point breaks the line.
                if (i == 0)
                    j = -1;
                if (displayLead9[0][i] == gapMarker)
                    j = -1;
                else if (displayLead9[0][i] != emptyMarker) {
                    if (j != -1) {
                        canvas.drawLine(
                                displayLead9[1][j],
                                v4Y
                                        - (displayLead9[0][j] * amplitudeScale
                                        * gains[gainIndex[1]] * gridSize),
                                displayLead9[1][i],
                                v4Y
                                        - (displayLead9[0][i] * amplitudeScale
                                        * gains[gainIndex[1]] * gridSize), paint);
                    }
                    j = i;
                }
            }
        }
        if (displayLead10 != null) {
            for (int i = 0; i < (displayLead10[0].length - gapSize); i++) {
                // Empty points are skipped; a gap point breaks the line.
                if (i == 0)
                    j = -1;
                if (displayLead10[0][i] == gapMarker)
                    j = -1;
                else if (displayLead10[0][i] != emptyMarker) {
                    if (j != -1) {
                        canvas.drawLine(
                                displayLead10[1][j],
                                v5Y
                                        - (displayLead10[0][j] * amplitudeScale
                                        * gains[gainIndex[1]] * gridSize),
                                displayLead10[1][i],
                                v5Y
                                        - (displayLead10[0][i] * amplitudeScale
                                        * gains[gainIndex[1]] * gridSize), paint);
                    }
                    j = i;
                }
            }
        }
        // V6 is the lowest trace; its lowest point lands at v6BottomY.
        if (displayLead11 != null) {
            for (int i = 0; i < (displayLead11[0].length - gapSize); i++) {
                // Empty points are skipped; a gap point breaks the line.
                if (i == 0)
                    j = -1;
                if (displayLead11[0][i] == gapMarker)
                    j = -1;
                else if (displayLead11[0][i] != emptyMarker) {
                    if (j != -1) {
                        canvas.drawLine(
                                displayLead11[1][j],
                                v6Y
                                        - (displayLead11[0][j] * amplitudeScale
                                        * gains[gainIndex[1]] * gridSize),
                                displayLead11[1][i],
                                v6Y
                                        - (displayLead11[0][i] * amplitudeScale
                                        * gains[gainIndex[1]] * gridSize), paint);
                    }
                    j = i;
                }
            }
        }
    }

}
