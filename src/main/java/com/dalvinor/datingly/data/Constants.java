/*
 * Holds shared string and number constants that other code uses as request field names, server
 * category labels, menu option texts, MIME types, Bundle argument keys, notification types and
 * numeric limits. Each value is compared or looked up by its exact text, so changing a string
 * changes every place that reads or writes it.
 */
package com.dalvinor.datingly.data;

public class Constants {

    /**
     * Device type value sent as "android".
     */
    public static final String DEVICE_TYPE = "android";


    /**
     * Yes and no answer strings, capitalised as they are compared and shown.
     */
    public static final String NO = "No";
    public static final String YES = "Yes";

    // PERMITTED BY PROFILE FILTERS
    public static final Integer AGE_MIN = 18;
    /**
     * Both age bounds are inclusive-style limits, and the minimum must stay at or below the
     * maximum for a valid range.
     */
    public static final Integer AGE_MAX = 99;
    /**
     * Upper bound for the explore search range, in whatever unit the range control uses.
     */
    public static final Integer SEARCH_RANGE_MAX = 200;

    // KEYS FOR REQUEST FILTERS OF PROFILE
    public static final String REQUEST_NAME = "name";
    public static final String REQUEST_USERNAME = "username";
    public static final String REQUEST_EMAIL = "email";
    public static final String REQUEST_DOB = "dob";
    public static final String REQUEST_PASSWORD = "password";
    public static final String REQUEST_CURRENT_LOCATION = "location";
    public static final String REQUEST_LATITUDE = "latitude";
    public static final String REQUEST_LONGITUDE = "longitude";
    public static final String REQUEST_AGE_MIN = "ageMin";
    public static final String REQUEST_AGE_MAX = "ageMax";
    public static final String REQUEST_PROFILE_PICTURE = "profilePicture";

    // KEYS FOR REQUEST FILTERS OF EXPLORE
    public static final String REQUEST_SEARCH_RANGE = "searchRange";

    // KEYS FOR REQUEST FILTER OF EDIT PROFILE DETAILS
    public static final String REQUEST_ABOUT_YOU = "aboutYou";
    /**
     * The profile-detail keys are camelCase field names and are distinct from the capitalised API
     * category labels further down.
     */
    public static final String REQUEST_GENDER = "gender";
    public static final String REQUEST_HEIGHT = "height";
    public static final String REQUEST_WEIGHT = "weight";
    public static final String REQUEST_BODY_TYPE = "bodyType";
    public static final String REQUEST_RELIGION = "religion";
    /**
     * The "SeekingFor" keys hold the preferences for a partner, alongside the matching keys for
     * the user's own value such as REQUEST_NATIONALITY.
     */
    public static final String REQUEST_KINKI_SIDE_SEEKING_FOR = "kinkSideSeekingFor";
    public static final String REQUEST_NATIONALITY_SEEKING_FOR = "nationalitySeekingFor";
    public static final String REQUEST_ETHNICITY_SEEKING_FOR = "ethnicitySeekingFor";
    public static final String REQUEST_SEXUAL_ORIENTATION_SEEKING_FOR = "sexualOrientationSeekingFor";
    public static final String REQUEST_GENDER_SEEKING_FOR = "genderSeekingFor";
    public static final String REQUEST_NATIONALITY = "nationality";
    public static final String REQUEST_ETHNICITY = "ethnicity";
    public static final String REQUEST_EDUCATION = "education";
    public static final String REQUEST_WORK = "work";
    public static final String REQUEST_SEXUAL_ORIENTATION = "sexualOrientation";
    public static final String REQUEST_RELATIONSHIP_STATUS = "relationshipStatus";
    public static final String REQUEST_RELATIONSHIP_STATUS_SEEKING_FOR = "relationshipStatusSeekingFor";
    public static final String REQUEST_INTEREST = "interest";
    public static final String REQUEST_MY_KINKI_SIDE = "myKinkiSide";
    public static final String REQUEST_KIDS = "kids";
    public static final String REQUEST_DRINKING = "drinking";
    public static final String REQUEST_SMOKING = "smoking";
    public static final String REQUEST_LANGUAGE = "language";
    public static final String REQUEST_INCOME = "income";

    // KEYS FOR API
    public static final String API_KEY_GENDER = "Gender";
    /**
     * The API category labels contain spaces and capitals, so they must be matched exactly as
     * written.
     */
    public static final String API_KEY_NATIONALITY = "Nationality";
    public static final String API_KEY_ETHNICITY = "Ethnicity";
    public static final String API_KEY_SEXUAL_ORIENTATION = "Sexual orientation";
    public static final String API_KEY_RELATIONSHIP_STATUS = "Relationship status";
    public static final String API_KEY_EDUCATION = "Education";
    public static final String API_KEY_RELIGION = "Religion";
    public static final String API_KEY_BODY_TYPE = "Body type";
    public static final String API_KEY_KINKY_SIDE = "Kinky side";
    public static final String API_KEY_INTEREST = "Interest";
    public static final String API_KEY_LOOKING_FOR = "Looking for";
    /**
     * Language is the last category label in this group.
     */
    public static final String API_KEY_LANGUAGE = "Language";

