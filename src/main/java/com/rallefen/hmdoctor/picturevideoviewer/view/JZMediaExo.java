/*
 * Adapts an ExoPlayer SimpleExoPlayer to JZVideo's JZMediaInterface so a Jzvd view can play
 * through ExoPlayer. prepare first releases any earlier player, then starts a "JZVD" HandlerThread
 * and builds the player, media source and listeners on it. ExoPlayer callbacks are relayed back to
 * jzvd through `handler`, which belongs to the thread that called prepare, and a runnable polls
 * the buffered percentage every 300 ms while buffering. The first SurfaceTexture is kept in the
 * static SAVED_SURFACE and triggers prepare, later textures are replaced by it, and release clears
 * it. start, pause, isPlaying, setVolume and setSpeed act on the player created by prepare's
 * posted block.
 */
package com.rallefen.hmdoctor.picturevideoviewer.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.rallefen.hmdoctor.R;

public class JZMediaExo extends JZMediaInterface implements Player.EventListener, VideoListener {
    private String TAG = "JZMediaExo";
    /**
     * Created on the media thread inside prepare and set to null by release; seekTo,
     * getCurrentPosition, getDuration and setSurface check it for null.
     */
    private SimpleExoPlayer simpleExoPlayer;
    /**
     * The buffering poller, created in prepare and posted to handler when the player starts
     * buffering.
     */
    private Runnable callback;

    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void start() {
        simpleExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void prepare() {
        Log.e(TAG, "prepare");
        Context context = jzvd.getContext();
        // Frees any earlier player and thread before new ones are made; release returns at once if
        // nothing was prepared.
        release();
        mMediaHandlerThread = new HandlerThread("JZVD");
        mMediaHandlerThread.start();
        mMediaHandler = new Handler(mMediaHandlerThread.getLooper());
        // new Handler() binds to the looper of the thread calling prepare, so jzvd callbacks
        // posted to it run on that thread rather than on the media thread.
        handler = new Handler();

        mMediaHandler.post(() -> {
            // The adaptive track selector uses the bandwidth meter to pick among video tracks.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // In the values below, 360000 ms is a 6-minute minimum buffer and 600000 ms is a
            // 10-minute maximum. The allocator hands out 65536-byte segments, and no byte target
            // is set.
            DefaultLoadControl loadControl;

            //最小/最大缓冲时长，起播及重新缓冲后起播所需时长（毫秒）
            loadControl = new DefaultLoadControl(new DefaultAllocator(true, 65536),
                    360000,
                    600000,
                    1000,
                    5000,
                    C.LENGTH_UNSET,
                    false);


            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context), trackSelector, loadControl);

            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getResources().getString(R.string.app_name)));
            // The URL comes from the current entry of jzvd's data source, which VideoFragment
            // fills through setUp.
            String url = jzvd.jzDataSource.getCurrentUrl().toString();

