/*
 * Robolectric test of the profile editor's photo gallery. It signs a user in and opens
 * EditProfileActivity. It then fills three slots, one from each source in the slot's chooser
 * dialog: the in-app camera, the system image capture and the picker. After each upload it checks
 * the server's gallery through the blocking gallery helper. Finally it taps a filled slot to
 * preview it and removes one photo. The steps share the signed-in user and that user's server
 * gallery, which each step grows or shrinks, so their order matters.
 */
package com.dalvinor.datingly.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.Gallery;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.GalleryRequest;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.PreviewImageActivity;
import com.dalvinor.datingly.ui.camera.CameraActivity;
import com.dalvinor.datingly.ui.dialogs.OneOptionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a fresh request from the user's id and token and blocks on the server, so
     * the waitFor conditions below see the current gallery every time they are checked.
     */
    private static List<Gallery> gallery(User user) {
        GalleryRequest.GetGalleryRequest request = new GalleryRequest.GetGalleryRequest(user.getId());
        request.setAccessToken(user.getAccessToken());
        return UserService.getClient().getGallery(request).blockingGet();
    }

    /** Taps the slot, picks the source and hands back what that source returns. */
    private static void add(EditProfileActivity edit, int slot, String source, Intent result) {
        edit.findViewById(slot).performClick();
        ProfileScreens.choose(ProfileScreens.dialog(edit, OneOptionDialog.class), source);
        // Pops the intent that the chosen option launched; the source name becomes the assertion
        // message if nothing was started.
        Intent started = shadowOf(edit).getNextStartedActivity();
        assertNotNull(source, started);
        // Only the selfie option is pinned to the app's own CameraActivity; the other options
        // launch other intents, so their target is not checked here.
        if (source.equals("Take selfie")) {
            assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        }
        // Hands the given data back to the activity's onActivityResult as if the started screen
        // had finished with RESULT_OK.
        shadowOf(edit).receiveResult(started, Activity.RESULT_OK, result);
    }

    @Test
    public void addPhotosFromEachSourceRemoveOneAndPreview() {
        User me = Accounts.complete("Gala");
        Accounts.signIn(app, me);
        // The permissions are granted up front so the editor can go straight to the camera and
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Slots are tapped only after the progress bar is gone, that is once the editor's initial
        // load has finished.
        Host.waitFor(() -> edit.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        // The selfie result carries a picture file under CameraActivity.PICTURE_DATA, as the
        // camera screen returns it.
        add(edit, R.id.ivMain, "Take selfie", new Intent().putExtra(CameraActivity.PICTURE_DATA, ProfileTest.pictureFile()));
        Host.waitFor(() -> gallery(me).size() == 1 && edit.findViewById(R.id.mRemoveMain).getVisibility() == View.VISIBLE);
        // The first photo uploaded into the main slot becomes the main one.
        assertTrue(gallery(me).get(0).isMain());

        // The system-camera result carries an 8x8 bitmap under the "data" extra.
        add(edit, R.id.ivRight1, "Take picture",
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Host.waitFor(() -> gallery(me).size() == 2 && edit.findViewById(R.id.mRemoveRight1).getVisibility() == View.VISIBLE);

        // The picker result points at the picture file through a file URI as the intent data.
        add(edit, R.id.ivRight2, "Select picture", new Intent().setData(Uri.fromFile(ProfileTest.pictureFile())));
        Host.waitFor(() -> gallery(me).size() == 3 && edit.findViewById(R.id.mRemoveRight2).getVisibility() == View.VISIBLE);
        List<Gallery> three = gallery(me);
        // After three uploads, exactly one gallery entry is still marked main.
        assertEquals(1, three.stream().filter(Gallery::isMain).count());

        // A filled slot opens the preview rather than the chooser. For the third slot the preview
        // gets all 3 images, starts at position 2, and shows the server's third image there.
        edit.findViewById(R.id.ivRight2).performClick();
        Intent preview = shadowOf(edit).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(3, preview.getStringArrayListExtra("stringImages").size());
        assertEquals(2, preview.getIntExtra("posPreview", -1));
        assertEquals(three.get(2).getImage(), preview.getStringArrayListExtra("stringImages").get(2));

        // Removing the second photo leaves two on the server, and the third slot's remove button
        // is hidden again.
        edit.findViewById(R.id.mRemoveRight1).performClick();
        Host.waitFor(() -> gallery(me).size() == 2 && edit.findViewById(R.id.mRemoveRight2).getVisibility() == View.GONE);
        // The id of the entry that was second in the earlier three-item list must no longer be on
        // the server.
        assertTrue(gallery(me).stream().noneMatch(g -> g.getId().equals(three.get(1).getId())));
    }
}
