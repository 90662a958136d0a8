/*
 * Draws one ECG strip: a black background, a minor and major grid, the signal as a polyline, and
 * translucent marker bars. configure() does the setup. It works out a vertical scale, sets the
 * view's width from pageWidth and dataSpacing, turns the points into line segments around a middle
 * baseline, and finds a companion signal view and two Cardiograph341ViewStaticBG overlays in the
 * parent view by id. It then posts handler messages that push the scale and lead into the overlays
 * and reconfigure the companion with this view's data. A click on a lead view reposts that
 * message, and a double click also opens EnlargeActivity. Nothing but the grid is drawn until
 * configure() has filled the line buffer.
 */
package com.symetia.ecg.axd.lib.playback.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.symetia.ecg.axd.lib.playback.others.SensitivityInfoCallBack;
import com.symetia.ecg.axd.lib.playback.userInterface.EnlargeActivity;

import heartrate.tools.Point2;

import java.util.ArrayList;
import java.util.List;

public class Cardiograph341ViewStatic extends View {
    protected int lightGridColor = Color.parseColor("#D3D3D3");
    protected int signalColor = Color.parseColor("#76f112");
    protected int majorGridColor = Color.parseColor("#1b4200");;
    protected int minorGridColor = Color.parseColor("#092100");
    protected int accentColor = Color.parseColor("#5b4200");
    private int axisColor = Color.parseColor("#D3D3D3");
    protected int backgroundColor = Color.BLACK;

    /**
     * The small cell is 10 px by default. drawGrid recomputes largeGridSize (five cells) because
     * configure can change smallGridSize.
     */
    protected float smallGridSize = 10;
    protected float largeGridSize = smallGridSize * 5;

    private List<Point2> dataList;
    private Paint paint;

    private Context context;

    private long lastClickTime;

    private Cardiograph341ViewStatic signalView;
    private Cardiograph341ViewStaticBG overlayBackground;
    private Cardiograph341ViewStaticBG gridBackground;

    private float maxDistance;
    private float dataSpacing;
    private int sampleCount;
    private int specialIndex;

    private boolean hasData;
    private float[] sourceData;
    private int pointCount;
    float measuredWidth;
    private float zeroY;// y coordinate of the zero line
    private float extraSpace;

    private float scale;

    /**
     * resetBaseline reads this through midpoint. The default single zero gives a midpoint of 0.
     */
    public float[] sampleBuffer = new float[1];
    /**
     * Automatic selection in computeScale starts at index 1, so it tries 1.0, 0.5 and 0.2 in that
     * order.
     */
    private float[] scaleOptions = new float[]{2.0f, 1.0f, 0.5f,0.2f};
    /**
     * A sample value times unitScale gives small cells. For example, 320 becomes 10 cells, which
     * is 100 px at smallGridSize 10 and scale 1.
     */
    private float unitScale = 0.03125f;
    private float baseX, startX;

    String[] leadNames = new String[]{ "I","II", "III","aVR","aVL","aVF","v1","v2","v3","v4","v5","v6"} ;
    private int leadIndex = -1;

    private int displayMode = 13;
    private int timeStep = 8;
    /**
     * Pixel widths are divided by sampleRate. One sampleRate of samples spans pageWidth *
     * smallGridSize px, for example 25 * 10 = 250 px.
     */
    private float sampleRate = 500;
    private float drawingInterval = 16;
    private int maxTime = 59*1000;
    /**
     * maxDistance is capped at 30 / timeUnit = 960, so computeScale never counts more than 30
     * cells.
     */
    private float timeUnit = 1.f / 32;
    private float viewHeight ;