            // The check is a plain substring test, so ".../index.m3u8?t=1" plays as HLS while
            // ".../clip.mp4" goes through the extractor source.
            com.google.android.exoplayer2.source.MediaSource videoSource = url.contains(".m3u8") ?
                    new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url), handler, null) :
                    new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));

            simpleExoPlayer.addVideoListener((VideoListener) JZMediaExo.this);
            Log.e(TAG, "URL Link = " + url);
            simpleExoPlayer.addListener((Player.EventListener) JZMediaExo.this);

            // Looping data sources repeat the single item endlessly; all others stop at the end.
            if (Boolean.valueOf(jzvd.jzDataSource.looping)) {
                simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            } else {
                simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
            }

            simpleExoPlayer.prepare(videoSource);
            // Playback starts automatically once the source is ready.
            simpleExoPlayer.setPlayWhenReady(true);

            callback = new onBufferingUpdate();

            // Attaches the current texture if one exists; otherwise setSurface can supply it
            // later.
            if (jzvd.textureView != null) {
                SurfaceTexture surfaceTexture = jzvd.textureView.getSurfaceTexture();
                if (surfaceTexture != null) {
                    simpleExoPlayer.setVideoSurface(new Surface(surfaceTexture));
                }
            }

        });
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Log.e(TAG, "onTimelineChanged");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.e(TAG, "onLoadingChanged");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.e(TAG, "onPlayerStateChanged" + playbackState + "/ready=" + String.valueOf(playWhenReady));

        // States are handled on handler's thread. BUFFERING shows the progress indicator for
        // MyJzvdStd views and starts buffer polling, READY reports playing only when play was
        // requested, ENDED reports completion, and IDLE is ignored.
        handler.post(() -> {
            switch (playbackState) {
                case Player.STATE_IDLE://空闲
                    break;
                case Player.STATE_BUFFERING://缓冲中
                    if (jzvd instanceof MyJzvdStd) {
                        ((MyJzvdStd) jzvd).showProgress();
                    }
                    handler.post(callback);
                    break;
                case Player.STATE_READY://就绪，可以播放
                    if (playWhenReady) {
                        jzvd.onStatePlaying();
                    }
                    break;
                case Player.STATE_ENDED://播放结束
                    jzvd.onCompletion();
                    break;
            }

        });
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "onPlayerError" + error.toString());
        // Every playback error reaches jzvd with the same fixed codes, 1000 and 1000, whatever its
        // cause.
        handler.post(() -> jzvd.onError(1000, 1000));
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
        handler.post(() -> jzvd.onSeekComplete());
    }

    @Override
    public boolean isPlaying() {
        // Reports the play request rather than actual progress, so it is also true while
        // buffering.
        return simpleExoPlayer.getPlayWhenReady();
    }

    @Override
    public void pause() {
        simpleExoPlayer.setPlayWhenReady(false);
    }

    /**
     * The last seek target; a repeated seek to the same time is ignored. Because it starts at 0, a
     * first seekTo(0) is also skipped.
     */
    private long previousSeek = 0;

    @Override
    public void seekTo(long time) {
        if (simpleExoPlayer == null) {
            return;
        }
        if (time != previousSeek) {
            // A target at or beyond the buffered position, for example 90000 ms with 30000 ms
            // buffered, shows the progress indicator before seeking.
            if (time >= simpleExoPlayer.getBufferedPosition()) {
                if (jzvd instanceof MyJzvdStd) {
                    ((MyJzvdStd) jzvd).showProgress();
                }
            }
            simpleExoPlayer.seekTo(time);
            previousSeek = time;
            jzvd.seekToInAdvance = time;
        }
    }

    @Override
    public void release() {
        // The thread and player are captured in locals because the posted block runs later, after
        // the field is nulled and possibly after prepare has assigned new ones. Clearing
        // SAVED_SURFACE makes the next available texture trigger prepare again.
        if (mMediaHandler == null || mMediaHandlerThread == null || simpleExoPlayer == null)//not prepared.
            return;
        final HandlerThread tmpHandlerThread = mMediaHandlerThread;
        final SimpleExoPlayer videoPlayerTmp = simpleExoPlayer;
        JZMediaInterface.SAVED_SURFACE = null;
        mMediaHandler.post(() -> {
            videoPlayerTmp.release();
            tmpHandlerThread.quit();
        });
        simpleExoPlayer = null;
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 when no player exists.
        if (simpleExoPlayer != null) {
            return simpleExoPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        // Returns 0 when no player exists.
        if (simpleExoPlayer != null) {
            return simpleExoPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        simpleExoPlayer.setVolume(leftVolume);
        simpleExoPlayer.setVolume(rightVolume);
    }

    @Override
    public void setSpeed(float speed) {
        // Changes the speed while keeping the pitch at 1.
        PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1);
        simpleExoPlayer.setPlaybackParameters(playbackParameters);
    }

    @Override
    public void setSurface(Surface surface) {
        // Without a player, the surface is dropped and only a log line is written.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setVideoSurface(surface);
        }else {
            Log.e("AGVideo","simpleExoPlayer为空");
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Only the first texture starts playback. Later textures are swapped for the saved one, so
        // the view keeps rendering the existing video surface.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the texture itself, which keeps
        // SAVED_SURFACE usable.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Forwards the new size to jzvd on handler's thread.
        handler.post(() -> jzvd.onVideoSizeChanged(width, height));
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.e(TAG, "onRenderedFirstFrame");
    }

    /**
     * Posts the buffered percentage to jzvd and reruns 300 ms later until it reaches 100, then
     * removes pending runs; for example, 40% reschedules and 100% stops. It also stops once the
     * player is null.
     */
    private class onBufferingUpdate implements Runnable {
        @Override
        public void run() {
            if (simpleExoPlayer != null) {
                int percent = simpleExoPlayer.getBufferedPercentage();
                handler.post(() -> jzvd.setBufferProgress(percent));
                if (percent < 100) {
                    handler.postDelayed(callback, 300);
                } else {
                    handler.removeCallbacks(callback);
                }
            }
        }
    }

}
