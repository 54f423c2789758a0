/*
 * One body class serves several tag calls. Each static factory fills only the fields its call
 * needs and leaves the rest null, which Gson's default settings omit. Fields are keyed by their
 * own names except access_token and user_id.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagsRequest {
    @SerializedName("access_token")
    private String accessToken;
    private String text;
    @SerializedName("user_id")
    private String userId;
    private List<String> tags;
    private List<String> name;

    public static TagsRequest getTags(String accessToken) {
        TagsRequest request = new TagsRequest();
        request.accessToken = accessToken;
        return request;
    }

    /**
     * Sends only user_id, with no access token.
     */
    public static TagsRequest getTagsOfUser(String userId) {
        TagsRequest request = new TagsRequest();
        request.userId = userId;
        return request;
    }

    public static TagsRequest searchTag(String accessToken, String text) {
        TagsRequest request = new TagsRequest();
        request.accessToken = accessToken;
        request.text = text;
        return request;
    }

    /**
     * Sends only the name list, with no access token.
     */
    public static TagsRequest createNewTags(List<String> name) {
        TagsRequest request = new TagsRequest();
        request.name = name;
        return request;
    }

    public static TagsRequest setUserTags(String accessToken, List<String> tags) {
        TagsRequest request = new TagsRequest();
        request.accessToken = accessToken;
        request.tags = tags;
        return request;
    }

    /**
     * Produces the same fields as setUserTags, so the body alone does not tell the two apart.
     */
    public static TagsRequest deleteTags(String accessToken, List<String> tags) {
        TagsRequest request = new TagsRequest();
        request.accessToken = accessToken;
        request.tags = tags;
        return request;
    }
}
