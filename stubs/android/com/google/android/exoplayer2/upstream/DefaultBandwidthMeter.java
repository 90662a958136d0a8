/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), the classes JZMediaExo uses; playback goes through android.media.MediaPlayer: bandwidth meter (MediaPlayer measures nothing it shares, so there is no estimate).
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter() {
    }

    @Override
    public long getBitrateEstimate() {
        return NO_ESTIMATE;
    }
}
