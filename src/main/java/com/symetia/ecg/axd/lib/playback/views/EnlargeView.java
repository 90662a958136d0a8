/*
 * Draws one ECG lead as a zoomable strip. setData takes the samples and finds their extremes,
 * derives pixel scales from the grid size and sample rate, sizes the view's width to the whole
 * recording, and builds a flat point array. onDraw passes that array to drawLines over a black
 * grid with second ticks and marker bands. A two-finger pinch changes smallGridSize within bounds
 * set in setData, reruns the same chain of steps, has the RulerView redraw its pulse through a
 * Handler, and restores the HScrollView's position as a fraction of the width. The derivation
 * steps share fields and must run in the order setData uses them.
 */
package com.symetia.ecg.axd.lib.playback.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class EnlargeView extends View {

    /**
     * Both are looked up in hostView by id in setData. The pinch handler and redrawHandler
     * dereference them, so setData must run before either.
     */
    private RulerView rulerView;
    private HScrollView scrollView;
    private View hostView;

    private float baseX;//画布横坐标基准点
    private float extraSpace;//waveform绘制 基准点脱离 极点的额外空间
    private float calibration;//定标系数
    private float calibrationScale;//定标缩放 系数
    private float baseY;//画布纵坐标基准点
    private float stepX;//waveform 绘制中 当前点的横坐标
    private float minValue;//数据 最小值信息
    private float maxValue;//数据 最大值信息
    private float sampleRate = 500;//采样率
    /**
     * Holds the caller's array reference, and every pinch rebuilds the trace from it.
     */
    private short[] samples;
    /**
     * These bound smallGridSize as multiples of initialGridSize. They are set in
     * getMaxEnlargeScaleAndMinNarrowScale and applied in the pinch handler.
     */
    private float maxScale;//enlarge最大的放大系数

    private float minScale;//enlarge最小的缩小系数
    float viewHeight;
    private float viewWidth;
    private Paint paint = new Paint();

    protected int lightColor = Color.parseColor("#D3D3D3");//灰色
    protected int waveColor = Color.parseColor("#76f112");//波形颜色
    protected int majorGridColor = Color.parseColor("#1b4200");
    protected int minorGridColor = Color.parseColor("#092100");
    protected int accentColor = Color.parseColor("#5b4200");
    private int textColor = Color.parseColor("#D3D3D3");
    protected int backgroundColor = Color.BLACK;

    protected float smallGridSize = 30;//记录单位小格子 大小
    private float initialGridSize = 30;//记录单位小格子 大小 ，为了给间距调节使用
    protected float largeGridSize = smallGridSize * 5;//记录单位大格子 大小

    public float[] amplitudes = new float[1];
    private float[] gains = new float[]{2, 1, 0.5f};

    /**
     * At calibration 1, 32 sample units span one small grid: a sample of 320 sits 10 grids (300 px
     * at a 30 px grid) above baseY.
     */
    private float scale = 1 / 32f; //数据值换算为格子数的系数

    String[] leads = {"I","II","III","avr","avl","avf","v1","v2","v3","v4","v5","v6"};
    int lead = -1;

    private int maxPoints = 130000;
    /**
     * Flat x,y list that Canvas.drawLines consumes at four floats per segment. buildWaveform
     * replaces it on each setData and pinch.
     */
    private float[] lines = new float[maxPoints];
    private int pointsPerUnit=8;

    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the view. Each
     * message pushes the current grid size, the stored extremes and the calibration to the ruler,
     * so its pulse tracks the zoom.
     */
    private Handler redrawHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            rulerView.setData(lead,smallGridSize,samples,new float[]{maxValue,minValue},calibration);
        }
    };
    /**
     * Horizontal pixels between consecutive samples, recomputed by updateStep.
     */
    private float mPixelsPerUnit = smallGridSize / 10;

    private List<Integer> markers = new ArrayList<>();


    public EnlargeView(Context context) {
        super(context);
    }

    /**
     * Before the first measure pass both measured sizes are 0; onSizeChanged overwrites these
     * fields later.
     */
    public EnlargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        Log.i("wave","------------measure"+viewWidth+", height:"+viewHeight);
    }

    public EnlargeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The call order sets the layering: background, grid, trace, then marker bands on top.
        drawBackground(canvas);
        drawGrid(canvas);
        paint.setTextSize(24);
        drawWave(canvas);
        drawMarkers(canvas);


    }

    /**
     * samples must hold at least one value, since samples[0] seeds the extremes, and the view must
     * already have layout params for setViewWidth. smallCacheWidth becomes both the starting grid
     * size and the reference that the zoom limits are measured against.
     */
    public void setData(int lead, View hostView, int rulerId, int scrollId, short[] samples, List<Integer> markers, float smallCacheWidth, float sampleRate, float calibration){

        this.calibration = calibration;

        Log.e("Enlarge-calibration-->", "" + calibration);
        Log.e("smallGriWidth", "smallGriWidth--"+smallCacheWidth);
        this.hostView = hostView;
        rulerView = (RulerView)hostView.findViewById(rulerId);
        scrollView = (HScrollView) hostView.findViewById(scrollId);
        this.lead = lead;
        this.samples = samples;
        this.initialGridSize = smallCacheWidth;
        this.smallGridSize = initialGridSize;
        this.sampleRate = sampleRate;
        maxValue = (float)samples[0];
        minValue = (float)samples[0];
        // One pass finds the extremes, which fix the vertical placement and the upper zoom limit.
        for(int i=1; i < samples.length; i++){
            if(samples[i] > maxValue) maxValue = (float)samples[i];
            if(samples[i] < minValue) minValue = (float)samples[i];
        }
        getTargetScale();
        getExtraSpace();
        getMaxEnlargeScaleAndMinNarrowScale();
        updateStep();
        // The width covers samples.length-1 intervals at 25 grids per second. For example, 5001
        // samples at 500 Hz with a 30 px grid give 5000*25/500*30 = 7500 px, which matches the
        // last x that buildWaveform places.
        setViewWidth((int) Math.ceil(((samples.length - 1) * 25.0F / sampleRate) * initialGridSize));
        resetOrigin();
        buildWaveform(samples);
        // Markers are copied into the view's own list, so later changes to the caller's list do
        // not affect drawing.
        this.markers.clear();
        this.markers.addAll(markers);
        invalidate();
    }

    private void getTargetScale() {
        calibrationScale = calibration;
    }

    /**
     * One second spans 25 small grids. With a 30 px grid at 500 Hz each sample advances 30*25/500
     * = 1.5 px, so a second is 750 px, the same as secondGap in drawGrid.
     */
    private void updateStep() {
        mPixelsPerUnit = smallGridSize  * 25 / sampleRate;
    }

    /**
     * Relies on baseY from resetOrigin and mPixelsPerUnit from updateStep both being current.
     */
    private void buildWaveform(short[] samples) {
        stepX = 0;
        if(samples.length == 1){
            lines = new float[2];
        }else {
            lines = new float[(samples.length - 2) * 4 + 2 + 2];
        }
        lines = new float[samples.length * 4 + 2 + 2];
        int k = 0;
        // The first and last samples contribute one point each, and each interior sample
        // contributes two identical points that end one segment and start the next. So n samples
        // yield n-1 segments in the first 4n-4 floats.
        for (int i = 0; i < samples.length; i++) {
            if (i == 0) {
                lines[k] = stepX;
                // Screen y grows downward, so larger samples are subtracted from baseY to sit
                // higher.
                lines[k + 1] = baseY - samples[i] * scale * smallGridSize * calibrationScale;
                k += 2;
            }else if (i == samples.length - 1) {
                lines[k] = stepX;
                lines[k + 1] = baseY - samples[i] * scale * smallGridSize * calibrationScale;
                k += 2;
            } else {
                lines[k] = stepX;
                lines[k + 1] = baseY - samples[i] * scale * smallGridSize * calibrationScale;
                lines[k + 2] = stepX;
                lines[k + 3] = baseY - samples[i] * scale * smallGridSize * calibrationScale;
                k += 4;
            }
            stepX += mPixelsPerUnit;
        }
    }

    /**
     * Takes half of the height left after the data range, which centres the trace vertically;
     * height 600 with a 300 px range gives 150. Before measurement the height is 0 and the result
     * is negative.
     */
    private float getExtraSpace() {
        extraSpace = (getMeasuredHeight() - calibrationScale * (maxValue - minValue) * smallGridSize * scale) / 2f;
        return extraSpace;
    }

    private void getMaxEnlargeScaleAndMinNarrowScale() {
        // Height of the 10-grid calibration pulse that RulerView draws, taken at the reference
        // grid size.
        float calibrationHeight = initialGridSize * 10 * calibrationScale;
        float maxMinDataHeight = (initialGridSize * ((maxValue - minValue) * scale * calibrationScale));
        // Zoom stops when the taller of the pulse and the data range fills the height. For
        // example, height 600, grid 30, calibration 1 and a range of 320 units give max(300, 300)
        // = 300 and maxScale 2, so the grid can grow to 60 px.
        maxScale = getMeasuredHeight() / (calibrationHeight > maxMinDataHeight ? calibrationHeight : maxMinDataHeight);
        Log.i("wave", "max scale:"+maxScale+", height:"+getMeasuredHeight()+", calibrationHeight:"+calibrationHeight+", maxMinDataHeight:"+maxMinDataHeight);

        minScale = 0.5f;
    }

    private void resetOrigin() {
        baseX = 0;
        // Places maxValue at y = extraSpace and minValue at height - extraSpace, so extraSpace
        // must already reflect the current grid size.
        baseY = extraSpace + maxValue * scale * smallGridSize * calibrationScale;
        stepX = baseX;
    }

    /**
     * Changing the layout params width makes the parent re-layout, which lets the enclosing scroll
     * view span the whole recording.
     */
    private void setViewWidth(int w){
        viewWidth = w;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = w;
        Log.i("wave","--------wave cal current width"+w);
        setLayoutParams(params);

    }

    private void getLinesArrayFromDataSource() {
        fillLines(lines, calibrationScale, baseX, baseY, stepX);
    }

    /**
     * Writes one segment per pair of neighbouring amplitudes into consecutive blocks of four
     * floats. x advances by pointsPerUnit samples' worth of pixels per segment: 8 samples at 1.5
     * px is 12 px.
     */
    private void fillLines(float[] lines, float scaleFactor, float xStart, float yStart, float currentX) {
        float offset = (25*smallGridSize * pointsPerUnit) / sampleRate;
        int line = 0;
        for (int i = 0; i < amplitudes.length - 1; i++, line++) {
            lines[line * 4] = currentX;
            lines[line * 4 + 1] = yStart - (amplitudes[i] * scale * smallGridSize) * scaleFactor;
            currentX += offset;
            lines[line * 4 + 2] = currentX;
            lines[line * 4 + 3] = yStart - (amplitudes[i + 1] * scale * smallGridSize) * scaleFactor;
        }
    }


    private void drawMarkers(Canvas canvas){
        paint.setColor(Color.parseColor("#88ff0000"));
        for (int i =0;i<markers.size();i++){
            // Each marker index counts blocks of 16 samples, and the band covers 15 samples.
            // Marker 10 at 1.5 px per sample starts at 240 px and is 22.5 px wide.
            float x = markers.get(i)*16*mPixelsPerUnit;
            canvas.drawRect(x,0,x+15*mPixelsPerUnit,getMeasuredHeight(),paint);
        }
    }

    private void drawWave(Canvas canvas){
        paint.setColor(waveColor);
        paint.setStrokeWidth(2);
        canvas.drawLines(lines,paint);
    }

    private void drawBackground(Canvas canvas){
        canvas.drawColor(backgroundColor);
    }

    private void drawGrid(Canvas canvas){
        paint.setColor(minorGridColor);
        paint.setStrokeWidth(2);
        // Lines span only the measured size, which setViewWidth has set to the whole recording.
        for (int i=0;i<=Math.floor(getMeasuredWidth()/smallGridSize) ;i++){
            canvas.drawLine(i*smallGridSize,0,i*smallGridSize,getMeasuredHeight(),paint);
        }
        for (int i=0;i<=Math.floor(getMeasuredHeight()/smallGridSize) ;i++){
            canvas.drawLine(0,i*smallGridSize,getMeasuredWidth(),i*smallGridSize,paint);
        }
        // Recomputed on every draw because pinching changes smallGridSize.
        largeGridSize = smallGridSize * 5;
        paint.setColor(majorGridColor);
        paint.setStrokeWidth(2);
        for (int i=0;i<=Math.floor(getMeasuredWidth()/largeGridSize) ;i++){
            canvas.drawLine(i*largeGridSize,0,i*largeGridSize,getMeasuredHeight(),paint);
        }
        for (int i=0;i<=Math.floor(getMeasuredHeight()/largeGridSize) ;i++){
            canvas.drawLine(0,i*largeGridSize,getMeasuredWidth(),i*largeGridSize,paint);
        }
        paint.setColor(Color.parseColor("#1baa00"));
        // Label text scales with the zoom: 42 px at the starting grid, 84 px at double size.
        paint.setTextSize(42 * smallGridSize / initialGridSize);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawLine(0,0,getMeasuredWidth(),0,paint);
        // One second is 25 small grids, matching mPixelsPerUnit. The truncated count yields no
        // labels when the view is narrower than one second.
        float secondGap = 25 * smallGridSize;
        float secondCount = getMeasuredWidth()/secondGap;
        int count = (int)secondCount;
        if(count > 0){
            for (int i =0; i <= count; i++){
                paint.setColor(Color.WHITE);
                String txt = (i+"")+"秒";
                // Each label sits half a grid right of its tick and three grids down, below the
                // two-grid-tall tick drawn next.
                canvas.drawText(txt,i * secondGap + smallGridSize/2, smallGridSize*3,paint);
                paint.setColor(Color.parseColor("#1baa00"));
                canvas.drawLine(i * secondGap,0,i * secondGap,smallGridSize * 2,paint);
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);

    }

    double startDistance;
    double endDistance;
    private float lastScale;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                Log.i("wave","-----wave down,0");
                break;
            case MotionEvent.ACTION_UP:
                Log.i("wave","-----wave up, 1");
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Distance between the first two pointers, kept as the reference that the later
                // ratio is taken against.
                startDistance = Math.sqrt(Math.pow(Math.abs(event.getX(0)-event.getX(1)),2)+Math.pow(Math.abs(event.getY(0)-event.getY(1)),2));
                Log.i("wave","-----wave pointer_down:5, x1:"+event.getX(0)+", y1:"+event.getY(0)+", x2:"+event.getX(1)+", y:"+event.getY(1)+", distance:"+startDistance);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("wave","-----wave move, 2");
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.i("wave","----wave pointer_up, 6");
                break;
            case MotionEvent.ACTION_MASK:
                Log.i("wave","-----wave mask, 255");
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.i("wave","-----wave cancel");
                // 双指缩放：按两指间距离变化调整格子大小，并保持滚动位置比例
                if(event.getPointerCount() == 2) {
                    // The local scale here is the scroll offset as a fraction of the current
                    // width, not the sample-to-grid field. It is captured before the width
                    // changes.
                    int[] xy = scrollView.getXY();
                    float scale = 1f * xy[0] / viewWidth;
                    Log.i("wave","---------scale test, x:"+xy[0]+", mWidth:"+viewWidth+", scale:" + scale);
                    endDistance = Math.sqrt(Math.pow(Math.abs(event.getX(0) - event.getX(1)), 2) + Math.pow(Math.abs(event.getY(0) - event.getY(1)), 2));
                    // The ratio is pushed 20% further in its own direction. Fingers moving from
                    // 200 to 300 px apart give 1.5*1.2 = 1.8, taking a 30 px grid to 54 before
                    // clamping.
                    double scal = endDistance / startDistance;
                    if(scal > 1.0){
                        scal *= 1.2;
                    }else if(scal < 1.0){
                        scal /= 1.2;
                    }
                    Log.i("wave", "-----wave cancel:3, x1:" + event.getX(0) + ", y1:" + event.getY(0) + ", x2:" + event.getX(1) + ", y:" + event.getY(1) + ", distance:" + endDistance+", scale:"+scal+", pointer count:"+event.getPointerCount());
                    smallGridSize = (float) (smallGridSize * scal);
                    // Clamping to the limits from setData keeps the trace and the calibration
                    // pulse within the view height.
                    if(smallGridSize > initialGridSize * maxScale){
                        smallGridSize = initialGridSize * maxScale;
                    }
                    if(smallGridSize < initialGridSize * minScale){
                        smallGridSize = initialGridSize * minScale;
                    }
                    Log.i("wave", "---------mSgridWidth:" + smallGridSize);
                    // Repeats the setData derivation order with the new grid size; maxScale is not
                    // recomputed.
                    getExtraSpace();
                    updateStep();
                    setViewWidth((int) Math.ceil(((samples.length - 1) * 25.0F / sampleRate) * smallGridSize));
                    resetOrigin();
                    buildWaveform(samples);

                    // The message is delivered later on the Handler's looper, so the ruler updates
                    // after this event returns.
                    redrawHandler.sendEmptyMessage(0);
                    invalidate();

                    lastScale = scale;
                    // Posted, so it runs after the layout that gives the scroll view its new range.
                    scrollView.post(() -> scrollView.scrollTo((int) (viewWidth * scale), 0));
                    Log.i("wave", "---------scale test, mWidth:" + viewWidth + ", scale:" + scale+", current x:"+viewWidth * scale);

                }
                break;
            default:
                Log.i("wave","---wave other action, "+event.getActionMasked());
                break;
        }
        // Returning true for every action keeps this view receiving the rest of each gesture.
        return true;
    }
}
