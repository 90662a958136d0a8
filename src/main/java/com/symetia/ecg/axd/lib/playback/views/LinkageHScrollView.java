/*
 * Horizontal scroller that forwards every scroll change, with new and old offsets, to one
 * registered listener, so another view can follow its position.
 */
package com.symetia.ecg.axd.lib.playback.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class LinkageHScrollView extends HorizontalScrollView {
    public LinkageHScrollView(Context context) {
        super(context);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /*ScrollView滑动变化监听*/
    private ScrollViewListener scrollListener=null;

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, scroll changes are handled only by the superclass.
        if(scrollListener!=null){
            scrollListener.onScrollChanged(this, x, y, oldx, oldy); //通知监听器
        }
    }
    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnScrollViewListener(ScrollViewListener l){
        this.scrollListener=l;
    }
    public ScrollViewListener getScrollViewListener(){
        return this.scrollListener;
    }
}
