// Stand-in for com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory (ExoPlayer 2.9-2.11 API).
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory implements DataSource.Factory {

    /**
     * User agent ignored, unlike ExoPlayer.
     */
    public DefaultHttpDataSourceFactory(String userAgent) {
    }
}
