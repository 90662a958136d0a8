/*
 * Image view that, once enabled, draws its drawable through baseMatrix, which rotates the image
 * and fits it to the padded view, followed by suppMatrix, which holds the user's pinch, double-tap
 * and drag changes. resetMatrix rebuilds the base and clears the user part whenever the drawable,
 * size, rotation or enable state changes, and applyMatrix combines the two. Until enable() is
 * called, touches and setScaleType behave as in AppCompatImageView.
 */
package com.rallefen.hmdoctor.common.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可缩放、拖动、旋转的图片：enable()后双指缩放、双击放大/还原、拖动；rotate(角度)旋转
 */
public class PhotoView extends AppCompatImageView {
    /**
     * Upper bound for the user zoom relative to the fitted size; the lower bound is 1.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();//图片适应控件（FIT_CENTER）
    private final Matrix suppMatrix = new Matrix();//用户的缩放、拖动、旋转
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();

    private boolean zoomEnabled = false;
    private float rotation = 0;
    /**
     * Only CENTER_INSIDE changes the fit, capping it at 1 so small images are not enlarged.
     */
    private ScaleType pendingScaleType = ScaleType.FIT_CENTER;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, (AttributeSet) null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Skips gestures that would push past a limit: at 4 only shrinking passes, and at
                // 1 only growing does.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > 1f || factor > 1f)) {
                    // Clamps the result, then scales about the focus point: scale 3.5 with factor
                    // 1.5 gives 5.25, clamped to 4, so the step is 4/3.5 ≈ 1.14.
                    float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                    suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onSingleTap();
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Above 1.01 counts as zoomed in, allowing for float error; a double tap then
                // resets the image, otherwise it zooms to 2x about the tap point.
                float target = scale > 1.01f ? 1f : 2f;
                if (target == 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only a zoomed image can be dragged, and a drag stops the parent from taking over
                // the touch.
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    /**
     * 单击（子类可处理）
     */
    protected void onSingleTap() {
    }

    /**
     * 启用缩放
     */
    public void enable() {
        zoomEnabled = true;
        // Calls the superclass directly, because zoomEnabled is already true and this class's
        // override would only record the type.
        super.setScaleType(ScaleType.MATRIX);
        resetMatrix();
    }

    /**
     * 旋转（角度，顺时针为正）
     */
    public void rotate(float degrees) {
        // Accumulated modulo 360, so 270 then 180 gives 90; negative totals stay negative, which
        // turns the image to the same position.
        rotation = (rotation + degrees) % 360;
        if (!zoomEnabled) {
            enable();
        } else {
            resetMatrix();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (zoomEnabled) {
            pendingScaleType = scaleType;
        } else {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomEnabled) {
            resetMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && zoomEnabled) {
            resetMatrix();
        }
        return changed;
    }

    private float getScale() {
        float[] v = new float[9];
        suppMatrix.getValues(v);
        // The length of the first column, which stays the scale factor after rotation: for scale s
        // at angle a, MSCALE_X is s·cos a and MSKEW_Y is s·sin a.
        return (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            applyMatrix();
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // 旋转后按外接矩形适应控件
        baseMatrix.postRotate(rotation, dw / 2f, dh / 2f);
        rect.set(0, 0, dw, dh);
        baseMatrix.mapRect(rect);
        baseMatrix.postTranslate(-rect.left, -rect.top);
        float rw = rect.width();
        float rh = rect.height();
        // Fit scale from the rotated bounds: a 100x200 box in a 400x300 view gives min(4, 1.5) =
        // 1.5, and the next translate centres the 150x300 result and adds the padding.
        float scale = Math.min(vw / rw, vh / rh);
        if (pendingScaleType == ScaleType.CENTER_INSIDE) {
            scale = Math.min(1f, scale);
        }
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((vw - rw * scale) / 2f + getPaddingLeft(), (vh - rh * scale) / 2f + getPaddingTop());
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consumes every event while enabled, so clicks happen only through the gesture listener's
        // performClick calls.
        return true;
    }
}
