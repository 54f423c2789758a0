/*
 * Holds one user record decoded from a JSON response: login and social tokens, profile choices,
 * search preferences, match counters and location. Keys differ from field names only where
 * @SerializedName binds them; unannotated fields use the field name as the key. The class has no
 * setters, so values are only read back through getters. Boxed types let absent keys stay null,
 * and most getters pass null on. The exceptions are the three match counters, which turn null into
 * 0, and three boolean getters, which unbox.
 */
package com.dalvinor.datingly.data.remote.responses;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.datingly.data.entities.City;
import com.dalvinor.datingly.data.entities.ProfileOption;

import java.util.List;

public class UserResponse {

    @SerializedName("access_token")
    private String accessToken;

    /**
     * Unannotated fields read keys equal to their names, so dob comes from the key dob and keeps
     * its raw date text with no parsing.
     */
    private Integer id;
    private String username;
    private String name;
    private String email;
    private String dob;

    @SerializedName("fb_id")
    private String fbId;

    @SerializedName("fb_token")
    private String fbToken;

    @SerializedName("instagram_id")
    private String instagramId;

    @SerializedName("instagram_token")
    private String instagramToken;

    @SerializedName("is_phone_verified")
    private Boolean isPhoneVerified;

    @SerializedName("is_favorite")
    private Boolean isFavorite;

    /**
     * These three counters are read through getters that replace null with 0.
     */
    @SerializedName("match_coincidence_qty")
    private Integer matchCoincidenceQty;

    @SerializedName("all_match_qty")
    private Integer allMatchQty;

    @SerializedName("match_liked_true_qty")
    private Integer matchLikedTrueQty;

    @SerializedName("profile_picture")
    private String profilePicture;

    @SerializedName("visitors_qty")
    private Integer visitorsQty;

    @SerializedName("is_live")
    private Boolean isLive;

    @SerializedName("device_token")
    private String deviceToken;

    @SerializedName("device_type")
    private String deviceType;

    @SerializedName("search_range")
    private Integer searchRange;

    @SerializedName("age_min")
    private Integer ageMin;

    @SerializedName("age_max")
    private Integer ageMax;

    @SerializedName("vip_end_time")
    private String vipEndTime;

    @SerializedName("free_trial_end_time")
    private String freeTrialEndTime;

    /**
     * The field keeps the spelling etchnicity, and so does its getter, while the JSON key reads
     * ethnicity_seeking_for.
     */
    @SerializedName("ethnicity_seeking_for")
    private List<ProfileOption> etchnicitySeekingFor;

    @SerializedName("nationality_seeking_for")
    private List<ProfileOption> nationalitySeekingFor;

    @SerializedName("is_match_sending_user")
    private Boolean isMatchSendingUser;

    @SerializedName("relationship_status")
    private ProfileOption relationshipStatus;

    @SerializedName("about_you")
    private String aboutYou;

    @SerializedName("sexual_orientation")
    private ProfileOption sexualOrientation;

    @SerializedName("my_kinki_side")
    private List<ProfileOption> myKinkiSide;

    @SerializedName("gender_seeking_for")
    private List<ProfileOption> genderSeekingFor;

    @SerializedName("relationship_status_seeking_for")
    private List<ProfileOption> relationshipStatusSeekingFor;

    @SerializedName("sexual_orientation_seeking_for")
    private List<ProfileOption> sexualOrientationSeekingFor;

    @SerializedName("kink_side_seeking_for")
    private List<ProfileOption> kinkSideSeekingFor;

    /**
     * Exposed through getLocation, not a getter named after this field.
     */
    @SerializedName("location_name")
    private String locationName;

    @SerializedName("likes_in_posts")
    private Integer likesInPosts;

    @SerializedName("created_datetime")
    private String createdDatetime;

    @SerializedName("updated_datetime")
    private String updatedDatetime;

    /**
     * Single-choice profile fields hold one ProfileOption each, while multi-choice ones such as
     * language and interest hold lists.
     */
    private ProfileOption ethnicity;
    private ProfileOption religion;
    private ProfileOption nationality;

    private ProfileOption gender;

    /**
     * Boxed Float, so a user without coordinates yields null rather than 0.0 from getLatitude and
     * getLongitude.
     */
    private Float latitude;
    private Float longitude;

    /**
     * Height and weight stay strings, so no unit or number parsing happens in this class.
     */
    private String height;
    private String weight;
    private Integer kids;
    private Boolean smoking;
    private Boolean drinking;

    private ProfileOption education;
    @SerializedName("body_type")
    private ProfileOption bodyType;
    private String work;
    private String income;

