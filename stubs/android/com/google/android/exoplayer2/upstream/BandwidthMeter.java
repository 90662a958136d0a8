/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), the classes JZMediaExo uses; playback goes through android.media.MediaPlayer: bandwidth estimate.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
    /** Estimated bits per second, or NO_ESTIMATE. */
    long getBitrateEstimate();

    long NO_ESTIMATE = -1;
}
