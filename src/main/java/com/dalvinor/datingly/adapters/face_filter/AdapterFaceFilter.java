/*
 * Shows a fixed list of drawable filter thumbnails in a RecyclerView and reports a tapped
 * thumbnail's adapter position to the listener passed to the constructor. Each bind decodes its
 * drawable downsampled to about 100x100 pixels, using a bounds-only decode followed by a
 * power-of-two sample size from calculateInSampleSize. Position 0 is bound like the rest but its
 * image is hidden.
 */
package com.dalvinor.datingly.adapters.face_filter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvinor.datingly.R;

public class AdapterFaceFilter extends RecyclerView.Adapter<AdapterFaceFilter.FilterHolder> {

    /**
     * The array order defines the positions the listener receives, and the entry at index 0 is the
     * one whose image is hidden.
     */
    private Integer[] filters = {
            R.drawable.filter_empty, R.drawable.filter_snap, R.drawable.filter_hair,
            R.drawable.filter_dog2, R.drawable.ic_filter_party, R.drawable.ic_filter_party2,
            R.drawable.ic_filter_part3, R.drawable.ic_filter_girly_glasses, R.drawable.ic_filter_girly_glasses_2,
            R.drawable.ic_filter_girly_glasses_3, R.drawable.ic_filter_girly_glasses_4, R.drawable.ic_filter_bdsm,
            R.drawable.ic_filetr_lace_mask, R.drawable.ic_filter_bdsm_black_m, R.drawable.ic_filter_carnival4,
            R.drawable.ic_filter_mask_bdsm, R.drawable.ic_filter_carnival3, R.drawable.ic_filter_carnival,
            R.drawable.ic_filter_carnival5, R.drawable.ic_filter_lace_mask2
    };

    private ItemSelectedListener itemSelectedListener;

    public AdapterFaceFilter(@NonNull ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new FilterHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_face_filter, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder filterHolder, int i) {
        // The decode runs on every bind, including for recycled holders, so scrolling decodes the
        // drawable again each time.
        filterHolder.ivFilter.setImageBitmap(decodeSampledBitmapFromResource
                (filterHolder.itemView.getResources(), filters[i], 100, 100));
        // INVISIBLE rather than GONE keeps the first cell's space, so the other thumbnails keep
        // their positions.
        filterHolder.ivFilter.setVisibility(i == 0 ? View.INVISIBLE: View.VISIBLE);
        // The position is read when the tap happens instead of capturing i, so it stays current if
        // items shift after binding; RecyclerView.NO_POSITION (-1) is possible while a layout is
        // pending.
        filterHolder.ivFilter.setOnClickListener(v -> itemSelectedListener.onItemSelected(filterHolder.getAdapterPosition()));
    }

    /**
     * Decodes a drawable resource downsampled to roughly the requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {

        // The first pass only fills outWidth and outHeight and returns no bitmap, so the image's
        // size is known before any pixel memory is allocated.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // With outWidth and outHeight set, the second decode applies the computed divisor to both
        // dimensions.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Example: an 800x600 source with a 100x100 request gives halves 400x300, the factor doubles
     * to 2 and then to 4, and stops when 400/4 = 100 is no longer greater than 100, giving a
     * 200x150 bitmap.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that already fits in both dimensions keeps a factor of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubling stops as soon as either halved dimension would no longer exceed its
            // request, so the decoded bitmap stays at or above the requested width and height.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    /**
     * Looks up the ImageView once per holder so that binding does not search the view tree again.
     */
    class FilterHolder extends RecyclerView.ViewHolder {
        ImageView ivFilter;

        FilterHolder(@NonNull View itemView) {
            super(itemView);
            ivFilter = (ImageView) itemView.findViewById(R.id.ivFilter);
        }
    }

    /**
     * Receives the adapter position of the tapped thumbnail, which indexes the filters array.
     */
    public interface ItemSelectedListener{
        void onItemSelected(int position);
    }
}
