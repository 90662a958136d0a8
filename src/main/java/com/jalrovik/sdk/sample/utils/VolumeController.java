/*
 * Drives an on-screen volume overlay for one audio stream: each step reads the stream's level,
 * moves it by one, writes the clamped value back, resizes a bar and swaps the mute icon. The
 * overlay then fades out through a delayed handler message, which each newer step cancels, so it
 * stays visible while the user keeps adjusting.
 */
package com.jalrovik.sdk.sample.utils;

import android.content.Context;
import android.log.L;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.rallefen.hmdoctor.R;

public class VolumeController {
    /**
     * MIN_VALUE marks that no adjustment is in progress; the fade callback resets it, and
     * scheduleFadeOut schedules nothing while it holds.
     */
    private int currentVolume = Integer.MIN_VALUE;
    private AudioManager mAudioManager;
    private int mMaxVolume;
    private ImageView muteIcon;
    private ImageView percentView;
    private ImageView fullIcon;
    private int streamType = 0;
    private View container;

    //淡出动画
    private AlphaAnimation fadeOut;

    /**
     * The container must hold the percent bar, the full-width bar and the mute icon; the maximum
     * volume is read only once, here.
     */
    public VolumeController(Context context, View container , int streamType) {
        this.streamType = streamType;
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mMaxVolume = mAudioManager.getStreamMaxVolume(streamType);
            this.container = container;
            percentView = (ImageView) this.container.findViewById(R.id.operation_percent);
            muteIcon = (ImageView) this.container.findViewById(R.id.volume_mute_state);
            fullIcon = (ImageView) this.container.findViewById(R.id.operation_full);

        // Fill-after keeps the container transparent once the 300 ms fade ends, until the next
        // step clears the animation.
        fadeOut = new AlphaAnimation(1.0f, 0f);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);
    }

    public interface OnVolumeChangeListener {
        void onVolumeChanged(boolean mute);
    }

    private OnVolumeChangeListener listener;

    public void setListener(OnVolumeChangeListener l) {
        this.listener = l;
    }

    public void increaseVolume() {
        currentVolume = mAudioManager.getStreamVolume(this.streamType);
        currentVolume++;
        Log.i("TAG", "print onVolumeDown-->mVolume=" + this.currentVolume);
        showVolumeOverlay(currentVolume);
    }



    private void showVolumeOverlay(int volume) {
        // Cancels a pending fade and clears a running or finished one, so the overlay shows fully
        // opaque again.
        handler.removeMessages(0);
        container.clearAnimation();
        container.setVisibility(View.VISIBLE);

        updateVolume(volume);
        scheduleFadeOut();
    }

    public void decreaseVolume() {
        currentVolume = mAudioManager.getStreamVolume(this.streamType);
        currentVolume--;
        Log.i("TAG", "print onVolumeDown-->mVolume=" + this.currentVolume);
        showVolumeOverlay(currentVolume);
    }



    public void updateVolume(int index) {
        // Clamped to 0..max, so stepping up at a max of 15 stays at 15.
        if (index > this.mMaxVolume) {
            index = this.mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }
        // Flags of 0 pass none of the audio service's own UI or sound options.
        mAudioManager.setStreamVolume(this.streamType, index, 0);

        boolean mute = index == 0;
        if (listener != null) {
            listener.onVolumeChanged(mute);
        }

        ViewGroup.LayoutParams layoutParams = percentView.getLayoutParams();
        // Multiplying before dividing keeps precision: a 300 px full bar at index 7 of 15 gives
        // 2100 / 15 = 140 px.
        layoutParams.width = fullIcon.getLayoutParams().width *index/mMaxVolume;
        percentView.setLayoutParams(layoutParams);
        Log.i("TAG", "print updateVolumn-->index=" + index);
        if (index == 0) {
            muteIcon.setImageResource(R.drawable.ic_volume_mute);
        } else {
            muteIcon.setImageResource(R.drawable.ic_volume_un_mute);
        }
    }

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            currentVolume = Integer.MIN_VALUE;
            // Fades only a visible, fully opaque container; returning false lets the handler's own
            // handleMessage run as well.
            if (container.getVisibility() != View.GONE  && container.getAlpha() == 1) {
                container.startAnimation(fadeOut);
            }
            return false;
        }
    };

    /**
     * Bound to the looper of the thread that builds this object, so fades run on that thread.
     */
    private Handler handler = new Handler(callback);

    public void scheduleFadeOut() {
        L.i("volume slide end volume = " + currentVolume + "MIN_VALUE" + Integer.MIN_VALUE);
        if (currentVolume == Integer.MIN_VALUE)
            return;
        // Replacing the pending message restarts the 500 ms countdown on every step.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 500);
    }
}
