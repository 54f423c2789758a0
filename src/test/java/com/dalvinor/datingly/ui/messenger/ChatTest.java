/*
 * Robolectric tests drive ChatMessengerActivity, the one-to-one chat, through text sending,
 * polling, photo, video, gallery and voice-note uploads, deletion, paging and the favourite label,
 * checking each result against MessagingService or UserService. chat() writes the VIP flag, opens
 * the activity for another user and keeps its controller for tearDown and recreate. Media results
 * are produced by answering the activity's started-for-result intents through Robolectric shadows,
 * with files written to the cache directory and exposed as content URIs through MediaStoreStandIn.
 * The nested Microphone shadow makes a stopped MediaRecorder leave a file. Expected outcomes after
 * each action are passed as conditions to MessengerTest.until.
 */
package com.dalvinor.datingly.ui.messenger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.Billing;
import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.MediaStoreStandIn;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterChat;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.GetMessageRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.responses.GetMessageResponse;
import com.dalvinor.datingly.data.remote.services.messaging.MessagingService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.PreviewAudioDialog;
import com.dalvinor.datingly.ui.PreviewImageActivity;
import com.dalvinor.datingly.ui.PreviewVideoActivity;
import com.dalvinor.datingly.ui.dialogs.UploadDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Assigned by chat(). The photo test opens the chat twice and destroys the first activity
     * before chat() replaces this field.
     */
    private ActivityController<ChatMessengerActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Billing.unpaid();
    }

    /** The chat with the other user as a VIP opens it (the VIP flag as billing stores it). */
    private ChatMessengerActivity chat(User other) {
        // The flag is written before the activity is built, so the chat sees a VIP user from its
        // first creation.
        SharedPreferencesManager.setIsVip(RuntimeEnvironment.getApplication(), true);
        // conversationUserId carries the other user's id as a string, and receiverName carries
        // their username.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessengerActivity.class)
                .putExtra("conversationUserId", String.valueOf(other.getId()))
                .putExtra("receiverName", other.getUsername());
        controller = Robolectric.buildActivity(ChatMessengerActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Page 1 of the conversation as the first user sees it, read with blockingFirst. The tests
     * treat index 0 as the newest message: after the video upload, index 0 is video/mp4, not the
     * earlier photo.
     */
    private static List<GetMessageResponse> messages(User me, User other) {
        return MessagingService.getClient().getMessage(new GetMessageRequest(me.getAccessToken(),
                String.valueOf(other.getId())).setPage(1)).blockingFirst();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** The shown chat row whose view with this id is visible. */
    private static View row(Activity activity, int id) {
        // Wraps shownRow and throws an AssertionError naming the id's resource entry when no row
        // shows that view, so a failure says which view was missing.
        View v = shownRow(activity, id);
        if (v == null) throw new AssertionError("no row shows " + activity.getResources().getResourceEntryName(id));
        return v;
    }

    /**
     * Walks the list's attached children in order and returns the first descendant with the id
     * that isShown. A row type that hides that view is skipped, and null means no row shows it.
     */
    private static View shownRow(Activity activity, int id) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    private static void clickText(View root, String text) {
        View found = find(root, text);
        while (!found.hasOnClickListeners()) found = (View) found.getParent();
        found.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * Returns the first fragment of the type that currently has a view. A fragment that is added
     * but has no view does not count, and null means none was found.
     */
    private static <T extends Fragment> T shown(ChatMessengerActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    @Test
    public void sentTextShowsInTheChatAndTheOtherUsersConversationAndEmptyIsNotSent() {
        User me = MessengerTest.vip("Alice");
        User bob = Accounts.complete("Bob");
        ChatMessengerActivity activity = chat(bob);
        MessengerTest.until(() -> activity.findViewById(R.id.tvNoMessages).isShown());

        // A send with an empty box must store nothing. The server is read after the always-true
        // until call.
        activity.findViewById(R.id.mSend).performClick();
        MessengerTest.until(() -> true);
        assertTrue(messages(me, bob).isEmpty());

        ((EditText) activity.findViewById(R.id.etMsj)).setText("Hello Bob");
        // After a real send, the chat shows one row with the text, and the box has been cleared.
        activity.findViewById(R.id.mSend).performClick();
        MessengerTest.until(() -> list(activity).getChildCount() == 1 && Host.screenText(activity).contains("Hello Bob\n")
                && ((EditText) activity.findViewById(R.id.etMsj)).getText().length() == 0);
        assertFalse(activity.findViewById(R.id.tvNoMessages).isShown());
        assertEquals("", ((EditText) activity.findViewById(R.id.etMsj)).getText().toString());
        // On Bob's side, his first conversation's last message is this text, and its unread count
        // is 1.
        assertEquals("Hello Bob", MessengerTest.conversations(bob).get(0).getUserLastMessage().getMessage().getContent());
        assertEquals(Integer.valueOf(1), MessengerTest.conversations(bob).get(0).getUnreadMessagesQty());
    }

    @Test
    public void pollShowsIncomingMessagesInAChatThatOpenedEmpty() {
        User me = MessengerTest.vip("Alice");
        User bob = Accounts.complete("Bob");
        ChatMessengerActivity activity = chat(bob);
        MessengerTest.until(() -> activity.findViewById(R.id.tvNoMessages).isShown());

        // Both of Bob's messages reach the chat, which opened empty, only through polling. Both
        // texts show, and the empty label goes away.
        MessengerTest.say(bob, me, "Are you there?");
        MessengerTest.say(bob, me, "Hello?");
        MessengerTest.until(() -> Host.screenText(activity).contains("Hello?\n"));
        assertTrue(Host.screenText(activity).contains("Are you there?\n"));
        assertFalse(activity.findViewById(R.id.tvNoMessages).isShown());

        // A third message must raise the item count to 3, so polling keeps adding rows after its
        // first delivery.
        MessengerTest.say(bob, me, "Third");
        MessengerTest.until(() -> list(activity).getAdapter().getItemCount() == 3);
    }

    @Test
    public void photoVideoAndGalleryUploadsShowProgressAndOpenTheirPreviews() throws IOException {
        User me = MessengerTest.vip("Alice");
        User bob = Accounts.complete("Bob");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registers MediaStoreStandIn under its authority so the content URIs that media() returns
        // resolve.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        ChatMessengerActivity activity = chat(bob);
        MessengerTest.until(() -> activity.findViewById(R.id.tvNoMessages).isShown());

        // Take picture: the camera hands back a thumbnail.
        choose(activity, "Take picture");
        // The started-for-result request must be ACTION_IMAGE_CAPTURE. It is answered with an 8x8
        // thumbnail under the data extra.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Runs the pending fragment transactions now, so the UploadDialog is added and shown() can
        // find it straight after the result.
        activity.getSupportFragmentManager().executePendingTransactions();
        UploadDialog upload = shown(activity, UploadDialog.class);
        assertNotNull(upload);
        // Back leaves the overlay up: only its cancel stops the upload.
        upload.getDialog().onBackPressed();
        // Back is sent to the dialog itself, and the dialog must still be showing afterward.
        assertTrue(upload.getDialog().isShowing());
        ProgressBar progress = upload.getView().findViewById(R.id.pbLoading);
        TextView percent = upload.getView().findViewById(R.id.tvLoading);
        // Finished when the server holds one message, uploaded() holds and one row shows.
        MessengerTest.until(() -> messages(me, bob).size() == 1 && uploaded(activity) && list(activity).getChildCount() == 1);
        // Once the upload dialog is gone, the bar reads 100 while the label reads 99%. The test
        // asserts both values exactly.
        assertEquals(100, progress.getProgress());
        assertEquals("99%", percent.getText().toString());
        assertEquals("image/jpeg", messages(me, bob).get(0).getMessage().getMimeType());

        // Take video: the camera app hands back a content URI.
        choose(activity, "Take video");
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.getAction());
        // A 4000-byte file named clip.mp4 is returned as the result's data URI. The stored message
        // becomes video/mp4 with a preview URL.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(media("clip.mp4", 4000)));
        MessengerTest.until(() -> messages(me, bob).size() == 2 && uploaded(activity) && list(activity).getAdapter().getItemCount() == 2);
        assertEquals("video/mp4", messages(me, bob).get(0).getMessage().getMimeType());
        assertNotNull(messages(me, bob).get(0).getMessage().getMediaPreviewUrl());

        // Gallery: the phone's picker answers a pick from its media store; the type comes from the picked file's name.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        // The gallery app is registered for ACTION_PICK on the external images URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        // checkActivities(true) makes starting an activity fail when nothing resolves the intent,
        // so the pick intent must match the registered gallery. The setting is turned off again
        // right after the choice.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(activity, "Select image or video from gallery");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // A 3000-byte beach.jpg, whose name is where the image/jpeg type comes from.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(media("beach.jpg", 3000)));
        MessengerTest.until(() -> messages(me, bob).size() == 3 && uploaded(activity) && list(activity).getAdapter().getItemCount() == 3);
        assertEquals("image/jpeg", messages(me, bob).get(0).getMessage().getMimeType());

        // Opened again, the chat shows them; tapping a video or an image opens its preview.
        controller.pause().stop().destroy();
        // A new chat replaces controller. At least two rows must show before the video row and the
        // image preview are tapped.
        ChatMessengerActivity again = chat(bob);
        MessengerTest.until(() -> list(again).getChildCount() >= 2);
        row(again, R.id.mPlayVideo).performClick();
        Intent preview = shadowOf(again).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        // Taps ivPreview inside the first row that shows layoutImageVideoType, which must open
        // PreviewImageActivity.
        row(again, R.id.layoutImageVideoType).findViewById(R.id.ivPreview).performClick();
        preview = shadowOf(again).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
    }

    /** The upload has finished and the chat's reload after it has been answered. */
    private static boolean uploaded(ChatMessengerActivity activity) {
        // Both parts are required: no shown UploadDialog and no adapter load in progress. The
        // callers add server and row counts on top.
        return shown(activity, UploadDialog.class) == null && !((AdapterChat) list(activity).getAdapter()).isLoading();
    }

    /**
     * Opens the media menu, waits for the option, clicks it, and returns only once the menu is
     * closed, so the next started-for-result intent is the one the option sent.
     */
    private static void choose(ChatMessengerActivity activity, String option) {
        activity.findViewById(R.id.mSendPicture).performClick();
        MessengerTest.until(() -> activity.getSupportFragmentManager().findFragmentByTag("base_dialog") != null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("base_dialog");
        MessengerTest.until(() -> find(dialog.getView(), option) != null);
        clickText(dialog.getView(), option);
        MessengerTest.until(() -> activity.getSupportFragmentManager().findFragmentByTag("base_dialog") == null);
    }

    /** A file in the media store stand-in, as a content URI. */
    private static Uri media(String name, int size) throws IOException {
        // Writes a file of size bytes, all zero, under the given name in the cache directory. The
        // name supplies the extension, and MediaStoreStandIn.uri turns the file into a content
        // URI.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return MediaStoreStandIn.uri(file);
    }

    /**
     * The Config annotation swaps in the Microphone shadow for MediaRecorder in this test only.
     */
    @Test
    @Config(shadows = Microphone.class)
    public void recordedVoiceNoteIsSentAndPlaysInPreviewAudioDialog() {
        User me = MessengerTest.vip("Alice");
        User bob = Accounts.complete("Bob");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ChatMessengerActivity activity = chat(bob);
        MessengerTest.until(() -> activity.findViewById(R.id.tvNoMessages).isShown());

        activity.findViewById(R.id.mSendAudio).performClick();
        MessengerTest.until(() -> activity.getSupportFragmentManager().findFragmentByTag("record_audio") != null);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("record_audio").getView();
        View record = dialog.findViewById(R.id.mRecord);
        // Press and release on mRecord, 900 ms apart by event time.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 1, 1, 0));
        // The dialog's own mSendAudio is clicked, found in the dialog view rather than the
        // activity, since the activity has a button with the same id.
        dialog.findViewById(R.id.mSendAudio).performClick();
        MessengerTest.until(() -> messages(me, bob).size() == 1 && uploaded(activity) && shownRow(activity, R.id.mPlayAudio) != null);
        // The voice note is stored as audio/m4a.
        assertEquals("audio/m4a", messages(me, bob).get(0).getMessage().getMimeType());

        row(activity, R.id.mPlayAudio).performClick();
        // Tapping the row's mPlayAudio opens PreviewAudioDialog under the tag from getTagXml.
        MessengerTest.until(() -> activity.getSupportFragmentManager().findFragmentByTag(PreviewAudioDialog.getTagXml()) instanceof PreviewAudioDialog);
    }

    @Test
    public void recordDialogLeftOpenOnRecreationCloses() {
        MessengerTest.vip("Alice");
        User bob = Accounts.complete("Bob");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ChatMessengerActivity activity = chat(bob);
        MessengerTest.until(() -> activity.findViewById(R.id.tvNoMessages).isShown());

        // The dialog, recreated with the chat, has lost its listener: it closes.
        activity.findViewById(R.id.mSendAudio).performClick();
        MessengerTest.until(() -> activity.getSupportFragmentManager().findFragmentByTag("record_audio") != null);
        // recreate builds a new instance, so controller.get() is read again inside the condition.
        controller.recreate();
        MessengerTest.until(() -> controller.get().getSupportFragmentManager().findFragmentByTag("record_audio") == null);
    }

    @Test
    public void deletingMyMessageRemovesIt() {
        User me = MessengerTest.vip("Alice");
        User bob = Accounts.complete("Bob");
        // Bob says Hi, then Alice sends. The first shown mOption is on Alice's newer message, and
        // after its deletion Bob's page holds only Hi.
        MessengerTest.say(bob, me, "Hi");
        MessengerTest.say(me, bob, "Oops, wrong chat");
        ChatMessengerActivity activity = chat(bob);
        MessengerTest.until(() -> list(activity).getChildCount() == 2);

        row(activity, R.id.mOption).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        MessengerTest.until(() -> list(activity).getAdapter().getItemCount() == 1 && messages(bob, me).size() == 1);
        assertEquals("Hi", messages(bob, me).get(0).getMessage().getContent());
    }

    @Test
    public void olderPageOfSeveralMessagesIsAddedRowByRow() {
        User me = MessengerTest.vip("Alice");
        User bob = Accounts.complete("Bob");
        // 25 messages: page 1 of 20 and page 2 of 5.
        for (int i = 1; i <= 25; i++) MessengerTest.say(bob, me, "m" + i);
        ChatMessengerActivity activity = chat(bob);
        AdapterChat adapter = (AdapterChat) list(activity).getAdapter();
        MessengerTest.until(() -> adapter.getItemCount() == 20 && !adapter.isLoading());
        int[] rows = Host.notifiedRows(adapter);

        list(activity).scrollToPosition(19);
        // The count must reach exactly 25 with no load running once page 2 is added.
        MessengerTest.until(() -> adapter.getItemCount() == 25 && !adapter.isLoading());
        assertEquals(25, rows[0]);
        // Scrolling to position 24 brings m1, the oldest message, into view.
        list(activity).scrollToPosition(24);
        MessengerTest.until(() -> Host.screenText(activity).contains("m1\n"));
    }

    @Test
    public void favouriteLabelFollowsTheState() {
        User me = MessengerTest.vip("Alice");
        User bob = Accounts.complete("Bob");
        ChatMessengerActivity activity = chat(bob);
        TextView fav = activity.findViewById(R.id.mOption);
        // the label is tapped once Bob's get_users answer has set it
        MessengerTest.until(() -> ReflectionHelpers.getField(activity, "receiverUser") != null);
        assertEquals(activity.getString(R.string.add_to_fav), fav.getText().toString());

        // The first tap adds Bob: the label turns to remove_from_fav, and the favourites query
        // (flag true, page 0) returns one user.
        fav.performClick();
        MessengerTest.until(() -> fav.getText().toString().equals(activity.getString(R.string.remove_from_fav)));
        assertEquals(1, UserService.getClient().getUsers(new GetUsersRequest(me.getAccessToken(), true, 0)).blockingFirst().size());

        // The second tap removes Bob, so the label returns to add_to_fav and the query returns
        // nothing.
        fav.performClick();
        MessengerTest.until(() -> fav.getText().toString().equals(activity.getString(R.string.add_to_fav)));
        assertTrue(UserService.getClient().getUsers(new GetUsersRequest(me.getAccessToken(), true, 0)).blockingFirst().isEmpty());
    }

    /** Stands in for the microphone: a stopped recording leaves a file at the output path. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Output path remembered from setOutputFile for use in stop.
         */
        private String path;

        @Implementation
        @Override
        protected void setOutputFile(String path) {
            super.setOutputFile(path);
            this.path = path;
        }

        @Implementation
        @Override
        protected void stop() {
            // After the shadow's own stop, writes 2048 zero bytes at the path, creating parent
            // directories first, so a recording file exists for the upload. An IOException is
            // rethrown unchecked, which fails the test.
            super.stop();
            try {
                new File(path).getParentFile().mkdirs();
                Files.write(new File(path).toPath(), new byte[2048]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
