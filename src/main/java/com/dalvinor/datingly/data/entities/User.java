/*
 * Holds one user profile as an Android Parcelable model that can be built from a network
 * UserResponse, from a CreatorUser, from a name alone, or from a Parcel, and that newIntance can
 * overwrite from another User. Most getters hand back stored values as they are. Others turn them
 * into display text: inches into feet and inches, MM-dd-yyyy birth dates into an age label, option
 * lists into short summaries, and end dates checked against the current time into VIP and trial
 * status. Static helpers summarise or join option lists, collect their ids, check free text
 * against restricted words and digit counts, and set a status view's background. The Parcel
 * constructor and writeToParcel share one field order that must stay in step.
 */
package com.dalvinor.datingly.data.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.Constants;
import com.dalvinor.datingly.data.remote.responses.UserResponse;
import com.dalvinor.datingly.utils.PhotoLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Many fields use wrapper types so that "not set" stays separate from zero or false. The display
 * getters below map that unset state to null, to an empty string or to a dash, depending on the
 * method.
 */
public class User implements Parcelable {
    /**
     * Stored VIP flag that is carried through the parcel and returned by isThisUserVip. It is
     * separate from isVip, which works out its answer from vipEndTime and the current time.
     */
    private boolean thisUserIsVip;
    private String accessToken;
    private Integer id;
    private String username;
    private String name;
    private String email;
    /**
     * Birth date as text in MM-dd-yyyy form; getFormatDob and getAge parse it with exactly that
     * pattern.
     */
    private String dob;
    private String fbId;
    private String fbToken;
    private String instagramId;
    private String instagramToken;
    private String profilePicture;
    private boolean isLive;
    private String createdDatetime;
    private String updatedDatetime;
    private ProfileOption gender;
    private Float latitude;
    private Float longitude;
    private String locationName;
    private String deviceToken;
    private String deviceType;
    private ProfileOption relationshipStatus;
    /**
     * Height is held as a number of inches in text, which getHeight turns into feet and inches.
     * Weight is text that getStringWeight shows in pounds.
     */
    private String height;
    private String weight;
    private Integer kids;
    /**
     * These Boolean wrappers have three states: null for unanswered, true and false. The parcel
     * code writes them as the bytes 0, 1 and 2.
     */
    private Boolean smoking;
    private Boolean drinking;
    private ProfileOption education;
    private String work;
    private String aboutYou;
    private boolean isPhoneVerified;
    private List<Tag> tags;

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * Builds a user with only the name set, and every other field keeps its Java default (null for
     * objects, false for booleans). The defaulting getters such as getAgeMin and getSearchRange
     * therefore fall back to their constants.
     */
    public User(String name) {
        this.name = name;
    }

    private Integer radiusFilter;
    private String income;
    private ProfileOption sexualOrientation;
    private ProfileOption bodyType;
    private List<ProfileOption> interest;
    private ProfileOption ethnicity;
    private ProfileOption religion;
    private List<ProfileOption> myKinkiSide;
    private ProfileOption nationality;
    private List<ProfileOption> genderSeekingFor;
    private List<ProfileOption> relationshipStatusSeekingFor;
    private List<ProfileOption> sexualOrientationSeekingFor;
    private List<ProfileOption> kinkSideSeekingFor;
    private List<ProfileOption> ethnicitySeekingFor;
    private List<ProfileOption> nationalitySeekingFor;
    /**
     * Search radius that getStringSearchRange shows in miles.
     */
    private Integer searchRange;
    private boolean isMatchSendingUser;
    private Integer ageMin;
    private Integer ageMax;
    /**
     * Both end dates are MM-dd-yyyy text, which isVip and isTrial compare with the current time.
     */
    private String vipEndTime;
    private String freeTrialEndTime;
    private City city;
    private List<ProfileOption> language;
    private Boolean isFavorite;
    private Boolean adsRemoved;

    public boolean isThisUserVip() {
        return thisUserIsVip;
    }

    public Integer getLikesInPosts() {
        return likesInPosts;
    }

    private boolean last24Hs;
    private Integer matchCoincidenceQty;
    private Integer allMatchQty;
    private Integer likesInPosts;
    private Integer visitorsQty;
    private Integer matchLikedTrueQty;


    /**
     * Setters that return this allow chained calls on one instance.
     */
    public User setLanguage(List<ProfileOption> language) {
        this.language = language;
        return this;
    }

    public boolean isMatchSendingUser() {
        return isMatchSendingUser;
    }

