/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), the classes JZMediaExo uses; playback goes through android.media.MediaPlayer: the tracks of the media (MediaPlayer picks them itself, so the list is empty).
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length = 0;

    private TrackGroupArray() {
    }
}
