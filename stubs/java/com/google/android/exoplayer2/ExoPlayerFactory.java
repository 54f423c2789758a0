// Stand-in for com.google.android.exoplayer2.ExoPlayerFactory (ExoPlayer 2.9-2.11 API; the served 2.14
// has none). A media renderer is not rebuilt here: the player only keeps its state.
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer();
    }
}
