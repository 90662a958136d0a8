/*
 * Image view whose picture is drawn through two matrices: a base matrix that fits the drawable
 * inside the padded view like FIT_CENTER, and a supplementary matrix holding the user's zoom and
 * pan, combined base first. ScaleDragDetector reports drags, flings and pinches to the
 * OnGestureListener methods, while a platform GestureDetector handles single and double taps.
 * Every change to the supplementary matrix goes through checkAndDisplayMatrix, which keeps the
 * image in bounds and applies the combined matrix. A new image or a new view size resets the
 * user's transform.
 */
package com.rallefen.filemanager.imagebrowser.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.rallefen.filemanager.imagebrowser.photoview.gestures.GestureDetector;
import com.rallefen.filemanager.imagebrowser.photoview.gestures.OnGestureListener;
import com.rallefen.filemanager.imagebrowser.photoview.gestures.ScaleDragDetector;

/**
 * 可缩放图片：双指缩放、拖动、惯性滑动，双击在原始大小和放大之间切换，单击交给OnClickListener。
 * 图片先按FIT_CENTER适应控件，用户的缩放和平移叠加在其上。
 */
public class PhotoView extends ImageView implements OnGestureListener {

    /**
     * Scales are relative to the fitted image, so 1 means the FIT_CENTER size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2.5f;
    private static final float MAX_SCALE = 4f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];

    private GestureDetector mScaleDragDetector;
    private android.view.GestureDetector mTapDetector;
    private OverScroller mScroller;
    private FlingRunnable mFling;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Calls the superclass directly because the override below ignores every scale type
        // change.
        super.setScaleType(ScaleType.MATRIX);
        mScroller = new OverScroller(context);
        mScaleDragDetector = new ScaleDragDetector(context);
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Toggles zoom: below 2.5 it zooms to 2.5 around the tap, otherwise it goes back
                // to 1; from scale 1 the factor is 2.5, and from 3 it is 1/3.
                float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
                mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                checkAndDisplayMatrix();
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // 缩放由矩阵完成，始终保持MATRIX
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    /**
     * 图片或控件尺寸变化后重新适应控件，并清除用户的缩放
     */
    public void update() {
        Drawable d = getDrawable();
        // ImageView's constructor can call setImageDrawable before this class's field initializers
        // run, so the matrices are still null at that point.
        if (mBaseMatrix == null) {
            // 父类构造时会先调用到这里
            return;
        }
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, a zero-size view or an image without an intrinsic size, the base
        // matrix stays identity.
        if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        checkAndDisplayMatrix();
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Length of the first column of the supplementary matrix, which gives the x scale even
        // with a rotation component.
        return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
                + mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Returns the shared mDisplayRect, so a later call overwrites a rect held from an earlier
        // one.
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * 保证图片不拖出控件：比控件小的方向居中，比控件大的方向贴边
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float deltaX = 0, deltaY = 0;
            int viewWidth = getWidth(), viewHeight = getHeight();
            // Per axis, an image no bigger than the view is centred, and a bigger one is pulled so
            // no gap shows at either edge. Example: in a view 1000 wide, an image 800 wide at left
            // 50 gives deltaX = 100 - 50 = 50.
            if (rect.height() <= viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
            if (rect.width() <= viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
            mSuppMatrix.postTranslate(deltaX, deltaY);
        }
        setImageMatrix(getDrawMatrix());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // A new touch stops any running fling and first claims the gesture from the parent; onDrag
        // may hand it back.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelFling();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        mScaleDragDetector.onTouchEvent(event);
        mTapDetector.onTouchEvent(event);
        // Consumes every event while a drawable is set so both detectors see the whole gesture.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (mScaleDragDetector.isScaling()) {
            return;
        }
        RectF before = getDisplayRect();
        // Copies left now because getDisplayRect reuses one rect, which the next call overwrites.
        float left = before == null ? 0 : before.left;
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        RectF after = getDisplayRect();
        // 水平方向已到边（图片没有跟着移动）时，让外层ViewPager接管翻页
        ViewParent parent = getParent();
        // If clamping left the image in place horizontally, within half a pixel, during a mostly
        // horizontal drag, the image is at an edge and the parent may intercept, for example to
        // change pages.
        if (parent != null && after != null && Math.abs(after.left - left) < 0.5f && Math.abs(dx) > Math.abs(dy)) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        mFling = new FlingRunnable(rect, (int) velocityX, (int) velocityY);
        postOnAnimation(mFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Zooming in is blocked at MAX_SCALE and zooming out at MIN_SCALE, and the result is
        // clamped: at scale 3.5 with factor 1.5, the target 5.25 becomes 4, applied as 4/3.5
        // around the focus.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE || scaleFactor > 1f)) {
            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
            mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private void cancelFling() {
        if (mFling != null) {
            // Stops the scroller and removes the queued frame so no further translations follow.
            mScroller.forceFinished(true);
            removeCallbacks(mFling);
            mFling = null;
        }
    }

    /**
     * Animates a fling by running the OverScroller in scroll coordinates, where x is how far the
     * image's left edge lies left of the view, and turning each step into a matrix translation,
     * one per animation frame.
     */
    private class FlingRunnable implements Runnable {
        private int mCurrentX, mCurrentY;

        FlingRunnable(RectF rect, int velocityX, int velocityY) {
            int viewWidth = getWidth(), viewHeight = getHeight();
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            // The range covers the hidden part: an image 1500 wide in a 1000-wide view at left
            // -200 starts at 200 and may scroll from 0 to 500; an image no wider than the view
            // gets the range 0 to 0.
            int minX = 0, maxX = Math.max(0, Math.round(rect.width() - viewWidth));
            int minY = 0, maxY = Math.max(0, Math.round(rect.height() - viewHeight));
            mCurrentX = startX;
            mCurrentY = startY;
            mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
        }

        @Override
        public void run() {
            if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                return;
            }
            int newX = mScroller.getCurrX();
            int newY = mScroller.getCurrY();
            // A growing scroll offset means the image moves left, hence old minus new;
            // checkAndDisplayMatrix still clamps each step.
            mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
            checkAndDisplayMatrix();
            mCurrentX = newX;
            mCurrentY = newY;
            postOnAnimation(this);
        }
    }
}
