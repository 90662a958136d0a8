/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), the classes JZMediaExo uses; playback goes through android.media.MediaPlayer: loading events of a media source (none are reported by this stand-in).
 */
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
