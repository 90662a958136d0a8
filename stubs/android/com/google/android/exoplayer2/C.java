/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), the classes JZMediaExo uses; playback goes through android.media.MediaPlayer: constants.
 */
package com.google.android.exoplayer2;

public final class C {
    /** Length or size not known / not set. */
    public static final int LENGTH_UNSET = -1;
    /** Time not known / not set. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
