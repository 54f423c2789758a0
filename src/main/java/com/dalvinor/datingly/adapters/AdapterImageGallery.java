/*
 * Lists image sources in a grid of item_square cells, each loaded with MyGlide. Tapping a cell
 * opens PreviewImageActivity with the tapped position under posPreview and the whole source list
 * under stringImages. The three-argument constructor supplies the intent and context; otherwise
 * the first tap creates them, and later taps reuse the same intent with its extras overwritten.
 * setList appends sources and redraws every cell.
 */
package com.dalvinor.datingly.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.Gallery;
import com.dalvinor.datingly.ui.PreviewImageActivity;
import com.dalvinor.datingly.utils.MyGlide;

import java.util.ArrayList;

public class AdapterImageGallery
        extends RecyclerView.Adapter<AdapterImageGallery.ViewHolder> {

    private Context context;
    private ArrayList<String> list;
    private Intent intent;
    private int pos = 0;

    /**
     * The three-argument constructor sets the preview intent and context that image taps use. With
     * this one, the first tap takes them from the tapped view. setContext does not create the intent.
     */
    public AdapterImageGallery(ArrayList<Gallery> galleries) {
        // Converts the gallery entries to their string sources with Gallery.toArrayString and
        // keeps that new list.
        this.list = Gallery.toArrayString(galleries);
    }

    public AdapterImageGallery(ArrayList<String> list, int pos, Context context) {
        this.list = list;
        this.pos = pos;
        this.context = context;
        this.intent = new Intent(context, PreviewImageActivity.class);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setList(ArrayList<String> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mItem;
        private ImageView ivGallery;

        public ViewHolder(@NonNull View view) {
            super(view);
            mItem = view.findViewById(R.id.mItem);
            ivGallery = view.findViewById(R.id.ivGallery);
            ivGallery.setClipToOutline(true);
        }

        /**
         * getAdapterPosition is read when the tap happens, so the preview opens at the cell's
         * current index.
         */
        public void onBind(String image) {
                    MyGlide.setImage(ivGallery.getContext(), ivGallery, image);
                    ivGallery.setOnClickListener(view -> {
                        if (context == null) context = view.getContext();
                        if (intent == null) intent = new Intent(context, PreviewImageActivity.class);
                        intent.putExtra("posPreview", getAdapterPosition());
                        intent.putExtra("stringImages", list);
                        context.startActivity(intent);
                    });

        }
    }

    @NonNull
    @Override
    public AdapterImageGallery.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square, parent, false);
        return new AdapterImageGallery.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterImageGallery.ViewHolder holder, int position) {
        holder.onBind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
