/*
 * Robolectric tests of the chat media screens: the image preview pager, the video preview's
 * ExoPlayer, the voice-note dialog's MediaPlayer and the hold-to-record dialog. The message()
 * helper builds each Message from JSON so a screen can get it as its "parcelableMessage" extra.
 * The audio tests hook Robolectric's MediaPlayer and MediaRecorder shadows. They idle the main
 * looper after steps that post work, before reading views or shadow state.
 */
package com.dalvinor.datingly.ui;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.Message;
import com.dalvinor.datingly.data.remote.responses.GetMessageResponse;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Parses a GetMessageResponse with message id 7 and the given media_url and mime_type, then
     * wraps it in a Message. Both strings are spliced into the JSON unescaped, so a value holding
     * a double quote or a backslash would break the parse.
     */
    private static Message message(String mediaUrl, String mimeType) {
        return new Message(new Gson().fromJson("{\"created_datetime\":\"2024-05-01 10:00:00\",\"message\":{\"id\":\"7\","
                + "\"media_url\":\"" + mediaUrl + "\",\"mime_type\":\"" + mimeType + "\"}}", GetMessageResponse.class));
    }

    @Test
    public void previewShowsOneMessageImageOrTheListAtItsPosition() {
        // A single message passed as "parcelableMessage" gives a pager with exactly one page.
        PreviewImageActivity single = Robolectric.buildActivity(PreviewImageActivity.class, new Intent()
                .putExtra("parcelableMessage", message("http://127.0.0.1/media/a.jpg", "image/jpeg"))).setup().get();
        assertEquals(1, ((ViewPager) single.findViewById(R.id.viewPager)).getAdapter().getCount());

        // A leading empty entry is dropped and the position still names the same image.
        PreviewImageActivity list = Robolectric.buildActivity(PreviewImageActivity.class, new Intent()
                .putStringArrayListExtra("stringImages", new ArrayList<>(Arrays.asList("", "a.jpg", "b.jpg")))
                .putExtra("posPreview", 2)).setup().get();
        // Worked case: the extra holds three entries with "" at index 0. After that entry is
        // dropped the pager has 2 pages, and "b.jpg", at index 2 in the extra, becomes current
        // item 1.
        ViewPager pager = list.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Tapping mClose finishes the preview.
        list.findViewById(R.id.mClose).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void chatVideoPlaysFromTheMessageUrlAndStopsOnClose() {
        String url = "http://127.0.0.1:8080/media/clip.mp4";
        ActivityController<PreviewVideoActivity> controller = Robolectric.buildActivity(PreviewVideoActivity.class,
                new Intent().putExtra("parcelableMessage", message(url, "video/mp4"))).setup();
        // The PlayerView's player is cast to SimpleExoPlayer so the test can read the media source
        // it was prepared with and whether playWhenReady starts it on its own.
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) controller.get().findViewById(R.id.mPlayerView)).getPlayer();
        assertEquals(url, ((ExtractorMediaSource) player.getMediaSource()).getUri().toString());
        assertTrue(player.getPlayWhenReady());

        controller.get().findViewById(R.id.mClose).performClick();
        assertTrue(controller.get().isFinishing());
        // After the lifecycle runs through pause, stop and destroy, the player must have dropped
        // playWhenReady and no longer hold a media source.
        controller.pause().stop().destroy();
        assertFalse(player.getPlayWhenReady());
        assertNull(player.getMediaSource());

        // Without a "parcelableMessage" extra the screen finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(PreviewVideoActivity.class).setup().get().isFinishing());
    }

    @Test
    public void voiceNotePlaysStopsAndIsReleasedOnDismiss() {
        String url = "http://127.0.0.1:8080/media/voice.m4a";
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer as it is created, so players.get(0) and
        // players.get(1) are the first and second players the dialog makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Registers a 3000 ms duration and zero preparation delay for this URL so the shadow
        // player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreviewAudioDialog dialog = PreviewAudioDialog.newInstance(message(url, "audio/mp4"));
        dialog.show(host.getSupportFragmentManager(), PreviewAudioDialog.getTagXml());
        // Runs the posted fragment transaction so the dialog and its views exist before the lookup
        // below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ImageView play = dialog.getDialog().findViewById(R.id.mPlayAudio);

        play.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowMediaPlayer shadow = players.get(0);
        assertEquals(DataSource.toDataSource(url), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // A second tap moves the same player to END, meaning it was released rather than paused,
        // and the icon goes back to play.
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
        assertEquals(android.R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        // A tap after release makes a new MediaPlayer, which is the second one the listener
        // collects.
        play.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowMediaPlayer second = players.get(1);
        assertEquals(ShadowMediaPlayer.State.STARTED, second.getState());
        // Closing the dialog releases the playing player and removes the fragment from the
        // manager.
        dialog.getDialog().findViewById(R.id.mClose).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, second.getState());
        assertNull(host.getSupportFragmentManager().findFragmentByTag(PreviewAudioDialog.getTagXml()));
    }

    /**
     * Builds a touch at (10, 10) with no meta state, with both the down time and the event time
     * set to now.
     */
    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    @Test
    public void holdRecordsReleaseStopsAndSendHandsOverTheFile() throws IOException {
        List<File> sent = new ArrayList<>();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // sent::add is the send callback, so the list records each File the dialog hands over.
        DialogRecordAudio dialog = DialogRecordAudio.newInstance(sent::add, host);
        dialog.show(host.getSupportFragmentManager(), DialogRecordAudio.getXmlLayout());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog window = dialog.getDialog();

        // Nothing recorded yet: Send hands nothing over.
        window.findViewById(R.id.mSendAudio).performClick();
        assertTrue(sent.isEmpty());
        // Send stays disabled until a take exists.
        assertFalse(window.findViewById(R.id.mSendAudio).isEnabled());

        // A take that left no audio file hands nothing over either.
        window.findViewById(R.id.mRecord).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        window.findViewById(R.id.mRecord).dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        window.findViewById(R.id.mSendAudio).performClick();
        assertTrue(sent.isEmpty());

        window.findViewById(R.id.mRecord).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // Reads the dialog's private myAudioRecorder field and takes its Robolectric shadow to
        // inspect the recorder's state and output path.
        ShadowMediaRecorder recorder = Shadow.extract(ReflectionHelpers.getField(dialog, "myAudioRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        File take = new File(recorder.getOutputPath());
        // The take is written straight into the root of external storage.
        assertEquals(Environment.getExternalStorageDirectory(), take.getParentFile());
        // The microphone's part: the recorder's output file gets its audio.
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        window.findViewById(R.id.mRecord).dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        // Lifting the finger releases the recorder and enables Send.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(window.findViewById(R.id.mSendAudio).isEnabled());

        window.findViewById(R.id.mSendAudio).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly that one file reaches the callback, and the dialog has been dismissed.
        assertEquals(Arrays.asList(take), sent);
        assertNull(host.getSupportFragmentManager().findFragmentByTag(DialogRecordAudio.getXmlLayout()));
    }
}
