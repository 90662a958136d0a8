/*
 * Transparent overlay drawn above a strip. It shows the lead's name and, when enabled, a
 * rectangular pulse whose height follows the strip's scale. setParameters is the only way values
 * come in: it stores them, moves the drawing back to the left edge and asks for a redraw.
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

public class Cardiograph341ViewStaticBG extends View {
    protected int gridColor = Color.parseColor("#D3D3D3");
    private int traceColor = Color.parseColor("#D3D3D3");
    /**
     * Replaced by smallGridSize on each setParameters call.
     */
    protected float gridSize = 10;

    private Paint paint = new Paint();

    private boolean showTrace;
    private float amplitude;

    private float traceX;

    String[] leadNames = new String[]{ "I","II", "III","aVR","aVL","aVF","V1","V2","V3","V4","V5","V6"} ;
    /**
     * Stays -1 until setParameters. onDraw draws a label only for values 0..11, the valid indexes
     * of leadNames.
     */
    int leadIndex = -1;

    private float pageWidth = 25.f;

    public Cardiograph341ViewStaticBG(Context context) {
        super(context);
    }

    public Cardiograph341ViewStaticBG(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public Cardiograph341ViewStaticBG(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        measuredWidth = getMeasuredWidth();
    }

    public Cardiograph341ViewStaticBG(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    float measuredWidth;

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);

        // The text is 3.5 small cells high, for example 35 px at a grid of 10.
        paint.setTextSize(gridSize* 3.5f);

        if(leadIndex < 12 && leadIndex >= 0){
            drawLeadLabel(canvas);
        }

        if(showTrace){
            drawTrace(canvas);
        }
        Log.i("lyj", "-----  --sWidth:"+ gridSize);
        super.onDraw(canvas);
    }

    public void setParameters(float scale, int leadIndex, boolean drawTrace, float pageWidth, float smallGridSize) {
        this.gridSize = smallGridSize;
        this.leadIndex = leadIndex;
        this.showTrace = drawTrace;
        this.amplitude = scale;
        this.pageWidth = pageWidth;
        resetTrace();
        invalidate();
    }

    private void resetTrace() {
        traceX = 0;
    }

    private void drawLeadLabel(Canvas canvas) {

        paint.setColor(gridColor);
        // The label starts 1.5 cells from the left, with its baseline 4.5 cells down.
        canvas.drawText(leadNames[leadIndex], traceX + gridSize * 1.5f, gridSize * 4.5f, paint);
    }

    private void drawTrace(Canvas canvas) {

        paint.setColor(traceColor);
        paint.setStyle(Paint.Style.STROKE);
        // The pulse's base line sits three quarters of the way down the view.
        drawWave(traceX, (float) (getMeasuredHeight() / 4.0 * 3.0), amplitude, canvas);
    }

    /**
     * The path runs flat for two cells, rises 10 * scale cells, runs flat for two cells, drops and
     * runs flat for two more. For example, at grid 10 and scale 1 the pulse is 100 px tall, from x
     * 30 to x 50.
     */
    private void drawWave(float startX, float startY, float scale, Canvas canvas) {
        Path wList = new Path();
        wList.moveTo(gridSize + startX, startY);
        wList.lineTo(gridSize * 3 + startX, startY);
        wList.lineTo(gridSize * 3 + startX, startY - gridSize * 10 * scale);
        wList.lineTo(gridSize * 5 + startX, startY - gridSize * 10 * scale);
        wList.lineTo(gridSize * 5 + startX, startY);
        wList.lineTo(gridSize * 7 + startX, startY);

        canvas.drawPath(wList, paint);
    }

    private void drawBackground(Canvas canvas) {
        // With the default source-over mode, a fully transparent fill leaves the canvas as it is,
        // so the view underneath stays visible.
        canvas.drawColor(Color.TRANSPARENT);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
