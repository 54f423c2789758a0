// Stand-in for com.google.android.exoplayer2.upstream.DataSource (ExoPlayer 2.9-2.11 API). The player
// stand-in reads no media, so a data source is a type only.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
