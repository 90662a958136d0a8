/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting): a View that draws line data.
 * It draws y labels (left, right or both sides) with horizontal grid lines, x labels (top, bottom
 * or both), each data set as a line with circles and value texts, a legend and the description;
 * animateX reveals the lines from left to right. Touch, drag and zoom settings are kept but the
 * chart does not zoom or scroll.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.text.DecimalFormat;
import java.util.List;

public class LineChart extends View {
    private LineData data;
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private final Legend legend = new Legend();
    private ValueFormatter valueFormatter;
    private boolean startAtZero = true;
    private String description = "Description";
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private float phaseX = 1f;
    private ValueAnimator animator;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.0");

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.rgb(200, 200, 200));
        gridPaint.setStrokeWidth(dp(0.5f));
    }

    // ------------------------------------------------------------------ settings

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Formats the value texts drawn beside the points. */
    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
        invalidate();
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** When true the y range always includes zero. */
    public void setStartAtZero(boolean enabled) {
        this.startAtZero = enabled;
        invalidate();
    }

    public void setDescription(String desc) {
        this.description = desc == null ? "" : desc;
        invalidate();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
        invalidate();
    }

    /** Second line shown under the no-data text. */
    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
        invalidate();
    }

    /**
     * This stub only stores the flag. In MPAndroidChart, turning touch off stops all gesture
     * handling on the chart, including tap highlighting, dragging and zooming.
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * This stub only stores the flag. MPAndroidChart uses it to let the user drag the chart's
     * content, which matters once the chart is zoomed in.
     */
    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * This stub only stores the flag. MPAndroidChart uses it to allow zooming in and out on the
     * axes with touch gestures.
     */
    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    /**
     * This stub only stores the flag. In MPAndroidChart, pinch zoom scales the x and y axes
     * together with two fingers instead of scaling each axis separately.
     */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    /** Draws the lines growing from left to right over the given time. */
    public void animateX(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseX = 0f;
        animator.start();
    }

    public float getPhaseX() {
        return phaseX;
    }

    // ------------------------------------------------------------------ drawing

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private boolean hasData() {
        return data != null && data.getYValCount() > 0;
    }

    /** The y labels: {min, max, step} after rounding to a readable step. */
    float[] yAxisRange() {
        float min = data.getYMin();
        float max = data.getYMax();
        if (startAtZero) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        float range = max - min;
        if (range == 0f) {
            float pad = Math.abs(max) > 0 ? Math.abs(max) * 0.1f : 1f;
            if (!(startAtZero && min == 0f)) {
                min -= pad;
            }
            max += pad;
            range = max - min;
        } else {
            // 10% room above and below the data
            if (!(startAtZero && min == 0f)) {
                min -= range * 0.1f;
            }
            max += range * 0.1f;
            range = max - min;
        }
        int count = yLabels.getLabelCount();
        double rawStep = range / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(rawStep)));
        double normalized = rawStep / magnitude;
        double nice = normalized <= 1 ? 1 : normalized <= 2 ? 2 : normalized <= 2.5 ? 2.5 : normalized <= 5 ? 5 : 10;
        float step = (float) (nice * magnitude);
        float first = (float) (Math.floor(min / step) * step);
        float last = (float) (Math.ceil(max / step) * step);
        return new float[]{first, last, step};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (!hasData()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, width / 2f, height / 2f, textPaint);
            if (!TextUtils.isEmpty(noDataTextDescription)) {
                canvas.drawText(noDataTextDescription, width / 2f, height / 2f + dp(16), textPaint);
            }
            return;
        }
        float[] yRange = yAxisRange();
        float yMin = yRange[0];
        float yMax = yRange[1];
        float step = yRange[2];
        List<String> xVals = data.getXVals();
        int xCount = Math.max(xVals.size(), maxXIndex() + 1);

        // --- offsets
        textPaint.setTextSize(dp(yLabels.getTextSize()));
        float yLabelWidth = 0;
        for (float v = yMin; v <= yMax + step / 2; v += step) {
            yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(yLabels.getFormattedLabel(v)));
        }
        float pad = dp(8);
        boolean yLeft = yLabels.getPosition() != YLabels.YLabelPosition.RIGHT;
        boolean yRight = yLabels.getPosition() != YLabels.YLabelPosition.LEFT;
        float left = pad + (yLeft ? yLabelWidth + dp(4) : 0);
        float right = width - pad - (yRight ? yLabelWidth + dp(4) : 0);
        textPaint.setTextSize(dp(xLabels.getTextSize()));
        float xLabelHeight = textPaint.getFontSpacing();
        boolean xTop = xLabels.getPosition() != XLabels.XLabelPosition.BOTTOM;
        boolean xBottom = xLabels.getPosition() != XLabels.XLabelPosition.TOP;
        textPaint.setTextSize(dp(legend.getTextSize()));
        float legendHeight = legend.isEnabled() ? Math.max(textPaint.getFontSpacing(), dp(legend.getFormSize())) + dp(6) : 0;
        float top = pad + dp(12) + (xTop ? xLabelHeight : 0);
        float bottom = height - pad - legendHeight - (xBottom ? xLabelHeight + dp(4) : 0);
        if (right <= left || bottom <= top) {
            return;
        }

        if (drawGridBackground) {
            fillPaint.setColor(gridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, fillPaint);
        }

        // --- y labels and horizontal grid
        textPaint.setTextSize(dp(yLabels.getTextSize()));
        textPaint.setColor(yLabels.getTextColor());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float centerOffset = -(fm.ascent + fm.descent) / 2;
        for (float v = yMin; v <= yMax + step / 2; v += step) {
            float y = yPixel(v, yMin, yMax, top, bottom);
            canvas.drawLine(left, y, right, y, gridPaint);
            String label = yLabels.getFormattedLabel(v);
            if (yLeft) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label, left - dp(4), y + centerOffset, textPaint);
            }
            if (yRight) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, right + dp(4), y + centerOffset, textPaint);
            }
        }

        // --- x labels
        textPaint.setTextSize(dp(xLabels.getTextSize()));
        textPaint.setColor(xLabels.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        int modulus = 1;
        if (xLabels.isAdjustXLabelsEnabled() && xCount > 1) {
            float widest = 0;
            for (String s : xVals) {
                widest = Math.max(widest, textPaint.measureText(s == null ? "" : s));
            }
            float slot = (right - left) / (xCount - 1);
            while (slot * modulus < widest + dp(4) && modulus < xCount) {
                modulus++;
            }
        }
        for (int i = 0; i < xVals.size(); i += modulus) {
            String label = xVals.get(i) == null ? "" : xVals.get(i);
            float x = xPixel(i, xCount, left, right);
            float half = textPaint.measureText(label) / 2;
            if (xLabels.isAvoidFirstLastClippingEnabled()) {
                x = Math.max(left + half, Math.min(right - half, x));
            }
            if (xBottom) {
                canvas.drawText(label, x, bottom + dp(4) - textPaint.getFontMetrics().ascent, textPaint);
            }
            if (xTop) {
                canvas.drawText(label, x, top - dp(14), textPaint);
            }
        }

        // --- lines, circles, values
        float clipRight = left + (right - left) * phaseX;
        canvas.save();
        canvas.clipRect(0, 0, clipRight + dp(20), height);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = xPixel(e.getXIndex(), xCount, left, right);
                float y = yPixel(e.getVal(), yMin, yMax, top, bottom);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled() && entries.size() > 1) {
                Path fill = new Path(path);
                Entry lastEntry = entries.get(entries.size() - 1);
                fill.lineTo(xPixel(lastEntry.getXIndex(), xCount, left, right), bottom);
                fill.lineTo(xPixel(entries.get(0).getXIndex(), xCount, left, right), bottom);
                fill.close();
                fillPaint.setColor(set.getFillColor());
                fillPaint.setAlpha(85);
                canvas.drawPath(fill, fillPaint);
                fillPaint.setAlpha(255);
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, linePaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(dp(9));
            textPaint.setColor(Color.BLACK);
            for (Entry e : entries) {
                float x = xPixel(e.getXIndex(), xCount, left, right);
                if (x > clipRight + 1) {
                    break;
                }
                float y = yPixel(e.getVal(), yMin, yMax, top, bottom);
                if (set.isDrawCirclesEnabled()) {
                    fillPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, dp(set.getCircleSize()), fillPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    String text = valueFormatter != null ? valueFormatter.getFormattedValue(e.getVal())
                            : defaultFormat.format(e.getVal());
                    canvas.drawText(text, x, y - dp(set.getCircleSize()) - dp(3), textPaint);
                }
            }
        }
        canvas.restore();

        // --- legend
        if (legend.isEnabled()) {
            float formSize = dp(legend.getFormSize());
            float lx = pad;
            float ly = height - pad - legendHeight / 2 + dp(3);
            textPaint.setTextSize(dp(legend.getTextSize()));
            textPaint.setColor(legend.getTextColor());
            textPaint.setTextAlign(Paint.Align.LEFT);
            Paint.FontMetrics lfm = textPaint.getFontMetrics();
            for (LineDataSet set : data.getDataSets()) {
                fillPaint.setColor(set.getColor());
                switch (legend.getForm()) {
                    case CIRCLE:
                        canvas.drawCircle(lx + formSize / 2, ly, formSize / 2, fillPaint);
                        break;
                    case LINE:
                        linePaint.setColor(set.getColor());
                        linePaint.setStrokeWidth(dp(2));
                        canvas.drawLine(lx, ly, lx + formSize, ly, linePaint);
                        break;
                    default:
                        canvas.drawRect(lx, ly - formSize / 2, lx + formSize, ly + formSize / 2, fillPaint);
                        break;
                }
                lx += formSize + dp(4);
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, lx, ly - (lfm.ascent + lfm.descent) / 2, textPaint);
                lx += textPaint.measureText(label) + dp(10);
            }
        }

        // --- description
        if (!TextUtils.isEmpty(description)) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(dp(9));
            textPaint.setColor(Color.BLACK);
            canvas.drawText(description, width - pad, height - pad, textPaint);
        }
    }

    private int maxXIndex() {
        int max = 0;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                max = Math.max(max, e.getXIndex());
            }
        }
        return max;
    }

    private float xPixel(int xIndex, int xCount, float left, float right) {
        if (xCount <= 1 || xLabels.isCenterXLabelTextEnabled()) {
            // each index in the middle of its own slot
            float slot = (right - left) / Math.max(1, xCount);
            return left + slot * xIndex + slot / 2;
        }
        return left + (right - left) * xIndex / (xCount - 1);
    }

    private static float yPixel(float value, float yMin, float yMax, float top, float bottom) {
        return bottom - (value - yMin) / (yMax - yMin) * (bottom - top);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            phaseX = 1f;
        }
        super.onDetachedFromWindow();
    }
}
