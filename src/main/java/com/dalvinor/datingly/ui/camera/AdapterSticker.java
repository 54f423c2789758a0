/*
 * Shows a fixed set of sticker drawables as thumbnails, each of which toggles between added and
 * not added when tapped. A tap flips the item's flag and moves the added count up or down by one.
 * It then tells the registered OnClickItem, calling onClickItem when adding and removeItem when
 * removing, and shows or hides the close marker. Thumbnails are decoded at a reduced sample size
 * aimed at about 100 by 100 pixels through the two static helpers.
 */
package com.dalvinor.datingly.ui.camera;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class AdapterSticker extends RecyclerView.Adapter<AdapterSticker.ViewHolder> {
    /**
     * The order here fixes each sticker's position in the list.
     */
    private Integer[] filters = {
            R.drawable.filter_snap,
            R.drawable.filter_hair,
            R.drawable.filter_dog,
            R.drawable.ic_filter_party,
            R.drawable.ic_filter_party2,
            R.drawable.ic_filter_part3,
            R.drawable.ic_filter_girly_glasses,
            R.drawable.ic_filter_girly_glasses_2,
            R.drawable.ic_filter_girly_glasses_3,
            R.drawable.ic_filter_girly_glasses_4,
            R.drawable.ic_filter_japanese,
            R.drawable.ic_filter_bdsm,
            R.drawable.ic_filetr_lace_mask,
            R.drawable.ic_filter_bdsm_black_m,
            R.drawable.ic_filter_carnival4,
            R.drawable.ic_filter_mask_bdsm,
            R.drawable.ic_filter_carnival3,
            R.drawable.ic_filter_carnival,
            R.drawable.ic_filter_carnival5,
            R.drawable.ic_filter_lace_mask2
    };
    private List<StickerItem> itemsStickers = new ArrayList<>();
    private OnClickItem onClickItem;
    /**
     * Number of stickers currently flagged as added; only the tap handler changes it, by one step
     * per tap.
     */
    private int stickersAddedQty = 0;

    public interface OnClickItem {
        void onClickItem(StickerItem item);

        void removeItem(StickerItem item);
    }

    public AdapterSticker(Context context) {
        // Each drawable starts as a StickerItem that is not yet added.
        for (Integer filter : filters) {
            itemsStickers.add(new StickerItem(false, filter));
        }
    }

    public int getStickersAddedQty() {
        return stickersAddedQty;
    }

    /**
     * Must be set before the first tap, because the tap handler calls the listener without a null
     * check.
     */
    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    @NonNull
    @Override
    public AdapterSticker.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new AdapterSticker.ViewHolder(layoutInflater.inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBind(this.itemsStickers.get(position));
    }

    @Override
    public int getItemCount() {
        return this.itemsStickers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImage;
        private View mClose;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.mImage);
            mClose = itemView.findViewById(R.id.mClose);
            mImage.setOnClickListener(v -> {
                // The item is looked up by the holder's current adapter position at tap time,
                // since the holder may have been rebound to another row.
                StickerItem item = itemsStickers.get(getAdapterPosition());
                if (item.getWasAdded()) {
                    item.setWasAdded(false);
                    stickersAddedQty--;
                    onClickItem.removeItem(item);
                    mClose.setVisibility(View.GONE);
                } else {
                    item.setWasAdded(true);
                    stickersAddedQty++;
                    onClickItem.onClickItem(itemsStickers.get(getAdapterPosition()));
                    mClose.setVisibility(View.VISIBLE);
                }
            });
        }

        public void onBind(StickerItem item) {
            // The thumbnail is decoded again on every bind.
            mImage.setImageBitmap(decodeSampledBitmapFromResource(mImage.getResources(), item.getResId(), 100, 100));
            // Restores the marker from the item's flag, since a recycled holder may still show the
            // previous row's state.
            mClose.setVisibility(item.getWasAdded() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The first pass, with inJustDecodeBounds set, only fills outWidth and outHeight without
     * allocating pixels; the second pass decodes with the chosen sample size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns the largest power of two for which half the image, divided by it, still exceeds the
     * request in both sides. For an image 800 wide and 600 high with a 100 by 100 request, the
     * halves are 400 and 300. Size 1 gives 300 and 400 and size 2 gives 150 and 200, both over
     * 100. Size 4 gives 75, so the loop stops at 4, decoding about 200 by 150. An image already
     * within the request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
