/*
 * Draws progress as a ring: a light grey circle, a white arc running clockwise from twelve o'clock
 * for progress over max, and the whole-number percentage in the centre. The view is 60dp square
 * unless the parent's specs force another size.
 */
package com.rallefen.hmdoctor.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条（0-100），中间显示百分比
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * setMax accepts only values above zero, which keeps the divisions in onDraw valid.
     */
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        if (max > 0) {
            this.max = max;
        }
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Values are clamped to 0..max against the max at the time of the call. postInvalidate lets
     * this be called off the UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (60 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float stroke = 4 * density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Leaves one stroke width of room inside the shorter half of the view. A view too small
        // for the ring draws nothing.
        float radius = Math.min(cx, cy) - stroke;
        if (radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Example: progress 25 of 100 sweeps 90 degrees starting from -90, which is the top.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(14 * density);
        // Integer math drops the fraction, so progress 2 of 3 shows 66%.
        String text = (100 * progress / max) + "%";
        // The text is centred horizontally by its measured width and moved down a third of its
        // size to sit near the vertical middle.
        canvas.drawText(text, cx - paint.measureText(text) / 2, cy + paint.getTextSize() / 3, paint);
    }
}
