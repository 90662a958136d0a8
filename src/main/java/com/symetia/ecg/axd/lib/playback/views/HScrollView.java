/*
 * Horizontal scroller that records its latest scroll offsets, so EnlargeView can read them through
 * getXY and keep the same relative position after a zoom.
 */
package com.symetia.ecg.axd.lib.playback.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HScrollView extends HorizontalScrollView {
    public HScrollView(Context context) {
        super(context);
    }

    public HScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Scrolling still runs in the superclass, but only ACTION_MOVE is reported as consumed.
        boolean b = super.onTouchEvent(ev);
        Log.i("wave","--------action scroll:"+ev.getAction()+", result:"+b);
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    private int scrollX;
    private int scrollY;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollX = l;
        scrollY = t;
    }

    /**
     * Returns the last offsets seen by onScrollChanged (0,0 before any scroll) in a new array on
     * each call.
     */
    public int[] getXY(){
        return new int[]{scrollX,scrollY};
    }
}
