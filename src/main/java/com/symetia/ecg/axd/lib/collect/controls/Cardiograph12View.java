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
 * A custom view for rendering 12-lead ECG waveforms on a cardiogram paper background.
 *
 * This view extends {@link android.view.View} to provide custom drawing of ECG waveforms
 * for 12 leads (I, II, III, aVR, aVL, aVF, V1, V2, V3, V4, V5, V6), stacked one below the other.
 *
 * It renders a grid mimicking ECG paper and supports real-time updating of ECG samples.
 */
public class Cardiograph12View extends View {
    /**
     * Context in which the view is running.
     */
    protected Context context;

    /**
     * Color used to draw the ECG trace.
     */
    protected int traceColor = Color.parseColor("#76f112");

    /**
     * Color of major grid lines.
     */
    protected int gridDarkColor = Color.parseColor("#1b4200");

    /**
     * Color of minor grid lines.
     */
    protected int gridColor = Color.parseColor("#092100");

    /**
     * Background color of the view.
     */
    protected int backgroundColor = Color.BLACK;

    /**
     * Color of text labels.
     */
    protected int labelColor = Color.parseColor("#D3D3D3");

    /**
     * Spacing between grid lines.
     */
    protected float gridSpacing = 10.0F;

    /**
     * Spacing between major grid lines.
     */
    protected float majorGridSpacing = gridSpacing * 5.0F;

    /**
     * Paint used for drawing.
     */
    protected Paint paint = new Paint();

    /**
     * Screen location of the view.
     */
    int[] screenLocation;

    /**
     * Screen X and Y coordinates.
     */
    int screenX, screenY;

    /**
     * Drawing area size in pixels. onSizeChanged sets it, using its own fallbacks when the view is
     * small. The layout step in addSamples then overwrites both values from the measured size,
     * with different thresholds and defaults. Every grid, label and trace coordinate reads these
     * fields rather than the canvas size.
     */
    float widthPx, heightPx;
    private static final int TOTAL_LEADS = 12;
    /**
     * Number of leads iterated by the layout and blanking loops. It also fixes the gap count: the
     * layout reserves leadCount + 1 gaps, which is 13 for twelve leads.
     */
    private int leadCount = TOTAL_LEADS;  // Total 12 leads for 12-lead ECG

    // Not used for drawing.
    private int highlightColor = Color.RED;

    // Color of the calibration pulse.
    private int gridLabelColor = Color.parseColor("#D3D3D3");

    /**
     * Start positions for each lead waveform.
     */
    float leadIX, leadIY, leadIIX, leadIIY, leadIIIX, leadIIIY, aVRX, aVRY, aVLX, aVLY, aVFX, aVFY, v1X, v1Y, v2X, v2Y, v3X, v3Y, v4X, v4Y, v5X, v5Y, v6X, v6Y, lastLeadY;
    /**
     * Screen y at which V6's range minimum would be drawn, set at the end of computeLeadPositions
     * alongside the baselines.
     */
    float lastLeadEndY;


    /**
     * Origin x positions for each lead.
     */
    float leadIOriginX, leadIIOriginX, leadIIIOriginX, aVROriginX, aVLOriginX, aVFOriginX, v1OriginX, v2OriginX, v3OriginX, v4OriginX, v5OriginX, v6OriginX;

    /**
     * Scale factor for x-axis.
     */
    float xScale = 0.5F;

    /**
     * Scale factors for y-axis at different amplitude levels.
     */
    float[] gainScale = new float[]{0.5F, 1, 2, 0.1F};

    /**
     * Pairs of gain indices (limb leads, precordial leads), tried in order until the leads fit.
     */
    int[][] gainIndexPairs = new int[][]{{2, 2}, {1, 1}, {0, 0}};
    /**
     * Indices into gainScale, one for the limb group and one for the chest group. Both start at 0,
     * which is gain 0.5. They stay unchanged when no pair in gainIndexPairs fits, so a failed fit
     * keeps the gain chosen last time.
     */
    int[] gainIndices = new int[2];  // 0:limb leads, 1:precordial leads

    /**
     * Extra pixels added to each of the leadCount + 1 gaps so that the height left over after
     * fitting the leads is spread evenly. It is set together with the gain, and
     * computeLeadPositions reads it.
     */
    float baseOffset = 0;
    /**
     * Grid counts written by drawGrid on every frame: small and large columns across widthPx, and
     * large rows down heightPx.
     */
    int smallGridColumns;
    int largeGridColumns;
    int largeGridRows;
    /**
     * Sums of small-square heights needed by the six limb leads and the six chest leads at gain 1.
     * Each lead adds ceil(span / 32), where span is clamped to 160..640, so a lead adds 5 to 20
     * squares and a group totals 30 to 120. The layout step adds to these totals without clearing
     * them first; recalculateLocation zeroes them before adding.
     */
    int limbRowUnits;
    int precordialRowUnits;


    // Constructor with custom style support.
    public Cardiograph12View(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only this constructor allocates screenLocation and rawBuffer. The other two constructors
        // reach it through this(...), so every instance gets both.
        super(context, attrs, defStyleAttr);

        this.context = context;
        screenLocation = new int[2];
        rawBuffer = new float[leadCount][1530];
    }

    // Basic constructor.
    public Cardiograph12View(Context context) {
        // Chains to the two-argument constructor with null attributes, so xScale is computed there
        // for this path as well.
        this(context, null);
        this.context = context;
    }

