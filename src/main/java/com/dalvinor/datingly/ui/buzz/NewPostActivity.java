/*
 * Builds a new post from a text description and a grid of photos, uploads it, and returns the
 * created post to the caller. The grid's add-photo click asks for camera and storage permissions
 * and then shows a dialog for choosing the photo source. The chosen image comes back through
 * onActivityResult. Most images are sent to a UCrop crop at 47:58, and the cropped file is
 * appended to photoList, which the adapter shares by reference. The post button checks for a
 * photo, for text, and (for non-VIP users) for allowed words before addPost sends a multipart
 * request, whose subscription onDestroy disposes.
 */
package com.dalvinor.datingly.ui.buzz;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterNewPost;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.Post;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.services.MultimediaBService;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.ui.dialogs.OneOptionDialog;
import com.dalvinor.datingly.ui.messenger.ChatMessengerActivity;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.SpacesItemDecoration;
import com.dalvinor.datingly.utils.UtilImage;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Serves as both the adapter's add-photo listener and the source dialog's option listener, so both
 * callbacks land in this activity.
 */
public class NewPostActivity extends BaseActivity implements AdapterNewPost.OnClickNewPost, OneOptionDialog.OnClickOption {
    private RecyclerView recyclerView;
    private AdapterNewPost adapter;
    private EditText etPost;
    /**
     * Destination of the crop in progress: a timestamped JPEG in the app's private files
     * directory, given a new name for each crop.
     */
    private File fileCrop;
    /**
     * Created in initAdapter and handed to AdapterNewPost, so adding a file here and calling
     * notifyDataSetChanged is what shows it in the grid; it is also the list that addPost uploads.
     */
    private List<File> photoList;
    ImageView mOption;
    private ProgressBar mLoading;
    /**
     * Holds the upload subscription so that onDestroy can cancel it before its callbacks touch the
     * views of a finished activity.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);

        TextView title               = findViewById(R.id.mTitle);
        mOption                      = findViewById(R.id.mOption);
        mLoading                     = findViewById(R.id.mLoading);
        etPost                       = findViewById(R.id.etPost);
        // Tapping the title leaves without a post, so the caller receives RESULT_CANCELED.
        title.setOnClickListener( v -> {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        });
        mOption.setOnClickListener(v ->{
            // Checks run in order. With no photo a message is shown; with empty text the field
            // gets an error. Otherwise VIP users post directly, while other users must first pass
            // User.isValidText.
            if (photoList.size() == 0)
            {
                new DisplayMessageClass("You need a photo to post.",findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink)).displayShortMessage();
            }else if(!etPost.getText().toString().isEmpty()){
                if (SharedPreferencesManager.getIsVip(NewPostActivity.this))
                {
                    addPost(SharedPreferencesManager.getUser(this).getAccessToken(), etPost.getText().toString(),photoList);
                }else{
                    if (User.isValidText(etPost.getText().toString(), NewPostActivity.this))
                    {
                        addPost(SharedPreferencesManager.getUser(this).getAccessToken(), etPost.getText().toString(),photoList);
                    }else
                    {
                        etPost.setError(getString(R.string.text_restricted_words));
                    }
                }

            }else{
                etPost.setError(getString(R.string.alert_empty_field));
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        // Must run after recyclerView is found, because initAdapter attaches the adapter and
        // layout to it; it also creates photoList, which the post button reads.
        initAdapter();
    }

    private void addPost(String accessToken, String description, List<File> photoList)
    {
        // Hides and disables the grid and the post button during the upload, so the post cannot be
        // sent twice.
        showLoading(true);
        Map<String, RequestBody> newPostRequest = new HashMap<>();
        newPostRequest.put("access_token", MultimediaBService.createRequestBody(accessToken));
        newPostRequest.put("description", MultimediaBService.createRequestBody(description));

        List<MultipartBody.Part> files = new ArrayList<>();
        // Each photo becomes its own form part named by its 1-based position, so three photos are
        // sent as img_1, img_2 and img_3, each carrying its file name.
        for (int i=0; i<photoList.size();i++)
        {
            files.add(MultipartBody.Part.createFormData("img_" + (i + 1), photoList.get(i).getName(), MultimediaBService.createRequestBody(photoList.get(i))));
        }
        MultipartBody.Part[] fileParts = new MultipartBody.Part[files.size()];
        files.toArray(fileParts);

        // The request runs on a new thread and both outcomes come back on the main thread, where
        // the loading state is cleared before the result message is shown.
        mCompositeDisposable.add(MultimediaBService.MultimediaService.getClient().addPost(newPostRequest, fileParts).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(post-> {
                    showLoading(false);
                    postResponse(getString(R.string.text_post_added_successfully), post);
                },error->{
                    showLoading(false);
                    postResponse(getString(R.string.text_post_not_added),null);
                }));
    }

    /**
     * A null post means the upload failed: the message is shown and the screen stays open so the
     * user can try again. Otherwise the post is returned under "newPost" with RESULT_OK and the
     * activity closes.
     */
    private void postResponse(String message, Post post)
    {
        new DisplayMessageClass(message,findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink)).displayShortMessage();
        if (post != null)
        {
            Intent intent = new Intent();
            intent.putExtra("newPost", post);
            this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void initAdapter()
    {
        photoList = new ArrayList<>();
        adapter = new AdapterNewPost(this, photoList, this);
        recyclerView.setAdapter(adapter);
        // Lays the photos out three per row, with even spacing from SpacesItemDecoration.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_min_between_views);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacing));
    }

    @Override
    public void onClickAddPhoto(int position) {
        // The source dialog opens only when all three permissions are granted; a denial is only
        // logged, and the clicked position is not used.
        new RxPermissions(NewPostActivity.this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        OneOptionDialog.newInstance(
                                null,
                                OneOptionDialog.getProfileOptionArrayList(R.array.optionsPhoto, Objects.requireNonNull(NewPostActivity.this)),
                                null, this).show(getSupportFragmentManager(), OneOptionDialog.getTagXml());
                    } else {
                        Log.e("Permissions denied", "ProfileFragment. Profile Picture.");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==UCrop.RESULT_ERROR)//error en obtencion de la imagen en el eresultado que se ingresa
            handleCropError(data);

        if (resultCode == RESULT_OK)
        {
            // The crop result names its output file, the fileCrop set before the crop started, so
            // it is found even when the screen was recreated meanwhile.
            if (requestCode == UCrop.REQUEST_CROP)
            {
                // UCrop.getOutput gives the crop destination URI, whose path is wrapped as a File
                // and appended to the end of the grid.
                photoList.add(new File(UCrop.getOutput(data).getPath()));
                adapter.notifyDataSetChanged();
                return;
            }

            try
            {
                File file;
                // Gallery picks are resolved to a file path; GIFs are added as they are and skip
                // the crop, while other images fall through to cropping.
                if (requestCode == UtilImage.REQUEST_IMAGE_FROM_GALLERY)
                {
                    String realPath = ChatMessengerActivity.getRealPathFromURI(this, data.getData());
                    if (realPath.endsWith(".gif")){
                        photoList.add(new File(realPath));
                        adapter.notifyDataSetChanged();
                        return;
                    }else{
                        file = new File(realPath);
                    }
                }else
                    file = UtilImage.getFileOnResult(requestCode, data, this, getString(R.string.app_name), null);

                // Any other request code is turned into a file by UtilImage.getFileOnResult. The
                // crop output then goes to a new timestamped name, which the REQUEST_CROP branch
                // above receives back.
                fileCrop =   new File(getFilesDir(), "TMP_" + Calendar.getInstance().getTimeInMillis() +".jpeg");
                UCrop uCrop = UCrop.of(Uri.fromFile(file),Uri.fromFile(fileCrop));
                uCrop.withAspectRatio(47, 58); // ajustes de aspecto de la imagen RECTANGULAR
                UCrop.Options options = new UCrop.Options();
                // Hides UCrop's bottom control bar; the ratio stays fixed by withAspectRatio.
                options.setHideBottomControls(true);
                uCrop.withOptions(options);
                uCrop.start(this); // se obtiene el eresultado de la imagen en encuadrada

            }catch (Throwable e)
            {
                // A failure while resolving the file or starting the crop is only logged: no photo
                // is added and the user sees no message.
                Log.e(NewPostActivity.class.getSimpleName().toUpperCase(), e.getMessage());
            }
        }
    }

    /**
     * Logs UCrop's error and shows it as a long toast; nothing is shown when the result carries no
     * error.
     */
    private void handleCropError(@NonNull Intent data)
    {
        //manejador de errores cuando ocurrios errores
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null)
        {
            Log.e(NewPostActivity.class.getSimpleName().toUpperCase(), "handleCropError: ", cropError);
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Switches between the spinner and the editable screen. INVISIBLE keeps the views' space in
     * the layout, and disabling them makes taps during the upload do nothing.
     */
    public void showLoading(boolean show) {
        if (show) {
            mLoading.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            mOption.setVisibility(View.INVISIBLE);
        } else {
            mLoading.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            mOption.setVisibility(View.VISIBLE);
        }
        recyclerView.setEnabled(!show);
        mOption.setEnabled(!show);
    }

    /**
     * Builds the name TMP_<millis>.jpeg under parent without creating the file on disk, so two
     * calls in the same millisecond give the same name.
     */
    public File createImageFile(File parent) {
        String imageFileName = "TMP_" + Calendar.getInstance().getTimeInMillis() + ".jpeg";
        return new File(parent, imageFileName);
    }

    /**
     * Shrinks an image file in place. A bounds-only decode reads its size, a power-of-two sample
     * factor is chosen, and the image is decoded at that factor and written back over the same
     * file as JPEG at quality 70. Any exception returns null.
     */
    public File saveBitmapToFile(File file){
        try {

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            // Factor de escala de la imagen
            option.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, option);
            inputStream.close();

            //bitmap final
            Bitmap selectedBitmap = null;

            //Tamaño nuevo
            final int REQUIRED_SIZE=75;

            //encuentra la escala correcta
            int scale = 1;
            // Doubles scale while both halved dimensions stay at least 75. For a measured 1200x800
            // the loop goes 1, 2, 4, 8 and stops because 800/8/2 is 50.
            while (option.outWidth / scale / 2 >= REQUIRED_SIZE && option.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            //ahora que tenemos nuestro tamaño de escala ya podemos obtener la imagen en el nuevo tamaño
            BitmapFactory.Options option2 = new BitmapFactory.Options();
            option2.inSampleSize = scale;
            inputStream = new FileInputStream(file);
            selectedBitmap = BitmapFactory.decodeStream(inputStream, null, option2);
            inputStream.close();

            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);

            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
            outputStream.flush();
            outputStream.close();

            return file;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Writes the given bitmap to file as JPEG at quality 70 and returns the same file, or null if
     * opening, writing or closing throws.
     */
    public File saveBitmapToFile(Bitmap bitmap, File file){
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();
            return file;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Override
    public void onClickOption(String option, String tag, DialogFragment dialog) {
        // The dialog is closed first, then the chosen option text and this activity are passed to
        // UtilImage.onClickAddPhoto.
        dialog.dismiss();

        UtilImage.onClickAddPhoto(option, this, null, this);
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels a running upload, so its callbacks never run on a destroyed activity.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
        super.onDestroy();
    }
}
