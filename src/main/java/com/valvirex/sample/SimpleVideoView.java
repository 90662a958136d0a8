/*
 * Lays out video cells as one full-size main cell with a row of equal small cells along the
 * bottom, and keeps every cell redrawing. init creates the local camera cell as entry 0;
 * VideoFragment then adds and removes remote cells through the list from getmVideoViews and calls
 * setLayoutInfos to choose what fills the main slot. A stream is promoted by swapping stream data
 * between cells with replaceViewItem, not by reordering the list. The render runnable reposts
 * itself through the Handler until stopRender or destroy removes it.
 */
package com.valvirex.sample;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.sdk.otf.NemoSDK;

import java.util.ArrayList;
import java.util.List;

public class SimpleVideoView extends ViewGroup {
    private final static String TAG = SimpleVideoView.class.getSimpleName();
    /**
     * Entry 0 is always laid out full-size. VideoFragment edits this list directly, so entries
     * must be added to or removed from it together with addView and removeView.
     */
    private List<VideoCellView> mVideoViews = new ArrayList<>();
    /**
     * Set the first time setLayoutInfos sees exactly two cells, so the lone remote stream is
     * swapped into the main slot only once and later calls keep whatever a click chose.
     */
    private boolean isCut;
    /**
     * Number of small cells in the bottom row; setLayout places at most this many plus the main
     * cell.
     */
    private int maxCellCount;
    private Handler handler = new Handler();
    /**
     * Redraws every cell, then calls requestRender, which posts this runnable again, forming a
     * loop of about 15 redraws per second.
     */
    private Runnable drawVideoFrameRunnable = new Runnable() {
        @Override
        public void run() {

            for (VideoCellView videoCellView : mVideoViews) {
                videoCellView.requestRender();
            }

            requestRender();
        }
    };

    public SimpleVideoView(Context context) {
        super(context);
        init();
    }

