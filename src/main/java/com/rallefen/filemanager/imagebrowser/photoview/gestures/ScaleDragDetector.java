/*
 * Turns a stream of MotionEvents into pinch-scale, drag and fling callbacks on one
 * OnGestureListener. Each event goes first to a platform ScaleGestureDetector, which forwards
 * finite scale factors and their focus point. The same event then drives a small state machine: it
 * follows one active pointer, waits until the touch slop is passed before reporting drags, and
 * records motion in a VelocityTracker. The tracker is obtained on ACTION_DOWN and released on
 * ACTION_UP or ACTION_CANCEL, so drag and fling state lasts for one gesture only.
 */
package com.rallefen.filemanager.imagebrowser.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector built on ScaleGestureDetector (pinch) and a VelocityTracker (drag, fling).
 */
public class ScaleDragDetector implements GestureDetector {

    /**
     * Receives every event from onTouchEvent; while its scale is in progress, drag callbacks are
     * held back.
     */
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Distance in pixels, taken from ViewConfiguration, that a move must reach before it counts as
     * a drag.
     */
    private final float mTouchSlop;
    /**
     * Lowest speed in pixels per second, on either axis, that turns the end of a drag into a
     * fling.
     */
    private final float mMinimumVelocity;
    private OnGestureListener mListener;
    /**
     * Non-null only from ACTION_DOWN until the recycle call on ACTION_UP or ACTION_CANCEL.
     */
    private VelocityTracker mVelocityTracker;
    private boolean mIsDragging;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Id of the pointer whose position drives drags; -1 between gestures.
     */
    private int mActivePointerId = -1;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite factor is dropped here and never reaches the listener.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if (mListener != null) {
                    mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    /**
     * If the tracked id is not in this event the index is negative, so the first pointer is read
     * instead.
     */
    private float getActiveX(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        return ev.getX(index < 0 ? 0 : index);
    }

    private float getActiveY(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        return ev.getY(index < 0 ? 0 : index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Scale detection sees the event before the drag logic, so isScaling already reflects this
        // event when the ACTION_MOVE branch checks it.
        mScaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = getActiveX(ev);
                mLastTouchY = getActiveY(ev);
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - mLastTouchX, dy = y - mLastTouchY;
                if (!mIsDragging) {
                    // Example: dx 3 and dy 4 give a distance of 5. Below a slop of 8 no drag
                    // starts and the last point stays at the down position, so later moves are
                    // measured from there. Once the distance reaches 8 the drag starts and that
                    // same delta is reported.
                    mIsDragging = Math.sqrt((dx * dx) + (dy * dy)) >= mTouchSlop;
                }
                if (mIsDragging) {
                    if (!isScaling() && mListener != null) {
                        mListener.onDrag(dx, dy);
                    }
                    // Updated even during a pinch, so a drag that follows resumes from the current
                    // point without a jump.
                    mLastTouchX = x;
                    mLastTouchY = y;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // 抬起的是当前跟踪的手指时，改为跟踪另一根
                final int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == mActivePointerId) {
                    // The remaining finger is at index 1 when index 0 lifts, and at index 0
                    // otherwise. The last point is reset to it so the next move does not jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                mActivePointerId = -1;
                if (mIsDragging && mVelocityTracker != null) {
                    mLastTouchX = ev.getX();
                    mLastTouchY = ev.getY();
                    mVelocityTracker.addMovement(ev);
                    // 1000 gives velocities in pixels per second, the same unit as
                    // mMinimumVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    final float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker.getYVelocity();
                    // A fling needs only one axis fast enough. For example, vX -1200 and vY 300
                    // give 1200, which is compared with mMinimumVelocity.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity && mListener != null) {
                        // The listener receives the velocities negated.
                        mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                    }
                }
                // Runs on every ACTION_UP, whether or not a drag took place.
                recycle();
                break;
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = -1;
                recycle();
                break;
        }
        // Always true, so this view keeps receiving the rest of the gesture.
        return true;
    }

    private void recycle() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