    /**
     * Copies each value from the network response as received, and list fields store whatever
     * references the response getters return. Only searchRange, ageMin and ageMax are adjusted on
     * the way in.
     */
    public User(UserResponse userResponse) {
        this.accessToken = userResponse.getAccessToken();
        this.id = userResponse.getId();
        this.username = userResponse.getUsername();
        this.name = userResponse.getName();
        this.email = userResponse.getEmail();
        this.dob = userResponse.getDob();
        this.fbId = userResponse.getFbId();
        this.fbToken = userResponse.getFbToken();
        this.instagramId = userResponse.getInstagramId();
        this.instagramToken = userResponse.getInstagramToken();
        this.profilePicture = userResponse.getProfilePicture();
        this.isLive = userResponse.isLive();
        this.createdDatetime = userResponse.getCreatedDatetime();
        this.updatedDatetime = userResponse.getUpdatedDatetime();
        this.gender = userResponse.getGender();
        this.latitude = userResponse.getLatitude();
        this.longitude = userResponse.getLongitude();
        this.locationName = userResponse.getLocation();
        this.deviceToken = userResponse.getDeviceToken();
        this.deviceType = userResponse.getDeviceType();
        this.relationshipStatus = userResponse.getRelationshipStatus();
        this.height = userResponse.getHeight();
        this.weight = userResponse.getWeight();
        this.kids = userResponse.getKids();
        this.smoking = userResponse.getSmoking();
        this.drinking = userResponse.getDrinking();
        this.education = userResponse.getEducation();
        this.work = userResponse.getWork();
        this.aboutYou = userResponse.getAboutYou();
        this.income = userResponse.getIncome();
        this.sexualOrientation = userResponse.getSexualOrientation();
        this.bodyType = userResponse.getBodyType();
        this.interest = userResponse.getInterest();
        this.ethnicity = userResponse.getEthnicity();
        this.religion = userResponse.getReligion();
        this.myKinkiSide = userResponse.getMyKinkiSide();
        this.nationality = userResponse.getNationality();
        this.genderSeekingFor = userResponse.getGenderSeekingFor();
        this.relationshipStatusSeekingFor = userResponse.getRelationshipStatusSeekingFor();
        this.sexualOrientationSeekingFor = userResponse.getSexualOrientationSeekingFor();
        this.kinkSideSeekingFor = userResponse.getKinkSideSeekingFor();
        this.ethnicitySeekingFor = userResponse.getEtchnicitySeekingFor();
        this.nationalitySeekingFor = userResponse.getNationalitySeekingFor();
        // A null search range or one above SEARCH_RANGE_MAX becomes the maximum, and a value at or
        // below the maximum is kept unchanged.
        this.searchRange = userResponse.getSearchRange() == null || (userResponse.getSearchRange() > Constants.SEARCH_RANGE_MAX)
                ? Constants.SEARCH_RANGE_MAX : userResponse.getSearchRange();
        // A null ageMin or one below AGE_MIN is raised to AGE_MIN. Likewise a null ageMax or one
        // above AGE_MAX is lowered to AGE_MAX.
        this.ageMin = userResponse.getAgeMin() == null || (userResponse.getAgeMin() < Constants.AGE_MIN)
                ? Constants.AGE_MIN : userResponse.getAgeMin();
        this.ageMax = userResponse.getAgeMax() == null || (userResponse.getAgeMax() > Constants.AGE_MAX)
                ? Constants.AGE_MAX : userResponse.getAgeMax();
        this.vipEndTime = userResponse.getVipEndTime();
        this.freeTrialEndTime = userResponse.getFreeTrialEndTime();
        this.city = userResponse.getCity();
        this.language = userResponse.getLanguage();
        this.isFavorite = userResponse.isFavorite();
        this.adsRemoved = userResponse.getAdsRemoved();
        this.isMatchSendingUser = userResponse.isMatchSendingUser();
        this.isPhoneVerified = userResponse.isPhoneVerified();

        this.matchCoincidenceQty = userResponse.getMatchCoincidenceQty();
        this.allMatchQty = userResponse.getAllMatchQty();
        this.matchLikedTrueQty = userResponse.getMatchLikedTrueQty();
        this.likesInPosts = userResponse.getLikesInPosts();
        this.visitorsQty = userResponse.getVisitorsQty();
    }

