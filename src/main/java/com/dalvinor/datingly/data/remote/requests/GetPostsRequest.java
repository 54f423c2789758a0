/*
 * One body type serves several post queries. Each static factory sets the token plus a single
 * filter group and leaves the other fields null, so Gson omits them. Paging is added afterwards
 * with setPage, which returns nothing and cannot be chained.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class GetPostsRequest {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("posts_user_created_date_from")
    private String postsUserCreatedDateFrom;

    /**
     * The misspelled Java name is kept as it stands. It serializes under the key
     * "posts_user_created_date_to".
     */
    @SerializedName("posts_user_created_date_to")
    private String postsUserCretedDateTo;

    /**
     * Used only by getPostsNearby, together with latitude and longitude.
     */
    private Integer radio;

    private Float latitude;

    private Float longitude;

    @SerializedName("using_user_tags")
    private Boolean usingUserTags;

    private String page;

    @SerializedName("post_id")
    private String postId;

    public static GetPostsRequest getPostsAllUsers(String accessToken) {
        GetPostsRequest getPostsRequest = new GetPostsRequest();
        getPostsRequest.accessToken = accessToken;
        return getPostsRequest;
    }

    public static GetPostsRequest getPostsNew(String accessToken, String postsUserCreatedDateFrom, String postsUserCreatedDateTo) {
        GetPostsRequest getPostsRequest = new GetPostsRequest();
        getPostsRequest.accessToken = accessToken;
        getPostsRequest.postsUserCreatedDateFrom = postsUserCreatedDateFrom;
        getPostsRequest.postsUserCretedDateTo = postsUserCreatedDateTo;

        return getPostsRequest;
    }

    /**
     * The parameters take longitude before latitude, so callers must pass the coordinates in that
     * order. For example, getPostsNearby(token, 10, lon, lat).
     */
    public static GetPostsRequest getPostsNearby(String accessToken, Integer radio, Float longitude, Float latitude) {
        GetPostsRequest getPostsRequest = new GetPostsRequest();
        getPostsRequest.accessToken = accessToken;
        getPostsRequest.radio = radio;
        getPostsRequest.longitude = longitude;
        getPostsRequest.latitude = latitude;

        return getPostsRequest;
    }

    public static GetPostsRequest getPostsTags(String accessToken, Boolean usingUserTags) {
        GetPostsRequest getPostsRequest = new GetPostsRequest();
        getPostsRequest.accessToken = accessToken;
        getPostsRequest.usingUserTags = usingUserTags;

        return getPostsRequest;
    }

    /**
     * Returns void, unlike the factories, so it is called as a separate statement after building
     * the request.
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * Sets the same two fields as getComments, so the resulting bodies are identical and only the
     * endpoint they are sent to tells them apart.
     */
    public static GetPostsRequest getPostById(String accessToken, String postId) {
        GetPostsRequest getPostsRequest = new GetPostsRequest();
        getPostsRequest.accessToken = accessToken;
        getPostsRequest.postId = postId;

        return getPostsRequest;
    }

    /**
     * Sends only the token and the post id. The date, location, tag and page fields stay null and
     * are omitted.
     */
    public static GetPostsRequest getComments(String accessToken, String postId) {
        GetPostsRequest getPostsRequest = new GetPostsRequest();
        getPostsRequest.accessToken = accessToken;
        getPostsRequest.postId = postId;

        return getPostsRequest;
    }

}
