/*
 * Draws the fixed column beside an ECG strip: the lead name, a calibration pulse ten grids times
 * the calibration factor tall, and a 25 mm/s label. setData stores the lead, grid size, extremes
 * and calibration, derives the vertical margin and origin from the measured height, then redraws.
 * EnlargeView calls it again after each zoom, so the pulse height follows the trace's grid size.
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

public class RulerView extends View {


    private float currentX;//当前横坐标位置
    private float originX;//基准原点横坐标
    private float centerY;//基准中心点纵坐标

    float viewWidth;//视图宽度
    float viewHeight;//视图高度

    private float maxData;//导联数中的数据最大值
    private float minData;//导联数中的数据最小值

    private float calibration;//定标系数
    private float calibrationScale;//定标比例系数
    private float marginY;//定标电压上下留白的高度
    float bottomY;//定标电压底部的纵坐标

    protected float gridSize = 30;//记录单位小格子 大小
    protected int textColor = Color.parseColor("#D3D3D3");//设置文字灰色
    private int lineColor = Color.parseColor("#D3D3D3");//定标线颜色
    private Paint paint = new Paint();


    private float[] gainSteps = new float[]{2, 1, 0.5f};

    String[] leads = {"I","II","III","aVR","aVL","aVF","V1","V2","V3","V4","V5","V6"};
    int leadIndex = -1;

    private float unitScale = 1f / 32;

    public RulerView(Context context) {
        super(context);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        clearCanvas(canvas);
        // The range check matches the twelve names in leads; the default of -1 draws no name.
        if (leadIndex < 12 && leadIndex >= 0){
            drawLeadName(canvas);
        }
        drawTrace(canvas);
        drawSpeedLabel(canvas);
    }

    /**
     * data is read only when maxMinData is null, and must then hold at least one value. Otherwise
     * maxMinData[0] is the maximum and maxMinData[1] the minimum.
     */
    public void setData(int leadIndex, float gridSize,short[] data, float[] maxMinData, float calibration){
        this.leadIndex = leadIndex;

        this.calibration = calibration;
        Log.e("Ruler-calibration-->", "" + calibration);
        // A grid size of 0 falls back to the 30 px default so the pulse keeps a height.
        this.gridSize = gridSize == 0 ? 30 : gridSize;
        if(maxMinData == null){
            maxData = data[0];
            minData = data[0];
            for (int i=0;i<data.length;i++){
                if(data[i] > maxData)maxData = data[i];
                if(data[i] < minData)minData = data[i];
            }
        }else {
            maxData = maxMinData[0];
            minData = maxMinData[1];
        }
        // calibrationScale must be set before updateLayout uses it. Both layout steps read the
        // measured height, so a call before measurement positions everything against a height of
        // 0.
        getTargetScale();
        updateLayout();
        resetOffsets();
        invalidate();
    }

    private void getTargetScale() {
        calibrationScale = calibration;
    }

    private void updateLayout() {
        // Centres the pulse vertically: height 600, grid 30 and calibration 1 give a 300 px pulse,
        // marginY 150 and bottomY 450.
        marginY = (getMeasuredHeight() - gridSize*10*calibrationScale)/2f;
        bottomY = getMeasuredHeight() - marginY;
    }

    private void resetOffsets() {
        originX = 0;
        centerY = getMeasuredHeight() / 2f;
        currentX = originX;
    }

    /**
     * 绘制导联信息
     * @param canvas 画布
     */
    private void drawLeadName(Canvas canvas){
        paint.setTextSize(35);
        paint.setColor(textColor);
        // The name is drawn 100 px from the left at mid height.
        canvas.drawText(leads[leadIndex],100,getMeasuredHeight()/2f,paint);
    }


    private void drawTrace(Canvas canvas) {
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        drawCalibrationPulse(originX, bottomY, calibrationScale, canvas);
    }

    /**
     * 绘制定标电压 其中 originX代表基准原点x坐标，bottomY 代表定标电压底部的纵坐标
     * @param originX 基准原点横坐标
     * @param bottomY 底部纵坐标
     * @param scaleFactor 定标比例系数
     * @param canvas 画布
     */
    private void drawCalibrationPulse(float originX, float bottomY, float scaleFactor, Canvas canvas) {
        // Draws a square pulse from x 30 to 90 past originX: 20 px of baseline, a rise of
        // gridSize*10*scaleFactor, a 20 px top, the fall, and 20 px more baseline.
        Path p = new Path();
        p.moveTo(30+originX,bottomY);
        p.lineTo(50f + originX, bottomY);
        p.lineTo(50f + originX, bottomY - gridSize*10 * scaleFactor);
        Log.i("wave","------------height:"+gridSize * 10 * scaleFactor);
        p.lineTo(70f + originX, bottomY - gridSize * 10 * scaleFactor);
        p.lineTo(70f + originX, bottomY);
        p.lineTo(90f + originX, bottomY);
        canvas.drawPath(p, paint);
    }


    private void drawSpeedLabel(Canvas canvas){
        paint.setTextSize(35);
        paint.setColor(textColor);
        // Placed by a fixed 200 px inset from the right edge and 60 px up from the bottom,
        // independent of zoom.
        canvas.drawText("25mm/s", getMeasuredWidth()-200, getMeasuredHeight() - 60, paint);
    }

    private void clearCanvas(Canvas canvas){
        canvas.drawColor(Color.TRANSPARENT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);

    }


}
