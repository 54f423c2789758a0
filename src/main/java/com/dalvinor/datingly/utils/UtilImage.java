/*
 * Image helpers for adding photos. They start the selfie, camera or gallery activity, turn the
 * result into a Bitmap or a JPEG file, and encode bitmaps as Base64 data URIs. The three request
 * codes tie the flow together: a caller starts a pick with onClickAddPhoto, filters
 * onActivityResult with isRequestCode, and reads the image with getImageOnResult. Further helpers
 * detect faces, compare drawables and resolve a content URI to a path.
 */
package com.dalvinor.datingly.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.dalvinor.datingly.ui.camera.CameraActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class UtilImage {

    /**
     * These two are not final, so getImageOnResult compares request codes with if instead of
     * switch. All three codes must stay distinct for a result to be routed correctly.
     */
    public static int REQUEST_IMAGE_CAPTURE = 1;
    public static int REQUEST_IMAGE_FROM_GALLERY = 2;
    public static final int REQUEST_CODE_CAMERA = 123;

    /**
     * Runs the Play Services face detector with default settings. At least one detected face
     * counts as valid. A null bitmap is rejected before any detector is built.
     */
    public static boolean isValidFaceImage(Context context, Bitmap bitmap) {
        if (bitmap == null) return false;
        FaceDetector detector = new FaceDetector.Builder(context).build();
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
        SparseArray<Face> faces = detector.detect(frame);
        return faces.size() > 0;
    }

    /**
     * Both drawables must be non-null. When the constant states differ or are missing, both
     * drawables are rendered with getBitmap and compared pixel by pixel with sameAs, which also
     * requires equal sizes.
     */
    public static boolean areDrawablesIdentical(Drawable drawableA, Drawable drawableB) {
        Drawable.ConstantState stateA = drawableA.getConstantState();
        Drawable.ConstantState stateB = drawableB.getConstantState();
        // If the constant state is identical, they are using the same drawable resource.
        // However, the opposite is not necessarily true.
        return (stateA != null && stateB != null && stateA.equals(stateB))
                || getBitmap(drawableA).sameAs(getBitmap(drawableB));
    }

    /**
     * A BitmapDrawable yields its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size, and the bounds set on the drawable remain after the call. For
     * example, a drawable reporting -1 by -1 becomes a 1 by 1 bitmap.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        Bitmap result;
        if (drawable instanceof BitmapDrawable) {
            result = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Some drawables have no intrinsic width - e.g. solid colours.
            if (width <= 0) {
                width = 1;
            }
            if (height <= 0) {
                height = 1;
            }
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return result;
    }

    /**
     * Compresses to JPEG at quality 70 and prepends a data URI header. Base64.DEFAULT inserts line
     * breaks into the text. A null bitmap gives null.
     */
    public static String encodeTobase64(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        String dataUriPrefix = "data:image/jpeg;base64,";
        String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        return dataUriPrefix + base64;
    }

    /**
     * Expects bare Base64, so strip the data URI header that encodeTobase64 adds before passing
     * its output here. decodeByteArray returns null when the bytes are not an image.
     */
    public static Bitmap decodeBase64(String encodedString) {
        byte[] bytes = Base64.decode(encodedString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Keeps the input order, and a null bitmap becomes a null entry.
     */
    public static List<String> photoListToBase64(List<Bitmap> photos) {
        List<String> result = new ArrayList<String>();

        for (int i = 0; i < photos.size(); i++) {
            result.add(encodeTobase64(photos.get(i)));
        }

        return result;
    }

    /**
     * item must exactly equal one of the three English labels; otherwise only an error is logged.
     * The result goes to the fragment's onActivityResult when fragment is non-null, and to the
     * activity's otherwise.
     */
    public static void onClickAddPhoto(String item, Context context, Fragment fragment, Activity activity) {
        switch (item) {
            case "Take selfie": {
                Intent intent = new Intent(context, CameraActivity.class);
                if (fragment == null) {
                    activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    fragment.startActivityForResult(intent, REQUEST_CODE_CAMERA);
                }
                break;
            }
            case "Take picture": {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(Objects.requireNonNull(context).getPackageManager()) != null) {
                    if (fragment == null) {
                        activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    } else {
                        fragment.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
                break;
            }
            case "Select picture": {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                if (fragment == null) {
                    activity.startActivityForResult(intent, REQUEST_IMAGE_FROM_GALLERY);
                } else {
                    fragment.startActivityForResult(intent, REQUEST_IMAGE_FROM_GALLERY);
                }
                break;
            }
            default:
                Log.e("Option not found", "Profile fragment. Click add photo.");
        }
    }

    public static boolean isRequestCode(int requestCode) {
        return requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_FROM_GALLERY;
    }

    /**
     * data must be non-null for all three codes. A selfie is decoded from the File extra that
     * CameraActivity returns, and a camera capture yields the small bitmap in the data extra. A
     * gallery pick returns null immediately and delivers the bitmap later to photoLoader with
     * FROM_GALLERY. Without a loader, the gallery image is never loaded.
     */
    public static Bitmap getImageOnResult(int requestCode, Intent data, Context context, PhotoLoader photoLoader) {
        Bitmap bitmap = null;

        if (requestCode == REQUEST_CODE_CAMERA) {
            File file = (File) data.getSerializableExtra(CameraActivity.PICTURE_DATA);
            String imagePath = file.getAbsolutePath();
            bitmap = BitmapFactory.decodeFile(imagePath);
        }

        if (requestCode == REQUEST_IMAGE_FROM_GALLERY) {
            Uri uri = data.getData();
            if (photoLoader == null) return bitmap;
            Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            photoLoader.load(resource, PhotoLoader.FROM_GALLERY);
                        }
                    });
        }

        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            bitmap = (Bitmap) data.getExtras().get("data");
        }

        return bitmap;
    }

    /**
     * For a gallery pick the image arrives only through loader, so this returns null. Otherwise
     * the bitmap is written out by bitmapToFile.
     */
    public static File getFileOnResult(int requestCode, Intent data, Context context, String prefix, PhotoLoader loader) {
        Bitmap image = getImageOnResult(requestCode, data, context, loader);
        return bitmapToFile(image, context, prefix);
    }

    /**
     * Writes a JPEG at quality 70 to the app's private files directory, named as the prefix, the
     * current time in milliseconds and .jpg. A write failure is only logged, and the File is
     * returned anyway, possibly missing or incomplete.
     */
    public static File bitmapToFile(Bitmap image, Context context, String prefixFileName) {
        if (image == null) return null;

        File filesDir = context.getFilesDir();

        File imageFile = new File(filesDir, prefixFileName + Calendar.getInstance().getTimeInMillis() + ".jpg");
        try {
            OutputStream outStream;
            outStream = new FileOutputStream(imageFile);
            image.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            Log.e("bitmap to file", e.getMessage());
        }
        return imageFile;
    }

    /**
     * Reads the MediaStore DATA column of the first row, and returns null when the resolver gives
     * no cursor.
     */
    public static String getPath(Uri uri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

}
