/*
 * Lists the photo files picked for a new post as tiles, followed by an add tile while fewer than
 * MAX_PHOTOS photos are present. Each photo tile decodes its file and has a close button that
 * removes the file from the caller's list, which is edited in place. The add tile reports its
 * position to OnClickNewPost.
 */
package com.dalvinor.datingly.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvinor.datingly.R;

import java.io.File;
import java.util.List;

public class AdapterNewPost extends RecyclerView.Adapter<AdapterNewPost.BaseViewHolder> {
    // region Attributes

    private static final Integer TYPE_PHOTO = 0;
    private static final Integer TYPE_ADD = 1;
    private static final Integer MAX_PHOTOS = 6;

    OnClickNewPost onClickNewPost;
    private List<File> photoList;
    private Context mContext;

    // endregion

    // region Constructor

    public AdapterNewPost(OnClickNewPost onClickNewPost, List<File> photoList, Context context) {
        this.onClickNewPost = onClickNewPost;
        this.photoList = photoList;
        this.mContext = context;
    }

    // endregion

    // region BaseViewHolder

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    // endregion

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PHOTO) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_square, viewGroup, false);
            return new PhotoHolder(view);
        }

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_add, viewGroup, false);
        return new AddHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int position) {
        // Add tiles have nothing to bind.
        if (getItemViewType(position) == TYPE_PHOTO) {
            ((PhotoHolder) baseViewHolder).onBind(photoList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Adds one extra row for the add tile while below the limit: 4 photos give 5 rows, and 6
        // photos give 6 rows with no add tile.
        return photoList.size() < MAX_PHOTOS ? photoList.size() + 1 : photoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row can be the add tile, and only while below the limit, so with 6 photos
        // every row is a photo.
        if (position == getItemCount() - 1 && photoList.size() < MAX_PHOTOS) {
            return TYPE_ADD;
        }
        return TYPE_PHOTO;
    }

    // region ViewHolders

    class PhotoHolder extends BaseViewHolder {

        private ImageView ivGallery;
        private ImageView mClose;

        public PhotoHolder(View itemView) {
            super(itemView);
            ivGallery = itemView.findViewById(R.id.ivGallery);
            ivGallery.setClipToOutline(true);

            mClose = itemView.findViewById(R.id.mClose);
            mClose.setVisibility(View.VISIBLE);
            // The position is read at click time. The list entry is removed first, then the
            // removal and the shift of later rows are notified so their bound positions update.
            mClose.setOnClickListener(view -> {
                int position = getAdapterPosition();
                photoList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, photoList.size());
            });
        }

        public void onBind(File file) {
            // decodeFile returns null for a file it cannot decode, which clears the image;
            // catching Throwable also logs errors such as an OutOfMemoryError from a large bitmap
            // instead of crashing the list.
            try {
                ivGallery.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            } catch (Throwable t) {
                Log.w(AdapterNewPost.class.getSimpleName(), t);
            }
        }
    }

    class AddHolder extends BaseViewHolder {

        private ImageView mAdd;

        public AddHolder(View itemView) {
            super(itemView);
            mAdd = itemView.findViewById(R.id.mAdd);
            mAdd.setClipToOutline(true);

            // The add tile is always last, so the reported position equals the current photo
            // count.
            itemView.setOnClickListener(view -> onClickNewPost.onClickAddPhoto(getAdapterPosition()));
        }

    }

    // endregion

    public interface OnClickNewPost {
        void onClickAddPhoto(int position);
    }

}
