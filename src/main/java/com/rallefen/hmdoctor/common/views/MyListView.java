/*
 * ListView with a pull-to-refresh header and a callback for reaching the bottom. A zero-height
 * TextView header grows by half the downward drag while the list is at its top. Letting go past
 * 60dp of that half distance sets refreshing, holds the header at 40dp and calls
 * OnRefreshListener, and the header stays until onRefreshComplete collapses it. The list is its
 * own scroll listener: it calls OnFooterListener when scrolling stops with the last row shown, and
 * passes every scroll event on to any listener given to setOnScrollListener.
 */
package com.rallefen.hmdoctor.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部回调（加载更多）的ListView
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnFooterListener {
        void onFooter();
    }

    //下拉超过该距离（dp）松手即刷新
    private static final int REFRESH_DISTANCE_DP = 60;

    private OnRefreshListener refreshListener;
    private OnFooterListener footerListener;
    /**
     * This is the listener callers set. The real scroll-listener slot holds this list itself.
     */
    private OnScrollListener outerScrollListener;

    private TextView headerView;
    /**
     * Y of the current gesture's down event, or -1 between gestures.
     */
    private float downY = -1;
    /**
     * True from a triggered refresh until onRefreshComplete. While it is set, drags neither resize
     * nor collapse the header.
     */
    private boolean refreshing = false;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        // A height of 0 hides the header until a pull. It is added as not selectable.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerView, null, false);
        // super is called here because the override below only stores the listener.
        super.setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setonFooterListener(OnFooterListener listener) {
        this.footerListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    /**
     * 刷新完成：收起下拉头
     */
    public void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    private int dp(int v) {
        // Converts dp to pixels, rounding to the nearest pixel. Example: 60dp at density 2.0 gives
        // 120.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    // If no down was recorded for this gesture, the first move becomes the start
                    // point.
                    downY = ev.getY();
                }
                if (!refreshing && refreshListener != null && isAtTop()) {
                    // Half the finger's travel is used, so the 60dp trigger needs a 120dp drag.
                    int dy = (int) ((ev.getY() - downY) / 2);
                    if (dy > 0) {
                        setHeaderHeight(dy);
                        headerView.setText(dy >= dp(REFRESH_DISTANCE_DP) ? "松开刷新" : "下拉刷新");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release is judged on the same half distance. Example: at density 2, a finger
                // moved 240px gives 120, which reaches dp(60) and starts a refresh.
                if (!refreshing && refreshListener != null && downY >= 0 && isAtTop()
                        && (ev.getY() - downY) / 2 >= dp(REFRESH_DISTANCE_DP)) {
                    refreshing = true;
                    setHeaderHeight(dp(40));
                    headerView.setText("正在刷新...");
                    refreshListener.onRefresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                downY = -1;
                break;
        }
        // Each event still goes on to ListView, so normal scrolling works during a pull.
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        // At top means position 0, which is the header, is shown and not scrolled above the top
        // padding. An empty list counts as at top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This is checked only when scrolling stops, so it fires once for each drag or fling that
        // ends at the last row. getCount includes the header row.
        if (scrollState == SCROLL_STATE_IDLE && footerListener != null
                && getCount() > 0 && getLastVisiblePosition() >= getCount() - 1) {
            footerListener.onFooter();
        }
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
