/*
 * Draws a horizontal scale of ticks that the user drags or flings to pick a number, and reports
 * the number under the centre of the view. The position is kept as offsetStart (the settled shift
 * in pixels, zero or negative) plus movedX (the live drag or fling distance). onTouchEvent and
 * computeScroll both update this pair, clamp it to the scale's ends and snap it to a whole tick.
 * onDraw shifts every tick by their sum, and the value is derived from it for the
 * OnNumSelectListener. onSizeChanged must run before ticks get any height.
 */
package com.rallefen.hmdoctor.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.rallefen.hmdoctor.R;

import java.text.DecimalFormat;

public class RulerView extends View {

    int minLineHeight;
    int midLineHeight;
    int maxLineHeight;
    int width, height;
    int lineWidth = 2;
    Paint paint;
    float downX;
    float movedX;
    int startNum = 0;
    int endNum = 1000;
    float unitNum = 1;
    /**
     * Read from lineWidth once, at construction: with lineWidth 2 the ticks are 12 px apart.
     */
    int lineSpacing = lineWidth * 6;
    Scroller scroller;
    VelocityTracker velocityTracker;
    float minVelocityX;
    /**
     * Zero puts the first tick at the centre, and -k * lineSpacing puts tick k there.
     */
    float offsetStart = 0;
    int defaultNum;
    OnNumSelectListener listener;

    public void setOnNumSelectListener(OnNumSelectListener listener) {
        this.listener = listener;
    }

