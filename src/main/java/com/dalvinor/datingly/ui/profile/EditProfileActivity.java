/*
 * Lets the signed-in user edit their profile details, photo gallery, search preferences and
 * account from one screen of collapsible sections. Every edit goes through saveText, which
 * validates the value, builds an EditUserRequest for the matching field and passes it to saveData.
 * The server's reply replaces the user held by SharedPreferencesManager and, when the request asks
 * for it, setUserInfo redraws the labels. Option lists are fetched by getListFromAPI and come back
 * through the dialog callbacks with the same field key. Gallery slots are rebuilt by setGallery
 * after each getGallery call, and location picks go through Places autocomplete and reverse
 * geocoding in onActivityResult.
 */
package com.dalvinor.datingly.ui.profile;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.materialrangebar.RangeBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.Constants;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.UtilLocation;
import com.dalvinor.datingly.data.entities.Gallery;
import com.dalvinor.datingly.data.entities.ProfileOption;
import com.dalvinor.datingly.data.entities.Tag;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.DeleteUserRequest;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.requests.GalleryRequest;
import com.dalvinor.datingly.data.remote.requests.ProfileOptionsRequest;
import com.dalvinor.datingly.data.remote.services.legal.LegalService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.start.LoginActivity;
import com.dalvinor.datingly.ui.PreviewImageActivity;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.ui.dialogs.OneOptionDialog;
import com.dalvinor.datingly.ui.dialogs.edit_profile.DatePickerFragment;
import com.dalvinor.datingly.ui.dialogs.edit_profile.EditTextDialog;
import com.dalvinor.datingly.ui.dialogs.edit_profile.OptionDialog;
import com.dalvinor.datingly.ui.dialogs.edit_profile.OptionsCheckDialog;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.PhotoLoader;
import com.dalvinor.datingly.utils.UtilImage;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for every dialog it opens. Results come back through saveText, onDateSet,
 * onClickOption and load, carrying a field key that selects what to update.
 */
