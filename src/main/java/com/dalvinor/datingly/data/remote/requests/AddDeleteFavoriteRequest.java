/*
 * Gson request body carrying the access token and the id of the user being added to or removed
 * from favorites, serialized under snake_case keys.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class AddDeleteFavoriteRequest {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("favorite_user_id")
    private String favoriteUserId;

    public AddDeleteFavoriteRequest(String accessToken, String favoriteUserId) {
        this.accessToken = accessToken;
        this.favoriteUserId = favoriteUserId;
    }
}
