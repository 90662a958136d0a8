/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), the classes JZMediaExo uses; playback goes through android.media.MediaPlayer: buffering policy (kept, MediaPlayer buffers by itself).
 */
package com.google.android.exoplayer2;

public interface LoadControl {
}
