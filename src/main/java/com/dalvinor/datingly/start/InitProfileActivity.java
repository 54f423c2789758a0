/*
 * Loads the stored user from SharedPreferencesManager and shows each profile field in its own row,
 * with labels and colours that mark it as required, optional or set. Tapping a row opens a text,
 * option, check-list, date or height dialog, the Places autocomplete or the camera. Each dialog
 * calls back into saveText with a request key. saveText builds a one-field EditUserRequest and
 * passes it to saveData, which posts it through UserService, stores the returned user and may
 * redraw the rows. The Finish button fetches the profile and either names the first missing
 * required field or opens MainActivity. Most network subscriptions go into mCompositeDisposable,
 * while address lookups share locationDisposable.
 */
package com.dalvinor.datingly.start;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appyvet.materialrangebar.RangeBar;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.Constants;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.UtilLocation;
import com.dalvinor.datingly.data.entities.ProfileOption;
import com.dalvinor.datingly.data.entities.Tag;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.requests.GetProfileRequest;
import com.dalvinor.datingly.data.remote.requests.ProfileOptionsRequest;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.MainActivity;
import com.dalvinor.datingly.ui.camera.CameraActivity;
import com.dalvinor.datingly.ui.dialogs.edit_profile.DatePickerFragment;
import com.dalvinor.datingly.ui.dialogs.edit_profile.EditTextDialog;
import com.dalvinor.datingly.ui.dialogs.edit_profile.OptionDialog;
import com.dalvinor.datingly.ui.dialogs.edit_profile.OptionsCheckDialog;
import com.dalvinor.datingly.ui.profile.TagActivity;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.UtilImage;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for the text, check-list, option and date dialogs, so each dialog reports
 * its result through saveText or onDateSet on this instance.
 */
