/*
 * Shows one video stream as an OpenGL texture under an inflated overlay holding the name,
 * audio-mute icon and call, video-mute and loading panels. Each setter stores its value and
 * updates the matching overlay widget or the texture source at once, which lets SimpleVideoView
 * move a stream between cells just by copying getter values into setters. onLayout stretches the
 * panels over the cell, centres their icons, and insets the texture by 2 pixels unless the cell is
 * marked full.
 */
package com.valvirex.sample;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.sdk.otf.OpenGLTextureView;

public class VideoCellView extends ViewGroup {
    public static final String TAG = "VideoCellView";
    /**
     * When null or empty the loading panel covers the cell.
     */
    private String sourceId;
    /**
     * Chooses the texture padding in onLayout: 0 when true, 2 pixels when false.
     */
    private boolean isFull = false;
    private int participantId;

    private OpenGLTextureView openGLTextureView;
    private View view;
    private ImageView ivAudioState;
    private TextView tvName;
    private RelativeLayout rlVideoState;
    private ImageView ivVideoState;
    private RelativeLayout rlCallState;
    private ImageView ivCallState;
    private RelativeLayout rlVideoIsLoad;
    private ProgressBar pbVideoIsLoad;

    private boolean isAudioMute;
    private boolean isVideoMute;
    private String remoteName;
    private boolean isContent;
    /**
     * Recomputed from isFull on every layout pass.
     */
    private int padding = 0;

    public VideoCellView(Context context, boolean isFull) {
        super(context);
        this.isFull = isFull;
        init(context, isFull);
    }

    private void init(Context context, boolean isFull) {

        // Inflated with attachToRoot false and then added after the texture view, so the overlay
        // draws above the video.
        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_my, this, false);
        ivAudioState = (ImageView) view.findViewById(R.id.iv_audiostate_videoxy);
        tvName = (TextView) view.findViewById(R.id.tv_name_videoxy);
        rlVideoState = (RelativeLayout) view.findViewById(R.id.rl_videostate_videoxy);
        ivVideoState = (ImageView) view.findViewById(R.id.iv_videostate_videoxy);
        rlCallState = (RelativeLayout) view.findViewById(R.id.rl_callstate_videoxy);
        ivCallState = (ImageView) view.findViewById(R.id.iv_callstate_videoxy);
        rlVideoIsLoad = (RelativeLayout) view.findViewById(R.id.rl_videoisload_videoxy);
        pbVideoIsLoad = (ProgressBar) view.findViewById(R.id.pb_videoisload_videoxy);
        openGLTextureView = new OpenGLTextureView(getContext());

        addView(openGLTextureView);
        addView(view);
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));

    }

    public boolean isFull() {
        return isFull;
    }

    public void setFull(boolean full) {
        isFull = full;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public int getParticipantId() {
        return participantId;
    }

    /**
     * The id goes straight to the texture view. TextUtils.isEmpty is true for both null and "",
     * and either one shows the loading panel until a real id arrives.
     */
    public void setSourceID(String sourceId) {
        this.sourceId = sourceId;
        openGLTextureView.setSourceID(sourceId);
        if (TextUtils.isEmpty(sourceId)) {
            rlVideoIsLoad.setVisibility(View.VISIBLE);
        } else {
            rlVideoIsLoad.setVisibility(View.GONE);
        }
    }

    public String getSourceId() {
        return sourceId;
    }

    public void requestRender() {
        openGLTextureView.requestRender();
    }

    /**
     * The flag is passed on to the texture view as well; SimpleVideoView reads it through
     * getContent to put a content-sharing stream in the main slot.
     */
    public void setContent(boolean isContent) {
        this.isContent = isContent;
        openGLTextureView.setContent(isContent);
    }

    public boolean getContent() {
        return isContent;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
        tvName.setText(remoteName);
    }

    public boolean isVideoMute() {
        return isVideoMute;
    }

    /**
     * While muted the video-state panel covers the whole cell.
     */
    public void setVideoMute(boolean videoMute) {
        isVideoMute = videoMute;
        Log.i(TAG, "是否关闭视频" + isVideoMute);
        if (isVideoMute) {
            rlVideoState.setVisibility(View.VISIBLE);
        } else {
            rlVideoState.setVisibility(View.GONE);
        }
    }

    public boolean isAudioMute() {
        return isAudioMute;
    }

    /**
     * The mute icon is shown only while audio is muted.
     */
    public void setAudioMute(boolean audioMute) {
        isAudioMute = audioMute;
        Log.i(TAG, "是否关闭语音" + isAudioMute);
        if (isAudioMute()) {
            ivAudioState.setVisibility(View.VISIBLE);
        } else {
            ivAudioState.setVisibility(View.GONE);
        }
    }

    /**
     * Audio-only calls show the call-state panel. The flag is not stored, so replaceViewItem
     * cannot copy it and it stays with the cell.
     */
    public void setCallMode(boolean isAudio) {
        if (isAudio) {
            rlCallState.setVisibility(View.VISIBLE);
        } else {
            rlCallState.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i(TAG, "is Full:" + isFull);
        // Small cells keep a 2-pixel border of the white background around the video.
        if (isFull) {
            padding = 0;
        } else {
            padding = 2;
        }
        view.layout(0, 0, r - l, b - t);
        rlCallState.layout(0, 0, r - l, b - t);
        rlVideoState.layout(0, 0, r - l, b - t);
        rlVideoIsLoad.layout(0, 0, r - l, b - t);
        // Icons sit in a 70 by 70 box centred on the cell; for a 200 by 150 cell that is x 65 to
        // 135, y 40 to 110.
        ivCallState.layout((r - l) / 2 - 35, (b - t) / 2 - 35, (r - l) / 2 + 35, (b - t) / 2 + 35);
        ivVideoState.layout((r - l) / 2 - 35, (b - t) / 2 - 35, (r - l) / 2 + 35, (b - t) / 2 + 35);
        pbVideoIsLoad.layout((r - l) / 2 - 35, (b - t) / 2 - 35, (r - l) / 2 + 35, (b - t) / 2 + 35);
        // Example: a non-full 200 by 150 cell places the texture at 2, 2 to 198, 148.
        openGLTextureView.layout(padding, padding, r - l - padding, b - t - padding);
        // Keeps the overlay above the texture view, which was added first.
        view.bringToFront();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is measured at the cell's full size; onLayout sets their real bounds.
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
}
