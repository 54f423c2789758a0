// Stand-in for com.google.android.exoplayer2.upstream.DefaultDataSourceFactory (ExoPlayer 2.9-2.11 API).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

    /**
     * Both arguments are ignored here, unlike ExoPlayer.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