public class InitProfileActivity extends AppCompatActivity implements View.OnClickListener,
        EditTextDialog.OnClickEditText, OptionsCheckDialog.OnClickSaveCheckList,
        OptionDialog.OnClickSaveOption, DatePickerDialog.OnDateSetListener
{
    /**
     * Row value labels and section headers; clicks on mWebProfile, mAboutYou and mSeekingFor are
     * routed to onClick, which toggles the matching layout.
     */
    private TextView mWebProfile, mAboutYou, tvLocation, mEditLocation, tvEditAboutYou, mSeekingFor, mLocation,
    tvDob, tvUsername, tvEmail, tvHeight, tvWeight, tvRelationshipStatus, tvSexualOrientation,
    tvSmoking, tvDrinking, tvBodyType, tvKids, tvInterest, tvGender, tvAboutYou,
    tvGenderSeekingFor, tvRelationshipStatusSeekingFor, tvSexualOrientationSeekingFor,
    tvKinkiSideSeekingFor, tvEthnicity, tvReligion, tvLanguage, tvMyKinkiSide, tvEthnicitySeekingFor
    ,tvEducation, tvIncome, tvWork, tvNationality, tvNationalitySeekingFor, tvSearchRange, tvAge, tvTags;
    private LinearLayout layoutWebProfile;
    private RelativeLayout layoutAboutYou, layoutSeekingFor, lineEmail, lineUsername, layoutLocation;
    private RangeBar seekBarMiles, seekBarRangeAge;
    private ImageView ivProfile,ivAddPhoto;
    AlertDialog alertDialog;
    private FrameLayout mContainerPhoto,mLoading;
    private ProgressBar mLoadingPhoto, buttonLoading;
    /**
     * Separates the camera result from AUTOCOMPLETE_REQUEST_CODE in onActivityResult.
     */
    private final int REQUEST_CODE_CAMERA = 111;
    /**
     * Marker of four spaces that setUserInfo passes for an empty About you, so setText shows the
     * add-a-description prompt instead of the required label.
     */
    private final static String CODE_EMPTY = "    ";
    /**
     * Set from preferences in onCreate and replaced by the Finish fetch; saveProfilePicture takes
     * its access token from here, while the other saves reread the stored user.
     */
    private User user;
    private PlacesClient placesClient;
    private static final int AUTOCOMPLETE_REQUEST_CODE = 1234;

    /**
     * Range bar values are pushed here, and the subscriptions made in the constructor save only
     * the value left after 100 ms with no newer one.
     */
    private PublishSubject<String> mObservableValueMiles = PublishSubject.create();
    private PublishSubject<String> mObservableValueRangeAge = PublishSubject.create();

    private Button mFinish;

    private TextView mTitle;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private DisplayMessageClass displayMessageClass;
    /**
     * Holds the one address lookup in flight; each new lookup disposes the previous one first, so
     * a slow older result cannot overwrite a newer label.
     */
    private Disposable locationDisposable;

    public InitProfileActivity(){
        // Runs before onCreate, so the subjects are already subscribed when the range bars first
        // report. With debounce, a drag that emits many values within 100 ms sends a single
        // searchRange save.
        mObservableValueMiles.debounce(100, TimeUnit.MILLISECONDS)
                .subscribe(param -> saveText(param, null, "searchRange", null));
        mObservableValueRangeAge.debounce(100, TimeUnit.MILLISECONDS).subscribe(param -> {
            // The value has the form "min-max" as built by the age bar listener. For "18-35",
            // lastIndexOf("-") is 2, so ageMin is 18 and ageMax is 35, and they are sent as two
            // separate saves.
            int ageMin = Integer.parseInt(param.substring(0, param.lastIndexOf("-")));
            int ageMax = Integer.parseInt(param.substring(param.lastIndexOf("-")+1,param.length()));
            saveText(String.valueOf(ageMin),null,"ageMin",null);
            saveText(String.valueOf(ageMax),null,"ageMax", null);
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findIds has to run before any other step here, because every later call reads the view
        // fields it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_profile);
        findIds();
        // Every error handler in this class shows its message through displayMessageClass, so it
        // must exist before any request can fail.
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer),
                getResources().getColor(R.color.colorPink));
        mLoading = findViewById(R.id.mLoading);
        mTitle = findViewById(R.id.mTitle);
        // Clears the title's drawables and left-aligns it with one margin of start padding.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        mTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        mTitle.setPadding((int)getResources().getDimension(R.dimen.margin),0,0,0);
        buttonLoading = findViewById(R.id.buttonLoading);
        mFinish = findViewById(R.id.mFinish);
        // Swaps the button for a spinner while the profile is fetched, so the request cannot be
        // started twice from the same button.
        mFinish.setOnClickListener(v -> {
            mFinish.setVisibility(View.GONE);
            buttonLoading.setVisibility(View.VISIBLE);
            mCompositeDisposable.add(UserService
                    .getClient()
                    .getProfile(
                            new GetProfileRequest(
                                    SharedPreferencesManager.getUser(this).getAccessToken()
                            )
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .map(User::new)
                    .subscribe(user -> {
                        // Both outcomes restore the button before acting on the result.
                        mFinish.setVisibility(View.VISIBLE);
                        buttonLoading.setVisibility(View.GONE);
                        this.user = user;
                        // A user that still counts as new gets the dialog naming the first missing
                        // field, and the screen stays open.
                        if (this.user.isNewUser(this)) {
                            initAlertDialog();
                            alertDialog.show();
                        } else {
                            Intent intent = new Intent(InitProfileActivity.this, MainActivity.class);
                            // Clearing the task leaves MainActivity as the only activity, so Back
                            // cannot come back to this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }, error -> {
                        mFinish.setVisibility(View.VISIBLE);
                        buttonLoading.setVisibility(View.GONE);
                        displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                    })
            );

        });

        // The stored user fills the rows below; later saves refresh both the preferences and, when
        // asked, the rows.
        user = SharedPreferencesManager.getUser(this);
        mWebProfile.setOnClickListener(this);
        mAboutYou.setOnClickListener(this);
        mSeekingFor.setOnClickListener(this);
        // Places may already be set up elsewhere in the process; it has to be initialised before
        // createClient is called.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.places_api_key));
        }
        placesClient = Places.createClient(this);

        mEditLocation.setOnClickListener(this);
        // Listeners are set and the photo prompt checked before the rows are filled; none of these
        // steps depends on the others' output.
        setClicksLayout();
        validateProfilePicture();
        setUserInfo(user);

        // The email row is hidden once an email exists, so only users without one are asked for it
        // here.
        if(user.getEmail() != null && !user.getEmail().isEmpty()){
            lineEmail.setVisibility(View.GONE);
        }
    }

    /**
     * With a picture already stored, the add-photo container is hidden. Otherwise, tapping it asks
     * for storage and camera permission and opens CameraActivity only if both are granted. The
     * result arrives in onActivityResult under REQUEST_CODE_CAMERA.
     */
    private void validateProfilePicture() {
        if(user.getProfilePicture() != null && !user.getProfilePicture().isEmpty()){
            mContainerPhoto.setVisibility(View.GONE);
        }else{
            mContainerPhoto.setVisibility(View.VISIBLE);
            ivAddPhoto.setOnClickListener( view -> new RxPermissions(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe(isGranted -> {
                        if (isGranted) {
                            Intent intent = new Intent(this, CameraActivity.class);
                            // These two flags are read by CameraActivity.
                            intent.putExtra("necessaryFace", true);
                            intent.putExtra("canAddStickers",false);
                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        } else {
                            Log.d("Permissions denied", "InitProfileActivity. Profile Picture.");
                        }
                    }));
        }
    }

    /**
     * The nested conditions test email, username, About you and profile picture in that order, and
     * the message names the first one that is null or empty. For example, with an email set and an
     * empty username the message is "Username is required."; when all four are set, the generic
     * required-fields string is used.
     */
    private void initAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Required fields");
        String message = user.getEmail() != null && !user.getEmail().isEmpty() ?
                (user.getUsername() != null && !user.getUsername().isEmpty() ?
                        (user.getAboutYou() != null && !user.getAboutYou().isEmpty() ?
                                (user.getProfilePicture() != null && !user.getProfilePicture().isEmpty() ?
                                        getString(R.string.text_profile_fields_required)
                                        : "Profile picture is required")
                                : "Please complete the About you section.")
                        : "Username is required.")
                : "Your email is required.";
        builder.setMessage(message);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog = builder.create();
    }

    /**
     * Each text row opens a dialog that starts from the value read fresh from preferences, so it
     * shows the last saved value. The request key passed to each dialog is the key that saveText
     * switches on.
     */
    private void setClicksLayout(){
        tvDob.setOnClickListener( v -> showDialogFragment(
                DatePickerFragment.newInstance(
                        InitProfileActivity.this,
                        SharedPreferencesManager.getUser(this).getDob()
                )
        ));
        tvUsername.setOnClickListener( v -> showDialogFragment(
                EditTextDialog.newInstance(getString(R.string.username), SharedPreferencesManager.getUser(this).getUsername(),
                        "username", "text", this)
        ));
        tvEmail.setOnClickListener( v -> showDialogFragment(
                EditTextDialog.newInstance(getString(R.string.name), SharedPreferencesManager.getUser(this).getEmail(),
                        "email", "text",this)
        ));

        tvEditAboutYou.setOnClickListener( v -> showDialogFragment(
                EditTextDialog.newInstance(getString(R.string.about_you), SharedPreferencesManager.getUser(this).getAboutYou() ,
                        "aboutYou", "text", this)
        ));
        // Builds a two-wheel picker with feet limited to 1–10 and inches to 0–11; Cancel does
        // nothing.
        tvHeight.setOnClickListener( v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.number_picker, null);
            builder.setView(view);

            NumberPicker ftPicker = view.findViewById(R.id.mFeets);
            ftPicker.setMinValue(1);
            ftPicker.setMaxValue(10);

            NumberPicker inchPicker = view.findViewById(R.id.mInches);
            inchPicker.setMinValue(0);
            inchPicker.setMaxValue(11);

            builder.setTitle(getString(R.string.height));
            // Height is stored in total inches
            builder.setPositiveButton("OK", (dialog, which) -> {
                // For example, 5 ft and 9 in give 9 + 5*12 = 69.
                saveText(String.valueOf(inchPicker.getValue() + (ftPicker.getValue()*12)), null, "height", null);
            });

            builder.setNegativeButton(getString(R.string.cancel), (dialog, value) -> {

            });

            builder.create();
            builder.show();
        });

        tvWeight.setOnClickListener( v -> showDialogFragment(
                EditTextDialog.newInstance(getString(R.string.weight), SharedPreferencesManager.getUser(this).getWeight(),
                        "weight", "numberDecimal",this)
        ));
        // Rows whose choices come from the server go through getListFromAPI, which decides between
        // the single-choice and check-list dialogs.
        tvRelationshipStatus.setOnClickListener( v -> getListFromAPI("relationshipStatus"));
        tvSexualOrientation.setOnClickListener( v -> getListFromAPI("sexualOrientation"));

        // Smoking and drinking take their choices from a local string array instead of the server.
        tvSmoking.setOnClickListener( v -> showDialogFragment(
                OptionDialog.newInstance(getString(R.string.smoking), "smoking", createProfileOptionList(getArrayList(R.array.booleanOptions)), this
                )));
        tvDrinking.setOnClickListener( v -> showDialogFragment(
                OptionDialog.newInstance(getString(R.string.drinking), "drinking", createProfileOptionList(getArrayList(R.array.booleanOptions)), this
                )));

        tvLanguage.setOnClickListener( v -> getListFromAPI("language"));
        tvBodyType.setOnClickListener( v -> getListFromAPI("bodyType"));
        tvKids.setOnClickListener( v -> showDialogFragment(
                EditTextDialog.newInstance(getString(R.string.kids), String.valueOf(SharedPreferencesManager.getUser(this).getKids()),
                        "kids", "number", this)
        ));
        tvInterest.setOnClickListener( v -> getListFromAPI("interest"));
        tvEthnicity.setOnClickListener( v -> getListFromAPI("ethnicity"));
        tvReligion.setOnClickListener( v -> getListFromAPI("religion"));
        tvMyKinkiSide.setOnClickListener( v -> getListFromAPI("myKinkiSide"));
        tvGender.setOnClickListener( v -> getListFromAPI("gender"));
        tvNationality.setOnClickListener( v -> getListFromAPI("nationality"));
        tvGenderSeekingFor.setOnClickListener( v -> getListFromAPI("genderSeekingFor"));
        tvRelationshipStatusSeekingFor.setOnClickListener( v -> getListFromAPI("relationshipStatusSeekingFor"));
        tvSexualOrientationSeekingFor.setOnClickListener( v -> getListFromAPI("sexualOrientationSeekingFor"));
        tvKinkiSideSeekingFor.setOnClickListener( v -> getListFromAPI("kinkSideSeekingFor"));
        tvEthnicitySeekingFor.setOnClickListener( v -> getListFromAPI("ethnicitySeekingFor"));
        tvNationalitySeekingFor.setOnClickListener( v -> getListFromAPI("nationalitySeekingFor"));
        tvTags.setOnClickListener( v -> startActivity(new Intent(this, TagActivity.class)));
        // Only the right pin matters for distance. The label reads "max" when the value equals
        // SEARCH_RANGE_MAX, "1 mile" for 1, and "N miles" otherwise.
        seekBarMiles.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                submitSearchMiles(rightPinValue);
                tvSearchRange.setText((Integer.valueOf(rightPinValue).equals(Constants.SEARCH_RANGE_MAX) ?
                        "max" : rightPinValue + (rightPinValue.equals("1") ? " mile" : " miles")));
            }
        });
        // The label text "left-right" is the same string the age subscription later splits at its
        // last dash.
        seekBarRangeAge.setOnRangeBarChangeListener((rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue) -> {
            tvAge.setText(leftPinValue + "-" + rightPinValue);
            submitSearchAge(tvAge.getText().toString());
        });
    }

    private void findIds(){
        mContainerPhoto = findViewById(R.id.mContainerPhoto);
        ivAddPhoto = findViewById(R.id.ivAddPhoto);
        ivProfile = findViewById(R.id.ivProfile);
        // Clips the profile image to its view outline, so it takes the shape of its background.
        ivProfile.setClipToOutline(true);
        mLoadingPhoto = findViewById(R.id.mLoadingPhoto);
        mWebProfile = findViewById(R.id.mWebProfile);
        mAboutYou = findViewById(R.id.mAboutYou);
        mSeekingFor = findViewById(R.id.mSeekingFor);
        layoutLocation = findViewById(R.id.layoutLocation);
        layoutWebProfile = findViewById(R.id.layoutWebProfile);
        layoutAboutYou = findViewById(R.id.layoutAboutYou);
        layoutSeekingFor = findViewById(R.id.layoutSeekingFor);
        tvLocation = findViewById(R.id.tvLocation);
        tvLocation.setTextColor(ContextCompat.getColor(this, R.color.colorLightGray));
        mEditLocation = findViewById(R.id.mEditLocation);
        tvDob = findViewById(R.id.tvDob);
        tvUsername = findViewById(R.id.tvUsername);
        tvEmail = findViewById(R.id.tvEmail);
        lineEmail = findViewById(R.id.lineEmail);
        lineUsername = findViewById(R.id.lineUsername);
        tvAboutYou = findViewById(R.id.tvAboutYou);
        tvEditAboutYou = findViewById(R.id.tvEditAboutYou);
        tvHeight = findViewById(R.id.tvHeight);
        tvWeight = findViewById(R.id.tvWeight);
        tvRelationshipStatus = findViewById(R.id.tvRelStatus);
        tvSexualOrientation = findViewById(R.id.tvSexualOrientation);
        tvSmoking = findViewById(R.id.tvSmoking);
        tvDrinking = findViewById(R.id.tvDrinking);
        tvLanguage = findViewById(R.id.tvLanguage);
        tvBodyType = findViewById(R.id.tvBodyType);
        tvKids = findViewById(R.id.tvKids);
        tvInterest = findViewById(R.id.tvInterest);
        tvEthnicity = findViewById(R.id.tvEthnicity);
        tvReligion = findViewById(R.id.tvReligion);
        tvMyKinkiSide = findViewById(R.id.tvKinkiSide);
        tvGender = findViewById(R.id.tvGender);
        tvNationality = findViewById(R.id.tvNationality);
        tvAboutYou.setTextColor(ContextCompat.getColor(this, R.color.colorLightGray));
        tvGenderSeekingFor = findViewById(R.id.tvGenderSeekingFor);
        tvRelationshipStatusSeekingFor = findViewById(R.id.tvRelationshipStatusSeekingFor);
        tvSexualOrientationSeekingFor = findViewById(R.id.tvSexualOrientationSeekingFor);
        tvKinkiSideSeekingFor = findViewById(R.id.tvKinkiSideSeekingFor);
        tvEthnicitySeekingFor = findViewById(R.id.tvEthnicitySeekingFor);
        tvNationalitySeekingFor = findViewById(R.id.tvNationalitySeekingFor);
        tvSearchRange = findViewById(R.id.tvSearchRange);
        tvAge = findViewById(R.id.tvAge);
        seekBarMiles = findViewById(R.id.seekBarMiles);
        seekBarRangeAge = findViewById(R.id.seekBarRangeAge);
        tvTags = findViewById(R.id.tvTags);

        // Each of these views holds its own id as its tag.
        tvUsername.setTag(R.id.tvUsername);
        tvEmail.setTag(R.id.tvEmail);
        tvGender.setTag(R.id.tvGender);
        tvGenderSeekingFor.setTag(R.id.tvGenderSeekingFor);
    }

    /**
     * Every option gets id 0. saveText saves smoking and drinking by their text, so that id is not
     * used for them.
     */
    private ArrayList<ProfileOption> createProfileOptionList(ArrayList<String> names){
        ArrayList<ProfileOption> options = new ArrayList<>();
        for(int i = 0; i < names.size(); i++){
            options.add(new ProfileOption(0, names.get(i)));
        }
        return options;
    }

    /**
     * Maps a request key to the server's option type and picks the dialog. Single-value fields use
     * OptionDialog. Multi-value fields use OptionsCheckDialog, preloaded with the user's current
     * selections. An unknown key is only logged, and the request is still sent.
     */
    private void getListFromAPI(String requestType){
        mLoading.setVisibility(View.VISIBLE);
        ProfileOptionsRequest profileOptionsRequest = new ProfileOptionsRequest();
        boolean isCheckList = true;
        ArrayList<ProfileOption> initialList = new ArrayList<>();
        // This local copy hides the field and is read from preferences, so the preloaded
        // selections match the last save.
        User user = SharedPreferencesManager.getUser(this);

        switch (requestType){
            case "relationshipStatus":
                profileOptionsRequest.setType("Relationship status");
                isCheckList = false;
                break;
            case "gender":
                profileOptionsRequest.setType("Gender");
                isCheckList = false;
                break;
            case "genderSeekingFor":
                profileOptionsRequest.setType("Gender");
                if(user.getGenderSeekingFor() != null){
                    // The selections are added to a new list, so the dialog works on its own list
                    // and not on the one held by the stored user.
                    initialList.addAll(new ArrayList<>(user.getGenderSeekingFor()));
                }
                break;
            case "relationshipStatusSeekingFor":
                if(user.getRelationshipStatusSeekingFor() != null){
                    initialList.addAll(new ArrayList<>(user.getRelationshipStatusSeekingFor()));
                }
                profileOptionsRequest.setType("Looking for");
                break;
            case "sexualOrientation":
                profileOptionsRequest.setType("Sexual orientation");
                isCheckList = false;
                break;
            case "sexualOrientationSeekingFor":
                profileOptionsRequest.setType("Sexual orientation");
                if(user.getSexualOrientationSeekingFor() != null){
                    initialList.addAll(new ArrayList<>(user.getSexualOrientationSeekingFor()));
                }
                break;
            case "kinkSideSeekingFor":
                if(user.getKinkSideSeekingFor() != null){
                    initialList.addAll(new ArrayList<>(user.getKinkSideSeekingFor()));
                }
                profileOptionsRequest.setType("Kinky side");
                break;
            case "ethnicity":
                profileOptionsRequest.setType("Ethnicity");
                isCheckList = false;
                break;
            case "ethnicitySeekingFor":
                profileOptionsRequest.setType("Ethnicity");
                if(user.getEthnicitySeekingFor() != null){
                    initialList.addAll(new ArrayList<>(user.getEthnicitySeekingFor()));
                }
                break;
            case "myKinkiSide":
                if(user.getMyKinkiSide() != null){
                    initialList.addAll(new ArrayList<>(user.getMyKinkiSide()));
                }
                profileOptionsRequest.setType("Kinky side");
                break;
            case "religion":
                profileOptionsRequest.setType("Religion");
                isCheckList = false;
                break;
            case "interest":
                if(user.getInterest() != null){
                    initialList.addAll(new ArrayList<>(user.getInterest()));
                }
                profileOptionsRequest.setType("Interest");
                break;
            case "language":
                if(user.getLanguage() != null){
                    // Replaces the list where the other cases add to it; since the list is still
                    // empty here, the result is the same.
                    initialList = new ArrayList<>(user.getLanguage());
                }
                profileOptionsRequest.setType("Language");
                break;
            case "nationality":
                profileOptionsRequest.setType("Nationality");
                isCheckList = false;
                break;
            case "nationalitySeekingFor":
                if(user.getNationalitySeekingFor() != null){
                    initialList.addAll(new ArrayList<>(user.getNationalitySeekingFor()));
                }
                profileOptionsRequest.setType("Nationality");
                break;
            case "education":
                profileOptionsRequest.setType("Education");
                isCheckList = false;
                break;
            case "bodyType":
                profileOptionsRequest.setType("Body type");
                isCheckList = false;
                break;
            default:
                Log.e("ERROR GET LIST FROM API", "request not found.");
                break;
        }

        // Copies into effectively final variables so the subscribe lambda can capture them.
        ArrayList<ProfileOption> finalInitialList = initialList;
        boolean finalIsCheckList = isCheckList;
        mCompositeDisposable.add(UserService
                .getClient()
                .getProfileOption(profileOptionsRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(profileOptions -> {
                    mLoading.setVisibility(View.GONE);
                    // The request key goes to both dialog types, so their callback to saveText
                    // saves the right field.
                    if(finalIsCheckList){
                        showDialogFragment(OptionsCheckDialog.newInstance(profileOptionsRequest.getType(),
                                requestType, new ArrayList<>(profileOptions), finalInitialList, InitProfileActivity.this));
                    }else{
                        showDialogFragment(OptionDialog.newInstance(profileOptionsRequest.getType(),
                                requestType, new ArrayList<>(profileOptions), InitProfileActivity.this));
                    }
                } , error -> {
                    mLoading.setVisibility(View.GONE);
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                })
        );
    }

    private void submitSearchMiles(String param) {
        // Values are pushed only while the subject has not completed; the age subject below works
        // the same way.
        if (!mObservableValueMiles.hasComplete()) {
            Log.d("SUBMIT_SEARCHRANGE", param);
            mObservableValueMiles.onNext(param);
        }
    }
    private void submitSearchAge(String param) {
        if (!mObservableValueRangeAge.hasComplete()) {
            mObservableValueRangeAge.onNext(param);
        }
    }

    /**
     * Wraps the resource array in a modifiable ArrayList.
     */
    private ArrayList<String> getArrayList(int resId){
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(resId)));
    }

    private void setUserInfo(User user){

        // The address is resolved from the stored coordinates in the background and written to the
        // label when it arrives; without coordinates the label shows the add prompt.
        if(user.getLatitude() != null && user.getLongitude() != null){
            if(locationDisposable != null){
                locationDisposable.dispose();
            }
            locationDisposable = UtilLocation.getAddress(user.getLatitude(), user.getLongitude(), this )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(address -> {
                        tvLocation.setText(UtilLocation.getFullAddress(address));
                    }, throwable -> Log.w(InitProfileActivity.class.getSimpleName(), throwable));
        }else{
            tvLocation.setText(getString(R.string.add));
        }
        // The third argument decides whether an empty value shows the required label in the accent
        // colour or the optional label.
        setText(tvUsername, user.getUsername(), true);
        setText(tvEmail, user.getEmail(), true);
        setText(tvDob, user.getFormatDob(), true);
        setText(tvAboutYou, user.getAboutYou() != null && !user.getAboutYou().isEmpty() ? user.getAboutYou() : CODE_EMPTY, true);
        setText(tvHeight, user.getHeight(), false);
        setText(tvWeight, user.getStringWeight(), false);
        setText(tvRelationshipStatus, user.getRelationshipStatus() == null ? null : user.getRelationshipStatus().getName(), true);
        setText(tvSexualOrientation, user.getSexualOrientation() == null ? null : user.getSexualOrientation().getName(), true);
        setText(tvSmoking, user.getStringSmoking(), false);
        setText(tvDrinking, user.getStringDrinking(), false);
        setText(tvLanguage, user.getStringLanguages(), true);
        setText(tvBodyType, user.getBodyType() == null ? null : user.getBodyType().getName(), false);
        setText(tvKids, user.getStringKids(), false);
        setText(tvInterest, user.getStringInterest(), false);
        setText(tvEthnicity, user.getEthnicity() == null ? null : user.getEthnicity().getName(), true);
        setText(tvReligion, user.getReligion() == null ? null : user.getReligion().getName(), false);
        setText(tvMyKinkiSide, user.getStringMyKinkiSide(), true);
        setText(tvGender, user.getGender() == null ? null : user.getGender().getName(), true);
        setText(tvNationality, user.getNationality() == null ? null: user.getNationality().getName(), true);
        setText(tvGenderSeekingFor, user.getStringGenderSeekingFor(), true);
        setText(tvRelationshipStatusSeekingFor, user.getStringRelationshipStatusSeekingFor(), false);
        setText(tvSexualOrientationSeekingFor, user.getStringSexualOrientationSeekingFor(), true);
        setText(tvKinkiSideSeekingFor, user.getStringKinkSideSeekingFor(), true);
        setText(tvEthnicitySeekingFor, user.getStringEthnicitySeekingFor(), true);
        setText(tvNationalitySeekingFor, user.getStringNationalitySeekingFor(), true);

        setTags(user.getTags());
        // Uses the same "max", "1 mile" or "N miles" format as the distance bar listener, so the
        // label looks the same on load and on drag.
        if(user.getSearchRange() != null){
            setText(tvSearchRange, user.getSearchRange().equals(Constants.SEARCH_RANGE_MAX) ? "max"
                    : String.valueOf(user.getSearchRange()) +
                    (user.getSearchRange().equals(1) ? " mile" : " miles"), false);
        }
        setText(tvAge, user.getAgeMin() +"-"+ user.getAgeMax(), false);
        if(user.getSearchRange() != null){
            // The saved range is used as the right pin's index, with the left pin at 0.
            seekBarMiles.setRangePinsByIndices(0, user.getSearchRange());
        }
        if(user.getAgeMin() != null && user.getAgeMax() != null){
            // A pair that is inverted or falls outside AGE_MIN..AGE_MAX puts the pins at the full
            // bounds. For example, a min of 40 and max of 30 resets both pins.
            if(user.getAgeMin() > user.getAgeMax() || user.getAgeMin() < Constants.AGE_MIN
                    || user.getAgeMax() > Constants.AGE_MAX){
                seekBarRangeAge.setRangePinsByValue(Constants.AGE_MIN, Constants.AGE_MAX);
            }else{
                seekBarRangeAge.setRangePinsByValue((float)user.getAgeMin(), (float)user.getAgeMax());
            }
        }
    }

    /**
     * Toggles a section open or closed and swaps the header's end arrow to match, up when open and
     * down when closed.
     */
    private void setVisibility(View layout, TextView textView) {
        if(layout.getVisibility() == View.GONE){
            layout.setVisibility(View.VISIBLE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_up,0);
        }else{
            layout.setVisibility(View.GONE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_down,0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; only RESULT_OK is processed.
        if (resultCode == RESULT_OK) {
            if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // Get the user's selected place from the Intent.
                    Place place = Autocomplete.getPlaceFromIntent(data);

                    EditUserRequest editUserRequest = new EditUserRequest(
                            SharedPreferencesManager.getUser(this).getAccessToken()
                    );
                    // The coordinates are sent as strings of the double values.
                    editUserRequest.setLatitude(String.valueOf(place.getLatLng().latitude));
                    editUserRequest.setLongitude(String.valueOf(place.getLatLng().longitude));
                    // The label shows a loading message until the lookup and save finish or fail.
                    tvLocation.setText(getString(R.string.loading));

                    if(locationDisposable != null){
                        locationDisposable.dispose();
                    }

                    locationDisposable = UtilLocation
                            .getAddress(Float.valueOf(Double.toString(place.getLatLng().latitude)),
                                    Float.valueOf(Double.toString(place.getLatLng().longitude)),
                                    this)
                            .flatMap( address -> {
                                editUserRequest.setLocationName(UtilLocation.getFullAddress(address));
                                return UserService.getClient().editUser(editUserRequest).toObservable();
                            })
                            .map(User::new)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(editUser -> {
                                SharedPreferencesManager.setUser(this, editUser);
                                // The returned user is stored first, and the label then shows its
                                // location or the add prompt if it has none.
                                if(editUser.getLocation(this, false) == null || editUser.getLocation(this, false).isEmpty()){
                                    tvLocation.setText(getString(R.string.add));
                                }else{
                                    tvLocation.setText(editUser.getLocation(this, false));
                                }
                            }, error -> {
                            tvLocation.setText(getString(R.string.add));
                            Log.w(InitProfileActivity.class.getSimpleName(),error);
                            });

                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    Status status = Autocomplete.getStatusFromIntent(data);
                    Log.i(InitProfileActivity.class.getSimpleName(), status.getStatusMessage());
                }
            }
            if (requestCode == REQUEST_CODE_CAMERA) {
                // The file comes back as a serializable extra, is decoded to a bitmap,
                // Base64-encoded and uploaded with the file kept for display.
                File picture = (File) data.getSerializableExtra(CameraActivity.PICTURE_DATA);
                String pictureEncoded = UtilImage.encodeTobase64(BitmapFactory.decodeFile(picture.getPath()));
                saveProfilePicture(pictureEncoded, picture);
            }
        }
    }

    /**
     * On success the stored user is replaced and the local file is drawn into ivProfile, so the
     * image appears without downloading it back. The spinner is hidden on both outcomes.
     */
    private void saveProfilePicture(String pictureEncoded, File picture){
        mLoadingPhoto.setVisibility(View.VISIBLE);
        EditUserRequest editUserRequest = new EditUserRequest(user.getAccessToken());
        editUserRequest.setProfilePicture(pictureEncoded);
        mCompositeDisposable.add(UserService
                .getClient()
                .editUser(editUserRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(User::new)
                .subscribe(response -> {
                    mLoadingPhoto.setVisibility(View.GONE);
                    SharedPreferencesManager.setUser(InitProfileActivity.this, response);
                    Glide.with(this)
                            .load(picture)
                            .into(ivProfile);
                }, error -> {
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                    mLoadingPhoto.setVisibility(View.GONE);
                })
        );
    }


    /**
     * Every field save ends here. The response's tags are overwritten with the tags of the stored
     * user before it is saved, so the tags on the stored user are kept. The rows are redrawn only
     * when the request reports isNecessaryToRefresh.
     */
    private void saveData(EditUserRequest editUserRequest){
        mCompositeDisposable.add(UserService.getClient()
                .editUser(editUserRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(User::new)
                .subscribe(editUser -> {
                    editUser.setTags(SharedPreferencesManager.getUser(this).getTags());
                    SharedPreferencesManager.setUser(this, editUser);
                    if(editUserRequest.isNecessaryToRefresh()){
                        setUserInfo(editUser);
                    }
                }, error -> {
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                }));
    }

    /**
     * Three cases: the CODE_EMPTY marker shows the description prompt in the accent colour. Null
     * or empty shows the required or optional label, in accent only when required. A real value is
     * shown, and required rows are turned light gray so they no longer stand out.
     */
    private void setText(TextView textView, String param, boolean required){
        if(param != null && param.equals(CODE_EMPTY)){
            textView.setText(R.string.add_a_description);
            textView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }else{
            if (param == null || param.isEmpty()) {
                textView.setText(required ? getString(R.string.required) : getString(R.string.optional));
                if (required) {
                    textView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                }
            }else{
                textView.setText(param);
                if(required){
                    textView.setTextColor(ContextCompat.getColor(this, R.color.colorLightGray));
                }
            }
        }
    }

    /**
     * All dialogs use the same fragment tag.
     */
    private void showDialogFragment(DialogFragment dialogFragment){
        dialogFragment.show(getSupportFragmentManager(), "base_dialog");
    }

    /**
     * Shows up to four tag names and then a count of the rest. For six tags A–F the loop appends
     * B, C and D, leaving i at 4, so the text is "A, B, C, D +2". Two tags give "A, B" with no
     * count, and a null or empty list shows "Add". The counters i and j always move together.
     */
    private void setTags(List<Tag> tags){
        String text = null;
        if(tags != null && !tags.isEmpty()){
            text = tags.get(0).getName();
            int i = 1, j = 1;
            while(i < 4 && tags.size() > i && tags.size() > 1){
                text = text.concat(", " + tags.get(j).getName());
                i++;
                j++;
            }
            if(tags.size() - i > 0){
                text = text.concat(" +" + String.valueOf(tags.size()-i));
            }
        }
        tvTags.setText(text == null ? "Add" : text);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker values are joined as given, without zero padding; for example 1990, 4, 7
        // becomes "1990-4-7".
        String date = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(dayOfMonth);
        saveText(date, null, "dob", null);
    }

    @Override
    public void onClick(View view) {
        // Section headers toggle their layouts; both location ids open the autocomplete.
        switch (view.getId()) {
            case R.id.mWebProfile:
                setVisibility(layoutWebProfile, mWebProfile);
                break;
            case R.id.mAboutYou:
                setVisibility(layoutAboutYou, mAboutYou);
                break;
            case R.id.mSeekingFor:
                setVisibility(layoutSeekingFor,mSeekingFor);
                break;
            case R.id.mLocation:
                setVisibility(layoutLocation, mLocation);
                break;
            case R.id.tvLocation:
            case R.id.mEditLocation:
                inputLocation();
                break;
        }
    }

    /**
     * LAT_LNG must be in the requested fields, because onActivityResult reads getLatLng from the
     * chosen place.
     */
    private void inputLocation(){
        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS,
                Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields)
                .build(this);
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void saveText(String text, ArrayList<Integer> values, String request, DialogFragment dialogFragment) {
        // Only non-empty text is checked. A rejected text shows a message, closes the dialog and
        // sends nothing. Empty or null text skips the check and is sent as is.
        if(text != null && !text.isEmpty()) {
            if (!User.isValidText(text, InitProfileActivity.this)) {
                displayMessageClass.displayShortMessage(getString(R.string.text_restricted_words));
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
                return;
            }
        }
        // Every save reads the access token of the stored user.
        EditUserRequest editUserRequest = new EditUserRequest(SharedPreferencesManager.getUser(this).getAccessToken());
        switch (request) {
            case "email":
                saveData(editUserRequest.setEmail(text));
                break;
            case "username":
                saveData(editUserRequest.setUsername(text));
                break;
            case "dob":
                saveData(editUserRequest.setDob(text));
                break;
            case "aboutYou":
                saveData(editUserRequest.setAboutYou(text));
                break;
            case "height":
                saveData(editUserRequest.setHeight(text));
                break;
            case "weight":
                saveData(editUserRequest.setWeight(text));
                break;
            case "relationshipStatus":
                // Single-choice fields send the first selected id as a string; multi-choice fields
                // below send the whole list.
                saveData(editUserRequest.setRelationshipStatus(values.get(0).toString()));
                break;
            case "sexualOrientation":
                saveData(editUserRequest.setSexualOrientation(values.get(0).toString()));
                break;
            case "smoking":
                saveData(editUserRequest.setSmoking(text));
                break;
            case "drinking":
                saveData(editUserRequest.setDrinking(text));
                break;
            case "language":
                saveData(editUserRequest.setLanguage(values));
                break;
            case "bodyType":
                saveData(editUserRequest.setBodyType(values.get(0).toString()));
                break;
            case "kids":
                saveData(editUserRequest.setKids(text));
                break;
            case "interest":
                saveData(editUserRequest.setInterest(values));
                break;
            case "ethnicity":
                saveData(editUserRequest.setEthnicity(values.get(0).toString()));
                break;
            case "religion":
                saveData(editUserRequest.setReligion(values.get(0).toString()));
                break;
            case "myKinkiSide":
                saveData(editUserRequest.setMyKinkiSide(values));
                break;
            case "gender":
                saveData(editUserRequest.setGender(values.get(0).toString()));
                break;
            case "nationality":
                saveData(editUserRequest.setNationality(values.get(0).toString()));
                break;
            case "genderSeekingFor":
                saveData(editUserRequest.setGenderSeekingFor(values));
                break;
            case "relationshipStatusSeekingFor":
                saveData(editUserRequest.setRelationshipStatusSeekingFor(values));
                break;
            case "sexualOrientationSeekingFor":
                saveData(editUserRequest.setSexualOrientationSeekingFor(values));
                break;
            case "kinkSideSeekingFor":
                saveData(editUserRequest.setKinkSideSeekingFor(values));
                break;
            case "ethnicitySeekingFor":
                saveData(editUserRequest.setEthnicitySeekingFor(values));
                break;
            case "nationalitySeekingFor":
                saveData(editUserRequest.setNationalitySeekingFor(values));
                break;
                case "searchRange":
                    saveData(editUserRequest.setStringSearchRange(text));
                break;
            case "ageMin":
                saveData(editUserRequest.setStringAgeMin(text));
                break;
                case "ageMax":
                    saveData(editUserRequest.setStringAgeMax(text));
                break;
            default:
                Log.e("CASE_DEFAULT","Request not found");
                break;
        }
        // The dialog is closed once the request has been handed to saveData, without waiting for
        // the response.
        if(dialogFragment != null){
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any requests still in flight so their callbacks cannot touch views after the
        // activity is destroyed.
        if(mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
                mCompositeDisposable.dispose();
        }
        if(locationDisposable != null){
            locationDisposable.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the tag label from the stored user each time the screen returns to the
        // foreground, including after TagActivity.
        if(SharedPreferencesManager.getUser(this).getTags() != null){
            setTags(Objects.requireNonNull(SharedPreferencesManager.getUser(this)).getTags());
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels pending requests and puts a fresh CompositeDisposable in place, because a
        // disposed one would also dispose anything added to it later.
        if(mCompositeDisposable != null && !mCompositeDisposable.isDisposed()){
            mCompositeDisposable.dispose();
            mCompositeDisposable = new CompositeDisposable();
            mLoading.setVisibility(View.GONE);
        }
        // While a location subscription is still live, Back only disposes it and the screen stays
        // open; the activity finishes only when no such subscription is live.
        if(locationDisposable != null && !locationDisposable.isDisposed()){
            locationDisposable.dispose();
        }else{
            super.onBackPressed();
        }
    }
}
