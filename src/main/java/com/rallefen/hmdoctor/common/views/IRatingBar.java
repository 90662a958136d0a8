/*
 * Shows five icons in a row, which the IRatingView passed to setRatingView builds and styles, and
 * maps touches along the row to a rating from 0 to 5 in whole or half steps. Each change of view,
 * half mode or rating goes through refresh, which asks the IRatingView for every icon's state and
 * image. Nothing is drawn until setRatingView has been called.
 */
package com.rallefen.hmdoctor.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 评分条：由IRatingView提供每个图标（如StarView），点击或滑动选择分值
 */
public class IRatingBar extends LinearLayout {
    private static final int COUNT = 5;

    private IRatingView ratingView;
    private boolean isHalf = false;
    private float rating = 0;

    public IRatingBar(Context context) {
        this(context, null);
    }

    public IRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setRatingView(IRatingView ratingView) {
        this.ratingView = ratingView;
        removeAllViews();
        for (int i = 0; i < COUNT; i++) {
            // Icons are created with state 0, and refresh then sets their real images.
            addView(ratingView.getRatingView(getContext(), i, 0));
        }
        refresh();
    }

    public void setHalf(boolean half) {
        isHalf = half;
        refresh();
    }

    public void setRating(float rating) {
        if (rating < 0) {
            rating = 0;
        }
        if (rating > COUNT) {
            rating = COUNT;
        }
        this.rating = rating;
        refresh();
    }

    /**
     * The fraction is dropped, so a rating of 3.5 returns 3.
     */
    public int getRating() {
        return (int) rating;
    }

    private void refresh() {
        if (ratingView == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            // The icon index is passed as both position and lastIndex.
            int state = ratingView.getCurrentState(rating, i, i, isHalf);
            ((ImageView) getChildAt(i)).setImageResource(ratingView.getStateRes(i, state));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || ratingView == null || getChildCount() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float value = 0;
            // Picks the last icon whose left edge the touch has passed, and gives 0 left of the
            // first icon. Example: third icon from 100 to 150 and touch at x 110 gives 3, or 2.5
            // in half mode because 110 is left of its middle at 125.
            for (int i = 0; i < getChildCount(); i++) {
                if (x >= getChildAt(i).getLeft()) {
                    value = i + 1;
                    if (isHalf && x < (getChildAt(i).getLeft() + getChildAt(i).getRight()) / 2f) {
                        value = i + 0.5f;
                    }
                }
            }
            setRating(value);
            // Down, move and up are all consumed, so a drag keeps updating the rating.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
