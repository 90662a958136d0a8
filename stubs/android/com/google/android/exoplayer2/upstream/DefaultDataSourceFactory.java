/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), the classes JZMediaExo uses; playback goes through android.media.MediaPlayer: reads local files, content Uris and HTTP(S) with the given user agent.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public DataSource createDataSource() {
        final Map<String, String> headers = new HashMap<>();
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        return new DataSource() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return headers;
            }
        };
    }
}