    private float pageWidth = 25.f;
    private float[] lineBuffer;
    private int selectedViewIndex = -1;
    /**
     * Sent by setCurrentViewBG once gridBackground is found. It gives the grid overlay the current
     * scale and lead number with the trace switched off.
     */
    private Handler scaleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            gridBackground.setParameters(scale, leadIndex, false, pageWidth, smallGridSize);
        }
    };

    /**
     * arg1 and arg2 carry the ids of the companion signal view and its overlay. The displayMode
     * field keeps its default of 13, so the companion takes configure's non-lead branch: it draws
     * the time ruler and stores this view's lead as its selected index. The null callback means
     * the companion reports no sensitivity.
     */
    private Handler drawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int selectedHeight = msg.arg1;
            int selectedScrollY = msg.arg2;
            signalView.configure(dataList, markedIndexes, displayMode,
                    maxDistance, selectedHeight, selectedScrollY,
                    leadIndex, parentView, dataSpacing, pageWidth, sampleCount, scale,null, smallGridSize);
            overlayBackground.setParameters(scale, leadIndex, true, pageWidth, smallGridSize);
        }
    };

    /**
     * Pixels per sample, set in configure to pageWidth * smallGridSize / sampleRate. For example,
     * 25 * 10 / 500 = 0.5.
     */
    private float markerScale = 0.5f;

    // marked point indexes, drawn over the signal in a translucent red
    private List<Integer>  markedIndexes = new ArrayList<>();
    private View parentView;

    /**
     * Every constructor sets up the paint, an empty list and a short line buffer. With pointCount
     * at 0, drawing before configure shows only the grid.
     */
    public Cardiograph341ViewStatic(Context context) {
        super(context);
        paint = new Paint();
        this.context = context;
        lineBuffer = new float[3];
        dataList = new ArrayList<>();
    }

    public Cardiograph341ViewStatic(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        this.context = context;
        lineBuffer = new float[3];
        dataList = new ArrayList<>();
    }

    public Cardiograph341ViewStatic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        this.context = context;
        lineBuffer = new float[3];
        dataList = new ArrayList<>();
        measuredWidth = getMeasuredWidth();
    }

    public Cardiograph341ViewStatic(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint();
        this.context = context;
        lineBuffer = new float[3];
        dataList = new ArrayList<>();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Log.e("onDraw","Cardiograph341");
        // Order matters: the grid goes over the fill, and the translucent markers are painted last
        // so the signal shows through them.
        drawBackground(canvas);
        drawGrid(canvas);
        super.onDraw(canvas);
        drawSignal(canvas);
        drawMarkers(canvas);
    }

    public int getSelectedViewIndex() {
        return selectedViewIndex;
    }

    /**
     * A displayMode of 0..11 selects a lead; leadIndex is then the id of its background view.
     * Any other displayMode shows the time axis and leadIndex becomes the selected view index.
     * selectedHeight and selectedScrollY are the ids of the signal view and of its overlay.
     */
    public void configure(List<Point2> dataList, List<Integer>markedIndexes, int displayMode, float distance, int selectedHeight, int selectedScrollY,
                          int leadIndex, View view, float dataSpacing, float pageWidth, int samplesCount, float scaleIn, SensitivityInfoCallBack sensitivityInfoCallBack, float smallGridSize) {
        this.smallGridSize = smallGridSize;
        this.dataList = dataList;

        // viewHeight must be read before computeScale, which fits the scale to it. An unmeasured
        // view gives 0.
        viewHeight = getMeasuredHeight();
        hasData = true;
        this.pageWidth = pageWidth;

        maxDistance = distance;
        if (maxDistance > 30 / timeUnit) {
            maxDistance = 30 / timeUnit;
        }
        computeScale(maxDistance, scaleIn);
        // Reports the scale times ten, truncated. For example, scale 0.5 reports 5.
        if(sensitivityInfoCallBack != null){
            sensitivityInfoCallBack.sensitivityInfoReady((int) (scale * 10));
        }

        // Needs the view to already have layout params. For example, pageWidth 25, dataSpacing
        // 5000 and smallGridSize 10 give 125000 * 10 / 500 = 2500 px.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        float totalWidth = pageWidth * dataSpacing;
        measuredWidth = (float)Math.ceil(this.smallGridSize * totalWidth / sampleRate);
        params.width = (int)Math.ceil(totalWidth * this.smallGridSize / sampleRate);
        setLayoutParams(params);

        this.dataSpacing = dataSpacing;

        // Must run before fillLineBuffer, because every y value is measured from the zeroY set
        // here.
        resetBaseline();

        this.parentView = view;
        // Must follow the parentView assignment. The signalView found here is tested below.
        findSignalViews(selectedHeight, selectedScrollY);

        if (displayMode >= 0 && displayMode <= 11) {
            this.leadIndex = displayMode;
            // leadIndex here is the parameter, used as the id of the grid overlay. The field just
            // set holds the lead number that scaleHandler sends.
            setCurrentViewBG(leadIndex);
            bindClickListener(selectedHeight, selectedScrollY);
        } else {
            specialIndex = displayMode;
            selectedViewIndex = leadIndex;
        }
        this.sampleCount = samplesCount;

        fillLineBuffer(dataList,samplesCount);

        // With no selection yet, only lead 0 pushes its data to the companion. After a selection,
        // only the lead whose number equals the selected index does.
        if(signalView.getSelectedViewIndex() == -1)
        {
            if(this.leadIndex == 0){
                Message msg = drawHandler.obtainMessage();
                msg.arg1 = selectedHeight;
                msg.arg2 = selectedScrollY;
                drawHandler.sendMessage(msg);
            }
        }
        else {
            if(displayMode == signalView.getSelectedViewIndex()){
                Message msg = drawHandler.obtainMessage();
                msg.arg1 = selectedHeight;
                msg.arg2 = selectedScrollY;
                drawHandler.sendMessage(msg);
                Log.i("blb", "cardiograph341ViewStaticSelected.getSelectedViewIndex() == indexOfFlag");
            }
            Log.i("blb", "cardiograph341ViewStaticSelected.getSelectedViewIndex() != -1");
        }

        // Copies the items into this view's own list. That list is the one handed to
        // EnlargeActivity and to the companion.
        this.markedIndexes.clear();
        this.markedIndexes.addAll(markedIndexes);
        markerScale=(pageWidth * this.smallGridSize)/sampleRate;
        invalidate();
    }

    /**
     * Writes pairs in the layout Canvas.drawLines expects: four floats per segment. Points whose
     * index is -1 are skipped. The first point is written once and each later point twice, so each
     * point ends one segment and starts the next. For points A, B and C, the buffer holds A B B C
     * C (10 floats), and drawSignal draws the first 8. The buffer is sized from samplesCount plus
     * 2000 floats of slack.
     */
    private void fillLineBuffer(List<Point2> dataList, int samplesCount) {
        pointCount = 0;
        lineBuffer = null;
        lineBuffer = new float[samplesCount*4+2000];
        Log.i("blb","---------mGuideLine length:"+samplesCount);
        for (int i = 0; i < dataList.size(); i++) {
            Point2 point = dataList.get(i);
            if(point.getIndex() != -1){
                if(pointCount == 0) {
                    lineBuffer[pointCount] = point.getPosX();
                    // Positive values go up the screen. For example, posY 320 with grid 10 and
                    // scale 1 lands 100 px above zeroY.
                    lineBuffer[pointCount + 1] = this.zeroY - point.getPosY() * unitScale * smallGridSize * scale;
                    pointCount = pointCount + 2;
                }
                else {
                    lineBuffer[pointCount] = point.getPosX();
                    lineBuffer[pointCount + 1] = this.zeroY - point.getPosY() * unitScale * smallGridSize * scale;

                    lineBuffer[pointCount + 2] = point.getPosX();
                    lineBuffer[pointCount + 3] = this.zeroY - point.getPosY() * unitScale * smallGridSize * scale;
                    pointCount = pointCount + 4;
                }
            }
        }
    }

    /**
     * Computes the vertical scale from the maximum distance, or takes scaleIn when it is not 0.
     */
    private void computeScale(float distance, float scaleIn) {
        // Truncates ceil(distance) / 32 to a cell count. For example, a distance of 800 gives 25
        // cells.
        int gridsOfMaxDistance = (int) (Math.ceil(distance) * timeUnit);

        if (scaleIn == 0) {
            // Picks the first option whose height fits the view in small cells. For example, at
            // viewHeight 300 and grid 10 there are 30 cells, and 25 * 1.0 fits, so the scale is 1.
            // If no option fits, the earlier scale stays.
            for (int i = 1; i < scaleOptions.length; i++) {
                if (gridsOfMaxDistance * scaleOptions[i] <= viewHeight / smallGridSize) {
                    scale = scaleOptions[i];
                    break;
                }
            }
        } else {
            scale = scaleIn;
        }
        // This floor replaces any result under 0.5, including the 0.2 option, a scaleIn below 0.5
        // and the starting 0.
        if (scale < 0.5f) {
            scale = 0.5f;
        }

        // Half of the height left over around the scaled band. For example, (300 - 1 * 25 * 10) /
        // 2 = 25.
        extraSpace = (viewHeight - scale * gridsOfMaxDistance * smallGridSize) / 2;

        Log.i("lyj", "-------scale:" + scale + "max distance:" + maxDistance + ", extraSpace:" + extraSpace + " gridCount:" + gridsOfMaxDistance);
    }


    private void setCurrentViewBG(int viewId) {
        gridBackground = parentView.findViewById(viewId);
        scaleHandler.sendEmptyMessage(0);
    }

    private void findSignalViews(int selectedHeight, int selectedScrollY) {
        signalView = null;
        signalView = parentView.findViewById(selectedHeight);
        overlayBackground = null;
        overlayBackground = parentView.findViewById(selectedScrollY);

    }

    private void bindClickListener(int selectedHeight, int selectedScrollY) {

        // a double click opens the enlarged view
        Cardiograph341ViewStatic.this.setOnClickListener(null);
        // The listener is replaced on each configure, so only one is ever attached.
        Cardiograph341ViewStatic.this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if(currentTime - lastClickTime <= 400) { //双击
                    lastClickTime = currentTime;
                    Intent intent = new Intent(context, EnlargeActivity.class);
                    intent.putExtra("signalInt", leadIndex);
                    intent.putExtra("smallGridWidth", smallGridSize);
                    intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) markedIndexes);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
                // Every click, single or double, updates the time and pushes this lead to the
                // companion view. A third quick click therefore counts as another double click.
                lastClickTime = currentTime;
                Message msg = drawHandler.obtainMessage();
                msg.arg1 = selectedHeight;
                msg.arg2 = selectedScrollY;
                drawHandler.sendMessage(msg);

            }
        });
    }

    private void resetBaseline() {
        baseX = 0;//left
        // mediumHeight is only logged
        float mediumHeight = midpoint(sampleBuffer) * timeUnit * scale* smallGridSize;
        // The baseline sits at the vertical middle of the measured height, not at the data
        // midpoint.
        this.zeroY = getMeasuredHeight() / 2.0f;
        Log.i("lyj", "--------yzero:" + zeroY + ", mediumHeight:" + mediumHeight);
        startX = baseX;
    }

    private float midpoint(float[] dataBuffer) {
        // Starts from sentinels of -200 and 200, so an empty buffer returns 0. For all values
        // between the sentinels, the result is (max + min) / 2.
        float maxData = -200;
        float minData = 200;
        for (int i = 0; i < dataBuffer.length; i++) {
            if (maxData < dataBuffer[i]) {
                maxData = dataBuffer[i];
            }
            if (minData > dataBuffer[i]) {
                minData = dataBuffer[i];
            }
        }
        Log.i("lyj", "-------maxData:" + maxData + ", minData:" + minData);
        return (maxData + minData) / 2;
    }

    private void setViewWidth(int width) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = width;
        Log.i("lyj","--------width" + width);
        this.setLayoutParams(params);
    }


    /**
     * marked point, in nearby point intervals
     */
    private void drawMarkers(Canvas canvas) {
        paint.setColor(Color.parseColor("#88ff0000"));
        for (int i = 0; i < markedIndexes.size(); i++) {
            // Each bar starts at index * drawingInterval * markerScale and is (drawingInterval -
            // 1) * markerScale wide. For example, index 3 at 16 and 0.5 covers x from 24 to 31.5.
            canvas.drawRect(markedIndexes.get(i) * drawingInterval * markerScale, 0,
                    markedIndexes.get(i) * drawingInterval * markerScale + (drawingInterval - 1) * markerScale, getMeasuredHeight(), paint);
        }
    }

    private void drawSignal(Canvas canvas) {
        paint.setColor(signalColor);
            Log.i("lyj", "--------effective guide index:" + pointCount);
            // Six floats mean at least two points. The last two floats are the unfinished start of
            // a segment, so they are left out.
            if (pointCount >= 6) {
                canvas.drawLines(lineBuffer, 0,  pointCount-2, paint);

            }

    }



    // fills the line buffer with segments between consecutive source samples

    private void getLinesArrayFromDataSource() {
        fillLinePoints(lineBuffer, scale, baseX, zeroY, startX);
    }

    private void fillLinePoints(float[] lineBuffer, float scale, float baseX, float yZero, float startX) {
        // The x step per sample pair is smallGridSize * 25 * timeStep / sampleRate, for example 10
        // * 25 * 8 / 500 = 4 px. The buffer needs at least 4 * (sourceData.length - 1) floats.
        // startX is a parameter, so the field is not advanced.
        float interval = smallGridSize * 25 * timeStep / sampleRate;
        int arrayIndex = 0;
        for (int i = 0; i < sourceData.length - 1; i++) {
            //data: above currentLine -; below +
            //screen: above currentLine -; below +
            //unitScale :1/32
            lineBuffer[arrayIndex * 4] = startX;
            lineBuffer[arrayIndex * 4 + 1] = yZero - sourceData[i] * unitScale * smallGridSize * scale;
            startX += interval;
            lineBuffer[arrayIndex * 4 + 2] = startX;
            lineBuffer[arrayIndex * 4 + 3] = yZero - sourceData[i + 1] * unitScale * smallGridSize * scale;
            arrayIndex += 1;
        }
    }

    //auxiliary drawing
    private void drawBackground(Canvas canvas) {
        canvas.drawColor(backgroundColor);
    }

    private void drawGrid(Canvas canvas) {

        float top = 0.0f;
        float bottom = getMeasuredHeight();


        paint.setColor(minorGridColor);
        paint.setStrokeWidth(2.0f);

        // draw vertical grid lines
        for (int count = 0; count <= Math.floor(getMeasuredWidth() / smallGridSize); count++) {
            canvas.drawLine(count * smallGridSize, top, count * smallGridSize, bottom, paint);
        }
        // draw horizontal grid lines
        for (int count = 0; count <= Math.floor(getMeasuredHeight() / smallGridSize); count++) {
            canvas.drawLine(0, count * smallGridSize, getMeasuredWidth(), count * smallGridSize, paint);
        }

        largeGridSize = smallGridSize * 5;

        paint.setColor(majorGridColor);
        paint.setStrokeWidth(2.0f);

        // draw vertical grid lines
        for (int count = 0; count <= Math.floor(getMeasuredWidth() / largeGridSize); count++) {
            canvas.drawLine(count * largeGridSize, top, count * largeGridSize, bottom, paint);
        }

        // draw horizontal grid lines
        for (int count = 0; count <= Math.floor(getMeasuredHeight() / largeGridSize); count++) {
            canvas.drawLine(0, count * largeGridSize, getMeasuredWidth(), count * largeGridSize, paint);
        }

        // A displayMode outside 0..11 adds a time ruler along the top edge: a line, plus a tick
        // and an index label at each interval.
        if (specialIndex >= 12){
            paint.setColor(Color.parseColor("#1baa00"));
            paint.setTextSize(smallGridSize* 2.2f);
            paint.setTextAlign(Paint.Align.LEFT);

            canvas.drawLine(0,0, getMeasuredWidth(),0,paint);
            // This is the pixel spacing between ticks, not a font size. For example, 25 * 10 gives
            // 250 px.
            float textSize = pageWidth * smallGridSize;
            int count = (int) (getMeasuredWidth() / (textSize));
            // A view narrower than one spacing gets only the top line.
            if(count > 0) {
                for (int i = 0; i <= count; i++) {
                    paint.setColor(Color.WHITE);
                    canvas.drawText(i + "秒",  i * textSize + smallGridSize / 2, 3*smallGridSize, paint);
                    paint.setColor(Color.parseColor("#1baa00"));
                    canvas.drawLine(i * (textSize)  ,0,  i * (textSize)  ,2*smallGridSize,paint);
                }
            }

        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