    public interface OnNumSelectListener {
        void onNumSelect(String num);
    }

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Sets up the paint, the scroller and the velocity tracker.
     */
    void initView(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.t20));
        paint.setStyle(Paint.Style.FILL);
        scroller = new Scroller(context);
        velocityTracker = velocityTracker.obtain();
        // ACTION_UP starts a fling only when the measured horizontal speed exceeds this platform
        // minimum.
        minVelocityX = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is one tick per unit from startNum to endNum inclusive, so 0, 1000 and 1 give 1001
        // ticks. Counting from the first tick, every 10th is tallest and every 5th is medium.
        for (int i = 0; i < (endNum - startNum) / unitNum + 1; i++) {
            int lineHeight = minLineHeight;
            if (i % 10 == 0) {
                lineHeight = maxLineHeight;
            } else if (i % 5 == 0) {
                lineHeight = midLineHeight;
            }
            // Tick i is centred at width / 2 + offsetStart + movedX + i * lineSpacing, so an
            // offset of -120 with spacing 12 centres tick 10.
            float left = offsetStart + movedX + width / 2 - lineWidth / 2 + lineSpacing * i;
            // All ticks end at 3/4 of the height and grow upward. With height 200 the tall tick
            // spans 50 to 150 and a short tick spans 100 to 150.
            RectF rectF = new RectF(left, maxLineHeight - lineHeight + height / 4, left + lineWidth, height * 3 / 4);
            canvas.drawRoundRect(rectF, lineWidth / 2, lineWidth / 2, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Height 200 gives ticks of 100, 80 and 50 px.
        this.maxLineHeight = this.height / 2;
        this.midLineHeight = maxLineHeight * 4 / 5;
        this.minLineHeight = maxLineHeight * 1 / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    String getSelectedNum() {
        DecimalFormat decimalFormat = new DecimalFormat(String.valueOf(unitNum));
        // The value is the number of spacings scrolled past the first tick, times unitNum: -126
        // with spacing 12 and unit 1 gives 10.5 before formatting.
        return decimalFormat.format(Math.abs(offsetStart + movedX) / lineSpacing * unitNum);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is fed to the tracker so that ACTION_UP can measure the release speed.
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = event.getX();
                this.movedX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                this.movedX = event.getX() - downX;
                // Past either end, offsetStart is pinned to that end, movedX reset and downX moved
                // to the finger, so the ruler never shows values outside startNum..endNum.
                if (offsetStart + movedX > 0) {
                    this.movedX = 0;
                    this.offsetStart = 0;
                    downX = event.getX();
                } else if (offsetStart + movedX < -(((endNum - startNum) / unitNum)) * lineSpacing) {
                    this.offsetStart = -(((endNum - startNum) / unitNum)) * lineSpacing;
                    this.movedX = 0;
                    downX = event.getX();
                }
                if (listener != null) {
                    listener.onNumSelect(getSelectedNum());
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // On release the drag is folded into offsetStart and truncated toward zero to a
                // whole tick, so -130 with spacing 12 becomes -120. A position out of range goes
                // to the nearer end.
                if (offsetStart + movedX >= - (((endNum - startNum) / unitNum)) * lineSpacing && offsetStart + movedX <= 0) {//within range: snap to a line
                    this.offsetStart += movedX;
                    this.movedX = 0;
                    this.offsetStart = (int) (offsetStart / lineSpacing) * lineSpacing;
                } else if (offsetStart + movedX > 0) {//past the start
                    this.movedX = 0;
                    this.offsetStart = 0;
                } else {//past the end
                    this.offsetStart = -(((endNum - startNum) / unitNum)) * lineSpacing;
                    this.movedX = 0;
                }
                if (listener != null) {
                    listener.onNumSelect(getSelectedNum());
                }
                // Speed is in pixels per 500 ms. The fling starts from x 0 with no bounds, and
                // computeScroll turns its travel into movedX.
                velocityTracker.computeCurrentVelocity(500);
                float velocityX = velocityTracker.getXVelocity();
                if (Math.abs(velocityX) > minVelocityX) {
                    scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                }
                postInvalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // The framework calls this during drawing. It advances the fling with the same clamping
        // and snapping as onTouchEvent.
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            // When the fling reaches its final x, its distance is committed and snapped exactly as
            // in ACTION_UP.
            if (scroller.getCurrX() == scroller.getFinalX()) {
                if (offsetStart + movedX >= - (((endNum - startNum) / unitNum)) * lineSpacing && offsetStart + movedX <= 0) {//within range: snap to a line
                    this.offsetStart += movedX;
                    this.movedX = 0;
                    this.offsetStart = (int) (offsetStart / lineSpacing) * lineSpacing;
                } else if (offsetStart + movedX > 0) {//past the start
                    this.movedX = 0;
                    this.offsetStart = 0;
                } else {//past the end
                    this.offsetStart = -(((endNum - startNum) / unitNum)) * lineSpacing;
                    this.movedX = 0;
                }
            } else {
                // During a fling, movedX follows the scroller's travel. Hitting either end pins
                // offsetStart there and stops the fling.
                this.movedX = scroller.getCurrX() - scroller.getStartY();
                if (offsetStart + movedX > 0) {
                    this.movedX = 0;
                    this.offsetStart = 0;
                    scroller.forceFinished(true);
                } else if (offsetStart + movedX < -(((endNum - startNum) / unitNum)) * lineSpacing) {
                    this.offsetStart = -(((endNum - startNum) / unitNum)) * lineSpacing;
                    this.movedX = 0;
                    scroller.forceFinished(true);
                }
            }
        } else if (offsetStart + movedX >= 0) {
            this.offsetStart = 0;
            this.movedX = 0;
        }
        if (listener != null) {
            listener.onNumSelect(getSelectedNum());
        }
        postInvalidate();
    }

    public int getDefaultNum() {
        return defaultNum;
    }

    public void setDefaultNum(int defaultNum) {
        this.defaultNum = defaultNum;
        // Centres tick defaultNum / unitNum: defaultNum 60 with unit 1 and spacing 12 gives
        // offsetStart -720.
        this.offsetStart = -(defaultNum / unitNum) * lineSpacing;
        getSelectedNum();
    }

    public int getEndNum() {
        return endNum;
    }

    public void setEndNum(int endNum) {
        this.endNum = endNum;
    }

    public float getUnitNum() {
        return unitNum;
    }

    public void setUnitNum(float unitNum) {
        this.unitNum = unitNum;
    }

    public void toLeft(int num) {
        // Moves num ticks toward the start, so toLeft(2) adds 24 and lowers the value by 2 *
        // unitNum. toRight does the opposite; the new position appears at the next redraw.
        this.offsetStart = offsetStart + num * lineSpacing;
        getSelectedNum();
    }

    public void toRight(int num) {
        this.offsetStart = offsetStart - num * lineSpacing;
        getSelectedNum();
    }
}
