/*
 * Builds the JSON body for the user-listing calls: a static factory or constructor picks one
 * filter flag or identity, and chained setters add search criteria such as age, location, page and
 * attribute lists. Gson serializes the fields, using the @SerializedName key where there is one
 * and the field name itself otherwise. That is why several fields keep snake_case names.
 * Object-typed fields left null are omitted under Gson's default settings, so only the filters
 * that were set go into the body.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.datingly.data.Constants;

import java.util.List;

public class GetUsersRequest {
    /**
     * Operation names kept as static constants; Gson skips static fields by default, so they are
     * not part of the body.
     */
    public static final String REQUEST = "getUsers...";
    public static final String MATCHES_REQUEST = "getMatches";
    public static final String VISITORS_REQUEST = "getVisitors";
    public static final String LIKES_REQUEST = "getLikes";

    @SerializedName("user_id")
    private String userId;
    @SerializedName("access_token")
    private String accessToken;
    /**
     * Filter flags use boxed Boolean so an unset flag stays null and drops out of the body, where
     * a primitive would always send false.
     */
    @SerializedName("favorites_only")
    private Boolean favoritesOnly;
    @SerializedName("blocked_members_only")
    private Boolean blockedMembersOnly;
    @SerializedName("visitors_only")
    private Boolean visitorsOnly;
    @SerializedName("all_post_liked_only")
    private Boolean allPostLikedOnly;
    @SerializedName("liked_by_post_id")
    private String likedByPostId;
    @SerializedName("not_matches_only")
    private Boolean notMatchOnly;
    @SerializedName("age_from")
    private Integer ageFrom;
    @SerializedName("age_to")
    private Integer ageTo;
    @SerializedName("group_id")
    private Integer groupId;
    @SerializedName("gender")
    private List<Integer> gender;
    @SerializedName("sexual_orientation")
    private List<Integer> sexualOrientation;
    @SerializedName("matches_only")
    private Boolean matchesOnly;
    @SerializedName("all_matches_only")
    private Boolean allMatchesOnly;
    @SerializedName("matches_liked_only")
    private Boolean matchesLikedOnly;
    private List<Integer> kinky_side;
    private List<Integer> ethnicity;
    private List<Integer> nationality;

    /**
     * Latitude and longitude are kept as strings, exactly as the caller formats them.
     */
    private String latitude;
    private String longitude;
    private Integer radius;
    private Integer page;
    private List<Integer> relationship_status;

    private List<Integer> tags;

    private List<Integer> language;

    /**
     * Token plus visitorsOnly set to true; every other filter stays null.
     */
    public static GetUsersRequest getVisitors(String accessToken) {
        GetUsersRequest request = new GetUsersRequest(accessToken);
        request.visitorsOnly = true;
        return request;
    }

    public GetUsersRequest() {
    }

    public GetUsersRequest(String accessToken) {
        this.accessToken = accessToken;
    }

    // The int argument only tells this overload apart and is not used.
    public GetUsersRequest(String accessToken, boolean favoritesOnly, int ignored) {
        this.accessToken = accessToken;
        this.favoritesOnly = favoritesOnly;
    }

    /**
     * Returns this so it can follow a factory such as getLikes in one expression.
     */
    public GetUsersRequest setLikedByPostId(String likedByPostId) {
        this.likedByPostId = likedByPostId;
        return this;
    }

    public static GetUsersRequest getLikes(String accessToken) {
        GetUsersRequest request = new GetUsersRequest(accessToken);
        request.allPostLikedOnly = true;
        return request;
    }

    /**
     * Uses the empty constructor and sets the fields directly, which gives the same result as the
     * one-argument constructor plus userId.
     */
    public static GetUsersRequest getUserById(String accessToken, String userId) {
        GetUsersRequest request = new GetUsersRequest();
        request.accessToken = accessToken;
        request.userId = userId;
        return request;
    }

    public static GetUsersRequest getBlockedMembers(String accessToken) {
        GetUsersRequest request = new GetUsersRequest();
        request.accessToken = accessToken;
        request.blockedMembersOnly = true;
        return request;
    }

    /**
     * Stores both ages as passed, without the bound handling that setAge applies.
     */
    public GetUsersRequest(String accessToken, Boolean notMatchOnly, Integer ageFrom, Integer ageTo) {
        this.accessToken = accessToken;
        this.notMatchOnly = notMatchOnly;
        this.ageFrom = ageFrom;
        this.ageTo = ageTo;
    }

    public GetUsersRequest setLanguage(List<Integer> language) {
        this.language = language;
        return this;
    }

    public GetUsersRequest(String accessToken, Integer groupId) {
        this.accessToken = accessToken;
        this.groupId = groupId;
    }

    public List<Integer> getTags() {
        return tags;
    }

    public GetUsersRequest setTags(List<Integer> tags) {
        this.tags = tags;
        return this;
    }

    public GetUsersRequest(String accessToken, Boolean notMatchOnly) {
        this.accessToken = accessToken;
        this.notMatchOnly = notMatchOnly;
    }

    public GetUsersRequest setPage(Integer page) {
        this.page = page;
        return this;
    }

    public GetUsersRequest setSexualOrientation(List<Integer> sexualOrientation) {
        this.sexualOrientation = sexualOrientation;
        return this;
    }

    public GetUsersRequest setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public GetUsersRequest setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    /**
     * Unlike the other setters it returns nothing, so it cannot be chained and has to be called as
     * its own statement.
     */
    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public static GetUsersRequest getMatches(String accessToken) {
        GetUsersRequest request = new GetUsersRequest();
        request.accessToken = accessToken;
        request.matchesOnly = true;
        return request;
    }


    /**
     * Drops a bound equal to its limit in Constants (AGE_MIN for the lower, AGE_MAX for the
     * upper), then refills it if the other bound remains, so the body holds either no age range or
     * both ends. For example, setAge(AGE_MIN, AGE_MAX) leaves both null. setAge(AGE_MIN, 40) first
     * nulls ageFrom, then restores it to AGE_MIN because ageTo is 40. setAge(25, null) keeps 25
     * and fills ageTo with AGE_MAX. setAge(null, null) stays empty.
     */
    public GetUsersRequest setAge(Integer ageFrom, Integer ageTo) {
        this.ageFrom = (ageFrom != null && ageFrom.equals(Constants.AGE_MIN)) ? null : ageFrom;
        this.ageTo = ageTo != null && ageTo.equals(Constants.AGE_MAX) ? null : ageTo;
        if (this.ageFrom == null && this.ageTo != null) {
            this.ageFrom = Constants.AGE_MIN;
        } else if (this.ageFrom != null && this.ageTo == null) {
            this.ageTo = Constants.AGE_MAX;
        }
        return this;
    }

    public GetUsersRequest setRelationship_status(List<Integer> relationship_status) {
        this.relationship_status = relationship_status;
        return this;
    }

    public GetUsersRequest setKinky_side(List<Integer> kinky_side) {
        this.kinky_side = kinky_side;
        return this;
    }

    public GetUsersRequest setEthnicity(List<Integer> ethnicity) {
        this.ethnicity = ethnicity;
        return this;
    }

    public GetUsersRequest setNationality(List<Integer> nationality) {
        this.nationality = nationality;
        return this;
    }

    public List<Integer> getGender() {
        return gender;
    }

    public GetUsersRequest setGender(List<Integer> gender) {
        this.gender = gender;
        return this;
    }
}
