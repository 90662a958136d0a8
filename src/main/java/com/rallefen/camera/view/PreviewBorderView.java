/*
 * Draws a translucent dark layer over the whole surface, with a fully transparent 5:8 window in
 * the middle and short marks at its four corners. The surface format is transparent and the
 * surface sits as a media overlay, so only what drawBorder paints covers the surface beneath. When
 * the surface is created, surfaceCreated records the view size and starts a thread whose run draws
 * the frame once. surfaceDestroyed interrupts and drops that thread.
 */
package com.rallefen.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rallefen.camera.AppResources;

public class PreviewBorderView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * 字体的大小
     */
    private float tipTextSize;
    /**
     * 字体的颜色
     */
    private int tipTextColor;
    /**
     * 提示文字
     */
    private String tipText;
    private int screenWidth;
    private int screenHeight;
    private SurfaceHolder mHolder;
    private Canvas canvas;
    private Thread mThread;
    private Paint mPaint;
    /**
     * The window's height is aspectNumerator/aspectDenominator of its width, here 5/8.
     */
    private int aspectDenominator = 8;
    private int aspectNumerator = 5;

    private Paint borderPaint;//边框

    /**
     * Attributes are read before init because init colours borderPaint with tipTextColor.
     */
    public PreviewBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        init();
    }

    public PreviewBorderView(Context context) {
        // Chains to the two-argument form with null attributes, so every styled value falls back
        // to the defaults in readAttributes.
        this(context, null);
    }

    public PreviewBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Missing attributes fall back to 18dp text, green and a fixed prompt string; the
        // TypedArray is recycled in finally even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableAttrs.PreviewBorderView);
        try {
            tipTextSize = a.getDimension(AppResources.StyleableAttrs.PreviewBorderView_tipTextSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                            getResources().getDisplayMetrics()));
            tipTextColor = a.getColor(AppResources.StyleableAttrs.PreviewBorderView_tipTextColor, Color.GREEN);
            tipText = a.getString(AppResources.StyleableAttrs.PreviewBorderView_tipText);
            if (tipText == null) {
                tipText = "请将方框对准证件拍摄";
            }
        } finally {
            a.recycle();
        }
    }

    private void init() {
        mHolder = getHolder();
        mHolder.addCallback(this);
        //设置SurfaceView背景透明
        //Sets the format of the window
        mHolder.setFormat(PixelFormat.TRANSPARENT);

        //让当前的视图在最顶层，叠加View呈现在SurfaceView之上。
        //sets whether the surface is to be placed on top of another surface ("media overlay"), punching a hole in the window to allow you to see the other surface.
        setZOrderMediaOverlay(true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);//消除锯齿
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // CLEAR mode makes drawRect erase the pixels it covers to fully transparent instead of
        // painting white, which is what opens the window through the dim layer.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        borderPaint = new Paint();
        // The corner marks share the tip text colour; the stroke width is in pixels.
        borderPaint.setColor(tipTextColor);
        borderPaint.setStrokeWidth(5);

        // 设置常亮
        setKeepScreenOn(true);
    }

    private void drawBorder() {
        try {
            // lockCanvas can return null when the surface is not valid; the next draw then throws
            // and is caught, and the null check in finally skips posting.
            canvas = mHolder.lockCanvas();

            // 在已有的样式上边，半透明
            canvas.drawARGB(100, 0, 0, 0);

            Log.e("TAG", "mScreenW:" + screenWidth + " mScreenH:" + screenHeight);
            // Example at 1080x1920: left 135, right 945, window width 810, height 810*5/8 = 506
            // after integer division, top (1920-506)/2 = 707. Multiplying before dividing keeps
            // precision; if the window is taller than the view, top goes negative.
            int left = 1 * screenWidth / 8;
            // 设置两边的间隔为1/8-1/8
            int right = screenWidth - left;
            // 比例为5:8,所以上下间距为1/2-1/2
            int top = (screenHeight - (screenWidth - left * 2) * aspectNumerator / aspectDenominator) * 1 / 2;
            // bottom mirrors top, so the window is vertically centred; here it would be 1213.
            int bottom = screenHeight - top;
            // ------------------------- 绘制中间的方框 -------------------------
            canvas.drawRect(new RectF(left, top, right, bottom), mPaint);

            // 左上角
            canvas.drawLine(left, top, left + 90, top, borderPaint);
            // Each corner mark is two 90-pixel lines meeting at the window corner, one along each
            // edge.
            canvas.drawLine(left, top, left, top + 90, borderPaint);
            // 右上角
            canvas.drawLine(right - 90, top, right, top, borderPaint);
            canvas.drawLine(right, top, right, top + 90, borderPaint);
            // 左下角
            canvas.drawLine(left, bottom, left + 90, bottom, borderPaint);
            canvas.drawLine(left, bottom - 90, left, bottom, borderPaint);
            // 右下角
            canvas.drawLine(right - 90, bottom, right, bottom, borderPaint);
            canvas.drawLine(right, bottom - 90, right, bottom, borderPaint);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The size is read only here, and surfaceChanged ignores later changes, so the frame keeps
        // the dimensions from surface creation.
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Drawing runs on a separate thread instead of the UI thread.
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            mThread.interrupt();
            mThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Draws one frame and returns, which ends the thread.
        while (true) {
            drawBorder();
            return;
        }
    }

}
