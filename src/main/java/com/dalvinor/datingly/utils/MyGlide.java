/*
 * Loads images from a URL into ImageViews through Glide and shows a bundled placeholder while
 * loading.
 */
package com.dalvinor.datingly.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvinor.datingly.R;

public class MyGlide {
    public static void setProfileImage(Context context, ImageView imageView, String url) {
        // Clipping to the outline lets the view's background shape, such as a circle, crop the
        // avatar. centerCrop fills the view before that clip.
        imageView.setClipToOutline(true);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.avatar_default).centerCrop();
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void setImage(Context context, ImageView imageView, String url){
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.placeholder)
                .override(450, 360);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }
}