    // Constructor with attributes.
    public Cardiograph12View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initialized = false;
        // p1 is the pixel width of one second of trace: 25 small squares of gridSpacing each,
        // which is 250 px at the default spacing. Field initializers have already run by this
        // point, so sampleRateHz is 500 and xScale becomes 250 / 500 = 0.5 px per sample. At that
        // scale one 10 px square spans 20 samples.
        float p1 = gridSpacing * 25;
        xScale = p1 / sampleRateHz; // Horizontal distance per sample at 25 mm/s.
    }

    /**
     * The order of the steps matters. updateScreenLocation clears the canvas to the background
     * first, the grid is painted over it, and the traces come last so they sit on top. Labels,
     * traces and the pulse need the baselines that addSamples computes, hence the initialized
     * check.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Update screen location for position reference.
        updateScreenLocation(canvas);

        // Draw grid.
        drawGrid(canvas);

        // If initialized, draw labels and wave
        if (initialized) {
            // Draw lead labels and paper speed info.
            drawLabels(canvas);

            // Draw 12-lead waveforms.
            drawWaveforms(canvas);

            //Draw pulse
            drawCalibration(canvas);
        }

        // Allow super implementation.
        super.onDraw(canvas);
    }

    /**
     * Draws a calibration step at the lower left, 60 px above the bottom edge. It is scaled by the
     * chest gain only, so its height matches the mm/mv figure printed by drawLabels even when the
     * limb leads use a different gain.
     */
    private void drawCalibration(Canvas canvas) {
        paint.setColor(gridLabelColor);
        paint.setStyle(Paint.Style.STROKE);

        // Draw pulse
        float calibrationY = heightPx - gridSpacing * 6;
        float startX = 0;  // Left margin
        drawPulse(startX, calibrationY, gainScale[gainIndices[1]], canvas);
    }

    /**
     * Builds a rectangular pulse as one open path. It runs 20 px of baseline from startX + 10,
     * rises unitHeight * 100 px, runs 20 px across the top, drops back and runs 20 px more
     * baseline. At gain 1 the rise is 100 px, which is ten small squares and the same height
     * drawWaveforms gives a sample value of 320. At gain 2 the rise is 200 px and the footer reads
     * 20mm/mv.
     */
    private void drawPulse(float startX, float startY, float unitHeight, Canvas canvas) {
        Path path = new Path();
        path.moveTo(startX + 10, startY);
        path.lineTo(startX + 30, startY);
        // Screen y grows downward, so subtracting moves the top of the pulse up.
        path.lineTo(startX + 30, startY - unitHeight * 100);
        path.lineTo(startX + 50, startY - unitHeight * 100);
        path.lineTo(startX + 50, startY);
        path.lineTo(startX + 70, startY);
        canvas.drawPath(path, paint);
    }

    /**
     * Stores the new size as the drawing area. Width falls back to 2160 when w is 1000 or less,
     * and height falls back to 1080 when h is 800 or less; for example, a 720 x 1280 view gets
     * widthPx 2160 and heightPx 1280. Baselines are not recomputed here. Only the layout step and
     * each later wrap move them.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Set default dimensions if view is too small.
        this.widthPx = w > 1000 ? w : 2160;
        this.heightPx = h > 800 ? h : 1080;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    // Number of small grid rows.
    int gridRowCount;

    /**
     * Draws the ECG paper grid on the canvas.
     *
     * @param canvas the canvas to draw on.
     */
    private void drawGrid(Canvas canvas) {
        // Number of small grids.
        smallGridColumns = (int) (widthPx / gridSpacing);
        // Set paint for small grids.
        paint.setColor(gridColor);
        // Minor lines are drawn first at stroke width 2. The major lines painted afterwards in
        // gridDarkColor therefore cover them where the two coincide.
        paint.setStrokeWidth(2);
        // The loop is inclusive, so it draws smallGridColumns + 1 lines and the last one lands on
        // or just before the right edge. At width 2160 that is 217 lines, from x = 0 to x = 2160.
        for (int i = 0; i <= smallGridColumns; i++) {
            canvas.drawLine(i * gridSpacing, 0, i * gridSpacing, heightPx, paint);
        }
        // Rows are counted the same way down heightPx: 108 rows at height 1080, giving 109
        // horizontal lines.
        int smallGridRows = (int) (heightPx / gridSpacing);
        for (int i = 0; i <= smallGridRows; i++) {
            canvas.drawLine(0, i * gridSpacing, widthPx, i * gridSpacing, paint);
        }

        // Draw large grids.
        majorGridSpacing = gridSpacing * 5;
        // Set paint for large grids.
        paint.setColor(gridDarkColor); // Green color for large grids.
        // majorGridSpacing is reset to five small squares on every frame, so a change to
        // gridSpacing carries through to the major lines. At width 2160 this gives 43 large
        // columns (2160 / 50 = 43.2, truncated), with lines from x = 0 to x = 2150.
        largeGridColumns = (int) (widthPx / majorGridSpacing);
        for (int i = 0; i <= largeGridColumns; i++) {
            canvas.drawLine(i * majorGridSpacing, 0, i * majorGridSpacing, heightPx, paint);
        }
        largeGridRows = (int) (heightPx / majorGridSpacing);
        for (int i = 0; i <= largeGridRows; i++) {
            canvas.drawLine(0, i * majorGridSpacing, widthPx, i * majorGridSpacing, paint);
        }
    }

    /**
     * Paints the whole canvas with backgroundColor before anything else is drawn, then records the
     * view's on-screen position in screenLocation, screenX and screenY.
     */
    private void updateScreenLocation(Canvas canvas) {
        // Fill background.
        canvas.drawColor(backgroundColor);

        // Store the screen location.
        getLocationOnScreen(screenLocation);
        screenX = screenLocation[0];
        screenY = screenLocation[1];
    }

    /**
     * Computes the starting positions for all 12 lead waveforms based on the current widget dimensions.
     */
    private void computeLeadPositions() {
        // Lead I
        leadIX = 0;
        // Each amplitude term value / 320 * 10 counts small squares, since it equals value / 32.
        // That is the same scale drawWaveforms applies through amplitudeScale = 1/32. Lead I's
        // baseline sits one gap (gridSpacing + baseOffset) below the top, plus its range maximum
        // at the limb gain, so its highest value just touches that gap. Example: baseOffset 5, max
        // 160, limb gain 2 gives 15 + 2 * 5 * 10 = 115 px.
        leadIY = (gridSpacing + baseOffset) + gainScale[gainIndices[0]] * (leadRange[0][0] / (320) * 10 * gridSpacing);
        leadIOriginX = leadIX;
        // Lead II
        leadIIX = 0;
        leadIIY = 2 * (gridSpacing + baseOffset)
                + ((float) Math.ceil((leadRange[0][0] - leadRange[0][1]) / (320) * 10) * gridSpacing
                + leadRange[1][0] / (320) * 10 * gridSpacing) * gainScale[gainIndices[0]];
        leadIIOriginX = leadIIX;
        // Lead III
        leadIIIX = 0;
        leadIIIY = 3 * (gridSpacing + baseOffset)
                + ((float) Math.ceil((leadRange[0][0] - leadRange[0][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[1][0] - leadRange[1][1]) / (320) * 10) * gridSpacing
                + leadRange[2][0] / (320) * 10 * gridSpacing) * gainScale[gainIndices[0]];
        leadIIIOriginX = leadIIIX;
        // aVR
        aVRX = 0;
        aVRY = 4 * (gridSpacing + baseOffset)
                + ((float) Math.ceil((leadRange[0][0] - leadRange[0][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[1][0] - leadRange[1][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[2][0] - leadRange[2][1]) / (320) * 10) * gridSpacing
                + leadRange[3][0] / (320) * 10 * gridSpacing) * gainScale[gainIndices[0]];
        aVROriginX = aVRX;
        // aVL
        aVLX = 0;
        aVLY = 5 * (gridSpacing + baseOffset)
                + ((float) Math.ceil((leadRange[0][0] - leadRange[0][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[1][0] - leadRange[1][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[2][0] - leadRange[2][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[3][0] - leadRange[3][1]) / (320) * 10) * gridSpacing
                + leadRange[4][0] / (320) * 10 * gridSpacing) * gainScale[gainIndices[0]];
        aVLOriginX = aVLX;
        // aVF
        aVFX = 0;
        aVFY = 6 * (gridSpacing + baseOffset)
                + ((float) Math.ceil((leadRange[0][0] - leadRange[0][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[1][0] - leadRange[1][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[2][0] - leadRange[2][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[3][0] - leadRange[3][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[4][0] - leadRange[4][1]) / (320) * 10) * gridSpacing
                + leadRange[5][0] / (320) * 10 * gridSpacing) * gainScale[gainIndices[0]];
        aVFOriginX = aVFX;
        // V1
        v1X = 0;
        // From V1 onward, the six limb bands are scaled by the limb gain and every chest term by
        // gainIndices[1]. The two groups can therefore stack at different gains while still
        // sharing one gap size.
        v1Y = 7 * (gridSpacing + baseOffset)
                + ((float) Math.ceil((leadRange[0][0] - leadRange[0][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[1][0] - leadRange[1][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[2][0] - leadRange[2][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[3][0] - leadRange[3][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[4][0] - leadRange[4][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[5][0] - leadRange[5][1]) / (320) * 10) * gridSpacing) * gainScale[gainIndices[0]]
                + leadRange[6][0] / (320) * 10 * gridSpacing * gainScale[gainIndices[1]];
        v1OriginX = v1X;
        // V2
        v2X = 0;
        v2Y = 8 * (gridSpacing + baseOffset)
                + ((float) Math.ceil((leadRange[0][0] - leadRange[0][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[1][0] - leadRange[1][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[2][0] - leadRange[2][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[3][0] - leadRange[3][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[4][0] - leadRange[4][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[5][0] - leadRange[5][1]) / (320) * 10) * gridSpacing) * gainScale[gainIndices[0]]
                + ((float) Math.ceil((leadRange[6][0] - leadRange[6][1]) / (320) * 10) * gridSpacing
                + leadRange[7][0] / (320) * 10 * gridSpacing) * gainScale[gainIndices[1]];
        v2OriginX = v2X;
        // V3
        v3X = 0;
        v3Y = 9 * (gridSpacing + baseOffset)
                + ((float) Math.ceil((leadRange[0][0] - leadRange[0][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[1][0] - leadRange[1][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[2][0] - leadRange[2][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[3][0] - leadRange[3][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[4][0] - leadRange[4][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[5][0] - leadRange[5][1]) / (320) * 10) * gridSpacing) * gainScale[gainIndices[0]]
                + ((float) Math.ceil((leadRange[6][0] - leadRange[6][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[7][0] - leadRange[7][1]) / (320) * 10) * gridSpacing
                + leadRange[8][0] / (320) * 10 * gridSpacing) * gainScale[gainIndices[1]];
        v3OriginX = v3X;
        // V4
        v4X = 0;
        v4Y = 10 * (gridSpacing + baseOffset)
                + ((float) Math.ceil((leadRange[0][0] - leadRange[0][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[1][0] - leadRange[1][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[2][0] - leadRange[2][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[3][0] - leadRange[3][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[4][0] - leadRange[4][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[5][0] - leadRange[5][1]) / (320) * 10) * gridSpacing) * gainScale[gainIndices[0]]
                + ((float) Math.ceil((leadRange[6][0] - leadRange[6][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[7][0] - leadRange[7][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[8][0] - leadRange[8][1]) / (320) * 10) * gridSpacing
                + leadRange[9][0] / (320) * 10 * gridSpacing) * gainScale[gainIndices[1]];
        v4OriginX = v4X;
        // V5
        v5X = 0;
        v5Y = 11 * (gridSpacing + baseOffset)
                + ((float) Math.ceil((leadRange[0][0] - leadRange[0][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[1][0] - leadRange[1][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[2][0] - leadRange[2][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[3][0] - leadRange[3][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[4][0] - leadRange[4][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[5][0] - leadRange[5][1]) / (320) * 10) * gridSpacing) * gainScale[gainIndices[0]]
                + ((float) Math.ceil((leadRange[6][0] - leadRange[6][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[7][0] - leadRange[7][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[8][0] - leadRange[8][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[9][0] - leadRange[9][1]) / (320) * 10) * gridSpacing
                + leadRange[10][0] / (320) * 10 * gridSpacing) * gainScale[gainIndices[1]];
        v5OriginX = v5X;
        // V6
        v6X = 0;
        v6Y = 12 * (gridSpacing + baseOffset)
                + ((float) Math.ceil((leadRange[0][0] - leadRange[0][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[1][0] - leadRange[1][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[2][0] - leadRange[2][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[3][0] - leadRange[3][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[4][0] - leadRange[4][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[5][0] - leadRange[5][1]) / (320) * 10) * gridSpacing) * gainScale[gainIndices[0]]
                + ((float) Math.ceil((leadRange[6][0] - leadRange[6][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[7][0] - leadRange[7][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[8][0] - leadRange[8][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[9][0] - leadRange[9][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[10][0] - leadRange[10][1]) / (320) * 10) * gridSpacing
                + leadRange[11][0] / (320) * 10 * gridSpacing) * gainScale[gainIndices[1]];
        v6OriginX = v6X;

        // The bottom of the aVF band: six gaps plus the six limb bands at the limb gain, with no
        // chest term. That is the y one gap above where the V1 band begins.
        lastLeadY = 6 * (gridSpacing + baseOffset)
                + ((float) Math.ceil((leadRange[0][0] - leadRange[0][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[1][0] - leadRange[1][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[2][0] - leadRange[2][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[3][0] - leadRange[3][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[4][0] - leadRange[4][1]) / (320) * 10) * gridSpacing
                + (float) Math.ceil((leadRange[5][0] - leadRange[5][1]) / (320) * 10) * gridSpacing) * gainScale[gainIndices[0]];
        // A value v is drawn at baseline - v * scale, so subtracting V6's scaled range minimum
        // from v6Y gives the lowest y its clamped range reaches.
        lastLeadEndY = v6Y - (leadRange[11][1] / (320) * 10) * gridSpacing * gainScale[gainIndices[1]];
    }

    /**
     * Draws lead titles and paper speed information at the bottom of the screen.
     *
     * @param canvas the canvas to draw on.
     */
    public void drawLabels(Canvas canvas) {
        // reset clears the style, anti-aliasing and alignment that the previous frame's
        // drawWaveforms and drawCalibration left on the shared paint. Text alignment therefore
        // starts at LEFT here, and the later draws set their own style again.
        paint.reset();

        paint.setColor(labelColor);
        // Each label is drawn 70 px from the left edge and 20 px above its lead's baseline. A
        // label therefore moves with its trace whenever the baselines are recomputed on a wrap.
        paint.setTextSize(35);

        // Lead labels at each lead's starting position
        canvas.drawText("I", leadIX + 70, leadIY - 20, paint);
        canvas.drawText("II", leadIIX + 70, leadIIY - 20, paint);
        canvas.drawText("III", leadIIIX + 70, leadIIIY - 20, paint);
        canvas.drawText("aVR", aVRX + 70, aVRY - 20, paint);
        canvas.drawText("aVL", aVLX + 70, aVLY - 20, paint);
        canvas.drawText("aVF", aVFX + 70, aVFY - 20, paint);
        canvas.drawText("V1", v1X + 70, v1Y - 20, paint);
        canvas.drawText("V2", v2X + 70, v2Y - 20, paint);
        canvas.drawText("V3", v3X + 70, v3Y - 20, paint);
        canvas.drawText("V4", v4X + 70, v4Y - 20, paint);
        canvas.drawText("V5", v5X + 70, v5Y - 20, paint);
        canvas.drawText("V6", v6X + 70, v6Y - 20, paint);

        // Paper speed and gain
        paint.setTextSize(25);
        paint.setColor(traceColor);
        paint.setStrokeWidth(2);

        // Located at lower right area
        paint.setTextAlign(Paint.Align.RIGHT);
        // All three footer texts share the baseline heightPx - 20, two small squares above the
        // bottom edge. Alignment alone places them at the right edge, the left edge and the
        // centre.
        canvas.drawText("25mm/s", widthPx, heightPx - gridSpacing * 2, paint);

        // Located at lower left area
        paint.setTextAlign(Paint.Align.LEFT);
        // The gain text follows the chest gain index: gains 0.5, 1 and 2 print as 5, 10 and 20
        // mm/mv. Gain 0.1 would print as 1 after the int cast.
        canvas.drawText((int) (10 * gainScale[gainIndices[1]]) + "mm/mv", 0, heightPx - gridSpacing * 2, paint);

        paint.setTextAlign(Paint.Align.CENTER);

        // Description of filter mode
        if (filterMode == 0) {
            // The three filter texts differ only in their final field: OFF, 25Hz or 35Hz for modes
            // 0, 1 and 2. Any other mode leaves the centre of the footer empty.
            canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|OFF", widthPx * 0.5f, heightPx - gridSpacing * 2, paint);
        } else if (filterMode == 1) {
            canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|25Hz", widthPx * 0.5f, heightPx - gridSpacing * 2, paint);
        } else if (filterMode == 2) {
            canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|35Hz", widthPx * 0.5f, heightPx - gridSpacing * 2, paint);
        }
    }

    /**
     * Simplifies data recursively using a simplified Ramer-Douglas-Peucker algorithm.
     * Points within 1.0 of the chord are replaced with {@code gapValue}.
     *
     * @param startIndex starting index.
     * @param endIndex   ending index.
     * @param data       2D array containing y and x values of data points.
     */
    public void simplifyLine(int startIndex, int endIndex, float[][] data) {
        // a, b and c are the coefficients of the line through the two endpoints, written as a*x +
        // b*y + c = 0, with y taken from data[0] and x from data[1]. Each is divided by the
        // endpoint distance, so a² + b² is 1 and the later division changes nothing. Distances are
        // measured in the rows' own units: sample value on one axis and pixel x on the other.
        double a = (data[0][startIndex] - data[0][endIndex]) / Math.sqrt(Math.pow(data[0][startIndex] - data[0][endIndex], 2) + Math.pow(data[1][startIndex] - data[1][endIndex], 2));
        double b = (data[1][endIndex] - data[1][startIndex]) / Math.sqrt(Math.pow(data[0][startIndex] - data[0][endIndex], 2) + Math.pow(data[1][startIndex] - data[1][endIndex], 2));
        double c = (data[1][startIndex] * data[0][endIndex] - data[1][endIndex] * data[0][startIndex]) / Math.sqrt(Math.pow(data[0][startIndex] - data[0][endIndex], 2) + Math.pow(data[1][startIndex] - data[1][endIndex], 2));

        // Adjacent endpoints leave no inner point to test. The caller must pass endIndex greater
        // than startIndex. With equal indices the distance list stays empty and
        // tempDistance.get(0) throws, which is what a one-sample batch would trigger.
        if (endIndex == startIndex + 1) {
            return;
        }

        // Distances of the inner points to the chord, in order, so entry k belongs to index
        // startIndex + 1 + k.
        List<Double> tempDistance = new ArrayList<>();
        for (int i = startIndex + 1; i < endIndex; i++) {
            double distance = Math.abs(a * data[1][i] + b * data[0][i] + c) / Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
            tempDistance.add(distance);
        }
        // Linear scan for the largest distance. Only the value is kept here; its index is found
        // again below.
        double max = tempDistance.get(0);
        for (int i = 1; i < tempDistance.size(); i++) {
            if (tempDistance.get(i) > max) {
                max = tempDistance.get(i);
            }
        }

        // All inner points are close to the chord
        if (!(max > 1.0)) {
            // Reached when no inner point lies more than 1.0 from the chord. Because the test is
            // negated, a NaN maximum also lands here and flattens the segment; that happens when
            // both endpoints coincide and the normalising length is 0. The endpoints keep their
            // values, and drawWaveforms, which skips gapValue, joins them with one straight
            // segment.
            for (int i = startIndex + 1; i < endIndex; i++) {
                data[0][i] = gapValue;
            }
        } else {
            // maxIndex is found again by recomputing each distance with the identical expression,
            // so the equality with max is exact. On ties the last matching index wins.
            int maxIndex = 0;
            for (int i = startIndex + 1; i < endIndex; i++) {
                if (Math.abs(a * data[1][i] + b * data[0][i] + c) / Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2)) == max) {
                    maxIndex = i;
                }
            }
            // Splits at the farthest point and recurses on both halves, keeping maxIndex as an
            // endpoint of each. Example over indices 0..7 where only index 4 is far from the
            // chord: halves 0..4 and 4..7 are tested again. Points close to their own chords
            // become gapValue, while 0, 4 and 7 keep their values.
            simplifyLine(startIndex, maxIndex, data);
            simplifyLine(maxIndex, endIndex, data);
        }
    }

    // Index for the next new data
    private int writePosition;

    // Blank samples kept ahead of the write position
    private int refreshSize = 8;
    // Marks blank samples ahead of the write position
    private float blankValue = 0.143528F;

    // Samples collected before the layout is computed
    private int bufferLength = 850;
    // Total data points
    private int totalSamples;
    // Samples per lead in the latest batch
    private int chunkSize = 8;

    // Sampling rate in Hz.
    private float sampleRateHz = 500;
    // Amplitude scaling factor to normalize or map the sample values to screen coordinates.
    private float amplitudeScale = 32f / 1024f;

    // Displayed samples for each lead: [0] values, [1] x positions
    private float[][] leadISamples;
    /**
     * Each display array has sampleCount + refreshSize columns. Row 1 is filled with x = i *
     * xScale at layout time and is not rewritten afterwards. Row 0 holds a sample, gapValue or
     * blankValue. Only the first sampleCount columns are drawn; the last refreshSize columns take
     * the part of a batch that runs past the right edge.
     */
    private float[][] leadIISamples;
    private float[][] leadIIISamples;
    private float[][] aVRSamples;
    private float[][] aVLSamples;
    private float[][] aVFSamples;
    private float[][] v1Samples;
    private float[][] v2Samples;
    private float[][] v3Samples;
    private float[][] v4Samples;
    private float[][] v5Samples;
    private float[][] v6Samples;

    // Whether the layout has been computed
    private boolean initialized;

    // Maximum and minimum values for each lead
    private float[][] leadRange = new float[12][2];

    // Marks samples removed by line simplification
    float gapValue = 0.3247812F;

    private float[][] rawBuffer;

    // Raw data buffer for each lead (accumulated)
    private float[][] leadIRaw = new float[2][bufferLength + 100];
    /**
     * Warm-up buffers in the same two-row layout, 950 columns each. Warm-up keeps writing while
     * totalSamples is at most 850, and each call writes chunkSize columns starting at
     * totalSamples. A call at 850 carrying more than 100 samples would therefore reach past column
     * 949.
     */
    private float[][] leadIIRaw = new float[2][bufferLength + 100];
    private float[][] leadIIIRaw = new float[2][bufferLength + 100];
    private float[][] aVRRaw = new float[2][bufferLength + 100];
    private float[][] aVLRaw = new float[2][bufferLength + 100];
    private float[][] aVFRaw = new float[2][bufferLength + 100];
    private float[][] v1Raw = new float[2][bufferLength + 100];
    private float[][] v2Raw = new float[2][bufferLength + 100];
    private float[][] v3Raw = new float[2][bufferLength + 100];
    private float[][] v4Raw = new float[2][bufferLength + 100];
    private float[][] v5Raw = new float[2][bufferLength + 100];
    private float[][] v6Raw = new float[2][bufferLength + 100];

    // Samples that fit across the view width
    private int sampleCount;

    /**
     * Per-lead peak blocks. Slot 2k holds the maximum and slot 2k + 1 the minimum of display
     * columns 600k to 600k + 599. recalculateLocation reads them on each wrap to re-fit the lead
     * ranges.
     */
    private float[][] peakBuffer;
    private final int samplesPerPeakBlock = 600;
    /**
     * Call counter, read only by the log line at the start of addSamples.
     */
    private int logCount;
    /**
     * Filter mode from the latest addSamples call; drawLabels chooses its centre footer text from
     * it.
     */
    private int filterMode = 2;

    /**
     * Adds new ECG sample data and updates the waveform display.
     *
     * Expected rows: I, II, V1, V2, V3, V4, V5, V6. Leads III, aVR, aVL and aVF are derived from I and II.
     * Each row should contain the same number of samples.
     *
     * @param rawData    2D array where each row represents a channel's samples.
     * @param filterMode filter mode shown in the footer (0: EMG filter off, 1: 25 Hz, 2: 35 Hz).
     */
    public void addSamples(short[][] rawData, int filterMode) {
        // The mode is stored before any other step, so even the call that only builds the layout
        // updates the footer.
        this.filterMode = filterMode;
        Log.i("ecgview", "------count:" + logCount++);

        // The batch length comes from row 0, and every row is read up to this length. It becomes
        // chunkSize, the step by which writePosition and totalSamples advance and the span each
        // simplifyLine call covers.
        int newSampleCount = rawData[0].length;
        chunkSize = newSampleCount;

        // Warm-up phase. The check runs before totalSamples is increased at the end of the call.
        // With batches of 8, the calls at 0, 8, ..., 848 are warm-up: 107 calls and 856 samples.
        // The call at 856 builds the layout.
        if (totalSamples <= bufferLength) {

            for (int i = 0; i < TOTAL_LEADS; i++) {

                // Distribute samples to each lead based on index
                switch (i) {
                    case 0: // Lead I
                        for (int j = 0; j < rawData[0].length; j++) {
                            // Columns are absolute sample indices, so consecutive warm-up batches
                            // sit side by side in the buffer.
                            leadIRaw[0][j + totalSamples] = rawData[i][j];
                            // Row 1 gets the pixel x of the absolute index; at xScale 0.5, column
                            // 850 sits at x = 425.
                            leadIRaw[1][j + totalSamples] = (j + totalSamples) * xScale;
                        }
                        // Simplification covers only this batch, from its first to its last
                        // column. Each batch's two end samples are therefore kept, and consecutive
                        // batches join at them.
                        simplifyLine(totalSamples, totalSamples + chunkSize - 1, leadIRaw);
                        break;
                    case 1: // Lead II
                        for (int j = 0; j < rawData[0].length; j++) {
                            leadIIRaw[0][j + totalSamples] = rawData[i][j];
                            leadIIRaw[1][j + totalSamples] = (j + totalSamples) * xScale;
                        }
                        simplifyLine(totalSamples, totalSamples + chunkSize - 1, leadIIRaw);
                        break;
                    case 2: // Lead III
                        for (int j = 0; j < rawData[0].length; j++) {
                            // III = II - I. The shorts are promoted to int before subtracting, so
                            // the difference cannot wrap before it is stored as a float.
                            leadIIIRaw[0][j + totalSamples] = rawData[1][j] - rawData[0][j];
                            leadIIIRaw[1][j + totalSamples] = (j + totalSamples) * xScale;
                        }
                        simplifyLine(totalSamples, totalSamples + chunkSize - 1, leadIIIRaw);
                        break;
                    case 3: // aVR
                        for (int j = 0; j < rawData[0].length; j++) {
                            // aVR = -(I + II) / 2, computed in double and narrowed to float.
                            aVRRaw[0][j + totalSamples] = (float) ((rawData[0][j] + rawData[1][j]) * (-0.5));
                            aVRRaw[1][j + totalSamples] = (j + totalSamples) * xScale;
                        }
                        simplifyLine(totalSamples, totalSamples + chunkSize - 1, aVRRaw);
                        break;
                    case 4: // aVL
                        for (int j = 0; j < rawData[0].length; j++) {
                            // aVL = I - II / 2.
                            aVLRaw[0][j + totalSamples] = (float) ((rawData[0][j]) - 0.5 * rawData[1][j]);
                            aVLRaw[1][j + totalSamples] = (j + totalSamples) * xScale;
                        }
                        simplifyLine(totalSamples, totalSamples + chunkSize - 1, aVLRaw);
                        break;
                    case 5: // aVF
                        for (int j = 0; j < rawData[0].length; j++) {
                            // aVF = II - I / 2.
                            aVFRaw[0][j + totalSamples] = (float) (rawData[1][j] - 0.5 * rawData[0][j]);
                            aVFRaw[1][j + totalSamples] = (j + totalSamples) * xScale;
                        }
                        simplifyLine(totalSamples, totalSamples + chunkSize - 1, aVFRaw);
                        break;
                    case 6: // V1
                        for (int j = 0; j < rawData[0].length; j++) {
                            v1Raw[0][j + totalSamples] = rawData[i - 4][j];
                            // writePosition equals totalSamples throughout warm-up: both start at
                            // 0 and both grow by chunkSize on each warm-up call. These x values
                            // therefore match those of the other leads.
                            v1Raw[1][j + totalSamples] = (j + writePosition) * xScale;
                        }
                        simplifyLine(totalSamples, totalSamples + chunkSize - 1, v1Raw);
                        break;
                    case 7: // V2
                        for (int j = 0; j < rawData[0].length; j++) {
                            v2Raw[0][j + totalSamples] = rawData[i - 4][j];
                            v2Raw[1][j + totalSamples] = (j + totalSamples) * xScale;
                        }
                        simplifyLine(totalSamples, totalSamples + chunkSize - 1, v2Raw);
                        break;
                    case 8: // V3
                        for (int j = 0; j < rawData[0].length; j++) {
                            v3Raw[0][j + totalSamples] = rawData[i - 4][j];
                            v3Raw[1][j + totalSamples] = (j + totalSamples) * xScale;
                        }
                        simplifyLine(totalSamples, totalSamples + chunkSize - 1, v3Raw);
                        break;
                    case 9: // V4
                        for (int j = 0; j < rawData[0].length; j++) {
                            v4Raw[0][j + totalSamples] = rawData[i - 4][j];
                            v4Raw[1][j + totalSamples] = (j + writePosition) * xScale;
                        }
                        simplifyLine(totalSamples, totalSamples + chunkSize - 1, v4Raw);
                        break;
                    case 10: // V5
                        for (int j = 0; j < rawData[0].length; j++) {
                            v5Raw[0][j + totalSamples] = rawData[i - 4][j];
                            v5Raw[1][j + totalSamples] = (j + totalSamples) * xScale;
                        }
                        simplifyLine(totalSamples, totalSamples + chunkSize - 1, v5Raw);
                        break;
                    case 11: // V6
                        for (int j = 0; j < rawData[0].length; j++) {
                            v6Raw[0][j + totalSamples] = rawData[i - 4][j];
                            v6Raw[1][j + totalSamples] = (j + totalSamples) * xScale;
                        }
                        simplifyLine(totalSamples, totalSamples + chunkSize - 1, v6Raw);
                        break;
                }

            }

            // Keeps writePosition level with totalSamples during warm-up; the layout step later
            // sets it explicitly.
            writePosition = writePosition + chunkSize;
        } else {
            // First call past warm-up, which builds the whole layout from the warm-up buffers.
            // This call's own rawData is not written into any buffer, although totalSamples still
            // advances by its length.
            if (!initialized) {

                for (int j = 0; j < 12; j++) {
                    switch (j) {
                        case 0: // Lead I
                            // Each lead's maximum ([0]) and minimum ([1]) are scanned over warm-up
                            // columns 0 to 849, seeded from column 0.
                            leadRange[j][0] = leadIRaw[0][0];
                            leadRange[j][1] = leadIRaw[0][0];
                            for (int i = 0; i < bufferLength; i++) {
                                if (leadIRaw[0][i] > leadRange[j][0]) {
                                    leadRange[j][0] = leadIRaw[0][i];
                                }
                                if (leadIRaw[0][i] < leadRange[j][1]) {
                                    leadRange[j][1] = leadIRaw[0][i];
                                }
                            }
                            break;
                        case 1: // Lead II
                            leadRange[j][0] = leadIIRaw[0][0];
                            leadRange[j][1] = leadIIRaw[0][0];
                            for (int i = 0; i < bufferLength; i++) {
                                if (leadIIRaw[0][i] > leadRange[j][0]) {
                                    leadRange[j][0] = leadIIRaw[0][i];
                                }
                                if (leadIIRaw[0][i] < leadRange[j][1]) {
                                    leadRange[j][1] = leadIIRaw[0][i];
                                }
                            }
                            break;
                        case 2: // Lead III
                            leadRange[j][0] = leadIIIRaw[0][0];
                            leadRange[j][1] = leadIIIRaw[0][0];
                            for (int i = 0; i < bufferLength; i++) {
                                if (leadIIIRaw[0][i] > leadRange[j][0]) {
                                    leadRange[j][0] = leadIIIRaw[0][i];
                                }
                                if (leadIIIRaw[0][i] < leadRange[j][1]) {
                                    leadRange[j][1] = leadIIIRaw[0][i];
                                }
                            }
                            break;
                        case 3: // aVR
                            leadRange[j][0] = aVRRaw[0][0];
                            leadRange[j][1] = aVRRaw[0][0];
                            for (int i = 0; i < bufferLength; i++) {
                                if (aVRRaw[0][i] > leadRange[j][0]) {
                                    leadRange[j][0] = aVRRaw[0][i];
                                }
                                if (aVRRaw[0][i] < leadRange[j][1]) {
                                    leadRange[j][1] = aVRRaw[0][i];
                                }
                            }
                            break;
                        case 4: // aVL
                            leadRange[j][0] = aVLRaw[0][0];
                            leadRange[j][1] = aVLRaw[0][0];
                            for (int i = 0; i < bufferLength; i++) {
                                if (aVLRaw[0][i] > leadRange[j][0]) {
                                    leadRange[j][0] = aVLRaw[0][i];
                                }
                                if (aVLRaw[0][i] < leadRange[j][1]) {
                                    leadRange[j][1] = aVLRaw[0][i];
                                }
                            }
                            break;
                        case 5: // aVF
                            leadRange[j][0] = aVFRaw[0][0];
                            leadRange[j][1] = aVFRaw[0][0];
                            for (int i = 0; i < bufferLength; i++) {
                                if (aVFRaw[0][i] > leadRange[j][0]) {
                                    leadRange[j][0] = aVFRaw[0][i];
                                }
                                if (aVFRaw[0][i] < leadRange[j][1]) {
                                    leadRange[j][1] = aVFRaw[0][i];
                                }
                            }
                            break;
                        case 6: // V1
                            leadRange[j][0] = v1Raw[0][0];
                            leadRange[j][1] = v1Raw[0][0];
                            for (int i = 0; i < bufferLength; i++) {
                                if (v1Raw[0][i] > leadRange[j][0]) {
                                    leadRange[j][0] = v1Raw[0][i];
                                }
                                if (v1Raw[0][i] < leadRange[j][1]) {
                                    leadRange[j][1] = v1Raw[0][i];
                                }
                            }
                            break;
                        case 7: // V2
                            leadRange[j][0] = v2Raw[0][0];
                            leadRange[j][1] = v2Raw[0][0];
                            for (int i = 0; i < bufferLength; i++) {
                                if (v2Raw[0][i] > leadRange[j][0]) {
                                    leadRange[j][0] = v2Raw[0][i];
                                }
                                if (v2Raw[0][i] < leadRange[j][1]) {
                                    leadRange[j][1] = v2Raw[0][i];
                                }
                            }
                            break;
                        case 8: // V3
                            leadRange[j][0] = v3Raw[0][0];
                            leadRange[j][1] = v3Raw[0][0];
                            for (int i = 0; i < bufferLength; i++) {
                                if (v3Raw[0][i] > leadRange[j][0]) {
                                    leadRange[j][0] = v3Raw[0][i];
                                }
                                if (v3Raw[0][i] < leadRange[j][1]) {
                                    leadRange[j][1] = v3Raw[0][i];
                                }
                            }
                            break;
                        case 9: // V4
                            leadRange[j][0] = v4Raw[0][0];
                            leadRange[j][1] = v4Raw[0][0];
                            for (int i = 0; i < bufferLength; i++) {
                                if (v4Raw[0][i] > leadRange[j][0]) {
                                    leadRange[j][0] = v4Raw[0][i];
                                }
                                if (v4Raw[0][i] < leadRange[j][1]) {
                                    leadRange[j][1] = v4Raw[0][i];
                                }
                            }
                            break;
                        case 10: // V5
                            leadRange[j][0] = v5Raw[0][0];
                            leadRange[j][1] = v5Raw[0][0];
                            for (int i = 0; i < bufferLength; i++) {
                                if (v5Raw[0][i] > leadRange[j][0]) {
                                    leadRange[j][0] = v5Raw[0][i];
                                }
                                if (v5Raw[0][i] < leadRange[j][1]) {
                                    leadRange[j][1] = v5Raw[0][i];
                                }
                            }
                            break;
                        case 11: // V6
                            leadRange[j][0] = v6Raw[0][0];
                            leadRange[j][1] = v6Raw[0][0];
                            for (int i = 0; i < bufferLength; i++) {
                                if (v6Raw[0][i] > leadRange[j][0]) {
                                    leadRange[j][0] = v6Raw[0][i];
                                }
                                if (v6Raw[0][i] < leadRange[j][1]) {
                                    leadRange[j][1] = v6Raw[0][i];
                                }
                            }
                            break;
                    }
                    // Clamp the range between 160 and 640
                    if (leadRange[j][0] - leadRange[j][1] > 20f * 32) {
                        // Clamps the span by moving the maximum and leaving the minimum. A span of
                        // 800 (max 500, min -300) becomes max 340. A span of 100 (max 60, min -40)
                        // becomes max 120. Every lead therefore occupies between 5 and 20 small
                        // squares at gain 1.
                        leadRange[j][0] = leadRange[j][1] + 20f * 32;
                    }
                    if (leadRange[j][0] - leadRange[j][1] < 5f * 32) {
                        leadRange[j][0] = leadRange[j][1] + 5f * 32;
                    }

                    if (j < 6) {
                        // Adds ceil(span / 32) small squares per lead; a span of 250 gives
                        // ceil(7.81) = 8. Leads 0 to 5 count toward the limb total and leads 6 to
                        // 11 toward the chest total, matching the two gains chosen below.
                        limbRowUnits += (int) Math.ceil((leadRange[j][0] - leadRange[j][1]) / (320) * 10);
                    } else {
                        precordialRowUnits += (int) Math.ceil((leadRange[j][0] - leadRange[j][1]) / (320) * 10);
                    }
                }

                // Total interval of drawing area on the screen
                widthPx = getMeasuredWidth() > 800 ? getMeasuredWidth() : 1080;
                // The measured size replaces the values from onSizeChanged. Width defaults to 1080
                // at 800 px or less, and height defaults to 2160 at 1200 px or less.
                heightPx = getMeasuredHeight() > 1200 ? getMeasuredHeight() : 2160;

                // Interval of available grids
                gridRowCount = (int) Math.floor(heightPx / gridSpacing);
                // One small grid is reserved for each gap between leads
                int rowUnitsAvailable = (int) (Math.floor(heightPx / gridSpacing) - (leadCount + 1));

                // Calculate gain
                for (int j = 0; j < gainIndexPairs.length; j++) {
                    // Gain pairs are tried from (2, 2) down to (0.5, 0.5), and the first that fits
                    // is kept. Example at height 2160: 216 rows minus 13 gap rows leaves 203. Limb
                    // 60 plus chest 60 units need 240 rows at gain 2, which fails, and 120 at gain
                    // 1, which fits. baseOffset then becomes (203 - 120) * 10 / 13, about 63.8 px
                    // per gap. If even 0.5 fails, gainIndices keep their earlier values.
                    if (limbRowUnits * gainScale[gainIndexPairs[j][0]] + precordialRowUnits * gainScale[gainIndexPairs[j][1]] <= rowUnitsAvailable) {
                        gainIndices[0] = gainIndexPairs[j][0];
                        gainIndices[1] = gainIndexPairs[j][1];
                        break;
                    }
                }

                // Distribute the remaining space between the leads.
                baseOffset = (rowUnitsAvailable - (limbRowUnits * gainScale[gainIndices[0]] + precordialRowUnits * gainScale[gainIndices[1]])) * gridSpacing / (leadCount + 1);

                // Sample count between left-most position and right-most position on the screen
                sampleCount = (int) Math.floor(widthPx / xScale);

                // Initialize main buffers for each lead

                // Lead I
                leadISamples = new float[2][sampleCount+refreshSize];
                // sampleCount is floor(widthPx / xScale), for example 4320 at width 2160. The
                // display arrays thus span the full width at 0.5 px per sample, plus refreshSize
                // spare columns. Every value starts as gapValue, which drawWaveforms skips, so
                // columns not yet written draw nothing.
                for (int i = 0; i < leadISamples[1].length; i++) {
                    leadISamples[0][i] = gapValue;
                    leadISamples[1][i] = i * xScale;
                }
                // Lead II
                leadIISamples = new float[2][sampleCount+refreshSize];
                for (int i = 0; i < leadIISamples[1].length; i++) {
                    leadIISamples[0][i] = gapValue;
                    leadIISamples[1][i] = i * xScale;
                }
                // Lead III
                leadIIISamples = new float[2][sampleCount+refreshSize];
                for (int i = 0; i < leadIIISamples[1].length; i++) {
                    leadIIISamples[0][i] = gapValue;
                    leadIIISamples[1][i] = i * xScale;
                }
                // aVR
                aVRSamples = new float[2][sampleCount+refreshSize];
                for (int i = 0; i < aVRSamples[1].length; i++) {
                    aVRSamples[0][i] = gapValue;
                    aVRSamples[1][i] = i * xScale;
                }
                // aVL
                aVLSamples = new float[2][sampleCount+refreshSize];
                for (int i = 0; i < aVLSamples[1].length; i++) {
                    aVLSamples[0][i] = gapValue;
                    aVLSamples[1][i] = i * xScale;
                }
                // aVF
                aVFSamples = new float[2][sampleCount+refreshSize];
                for (int i = 0; i < aVFSamples[1].length; i++) {
                    aVFSamples[0][i] = gapValue;
                    aVFSamples[1][i] = i * xScale;
                }
                // V1
                v1Samples = new float[2][sampleCount+refreshSize];
                for (int i = 0; i < v1Samples[1].length; i++) {
                    v1Samples[0][i] = gapValue;
                    v1Samples[1][i] = i * xScale;
                }
                // V2
                v2Samples = new float[2][sampleCount+refreshSize];
                for (int i = 0; i < v2Samples[1].length; i++) {
                    v2Samples[0][i] = gapValue;
                    v2Samples[1][i] = i * xScale;
                }
                // V3
                v3Samples = new float[2][sampleCount+refreshSize];
                for (int i = 0; i < v3Samples[1].length; i++) {
                    v3Samples[0][i] = gapValue;
                    v3Samples[1][i] = i * xScale;
                }
                // V4
                v4Samples = new float[2][sampleCount+refreshSize];
                for (int i = 0; i < v4Samples[1].length; i++) {
                    v4Samples[0][i] = gapValue;
                    v4Samples[1][i] = i * xScale;
                }
                // V5
                v5Samples = new float[2][sampleCount+refreshSize];
                for (int i = 0; i < v5Samples[1].length; i++) {
                    v5Samples[0][i] = gapValue;
                    v5Samples[1][i] = i * xScale;
                }
                // V6
                v6Samples = new float[2][sampleCount+refreshSize];
                for (int i = 0; i < v6Samples[1].length; i++) {
                    v6Samples[0][i] = gapValue;
                    v6Samples[1][i] = i * xScale;
                }

                // Initialize peak buffer. Calculate the total number of 600-point blocks.
                int totalBlocks = (int) Math.floor(Math.floor(widthPx / xScale) / 600) + 1;
                // totalBlocks = floor(sampleCount / 600) + 1; for example, floor(4320 / 600) + 1 =
                // 8 blocks, or 16 slots per lead. The last block covers the partial tail, columns
                // 4200 to 4327, including the spare columns.
                peakBuffer = new float[leadCount][totalBlocks * 2];
                // Copies the warm-up samples into the left part of each display array, so the
                // first sweep already shows them. The peak blocks are filled from the same values.
                for (int i = 0; i < leadCount; i++) {
                    switch (i) {
                        case 0: // Lead I
                            for (int j = 0; j < totalSamples; j++) {
                                // Extract present value from y value array.
                                leadISamples[0][j] = leadIRaw[0][j];

                                // Fill peak buffer when it's the next 600 data point.
                                if (j % 600 == 0) { // means j % samplesPerPeakBlock
                                    // Column j belongs to block j / 600. The block's first column
                                    // resets both slots to the sample, and later columns only
                                    // widen them. With 856 warm-up samples, block 0 is filled
                                    // fully and block 1 only from columns 600 to 855.
                                    peakBuffer[i][(j / 600) * 2] = leadIRaw[0][j];
                                    peakBuffer[i][(j / 600) * 2 + 1] = leadIRaw[0][j];
                                } else {
                                    if (peakBuffer[i][(j / 600) * 2] < leadIRaw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2] = leadIRaw[0][j];
                                    }
                                    if (peakBuffer[i][(j / 600) * 2 + 1] > leadIRaw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2 + 1] = leadIRaw[0][j];
                                    }
                                }
                            }
                            break;
                        case 1: // Lead II
                            for (int j = 0; j < totalSamples; j++) {
                                // Extract present value from y value array.
                                leadIISamples[0][j] = leadIIRaw[0][j];

                                // Fill peak buffer when it's the next 600 data point.
                                if (j % 600 == 0) { // means j % samplesPerPeakBlock
                                    peakBuffer[i][(j / 600) * 2] = leadIIRaw[0][j];
                                    peakBuffer[i][(j / 600) * 2 + 1] = leadIIRaw[0][j];
                                } else {
                                    if (peakBuffer[i][(j / 600) * 2] < leadIIRaw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2] = leadIIRaw[0][j];
                                    }
                                    if (peakBuffer[i][(j / 600) * 2 + 1] > leadIIRaw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2 + 1] = leadIIRaw[0][j];
                                    }
                                }
                            }
                            break;
                        case 2: // Lead III
                            for (int j = 0; j < totalSamples; j++) {
                                // Extract present y value from the buffer.
                                leadIIISamples[0][j] = leadIIIRaw[0][j];

                                // Fill peak buffer when it's the next 600 data point.
                                if (j % 600 == 0) { // means j % samplesPerPeakBlock
                                    peakBuffer[i][(j / 600) * 2] = leadIIIRaw[0][j];
                                    peakBuffer[i][(j / 600) * 2 + 1] = leadIIIRaw[0][j];
                                } else {
                                    if (peakBuffer[i][(j / 600) * 2] < leadIIIRaw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2] = leadIIIRaw[0][j];
                                    }
                                    if (peakBuffer[i][(j / 600) * 2 + 1] > leadIIIRaw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2 + 1] = leadIIIRaw[0][j];
                                    }
                                }
                            }
                            break;
                        case 3: // aVR
                            for (int j = 0; j < totalSamples; j++) {
                                aVRSamples[0][j] = aVRRaw[0][j];

                                // Fill peak buffer when it's the next 600 data point.
                                if (j % 600 == 0) { // means j % samplesPerPeakBlock
                                    peakBuffer[i][(j / 600) * 2] = aVRRaw[0][j];
                                    peakBuffer[i][(j / 600) * 2 + 1] = aVRRaw[0][j];
                                } else {
                                    if (peakBuffer[i][(j / 600) * 2] < aVRRaw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2] = aVRRaw[0][j];
                                    }
                                    if (peakBuffer[i][(j / 600) * 2 + 1] > aVRRaw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2 + 1] = aVRRaw[0][j];
                                    }
                                }
                            }
                            break;
                        case 4: // aVL
                            for (int j = 0; j < totalSamples; j++) {
                                aVLSamples[0][j] = aVLRaw[0][j];

                                // Fill peak buffer when it's the next 600 data point.
                                if (j % 600 == 0) { // means j % samplesPerPeakBlock
                                    peakBuffer[i][(j / 600) * 2] = aVLRaw[0][j];
                                    peakBuffer[i][(j / 600) * 2 + 1] = aVLRaw[0][j];
                                } else {
                                    if (peakBuffer[i][(j / 600) * 2] < aVLRaw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2] = aVLRaw[0][j];
                                    }
                                    if (peakBuffer[i][(j / 600) * 2 + 1] > aVLRaw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2 + 1] = aVLRaw[0][j];
                                    }
                                }
                            }
                            break;
                        case 5: // aVF
                            for (int j = 0; j < totalSamples; j++) {
                                aVFSamples[0][j] = aVFRaw[0][j];

                                // Fill peak buffer when it's the next 600 data point.
                                if (j % 600 == 0) { // means j % samplesPerPeakBlock
                                    peakBuffer[i][(j / 600) * 2] = aVFRaw[0][j];
                                    peakBuffer[i][(j / 600) * 2 + 1] = aVFRaw[0][j];
                                } else {
                                    if (peakBuffer[i][(j / 600) * 2] < aVFRaw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2] = aVFRaw[0][j];
                                    }
                                    if (peakBuffer[i][(j / 600) * 2 + 1] > aVFRaw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2 + 1] = aVFRaw[0][j];
                                    }
                                }
                            }
                            break;
                        case 6: // V1
                            for (int j = 0; j < totalSamples; j++) {
                                v1Samples[0][j] = v1Raw[0][j];

                                // Fill peak buffer when it's the next 600 data point.
                                if (j % 600 == 0) { // means j % samplesPerPeakBlock
                                    peakBuffer[i][(j / 600) * 2] = v1Raw[0][j];
                                    peakBuffer[i][(j / 600) * 2 + 1] = v1Raw[0][j];
                                } else {
                                    if (peakBuffer[i][(j / 600) * 2] < v1Raw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2] = v1Raw[0][j];
                                    }
                                    if (peakBuffer[i][(j / 600) * 2 + 1] > v1Raw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2 + 1] = v1Raw[0][j];
                                    }
                                }
                            }
                            break;
                        case 7: // V2
                            for (int j = 0; j < totalSamples; j++) {
                                v2Samples[0][j] = v2Raw[0][j];

                                // Fill peak buffer when it's the next 600 data point.
                                if (j % 600 == 0) { // means j % samplesPerPeakBlock
                                    peakBuffer[i][(j / 600) * 2] = v2Raw[0][j];
                                    peakBuffer[i][(j / 600) * 2 + 1] = v2Raw[0][j];
                                } else {
                                    if (peakBuffer[i][(j / 600) * 2] < v2Raw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2] = v2Raw[0][j];
                                    }
                                    if (peakBuffer[i][(j / 600) * 2 + 1] > v2Raw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2 + 1] = v2Raw[0][j];
                                    }
                                }
                            }
                            break;
                        case 8: // V3
                            for (int j = 0; j < totalSamples; j++) {
                                v3Samples[0][j] = v3Raw[0][j];

                                // Fill peak buffer when it's the next 600 data point.
                                if (j % 600 == 0) { // means j % samplesPerPeakBlock
                                    peakBuffer[i][(j / 600) * 2] = v3Raw[0][j];
                                    peakBuffer[i][(j / 600) * 2 + 1] = v3Raw[0][j];
                                } else {
                                    if (peakBuffer[i][(j / 600) * 2] < v3Raw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2] = v3Raw[0][j];
                                    }
                                    if (peakBuffer[i][(j / 600) * 2 + 1] > v3Raw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2 + 1] = v3Raw[0][j];
                                    }
                                }
                            }
                            break;
                        case 9: // V4
                            for (int j = 0; j < totalSamples; j++) {
                                v4Samples[0][j] = v4Raw[0][j];

                                // Fill peak buffer when it's the next 600 data point.
                                if (j % 600 == 0) { // means j % samplesPerPeakBlock
                                    peakBuffer[i][(j / 600) * 2] = v4Raw[0][j];
                                    peakBuffer[i][(j / 600) * 2 + 1] = v4Raw[0][j];
                                } else {
                                    if (peakBuffer[i][(j / 600) * 2] < v4Raw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2] = v4Raw[0][j];
                                    }
                                    if (peakBuffer[i][(j / 600) * 2 + 1] > v4Raw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2 + 1] = v4Raw[0][j];
                                    }
                                }
                            }
                            break;
                        case 10: // V5
                            for (int j = 0; j < totalSamples; j++) {
                                v5Samples[0][j] = v5Raw[0][j];

                                // Fill peak buffer when it's the next 600 data point.
                                if (j % 600 == 0) { // means j % samplesPerPeakBlock
                                    peakBuffer[i][(j / 600) * 2] = v5Raw[0][j];
                                    peakBuffer[i][(j / 600) * 2 + 1] = v5Raw[0][j];
                                } else {
                                    if (peakBuffer[i][(j / 600) * 2] < v5Raw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2] = v5Raw[0][j];
                                    }
                                    if (peakBuffer[i][(j / 600) * 2 + 1] > v5Raw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2 + 1] = v5Raw[0][j];
                                    }
                                }
                            }
                            break;
                        case 11: // V6
                            for (int j = 0; j < totalSamples; j++) {
                                v6Samples[0][j] = v6Raw[0][j];

                                // Fill peak buffer when it's the next 600 data point.
                                if (j % 600 == 0) { // means j % samplesPerPeakBlock
                                    peakBuffer[i][(j / 600) * 2] = v6Raw[0][j];
                                    peakBuffer[i][(j / 600) * 2 + 1] = v6Raw[0][j];
                                } else {
                                    if (peakBuffer[i][(j / 600) * 2] < v6Raw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2] = v6Raw[0][j];
                                    }
                                    if (peakBuffer[i][(j / 600) * 2 + 1] > v6Raw[0][j]) {
                                        peakBuffer[i][(j / 600) * 2 + 1] = v6Raw[0][j];
                                    }
                                }
                            }
                            break;
                    }
                }

                // Baselines need leadRange, gainIndices and baseOffset, all set above, so this
                // call must come after them.
                computeLeadPositions();
                // From now on onDraw draws labels and traces, and later calls take the streaming
                // path below.
                initialized = true;
                // The next batch is written directly after the copied warm-up samples.
                writePosition = totalSamples;
            } else {
                // Streaming phase. Let L be sampleCount, the display length minus refreshSize.
                // There are three cases. The write position sits exactly at L and restarts at 0.
                // Or the batch plus its blank run would pass column L - 1, so it is split across
                // the edge. Otherwise it is written in place. With L = 4320 and chunk 8, positions
                // up to 4304 are written in place and 4312 is split.
                if (writePosition == leadISamples[0].length - refreshSize) {
                    writePosition = 0;

                    for (int i = 0; i < TOTAL_LEADS; i++) {
                        // Distribute samples to each lead based on index
                        switch (i) {
                            case 0: // Lead I
                                for (int j = 0; j < rawData[0].length; j++) {
                                    // Same lead derivations as warm-up, written into the display
                                    // arrays starting at column 0.
                                    leadISamples[0][writePosition + j] = rawData[i][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, leadISamples);
                                break;
                            case 1: // Lead II
                                for (int j = 0; j < rawData[0].length; j++) {
                                    leadIISamples[0][writePosition + j] = rawData[i][j];
                                }

                                simplifyLine(writePosition, writePosition + chunkSize - 1, leadIISamples);
                                break;
                            case 2: // Lead III
                                for (int j = 0; j < rawData[0].length; j++) {
                                    leadIIISamples[0][writePosition + j] = rawData[1][j] - rawData[0][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, leadIIISamples);
                                break;
                            case 3: // aVR
                                for (int j = 0; j < rawData[0].length; j++) {
                                    aVRSamples[0][writePosition + j] = (float) ((rawData[0][j] + rawData[1][j]) * (-0.5));
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, aVRSamples);
                                break;
                            case 4: // aVL
                                for (int j = 0; j < rawData[0].length; j++) {
                                    aVLSamples[0][writePosition + j] = (float) ((rawData[0][j]) - 0.5 * rawData[1][j]);
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, aVLSamples);
                                break;
                            case 5: // aVF
                                for (int j = 0; j < rawData[0].length; j++) {
                                    aVFSamples[0][writePosition + j] = (float) (rawData[1][j] - 0.5 * rawData[0][j]);
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, aVFSamples);
                                break;
                            case 6: // V1
                                for (int j = 0; j < rawData[0].length; j++) {
                                    v1Samples[0][writePosition + j] = rawData[i - 4][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, v1Samples);
                                break;
                            case 7: // V2
                                for (int j = 0; j < rawData[0].length; j++) {
                                    v2Samples[0][writePosition + j] = rawData[i - 4][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, v2Samples);
                                break;
                            case 8: // V3
                                for (int j = 0; j < rawData[0].length; j++) {
                                    v3Samples[0][writePosition + j] = rawData[i - 4][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, v3Samples);
                                break;
                            case 9: // V4
                                for (int j = 0; j < rawData[0].length; j++) {
                                    v4Samples[0][writePosition + j] = rawData[i - 4][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, v4Samples);
                                break;
                            case 10: // V5
                                for (int j = 0; j < rawData[0].length; j++) {
                                    v5Samples[0][writePosition + j] = rawData[i - 4][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, v5Samples);
                                break;
                            case 11: // V6
                                for (int j = 0; j < rawData[0].length; j++) {
                                    v6Samples[0][writePosition + j] = rawData[i - 4][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, v6Samples);
                                break;
                        }
                    }

                    // writePosition now equals chunkSize, so resetFirstPeakBlock below receives
                    // from = 0 and rebuilds block 0 from the whole batch.
                    writePosition += chunkSize;
                    // Each return to the left edge re-fits ranges, gains and baselines from the
                    // peak blocks of the sweep just finished. This runs before
                    // resetFirstPeakBlock, so it still sees block 0 as it was over that sweep.
                    recalculateLocation();
                    resetFirstPeakBlock(rawData, chunkSize - writePosition);
                    Log.i("ecgview", "----recalculate location 1");
                } else if (writePosition > leadISamples[0].length - chunkSize - refreshSize) {
                    // Split case: the batch is first written contiguously into the columns from
                    // writePosition onward, some of which are spare columns past L.
                    for (int i = 0; i < TOTAL_LEADS; i++) {
                        // Distribute samples to each lead based on index
                        switch (i) {
                            case 0: // Lead I
                                for (int j = 0; j < rawData[0].length; j++) {
                                    leadISamples[0][writePosition + j] = rawData[i][j];
                                }
                                // Simplifies while the batch is still contiguous, so the gapValue
                                // markers are copied along with the values in the next loop.
                                simplifyLine(writePosition, writePosition + chunkSize - 1, leadISamples);
                                // Columns from L up to the batch end are mirrored to column j - L
                                // (which is j % L), so the part past the edge reappears at the
                                // left. Example with L = 4320, chunk 8 and start 4316: columns
                                // 4316 to 4323 are written, 4320 to 4323 are copied to 0 to 3, and
                                // writePosition becomes 4324 % 4320 = 4.
                                for (int j = leadISamples[0].length - refreshSize; j < writePosition + chunkSize; j++) {
                                    leadISamples[0][j % (leadISamples[0].length - refreshSize)] = leadISamples[0][j];
                                }

                                break;
                            case 1: // Lead II
                                for (int j = 0; j < rawData[0].length; j++) {
                                    leadIISamples[0][writePosition + j] = rawData[i][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, leadIISamples);

                                for (int j = leadIISamples[0].length - refreshSize; j < writePosition + chunkSize; j++) {
                                    leadIISamples[0][j % (leadIISamples[0].length - refreshSize)] = leadIISamples[0][j];
                                }
                                break;
                            case 2: // Lead III
                                for (int j = 0; j < rawData[0].length; j++) {
                                    leadIIISamples[0][writePosition + j] = rawData[1][j] - rawData[0][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, leadIIISamples);
                                for (int j = leadIIISamples[0].length - refreshSize; j < writePosition + chunkSize; j++) {
                                    leadIIISamples[0][j % (leadIIISamples[0].length - refreshSize)] = leadIIISamples[0][j];
                                }

                                break;
                            case 3: // aVR
                                for (int j = 0; j < rawData[0].length; j++) {
                                    aVRSamples[0][writePosition + j] = (float) ((rawData[0][j] + rawData[1][j]) * (-0.5));
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, aVRSamples);
                                for (int j = aVRSamples[0].length - refreshSize; j < writePosition + chunkSize; j++) {
                                    aVRSamples[0][j % (aVRSamples[0].length - refreshSize)] = aVRSamples[0][j];
                                }

                                break;
                            case 4: // aVL
                                for (int j = 0; j < rawData[0].length; j++) {
                                    aVLSamples[0][writePosition + j] = (float) ((rawData[0][j]) - 0.5 * rawData[1][j]);
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, aVLSamples);
                                for (int j = aVLSamples[0].length - refreshSize; j < writePosition + chunkSize; j++) {
                                    aVLSamples[0][j % (aVLSamples[0].length - refreshSize)] = aVLSamples[0][j];
                                }

                                break;
                            case 5: // aVF
                                for (int j = 0; j < rawData[0].length; j++) {
                                    aVFSamples[0][writePosition + j] = (float) (rawData[1][j] - 0.5 * rawData[0][j]);
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, aVFSamples);
                                for (int j = aVFSamples[0].length - refreshSize; j < writePosition + chunkSize; j++) {
                                    aVFSamples[0][j % (aVFSamples[0].length - refreshSize)] = aVFSamples[0][j];
                                }

                                break;
                            case 6: // V1
                                for (int j = 0; j < rawData[0].length; j++) {
                                    v1Samples[0][writePosition + j] = rawData[i - 4][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, v1Samples);
                                for (int j = v1Samples[0].length - refreshSize; j < writePosition + chunkSize; j++) {
                                    v1Samples[0][j % (v1Samples[0].length - refreshSize)] = v1Samples[0][j];
                                }

                                break;
                            case 7: // V2
                                for (int j = 0; j < rawData[0].length; j++) {
                                    v2Samples[0][writePosition + j] = rawData[i - 4][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, v2Samples);
                                for (int j = v2Samples[0].length - refreshSize; j < writePosition + chunkSize; j++) {
                                    v2Samples[0][j % (v2Samples[0].length - refreshSize)] = v2Samples[0][j];
                                }

                                break;
                            case 8: // V3
                                for (int j = 0; j < rawData[0].length; j++) {
                                    v3Samples[0][writePosition + j] = rawData[i - 4][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, v3Samples);
                                for (int j = v3Samples[0].length - refreshSize; j < writePosition + chunkSize; j++) {
                                    v3Samples[0][j % (v3Samples[0].length - refreshSize)] = v3Samples[0][j];
                                }

                                break;
                            case 9: // V4
                                for (int j = 0; j < rawData[0].length; j++) {
                                    v4Samples[0][writePosition + j] = rawData[i - 4][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, v4Samples);
                                for (int j = v4Samples[0].length - refreshSize; j < writePosition + chunkSize; j++) {
                                    v4Samples[0][j % (v4Samples[0].length - refreshSize)] = v4Samples[0][j];
                                }

                                break;
                            case 10: // V5
                                for (int j = 0; j < rawData[0].length; j++) {
                                    v5Samples[0][writePosition + j] = rawData[i - 4][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, v5Samples);
                                for (int j = v5Samples[0].length - refreshSize; j < writePosition + chunkSize; j++) {
                                    v5Samples[0][j % (v5Samples[0].length - refreshSize)] = v5Samples[0][j];
                                }

                                break;
                            case 11: // V6
                                for (int j = 0; j < rawData[0].length; j++) {
                                    v6Samples[0][writePosition + j] = rawData[i - 4][j];
                                }
                                simplifyLine(writePosition, writePosition + chunkSize - 1, v6Samples);
                                for (int j = v6Samples[0].length - refreshSize; j < writePosition + chunkSize; j++) {
                                    v6Samples[0][j % (v6Samples[0].length - refreshSize)] = v6Samples[0][j];
                                }

                                break;
                        }
                    }

                    writePosition = (writePosition + chunkSize) % (leadISamples[0].length - refreshSize);
                    recalculateLocation();
                    // chunkSize - writePosition is the batch index that landed at column 0. In the
                    // example above that is 8 - 4 = 4, so block 0 restarts from batch samples 4 to
                    // 7.
                    resetFirstPeakBlock(rawData, chunkSize - writePosition);
                    Log.i("ecgview", "----recalculate location 2");
                } else {


                    // Normal case: the batch and its blank run fit before column L. The batch is
                    // written in place, and its raw values widen each column's peak block before
                    // simplifyLine can overwrite any of them with gapValue.
                    for (int i = 0; i < TOTAL_LEADS; i++) {
                        // Distribute samples to each lead based on index
                        switch (i) {
                            case 0: // Lead I

                                for (int j = 0; j < rawData[0].length; j++) {
                                    leadISamples[0][writePosition + j] = rawData[i][j];

                                    // A column at a multiple of 600 starts its block and resets
                                    // both slots. This discards what the previous sweep, or the
                                    // sort in recalculateLocation, left there. Any other column
                                    // only widens the slots.
                                    if ((j + writePosition) % 600 == 0) {
                                        peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i][j];
                                        peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i][j];
                                    } else {
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2] < rawData[i][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i][j];
                                        }
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2 + 1] > rawData[i][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i][j];
                                        }
                                    }
                                }

                                // Runs after the peak update, so block extremes reflect every
                                // sample rather than only the ones kept by simplification.
                                simplifyLine(writePosition, writePosition + chunkSize - 1, leadISamples);
                                break;
                            case 1: // Lead II

                                for (int j = 0; j < rawData[0].length; j++) {
                                    leadIISamples[0][writePosition + j] = rawData[i][j];

                                    if ((j + writePosition) % 600 == 0) {
                                        peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i][j];
                                        peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i][j];
                                    } else {
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2] < rawData[i][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i][j];
                                        }
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2 + 1] > rawData[i][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i][j];
                                        }
                                    }
                                }

                                simplifyLine(writePosition, writePosition + chunkSize - 1, leadIISamples);
                                break;
                            case 2: // Lead III

                                for (int j = 0; j < rawData[0].length; j++) {
                                    leadIIISamples[0][writePosition + j] = rawData[1][j] - rawData[0][j];

                                    if ((j + writePosition) % 600 == 0) {
                                        peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[1][j] - rawData[0][j];
                                        peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[1][j] - rawData[0][j];
                                    } else {
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2] < rawData[1][j] - rawData[0][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[1][j] - rawData[0][j];
                                        }
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2 + 1] > rawData[1][j] - rawData[0][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[1][j] - rawData[0][j];
                                        }
                                    }
                                }

                                simplifyLine(writePosition, writePosition + chunkSize - 1, leadIIISamples);
                                break;
                            case 3: // aVR

                                for (int j = 0; j < rawData[0].length; j++) {
                                    aVRSamples[0][writePosition + j] = (float) ((rawData[0][j] + rawData[1][j]) * (-0.5));

                                    if ((j + writePosition) % 600 == 0) {
                                        peakBuffer[i][((j + writePosition) / 600) * 2] = (float) ((rawData[0][j] + rawData[1][j]) * (-0.5));
                                        peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = (float) ((rawData[0][j] + rawData[1][j]) * (-0.5));
                                    } else {
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2] < (float) ((rawData[0][j] + rawData[1][j]) * (-0.5))) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2] = (float) ((rawData[0][j] + rawData[1][j]) * (-0.5));
                                        }
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2 + 1] > (float) ((rawData[0][j] + rawData[1][j]) * (-0.5))) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = (float) ((rawData[0][j] + rawData[1][j]) * (-0.5));
                                        }
                                    }
                                }

                                simplifyLine(writePosition, writePosition + chunkSize - 1, aVRSamples);
                                break;
                            case 4: // aVL

                                for (int j = 0; j < rawData[0].length; j++) {
                                    aVLSamples[0][writePosition + j] = (float) (rawData[0][j] - 0.5 * rawData[1][j]);

                                    if ((j + writePosition) % 600 == 0) {
                                        peakBuffer[i][((j + writePosition) / 600) * 2] = (float) (rawData[0][j] - 0.5 * rawData[1][j]);
                                        peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = (float) (rawData[0][j] - 0.5 * rawData[1][j]);
                                    } else {
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2] < (float) (rawData[0][j] - 0.5 * rawData[1][j])) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2] = (float) (rawData[0][j] - 0.5 * rawData[1][j]);
                                        }
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2 + 1] > (float) (rawData[0][j] - 0.5 * rawData[1][j])) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = (float) (rawData[0][j] - 0.5 * rawData[1][j]);
                                        }
                                    }
                                }

                                simplifyLine(writePosition, writePosition + chunkSize - 1, aVLSamples);
                                break;
                            case 5: // aVF

                                for (int j = 0; j < rawData[0].length; j++) {
                                    aVFSamples[0][writePosition + j] = (float) (rawData[1][j] - 0.5 * rawData[0][j]);

                                    if ((j + writePosition) % 600 == 0) {
                                        peakBuffer[i][((j + writePosition) / 600) * 2] = (float) (rawData[1][j] - 0.5 * rawData[0][j]);
                                        peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = (float) (rawData[1][j] - 0.5 * rawData[0][j]);
                                    } else {
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2] < (float) (rawData[1][j] - 0.5 * rawData[0][j])) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2] = (float) (rawData[1][j] - 0.5 * rawData[0][j]);
                                        }
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2 + 1] > (float) (rawData[1][j] - 0.5 * rawData[0][j])) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = (float) (rawData[1][j] - 0.5 * rawData[0][j]);
                                        }
                                    }
                                }

                                simplifyLine(writePosition, writePosition + chunkSize - 1, aVFSamples);
                                break;
                            case 6: // V1

                                for (int j = 0; j < rawData[0].length; j++) {
                                    v1Samples[0][writePosition + j] = rawData[i - 4][j];

                                    if ((j + writePosition) % 600 == 0) {
                                        peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i - 4][j];
                                        peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i - 4][j];
                                    } else {
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2] < rawData[i - 4][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i - 4][j];
                                        }
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2 + 1] > rawData[i - 4][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i - 4][j];
                                        }
                                    }
                                }

                                simplifyLine(writePosition, writePosition + chunkSize - 1, v1Samples);
                                break;
                            case 7: // V2

                                for (int j = 0; j < rawData[0].length; j++) {
                                    v2Samples[0][writePosition + j] = rawData[i - 4][j];

                                    if ((j + writePosition) % 600 == 0) {
                                        peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i - 4][j];
                                        peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i - 4][j];
                                    } else {
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2] < rawData[i - 4][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i - 4][j];
                                        }
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2 + 1] > rawData[i - 4][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i - 4][j];
                                        }
                                    }
                                }

                                simplifyLine(writePosition, writePosition + chunkSize - 1, v2Samples);
                                break;
                            case 8: // V3

                                for (int j = 0; j < rawData[0].length; j++) {
                                    v3Samples[0][writePosition + j] = rawData[i - 4][j];

                                    if ((j + writePosition) % 600 == 0) {
                                        peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i - 4][j];
                                        peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i - 4][j];
                                    } else {
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2] < rawData[i - 4][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i - 4][j];
                                        }
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2 + 1] > rawData[i - 4][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i - 4][j];
                                        }
                                    }
                                }

                                simplifyLine(writePosition, writePosition + chunkSize - 1, v3Samples);
                                break;
                            case 9: // V4

                                for (int j = 0; j < rawData[0].length; j++) {
                                    v4Samples[0][writePosition + j] = rawData[i - 4][j];

                                    if ((j + writePosition) % 600 == 0) {
                                        peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i - 4][j];
                                        peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i - 4][j];
                                    } else {
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2] < rawData[i - 4][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i - 4][j];
                                        }
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2 + 1] > rawData[i - 4][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i - 4][j];
                                        }
                                    }
                                }

                                simplifyLine(writePosition, writePosition + chunkSize - 1, v4Samples);
                                break;
                            case 10: // V5

                                for (int j = 0; j < rawData[0].length; j++) {
                                    v5Samples[0][writePosition + j] = rawData[i - 4][j];

                                    if ((j + writePosition) % 600 == 0) {
                                        peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i - 4][j];
                                        peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i - 4][j];
                                    } else {
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2] < rawData[i - 4][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i - 4][j];
                                        }
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2 + 1] > rawData[i - 4][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i - 4][j];
                                        }
                                    }
                                }

                                simplifyLine(writePosition, writePosition + chunkSize - 1, v5Samples);
                                break;
                            case 11: // V6

                                for (int j = 0; j < rawData[0].length; j++) {
                                    v6Samples[0][writePosition + j] = rawData[i - 4][j];

                                    if ((j + writePosition) % 600 == 0) {
                                        peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i - 4][j];
                                        peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i - 4][j];
                                    } else {
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2] < rawData[i - 4][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2] = rawData[i - 4][j];
                                        }
                                        if (peakBuffer[i][((j + writePosition) / 600) * 2 + 1] > rawData[i - 4][j]) {
                                            peakBuffer[i][((j + writePosition) / 600) * 2 + 1] = rawData[i - 4][j];
                                        }
                                    }
                                }

                                simplifyLine(writePosition, writePosition + chunkSize - 1, v6Samples);
                                break;
                        }
                    }
                    writePosition += chunkSize;
                }

                // After every streaming call, the refreshSize columns right after the newest
                // sample are set to blankValue. drawWaveforms breaks the line there, so the old
                // sweep to the right is cut off by a short gap that travels with the write
                // position. At 8 columns and 0.5 px per sample the gap is 4 px. The next batch
                // overwrites these columns.
                for (int m = 0; m < leadCount; m++) {
                    switch (m) {
                        case 0: // Lead I
                            // writePosition is at most L at this point in each of the three cases,
                            // so the run ends no later than the last spare column.
                            for (int j = writePosition; j < writePosition + refreshSize; j++) {
                                leadISamples[0][j] = blankValue;
                            }
                            break;
                        case 1: // Lead II
                            for (int j = writePosition; j < writePosition + refreshSize; j++) {
                                leadIISamples[0][j] = blankValue;
                            }
                            break;
                        case 2: // Lead III
                            for (int j = writePosition; j < writePosition + refreshSize; j++) {
                                leadIIISamples[0][j] = blankValue;
                            }
                            break;
                        case 3: // aVR
                            for (int j = writePosition; j < writePosition + refreshSize; j++) {
                                aVRSamples[0][j] = blankValue;
                            }
                            break;
                        case 4: // aVL
                            for (int j = writePosition; j < writePosition + refreshSize; j++) {
                                aVLSamples[0][j] = blankValue;
                            }
                            break;
                        case 5: // aVF
                            for (int j = writePosition; j < writePosition + refreshSize; j++) {
                                aVFSamples[0][j] = blankValue;
                            }
                            break;
                        case 6: // V1
                            for (int j = writePosition; j < writePosition + refreshSize; j++) {
                                v1Samples[0][j] = blankValue;
                            }
                            break;
                        case 7: // V2
                            for (int j = writePosition; j < writePosition + refreshSize; j++) {
                                v2Samples[0][j] = blankValue;
                            }
                            break;
                        case 8: // V3
                            for (int j = writePosition; j < writePosition + refreshSize; j++) {
                                v3Samples[0][j] = blankValue;
                            }
                            break;
                        case 9: // V4
                            for (int j = writePosition; j < writePosition + refreshSize; j++) {
                                v4Samples[0][j] = blankValue;
                            }
                            break;
                        case 10: // V5
                            for (int j = writePosition; j < writePosition + refreshSize; j++) {
                                v5Samples[0][j] = blankValue;
                            }
                            break;
                        case 11: // V6
                            for (int j = writePosition; j < writePosition + refreshSize; j++) {
                                v6Samples[0][j] = blankValue;
                            }
                            break;
                    }
                }
            }
        }

        // Advances on every call, including the one that built the layout. Its value decides
        // warm-up versus streaming at the top of the next call.
        totalSamples += chunkSize;

        // invalidate only schedules onDraw, which then repaints the background, the grid and all
        // twelve traces in full.
        invalidate(); // Request a redraw of the view.
    }

    /**
     * Re-fits leadRange, the gains and baseOffset from peakBuffer, then recomputes the baselines.
     * Only the first floor(sampleCount / 600) blocks are used, which are the ones lying wholly
     * inside the drawn width; the partial last block is left out. Example: sampleCount 4320 gives
     * 8 blocks and a count of 7.
     */
    private void recalculateLocation() {
        int lastSimplifiedBlockCount = peakBuffer[0].length / 2 - 1;

        Log.i("ecgview", "---------previous length" + lastSimplifiedBlockCount + ", length:" + peakBuffer[0].length);
        // The totals are cleared first because every wrap rebuilds them from scratch.
        limbRowUnits = 0;
        precordialRowUnits = 0;
        // Few blocks: average the block extremes without the single largest maximum and smallest minimum
        if (lastSimplifiedBlockCount <= 6) {
            float tempSum;
            float tempSum2;
            float maxValue;
            float minValue;
            for (int i = 0; i < leadCount; i++) {
                tempSum = 0;
                tempSum2 = 0;
                // maxValue and minValue start from block 0. They end as the largest block maximum
                // and the smallest block minimum among the counted blocks.
                maxValue = peakBuffer[i][0];
                minValue = peakBuffer[i][1];

                for (int j = 0; j < lastSimplifiedBlockCount; j++) {
                    tempSum += peakBuffer[i][j * 2];
                    if (peakBuffer[i][j * 2] > maxValue) {
                        maxValue = peakBuffer[i][j * 2];
                    }
                    tempSum2 += peakBuffer[i][j * 2 + 1];
                    if (peakBuffer[i][j * 2 + 1] < minValue) {
                        minValue = peakBuffer[i][j * 2 + 1];
                    }
                }

                // Drops the single largest maximum and averages the rest. Example with 3 blocks
                // whose maxima are 100, 200 and 900: (1200 - 900) / 2 = 150, so one extreme block
                // does not stretch the band.
                leadRange[i][0] = (tempSum - maxValue) / (lastSimplifiedBlockCount - 1);
                // Same treatment for minima, with the single smallest dropped: minima -100, -150
                // and -800 give (-1050 + 800) / 2 = -125.
                leadRange[i][1] = (tempSum2 - minValue) / (lastSimplifiedBlockCount - 1);

                // Clamp the range between 160 and 640
                if (leadRange[i][0] - leadRange[i][1] > 20f * 32) {
                    leadRange[i][0] = leadRange[i][1] + 20f * 32;
                }
                if (leadRange[i][0] - leadRange[i][1] < 5f * 32) {
                    leadRange[i][0] = leadRange[i][1] + 5f * 32;
                }

                if (i < 6) {
                    // The clamped span again adds ceil(span / 32) squares to its group's total,
                    // exactly as in the layout step.
                    limbRowUnits += (int) Math.ceil((leadRange[i][0] - leadRange[i][1]) / (320) * 10);
                } else {
                    precordialRowUnits += (int) Math.ceil((leadRange[i][0] - leadRange[i][1]) / (320) * 10);
                }
            }

            // Interval of available grids
            gridRowCount = (int) Math.floor(heightPx / gridSpacing);
            // One small grid is reserved for each gap between leads
            int rowUnitsAvailable = (int) (Math.floor(heightPx / gridSpacing) - (leadCount + 1));

            // Attempt to calculate the gain
            for (int j = 0; j < gainIndexPairs.length; j++) {
                // Same fitting rule as the layout step: the first pair from (2, 2) downward whose
                // scaled units fit in the rows left after the 13 gap rows.
                if (limbRowUnits * gainScale[gainIndexPairs[j][0]] + precordialRowUnits * gainScale[gainIndexPairs[j][1]] <= rowUnitsAvailable) {
                    gainIndices[0] = gainIndexPairs[j][0];
                    gainIndices[1] = gainIndexPairs[j][1];
                    break;
                }
            }

            // Maps limb gain index 3 (gain 0.1) back to index 0 (gain 0.5).
            if (gainIndices[0] == 3) {
                gainIndices[0] = 0;
            }

            if (gainIndices[0] == 3) {
                gainIndices[0] = 0;
            }

            // Distribute the remaining space equally between the leads
            baseOffset = (rowUnitsAvailable - (limbRowUnits * gainScale[gainIndices[0]] + precordialRowUnits * gainScale[gainIndices[1]])) * gridSpacing / (leadCount + 1);

            // Calculate the x and y origin position of each lead accordingly
            computeLeadPositions();
            Log.d("ecgview", "--------recalculate x, y location 1");
        } else {
            // Sort the block maxima and minima of each lead ascending with a bubble sort
            for (int i = 0; i < leadCount; i++) {
                // Bubble sort over the first count blocks, ordering maxima and minima separately
                // and in place. Afterwards a block's two slots no longer come from the same block,
                // and slot k no longer matches columns 600k onward until the sweep restarts that
                // block.
                for (int j = 1; j < lastSimplifiedBlockCount; j++) {
                    for (int k = 0; k < lastSimplifiedBlockCount - j; k++) {
                        if (peakBuffer[i][k * 2] > peakBuffer[i][(k + 1) * 2]) {
                            float temp = peakBuffer[i][(k + 1) * 2];
                            peakBuffer[i][(k + 1) * 2] = peakBuffer[i][k * 2];
                            peakBuffer[i][k * 2] = temp;
                        }
                        // For the minimum value part, we still use the same bubble sort
                        if (peakBuffer[i][k * 2 + 1] > peakBuffer[i][(k + 1) * 2 + 1]) {
                            float temp = peakBuffer[i][k * 2 + 1];
                            peakBuffer[i][k * 2 + 1] = peakBuffer[i][(k + 1) * 2 + 1];
                            peakBuffer[i][(k + 1) * 2 + 1] = temp;
                        }
                    }
                }

                // Average all but the two largest maxima and the two largest minima
                float tempSum = 0f;
                float tempSum2 = 0f;
                // Sums the count - 2 lowest entries of each sorted list.
                for (int j = 0; j < lastSimplifiedBlockCount - 2; j++) {
                    tempSum += peakBuffer[i][j * 2];
                    tempSum2 += peakBuffer[i][j * 2 + 1];
                }

                // Example with 7 blocks and sorted maxima 100, 110, 120, 130, 140, 500 and 900:
                // the mean of the first five is 120. For the minima, the five lowest values are
                // averaged.
                leadRange[i][0] = tempSum / (lastSimplifiedBlockCount - 2);
                leadRange[i][1] = tempSum2 / (lastSimplifiedBlockCount - 2);

                // Clamp the range between 160 and 640
                if (leadRange[i][0] - leadRange[i][1] > 20f * 32) {
                    leadRange[i][0] = leadRange[i][1] + 20f * 32;
                }
                if (leadRange[i][0] - leadRange[i][1] < 5f * 32) {
                    leadRange[i][0] = leadRange[i][1] + 5f * 32;
                }

                // Prepare for gain calculation
                if (i < 6) {
                    limbRowUnits += (int) Math.ceil((leadRange[i][0] - leadRange[i][1]) / (320) * 10);
                } else {
                    precordialRowUnits += (int) Math.ceil((leadRange[i][0] - leadRange[i][1]) / (320) * 10);
                }
            }

            // Interval of available grids
            gridRowCount = (int) Math.floor(heightPx / gridSpacing);
            // One small grid is reserved for each gap between leads
            int rowUnitsAvailable = (int) (Math.floor(heightPx / gridSpacing) - (leadCount + 1));
            // Used when no pair fits. gainIndices then keep their previous values, and the per-gap
            // offset comes from the rows left over at that pair.
            float baseOffsetInner = rowUnitsAvailable - (limbRowUnits * gainScale[gainIndices[0]] + precordialRowUnits * gainScale[gainIndices[1]]);

            // Attempt to calculate the gain
            for (int j = 0; j < gainIndexPairs.length; j++) {
                float totalHeight = limbRowUnits * gainScale[gainIndexPairs[j][0]] + precordialRowUnits * gainScale[gainIndexPairs[j][1]];
                if (totalHeight <= rowUnitsAvailable) {
                    // Example: 203 rows free and 60 + 60 units. Gain 2 needs 240 and fails; gain 1
                    // needs 120, which leaves 83 rows.
                    baseOffsetInner = rowUnitsAvailable - totalHeight;
                    gainIndices[0] = gainIndexPairs[j][0];
                    gainIndices[1] = gainIndexPairs[j][1];
                    break;
                }
            }
            // Spreads the leftover rows over 13 gaps: 83 * 10 / 13 is about 63.8 px each.
            baseOffset = baseOffsetInner * gridSpacing / (leadCount + 1);

            // Calculate the x and y origin position of each lead accordingly
            computeLeadPositions();
            Log.i("ecgview", "--------recalculate x, y location 2");
        }

    }


    // Value of one lead at batch index j, derived the same way as in addSamples.
    private float leadValue(short[][] rawData, int lead, int j) {
        // Lead indices follow the order used in addSamples: 0 and 1 are rows 0 and 1, 2 to 5 are
        // derived, and 6 to 11 read rows 2 to 7.
        switch (lead) {
            case 2: return rawData[1][j] - rawData[0][j];
            case 3: return (float) ((rawData[0][j] + rawData[1][j]) * (-0.5));
            case 4: return (float) (rawData[0][j] - 0.5 * rawData[1][j]);
            case 5: return (float) (rawData[1][j] - 0.5 * rawData[0][j]);
            // Index 0 or 1 reads its own row. Any index from 6 up reads row lead - 4, which is the
            // chest channel.
            default: return lead < 2 ? rawData[lead][j] : rawData[lead - 4][j];
        }
    }

    // Restarts peak block 0 from the batch samples that landed at index 0 onward.
    private void resetFirstPeakBlock(short[][] rawData, int from) {
        // For each lead, block 0 becomes the maximum and minimum of batch samples from index from
        // to the end of the batch, the part written at column 0 onward. from must be a valid batch
        // index, because the sample at from seeds both slots.
        for (int i = 0; i < leadCount; i++) {
            peakBuffer[i][0] = leadValue(rawData, i, from);
            peakBuffer[i][1] = peakBuffer[i][0];
            // Widens the seeded slots with each later batch sample; no column-based reset is
            // involved here.
            for (int j = from + 1; j < rawData[0].length; j++) {
                peakBuffer[i][0] = Math.max(peakBuffer[i][0], leadValue(rawData, i, j));
                peakBuffer[i][1] = Math.min(peakBuffer[i][1], leadValue(rawData, i, j));
            }
        }
    }

    /**
     * Draws the ECG waveforms for all 12 leads on the canvas.
     *
     * @param canvas the canvas to draw on.
     */
    private void drawWaveforms(Canvas canvas) {
        // Sets up the shared paint for strokes. drawLabels reset it earlier in the frame, so
        // anti-aliasing, stroke style and width must be set again here.
        paint.setColor(traceColor); // Green color for the waveform line.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        // Draw Lead I (index 0)
        if (leadISamples != null) {
            // sampleIndex is the last column drawn to, or -1 when there is none since a blank.
            // Each kept column is joined to the previous kept column. Columns marked gapValue are
            // bridged by one straight segment, while blankValue cuts the trace.
            int sampleIndex = -1;

            // Only the first L columns are drawn. The refreshSize spare columns at the end hold
            // overflow from a split batch.
            for (int i = 0; i < leadISamples[0].length - refreshSize; i++) {
                // This is the first data point.
                if (i == 0) {
                    sampleIndex = -1;
                }
                // Break the line at the blank region.
                if (leadISamples[0][i] == blankValue) {
                    // A blank column ends the current segment. The next real sample starts a new
                    // segment without a line back to the previous one.
                    sampleIndex = -1;
                    continue;
                }
                // Skip points removed by simplification
                if (leadISamples[0][i] == gapValue) {
                    // A gapValue column is skipped without resetting sampleIndex. Stored samples
                    // are built from shorts by sums, differences and halving, so they are whole
                    // numbers or halves and can never equal either marker.
                    continue;
                }

                if (sampleIndex != -1) {
                    // y = baseline - value / 32 * gain * gridSpacing. A value of 320 at gain 1 is
                    // drawn 100 px above leadIY, and negative values fall below it. The limb leads
                    // use gainIndices[0].
                    canvas.drawLine(leadISamples[1][sampleIndex], leadIY - leadISamples[0][sampleIndex] * amplitudeScale * gainScale[gainIndices[0]] * gridSpacing, leadISamples[1][i], leadIY - leadISamples[0][i] * amplitudeScale * gainScale[gainIndices[0]] * gridSpacing, paint);
                }
                // Remembers this column so the next kept column, however many gapValue columns lie
                // between, connects back to it.
                sampleIndex = i;
            }
        }

        // Draw Lead II (index 1)
        if (leadIISamples != null) {
            int sampleIndex = -1;

            for (int i = 0; i < leadIISamples[0].length - refreshSize; i++) {
                if (i == 0) {
                    sampleIndex = -1;
                }
                if (leadIISamples[0][i] == blankValue) {
                    sampleIndex = -1;
                    continue;
                }
                if (leadIISamples[0][i] == gapValue) {
                    continue;
                }

                if (sampleIndex != -1) {
                    canvas.drawLine(leadIISamples[1][sampleIndex], leadIIY - leadIISamples[0][sampleIndex] * amplitudeScale * gainScale[gainIndices[0]] * gridSpacing, leadIISamples[1][i], leadIIY - leadIISamples[0][i] * amplitudeScale * gainScale[gainIndices[0]] * gridSpacing, paint);
                }
                sampleIndex = i;
            }
        }

        // Draw Lead III (index 2)
        if (leadIIISamples != null) {
            int sampleIndex = -1;

            for (int i = 0; i < leadIIISamples[0].length - refreshSize; i++) {
                if (i == 0) {
                    sampleIndex = -1;
                }
                if (leadIIISamples[0][i] == blankValue) {
                    sampleIndex = -1;
                    continue;
                }
                if (leadIIISamples[0][i] == gapValue) {
                    continue;
                }

                if (sampleIndex != -1) {
                    canvas.drawLine(leadIIISamples[1][sampleIndex], leadIIIY - leadIIISamples[0][sampleIndex] * amplitudeScale * gainScale[gainIndices[0]] * gridSpacing, leadIIISamples[1][i], leadIIIY - leadIIISamples[0][i] * amplitudeScale * gainScale[gainIndices[0]] * gridSpacing, paint);
                }
                sampleIndex = i;
            }
        }

        // Draw aVR (index 3)
        if (aVRSamples != null) {
            int sampleIndex = -1;

            for (int i = 0; i < aVRSamples[0].length - refreshSize; i++) {
                if (i == 0) {
                    sampleIndex = -1;
                }
                if (aVRSamples[0][i] == blankValue) {
                    sampleIndex = -1;
                    continue;
                }
                if (aVRSamples[0][i] == gapValue) {
                    continue;
                }

                if (sampleIndex != -1) {
                    canvas.drawLine(aVRSamples[1][sampleIndex], aVRY - aVRSamples[0][sampleIndex] * amplitudeScale * gainScale[gainIndices[0]] * gridSpacing, aVRSamples[1][i], aVRY - aVRSamples[0][i] * amplitudeScale * gainScale[gainIndices[0]] * gridSpacing, paint);
                }
                sampleIndex = i;
            }
        }

        // Draw aVL (index 4)
        if (aVLSamples != null) {
            int sampleIndex = -1;

            for (int i = 0; i < aVLSamples[0].length - refreshSize; i++) {
                if (i == 0) {
                    sampleIndex = -1;
                }
                if (aVLSamples[0][i] == blankValue) {
                    sampleIndex = -1;
                    continue;
                }
                if (aVLSamples[0][i] == gapValue) {
                    continue;
                }

                if (sampleIndex != -1) {
                    canvas.drawLine(aVLSamples[1][sampleIndex], aVLY - aVLSamples[0][sampleIndex] * amplitudeScale * gainScale[gainIndices[0]] * gridSpacing, aVLSamples[1][i], aVLY - aVLSamples[0][i] * amplitudeScale * gainScale[gainIndices[0]] * gridSpacing, paint);
                }
                sampleIndex = i;
            }
        }

        // Draw aVF (index 5)
        if (aVFSamples != null) {
            int sampleIndex = -1;

            for (int i = 0; i < aVFSamples[0].length - refreshSize; i++) {
                if (i == 0) {
                    sampleIndex = -1;
                }
                if (aVFSamples[0][i] == blankValue) {
                    sampleIndex = -1;
                    continue;
                }
                if (aVFSamples[0][i] == gapValue) {
                    continue;
                }

                if (sampleIndex != -1) {
                    canvas.drawLine(aVFSamples[1][sampleIndex], aVFY - aVFSamples[0][sampleIndex] * amplitudeScale * gainScale[gainIndices[0]] * gridSpacing, aVFSamples[1][i], aVFY - aVFSamples[0][i] * amplitudeScale * gainScale[gainIndices[0]] * gridSpacing, paint);
                }
                sampleIndex = i;
            }
        }

        // Draw V1 (index 6)
        if (v1Samples != null) {
            int sampleIndex = -1;

            for (int i = 0; i < v1Samples[0].length - refreshSize; i++) {
                if (i == 0) {
                    sampleIndex = -1;
                }
                if (v1Samples[0][i] == blankValue) {
                    sampleIndex = -1;
                    continue;
                }
                if (v1Samples[0][i] == gapValue) {
                    continue;
                }

                if (sampleIndex != -1) {
                    // Chest leads scale with gainIndices[1], the same gain shown in the footer
                    // text and used for the calibration pulse.
                    canvas.drawLine(v1Samples[1][sampleIndex], v1Y - v1Samples[0][sampleIndex] * amplitudeScale * gainScale[gainIndices[1]] * gridSpacing, v1Samples[1][i], v1Y - v1Samples[0][i] * amplitudeScale * gainScale[gainIndices[1]] * gridSpacing, paint);
                }
                sampleIndex = i;
            }
        }

        // Draw V2 (index 7)
        if (v2Samples != null) {
            int sampleIndex = -1;

            for (int i = 0; i < v2Samples[0].length - refreshSize; i++) {
                if (i == 0) {
                    sampleIndex = -1;
                }
                if (v2Samples[0][i] == blankValue) {
                    sampleIndex = -1;
                    continue;
                }
                if (v2Samples[0][i] == gapValue) {
                    continue;
                }

                if (sampleIndex != -1) {
                    canvas.drawLine(v2Samples[1][sampleIndex], v2Y - v2Samples[0][sampleIndex] * amplitudeScale * gainScale[gainIndices[1]] * gridSpacing, v2Samples[1][i], v2Y - v2Samples[0][i] * amplitudeScale * gainScale[gainIndices[1]] * gridSpacing, paint);
                }
                sampleIndex = i;
            }
        }

        // Draw V3 (index 8)
        if (v3Samples != null) {
            int sampleIndex = -1;

            for (int i = 0; i < v3Samples[0].length - refreshSize; i++) {
                if (i == 0) {
                    sampleIndex = -1;
                }
                if (v3Samples[0][i] == blankValue) {
                    sampleIndex = -1;
                    continue;
                }
                if (v3Samples[0][i] == gapValue) {
                    continue;
                }

                if (sampleIndex != -1) {
                    canvas.drawLine(v3Samples[1][sampleIndex], v3Y - v3Samples[0][sampleIndex] * amplitudeScale * gainScale[gainIndices[1]] * gridSpacing, v3Samples[1][i], v3Y - v3Samples[0][i] * amplitudeScale * gainScale[gainIndices[1]] * gridSpacing, paint);
                }
                sampleIndex = i;
            }
        }

        // Draw V4 (index 9)
        if (v4Samples != null) {
            int sampleIndex = -1;

            for (int i = 0; i < v4Samples[0].length - refreshSize; i++) {
                if (i == 0) {
                    sampleIndex = -1;
                }
                if (v4Samples[0][i] == blankValue) {
                    sampleIndex = -1;
                    continue;
                }
                if (v4Samples[0][i] == gapValue) {
                    continue;
                }

                if (sampleIndex != -1) {
                    canvas.drawLine(v4Samples[1][sampleIndex], v4Y - v4Samples[0][sampleIndex] * amplitudeScale * gainScale[gainIndices[1]] * gridSpacing, v4Samples[1][i], v4Y - v4Samples[0][i] * amplitudeScale * gainScale[gainIndices[1]] * gridSpacing, paint);
                }
                sampleIndex = i;
            }
        }

        // Draw V5 (index 10)
        if (v5Samples != null) {
            int sampleIndex = -1;

            for (int i = 0; i < v5Samples[0].length - refreshSize; i++) {
                if (i == 0) {
                    sampleIndex = -1;
                }
                if (v5Samples[0][i] == blankValue) {
                    sampleIndex = -1;
                    continue;
                }
                if (v5Samples[0][i] == gapValue) {
                    continue;
                }

                if (sampleIndex != -1) {
                    canvas.drawLine(v5Samples[1][sampleIndex], v5Y - v5Samples[0][sampleIndex] * amplitudeScale * gainScale[gainIndices[1]] * gridSpacing, v5Samples[1][i], v5Y - v5Samples[0][i] * amplitudeScale * gainScale[gainIndices[1]] * gridSpacing, paint);
                }
                sampleIndex = i;
            }
        }

        // Draw V6 (index 11)
        if (v6Samples != null) {
            int sampleIndex = -1;

            for (int i = 0; i < v6Samples[0].length - refreshSize; i++) {
                if (i == 0) {
                    sampleIndex = -1;
                }
                if (v6Samples[0][i] == blankValue) {
                    sampleIndex = -1;
                    continue;
                }
                if (v6Samples[0][i] == gapValue) {
                    continue;
                }

                if (sampleIndex != -1) {
                    canvas.drawLine(v6Samples[1][sampleIndex], v6Y - v6Samples[0][sampleIndex] * amplitudeScale * gainScale[gainIndices[1]] * gridSpacing, v6Samples[1][i], v6Y - v6Samples[0][i] * amplitudeScale * gainScale[gainIndices[1]] * gridSpacing, paint);
                }
                sampleIndex = i;
            }
        }
    }
}
