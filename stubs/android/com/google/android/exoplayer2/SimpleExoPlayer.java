/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), the classes JZMediaExo uses: the
 * player. It plays the prepared MediaSource with android.media.MediaPlayer and reports its
 * progress as ExoPlayer does: state IDLE -> BUFFERING -> READY (-> ENDED), player errors, seeks,
 * video size and first frame. Events arrive on the thread that called prepare (when it has a
 * Looper), like MediaPlayer's own.
 */
package com.google.android.exoplayer2;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private static final String TAG = "SimpleExoPlayer";

    private final Context context;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final RenderersFactory renderersFactory;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private int bufferedPercentage;
    private long pendingSeekMs = C.TIME_UNSET;
    private Surface surface;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;

    protected SimpleExoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector,
                              LoadControl loadControl) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
    }

    public TrackSelector getTrackSelector() {
        return trackSelector;
    }

    public LoadControl getLoadControl() {
        return loadControl;
    }

    public RenderersFactory getRenderersFactory() {
        return renderersFactory;
    }

    // ------------------------------------------------------------------ listeners

    @Override
    public void addListener(EventListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        if (listener != null) {
            videoListeners.addIfAbsent(listener);
        }
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    private void setState(int state) {
        if (state == playbackState) {
            return;
        }
        playbackState = state;
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    // ------------------------------------------------------------------ preparing

    public synchronized void prepare(MediaSource mediaSource) {
        releasePlayer();
        bufferedPercentage = 0;
        Uri uri = mediaSource.getUri();
        Map<String, String> headers = Collections.emptyMap();
        DataSource.Factory factory = mediaSource.getDataSourceFactory();
        if (factory != null) {
            DataSource source = factory.createDataSource();
            if (source != null && source.getRequestHeaders() != null) {
                headers = source.getRequestHeaders();
            }
        }
        String scheme = uri == null ? null : uri.getScheme();
        boolean local = scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)
                || ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme);

        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        if (Build.VERSION.SDK_INT >= 21) {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
        }
        mp.setLooping(repeatMode != REPEAT_MODE_OFF);
        mp.setVolume(volume, volume);
        if (surface != null) {
            mp.setSurface(surface);
        }
        final boolean localMedia = local;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                onMediaPrepared(player, localMedia);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (player == mediaPlayer && repeatMode == REPEAT_MODE_OFF) {
                    setState(STATE_ENDED);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (player == mediaPlayer) {
                    // Every MediaPlayer error is reported as TYPE_SOURCE, with the what and extra
                    // codes only in the message; ExoPlayer uses TYPE_RENDERER or TYPE_UNEXPECTED
                    // for failures that do not come from loading.
                    fail(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE,
                            "MediaPlayer error what=" + what + " extra=" + extra, null));
                }
                return true;
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer player) {
                if (player != mediaPlayer) {
                    return;
                }
                for (EventListener l : listeners) {
                    l.onSeekProcessed();
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                for (VideoListener l : videoListeners) {
                    // Always reports rotation 0 and pixel aspect ratio 1, whereas ExoPlayer passes
                    // the stream's own unapplied rotation and pixel width-to-height ratio.
                    l.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                if (player != mediaPlayer) {
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    for (VideoListener l : videoListeners) {
                        l.onRenderedFirstFrame();
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(STATE_READY);
                }
                return false;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer player, int percent) {
                if (player == mediaPlayer) {
                    bufferedPercentage = percent;
                }
            }
        });
        try {
            mp.setDataSource(context, uri, headers);
            setState(STATE_BUFFERING);
            for (EventListener l : listeners) {
                l.onLoadingChanged(true);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "prepare failed: " + e);
            fail(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, e.getMessage(), e));
        }
    }

    private synchronized void onMediaPrepared(MediaPlayer mp, boolean local) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        if (local) {
            bufferedPercentage = 100;
        }
        for (EventListener l : listeners) {
            l.onLoadingChanged(false);
        }
        long duration = mp.getDuration();
        Timeline timeline = new Timeline(duration < 0 ? C.TIME_UNSET : duration, duration > 0);
        for (EventListener l : listeners) {
            l.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED);
            // Listeners always get an empty track group array and an empty selection array, so no
            // audio, video or text tracks can be inspected or chosen, unlike ExoPlayer, which
            // reports the tracks it found.
            l.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
        }
        if (pendingSeekMs != C.TIME_UNSET) {
            mp.seekTo((int) pendingSeekMs);
            pendingSeekMs = C.TIME_UNSET;
        }
        applyPlaybackParameters();
        setState(STATE_READY);
        if (playWhenReady) {
            mp.start();
        }
    }

    private void fail(ExoPlaybackException error) {
        prepared = false;
        releasePlayer();
        for (EventListener l : listeners) {
            l.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    // ------------------------------------------------------------------ controls

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        if (prepared && mediaPlayer != null) {
            if (playWhenReady && playbackState == STATE_READY && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if (changed) {
            for (EventListener l : listeners) {
                l.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public synchronized void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode) {
            return;
        }
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
        }
        for (EventListener l : listeners) {
            l.onRepeatModeChanged(repeatMode);
        }
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo((int) Math.max(0, positionMs));
            if (playbackState == STATE_ENDED) {
                setState(STATE_READY);
                if (playWhenReady) {
                    mediaPlayer.start();
                }
            }
        } else {
            pendingSeekMs = Math.max(0, positionMs);
        }
        for (EventListener l : listeners) {
            l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
    }

    @Override
    public synchronized void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters == null ? PlaybackParameters.DEFAULT : playbackParameters;
        applyPlaybackParameters();
        for (EventListener l : listeners) {
            l.onPlaybackParametersChanged(this.playbackParameters);
        }
    }

    private void applyPlaybackParameters() {
        // Below API 23 MediaPlayer has no speed or pitch control, so the parameters are only
        // stored, yet setPlaybackParameters still reports them to listeners as changed; ExoPlayer
        // applies speed and pitch on every API level.
        if (!prepared || mediaPlayer == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        try {
            boolean playing = mediaPlayer.isPlaying();
            PlaybackParams params = mediaPlayer.getPlaybackParams()
                    .setSpeed(playbackParameters.speed)
                    .setPitch(playbackParameters.pitch);
            mediaPlayer.setPlaybackParams(params);
            // setting a speed starts a paused MediaPlayer
            if (!playing && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "playback parameters not applied: " + e);
        }
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public synchronized void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(surface);
            } catch (RuntimeException e) {
                Log.w(TAG, "setSurface: " + e);
            }
        }
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public synchronized void stop() {
        prepared = false;
        // Dropping the MediaPlayer loses the position: afterwards getCurrentPosition() gives 0, or
        // a seek made after stop, and getDuration() gives TIME_UNSET, whereas ExoPlayer's stop()
        // keeps the playback position.
        releasePlayer();
        setState(STATE_IDLE);
    }

    @Override
    public synchronized void release() {
        prepared = false;
        releasePlayer();
        playbackState = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
    }

    private void releasePlayer() {
        MediaPlayer mp = mediaPlayer;
        mediaPlayer = null;
        if (mp != null) {
            try {
                mp.release();
            } catch (RuntimeException ignored) {
                // already released
            }
        }
    }

    // ------------------------------------------------------------------ position

    @Override
    public synchronized long getDuration() {
        if (!prepared || mediaPlayer == null) {
            return C.TIME_UNSET;
        }
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (!prepared || mediaPlayer == null) {
            return pendingSeekMs == C.TIME_UNSET ? 0 : pendingSeekMs;
        }
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public synchronized long getBufferedPosition() {
        long duration = getDuration();
        if (duration == C.TIME_UNSET) {
            return getCurrentPosition();
        }
        // The buffered position is estimated from MediaPlayer's percentage rather than measured as
        // in ExoPlayer: with a duration of 200000 ms and 25 percent it gives 50000, raised to the
        // current position if that is further on; local media counts as 100 percent once prepared.
        return Math.max(getCurrentPosition(), duration * bufferedPercentage / 100);
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercentage;
    }
}
