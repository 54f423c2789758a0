/*
 * Keeps one overlay view per added sticker in stickerViews, keyed by the StickerItem the adapter
 * hands back, so the same item object later passed to removeItem finds its view. At most one
 * filter view exists at a time, because onItemSelected removes the current one before adding
 * another. The photo container draws its children in the order they were added, and finishEditing
 * renders that container as it stands into a JPEG, so what the user sees is what gets saved.
 */
package com.dalvinor.datingly.ui.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.face_filter.AdapterFaceFilter;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.utils.DisplayMessageClass;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Decorates a photo with stickers and one face filter. A tapped sticker is laid over the centre of
 * the photo and a second tap takes it off; a face filter covers the photo. Done returns the
 * decorated photo as a new file under "editedFile", or no file when nothing was added.
 */
public class StickerActivity extends BaseActivity implements AdapterSticker.OnClickItem,
        AdapterFaceFilter.ItemSelectedListener {
    private FrameLayout mContainerPhoto;
    private RecyclerView recyclerViewFilters;
    /**
     * The current filter overlay, or null when none is shown; finishEditing also reads it to
     * decide whether anything was added.
     */
    private ImageView filterView;
    private AdapterSticker adapterSticker;
    private DisplayMessageClass displayMessageClass;
    /**
     * StickerItem does not override equals or hashCode, so entries are matched by object identity.
     */
    private final Map<StickerItem, ImageView> stickerViews = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        mContainerPhoto = findViewById(R.id.mContainerPhoto);
        ImageView mImage = findViewById(R.id.mImage);
        RecyclerView recyclerViewStickers = findViewById(R.id.recyclerView);
        recyclerViewFilters = findViewById(R.id.recyclerViewTop);
        Button mFinish = findViewById(R.id.mFinish);
        findViewById(R.id.mClose).setOnClickListener(v -> onBackPressed());
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));

        File picture = (File) getIntent().getSerializableExtra(CameraActivity.NAME_EXTRA_FILE_PICTURE);
        mImage.setImageBitmap(BitmapFactory.decodeFile(picture.getAbsolutePath()));

        adapterSticker = new AdapterSticker(this);
        adapterSticker.setOnClickItem(this);
        recyclerViewStickers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewStickers.setAdapter(adapterSticker);

        recyclerViewFilters.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewFilters.setAdapter(new AdapterFaceFilter(this));

        mFinish.setOnClickListener(v -> finishEditing());
    }

    @Override
    public void onClickItem(StickerItem item) {
        // Stickers are square, a third of the container's shorter side: a 1080 by 1350 container
        // gives 360 pixels. The container must already be laid out, or the size is 0.
        int size = Math.min(mContainerPhoto.getWidth(), mContainerPhoto.getHeight()) / 3;
        ImageView sticker = new ImageView(this);
        sticker.setImageBitmap(AdapterSticker.decodeSampledBitmapFromResource(getResources(), item.getResId(), size, size));
        // Added as the last child, so it is drawn centred over the photo and over everything added
        // before it.
        mContainerPhoto.addView(sticker, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        stickerViews.put(item, sticker);
    }

    @Override
    public void removeItem(StickerItem item) {
        // Removing from the map both drops the entry and yields the view to take off the
        // container.
        mContainerPhoto.removeView(stickerViews.remove(item));
    }

    /**
     * Position 0 is the empty filter and takes the current one off. Any other filter is drawn with
     * the picture its list item shows.
     */
    @Override
    public void onItemSelected(int position) {
        if (filterView != null) {
            mContainerPhoto.removeView(filterView);
            filterView = null;
        }
        // The old filter is already gone at this point, so position 0 leaves the photo with no
        // filter.
        if (position <= 0) return;
        RecyclerView.ViewHolder holder = recyclerViewFilters.findViewHolderForAdapterPosition(position);
        ImageView ivFilter = holder.itemView.findViewById(R.id.ivFilter);
        filterView = new ImageView(this);
        filterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A drawable has one host view, so a new instance made from its constant state is shown
        // here and the list item keeps its own.
        filterView.setImageDrawable(ivFilter.getDrawable().getConstantState().newDrawable(getResources()));
        mContainerPhoto.addView(filterView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void finishEditing() {
        Intent data = new Intent();
        if (adapterSticker.getStickersAddedQty() > 0 || filterView != null) {
            // The photo with everything laid over it is drawn as it is shown.
            Bitmap bitmap = Bitmap.createBitmap(mContainerPhoto.getWidth(), mContainerPhoto.getHeight(), Bitmap.Config.ARGB_8888);
            // The bitmap has the container's current size and ARGB_8888 pixels; draw paints the
            // photo and then each overlay in child order.
            mContainerPhoto.draw(new Canvas(bitmap));
            File editedFile = CameraActivity.createImageFile(this, displayMessageClass);
            try (FileOutputStream out = new FileOutputStream(editedFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            } catch (Exception e) {
                displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                // On a failed write the screen stays open with no result, so Done can be tapped
                // again.
                return;
            }
            data.putExtra("editedFile", editedFile);
        }
        // The result is RESULT_OK either way; only the presence of "editedFile" tells the caller
        // that a new file was made.
        setResult(RESULT_OK, data);
        finish();
    }
}