    public SimpleVideoView(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds the local cell from BusinessActivity's static name, audio mode and mic state, and
     * starts the render loop.
     */
    private void init() {
        isCut = false;
        VideoCellView local = new VideoCellView(getContext(), true);
        local.setSourceID(NemoSDK.getInstance().getLocalVideoStreamID());
        local.setRemoteName(BusinessActivity.myName);
        local.setContent(false);
        local.setCallMode(BusinessActivity.audioMode);
        local.setAudioMute(BusinessActivity.micMute);
        mVideoViews.add(local);
        addView(local);
        requestRender();
    }

    /**
     * VideoFragment calls stopRender first, so the requestRender inside init leaves a single
     * render loop rather than a second one.
     */
    public void refreshLocalVideo() {
        this.removeAllViews();
        mVideoViews.clear();
        init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i(TAG, "onLayout: changed:" + changed + ",left:" + l + ",top:" + t + ",right:" + r + ",bottom:" + b);
        setLayout(l, t, r, b);
    }


    /**
     * True when setLayoutInfos found a content-sharing cell; setLayout then places only the main
     * cell.
     */
    boolean isContent = false;

    private void setLayout(int l, int t, int r, int b) {
        // Example: 5 cells with maxCellCount 3 gives min(5, 4) = 4, so the fifth cell is not
        // placed on this pass.
        int VideoSize = Math.min(mVideoViews.size(), maxCellCount + 1);
        if (isContent) {
            VideoSize = 1;
        }
        Log.i(TAG, "layout cell count " + VideoSize);
        for (int i = 0; i < VideoSize; i++) {
            Log.i(TAG, "layout item at " + i);
            if (i == 0) {
                mVideoViews.get(0).layout(0, 0, r - l, b - t);
                if (VideoSize == 1) {
                    mVideoViews.get(0).bringToFront();
                }
                // The main cell never gets a click listener here, so a click on it swaps nothing.
                mVideoViews.get(0).setClickable(false);
            } else {
                // With W = r - l, H = b - t, m = maxCellCount and 20-pixel gaps, each small cell
                // is (W - (m + 1) * 20) / m wide. Example: W 1000, H 800, m 4 gives width 225;
                // cell 1 spans x 20 to 245, cell 2 spans x 265 to 490, both y 580 to 780.
                mVideoViews.get(i).layout((i * 20) + (r - l - (maxCellCount + 1) * 20) / maxCellCount * (i - 1), (b - t) * 3 / 4 - 20, (r - l - (maxCellCount + 1) * 20) / maxCellCount * (i) + (i) * 20, b - t - 20);
                mVideoViews.get(i).bringToFront();
                final int finalI = i;
                mVideoViews.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "mVideoiews点击事件");
                        replaceViewItem(0, finalI);
                    }
                });
            }
        }
    }

    /**
     * Order matters: the two-cell first swap or the requested index is applied first, then any
     * content-sharing cell is swapped into entry 0 and overrides it. Example: cells [local, A] on
     * the first call put A large and local small.
     */
    public void setLayoutInfos(int firstItemIndex) {
        if (mVideoViews.size() == 2 && !isCut) {
            isCut = true;
            replaceViewItem(0, 1);
        } else {
            if (firstItemIndex != 0) {
                replaceViewItem(0, firstItemIndex);
            }
        }
        boolean temp = false;
        for (int i = 0; i < mVideoViews.size(); i++) {
            VideoCellView videoCellView = mVideoViews.get(i);
            if (videoCellView.getContent()) {
                replaceViewItem(0, i);
                temp = true;
                break;
            }
        }
        isContent = temp;
        // Only entry 0 is marked full, so its texture fills the cell with no padding.
        if (!mVideoViews.get(0).isFull()) {
            mVideoViews.get(0).setFull(true);
        }
        requestLayout();
        requestRender();
    }

    /**
     * Removing every callback and message ends the render loop.
     */
    public void destroy() {
        destroyDrawingCache();
        mVideoViews.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public void stopRender() {
        handler.removeCallbacks(drawVideoFrameRunnable);
    }

    /**
     * A delay of 66 ms gives roughly 15 frames per second.
     */
    private void requestRender() {
        handler.postDelayed(drawVideoFrameRunnable, 66);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // Children are measured at this view's full size; their real bounds come from setLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }
    }


    public List<VideoCellView> getmVideoViews() {
        return mVideoViews;
    }

    public void setmVideoViews(List<VideoCellView> mVideoViews) {
        this.mVideoViews = mVideoViews;
    }


    /**
     * Exchanges source id, participant id, name, mute states and content flag between two cells;
     * each setter also updates the cell's overlay and texture. isFull and call mode stay with the
     * position. Passing the same index twice leaves the cell unchanged.
     */
    private void replaceViewItem(int src, int dst) {
        String tempSourceId = mVideoViews.get(src).getSourceId();
        int tempParticipantId = mVideoViews.get(src).getParticipantId();
        String tempRemoteName = mVideoViews.get(src).getRemoteName();
        boolean tempVideoMute = mVideoViews.get(src).isVideoMute();
        boolean tempAudioMute = mVideoViews.get(src).isAudioMute();
        boolean tempContent = mVideoViews.get(src).getContent();

        mVideoViews.get(src).setSourceID(mVideoViews.get(dst).getSourceId());
        mVideoViews.get(src).setParticipantId(mVideoViews.get(dst).getParticipantId());
        mVideoViews.get(src).setRemoteName(mVideoViews.get(dst).getRemoteName());
        mVideoViews.get(src).setVideoMute(mVideoViews.get(dst).isVideoMute());
        mVideoViews.get(src).setAudioMute(mVideoViews.get(dst).isAudioMute());
        mVideoViews.get(src).setContent(mVideoViews.get(dst).getContent());

        mVideoViews.get(dst).setSourceID(tempSourceId);
        mVideoViews.get(dst).setParticipantId(tempParticipantId);
        mVideoViews.get(dst).setRemoteName(tempRemoteName);
        mVideoViews.get(dst).setVideoMute(tempVideoMute);
        mVideoViews.get(dst).setAudioMute(tempAudioMute);
        mVideoViews.get(dst).setContent(tempContent);
    }

    public int getMaxCellCount() {
        return maxCellCount;
    }

    public void setMaxCellCount(int maxCellCount) {
        this.maxCellCount = maxCellCount;
    }
}
