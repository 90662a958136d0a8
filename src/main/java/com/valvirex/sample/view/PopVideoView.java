/*
 * Hosts one VideoCellView, stretches it over the whole group on layout, and keeps asking it to
 * render on a fixed timer. setView adds the cell and starts a self-rescheduling runnable on the
 * Handler, and destroy is what stops that loop.
 */
package com.valvirex.sample.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.sample.VideoCellView;

public class PopVideoView extends ViewGroup {
    public static final String TAG = "PopVideoView";
    private VideoCellView videoCellView;
    /**
     * Bound to the looper of the thread that constructs the view, so the render loop runs on that
     * thread.
     */
    private Handler handler = new Handler();
    public PopVideoView(Context context) {
        super(context);
    }

    public PopVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void requestVideoRender(){
        // A 66 ms delay gives about 15 render requests per second (1000 / 66 ≈ 15.2).
        handler.postDelayed(drawVideoRunnable, 66);
    }

    /**
     * Re-posts itself after each run, so once started it repeats until destroy removes all Handler
     * callbacks.
     */
    private Runnable drawVideoRunnable = new Runnable() {
        @Override
        public void run() {
            videoCellView.requestRender();
            requestVideoRender();
        }
    };

    /**
     * Each call adds a child and starts its own render loop; only the latest cell is kept in the
     * field.
     */
    public void setView(VideoCellView videoCellView) {
        this.videoCellView = videoCellView;
        addView(videoCellView);
        requestLayout();
        requestVideoRender();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (videoCellView != null) {
            Log.i(TAG, "onLayout: changed:" + changed + ",left:" + left + ",top:" + top + ",right:" + right + ",bottom:" + bottom);
            // Uses the group's own size, so with left 10 and right 250 the cell spans x 0 to 240
            // in local coordinates.
            videoCellView.layout(0, 0, right - left, bottom - top);
            videoCellView.bringToFront();
        }
    }

    public void destroy(){
        destroyDrawingCache();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = getMeasuredWidth();    //获得最外层控件的测量宽
        int parentHeight = getMeasuredHeight();  //获得最外层控件的测量高

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are offered the group's measured size in UNSPECIFIED mode; onLayout then
            // sets them to the full group bounds.
            child.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
        }

    }

    public VideoCellView getVideoCellView(){
        return videoCellView;
    }


}
