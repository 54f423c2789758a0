// Stand-in for com.google.android.exoplayer2.Player (ExoPlayer 2.9-2.11 API): the player state the app
// sets, readable back.
package com.google.android.exoplayer2;

public interface Player {
    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    long getCurrentPosition();

    void stop(boolean reset);
}
