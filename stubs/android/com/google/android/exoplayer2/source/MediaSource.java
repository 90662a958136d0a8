/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), the classes JZMediaExo uses; playback goes through android.media.MediaPlayer: what to play.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {
    Uri getUri();

    /** Where the media is read from (user agent and context). */
    DataSource.Factory getDataSourceFactory();
}
