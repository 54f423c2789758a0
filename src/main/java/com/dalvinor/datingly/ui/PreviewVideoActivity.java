/*
 * Plays the video attached to a message in a full-screen ExoPlayer view, and closes at once when
 * no message is passed. The player is built in onCreate, prepared with a media source for the
 * message's URL, bound to the view and started; onDestroy stops and frees it.
 */
package com.dalvinor.datingly.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.Message;

public class PreviewVideoActivity extends AppCompatActivity {
    private ImageView mClose;
    private PlayerView mPlayerView;
    private SimpleExoPlayer player;
    private Message message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);

        // The player is created before the null check, so onDestroy can still stop and release it
        // after the early finish().
        player = ExoPlayerFactory.newSimpleInstance(this);

        mPlayerView = findViewById(R.id.mPlayerView);
        mClose = findViewById(R.id.mClose);
        message = getIntent().getParcelableExtra("parcelableMessage");

        if (message == null) {
            finish();
            return;
        }

        mClose.setOnClickListener(v -> onBackPressed());

        initVideoPlayer();
        mPlayerView.setPlayer(player);
        player.setPlayWhenReady(true);
    }

    /**
     * Streams the message's media URL over HTTP, extracting its container format, with a user
     * agent built from the app name; prepare must run before playback is requested.
     */
    private void initVideoPlayer() {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)));

        String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        ExtractorMediaSource videoSource = new ExtractorMediaSource
                .Factory(new DefaultHttpDataSourceFactory(userAgent))
                .createMediaSource(Uri.parse(message.getMediaUrl()));

        player.prepare(videoSource);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is paused and stop(true) resets the player before release frees its resources;
        // release is the last call the player may receive.
        player.setPlayWhenReady(false);
        player.stop(true);
        player.seekTo(0);
        player.release();
    }
}
