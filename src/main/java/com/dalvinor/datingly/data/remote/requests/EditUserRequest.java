/*
 * Gson body for a partial profile update in which only the access token is required. Each setter
 * returns this, so callers chain just the fields they change. Fields left unset stay null and are
 * omitted by Gson's default serialization, so the body carries only those fields. A few setters
 * convert their input: yes/no strings become "true"/"false", and the string variants parse numeric
 * search filters. isNecessaryToRefresh reports whether none of the age or range filters were set.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EditUserRequest {

    @SerializedName("access_token")
    private String accessToken;

    private String username;

    private String name;

    private String email;

    private String password;

    private String dob;

    @SerializedName("profile_picture")
    private String profilePicture;

    private String latitude;

    private String longitude;

    @SerializedName("location_name")
    private String locationName;

    private String gender;

    @SerializedName("relationship_status")
    private String relationshipStatus;

    @SerializedName("city_id")
    private String cityId;

    private String height;

    private String weight;

    @SerializedName("sexual_orientation")
    private String sexualOrientation;

    private String smoking;

    private String drinking;

    @SerializedName("body_type")
    private String bodyType;

    private String kids;

    private String ethnicity;

    private String religion;

    /**
     * Declared as ArrayList rather than List, so setMyKinkiSide accepts only an ArrayList. The
     * same holds for interest.
     */
    @SerializedName("my_kinki_side")
    private ArrayList<Integer> myKinkiSide;

    private String nationality;

    @SerializedName("gender_seeking_for")
    private List<Integer> genderSeekingFor;

    @SerializedName("relationship_status_seeking_for")
    private List<Integer> relationshipStatusSeekingFor;

    @SerializedName("ethnicity_seeking_for")
    private List<Integer> ethnicitySeekingFor;

    @SerializedName("nationality_seeking_for")
    private List<Integer> nationalitySeekingFor;

    @SerializedName("kink_side_seeking_for")
    private List<Integer> kinkSideSeekingFor;

    @SerializedName("sexual_orientation_seeking_for")
    private List<Integer> sexualOrientationSeekingFor;

    /**
     * The boxed Integer type lets null mean "not changed". A zero would still be sent.
     */
    @SerializedName("age_min")
    private Integer ageMin;

    @SerializedName("age_max")
    private Integer ageMax;

    @SerializedName("search_range")
    private Integer searchRange;

    @SerializedName("vip_end_time")
    private String vipEndTime;

    @SerializedName("free_trial_end_time")
    private String freeTrialEndTime;

    /**
     * Boxed, so an unset value is omitted, while an explicit false is sent as false.
     */
    @SerializedName("ads_removed")
    private Boolean adsRemoved;

    private String education;

    private String work;

    @SerializedName("about_you")
    private String aboutYou;

    private String income;

    /**
     * The setter takes a primitive boolean. Once it is called, the body always carries true or
     * false for this key.
     */
    @SerializedName("is_phone_verified")
    private Boolean isPhoneVerified;

    private List<Integer> language;

    private ArrayList<Integer> interest;

    /**
     * Only the token is set here. Every other field starts null until its setter runs.
     */
    public EditUserRequest(String accessToken) {
        this.accessToken = accessToken;
    }

    public EditUserRequest setUsername(String username) {
        this.username = username;
        return this;
    }

    public EditUserRequest setName(String name) {
        this.name = name;
        return this;
    }

    public EditUserRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public EditUserRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public EditUserRequest setDob(String dob) {
        this.dob = dob;
        return this;
    }

    public EditUserRequest setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
        return this;
    }

    public EditUserRequest setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public EditUserRequest setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public EditUserRequest setLocationName(String locationName) {
        this.locationName = locationName;
        return this;
    }

    public EditUserRequest setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public EditUserRequest setRelationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
        return this;
    }

    /**
     * Replaces the token given to the constructor.
     */
    public EditUserRequest setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public EditUserRequest setCityId(String cityId) {
        this.cityId = cityId;
        return this;
    }

    public EditUserRequest setHeight(String height) {
        this.height = height;
        return this;
    }

    public EditUserRequest setWeight(String weight) {
        this.weight = weight;
        return this;
    }

    public EditUserRequest setSexualOrientation(String sexualOrientation) {
        this.sexualOrientation = sexualOrientation;
        return this;
    }

    public EditUserRequest setSmoking(String smoking) {
        // The match is exact and case-sensitive. "Yes" gives "true", while "yes", "No" or any
        // other text gives "false". A null argument throws NullPointerException.
        this.smoking = smoking.equals("Yes")? "true" : "false";
        return this;
    }

    public EditUserRequest setDrinking(String drinking) {
        // Same conversion as setSmoking: only the exact string "Yes" becomes "true".
        this.drinking = drinking.equals("Yes")? "true" : "false";
        return this;
    }

    /**
     * Stores the caller's list reference, so later changes to that list before serialization
     * appear in the body.
     */
    public EditUserRequest setLanguage(List<Integer> language) {
        this.language = language;
        return this;
    }

    public EditUserRequest setBodyType(String bodyType) {
        this.bodyType = bodyType;
        return this;
    }

    public EditUserRequest setKids(String kids) {
        this.kids = kids;
        return this;
    }

    public EditUserRequest setInterest(ArrayList<Integer> interest) {
        this.interest = interest;
        return this;
    }

    public EditUserRequest setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
        return this;
    }

    public EditUserRequest setReligion(String religion) {
        this.religion = religion;
        return this;
    }

    public EditUserRequest setMyKinkiSide(ArrayList<Integer> myKinkiSide) {
        this.myKinkiSide = myKinkiSide;
        return this;
    }

    public EditUserRequest setNationality(String nationality) {
        this.nationality = nationality;
        return this;
    }

    public EditUserRequest setGenderSeekingFor(List<Integer> genderSeekingFor) {
        this.genderSeekingFor = genderSeekingFor;
        return this;
    }

    public EditUserRequest setRelationshipStatusSeekingFor(List<Integer> relationshipStatusSeekingFor) {
        this.relationshipStatusSeekingFor = relationshipStatusSeekingFor;
        return this;
    }

    public EditUserRequest setSexualOrientationSeekingFor(List<Integer> sexualOrientationSeekingFor) {
        this.sexualOrientationSeekingFor = sexualOrientationSeekingFor;
        return this;
    }

    public EditUserRequest setKinkSideSeekingFor(List<Integer> kinkSideSeekingFor) {
        this.kinkSideSeekingFor = kinkSideSeekingFor;
        return this;
    }

    public EditUserRequest setEthnicitySeekingFor(List<Integer> ethnicitySeekingFor) {
        this.ethnicitySeekingFor = ethnicitySeekingFor;
        return this;
    }

    public EditUserRequest setNationalitySeekingFor(List<Integer> nationalitySeekingFor) {
        this.nationalitySeekingFor = nationalitySeekingFor;
        return this;
    }

    /**
     * Shares its field with setStringSearchRange, so whichever of the two runs last decides the
     * value.
     */
    public EditUserRequest setSearchRange(Integer searchRange) {
        this.searchRange = searchRange;
        return this;
    }

    public EditUserRequest setStringSearchRange(String searchRange) {
        // Integer.parseInt turns "50" into 50. Null, an empty string, " 50" or "5km" throws
        // NumberFormatException.
        this.searchRange = Integer.parseInt(searchRange);
        return this;
    }

    public EditUserRequest setAgeMin(Integer ageMin) {
        this.ageMin = ageMin;
        return this;
    }

    public EditUserRequest setAgeMax(Integer ageMax) {
        this.ageMax = ageMax;
        return this;
    }

    public EditUserRequest setStringAgeMin(String ageMin) {
        // Same parsing rules as setStringSearchRange. For example, "18" gives 18, while a null or
        // non-numeric string throws NumberFormatException.
        this.ageMin = Integer.parseInt(ageMin);
        return this;
    }

    public EditUserRequest setStringAgeMax(String ageMax) {
        // Writes the same field as setAgeMax, so the last of the two calls wins.
        this.ageMax = Integer.parseInt(ageMax);
        return this;
    }

    public EditUserRequest setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
        return this;
    }

    public EditUserRequest setFreeTrialEndTime(String freeTrialEndTime) {
        this.freeTrialEndTime = freeTrialEndTime;
        return this;
    }

    public EditUserRequest setAdsRemoved(Boolean adsRemoved) {
        this.adsRemoved = adsRemoved;
        return this;
    }

    public EditUserRequest setEducation(String education) {
        this.education = education;
        return this;
    }

    public EditUserRequest setWork(String work) {
        this.work = work;
        return this;
    }

    public EditUserRequest setAboutYou(String aboutYou) {
        this.aboutYou = aboutYou;
        return this;
    }

    public EditUserRequest setIncome(String income) {
        this.income = income;
        return this;
    }

    /**
     * Assigns the boxed field from a primitive, so it can never be reset to null through this
     * setter.
     */
    public EditUserRequest setPhoneVerified(boolean phoneVerified) {
        isPhoneVerified = phoneVerified;
        return this;
    }

    /**
     * Returns true only when ageMin, ageMax and searchRange are all null. A body built with just
     * setName(...) gives true, and adding setAgeMin(18) or setStringSearchRange("30") gives false.
     */
    public boolean isNecessaryToRefresh() {
        if (ageMin == null && ageMax == null && searchRange == null ) return true;
        return false;
    }

}
