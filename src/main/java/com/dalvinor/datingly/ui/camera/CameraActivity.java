/*
 * Takes a photo with CameraView, checks it and hands it back to the caller as a JPEG file under
 * PICTURE_DATA. After a capture the camera stops and Glide turns the bytes into a bitmap sized for
 * 450 by 360. On a new thread, evaluatePicture then grades brightness and, if the caller asked,
 * whether a face is present. A passing photo is saved and either returned at once or sent to
 * StickerActivity, whose edited file, or else the original, becomes the result. A failing photo is
 * saved and shown in PicturePreviewActivity with a reason, while this screen stays open.
 */
package com.dalvinor.datingly.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.FaceDetector;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class CameraActivity extends BaseActivity {
    /**
     * Codes that evaluatePicture puts in the first element of its pair.
     */
    public static final int OK_PICTURE = 0;
    public static final int DARK_PICTURE = 1;
    public static final int UNDETECTED_FACE = 2;
    public static final String PICTURE_DATA_ORIGINAL = "original_data";
    public static final String NAME_EXTRA_TO_RECOGNIZE_FACE = "necessaryFace";
    public static final String NAME_EXTRA_TO_ADD_STICKERS = "canAddStickers";
    public static final String NAME_EXTRA_FILE_PICTURE = "filePicture";
    public static String PICTURE_DATA = "picture_data";
    /**
     * Blocks a second capture until onPicture has received the first.
     */
    private boolean mCapturingPicture;
    private CameraView camera;
    private ImageView toggleCamera;
    private ProgressBar loading;
    private DisplayMessageClass displayMessageClass;
    /**
     * Request code matched in onActivityResult to recognise the sticker screen's answer.
     */
    private final int REQUEST_STICKER = 148;
    private boolean toRecognizeFace = false;
    private boolean canAddStickers = false;
    private File originalPictureTaken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_camera);
        loading = findViewById(R.id.loading);
        CameraLogger.setLogLevel(0);
        camera = findViewById(R.id.camera);
        camera.setLifecycleOwner(this);
        toggleCamera = findViewById(R.id.toggleCamera);
        toggleCamera.setOnClickListener(view -> capturePhoto());
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(CameraOptions options) {
            }

            @Override
            public void onPictureTaken(byte[] pictureData) {
                // Stops the preview while the photo is processed; onResume starts it again when
                // the activity comes back to the front.
                camera.stop();
                onPicture(pictureData);
            }

            @Override
            public void onVideoTaken(File video) {
                super.onVideoTaken(video);
            }
        });
        toRecognizeFace = getIntent().getBooleanExtra(NAME_EXTRA_TO_RECOGNIZE_FACE, false);
        // Stickers default to allowed, while the face check defaults to off.
        canAddStickers = getIntent().getBooleanExtra(NAME_EXTRA_TO_ADD_STICKERS, true);
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));
    }

    private void capturePhoto() {
        if (mCapturingPicture) return;
        mCapturingPicture = true;
        camera.capturePicture();
    }

    private void onPicture(byte[] jpeg) {
        toggleCamera.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.VISIBLE);
        mCapturingPicture = false;
        // Named before processing. It is null when the photos folder cannot be made, and
        // saveBitmapToFile then returns null as well.
        final File pictureTaken = createImageFile(this, displayMessageClass);
        // fromFuture blocks on the Glide future. subscribeOn puts that wait on a new thread,
        // together with evaluatePicture and its face detection, since the map precedes observeOn.
        // Only the result handling runs on the main thread.
        Observable.fromFuture(Glide.with(this).asBitmap().load(jpeg).apply(new RequestOptions().override(450, 360)).submit())
                .map(bitmap -> evaluatePicture(bitmap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(pair -> {
                    toggleCamera.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    if (pair.first == OK_PICTURE) {
                        Intent i = new Intent(CameraActivity.this, StickerActivity.class);
                        this.originalPictureTaken = saveBitmapToFile(pair.second, pictureTaken);
                        if (this.canAddStickers) {
                            // The saved file travels to StickerActivity; its answer arrives in
                            // onActivityResult under REQUEST_STICKER.
                            i.putExtra(NAME_EXTRA_FILE_PICTURE, this.originalPictureTaken);
                            startActivityForResult(i, REQUEST_STICKER);
                        } else {
                            // Here the intent only carries the result back to the caller;
                            // StickerActivity is not started.
                            i.putExtra(PICTURE_DATA, this.originalPictureTaken);
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        }
                    } else {
                        // The activity is not finished, so coming back from the preview resumes
                        // the camera for another try.
                        Intent i = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                        i.putExtra(NAME_EXTRA_FILE_PICTURE, saveBitmapToFile(pair.second, pictureTaken));
                        i.putExtra("text", getString(pair.first == UNDETECTED_FACE ? R.string.text_no_face : R.string.text_no_light));
                        this.startActivity(i);
                    }
                }, t -> {
                    toggleCamera.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                });
    }

    private Pair<Integer, Bitmap> evaluatePicture(Bitmap bitmap) {
        int brightness = evaluateBrightness(bitmap);
        // Threshold on the mean colour channel value from evaluateBrightness, which runs from 0 to
        // 255. A bitmap of 200 pixels or less on either side scores 0 and is always graded dark.
        if (brightness > 70) {
            if (toRecognizeFace) {
                // Face detection runs only when the caller asked for it through
                // NAME_EXTRA_TO_RECOGNIZE_FACE.
                boolean faceFound = recognizeFace(bitmap);
                return Pair.create(!faceFound ? UNDETECTED_FACE : OK_PICTURE, bitmap);
            } else {
                return Pair.create(OK_PICTURE, bitmap);
            }

        } else {
            return Pair.create(DARK_PICTURE, bitmap);
        }
    }

    private boolean recognizeFace(Bitmap bitmap) {
        // A detector is built for each check and released right after detecting.
        FaceDetector detector = new FaceDetector.Builder(this).build();
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
        SparseArray faces = detector.detect(frame);
        detector.release();
        return faces.size() > 0;
    }

    private int evaluateBrightness(Bitmap bitmap) {
        if (bitmap.getWidth() > 200 && bitmap.getHeight() > 200) {
            // Samples four pixels on the diagonal, from (50,50) to (200,200); the size check above
            // keeps (200,200) inside the bitmap.
            int R = Color.red(bitmap.getPixel(50, 50)) + Color.red(bitmap.getPixel(100, 100)) + Color.red(bitmap.getPixel(150, 150)) + Color.red(bitmap.getPixel(200, 200));
            int G = Color.green(bitmap.getPixel(50, 50)) + Color.green(bitmap.getPixel(100, 100)) + Color.green(bitmap.getPixel(150, 150)) + Color.green(bitmap.getPixel(200, 200));
            int B = Color.blue(bitmap.getPixel(50, 50)) + Color.blue(bitmap.getPixel(100, 100)) + Color.blue(bitmap.getPixel(150, 150)) + Color.blue(bitmap.getPixel(200, 200));
            // Twelve channel values are summed, so dividing by 12 gives their mean. Four pixels of
            // (90, 80, 70) give 360 + 320 + 280 = 960, and 960 / 12 = 80, which passes the
            // threshold of 70.
            int brightness = (R + G + B) / 12;
            Log.d("BRIGHTNESS", String.valueOf(brightness));
            return brightness;
        } else
            return 0;
    }

    public static File createImageFile(Context context, DisplayMessageClass displayMessageClass) {
        File directory = new File(context.getFilesDir(), "photos");
        // mkdirs returns false when the folder already exists, so isDirectory separates that case
        // from a real failure.
        if (!directory.mkdirs() && !directory.isDirectory()) {
            displayMessageClass.displayShortMessage("Unable to save file");
            return null;
        }

        // A millisecond timestamp gives captures made in different milliseconds distinct names.
        String timeStamp = "TMP_" + Calendar.getInstance().getTimeInMillis();
        String imageFileName = timeStamp + ".jpeg";
        return new File(directory, imageFileName);
    }

    /**
     * Writes the bitmap as a JPEG at quality 70. Any exception, including one from a null file,
     * makes it return null.
     */
    public File saveBitmapToFile(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves the activity open on the camera.
        if (requestCode == REQUEST_STICKER && resultCode == RESULT_OK) {
            File file = null;
            if (data != null) {
                file = (File) data.getSerializableExtra("editedFile");
            }
            Intent i = new Intent();
            // Falls back to the unedited photo when the sticker screen sends no "editedFile".
            i.putExtra(PICTURE_DATA, file == null ? originalPictureTaken : file);
            setResult(Activity.RESULT_OK, i);
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera.start();
    }

    @Override
    protected void onPause() {
        // The camera is stopped before the superclass pause, matching the start in onResume.
        camera.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The camera is released before the superclass tears the activity down.
        camera.destroy();
        super.onDestroy();
    }
}
