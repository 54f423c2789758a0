/*
 * Robolectric tests drive the photo-taking screens from capture to result. Each camera test writes
 * a picture file, names it in a system property and may set a face count in another, then starts
 * CameraActivity with face-check and sticker extras and clicks the capture button. Because the
 * outcome arrives after the click, tests wait on Host.waitFor for the activity to finish or launch
 * its next screen before reading results through shadows. StickerActivity and
 * PicturePreviewActivity are also started on their own with a picture file extra.
 */
package com.dalvinor.datingly.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both properties are process-wide, so they are cleared after every test to keep one test's
     * picture or face count from reaching the next.
     */
    @After
    public void clearDevices() {
        System.clearProperty("datingly.camera.picture");
        System.clearProperty("datingly.vision.faces");
    }

    /** The camera's picture: a JPEG of one grey level, named to the camera stand-in. */
    private File cameraSees(int grey) throws IOException {
        // A 640x480 frame gives a known size for the scaling check in the first test.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A single grey level sets the brightness: the tests use 200 for a well-lit picture and 30
        // for a dark one.
        bitmap.eraseColor(Color.rgb(grey, grey, grey));
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Capture reads its picture from the path in this property, so a test's later cameraSees
        // call replaces the picture for the activities it starts after that.
        System.setProperty("datingly.camera.picture", file.getAbsolutePath());
        return file;
    }

    /**
     * setup() runs the full lifecycle before the click. This method returns right after the click,
     * so callers must wait for the outcome.
     */
    private CameraActivity capture(boolean necessaryFace, boolean canAddStickers) {
        Intent intent = new Intent().putExtra(CameraActivity.NAME_EXTRA_TO_RECOGNIZE_FACE, necessaryFace)
                .putExtra(CameraActivity.NAME_EXTRA_TO_ADD_STICKERS, canAddStickers);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        activity.findViewById(R.id.toggleCamera).performClick();
        return activity;
    }

    @Test
    public void brightPhotoWithFaceIsReturnedAtOnce() throws IOException {
        cameraSees(200);
        System.setProperty("datingly.vision.faces", "1");
        CameraActivity activity = capture(true, false);
        // The result is set only after the click has been handled, so reading it before the
        // activity finishes would see no result.
        Host.waitFor(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        File picture = (File) shadow.getResultIntent().getSerializableExtra(CameraActivity.PICTURE_DATA);
        assertTrue(picture.length() > 0);
        // Accepted photos are written to the "photos" folder under the app's files directory, not
        // returned in place.
        assertEquals(new File(activity.getFilesDir(), "photos"), picture.getParentFile());
        // Scaled from 640x480 to cover 450x360.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getAbsolutePath(), bounds);
        // To cover 450x360 the scale is the larger of 450/640 = 0.703 and 360/480 = 0.75. That
        // gives 640*0.75 by 480*0.75 = 480x360.
        assertEquals("480x360", bounds.outWidth + "x" + bounds.outHeight);
    }

    @Test
    public void darkOrFacelessPhotoOpensPreviewWithReason() throws IOException {
        // Grey 30 with one face is still refused, which shows the lighting check rejects the
        // picture even though a face is present.
        cameraSees(30);
        System.setProperty("datingly.vision.faces", "1");
        CameraActivity dark = capture(true, false);
        Host.waitFor(() -> shadowOf(dark).peekNextStartedActivity() != null);
        Intent preview = shadowOf(dark).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(dark.getString(R.string.text_no_light), preview.getStringExtra("text"));
        // The refused picture is passed on as a real file so the preview can show it.
        assertTrue(((File) preview.getSerializableExtra(CameraActivity.NAME_EXTRA_FILE_PICTURE)).isFile());

        cameraSees(200);
        // Bright but with zero faces, so only the face check can refuse it.
        System.setProperty("datingly.vision.faces", "0");
        CameraActivity faceless = capture(true, false);
        Host.waitFor(() -> shadowOf(faceless).peekNextStartedActivity() != null);
        preview = shadowOf(faceless).getNextStartedActivity();
        assertEquals(faceless.getString(R.string.text_no_face), preview.getStringExtra("text"));

        // Without the face check the same picture passes.
        CameraActivity noCheck = capture(false, false);
        // This reuses the bright, faceless picture and the zero face count set above.
        Host.waitFor(noCheck::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(noCheck).getResultCode());
    }

    @Test
    public void unreadablePictureAsksToTryAgain() throws IOException {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a picture".getBytes());
        }
        System.setProperty("datingly.camera.picture", file.getAbsolutePath());
        // As on a phone, bytes that are no picture decode to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        CameraActivity activity = capture(false, false);
        Host.waitFor(() -> Host.screenText(activity).contains(activity.getString(R.string.error_try_again)));
        // After the failure the capture button is shown again and the loading view hidden, so the
        // user can retry.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toggleCamera).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void acceptedPhotoGoesThroughStickersAndComesBackEdited() throws IOException {
        cameraSees(200);
        CameraActivity activity = capture(false, true);
        // With the face check off and stickers on, an accepted photo is sent to StickerActivity
        // for a result instead of being returned.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sticker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StickerActivity.class.getName(), sticker.intent.getComponent().getClassName());
        File original = (File) sticker.intent.getSerializableExtra(CameraActivity.NAME_EXTRA_FILE_PICTURE);
        assertTrue(original.isFile());

        File edited = new File(activity.getFilesDir(), "edited.jpeg");
        // The edited file is never created. The assertions below only check that the camera passes
        // the sticker screen's file back unchanged as its own result.
        shadowOf(activity).receiveResult(sticker.intent, Activity.RESULT_OK, new Intent().putExtra("editedFile", edited));
        assertTrue(activity.isFinishing());
        assertEquals(edited, shadowOf(activity).getResultIntent().getSerializableExtra(CameraActivity.PICTURE_DATA));
    }

    @Test
    public void stickersAndFaceFilterAreLaidOverThePhoto() throws IOException {
        File photo = cameraSees(200);
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class,
                new Intent().putExtra(CameraActivity.NAME_EXTRA_FILE_PICTURE, photo)).setup().get();
        FrameLayout container = activity.findViewById(R.id.mContainerPhoto);
        RecyclerView stickers = activity.findViewById(R.id.recyclerView);
        RecyclerView filters = activity.findViewById(R.id.recyclerViewTop);
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.mImage)).getDrawable());
        // At first the container holds only the photo view.
        assertEquals(1, container.getChildCount());

        // Tapping the same sticker twice toggles it: the first tap adds an overlay and the second
        // removes it.
        stickers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mImage).performClick();
        assertEquals(2, container.getChildCount());
        stickers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mImage).performClick();
        assertEquals(1, container.getChildCount());

        // Picking the filter at position 1 adds one overlay to the photo.
        filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivFilter).performClick();
        assertEquals(2, container.getChildCount());

        activity.findViewById(R.id.mFinish).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A non-empty edited file shows that finishing writes the composed picture to disk.
        assertTrue(((File) shadowOf(activity).getResultIntent().getSerializableExtra("editedFile")).length() > 0);
    }

    @Test
    public void previewShowsRefusedPhotoAndReasonAndGoesBack() throws IOException {
        File photo = cameraSees(30);
        PicturePreviewActivity activity = Robolectric.buildActivity(PicturePreviewActivity.class,
                new Intent().putExtra(CameraActivity.NAME_EXTRA_FILE_PICTURE, photo).putExtra("text", "Too dark"))
                .setup().get();
        // The reason passed in the "text" extra is shown on screen next to the refused photo.
        assertTrue(Host.screenText(activity).contains("Too dark"));
        // This button only closes the preview, leaving the camera screen beneath it.
        activity.findViewById(R.id.btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
