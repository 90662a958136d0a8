/*
 * Hosts a SimpleVideoView and a shared-content image, and receives call events from
 * BusinessActivity through CallListener. Each new list of VideoInfo is matched against the remote
 * cells by participant id: matching cells are updated, unmatched cells are removed, and new
 * participants get new cells. The view is then laid out with the cell for the list's first entry
 * promoted, and an empty list falls back to the local cell alone. maxCell is also saved in the
 * arguments so a fragment recreated through the empty constructor can restore it.
 */
package com.valvirex.sample;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.NemoSDKListener;
import com.valvirex.sdk.otf.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends Fragment implements BusinessActivity.CallListener {
    private final static String TAG = VideoFragment.class.getSimpleName();
    private SimpleVideoView mVideoView;
    /**
     * Holds the last list received; it is replaced by each callback, not copied.
     */
    public List<VideoInfo> myvideoInfos = new ArrayList<>();

    private ImageView mContent;
    private int maxCell;

    public VideoFragment() {
    }

    public VideoFragment(int maxCell) {
        this.maxCell = maxCell;
        Bundle args = new Bundle();
        args.putInt("maxCell", maxCell);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG, "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        return inflater.inflate(R.layout.call_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated");
        mVideoView = (SimpleVideoView) view.findViewById(R.id.remote_video_view);
        mContent = (ImageView) view.findViewById(R.id.shared_content);
        // A value of 0 means the int constructor did not run, as when the fragment is recreated,
        // so the value comes from the arguments instead.
        if (maxCell == 0 && getArguments() != null) {
            maxCell = getArguments().getInt("maxCell");
        }
        mVideoView.setMaxCellCount(maxCell);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onContentStateChanged(NemoSDKListener.ContentState start) {
        // Only ON_START shows the content image; every other state hides it.
        if (NemoSDKListener.ContentState.ON_START == start) {
            mContent.setVisibility(View.VISIBLE);
        } else
            mContent.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mVideoView == null) {
        }
    }

    @Override
    public void onVideoDataSourceChange(List<VideoInfo> datas) {
        myvideoInfos = datas;

        if (myvideoInfos.size() > 0) {
            //查找不同的participantId，删掉
            List<VideoInfo> dataSource = new ArrayList<>();
            // The loops below iterate over this copy rather than the list passed in.
            dataSource.addAll(datas);

            List<VideoCellView> videoViews = mVideoView.getmVideoViews();
            List<VideoCellView> temp = new ArrayList<>();

            for (VideoCellView videoCellView : videoViews) {
                // The local cell is found by comparing its source id with the SDK's local stream
                // id; it is never matched by participant id and never removed here.
                if (!NemoSDK.getInstance().getLocalVideoStreamID().equals(videoCellView.getSourceId())) {
                    boolean isHaveSame = false;
                    for (VideoInfo mVideoInfo : dataSource) {
                        // When two entries share a participant id, the later one's values are the
                        // ones kept.
                        if (mVideoInfo.getParticipantId() == videoCellView.getParticipantId()) {
                            videoCellView.setSourceID(mVideoInfo.getDataSourceID());
                            videoCellView.setVideoMute(mVideoInfo.isVideoMute());
                            videoCellView.setAudioMute(mVideoInfo.isAudioMute());
                            videoCellView.setContent(mVideoInfo.isContent());
                            isHaveSame = true;
                        }
                    }
                    if (!isHaveSame) {
                        temp.add(videoCellView);
                        // The view is detached now, but list removal waits until the loop ends,
                        // because removing from a list during for-each iteration throws
                        // ConcurrentModificationException.
                        mVideoView.removeView(videoCellView);
                    }

                }
            }
            mVideoView.getmVideoViews().removeAll(temp);
            Log.i(TAG, "to del size:" + temp.size());


            //不重复的增量增加
            for (VideoInfo videoInfo : dataSource) {

                Log.i(TAG, "VideoInfo" + videoInfo.getDataSourceID() + "," + videoInfo.isAudioMute() + "," + videoInfo.isVideoMute());
                boolean isHaveSame = false;
                // videoViews is the same list object the view holds, so it now contains only the
                // surviving cells plus any cells added earlier in this outer loop; a repeated
                // participant id therefore gets one cell. The add below runs after this inner loop
                // finishes, so iteration is not disturbed.
                for (VideoCellView videoCellView : videoViews) {
                    if (!NemoSDK.getInstance().getLocalVideoStreamID().equals(videoCellView.getSourceId())) {
                        if (videoCellView.getParticipantId() == videoInfo.getParticipantId()) {
                            isHaveSame = true;
                        }
                    }
                }
                if (!isHaveSame) {
                    Log.i(TAG, "add view");
                    VideoCellView videoCellView = new VideoCellView(getActivity(), false);
                    videoCellView.setParticipantId(videoInfo.getParticipantId());
                    videoCellView.setSourceID(videoInfo.getDataSourceID());
                    videoCellView.setRemoteName(videoInfo.getRemoteName());
                    videoCellView.setVideoMute(videoInfo.isVideoMute());
                    videoCellView.setAudioMute(videoInfo.isAudioMute());
                    // New cells take the call mode from BusinessActivity.audioMode, the same
                    // source used for the local cell.
                    videoCellView.setCallMode(BusinessActivity.audioMode);
                    videoCellView.setContent(videoInfo.isContent());
                    mVideoView.getmVideoViews().add(videoCellView);
                    mVideoView.addView(videoCellView);
                }

            }

            Log.i(TAG, "+++++++：" + Thread.currentThread().getId());

            // The participant in the list's first entry is the one to show large.
            VideoInfo videoInfo = datas.get(0);

            // Stays 0 if that participant has no cell, and then setLayoutInfos swaps only for its
            // two-cell case or a content-sharing cell.
            int index = 0;

            for (int i = 0; i < mVideoView.getmVideoViews().size(); i++) {
                VideoCellView videoCellView = mVideoView.getmVideoViews().get(i);
                if (videoInfo.getParticipantId() == videoCellView.getParticipantId()) {
                    index = i;
                    break;
                }
            }
            mVideoView.setLayoutInfos(index);
        } else {
            // The render loop is stopped before the local cell is rebuilt, because init starts a
            // new loop.
            mVideoView.stopRender();
            mVideoView.refreshLocalVideo();
        }
    }

    /**
     * Updates the mic icon on the first cell whose source id equals the local stream id.
     */
    public void setMVideoData(boolean isMute) {
        for (VideoCellView item : mVideoView.getmVideoViews()) {
            if (item.getSourceId().equals(NemoSDK.getInstance().getLocalVideoStreamID())) {
                item.setAudioMute(isMute);
                break;
            }
        }
    }

    public void releaseResource() {
        // Ends the render loop and clears the view's cell list.
        mVideoView.destroy();
    }

    @Override
    public void onNewContentReceive(Bitmap contentBitmap) {
        // Only sets the image; its visibility is controlled by onContentStateChanged.
        mContent.setImageBitmap(contentBitmap);
    }

    public List<VideoCellView> getVideoView() {
        return mVideoView.getmVideoViews();
    }

    /**
     * Uses mVideoView, so it must come after onViewCreated. No relayout is requested, so the new
     * count applies from the next layout pass.
     */
    public void setCellCount(int maxCell) {
        this.maxCell = maxCell;
        mVideoView.setMaxCellCount(maxCell);
    }
}