    /**
     * Overwrites this instance in place with another User's values, reading that user's private
     * fields directly. Fields not assigned here keep this instance's current values. Lists and
     * option objects become shared between the two instances, because only references are copied.
     */
    public void newIntance(User userResponse) {
        this.accessToken = userResponse.accessToken;
        this.id = userResponse.id;
        this.username = userResponse.username;
        this.name = userResponse.name;
        this.email = userResponse.email;
        this.dob = userResponse.dob;
        this.fbId = userResponse.fbId;
        this.fbToken = userResponse.fbToken;
        this.instagramId = userResponse.instagramId;
        this.instagramToken = userResponse.instagramToken;
        this.profilePicture = userResponse.profilePicture;
        this.createdDatetime = userResponse.createdDatetime;
        this.updatedDatetime = userResponse.updatedDatetime;
        this.gender = userResponse.gender;
        this.latitude = userResponse.latitude;
        this.longitude = userResponse.longitude;
        this.deviceToken = userResponse.deviceToken;
        this.deviceType = userResponse.deviceType;
        this.relationshipStatus = userResponse.relationshipStatus;
        this.height = userResponse.height;
        this.weight = userResponse.weight;
        this.kids = userResponse.kids;
        this.smoking = userResponse.smoking;
        this.drinking = userResponse.drinking;
        this.education = userResponse.education;
        this.work = userResponse.work;
        this.aboutYou = userResponse.aboutYou;
        this.income = userResponse.income;
        this.sexualOrientation = userResponse.sexualOrientation;
        this.bodyType = userResponse.bodyType;
        this.interest = userResponse.interest;
        this.ethnicity = userResponse.ethnicity;
        this.religion = userResponse.religion;
        this.myKinkiSide = userResponse.myKinkiSide;
        this.nationality = userResponse.nationality;
        this.genderSeekingFor = userResponse.genderSeekingFor;
        this.relationshipStatusSeekingFor = userResponse.relationshipStatusSeekingFor;
        this.sexualOrientationSeekingFor = userResponse.sexualOrientationSeekingFor;
        this.kinkSideSeekingFor = userResponse.kinkSideSeekingFor;
        this.ethnicitySeekingFor = userResponse.ethnicitySeekingFor;
        this.nationalitySeekingFor = userResponse.nationalitySeekingFor;
        this.searchRange = userResponse.searchRange;
        this.ageMin = userResponse.ageMin;
        this.ageMax = userResponse.ageMax;
        this.vipEndTime = userResponse.vipEndTime;
        this.freeTrialEndTime = userResponse.freeTrialEndTime;
        this.city = userResponse.city;
        this.language = userResponse.language;
        this.isFavorite = userResponse.isFavorite;

        this.matchCoincidenceQty = userResponse.matchCoincidenceQty;
        this.allMatchQty = userResponse.allMatchQty;
        this.matchLikedTrueQty = userResponse.matchLikedTrueQty;
        this.adsRemoved = userResponse.adsRemoved;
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

    public boolean isLive() {
        return isLive;
    }

    /**
     * Rewrites dob from MM-dd-yyyy into MM/dd/yyyy. Null or empty input gives null, and text the
     * parser rejects is returned unchanged. SimpleDateFormat is lenient by default, so an
     * out-of-range month or day rolls over into a later date instead of failing.
     */
    public String getFormatDob() {
        if (dob == null || dob.isEmpty()) return null;
        DateFormat originalFormat = new SimpleDateFormat("MM-dd-yyyy");
        try {
            Date date = originalFormat.parse(dob);
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            return format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return dob;
        }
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

    public User setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
        return this;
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

    public ProfileOption getRelationshipStatus() {
        return relationshipStatus;
    }

    /**
     * Reads height as inches and splits it into whole feet and leftover inches, cutting off
     * fractions. For "70", 70/12 = 5.83 feet is cast to 5 and 70 % 12 = 10, giving 5' 10''. Null,
     * empty or non-numeric text gives null.
     */
    public String getHeight() {
        if (height == null || height.isEmpty()) return null;
        try {
            float inch = Float.valueOf(height);
            float feet = inch / 12;
            float rInch = inch % 12;
            return (int) feet + "' " + (int) rInch + "''";
        } catch (Throwable e) {
            Log.e("Height", "There was a problem with the conversion inches to feet and inches");
            return null;
        }
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Appends the unit to the raw text, so "150" becomes "150 lbs"; null or empty gives null.
     */
    public String getStringWeight() {
        if (weight == null || weight.isEmpty()) return null;
        return weight + " lbs";
    }

    public Integer getKids() {
        return kids;
    }

    /**
     * Returns an empty string rather than null when kids is unset.
     */
    public String getStringKids() {
        return kids == null ? "" : kids.toString();
    }

    public Boolean getSmoking() {
        return smoking;
    }

    /**
     * Maps the three-state flag to display text: null stays null, true gives "Yes" and false gives
     * "No".
     */
    public String getStringSmoking() {
        if (smoking == null) {
            return null;
        }
        if (smoking) {
            return "Yes";
        } else if (!smoking) {
            return "No";
        }

        return null;
    }

    public Boolean getDrinking() {
        return drinking;
    }

    /**
     * Same mapping as getStringSmoking, applied to drinking.
     */
    public String getStringDrinking() {
        if (drinking == null) {
            return null;
        }
        if (drinking) {
            return "Yes";
        } else if (!drinking) {
            return "No";
        }

        return null;
    }

    public ProfileOption getEducation() {
        return education;
    }

    public String getWork() {
        return work;
    }

    /**
     * Treats null, empty and a single space as no text and returns null. Any other text, including
     * several spaces, is returned as stored.
     */
    public String getAboutYou() {
        if (aboutYou == null || aboutYou.isEmpty() || aboutYou.equals("") || aboutYou.equals(" "))
            return null;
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

    /**
     * Summarised through inStringArray, so three languages show as the first name plus " +2".
     */
    public String getStringLanguages() {
        return inStringArray(language);
    }

    /**
     * Summarises an option list as its first name plus a count of the rest. Names A, B, C give "A
     * +2", a single entry gives just its name, and a null or empty list gives an empty string.
     */
    public static String inStringArray(List<ProfileOption> profileOptions) {
        if (profileOptions == null || profileOptions.isEmpty())
            return "";

        String firstName = profileOptions.get(0).getName();
        int others = profileOptions.size() - 1;
        String plus = others == 0 ? "" : " +" + others;

        return firstName + plus;
    }

    public String getStringMyKinkiSide() {
        return inStringArray(myKinkiSide);
    }

    public List<ProfileOption> getMyKinkiSide() {
        return myKinkiSide;
    }

    /**
     * Factory that Android uses to rebuild users from a parcel. createFromParcel hands off to the
     * Parcel constructor, whose read order decides what can be decoded.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public static Parcelable.Creator<User> getCREATOR() {
        return CREATOR;
    }

    public ProfileOption getBodyType() {
        return bodyType;
    }

    public List<ProfileOption> getInterest() {
        return interest;
    }

    public String getStringInterest() {
        return inStringArray(interest);
    }

    public ProfileOption getEthnicity() {
        return ethnicity;
    }

    public ProfileOption getReligion() {
        return religion;
    }

    public User setMyKinkiSide(List<ProfileOption> myKinkiSide) {
        this.myKinkiSide = myKinkiSide;
        return this;
    }

    public List<ProfileOption> getRelationshipStatusSeekingFor() {
        return relationshipStatusSeekingFor;
    }

    public User setRelationshipStatusSeekingFor(List<ProfileOption> relationshipStatusSeekingFor) {
        this.relationshipStatusSeekingFor = relationshipStatusSeekingFor;
        return this;
    }

    public List<ProfileOption> getSexualOrientationSeekingFor() {
        return sexualOrientationSeekingFor;
    }

    public User setSexualOrientationSeekingFor(List<ProfileOption> sexualOrientationSeekingFor) {
        this.sexualOrientationSeekingFor = sexualOrientationSeekingFor;
        return this;
    }


    public List<ProfileOption> getKinkSideSeekingFor() {
        return kinkSideSeekingFor;
    }

    public User setKinkSideSeekingFor(List<ProfileOption> kinkSideSeekingFor) {
        this.kinkSideSeekingFor = kinkSideSeekingFor;
        return this;
    }

    public List<ProfileOption> getGenderSeekingFor() {
        return genderSeekingFor;
    }

    public User setGenderSeekingFor(List<ProfileOption> genderSeekingFor) {
        this.genderSeekingFor = genderSeekingFor;
        return this;
    }

    public String getStringGenderSeekingFor() {
        return inStringArray(genderSeekingFor);
    }

    public String getStringRelationshipStatusSeekingFor() {
        return inStringArray(relationshipStatusSeekingFor);
    }

    public String getStringSexualOrientationSeekingFor() {
        return inStringArray(sexualOrientationSeekingFor);
    }

    public String getStringKinkSideSeekingFor() {
        return inStringArray(kinkSideSeekingFor);
    }

    public List<ProfileOption> getethnicitySeekingFor() {
        return ethnicitySeekingFor;
    }

    public String getStringEthnicitySeekingFor() {
        return inStringArray(ethnicitySeekingFor);
    }

    public List<ProfileOption> getNationalitySeekingFor() {
        return nationalitySeekingFor;
    }

    public User setNationalitySeekingFor(List<ProfileOption> nationalitySeekingFor) {
        this.nationalitySeekingFor = nationalitySeekingFor;
        return this;
    }

    public String getStringNationalitySeekingFor() {
        return inStringArray(nationalitySeekingFor);
    }

    /**
     * Caps the stored range at SEARCH_RANGE_MAX and returns the maximum when unset, so callers
     * always get a non-null value.
     */
    public Integer getSearchRange() {
        if (searchRange != null) {
            return Math.min(Constants.SEARCH_RANGE_MAX, searchRange);
        }
        return Constants.SEARCH_RANGE_MAX;
    }

    /**
     * Unlike getSearchRange, this reads the raw field without the cap. Unset gives "-", and 25
     * gives "25 miles".
     */
    public String getStringSearchRange() {
        return searchRange == null ? "-" : searchRange.toString() + " miles";
    }

    /**
     * Falls back to AGE_MIN when unset, so the result is never null; getAgeMax does the same with
     * AGE_MAX.
     */
    public Integer getAgeMin() {
        return ageMin == null ? Constants.AGE_MIN : ageMin;
    }

    /**
     * Stores the value exactly as given, with none of the clamping the response constructor
     * applies.
     */
    public User setAgeMin(Integer ageMin) {
        this.ageMin = ageMin;
        return this;
    }

    public Integer getAgeMax() {
        return ageMax == null ? Constants.AGE_MAX : ageMax;
    }

    public User setAgeMax(Integer ageMax) {
        this.ageMax = ageMax;
        return this;
    }

    /**
     * Uses the raw fields rather than the defaulting getters, so if either bound is unset the text
     * is "-". Bounds 25 and 40 give "25-40".
     */
    public String getStringRangeAge() {
        return ageMin != null && ageMax != null
                ? ageMin.toString() + "-" + ageMax.toString() : "-";
    }

    /**
     * Turns an empty string into null, so callers need only one check.
     */
    public String getVipEndTime() {
        return vipEndTime == null || vipEndTime.isEmpty() ? null : vipEndTime;
    }

    public String getFreeTrialEndTime() {
        return freeTrialEndTime;
    }

    public City getCity() {
        return city;
    }

    /**
     * Builds the "Age N" label from dob. Today's date is formatted and parsed back with the same
     * pattern to drop the time of day, so both dates are midnights before the years are counted.
     * Ages below AGE_MIN or at 100 and above give null, and so do null, empty or unparsable dob
     * values.
     */
    public String getAge() {
        if (dob == null || dob.isEmpty()) return null;
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        try {
            Date dob = format.parse(this.dob);
            Calendar c = Calendar.getInstance();
            String fDate = format.format(c.getTime());
            Date currentTime = format.parse(fDate);

            int age = calculateAgeWithJava7(dob, currentTime);
            if (age < Constants.AGE_MIN || age >= 100) return null;
            return "Age " + String.valueOf(age);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Turns both dates into yyyyMMdd integers and divides their difference by 10000 to count whole
     * years. The month-and-day digits only add a full 10000 once the birthday is reached, so a
     * difference of 339999 gives 33 and 340000 gives 34.
     */
    public int calculateAgeWithJava7(Date birthdate, Date currentDate) {
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        int date1 = Integer.parseInt(df.format(birthdate));
        int date2 = Integer.parseInt(df.format(currentDate));
        return (date2 - date1) / 10000;
    }


    /**
     * Returns the stored location name, which is set by the response constructor, by the parcel or
     * by setLocationName.
     */
    public String getLocation(Context context, boolean addCountryInLocation) {
        return locationName;
    }

    public List<ProfileOption> getEthnicitySeekingFor() {
        return ethnicitySeekingFor;
    }

    public User setEthnicitySeekingFor(List<ProfileOption> ethnicitySeekingFor) {
        this.ethnicitySeekingFor = ethnicitySeekingFor;
        return this;
    }

    public Boolean getFavorite() {
        return isFavorite;
    }

    public Integer getMatchCoincidenceQty() {
        return matchCoincidenceQty;
    }

    public Integer getAllMatchQty() {
        return allMatchQty;
    }

    public Integer getMatchLikedTrueQty() {
        return matchLikedTrueQty;
    }

    public Boolean getAdsRemoved() {
        return adsRemoved;
    }


    /**
     * Converts freeTrialEndTime from MM-dd-yyyy to MM/dd/yyyy, returning null when the text does
     * not parse.
     */
    public String getFreeTrialEndTimeFormatApp() {
        DateFormat originalFormat = new SimpleDateFormat("MM-dd-yyyy");
        try {
            Date date = originalFormat.parse(freeTrialEndTime);
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            return format.format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * True only when freeTrialEndTime is present, parses, and lies after the current moment. The
     * parsed value is midnight at the start of that day in the default time zone, so the trial
     * counts as over from the moment that day begins. Unparsable text gives false.
     */
    public boolean isTrial() {
        if (freeTrialEndTime != null) {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
            try {
                Date date = format.parse(freeTrialEndTime);
                return date.after(Calendar.getInstance().getTime());
            } catch (ParseException e) {
            }
        }

        return false;
    }

    /**
     * Same test as isTrial, applied to vipEndTime: unset or unparsable text gives false, and an
     * end date of today is already past once midnight has gone by.
     */
    public boolean isVip() {
        if (vipEndTime == null) return false;
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        try {
            Date date = format.parse(vipEndTime);
            return date.after(Calendar.getInstance().getTime());
        } catch (ParseException e) {
        }
        return false;
    }

    /**
     * Turns an unset flag into false, so although the wrapper type is returned, it is never null.
     */
    public Boolean isFavorite() {
        return isFavorite == null ? false : isFavorite;
    }

    public boolean isPhoneVerified() {
        return isPhoneVerified;
    }

    /**
     * Stores the value without the cap the response constructor applies. getSearchRange still caps
     * it on read, while getStringSearchRange shows it raw.
     */
    public void setSearchRange(Integer searchRange) {
        this.searchRange = searchRange;
    }

    public User setPhoneVerified(boolean phoneVerified) {
        isPhoneVerified = phoneVerified;
        return this;
    }

    public ProfileOption getNationality() {
        return nationality;
    }

    /**
     * Counts the user as new when any listed required field is null; email, username and
     * profilePicture also count when empty. aboutYou and the lists are checked only for null, so
     * an empty string or an empty list counts as filled in.
     */
    public boolean isNewUser(Context context) {
        if (email == null || email.isEmpty() || latitude == null || longitude == null
                || username == null || username.isEmpty() || dob == null || aboutYou == null
                || relationshipStatus == null || myKinkiSide == null || sexualOrientation == null
                || language == null || ethnicity == null || gender == null || nationality == null
                || genderSeekingFor == null || sexualOrientationSeekingFor == null || kinkSideSeekingFor == null
                || ethnicitySeekingFor == null || profilePicture == null || profilePicture.isEmpty())
            return true;
        return false;
    }

    /**
     * Sets a view's background to the connected or disconnected circle drawable, chosen by
     * enabled.
     */
    public static void setStatus(View view, boolean enabled) {
        view.setBackground(ContextCompat.getDrawable(view.getContext(),
                enabled ? R.drawable.circle_state_connected : R.drawable.circle_state_disconnected));
    }

    /**
     * Hands the profile picture to photoLoader as a Bitmap, together with the caller's when tag.
     * With a URL, Glide fetches the image asynchronously and photoLoader is called later from
     * onResourceReady, only on success. With no URL, photoLoader is called at once with null.
     */
    public void isValidProfilePicture(Context context, PhotoLoader photoLoader, String when) {
        if (profilePicture != null && !profilePicture.isEmpty()) {
            Glide.with(context)
                    .asBitmap()
                    .load(profilePicture)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            photoLoader.load(resource, when);
                        }
                    });
        } else
            photoLoader.load(null, when);
    }

    /**
     * Joins every option name with a comma and a space, so A and B give "A, B". Unlike
     * inStringArray, a null or empty list gives null rather than an empty string.
     */
    public static String toString(List<ProfileOption> profileOptions) {
        if (profileOptions == null || profileOptions.isEmpty()) return null;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < profileOptions.size(); i++) {
            list.add(profileOptions.get(i).getName());
        }

        return TextUtils.join(", ", list);
    }

    /**
     * Gives the distance in miles between this user's stored coordinates and the given ones, as
     * text with two decimals. The result is null when any coordinate on either side is missing.
     */
    public String getDistance(Float latitude, Float longitude) {
        if (latitude == null || longitude == null || this.latitude == null || this.longitude == null)
            return null;

        Location locationA = new Location("");
        locationA.setLatitude(this.latitude);
        locationA.setLongitude(this.longitude);

        Location locationB = new Location("");
        locationB.setLatitude(latitude);
        locationB.setLongitude(longitude);

        // meters to miles
        double distance = locationA.distanceTo(locationB) * 0.000621371;
        // String.format uses the default locale, so the decimal separator can be a comma. For
        // example, 1609.34 metres gives about 1.00.
        return String.format("%.2f", distance);
    }

    /**
     * Accepts free text only if it has no restricted word, no word "ig " or "fb ", and fewer than 8
     * digits in total. Null or empty is rejected.
     */
    public static boolean isValidText(String text, Context context) {

        if (text == null || text.isEmpty()) return false;
        // Each restricted word from the string-array resource is searched for as a substring of
        // the lowercased text, so a hit anywhere, even inside a longer word, rejects the text.
        // indexOf is case-sensitive, so only lowercase entries in the list can match.
        List<String> blockedList = Arrays.asList(context.getResources().getStringArray(R.array.restrictedWords));

        for (int i = 0; i < blockedList.size(); i++) {
            if (text.toLowerCase().indexOf(blockedList.get(i)) != -1) {
                return false;
            }
        }

        // Only a whole word matches, so "big " is not caught. The trailing space is part of the
        // match, so "ig" at the very end of the text is not caught.
        if (text.toLowerCase().matches("(?s).*\\big .*"))
            return false;
        if (text.toLowerCase().matches("(?s).*\\bfb .*"))
            return false;

        // reject text that looks like it contains a phone number
        try {

            // Removes every non-digit and counts what is left, so digits spread across the whole
            // text add up. "call 555 12 345" leaves 55512345, eight digits, and is rejected, while
            // seven digits in total pass.
            String onlyDigits = text.replaceAll("[\\D]", "");
            Log.d("PHONE_NUMBER", "LENGTH " + String.valueOf(onlyDigits.length()));
            if (onlyDigits.length() >= 8)
                return false;

        } catch (Throwable e) {
            Log.e("PHONE_NUMBER", e.getMessage());
        }
        return true;
    }

    /**
     * Rebuilds a user from a parcel in exactly the order writeToParcel wrote it. A field added,
     * removed or moved in one method must change the same way in the other, or every later read is
     * shifted. Nullable numbers arrive as a presence byte (0 means null) followed by the value.
     */
    protected User(Parcel in) {
        thisUserIsVip = in.readByte() != 0;
        accessToken = in.readString();
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        username = in.readString();
        name = in.readString();
        email = in.readString();
        dob = in.readString();
        fbId = in.readString();
        fbToken = in.readString();
        instagramId = in.readString();
        instagramToken = in.readString();
        profilePicture = in.readString();
        isLive = in.readByte() != 0;
        createdDatetime = in.readString();
        updatedDatetime = in.readString();
        gender = in.readParcelable(ProfileOption.class.getClassLoader());
        if (in.readByte() == 0) {
            latitude = null;
        } else {
            latitude = in.readFloat();
        }
        if (in.readByte() == 0) {
            longitude = null;
        } else {
            longitude = in.readFloat();
        }
        locationName = in.readString();
        deviceToken = in.readString();
        deviceType = in.readString();
        relationshipStatus = in.readParcelable(ProfileOption.class.getClassLoader());
        height = in.readString();
        weight = in.readString();
        if (in.readByte() == 0) {
            kids = null;
        } else {
            kids = in.readInt();
        }
        byte tmpSmoking = in.readByte();
        // A byte of 0 means null, 1 means true and any other value false, matching the 0/1/2 bytes
        // written for these flags.
        smoking = tmpSmoking == 0 ? null : tmpSmoking == 1;
        byte tmpDrinking = in.readByte();
        drinking = tmpDrinking == 0 ? null : tmpDrinking == 1;
        education = in.readParcelable(ProfileOption.class.getClassLoader());
        work = in.readString();
        aboutYou = in.readString();
        isPhoneVerified = in.readByte() != 0;
        // createTypedArrayList returns null when writeTypedList was given null, so list fields
        // come back as null rather than empty.
        tags = in.createTypedArrayList(Tag.CREATOR);
        if (in.readByte() == 0) {
            radiusFilter = null;
        } else {
            radiusFilter = in.readInt();
        }
        income = in.readString();
        sexualOrientation = in.readParcelable(ProfileOption.class.getClassLoader());
        bodyType = in.readParcelable(ProfileOption.class.getClassLoader());
        interest = in.createTypedArrayList(ProfileOption.CREATOR);
        ethnicity = in.readParcelable(ProfileOption.class.getClassLoader());
        religion = in.readParcelable(ProfileOption.class.getClassLoader());
        myKinkiSide = in.createTypedArrayList(ProfileOption.CREATOR);
        nationality = in.readParcelable(ProfileOption.class.getClassLoader());
        genderSeekingFor = in.createTypedArrayList(ProfileOption.CREATOR);
        relationshipStatusSeekingFor = in.createTypedArrayList(ProfileOption.CREATOR);
        sexualOrientationSeekingFor = in.createTypedArrayList(ProfileOption.CREATOR);
        kinkSideSeekingFor = in.createTypedArrayList(ProfileOption.CREATOR);
        ethnicitySeekingFor = in.createTypedArrayList(ProfileOption.CREATOR);
        nationalitySeekingFor = in.createTypedArrayList(ProfileOption.CREATOR);
        if (in.readByte() == 0) {
            searchRange = null;
        } else {
            searchRange = in.readInt();
        }
        isMatchSendingUser = in.readByte() != 0;
        if (in.readByte() == 0) {
            ageMin = null;
        } else {
            ageMin = in.readInt();
        }
        if (in.readByte() == 0) {
            ageMax = null;
        } else {
            ageMax = in.readInt();
        }
        vipEndTime = in.readString();
        freeTrialEndTime = in.readString();
        city = in.readParcelable(City.class.getClassLoader());
        language = in.createTypedArrayList(ProfileOption.CREATOR);
        byte tmpIsFavorite = in.readByte();
        // isFavorite and adsRemoved use the same three-state byte as smoking and drinking.
        isFavorite = tmpIsFavorite == 0 ? null : tmpIsFavorite == 1;
        byte tmpAdsRemoved = in.readByte();
        adsRemoved = tmpAdsRemoved == 0 ? null : tmpAdsRemoved == 1;
        last24Hs = in.readByte() != 0;
        if (in.readByte() == 0) {
            matchCoincidenceQty = null;
        } else {
            matchCoincidenceQty = in.readInt();
        }
        if (in.readByte() == 0) {
            allMatchQty = null;
        } else {
            allMatchQty = in.readInt();
        }
        if (in.readByte() == 0) {
            likesInPosts = null;
        } else {
            likesInPosts = in.readInt();
        }
        if (in.readByte() == 0) {
            visitorsQty = null;
        } else {
            visitorsQty = in.readInt();
        }
        if (in.readByte() == 0) {
            matchLikedTrueQty = null;
        } else {
            matchLikedTrueQty = in.readInt();
        }
    }

    /**
     * Writes every field in the same order the Parcel constructor reads them. Nullable Integer and
     * Float values get a leading 0 or 1 byte, and nullable Booleans a single byte: 0 for null, 1
     * for true, 2 for false. Lists and nested Parcelables are written by their own Parcelable
     * code.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (thisUserIsVip ? 1 : 0));
        dest.writeString(accessToken);
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(dob);
        dest.writeString(fbId);
        dest.writeString(fbToken);
        dest.writeString(instagramId);
        dest.writeString(instagramToken);
        dest.writeString(profilePicture);
        dest.writeByte((byte) (isLive ? 1 : 0));
        dest.writeString(createdDatetime);
        dest.writeString(updatedDatetime);
        dest.writeParcelable(gender, flags);
        if (latitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(latitude);
        }
        if (longitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(longitude);
        }
        dest.writeString(locationName);
        dest.writeString(deviceToken);
        dest.writeString(deviceType);
        dest.writeParcelable(relationshipStatus, flags);
        dest.writeString(height);
        dest.writeString(weight);
        if (kids == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(kids);
        }
        dest.writeByte((byte) (smoking == null ? 0 : smoking ? 1 : 2));
        dest.writeByte((byte) (drinking == null ? 0 : drinking ? 1 : 2));
        dest.writeParcelable(education, flags);
        dest.writeString(work);
        dest.writeString(aboutYou);
        dest.writeByte((byte) (isPhoneVerified ? 1 : 0));
        dest.writeTypedList(tags);
        if (radiusFilter == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(radiusFilter);
        }
        dest.writeString(income);
        dest.writeParcelable(sexualOrientation, flags);
        dest.writeParcelable(bodyType, flags);
        dest.writeTypedList(interest);
        dest.writeParcelable(ethnicity, flags);
        dest.writeParcelable(religion, flags);
        dest.writeTypedList(myKinkiSide);
        dest.writeParcelable(nationality, flags);
        dest.writeTypedList(genderSeekingFor);
        dest.writeTypedList(relationshipStatusSeekingFor);
        dest.writeTypedList(sexualOrientationSeekingFor);
        dest.writeTypedList(kinkSideSeekingFor);
        dest.writeTypedList(ethnicitySeekingFor);
        dest.writeTypedList(nationalitySeekingFor);
        if (searchRange == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(searchRange);
        }
        dest.writeByte((byte) (isMatchSendingUser ? 1 : 0));
        if (ageMin == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(ageMin);
        }
        if (ageMax == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(ageMax);
        }
        dest.writeString(vipEndTime);
        dest.writeString(freeTrialEndTime);
        dest.writeParcelable(city, flags);
        dest.writeTypedList(language);
        dest.writeByte((byte) (isFavorite == null ? 0 : isFavorite ? 1 : 2));
        dest.writeByte((byte) (adsRemoved == null ? 0 : adsRemoved ? 1 : 2));
        dest.writeByte((byte) (last24Hs ? 1 : 0));
        if (matchCoincidenceQty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(matchCoincidenceQty);
        }
        if (allMatchQty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(allMatchQty);
        }
        if (likesInPosts == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(likesInPosts);
        }
        if (visitorsQty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(visitorsQty);
        }
        if (matchLikedTrueQty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(matchLikedTrueQty);
        }
    }

    /**
     * Reports no special contents, such as file descriptors, for this parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Collects the id of each option in list order. Null or empty input gives an empty list, never
     * null.
     */
    public static List<Integer> getIdsFromProfileOptions(List<ProfileOption> profileOptions) {
        List<Integer> ids = new ArrayList<>();
        if (profileOptions == null || profileOptions.isEmpty()) return ids;

        for (ProfileOption c : profileOptions) {
            ids.add(c.getId());
        }
        return ids;
    }

    /**
     * Builds a minimal user from creator data, setting only id, name, username and email; all
     * other fields keep their defaults.
     */
    public User(CreatorUser creator) {
        this.id = creator.getId();
        this.name = creator.getName();
        this.username = creator.getUsername();
        this.email = creator.getEmail();
    }


    /**
     * Replaces the text that getLocation returns.
     */
    public void setLocationName(String location) {
        this.locationName = location;
    }

    /**
     * The counter getters turn an unset count into 0. This one reports matchCoincidenceQty, not
     * allMatchQty.
     */
    public Integer getMatchesQty() {
        return matchCoincidenceQty == null ? 0 : matchCoincidenceQty;

    }

    public Integer getVisitorsQty() {
        return visitorsQty == null ? 0 : visitorsQty;
    }

    public Integer getLikesQty() {
        return likesInPosts == null ? 0 : likesInPosts;
    }

}
