/*
 * Shows a dialog with a play/pause button and a close button for one Message, read from the
 * fragment arguments. The mediaPlayer field is the whole playback state: null means idle, and
 * non-null means preparing or playing. A tap chooses play or stop from that state. A new player is
 * built for each play and released through stop on completion, on error, on a second tap, and when
 * the dialog is dismissed or its view destroyed.
 */
package com.dalvinor.datingly.ui;

import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.Message;

import java.io.IOException;

/**
 * Plays a voice message from its media URL. The play button starts it and, while it plays, stops
 * it. The player is released when the dialog goes away.
 */
public class PreviewAudioDialog extends DialogFragment {
    /**
     * The arguments key shared by newInstance and onCreate.
     */
    private static final String ARG_MESSAGE = "parcelableMessage";

    private ImageView mPlayAudio;
    private ImageView mClose;
    private Message message;
    /**
     * Doubles as the state flag; every path that ends playback sets it back to null through stop.
     */
    private MediaPlayer mediaPlayer;

    /**
     * The message travels in the arguments, so a recreated dialog still has it.
     */
    public static PreviewAudioDialog newInstance(Message message) {
        PreviewAudioDialog fragment = new PreviewAudioDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before onCreateView, so the message is there before any tap can reach
        // play.
        message = getArguments().getParcelable(ARG_MESSAGE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.preview_audio, container, false);

        mPlayAudio = root.findViewById(R.id.mPlayAudio);
        mClose = root.findViewById(R.id.mClose);

        mClose.setOnClickListener(view -> dismiss());
        // While a player exists, even one still preparing, a tap stops it rather than starting a
        // second one.
        mPlayAudio.setOnClickListener(view -> {
            if (mediaPlayer == null) {
                play();
            } else {
                stop();
            }
        });
        // The view always starts on the play icon, because a new view has no player yet.
        showPlaying(false);

        return root;
    }

    /**
     * Streams from the message's media URL, with the audio marked as speech.
     */
    private void play() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        try {
            mediaPlayer.setDataSource(message.getMediaUrl());
        } catch (IOException e) {
            Log.e("PREVIEW_AUDIO", "data source " + e.getMessage());
            // A bad source releases the half-built player, so the next tap starts over.
            stop();
            Toast.makeText(getContext(), R.string.error_try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        // Playback begins only once preparation finishes.
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        // At the end the player is released, so the next tap plays from the start.
        mediaPlayer.setOnCompletionListener(player -> stop());
        // Returning true marks the error as handled, so MediaPlayer does not also fire the
        // completion listener.
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            stop();
            Toast.makeText(getContext(), R.string.error_try_again, Toast.LENGTH_SHORT).show();
            return true;
        });
        // Prepares without blocking the UI thread. The pause icon shows during preparation, so a
        // tap can cancel it.
        mediaPlayer.prepareAsync();
        showPlaying(true);
    }

    /**
     * Can be called repeatedly: with no player it only resets the icon.
     */
    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        showPlaying(false);
    }

    private void showPlaying(boolean playing) {
        mPlayAudio.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * Releases the player when the dialog is closed, whether by the close button or by the system.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        stop();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Also stops here, so the player does not outlive the view whose button it updates.
        stop();
        super.onDestroyView();
    }

    /**
     * The tag to use when showing this dialog.
     */
    public static String getTagXml() {
        return "preview_audio";
    }
}