    /**
     * The three input type values use the same spelling as Android's inputType attribute values
     * text, number and numberDecimal.
     */
    public static final String INPUT_TYPE = "inputType";
    public static final String INPUT_TYPE_TEXT = "text";
    public static final String INPUT_TYPE_NUMBER = "number";
    public static final String INPUT_TYPE_DECIMAL = "numberDecimal";

    /**
     * Option labels are plain English strings, so code that compares a picked label against these
     * depends on the exact text and case.
     */
    public static final String OPTION_BLOCK_USER = "Block user";
    public static final String OPTION_REPORT_USER = "Report user";
    public static final String OPTION_SHOW_USER = "Show user";

    public static final String OPTION_TAKE_PICTURE = "Take picture";
    public static final String OPTION_SELECT_PICTURE = "Select picture";
    public static final String OPTION_TAKE_VIDEO = "Take video";
    /**
     * Label for choosing an image or a video from the gallery.
     */
    public static final String OPTION_I_V_FROM_GALLERY = "Select image or video from gallery";
    public static final String OPTION_TAKE_SELFIE = "Take selfie";

    public static final String OPTION_SEND_MESSAGE = "Send message";


    /**
     * MIME types sent with uploaded or shared media, one per kind of content.
     */
    public static final String MIME_TYPE_IMAGE = "image/jpeg";
    public static final String MIME_TYPE_VIDEO = "video/mp4";
    public static final String MIME_TYPE_AUDIO = "audio/m4a";
    public static final String MIME_TYPE_TEXT = "text/plain";

    /**
     * Gallery and post image limits are separate constants and can be changed independently.
     */
    public static final int MAX_IMAGES_GALLERY = 6;
    public static final int MAX_IMAGES_POST = 6;

    // CONSTANTS USED TO INTER COMPONENTS COMMUNICATION VIA FRAGMENT ARGUMENTS
    public static final String NAME_EXTRA_BG_COLOR = "bgColor";
    /**
     * Background colour and background image travel under separate keys, so both can be set on the
     * same arguments.
     */
    public static final String NAME_EXTRA_BG_IMAGE = "bgImage";


    public static final String NAME_EXTRA_USER_TO_SHOW = "userToShow";
    /**
     * The key text for the creator's name differs from the constant's name, so look up the key by
     * the constant rather than by its string.
     */
    public static final String NAME_EXTRA_CREATOR_USER_TO_SHOW = "nameUserToShow";


    public static final String NAME_EXTRA_GROUP = "group";
    public static final String NAME_EXTRA_GROUP_BACKGROUND = "argsBg";
    public static final String NAME_EXTRA_NEW_POST = "newPost";


    /**
     * These four keys pass an edit-profile field's request key, title, option list and current
     * text to the editing screen.
     */
    public static final String NAME_REQUEST_EDIT_PROFILE = "argsEditProfile";
    public static final String NAME_TITLE_EDIT_PROFILE = "titleEditPtofile";
    public static final String NAME_LIST_EDIT_PROFILE = "textListEditProfile";
    public static final String NAME_TEXT_EDIT_PROFILE = "textBody";

    public static final String NAME_EXTRA_LIST_IMAGES = "stringImages";
    /**
     * Index of the image to open first in the list passed under NAME_EXTRA_LIST_IMAGES.
     */
    public static final String NAME_EXTRA_POS_PREVIEW = "posPreview";

    public static final String NAME_EXTRA_USER_ID = "userId";

    public static final String NAME_EXTRA_POST = "post";
    public static final String NAME_EXTRA_NOTIF_BADGE = "badgeUpdate";
    public static final String NAME_EXTRA_MESSAGE = "parcelableMessage";
    public static final String NAME_EXTRA_RECEIVER_NAME = "receiverName";
    public static final String NAME_EXTRA_USER_TO_MATCH_D = "userStumble";
    /**
     * Uses the same text "match" as NOTIF_TYPE_MATCH, which does not clash because one is an
     * argument key and the other a notification type value.
     */
    public static final String NAME_EXTRA_MATCH_OR_DISMATCH = "match";

    public static final String NAME_EXTRA_USER = "user";

    public static final String NAME_EXTRA_NEW_COMMENT = "newComment";

    public static final String NAME_EXTRA_POST_ID = "postId";

    public static final String NAME_EXTRA_CONVERSATION_USER_ID = "conversationUserId";

    /**
     * Notification type values that the incoming notification's type string is compared against.
     */
    public static final String NOTIF_TYPE_COMMENT = "comment";
    public static final String NOTIF_TYPE_MESSAGE = "message";
    public static final String NOTIF_TYPE_LINK = "link";
    public static final String NOTIF_TYPE_LIKE_POST = "like";
    public static final String NOTIF_TYPE_MATCH = "match";


    /**
     * Section numbers and the request code are plain ints, so each must stay distinct from the
     * other values used in the same context.
     */
    public static final int SECTION_GROUP = 3;
    public static final int SECTION_MESSENGER = 4;
    public static final int REQUEST_CODE_ADD_MATCH = 90;

}
