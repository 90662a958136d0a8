package com.rallefen.filemanager.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 显示整张图片（居中适应）和一个固定宽高比的裁剪框：拖动框内移动，拖动四角缩放。
 */
public class CropImageView extends View {

    private static final int TOUCH_NONE = 0, TOUCH_MOVE = 1, TOUCH_RESIZE = 2;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private final RectF mImageRect = new RectF();   // 图片在控件中的位置
    private final RectF mCropRect = new RectF();    // 裁剪框（控件坐标）
    private float mAspectX = 1, mAspectY = 1;
    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mHandleSize;
    private int mTouchMode = TOUCH_NONE;
    private float mAnchorX, mAnchorY;               // 缩放时不动的那个角
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        super(context);
        mDimPaint.setColor(Color.argb(150, 0, 0, 0));
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mHandleSize = 24 * getResources().getDisplayMetrics().density;
    }

    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        mBitmap = bitmap;
        if (aspectX > 0 && aspectY > 0) {
            mAspectX = aspectX;
            mAspectY = aspectY;
        }
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mImageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(mImageRect);
        // 初始裁剪框：图片中央，占较短边的80%
        float w = mImageRect.width() * 0.8f;
        float h = w * mAspectY / mAspectX;
        if (h > mImageRect.height() * 0.8f) {
            h = mImageRect.height() * 0.8f;
            w = h * mAspectX / mAspectY;
        }
        mCropRect.set(mImageRect.centerX() - w / 2, mImageRect.centerY() - h / 2,
                mImageRect.centerX() + w / 2, mImageRect.centerY() + h / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, null);
        canvas.drawRect(0, 0, getWidth(), mCropRect.top, mDimPaint);
        canvas.drawRect(0, mCropRect.bottom, getWidth(), getHeight(), mDimPaint);
        canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mDimPaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, getWidth(), mCropRect.bottom, mDimPaint);
        canvas.drawRect(mCropRect, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = TOUCH_NONE;
                float[][] corners = {{mCropRect.left, mCropRect.top}, {mCropRect.right, mCropRect.top},
                        {mCropRect.left, mCropRect.bottom}, {mCropRect.right, mCropRect.bottom}};
                for (int i = 0; i < corners.length; i++) {
                    if (Math.abs(x - corners[i][0]) <= mHandleSize && Math.abs(y - corners[i][1]) <= mHandleSize) {
                        mTouchMode = TOUCH_RESIZE;
                        // 对角固定
                        mAnchorX = corners[3 - i][0];
                        mAnchorY = corners[3 - i][1];
                        break;
                    }
                }
                if (mTouchMode == TOUCH_NONE && mCropRect.contains(x, y)) {
                    mTouchMode = TOUCH_MOVE;
                }
                mLastX = x;
                mLastY = y;
                return mTouchMode != TOUCH_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == TOUCH_MOVE) {
                    moveBy(x - mLastX, y - mLastY);
                } else if (mTouchMode == TOUCH_RESIZE) {
                    resizeTo(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = TOUCH_NONE;
                return true;
        }
        return false;
    }

    private void moveBy(float dx, float dy) {
        dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, dx));
        dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, dy));
        mCropRect.offset(dx, dy);
    }

    /**
     * 以对角为锚点按宽高比缩放，不超出图片，不小于两个触摸区
     */
    private void resizeTo(float x, float y) {
        float signX = x >= mAnchorX ? 1 : -1;
        float signY = y >= mAnchorY ? 1 : -1;
        float maxW = signX > 0 ? mImageRect.right - mAnchorX : mAnchorX - mImageRect.left;
        float maxH = signY > 0 ? mImageRect.bottom - mAnchorY : mAnchorY - mImageRect.top;
        float w = Math.abs(x - mAnchorX);
        float h = Math.abs(y - mAnchorY);
        // 取较大的一边，按比例算出另一边
        if (w * mAspectY / mAspectX > h) {
            h = w * mAspectY / mAspectX;
        } else {
            w = h * mAspectX / mAspectY;
        }
        if (w > maxW) {
            w = maxW;
            h = w * mAspectY / mAspectX;
        }
        if (h > maxH) {
            h = maxH;
            w = h * mAspectX / mAspectY;
        }
        float min = mHandleSize * 2;
        if (w < min || h < min) {
            return;
        }
        float left = signX > 0 ? mAnchorX : mAnchorX - w;
        float top = signY > 0 ? mAnchorY : mAnchorY - h;
        mCropRect.set(left, top, left + w, top + h);
    }

    /**
     * 裁剪框对应的图片区域（图片像素坐标）
     */
    public Rect getCropRect() {
        if (mBitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        RectF r = new RectF(mCropRect);
        inverse.mapRect(r);
        Rect rect = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
        if (!rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
            rect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        return rect;
    }
}