public class EditProfileActivity extends BaseActivity
        implements View.OnClickListener, EditTextDialog.OnClickEditText, OptionsCheckDialog.OnClickSaveCheckList,
        OptionDialog.OnClickSaveOption, DatePickerDialog.OnDateSetListener, OneOptionDialog.OnClickOption, PhotoLoader {

    /**
     * Upper-cased simple class name, used as the log tag for gallery load errors.
     */
    private final String TAG = EditProfileActivity.class.getSimpleName().toUpperCase();

    //constants
    private static final String CODE_EMPTY = "CODE_EMPTY";

    //IDS
    private ArrayList<String> imageList;
    /**
     * One preview Intent, built in onCreate and shared by every photo click. Each click overwrites
     * its image-list and position extras before starting PreviewImageActivity.
     */
    private Intent intent;
    private DisplayMessageClass displayMessageClass;
    private TextView mTitle;

    //Bar
    private TextView mCancel;

    //Gallery
    private LinearLayout mGallery;
    private ProgressBar progressBar;
    private ImageView ivMain;
    private ImageView ivRight1;
    private ImageView ivRight2;
    private ImageView ivBottom1;
    private ImageView ivBottom2;
    private ImageView ivCorner;
    private View mRemoveMain;
    private View mRemoveRight1;
    private View mRemoveRight2;
    private View mRemoveBottom1;
    private View mRemoveBottom2;
    private View mRemoveCorner;
    /**
     * Which kind of slot the pending photo is for. takePhoto stores it because the picked image
     * arrives later, in onActivityResult or load, which read it back.
     */
    private boolean isMain = false;

    //Settings
    private FrameLayout mLoading;
    private TextView mLocation;
    private TextView mWebProfile;
    private TextView mAboutYou;
    private TextView mSeekingFor;
    private TextView mNotifications;
    private TextView mContact;
    private TextView mLegal;
    private TextView mAccount;
    private TextView mEditLocation;

    //Layout
    private RelativeLayout layoutLocation;
    private RelativeLayout layoutWebProfile;
    private RelativeLayout layoutAboutYou;
    private RelativeLayout layoutSeekingFor;
    private RelativeLayout layoutNotifications;
    private RelativeLayout layoutContact;
    private RelativeLayout layoutLegal;
    private RelativeLayout layoutAccount;

    private TextView tvLocation;
    private TextView tvUsername;
    private TextView tvName;
    private TextView tvDob;
    private TextView tvWork;
    private TextView tvEducation;
    private TextView tvIncome;
    private TextView tvAboutYou;
    private TextView tvEditAboutYou;
    private TextView tvHeight;
    private TextView tvWeight;
    private TextView tvRelationshipStatus;
    private TextView tvSexualOrientation;
    private TextView tvSmoking;
    private TextView tvDrinking;
    private TextView tvLanguage;
    private TextView tvBodyType;
    private TextView tvKids;
    private TextView tvInterest;
    private TextView tvEthnicity;
    private TextView tvReligion;
    private TextView tvMyKinkiSide;
    private TextView tvGender;
    private TextView tvNationality;
    private TextView tvGenderSeekingFor;
    private TextView tvRelationshipStatusSeekingFor;
    private TextView tvSexualOrientationSeekingFor;
    private TextView tvKinkiSideSeekingFor;
    private TextView tvEthnicitySeekingFor;
    private TextView tvNationalitySeekingFor;
    private TextView tvSearchRange;
    private TextView tvAge;

    private RangeBar seekBarMiles;
    private RangeBar seekBarRangeAge;
    private TextView tvTags;
    /**
     * Slider moves are pushed into these subjects so the debounce set up in the constructor can
     * collapse a burst of drags into one save.
     */
    private PublishSubject<String> mObservableValueMiles = PublishSubject.create();
    private PublishSubject<String> mObservableValueRangeAge = PublishSubject.create();

    //for notifications
    private Switch mPostsComments;
    private Switch mPostsLikes;
    private Switch mMatches;
    private Switch mChatMessages;
    private TextView mHelpNSupport;
    private TextView mShareUs;
    private TextView mRateUs;
    private TextView mPrivacyPolicy;
    private TextView mTermsAndConditions;
    private TextView mDeleteAccount;

    private PlacesClient placesClient;
    /**
     * Holds the latest place-pick pipeline. It is disposed before a new pick starts and in
     * onDestroy, so an older result cannot overwrite a newer location.
     */
    private Disposable locationDisposable;
    //utils
    private CompositeDisposable mCompositeDisposable;
    /**
     * Kept apart from mCompositeDisposable so setUserInfo can cancel a pending address lookup
     * without touching gallery or save requests.
     */
    private CompositeDisposable mCompDisposableLocation;
    /**
     * Read once in onCreate from the stored user, then reused by the delete-account, add-photo and
     * remove-photo requests.
     */
    private String accessToken;
    /**
     * Request code that ties the Places autocomplete result back to this screen in
     * onActivityResult.
     */
    private static final int AUTOCOMPLETE_REQUEST_CODE = 1234;

    /**
     * Builds both debounced slider pipelines at construction, before any view exists. Debounce
     * emits a value only after 100 ms pass with no newer one: dragging through 10, 11 and 12
     * within that window saves only 12 as searchRange. Each surviving value goes straight to
     * saveText with no dialog to dismiss.
     */
    public EditProfileActivity() {
        mCompositeDisposable = new CompositeDisposable();
        mCompDisposableLocation = new CompositeDisposable();

        //for searchRange
        mObservableValueMiles.debounce(100, TimeUnit.MILLISECONDS)
                .subscribe(value -> saveText(value, null,
                        "searchRange", null));

        //ForValueAge
        mObservableValueRangeAge.debounce(100, TimeUnit.MILLISECONDS)
                .subscribe(value -> {
                    // The age text has the form min-max, as built by the age slider listener.
                    // Splitting at the last dash turns "25-40" into minAge 25 and maxAge 40.
                    int minAge = Integer.parseInt(value.substring(0, value.lastIndexOf("-")));
                    int maxAge = Integer.parseInt(value.substring(value.lastIndexOf("-") + 1, value.length()));

                    //edit Age min and max
                    saveText(String.valueOf(minAge), null, "ageMin", null);
                    // Each bound is saved as its own request, so one age slider change sends two
                    // edits, ageMin first.
                    saveText(String.valueOf(maxAge), null, "ageMax", null);
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findIds, because every view lookup runs against it.
        setContentView(R.layout.activity_edit_profile);

        intent = new Intent(this, PreviewImageActivity.class);

        //find IDS
        findIds();

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // Places is initialized at most once per process; the isInitialized check skips the
            // repeat when the activity is recreated.
            Places.initialize(getApplicationContext(), getString(R.string.places_api_key));
        }
        placesClient = Places.createClient(this);

        //clicks
        mEditLocation.setOnClickListener(this);
        //cancel and title
        mTitle.setOnClickListener(view -> onBackPressed());
        mCancel.setOnClickListener(view -> onBackPressed());
        mLocation.setOnClickListener(this);
        mWebProfile.setOnClickListener(this);
        mAboutYou.setOnClickListener(this);
        mSeekingFor.setOnClickListener(this);
        mNotifications.setOnClickListener(this);
        mContact.setOnClickListener(this);
        mLegal.setOnClickListener(this);
        // The location text and the edit-location icon share one handler in onClick, and both open
        // the autocomplete overlay.
        this.tvLocation.setOnClickListener(this);
        mAccount.setOnClickListener(this);

        //set onClicks layout
        setClicksLayout();

        //get access token
        accessToken = SharedPreferencesManager.getUser(this).getAccessToken();


        //gallery
        setOnClicksGallery();
        // getGallery shows the progress bar and fills the slots when the server answers.
        // setUserInfo below runs without waiting for that answer.
        getGallery();

        //User info
        setUserInfo(SharedPreferencesManager.getUser(this));

    }

    /**
     * Shows at most the first four tag names joined by commas, followed by a "+n" count of the
     * rest. For example, six tags A to F give "A, B, C, D +2", one tag gives just "A", and a null
     * or empty list shows the literal "Add".
     */
    private void setTags(List<Tag> tags) {
        String result = null;
        if (tags != null && !tags.isEmpty()) {
            //set first tag
            result = tags.get(0).getName();
            //set the rest
            for (int i = 1, k = 1; k < 4 && tags.size() > k && tags.size() > 1; k++, i++) {
                // i and k advance together from 1. The loop stops after index 3 or at the end of
                // the list, whichever comes first.
                result = result.concat(", " + tags.get(i).getName());
            }
            //set +n if has more tags
            if (tags.size() > 4) {
                // n is the list size minus the four names shown, so five tags give " +1".
                result = result.concat(" +" + String.valueOf(tags.size() - 4));
            }
        }
        this.tvTags.setText(result == null ? "Add" : result);
    }

    /**
     * Binds every view field from activity_edit_profile. It must run before listener setup and
     * setUserInfo, which dereference these fields.
     */
    private void findIds() {
        //find layouts
        //Title
        mTitle = findViewById(R.id.mTitle);
        //cancel
        mCancel = findViewById(R.id.mCancel);
        // Cancel is hidden on this screen; the title still navigates back when tapped.
        mCancel.setVisibility(View.GONE);

        //show message
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer),
                getResources().getColor(R.color.colorPink));

        //Gallery
        mGallery = findViewById(R.id.mGallery);
        progressBar = findViewById(R.id.progressBar);
        ivMain = findViewById(R.id.ivMain);
        ivRight1 = findViewById(R.id.ivRight1);
        ivRight2 = findViewById(R.id.ivRight2);
        ivBottom1 = findViewById(R.id.ivBottom1);
        ivBottom2 = findViewById(R.id.ivBottom2);
        ivCorner = findViewById(R.id.ivCorner);
        //set border to photos
        ivMain.setClipToOutline(true);
        // setClipToOutline makes each photo follow its view's outline shape instead of drawing
        // past it, for example at rounded corners.
        ivRight1.setClipToOutline(true);
        ivRight2.setClipToOutline(true);
        ivBottom1.setClipToOutline(true);
        ivBottom2.setClipToOutline(true);
        ivCorner.setClipToOutline(true);


        // Each remove button pairs with the photo slot of the same name. setPhoto shows the button
        // only while that slot holds a photo.
        mRemoveMain = findViewById(R.id.mRemoveMain);
        mRemoveRight1 = findViewById(R.id.mRemoveRight1);
        mRemoveRight2 = findViewById(R.id.mRemoveRight2);
        mRemoveBottom1 = findViewById(R.id.mRemoveBottom1);
        mRemoveBottom2 = findViewById(R.id.mRemoveBottom2);
        mRemoveCorner = findViewById(R.id.mRemoveCorner);

        //Loading
        mLoading = findViewById(R.id.mLoading);

        //settings
        mLocation = findViewById(R.id.mLocation);
        mWebProfile = findViewById(R.id.mWebProfile);
        mAboutYou = findViewById(R.id.mAboutYou);
        mSeekingFor = findViewById(R.id.mSeekingFor);
        mNotifications = findViewById(R.id.mNotifications);
        mContact = findViewById(R.id.mContact);
        mLegal = findViewById(R.id.mLegal);
        mAccount = findViewById(R.id.mAccount);


        //layout
        layoutLocation = findViewById(R.id.layoutLocation);
        layoutWebProfile = findViewById(R.id.layoutWebProfile);
        layoutAboutYou = findViewById(R.id.layoutAboutYou);
        layoutSeekingFor = findViewById(R.id.layoutSeekingFor);
        layoutNotifications = findViewById(R.id.layoutNotifications);
        layoutContact = findViewById(R.id.layoutContact);
        layoutLegal = findViewById(R.id.layoutLegal);
        layoutAccount = findViewById(R.id.layoutAccount);

        //edit location
        this.tvLocation = findViewById(R.id.tvLocation);
        mEditLocation = findViewById(R.id.mEditLocation);
        this.tvUsername = findViewById(R.id.tvUsername);
        this.tvName = findViewById(R.id.tvName);
        this.tvDob = findViewById(R.id.tvDob);
        this.tvWork = findViewById(R.id.tvWork);
        this.tvEducation = findViewById(R.id.tvEducation);
        this.tvIncome = findViewById(R.id.tvIncome);
        this.tvAboutYou = findViewById(R.id.tvAboutYou);
        this.tvEditAboutYou = findViewById(R.id.tvEditAboutYou);
        this.tvHeight = findViewById(R.id.tvHeight);
        this.tvWeight = findViewById(R.id.tvWeight);
        this.tvRelationshipStatus = findViewById(R.id.tvRelStatus);
        this.tvSexualOrientation = findViewById(R.id.tvSexualOrientation);
        this.tvSmoking = findViewById(R.id.tvSmoking);
        this.tvDrinking = findViewById(R.id.tvDrinking);
        this.tvLanguage = findViewById(R.id.tvLanguage);
        this.tvBodyType = findViewById(R.id.tvBodyType);
        this.tvKids = findViewById(R.id.tvKids);
        this.tvInterest = findViewById(R.id.tvInterest);
        this.tvEthnicity = findViewById(R.id.tvEthnicity);
        this.tvReligion = findViewById(R.id.tvReligion);
        this.tvMyKinkiSide = findViewById(R.id.tvKinkiSide);
        this.tvGender = findViewById(R.id.tvGender);
        this.tvNationality = findViewById(R.id.tvNationality);
        this.tvGenderSeekingFor = findViewById(R.id.tvGenderSeekingFor);
        this.tvRelationshipStatusSeekingFor = findViewById(R.id.tvRelationshipStatusSeekingFor);
        this.tvSexualOrientationSeekingFor = findViewById(R.id.tvSexualOrientationSeekingFor);
        this.tvKinkiSideSeekingFor = findViewById(R.id.tvKinkiSideSeekingFor);
        this.tvEthnicitySeekingFor = findViewById(R.id.tvEthnicitySeekingFor);
        this.tvNationalitySeekingFor = findViewById(R.id.tvNationalitySeekingFor);
        this.tvSearchRange = findViewById(R.id.tvSearchRange);
        this.tvAge = findViewById(R.id.tvAge);
        this.seekBarMiles = findViewById(R.id.seekBarMiles);
        this.seekBarRangeAge = findViewById(R.id.seekBarRangeAge);
        this.tvTags = findViewById(R.id.tvTags);

        //for notifications
        mPostsComments = findViewById(R.id.mPostsComments);
        mPostsLikes = findViewById(R.id.mPostsLikes);
        mMatches = findViewById(R.id.mMatches);
        mChatMessages = findViewById(R.id.mChatMessages);
        mHelpNSupport = findViewById(R.id.mHelpNSupport);
        mShareUs = findViewById(R.id.mShareUs);
        mRateUs = findViewById(R.id.mRateUs);
        mPrivacyPolicy = findViewById(R.id.mPrivacyPolicy);
        mTermsAndConditions = findViewById(R.id.mTermsAndConditions);
        mDeleteAccount = findViewById(R.id.mDeleteAccount);

    }

    /**
     * Wires each profile row to its editor. Free-text rows open EditTextDialog with the current
     * stored value, a field key and an input type. List rows go through getListFromAPI, and height
     * uses an inline number picker. Every path ends in saveText with a field key string, so the
     * keys here must match the cases there and in getListFromAPI.
     */
    private void setClicksLayout() {
        // The stored user is read at click time, not at setup, so the dialog starts from the
        // latest saved value.
        this.tvUsername.setOnClickListener(view -> showDialogFragment(
                EditTextDialog.newInstance(getString(R.string.username),
                        SharedPreferencesManager.getUser(this).getUsername(),
                        "username",
                        "text",
                        this)));

        this.tvName.setOnClickListener(view -> showDialogFragment(
                EditTextDialog.newInstance(getString(R.string.name),
                        SharedPreferencesManager.getUser(this).getName(),
                        "name",
                        "text",
                        this)));

        // DatePickerFragment receives the stored date of birth as its start value; the chosen date
        // returns through onDateSet.
        this.tvDob.setOnClickListener(view -> {
            showDialogFragment(DatePickerFragment.newInstance(this,
                    SharedPreferencesManager.getUser(this).getDob()));
        });

        this.tvWork.setOnClickListener(view -> {
            showDialogFragment(EditTextDialog.newInstance(getString(R.string.work),
                    SharedPreferencesManager.getUser(this).getWork(),
                    "work",
                    "text",
                    this));
        });

        // Education is a single choice fetched from the server, so it opens the single-select
        // OptionDialog.
        this.tvEducation.setOnClickListener(view -> {
            getListFromAPI("education");
        });

        this.tvIncome.setOnClickListener(view -> {
            // The "number" input type is passed to the dialog, but the value still reaches
            // saveText as text and is sent as a string.
            showDialogFragment(EditTextDialog.newInstance(getString(R.string.income),
                    SharedPreferencesManager.getUser(this).getIncome(),
                    "income",
                    "number",
                    this));
        });

        // tvEditAboutYou is the edit trigger, while tvAboutYou only displays the text.
        this.tvEditAboutYou.setOnClickListener(view -> {
            showDialogFragment(EditTextDialog.newInstance(getString(R.string.about_you),
                    SharedPreferencesManager.getUser(this).getAboutYou(),
                    "aboutYou",
                    "text",
                    this));
        });


        // Builds the height picker on each tap from the number_picker layout, with separate feet
        // and inches wheels.
        this.tvHeight.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.number_picker, null);
            builder.setView(dialogView);

            //for feets
            NumberPicker feetsPicker = dialogView.findViewById(R.id.mFeets);
            // Feet are limited to 1 to 10 and inches to 0 to 11, so saved heights range from 12
            // inches (1 foot 0) to 131 inches (10 feet 11).
            feetsPicker.setMinValue(1);
            feetsPicker.setMaxValue(10);
            //for inches
            NumberPicker inchesPicker = dialogView.findViewById(R.id.mInches);
            inchesPicker.setMinValue(0);
            inchesPicker.setMaxValue(11);

            //show dialog
            builder.setTitle(getString(R.string.height));
            //set listener to save height in inches
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Total inches: 5 feet 7 inches gives 7 + 5 * 12 = 67, saved as the string
                    // "67".
                    int height = inchesPicker.getValue() + (feetsPicker.getValue() * 12);
                    saveText(String.valueOf(height), null, "height", null);
                }
            });

            // Set the negative button
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                // The handler body is empty; pressing the button still closes the dialog.
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            // Create and show dialog
            builder.create();
            // show() creates the dialog from the builder and displays it.
            builder.show();
        });

        this.tvWeight.setOnClickListener(view -> {
            showDialogFragment(EditTextDialog.newInstance(getString(R.string.weight),
                    SharedPreferencesManager.getUser(this).getWeight(),
                    "weight",
                    "numberDecimal",
                    this));
        });

        this.tvRelationshipStatus.setOnClickListener(view -> {
            getListFromAPI("relationshipStatus");
        });

        this.tvSexualOrientation.setOnClickListener(view -> {
            getListFromAPI("sexualOrientation");
        });

        // Smoking and drinking use the local booleanOptions string array instead of a server list.
        // createProfileOptionList gives every entry id 0, and saveText reads the text argument for
        // these two fields.
        this.tvSmoking.setOnClickListener(view -> {
            showDialogFragment(OptionDialog.newInstance(getString(R.string.smoking),
                    "smoking",
                    createProfileOptionList(getArrayList(R.array.booleanOptions)),
                    this));
        });

        this.tvDrinking.setOnClickListener(view -> {
            showDialogFragment(OptionDialog.newInstance(getString(R.string.drinking),
                    "drinking",
                    createProfileOptionList(getArrayList(R.array.booleanOptions)),
                    this));
        });

        this.tvLanguage.setOnClickListener(view -> {
            getListFromAPI("language");
        });

        this.tvBodyType.setOnClickListener(view -> {
            getListFromAPI("bodyType");
        });

        // The kids count is converted with String.valueOf to serve as the dialog's starting text.
        this.tvKids.setOnClickListener(view -> {
            showDialogFragment(EditTextDialog.newInstance(getString(R.string.kids),
                    String.valueOf(SharedPreferencesManager.getUser(this).getKids()),
                    "kids",
                    "number",
                    this));
        });

        this.tvInterest.setOnClickListener(view -> {
            getListFromAPI("interest");
        });

        this.tvEthnicity.setOnClickListener(view -> {
            getListFromAPI("ethnicity");
        });

        this.tvReligion.setOnClickListener(view -> {
            getListFromAPI("religion");
        });

        this.tvMyKinkiSide.setOnClickListener(view -> {
            getListFromAPI("myKinkiSide");
        });

        this.tvGender.setOnClickListener(view -> {
            getListFromAPI("gender");
        });

        this.tvNationality.setOnClickListener(view -> {
            getListFromAPI("nationality");
        });

        this.tvGenderSeekingFor.setOnClickListener(view -> {
            getListFromAPI("genderSeekingFor");
        });

        this.tvRelationshipStatusSeekingFor.setOnClickListener(view -> {
            getListFromAPI("relationshipStatusSeekingFor");
        });

        this.tvSexualOrientationSeekingFor.setOnClickListener(view -> {
            getListFromAPI("sexualOrientationSeekingFor");
        });

        this.tvKinkiSideSeekingFor.setOnClickListener(view -> {
            // The key "kinkSideSeekingFor" is matched exactly as written in getListFromAPI and
            // saveText.
            getListFromAPI("kinkSideSeekingFor");
        });

        this.tvEthnicitySeekingFor.setOnClickListener(view -> {
            getListFromAPI("ethnicitySeekingFor");
        });

        this.tvNationalitySeekingFor.setOnClickListener(view -> {
            getListFromAPI("nationalitySeekingFor");
        });

        this.tvTags.setOnClickListener(view -> {
            // Tags are edited in TagActivity; onResume re-reads them when this screen comes back.
            startActivity(new Intent(this, TagActivity.class));
        });

        //Search range
        this.seekBarMiles.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Only the right pin sets the search distance. Its value goes through the
                // debounced subject before being saved as searchRange.
                submitSearchMiles(rightPinValue);
                // Label rule: the maximum pin value shows "max", 1 shows "1 mile", and any other
                // value, such as 25, shows "25 miles".
                tvSearchRange.setText(Integer.valueOf(rightPinValue).equals(Constants.SEARCH_RANGE_MAX) ?
                        "max" : rightPinValue + (rightPinValue.equals("1") ? " mile" : " miles"));
            }
        });

        //Age range
        this.seekBarRangeAge.setOnRangeBarChangeListener((rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue) -> {
            // The label text doubles as the payload: the debounced age subscriber parses this
            // "min-max" string back into two numbers.
            tvAge.setText(leftPinValue + "-" + rightPinValue);
            //set server request
            submitSearchAge(tvAge.getText().toString());
        });

        //NOTIFICATIONS
        //help and support
        this.mHelpNSupport.setOnClickListener(view -> {
            // The "message/rfc822" type limits the chooser to mail-capable apps. The recipient is
            // the support address from resources, with the help-and-support subject and an empty
            // body.
            Intent Email = new Intent(Intent.ACTION_SEND);
            Email.setType("message/rfc822");
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_contact)});
            Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_and_support));
            Email.putExtra(Intent.EXTRA_TEXT, "");
            try {
                startActivity(Intent.createChooser(Email, getString(R.string.contact_us)));
            } catch (ActivityNotFoundException ex) {
                // When no app can handle the intent, a toast explains it instead of letting the
                // exception escape.
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        });

        //Share us
        this.mShareUs.setOnClickListener(view -> {
            try {
                // Plain-text share of the sharing message plus the app's store page, with the app
                // name as subject.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = getString(R.string.text_sharing_app) +
                        "https://play.google.com/store/apps/details?id=com.dalvinor.datingly\n\n";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Any failure while building or launching the chooser is caught and ignored, so
                // the tap then does nothing.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_us)));
            } catch (Exception e) {
            }
        });

        //Rate us
        this.mRateUs.setOnClickListener(view -> {
            // Opens the store page for this package through the market scheme.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        });

        //Privacy policy and terms and conditions
        //Privacy policy
        this.mPrivacyPolicy.setOnClickListener(view -> {
            // Fetches the privacy policy text on every tap on a new thread and shows it in a
            // dialog on the main thread. A failure shows the retry message. The subscription joins
            // mCompositeDisposable, so it is disposed in onDestroy.
            mCompositeDisposable.add(LegalService.getClient().getPrivacyPolicy()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(descriptionResponse -> {
                        //show dialog
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle(getString(R.string.privacy_policy));
                        alertDialog.setMessage(descriptionResponse.getDescription());
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                (dialog, which) -> dialog.dismiss());
                        alertDialog.show();
                    }, throwable -> displayMessageClass.displayShortMessage(getString(R.string.error_try_again))));
        });
        //Terms and conditions
        this.mTermsAndConditions.setOnClickListener(view -> {
            // Same flow as the privacy policy, but for the terms and conditions text.
            mCompositeDisposable.add(LegalService.getClient().getTermsAndConditions()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(descriptionResponse -> {
                        //show dialog
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle(getString(R.string.terms_and_conditions));
                        alertDialog.setMessage(descriptionResponse.getDescription());
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                (dialog, which) -> dialog.dismiss());
                        alertDialog.show();
                    }, throwable -> displayMessageClass.displayShortMessage(getString(R.string.error_try_again))));
        });

        //DELETE ACCOUNT
        this.mDeleteAccount.setOnClickListener(view -> {
            // 1. Instantiate an AlertDialog.Builder
            AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);

            // 2. Chain together various setter methods to set the dialog characteristics
            builder.setMessage(R.string.text_delete_profile)
                    .setTitle(R.string.delete_account);

            // Add the buttons
            builder.setPositiveButton(R.string.delete, (dialog, id) -> {
                // deleteAccount runs only after the user confirms in this dialog. The dialog
                // closes at once while the request continues in the background.
                deleteAccount();
                dialog.dismiss();
            });
            builder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                // User cancelled the dialog
                dialog.dismiss();
            });

            // 3. Get the AlertDialog from create()
            AlertDialog dialog = builder.create();
            // The icon is set on the built dialog, after create() and before show().
            dialog.setIcon(R.drawable.mprofile);
            dialog.show();
        });
    }

    /**
     * Sends the delete request with the stored access token. Local user and VIP data are cleared
     * and login is opened only after the server succeeds. On failure nothing local changes and the
     * retry message shows.
     */
    private void deleteAccount() {
        mCompositeDisposable.add(UserService.getClient().deleteUser(new DeleteUserRequest(accessToken))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    //remove user in shared preferences
                    SharedPreferencesManager.removeUser(this);
                    SharedPreferencesManager.removeVip(this);
                    //navigate to login
                    Intent intent = new Intent(this, LoginActivity.class);
                    // NEW_TASK combined with CLEAR_TASK empties the back stack, so Back on the
                    // login screen cannot return to this profile.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }, throwable -> {
                    //show message
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                }));
    }

    /**
     * Wraps each string as a ProfileOption with id 0, keeping the order of the array.
     */
    private ArrayList<ProfileOption> createProfileOptionList(ArrayList<String> profileOptions) {
        ArrayList<ProfileOption> result = new ArrayList<>();
        for (int i = 0; i < profileOptions.size(); i++) {
            result.add(new ProfileOption(0, profileOptions.get(i)));
        }
        return result;
    }

    /**
     * Maps a field key to a server option type, fetches that list and opens a dialog. Single-value
     * fields get OptionDialog. Multi-value fields get OptionsCheckDialog, pre-checked with the
     * stored selections. The loading overlay stays up until the request succeeds or fails.
     */
    private void getListFromAPI(String field) {
        //show loading
        mLoading.setVisibility(View.VISIBLE);

        //variables
        ProfileOptionsRequest request = new ProfileOptionsRequest();
        // Set for fields that hold several values; those open the check dialog instead of the
        // single-choice one.
        boolean isForSearchFor = false;
        // Starts empty, so a field with no stored values opens with nothing checked.
        ArrayList<ProfileOption> selectedOptions = new ArrayList<>();
        // The stored user supplies the current selections for the multi-value fields.
        User user = SharedPreferencesManager.getUser(this);

        switch (field) {
            case "relationshipStatus":
                request.setType("Relationship status");
                break;
            case "gender":
                request.setType("Gender");
                break;
            case "genderSeekingFor":
                request.setType("Gender");
                isForSearchFor = true;
                //set selected options
                if (user.getGenderSeekingFor() != null) {
                    selectedOptions.addAll(new ArrayList<>(user.getGenderSeekingFor()));
                }
                break;
            case "ethnicity":
                request.setType("Ethnicity");
                break;
            case "ethnicitySeekingFor":
                request.setType("Ethnicity");
                isForSearchFor = true;
                //set selected options
                if (user.getEthnicitySeekingFor() != null) {
                    selectedOptions.addAll(new ArrayList<>(user.getEthnicitySeekingFor()));
                }
                break;
            case "sexualOrientation":
                request.setType("Sexual orientation");
                break;
            case "sexualOrientationSeekingFor":
                request.setType("Sexual orientation");
                isForSearchFor = true;
                //set selected options
                if (user.getSexualOrientationSeekingFor() != null) {
                    selectedOptions.addAll(new ArrayList<>(user.getSexualOrientationSeekingFor()));
                }
                break;
            case "language":
                // Language is the user's own field but can hold several values, so it uses the
                // check dialog.
                isForSearchFor = true;
                //set de languages
                if (user.getLanguage() != null) {
                    // Assigns a new list instead of appending to it; the result is the same
                    // because selectedOptions starts empty.
                    selectedOptions = new ArrayList<>(user.getLanguage());
                }
                request.setType("Language");
                break;
            case "nationality":
                request.setType("Nationality");
                break;
            case "nationalitySeekingFor":
                //set selected options
                if (user.getNationalitySeekingFor() != null) {
                    selectedOptions.addAll(new ArrayList<>(user.getNationalitySeekingFor()));
                }
                request.setType("Nationality");
                isForSearchFor = true;
                break;
            // The user's own kinky-side field also holds several values, so it opens the check
            // dialog with the current picks checked.
            case "myKinkiSide":
                //set selected options
                if (user.getMyKinkiSide() != null) {
                    selectedOptions.addAll(new ArrayList<>(user.getMyKinkiSide()));
                }
                request.setType("Kinky side");
                isForSearchFor = true;
                break;
            case "kinkSideSeekingFor":
                //set selected options
                if (user.getKinkSideSeekingFor() != null) {
                    selectedOptions.addAll(new ArrayList<>(user.getKinkSideSeekingFor()));
                }
                request.setType("Kinky side");
                isForSearchFor = true;
                break;
            case "relationshipStatusSeekingFor":
                //set selected options
                if (user.getRelationshipStatusSeekingFor() != null) {
                    selectedOptions.addAll(new ArrayList<>(user.getRelationshipStatusSeekingFor()));
                }
                // The relationship-status-sought list is requested under the type "Looking for",
                // not "Relationship status".
                request.setType("Looking for");
                isForSearchFor = true;
                break;
            case "interest":
                //set selected options
                if (user.getInterest() != null) {
                    selectedOptions.addAll(new ArrayList<>(user.getInterest()));
                }
                request.setType("Interest");
                isForSearchFor = true;
                break;
            case "religion":
                request.setType("Religion");
                break;
            case "education":
                request.setType("Education");
                break;
            case "bodyType":
                request.setType("Body type");
                break;
            default:
                isForSearchFor = true;
                // An unknown key only logs an error. The request is still sent with no type set,
                // and any list that comes back opens in the check dialog.
                Log.e("ERROR GET LIST FROM API", "request not found.");
        }

        // Lambdas capture only effectively final locals, so the switch results are copied into
        // these finals before subscribing.
        boolean finalIsForSearchFor = isForSearchFor;
        ArrayList<ProfileOption> finalSelectedOptions = selectedOptions;
        // The field key travels into the dialog and comes back to saveText, where it selects the
        // request setter.
        mCompositeDisposable.add(UserService.getClient().getProfileOption(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(profileOptions -> {
                    //hide loading
                    mLoading.setVisibility(View.GONE);
                    //show dialogFragment
                    if (finalIsForSearchFor) {
                        // The server type label goes in the first argument, where the smoking and
                        // drinking dialogs pass a title string.
                        showDialogFragment(OptionsCheckDialog.newInstance(
                                request.getType(), field,
                                new ArrayList<>(profileOptions),
                                finalSelectedOptions,
                                this));

                    } else {
                        showDialogFragment(OptionDialog.newInstance(request.getType(),
                                field, new ArrayList<>(profileOptions),
                                this));
                    }
                }, throwable -> {
                    //hide loading
                    mLoading.setVisibility(View.GONE);
                    //show message
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                }));
    }

    /**
     * Forwards to the debounced subject only while the subject has not completed, and logs each
     * raw value.
     */
    private void submitSearchMiles(String value) {
        if (!mObservableValueMiles.hasComplete()) {
            Log.d("SUBMIT_SEARCHRANGE", value);
            mObservableValueMiles.onNext(value);
        }
    }

    /**
     * Same guard as submitSearchMiles, for the "min-max" age text.
     */
    private void submitSearchAge(String value) {
        if (!mObservableValueRangeAge.hasComplete()) {
            mObservableValueRangeAge.onNext(value);
        }
    }

    /**
     * Copies the resource string array into an ArrayList, because Arrays.asList alone returns a
     * fixed-size list.
     */
    private ArrayList<String> getArrayList(int arrayRes) {
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(arrayRes)));
    }


    /**
     * Redraws every profile label and both sliders from the given user. The location text comes
     * from an asynchronous reverse geocode; every other label is set directly through setText,
     * which shows the "add" prompt for null or empty values. Runs at start with the stored user,
     * and again after saves whose request asks for a refresh.
     */
    private void setUserInfo(User user) {
        //Reset disposable to set the other address
        if (mCompDisposableLocation != null &&
                !mCompDisposableLocation.isDisposed()) {
            mCompDisposableLocation.dispose();
            // A disposed CompositeDisposable disposes anything added later, so a fresh one
            // replaces it before the new lookup is added.
            mCompDisposableLocation = new CompositeDisposable();
        }

        // Without both coordinates no lookup runs and the row shows the "add" prompt.
        if (user.getLatitude() != null && user.getLongitude() != null) {
            mCompDisposableLocation.add(UtilLocation.getAddress(user.getLatitude(), user.getLongitude(), this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(address -> {
                        //get Address
                        String currentAddress = UtilLocation.getFullAddress(address);
                        //set address
                        this.tvLocation.setText(currentAddress);
                    }, throwable -> {
                        // Lookup failures are only logged; the location label keeps whatever text
                        // it had.
                        Log.w(EditProfileActivity.class.getSimpleName(), throwable);
                        //display error in logs
                        Log.e(EditProfileActivity.class.getSimpleName(), throwable.getMessage());
                    }));
        } else {
            this.tvLocation.setText(getString(R.string.add));
        }

        setText(this.tvUsername, user.getUsername());
        setText(this.tvName, user.getName());
        setText(this.tvDob, user.getFormatDob());
        setText(this.tvWork, user.getWork());
        // Single-choice object fields are written only when present. A missing value leaves the
        // label's current text instead of resetting it to the prompt.
        if (user.getEducation() != null) {
            setText(this.tvEducation, user.getEducation().getName());
        }
        setText(this.tvIncome, user.getIncome());
        // An empty or missing about-you is sent as CODE_EMPTY, so the label shows a blank space
        // instead of the "add" prompt.
        setText(this.tvAboutYou, user.getAboutYou() != null && !user.getAboutYou().isEmpty() ?
                user.getAboutYou() : CODE_EMPTY);
        setText(this.tvHeight, user.getHeight());
        setText(this.tvWeight, user.getStringWeight());
        if (user.getRelationshipStatus() != null) {
            setText(this.tvRelationshipStatus, user.getRelationshipStatus().getName());
        }
        if (user.getSexualOrientation() != null) {
            setText(this.tvSexualOrientation, user.getSexualOrientation().getName());
        }
        setText(this.tvSmoking, user.getStringSmoking());
        setText(this.tvDrinking, user.getStringDrinking());
        setText(this.tvLanguage, user.getStringLanguages());
        if (user.getBodyType() != null) {
            setText(this.tvBodyType, user.getBodyType().getName());
        }
        setText(this.tvKids, user.getStringKids());
        setText(this.tvInterest, user.getStringInterest());
        if (user.getEthnicity() != null) {
            setText(this.tvEthnicity, user.getEthnicity().getName());
        }
        if (user.getReligion() != null) {
            setText(this.tvReligion, user.getReligion().getName());
        }
        setText(this.tvMyKinkiSide, user.getStringMyKinkiSide());
        if (user.getGender() != null) {
            setText(this.tvGender, user.getGender().getName());
        }
        if (user.getNationality() != null) {
            setText(this.tvNationality, user.getNationality().getName());
        }
        setText(this.tvGenderSeekingFor, user.getStringGenderSeekingFor());
        setText(this.tvRelationshipStatusSeekingFor, user.getStringRelationshipStatusSeekingFor());
        setText(this.tvSexualOrientationSeekingFor, user.getStringSexualOrientationSeekingFor());
        setText(this.tvKinkiSideSeekingFor, user.getStringKinkSideSeekingFor());
        setText(this.tvEthnicitySeekingFor, user.getStringEthnicitySeekingFor());
        setText(this.tvNationalitySeekingFor, user.getStringNationalitySeekingFor());

        //set tags
        this.setTags(user.getTags());

        //Set searchRange
        if (user.getSearchRange() != null) {
            // Same label rule as the miles slider listener: the maximum shows "max", 1 shows "1
            // mile", and 30 shows "30 miles".
            setText(this.tvSearchRange, user.getSearchRange().equals(Constants.SEARCH_RANGE_MAX) ?
                    "max" : String.valueOf(user.getSearchRange()) +
                            (user.getSearchRange().equals(1) ? " mile" : " miles"));
        }

        //set age
        setText(this.tvAge, user.getAgeMin() + "-" + user.getAgeMax());
        if (user.getSearchRange() != null) {
            // The stored range is used as the right pin's index, with the left pin at index 0.
            this.seekBarMiles.setRangePinsByIndices(0, user.getSearchRange());
        }
        // Skipped entirely when either age bound is missing, which leaves the slider as it was.
        if (user.getAgeMin() != null && user.getAgeMax() != null) {
            // Stored ages are applied only if min is not above max and both lie within
            // Constants.AGE_MIN to AGE_MAX. Otherwise the slider is reset to the full allowed
            // span.
            if (user.getAgeMin() <= user.getAgeMax() &&
                    user.getAgeMin() >= Constants.AGE_MIN &&
                    user.getAgeMax() <= Constants.AGE_MAX) {
                this.seekBarRangeAge.setRangePinsByValue(user.getAgeMin(), user.getAgeMax());
            } else {
                //set default values
                this.seekBarRangeAge.setRangePinsByValue(Constants.AGE_MIN, Constants.AGE_MAX);
            }
        }

    }

    //onClicks gallery
    private void setOnClicksGallery() {
        //on click add photo
        ivMain.setOnClickListener(view -> {
            // These first handlers make every slot an add-photo button, with only the main slot
            // flagged true. setGallery and setPhoto replace them slot by slot once the gallery
            // loads.
            takePhoto(true);
        });
        ivRight1.setOnClickListener(view -> {
            takePhoto(false);
        });
        ivRight2.setOnClickListener(view -> {
            takePhoto(false);
        });
        ivCorner.setOnClickListener(view -> {
            takePhoto(false);
        });
        ivBottom1.setOnClickListener(view -> {
            takePhoto(false);
        });
        ivBottom2.setOnClickListener(view -> {
            takePhoto(false);
        });
        //remove photo
        mRemoveMain.setOnClickListener(view -> {
            // Each remove button passes its slot's ImageView, whose tag holds the server image id
            // set by setPhoto.
            clickRemove(ivMain);
        });
        mRemoveRight1.setOnClickListener(view -> {
            clickRemove(ivRight1);
        });
        mRemoveRight2.setOnClickListener(view -> {
            clickRemove(ivRight2);
        });
        mRemoveCorner.setOnClickListener(view -> {
            clickRemove(ivCorner);
        });
        mRemoveBottom1.setOnClickListener(view -> {
            clickRemove(ivBottom1);
        });
        mRemoveBottom2.setOnClickListener(view -> {
            clickRemove(ivBottom2);
        });
    }

    /**
     * Requests storage and camera permission and shows the photo source options only if both are
     * granted. The choice goes to onClickOption, and the image later reaches onActivityResult or
     * load. Both of those read the isMain value stored here.
     */
    private void takePhoto(boolean isMain) {
        //set that is mainPhoto
        this.isMain = isMain;

        new RxPermissions(this)
                .request("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA")
                .subscribe(granted -> {
                    if (granted) {
                        // The options come from R.array.optionsPhoto, and this activity receives
                        // the chosen one as the OneOptionDialog listener.
                        OneOptionDialog.newInstance(null, OneOptionDialog.getProfileOptionArrayList(R.array.optionsPhoto,
                                Objects.requireNonNull(EditProfileActivity.this)),
                                null, EditProfileActivity.this)
                                .show(getSupportFragmentManager(), OneOptionDialog.getTagXml());
                    }
                });
    }

    /**
     * Reads the server id stored on the slot view, deletes that photo, then reloads the whole
     * gallery so the remaining photos are laid out again from the server list. On failure the
     * loading state ends and the retry message shows.
     */
    private void clickRemove(ImageView imageView) {
        //show loading
        loadingGallery(true);
        //get the tag
        Integer tag = (Integer) imageView.getTag(R.string.TAG_KEY);
        //do request
        GalleryRequest.DeleteGalleryRequest gallery = new GalleryRequest.DeleteGalleryRequest(accessToken, tag);
        mCompositeDisposable.add(UserService.getClient().deleteGallery(gallery)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(response -> {
                    //hide loading
                    loadingGallery(false);
                    //show images
                    getGallery();
                }, throwable -> {
                    //hide loading
                    loadingGallery(false);
                    //show message
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                }));
    }

    /**
     * INVISIBLE keeps the gallery's space in the layout, so the screen does not jump while the
     * progress bar shows.
     */
    private void loadingGallery(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            mGallery.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            mGallery.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads this user's photos with the stored user's id and token, then passes them to
     * setGallery. On failure the slots keep their current images, imageList becomes empty, and the
     * error is logged and shown.
     */
    private void getGallery() {
        //show loading
        loadingGallery(true);

        User user = SharedPreferencesManager.getUser(this);
        GalleryRequest.GetGalleryRequest gallery = new GalleryRequest.GetGalleryRequest(user.getId());
        gallery.setAccessToken(user.getAccessToken());
        mCompositeDisposable.add(UserService.getClient().getGallery(gallery)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(galleries -> {
                    //hide loading
                    loadingGallery(false);
                    //set images
                    setGallery(galleries);
                }, throwable -> {
                    //hide loading
                    loadingGallery(false);
                    //set images
                    imageList = new ArrayList<>();
                    //display error in logs
                    Log.e(TAG, throwable.getMessage());
                    //show message
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                }));
    }

    /**
     * Walks the server list once. The photo flagged main goes to the main slot, and the others, in
     * order, go to five secondary slots. imageList is built in preview order: the main image at
     * index 0, then the secondary images. Slots without a photo become add-photo buttons.
     */
    private void setGallery(ArrayList<Gallery> galleries) {
        imageList = new ArrayList<>();
        imageList.add("");           //posición 0 que pertenece a la foto principal

        // Becomes 1 once a main photo is seen; subtracting it from the list size gives the number
        // of secondary photos.
        int isMainOnArray = 0;

        // i only bounds the loop at Constants.MAX_IMAGES_GALLERY. k indexes galleries, and j
        // counts the secondary slots handled so far.
        for (int i = 0, j = 0, k = 0; i < Constants.MAX_IMAGES_GALLERY; i++, k++) {
            // Worked case, galleries [A, B(main), C]: k 0 puts A in Right1 (j 1), k 1 puts B in
            // the main slot, and k 2 puts C in Right2 (j 2). From k 3 on, j exceeds 3 - 1, so the
            // remaining slots get null and show placeholders.
            if (galleries.size() >= k + 1 && galleries.get(k).isMain()) {
                setPhoto(galleries.get(k), mRemoveMain, ivMain, true, 0);
                //change isMainOnArray
                isMainOnArray = 1;
                //add to the index 0 the main photo
                imageList.remove(0);
                // Replaces the empty string at index 0 so the main image leads the preview list.
                imageList.add(0, galleries.get(k).getImage());
            } else {
                //position among the secondary slots
                j++;
                //get image, null when there is none left for this slot
                Gallery imageGallery = (j > galleries.size() - isMainOnArray || k >= galleries.size()) ? null : galleries.get(k);

                //switch the images
                switch (j) {
                    case 1:
                        setPhoto(imageGallery, mRemoveRight1, ivRight1, false, j);
                        break;
                    case 2:
                        setPhoto(imageGallery, mRemoveRight2, ivRight2, false, j);
                        break;
                    case 3:
                        setPhoto(imageGallery, mRemoveCorner, ivCorner, false, j);
                        break;
                    // Slot 4 goes to ivBottom2 and slot 5 to ivBottom1, in that order.
                    case 4:
                        setPhoto(imageGallery, mRemoveBottom2, ivBottom2, false, j);
                        break;
                    case 5:
                        setPhoto(imageGallery, mRemoveBottom1, ivBottom1, false, j);
                        break;
                    // Values of j above 5 have no slot and are ignored.
                    default:
                        break;
                }
            }
        }
        // The main slot's handlers are set after the loop. With a main photo, tapping opens the
        // preview at position 0. Without one, the slot becomes an add-photo button for a main
        // photo and its remove button is hidden.
        if (isMainOnArray == 1) {
            //set onclick to view the imageList
            ivMain.setOnClickListener(null);
            ivMain.setOnClickListener(view -> {
                intent.putExtra("stringImages", imageList);
                intent.putExtra("posPreview", 0);
                startActivity(intent);
            });
            mRemoveMain.setVisibility(View.VISIBLE);
        } else {
            //set onclick to add photo
            ivMain.setOnClickListener(view -> takePhoto(true));
            ivMain.setImageResource(R.drawable.placeholder_gallery);
            mRemoveMain.setVisibility(View.GONE);
        }
    }

    /**
     * A null gallery turns the slot into an add-photo button with the given isMain flag. Otherwise
     * the image is appended to imageList (the main one is already at index 0) and the remove
     * button is shown. Tapping then opens the preview at position item, and the image is loaded
     * with Glide.
     */
    private void setPhoto(Gallery gallery, View removeButton, ImageView iv, boolean isMain, int item) {
        if (gallery == null) {
            //set visibility gone view
            removeButton.setVisibility(View.GONE);
            //set image view invisible clicks
            iv.setOnClickListener(view -> takePhoto(isMain));
            //return to placeholder image
            iv.setImageResource(R.drawable.placeholder_gallery);
        } else {
            //add images of list
            if (item != 0) {
                // Secondary photos are appended in slot order, so the j-th secondary image sits at
                // imageList index j, matching the posPreview value item.
                imageList.add(gallery.getImage());
            }
            //not null image show this
            removeButton.setVisibility(View.VISIBLE);
            //set image view clicks
            iv.setOnClickListener(null);
            // Replaces the add-photo handler set earlier, so tapping a filled slot previews the
            // photo instead of adding one.
            iv.setOnClickListener(view -> {

                intent.putExtra("stringImages", imageList);
                intent.putExtra("posPreview", item);
                startActivity(intent);
            });
            //set to view the id of the image
            iv.setTag(R.string.TAG_KEY, gallery.getId());

            // The id tag set just above is what clickRemove reads back. Glide shows the
            // placeholder drawable while loading and center-crops the image to the slot.
            Glide.with(this)
                    .load(gallery.getImage()) // path de imagen
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder)
                            .centerCrop()
                    )
                    .into(iv);
        }
    }

    /**
     * Synchronous Geocoder lookup that asks for at most one address near the point and returns the
     * first; an IOException yields null.
     */
    private Address getAddress(double LATITUDE, double LONGITUDE) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(this);

        try {
            addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            return addresses.get(0);
        } catch (IOException e) {
            // Handle IOException
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both branches below run only for RESULT_OK, so a cancelled pick or capture changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //google places api
        if (resultCode == RESULT_OK) {
            if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                //request to change info
                EditUserRequest request = new EditUserRequest(SharedPreferencesManager
                        .getUser(this)
                        .getAccessToken());
                // Coordinates are sent to the server as decimal strings.
                request.setLatitude(String.valueOf(place.getLatLng().latitude));
                request.setLongitude(String.valueOf(place.getLatLng().longitude));
                //set current location
                tvLocation.setText(getString(R.string.loading));

                //set address
                if (!(locationDisposable == null)) {
                    // Disposing the previous pipeline stops a slower earlier pick from overwriting
                    // this one.
                    locationDisposable.dispose();
                }
                // Pipeline: reverse geocode the picked point and store the readable address as the
                // location name. Then send the edit and map the reply to a User; on the main
                // thread, save it and show its location. The coordinates are passed as Float
                // values parsed from the doubles' decimal strings.
                locationDisposable = UtilLocation.getAddress(Float.valueOf(Double.toString(place.getLatLng().latitude)),
                        Float.valueOf(Double.toString(place.getLatLng().longitude)), this)
                        .flatMap(address -> {
                            //set location name
                            request.setLocationName(UtilLocation.getFullAddress(address));
                            //start request
                            return UserService.getClient().editUser(request).toObservable();
                        })
                        .map(User::new)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(user -> {
                            //save in sp
                            SharedPreferencesManager.setUser(this, user);
                            //set location
                            if (user.getLocation(this, false) != null && !user.getLocation(this, false).isEmpty()) {
                                // Shows the location text of the saved user, falling back to the
                                // "add" prompt when it is null or empty.
                                tvLocation.setText(user.getLocation(this, false));
                            } else {
                                tvLocation.setText(getString(R.string.add));
                            }

                        }, throwable -> {
                            // A failure anywhere in the chain puts the row back to the "add"
                            // prompt, even if an address was shown before.
                            tvLocation.setText(getString(R.string.add));
                            Log.w(EditProfileActivity.class.getSimpleName(), throwable);
                        });
            }

            //for imageViewer
            if (UtilImage.isRequestCode(requestCode)) {
                //get photo from result
                Bitmap bitmap = UtilImage.getImageOnResult(requestCode, data, this, this);
                // A null bitmap means no image was read, so nothing is uploaded. Otherwise the
                // image is base64-encoded and sent with the slot flag stored by takePhoto.
                if (bitmap != null) {
                    //send photo
                    savePhoto(UtilImage.encodeTobase64(bitmap), isMain);
                }
            }
        }

    }

    /**
     * Marks the slot as filled and clears its add handler before uploading. On success it shows
     * the progress bar, hides the grid and reloads the gallery.
     */
    private void receivePhoto(String photo, ImageView imageView, View mRemove, Boolean isMain) {
        //do photo is clickable
        imageView.setOnClickListener(null);
        //set mRemove to visible
        mRemove.setVisibility(View.VISIBLE);
        GalleryRequest.AddGalleryRequest gallery = new GalleryRequest.AddGalleryRequest(accessToken, photo, isMain);
        mCompositeDisposable.add(UserService.getClient().addGallery(gallery)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(image -> {
                    //show loading
                    progressBar.setVisibility(View.VISIBLE);
                    //do photos is invisible
                    mGallery.setVisibility(View.INVISIBLE);
                    //refresh gallery
                    getGallery();

                }));
    }

    /**
     * Uploads a base64 image flagged main or not. On success the gallery is reloaded, so the slots
     * are rebuilt from the server list including the new photo.
     */
    private void savePhoto(String photo, Boolean isMain) {
        //set loading
        loadingGallery(true);

        GalleryRequest.AddGalleryRequest gallery = new GalleryRequest.AddGalleryRequest(accessToken, photo, isMain);
        mCompositeDisposable.add(UserService.getClient().addGallery(gallery)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(image -> {
                    //set loading
                    loadingGallery(false);
                    //show loading pic
                    progressBar.setVisibility(View.VISIBLE);
                    //do photos is invisible
                    mGallery.setVisibility(View.INVISIBLE);
                    //refresh gallery
                    getGallery();
                }, throwable -> {
                    // On failure the retry message shows and the gallery grid returns.
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                    //set loading
                    loadingGallery(false);
                }));
    }

    @Override
    public void onClickOption(String field, String option, DialogFragment dialogFragment) {
        // Called with the photo source chosen in OneOptionDialog. The dialog closes first, then
        // UtilImage starts that source with this activity as the PhotoLoader.
        dialogFragment.dismiss();
        UtilImage.onClickAddPhoto(field, this, null, this);
    }

    @Override
    public void onClick(View view) {
        // Section headers toggle their panels. The location row and the edit icon both open Places
        // autocomplete as an overlay, asking for id, name, address, coordinates and types.
        switch (view.getId()) {
            case R.id.mLocation:
                setVisibility(layoutLocation, mLocation);
                break;
            case R.id.mWebProfile:
                setVisibility(layoutWebProfile, mWebProfile);
                break;
            case R.id.mAboutYou:
                setVisibility(layoutAboutYou, mAboutYou);
                break;
            case R.id.mSeekingFor:
                setVisibility(layoutSeekingFor, mSeekingFor);
                break;
            case R.id.mNotifications:
                setVisibility(layoutNotifications, mNotifications);
                break;
            case R.id.mContact:
                setVisibility(layoutContact, mContact);
                break;
            case R.id.mLegal:
                setVisibility(layoutLegal, mLegal);
                break;
            case R.id.mAccount:
                setVisibility(layoutAccount, mAccount);
                break;
            case R.id.mEditLocation:
            case R.id.tvLocation:
                //launch new autocompleteWindow
                // Set the fields to specify which types of place data to return.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                        Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.TYPES);

                // Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.OVERLAY, fields)
                        .build(this);
                // The result returns to onActivityResult under AUTOCOMPLETE_REQUEST_CODE.
                startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like Back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //Settings
    private void setVisibility(RelativeLayout mLayout, TextView textView) {
        // Toggles between GONE and VISIBLE and swaps the arrow icon to match. Any state other than
        // GONE, including INVISIBLE, collapses the panel.
        if (mLayout.getVisibility() == View.GONE) {
            mLayout.setVisibility(View.VISIBLE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
        } else {
            mLayout.setVisibility(View.GONE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        }
    }

    //EDIT TEXT DIALOG ///////////////////////////
    //Interface
    public boolean isRequired(String field) {
        // Multi-value fields listed here cannot be saved with nothing selected; saveText rejects
        // an empty selection for them.
        switch (field) {
            case "myKinkiSide":
            case "language":
            case "genderSeekingFor":
            case "sexualOrientationSeekingFor":
            case "kinkSideSeekingFor":
            case "ethnicitySeekingFor":
                return true;
            default:
                return false;
        }
    }

    @Override
    public void saveText(String text, ArrayList<Integer> items, String field, DialogFragment dialog) {
        // The request carries the token of the user stored at call time.
        EditUserRequest request = new EditUserRequest(SharedPreferencesManager
                .getUser(this)
                .getAccessToken());

        //if is empty and required
        if (items != null && items.isEmpty() && isRequired(field)) {
            // Applies only to list results, where items is non-null. For example, unchecking every
            // language shows the required-field message and sends nothing.
            if (dialog != null) {
                dialog.dismiss();
            }
            displayMessageClass.displayShortMessage(getString(R.string.text_required_field));
            return;
        }

        //validate if is not restricted text
        if ((text != null && !text.isEmpty() &&
                !User.isValidText(text, this)) &&
                !field.equals("dob")) {
            // Null or empty text skips the word check, and dob is exempt because its value is a
            // generated date string.
            displayMessageClass.displayShortMessage(getString(R.string.text_restricted_words));
            if (dialog != null) {
                dialog.dismiss();
            }
            return;
        }

        switch (field) {
            case "username":
                // Each setter returns the request, so its result is passed straight to saveData.
                saveData(request.setUsername(text));
                break;

            case "name":
                saveData(request.setName(text));
                break;

            case "dob":
                saveData(request.setDob(text));
                break;

            case "work":
                saveData(request.setWork(text));
                break;

            case "education":
                // Single-choice fields send the first selected id as a string, so callers must
                // pass at least one item for them.
                saveData(request.setEducation(items.get(0).toString()));
                break;

            case "income":
                saveData(request.setIncome(text));
                break;

            case "aboutYou":
                saveData(request.setAboutYou(text));
                break;

            case "height":
                saveData(request.setHeight(text));
                break;

            case "weight":
                saveData(request.setWeight(text));
                break;

            case "relationshipStatus":
                saveData(request.setRelationshipStatus(items.get(0).toString()));
                break;

            case "sexualOrientation":
                saveData(request.setSexualOrientation(items.get(0).toString()));
                break;

            case "smoking":
                // Smoking and drinking send the option text chosen in the dialog, not an id.
                saveData(request.setSmoking(text));
                break;

            case "drinking":
                saveData(request.setDrinking(text));
                break;

            case "language":
                // Multi-value fields send the whole id list.
                saveData(request.setLanguage(items));
                break;

            case "bodyType":
                saveData(request.setBodyType(items.get(0).toString()));
                break;

            case "kids":
                saveData(request.setKids(text));
                break;

            case "interest":
                saveData(request.setInterest(items));
                break;

            case "ethnicity":
                saveData(request.setEthnicity(items.get(0).toString()));
                break;

            case "religion":
                saveData(request.setReligion(items.get(0).toString()));
                break;

            case "myKinkiSide":
                saveData(request.setMyKinkiSide(items));
                break;

            case "gender":
                saveData(request.setGender(items.get(0).toString()));
                break;

            case "nationality":
                saveData(request.setNationality(items.get(0).toString()));
                break;

            case "genderSeekingFor":
                saveData(request.setGenderSeekingFor(items));
                break;

            case "relationshipStatusSeekingFor":
                saveData(request.setRelationshipStatusSeekingFor(items));
                break;

            case "sexualOrientationSeekingFor":
                saveData(request.setSexualOrientationSeekingFor(items));
                break;

            case "kinkSideSeekingFor":
                saveData(request.setKinkSideSeekingFor(items));
                break;

            case "ethnicitySeekingFor":
                saveData(request.setEthnicitySeekingFor(items));
                break;

            case "nationalitySeekingFor":
                saveData(request.setNationalitySeekingFor(items));
                break;

            case "searchRange":
                // Slider values arrive as strings and go through the string setters.
                saveData(request.setStringSearchRange(text));
                break;

            case "ageMin":
                saveData(request.setStringAgeMin(text));
                break;
            case "ageMax":
                saveData(request.setStringAgeMax(text));
                break;
            default:
                // An unknown field only logs an error, and no request is sent.
                Log.e("CASE_DEFAULT", "Request not found");

        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Sends the edit, maps the reply into a User and stores it as the current user, keeping the
     * tags of the previously stored user. Labels are redrawn only when
     * request.isNecessaryToRefresh() returns true. Errors only show the retry message, leaving the
     * stored user unchanged.
     */
    private void saveData(EditUserRequest request) {
        this.mCompositeDisposable.add(UserService
                .getClient()
                .editUser(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(User::new)
                .subscribe(newUser -> {
                    //reset user MODEL
                    newUser.setTags(SharedPreferencesManager.getUser(this).getTags());
                    // Stored before any redraw, so later reads of SharedPreferencesManager.getUser
                    // see the edited values.
                    SharedPreferencesManager.setUser(this, newUser);
                    if (request.isNecessaryToRefresh()) {
                        //set user info
                        setUserInfo(newUser);
                    }
                }, throwable -> {
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                }));
    }

    /**
     * CODE_EMPTY shows a single space, null or empty shows the "add" prompt, and anything else is
     * shown as given.
     */
    private void setText(TextView tv, String text) {
        if (text != null && text.equals(CODE_EMPTY)) {
            tv.setText(" ");
            return;
        }
        tv.setText((text != null && !text.isEmpty()) ? text : getString(R.string.add));
    }

    //method for dialogs
    private void showDialogFragment(DialogFragment dialogFragment) {
        // All dialogs share the one fragment tag "base_dialog".
        dialogFragment.show(getSupportFragmentManager(), "base_dialog");
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Builds year-month-day without zero padding: 1990, 4 and 7 give "1990-4-7". It is saved
        // as dob with no dialog to dismiss.
        String date = (String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day));
        saveText(date, null, "dob", null);
    }

    @Override
    public void onDestroy() {
        // Disposes pending network subscriptions and the location pipeline, so their callbacks do
        // not reach views after the activity is destroyed.
        super.onDestroy();
        //dispose subs
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
        //dispose location request
        if (!(locationDisposable == null)) {
            locationDisposable.dispose();
        }
    }

    @Override
    protected void onResume() {
        // Re-reads the stored tags on every resume, including after returning from TagActivity.
        super.onResume();
        //update tags
        setTags(SharedPreferencesManager.getUser(this).getTags());

    }

    @Override
    public void load(Bitmap bitmap, String field) {
        // Only bitmaps delivered with the field "fromGallery" are uploaded, using the slot flag
        // stored by takePhoto. Null bitmaps and other fields are ignored.
        if (bitmap != null) {
            if (field.equals("fromGallery")) {
                savePhoto(UtilImage.encodeTobase64(bitmap), isMain);
            }
        }
    }
}
