/*
 * Pages through a list of image sources in a ViewPager, inflating one item_image view per page.
 * Each image is loaded with Glide at a 400 by 600 override, with a placeholder shown while it
 * loads. showFullImage only switches the scale type to FIT_CENTER. Each page's view is both added
 * to the container and returned as its key, which isViewFromObject and destroyItem rely on.
 */
package com.dalvinor.datingly.adapters;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvinor.datingly.R;

import java.util.ArrayList;

public class AdapterImage extends PagerAdapter {

    private ArrayList<String> image;
    private boolean showFullImage = false;

    public AdapterImage(ArrayList<String> image, boolean showFullImage) {
        this.image = image;
        this.showFullImage = showFullImage;
    }

    @Override
    public int getCount() {
        return image.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_image, container, false);
        ImageView imageView = view.findViewById(R.id.mImage);

        if (showFullImage)
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        RequestOptions options = new RequestOptions()
                .override(400, 600)
                .placeholder(R.drawable.placeholder);
        Glide.with(imageView.getContext())
                .load(image.get(position))
                .apply(options)
                .into(imageView);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the inflated root, so this cast holds only when item_image's root view is an
        // ImageView.
        container.removeView((ImageView) object);
    }
}
