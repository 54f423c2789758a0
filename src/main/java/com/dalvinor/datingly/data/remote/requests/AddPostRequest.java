/*
 * Gson body for creating a post, holding the access token, a description and six image slots.
 */
package com.dalvinor.datingly.data.remote.requests;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.datingly.data.Constants;

import java.io.File;
import java.util.List;

public class AddPostRequest {
    @SerializedName("access_token")
    private String accessToken;

    /**
     * All six image slots stay null unless set elsewhere, and Gson's default serialization leaves
     * null fields out of the JSON.
     */
    @SerializedName("img_1")
    private String img1;

    @SerializedName("img_2")
    private String img2;

    @SerializedName("img_3")
    private String img3;

    @SerializedName("img_4")
    private String img4;

    @SerializedName("img_5")
    private String img5;

    @SerializedName("img_6")
    private String img6;

    private String description;

    public AddPostRequest(String accessToken, String description, List<File> images) {
        this.accessToken = accessToken;
        this.description = description;

        // An image count of zero or above Constants.MAX_IMAGES_POST only logs a debug message, and
        // construction still succeeds. A null list throws NullPointerException.
        if (images.size() == 0 || images.size() > Constants.MAX_IMAGES_POST) Log.d("ERROR ADD POST", "Add post request, list is small or too big.");
    }

}
