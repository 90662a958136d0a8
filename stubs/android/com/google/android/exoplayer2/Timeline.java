/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), the classes JZMediaExo uses; playback goes through android.media.MediaPlayer: the timeline of what is playing (one window of the given duration).
 */
package com.google.android.exoplayer2;

public class Timeline {
    public static final Timeline EMPTY = new Timeline(C.TIME_UNSET, false);

    private final long durationMs;
    private final boolean seekable;

    public Timeline(long durationMs, boolean seekable) {
        this.durationMs = durationMs;
        this.seekable = seekable;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public int getWindowCount() {
        return isEmpty() ? 0 : 1;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public boolean isSeekable() {
        return seekable;
    }
}