    private List<ProfileOption> language;
    private List<ProfileOption> interest;

    private City city;

    /**
     * Boxed, so getAdsRemoved returns null when the key is absent.
     */
    @SerializedName("ads_removed")
    private Boolean adsRemoved;

    /**
     * Unboxes the Boolean, so it throws NullPointerException when is_match_sending_user is absent
     * or null; getMatchSendingUser returns the same value without unboxing.
     */
    public boolean isMatchSendingUser() {
        return isMatchSendingUser;
    }

    public Boolean getMatchSendingUser() {
        return isMatchSendingUser;
    }

    public Integer getLikesInPosts() {
        return likesInPosts;
    }

    public Integer getVisitorsQty() {
        return visitorsQty;
    }

    /**
     * Unboxes isFavorite the same way, so a missing is_favorite key throws NullPointerException
     * here, while getFavorite returns the raw Boolean.
     */
    public boolean isFavorite() {
        return isFavorite;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getDob() {
        return dob;
    }

    public String getFbId() {
        return fbId;
    }

    public String getFbToken() {
        return fbToken;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public String getInstagramToken() {
        return instagramToken;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public ProfileOption getGender() {
        return gender;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Unlike the unboxing getters, returns the boxed Boolean, so a missing is_live passes through
     * as null.
     */
    public Boolean isLive() {
        return isLive;
    }

    public ProfileOption getRelationshipStatus() {
        return relationshipStatus;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public Integer getKids() {
        return kids;
    }

    public Boolean getSmoking() {
        return smoking;
    }

    public Boolean getDrinking() {
        return drinking;
    }

    public ProfileOption getEducation() {
        return education;
    }

    public String getWork() {
        return work;
    }

    public String getAboutYou() {
        return aboutYou;
    }

    public String getIncome() {
        return income;
    }

    public ProfileOption getSexualOrientation() {
        return sexualOrientation;
    }

    public List<ProfileOption> getLanguage() {
        return language;
    }

    public List<ProfileOption> getInterest() {
        return interest;
    }

    public Boolean getFavorite() {
        return isFavorite;
    }

    public List<ProfileOption> getMyKinkiSide() {
        return myKinkiSide;
    }

    public List<ProfileOption> getGenderSeekingFor() {
        return genderSeekingFor;
    }

    public List<ProfileOption> getRelationshipStatusSeekingFor() {
        return relationshipStatusSeekingFor;
    }

    public List<ProfileOption> getSexualOrientationSeekingFor() {
        return sexualOrientationSeekingFor;
    }

    public List<ProfileOption> getKinkSideSeekingFor() {
        return kinkSideSeekingFor;
    }

    public List<ProfileOption> getEtchnicitySeekingFor() {
        return etchnicitySeekingFor;
    }

    public List<ProfileOption> getNationalitySeekingFor() {
        return nationalitySeekingFor;
    }

    public Integer getSearchRange() {
        return searchRange;
    }

    public Integer getAgeMin() {
        return ageMin;
    }

    public Integer getAgeMax() {
        return ageMax;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public String getFreeTrialEndTime() {
        return freeTrialEndTime;
    }

    public City getCity() {
        return city;
    }

    /**
     * Replaces null with 0: a response without match_coincidence_qty gives 0 here, so the boxed
     * result is never null.
     */
    public Integer getMatchCoincidenceQty() {
        return matchCoincidenceQty == null ? 0 : matchCoincidenceQty;
    }

    /**
     * Same null-to-0 rule for all_match_qty.
     */
    public Integer getAllMatchQty() {
        return allMatchQty == null ? 0 : allMatchQty;
    }

    /**
     * Same null-to-0 rule for match_liked_true_qty.
     */
    public Integer getMatchLikedTrueQty() {
        return matchLikedTrueQty == null ? 0 : matchLikedTrueQty;
    }

    public Boolean getAdsRemoved() {
        return adsRemoved;
    }

    public ProfileOption getEthnicity() {
        return ethnicity;
    }

    public ProfileOption getReligion() {
        return religion;
    }

    public ProfileOption getNationality() {
        return nationality;
    }

    public ProfileOption getBodyType() {
        return bodyType;
    }

    /**
     * Returns locationName, read from the key location_name.
     */
    public String getLocation() {
        return locationName;
    }

    /**
     * Unboxes isPhoneVerified, so a missing is_phone_verified key makes this throw
     * NullPointerException.
     */
    public boolean isPhoneVerified() {
        return isPhoneVerified;
    }
}
