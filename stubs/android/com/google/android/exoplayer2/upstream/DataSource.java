/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), the classes JZMediaExo uses; playback goes through android.media.MediaPlayer: where media bytes come from.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.util.Map;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    Context getContext();

    /** Request headers for network media (e.g. User-Agent). */
    Map<String, String> getRequestHeaders();
}
