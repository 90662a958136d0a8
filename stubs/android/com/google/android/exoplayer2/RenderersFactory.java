/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), the classes JZMediaExo uses; playback goes through android.media.MediaPlayer: renderer set (MediaPlayer renders by itself).
 */
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
