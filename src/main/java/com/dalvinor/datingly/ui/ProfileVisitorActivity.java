/*
 * Shows another user's profile, loaded by the "userId" string extra, with their photo, details,
 * location, gallery, like and pass buttons and a message button. onCreate binds the views and an
 * empty three-column gallery, then getVisitorUser starts the fetch; its success path runs
 * ifStumbleOptions, setUserInfo and getGallery in that order, and all of them read the loaded
 * userToShow. The network and geocoding subscriptions sit in two CompositeDisposable groups, which
 * are disposed on back press and on destroy. The like and pass buttons end the screen with
 * RESULT_OK and the user, while back ends it with RESULT_CANCELED.
 */
package com.dalvinor.datingly.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterImageGallery;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.UtilLocation;
import com.dalvinor.datingly.data.entities.Gallery;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.GalleryRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.dialogs.VipFeatureDialog;
import com.dalvinor.datingly.ui.messenger.ChatMessengerActivity;
import com.dalvinor.datingly.ui.profile.membership.BuyVipMembershipActivity;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.MyGlide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;

public class ProfileVisitorActivity extends AppCompatActivity implements VipFeatureDialog.OnClickBuyVip{
    /**
     * Copied from the stored VIP flag in onCreate and checked only when the message button is
     * tapped; false opens the VIP dialog instead of the chat.
     */
    private boolean canSendMessages = false;

    //UI elements
    private RelativeLayout layout;
    private RecyclerView recyclerView;
    private TextView mSendMessage, tvLocation, mTitle, tvNameProfile, tvAboutMe, tvName, tvUsername, tvNoGallery;
    private ImageView mOption, ivPremium, ivProfile;
    private View mState;
    private ProgressBar progressBar;
    private AdapterImageGallery adapterImageGallery;
    /**
     * Built once in onCreate and reused on every profile-photo tap, so each tap overwrites the
     * "stringImages" extra set by the one before.
     */
    private Intent intentPreviewImage;
    /**
     * Stays null until the fetch returns a non-empty list; every method that reads it runs only
     * from that success path or from listeners set up there.
     */
    private User userToShow;
    private DisplayMessageClass displayMessageClass;
    /**
     * Holds the user and gallery requests; the geocoding lookup goes into the separate group
     * below, and both are disposed together.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private CompositeDisposable mCompositeDisLocation = new CompositeDisposable();

    private ConstraintLayout lineDob, lineWork, lineEducation, lineIncome, lineHeight, lineWeight, lineRelationshipStatus, lineSexualOrientation, lineSmoking, lineDrinking, lineLanguage, lineBodyType, lineKids, lineInterest, lineEthnicity, lineReligion, lineMyKinkiSide, lineGender, lineNationality,
    lineGenderSeekingFor, lineSexualOrSeekingFor, lineKinkiSideSeekingFor, lineEthnicitySeekingFor;
    private TextView tvDob, tvWork, tvEducation, tvIncome, tvHeight, tvWeight, tvRelationshipStatus, tvSexualOrientation, tvSmoking, tvDrinking, tvLanguage, tvBodyType, tvKids, tvInterest, tvEthnicity, tvReligion, tvMyKinkiSide, tvGender, tvNationality,
    tvGenderSeekingFor, tvSexualOrSeekingFor, tvKinkiSideSeekingFor, tvEthnicitySeekingFor;

    private TextView seekingForTitle;
    private ImageView  mCancel, mHeart;

    /**
     * Views must be bound before getVisitorUser, because its callbacks write into them once the
     * response arrives on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_visitor);

        intentPreviewImage = new Intent(this, PreviewImageActivity.class);
        progressBar = findViewById(R.id.progressBar);
        tvNoGallery = findViewById(R.id.tvNoGallery);
        ImageView ivAddPhoto = findViewById(R.id.ivAddPhoto);
        // This screen never adds photos, so the shared layout's add-photo button is hidden.
        ivAddPhoto.setVisibility(View.GONE);
        layout = findViewById(R.id.bgColor);
        mTitle = findViewById(R.id.mTitle);
        mOption = findViewById(R.id.mOption);
        mTitle.setBackgroundColor(getResources().getColor(R.color.colorRed_profile));
        layout.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorRed_profile)));
        mTitle.setText(R.string.profile);
        // The title doubles as a back button and goes through the same onBackPressed path, so it
        // also disposes subscriptions and sets RESULT_CANCELED.
        mTitle.setOnClickListener(v -> onBackPressed());
        mOption.setVisibility(View.GONE);
        mSendMessage = findViewById(R.id.mSendMessage);
        ivPremium = findViewById(R.id.ivPremium);
        ivProfile = findViewById(R.id.ivProfile);
        // Clipping to the outline makes the photo take the shape of the view's background instead
        // of drawing past it.
        ivProfile.setClipToOutline(true);
        mState = findViewById(R.id.mState);
        tvLocation = findViewById(R.id.tvLocation);
        ConstraintLayout layoutTopProfile = findViewById(R.id.layoutTopProfile);
        tvNameProfile = layoutTopProfile.findViewById(R.id.tvName);
        tvAboutMe = findViewById(R.id.tvAboutMe);
        findIdsExtraInfo();

        // Starts empty; getGallery replaces the list only when the server returns at least one
        // image.
        adapterImageGallery = new AdapterImageGallery(new ArrayList<>(), 0, this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapterImageGallery);

        getVisitorUser();

        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));

        // Read after the fetch has started, which does not matter here because the flag is checked
        // only when the message button is clicked.
        canSendMessages = SharedPreferencesManager.getIsVip(this) ;
    }

    /**
     * Binds each info row container with its text view so setInfoLine can hide the container or
     * fill the text; it must run before setUserInfo.
     */
    private void findIdsExtraInfo(){
        lineDob = findViewById(R.id.lineDob);
        tvDob = findViewById(R.id.tvDob);
        lineWork = findViewById(R.id.lineWork);
        tvWork = findViewById(R.id.tvWork);
        lineEducation = findViewById(R.id.lineEducation);
        tvEducation = findViewById(R.id.tvEducation);
        lineIncome = findViewById(R.id.lineIncome);
        tvIncome = findViewById(R.id.tvIncome);
        lineHeight = findViewById(R.id.lineHeight);
        tvHeight = findViewById(R.id.tvHeight);
        lineWeight = findViewById(R.id.lineWeight);
        tvWeight = findViewById(R.id.tvWeight);
        lineRelationshipStatus = findViewById(R.id.lineRelStatus);
        tvRelationshipStatus = findViewById(R.id.tvRelStatus);
        lineSexualOrientation = findViewById(R.id.lineSexualOrientation);
        tvSexualOrientation = findViewById(R.id.tvSexualOrientation);
        lineSmoking = findViewById(R.id.lineSmoking);
        tvSmoking = findViewById(R.id.tvSmoking);
        lineDrinking = findViewById(R.id.lineDrinking);
        tvDrinking = findViewById(R.id.tvDrinking);
        lineLanguage = findViewById(R.id.lineLanguage);
        tvLanguage = findViewById(R.id.tvLanguage);
        lineBodyType = findViewById(R.id.lineBodyType);
        tvBodyType = findViewById(R.id.tvBodyType);
        lineKids = findViewById(R.id.lineKids);
        tvKids = findViewById(R.id.tvKids);
        lineInterest = findViewById(R.id.lineInterest);
        tvInterest = findViewById(R.id.tvInterest);
        lineEthnicity = findViewById(R.id.lineEthnicity);
        tvEthnicity = findViewById(R.id.tvEthnicity);
        lineReligion = findViewById(R.id.lineReligion);
        tvReligion = findViewById(R.id.tvReligion);
        lineMyKinkiSide = findViewById(R.id.lineMyKinkiSide);
        tvMyKinkiSide = findViewById(R.id.tvKinkiSide);
        lineGender = findViewById(R.id.lineGender);
        tvGender = findViewById(R.id.tvGender);
        lineNationality = findViewById(R.id.lineNationality);
        tvNationality = findViewById(R.id.tvNationality);
        lineGenderSeekingFor = findViewById(R.id.lineGenderSeekingFor);
        tvGenderSeekingFor = findViewById(R.id.tvGenderSeekingFor);
        lineSexualOrSeekingFor = findViewById(R.id.lineSexualOrSeekingFor);
        tvSexualOrSeekingFor = findViewById(R.id.tvSexualOrientationSeekingFor);
        lineKinkiSideSeekingFor = findViewById(R.id.lineKinkiSideSeekingFor);
        tvKinkiSideSeekingFor = findViewById(R.id.tvKinkiSideSeekingFor);
        lineEthnicitySeekingFor = findViewById(R.id.lineEthnicitySeekingFor);
        tvEthnicitySeekingFor = findViewById(R.id.tvEthnicitySeekingFor);
        seekingForTitle = findViewById(R.id.seekingForTitle);
    }

    /**
     * The target id comes from the intent as a string and is sent with the viewer's stored access
     * token. flatMapIterable, map(User::new) and toList turn the response items into User objects
     * and gather them into one list, which toList emits only after the source completes. An empty
     * list leaves the screen as it was set up in onCreate, and a failure shows only the
     * throwable's message.
     */
    private void getVisitorUser(){
        String userId = getIntent().getStringExtra("userId");

        mCompositeDisposable.add(
                UserService.getClient()
                    .getUsers(GetUsersRequest.getUserById(SharedPreferencesManager.getUser( this ).getAccessToken(), userId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .flatMapIterable(users -> users)
                    .map(User::new)
                    .toList()
                    .subscribe(users -> {
                                // Only the first user is used; the three calls below depend on
                                // userToShow being set first.
                                if (!users.isEmpty()) {
                                    userToShow = users.get(0);
                                    ifStumbleOptions(userToShow.isMatchSendingUser());
                                    setUserInfo();
                                    getGallery();
                                }
                            }, throwable -> displayMessageClass.displayShortMessage(throwable.getMessage()))
        );
    }

    /**
     * When the flag is true both buttons are greyed out and get no click listeners, so tapping
     * them does nothing. Otherwise each button finishes the screen with RESULT_OK, a "match"
     * boolean (true for the heart, false for cancel) and the shown user under "userStumble", for
     * the caller to act on.
     */
    private void ifStumbleOptions(boolean isSeen) {
        mHeart = findViewById(R.id.mHeart);
        mCancel = findViewById(R.id.mCancel);
        if (isSeen) {
            mHeart.setBackground( getDrawable(R.drawable.circle_stumble_not_available));
            mHeart.setColorFilter(ContextCompat.getColor(this, R.color.colorLightGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
            mCancel.setBackground( getDrawable(R.drawable.circle_stumble_not_available));
            mCancel.setColorFilter(ContextCompat.getColor(this, R.color.colorLightGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else {
            mHeart.setOnClickListener(view -> {
                Intent intent = new Intent();
                intent.putExtra("match",true);
                intent.putExtra("userStumble",userToShow);
                setResult(RESULT_OK,intent);
                finish();
            });

            mCancel.setOnClickListener(view -> {
                Intent intent = new Intent();
                intent.putExtra("match",false);
                intent.putExtra("userStumble",userToShow);
                setResult(RESULT_OK,intent);
                finish();
            });
        }

    }

    /**
     * Uses the numeric id of the loaded user rather than the intent's string extra, so it can only
     * run after getVisitorUser succeeds.
     */
    private void getGallery() {

        Integer userId = userToShow.getId();

        GalleryRequest.GetGalleryRequest request = new GalleryRequest.GetGalleryRequest(userId);
        request.setAccessToken(SharedPreferencesManager.getUser(this).getAccessToken());

        mCompositeDisposable.add(
                UserService.getClient().getGallery(request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(gallery -> {
                            // The progress bar is hidden here, in the success callback; a
                            // zero-size gallery shows the empty-gallery label and leaves the
                            // adapter on its empty list.
                            progressBar.setVisibility(View.GONE);
                            if (gallery.size() == 0) {
                                tvNoGallery.setVisibility(View.VISIBLE);
                            } else{
                                    adapterImageGallery.setList(Gallery.toArrayString(gallery));
                            }
                        }, throwable -> displayMessageClass.displayShortMessage(throwable.getMessage()))
        );
    }

    /**
     * Fills the header, message button, location and info rows from userToShow; the rows are set
     * before the seeking-for title check at the end, which reads their visibility.
     */
    private void setUserInfo() {
        // The premium badge shows when the user has any VIP end time or is on a trial.
        if (userToShow.getVipEndTime() != null || userToShow.isTrial()) {
            ivPremium.setVisibility(View.VISIBLE);
            Log.d(ProfileVisitorActivity.class.getSimpleName(), "send_message || receiver won't be able to read the message.");
        }

        // The button shows unless the caller passed "noSendMessage" as true; a missing extra
        // counts as false.
        if (!getIntent().getBooleanExtra("noSendMessage", false)) {
            mSendMessage.setVisibility(View.VISIBLE);
            mSendMessage.setOnClickListener(v -> {
                if (canSendMessages) {
                    Intent intent = new Intent(this, ChatMessengerActivity.class);
                    // The chat screen receives the id as a string and the username as the display
                    // name.
                    intent.putExtra("conversationUserId", String.valueOf(userToShow.getId()));
                    intent.putExtra("receiverName", userToShow.getUsername());
                    startActivity(intent);
                    
                } else {
                    VipFeatureDialog.newInstance(true)
                            .setOnClickBuyVip(this)
                            .show(getSupportFragmentManager(), "layout_dialog_vip_feature");
                }
            });
        }

        User.setStatus(mState, userToShow.isLive());

        MyGlide.setProfileImage(ivProfile.getContext(), ivProfile, userToShow.getProfilePicture());

        ivProfile.setOnClickListener(view -> {
            // The preview screen takes a list, so the single profile picture is wrapped in a
            // one-element ArrayList.
            intentPreviewImage.putExtra("stringImages", new ArrayList<>(Arrays.asList(userToShow.getProfilePicture())));
            startActivity(intentPreviewImage);
        });

        // Cleared first so that the user object carries a location name only if this lookup
        // resolves an address.
        userToShow.setLocationName(null);
        // Geocoding runs only when both coordinates exist; otherwise the label becomes INVISIBLE,
        // keeping its space in the layout.
        if (userToShow.getLatitude() != null && userToShow.getLongitude() != null) {
            mCompositeDisLocation.add(
                    UtilLocation.getAddress(userToShow.getLatitude(), userToShow.getLongitude(), this)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(address -> {
                                        String distance;
                                        if (address != null) {
                                            // Distance is measured from the viewer's stored
                                            // coordinates. If the formatted address is "A" and
                                            // distance is "5", the label reads "A / 5 miles away";
                                            // a null distance leaves just "A".
                                            distance = userToShow.getDistance(SharedPreferencesManager.getUser(this).getLatitude(), SharedPreferencesManager.getUser(this).getLongitude());
                                            tvLocation.setText(new StringBuilder().append(UtilLocation.getFormatAddress(address)).append(distance != null ? " / " + distance + " miles away" : "").toString());
                                            userToShow.setLocationName(UtilLocation.getFormatAddress(address));
                                        } else
                                            tvLocation.setVisibility(View.INVISIBLE);
                                    }, throwable -> {
                                        tvLocation.setVisibility(View.INVISIBLE);
                                        Log.w(ProfileVisitorActivity.class.getSimpleName(), throwable);

                                    }
                            )
            );
        } else
            tvLocation.setVisibility(View.INVISIBLE);
        // A null username hides the name view, and the line after sets its text to an empty
        // string.
        if (userToShow.getUsername() == null)
            tvNameProfile.setVisibility(View.GONE);
        else
            tvNameProfile.setText(userToShow.getUsername());
        tvNameProfile.setText(userToShow.getUsername() == null ? "" : userToShow.getUsername());
        // A missing about text is replaced with the resource string for an empty visitor
        // description.
        tvAboutMe.setText(userToShow.getAboutYou() == null ? getString(R.string.empty_description_visitor) : userToShow.getAboutYou());

        // Each call below hides a row when its value is null or empty; object fields are
        // null-checked before getName so a missing field hides the row instead of throwing.
        setInfoLine(userToShow.getFormatDob(), tvDob, lineDob);
        setInfoLine(userToShow.getWork(), tvWork, lineWork);
        setInfoLine(userToShow.getEducation() == null ? null : userToShow.getEducation().getName(), tvEducation, lineEducation);
        setInfoLine(userToShow.getIncome(), tvIncome, lineIncome);
        // The trailing space makes the height text non-empty, so any non-null height keeps its
        // row.
        setInfoLine(userToShow.getHeight() == null? null : userToShow.getHeight() + " ", tvHeight, lineHeight);
        setInfoLine(userToShow.getWeight() == null? null : userToShow.getWeight() + " lbs. ", tvWeight, lineWeight); //lbs
        setInfoLine(userToShow.getRelationshipStatus() == null ? null : userToShow.getRelationshipStatus().getName(), tvRelationshipStatus, lineRelationshipStatus);
        setInfoLine(userToShow.getSexualOrientation() == null ? null : userToShow.getSexualOrientation().getName(), tvSexualOrientation, lineSexualOrientation);
        // Smoking and drinking always produce "Yes" or "No", so these two rows are never hidden by
        // setInfoLine.
        setInfoLine(userToShow.getSmoking() ? "Yes" : "No", tvSmoking, lineSmoking);
        setInfoLine(!userToShow.getDrinking() ? "No" : "Yes", tvDrinking, lineDrinking);
        setInfoLine(User.toString(userToShow.getLanguage()), tvLanguage, lineLanguage);
        setInfoLine(userToShow.getBodyType() == null ? null : userToShow.getBodyType().getName(), tvBodyType, lineBodyType);
        // Kids shows only when present and at most 20; a value of 3 shows "3", while 25 or null
        // hides the row.
        setInfoLine(userToShow.getKids() != null && userToShow.getKids() <= 20 ? String.valueOf(userToShow.getKids()) : null, tvKids, lineKids);

        setInfoLine(User.toString(userToShow.getInterest()), tvInterest, lineInterest);
        setInfoLine(userToShow.getEthnicity() == null ? null : userToShow.getEthnicity().getName(), tvEthnicity, lineEthnicity);
        setInfoLine(userToShow.getReligion() == null ? null : userToShow.getReligion().getName(), tvReligion, lineReligion);
        setInfoLine(User.toString(userToShow.getMyKinkiSide()), tvMyKinkiSide, lineMyKinkiSide);
        setInfoLine(userToShow.getGender() == null ? null : userToShow.getGender().getName(), tvGender, lineGender);
        setInfoLine(userToShow.getNationality() != null ? userToShow.getNationality().getName() : null, tvNationality, lineNationality);
        setInfoLine(User.toString(userToShow.getGenderSeekingFor()), tvGenderSeekingFor, lineGenderSeekingFor);
        setInfoLine(User.toString(userToShow.getSexualOrientationSeekingFor()), tvSexualOrSeekingFor, lineSexualOrSeekingFor);
        setInfoLine(User.toString(userToShow.getKinkSideSeekingFor()), tvKinkiSideSeekingFor, lineKinkiSideSeekingFor);
        setInfoLine(User.toString(userToShow.getEthnicitySeekingFor()), tvEthnicitySeekingFor, lineEthnicitySeekingFor);
        // The seeking-for heading is hidden only when all four seeking-for rows were hidden by the
        // calls above.
        if ( lineGenderSeekingFor.getVisibility() == View.GONE && lineSexualOrSeekingFor.getVisibility() == View.GONE
                && lineKinkiSideSeekingFor.getVisibility() == View.GONE && lineEthnicitySeekingFor.getVisibility() == View.GONE){
            seekingForTitle.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty value hides the whole row; any other value sets the text. It never makes a
     * row visible, so a row that is not hidden keeps the visibility the layout gave it.
     */
    private void setInfoLine(String attribute, TextView textView, View layout){
        if(attribute == null || attribute.isEmpty()){
            layout.setVisibility(View.GONE);
        }else{
            textView.setText(attribute);
        }
    }

    /**
     * Disposing both groups stops pending user, gallery and geocoding callbacks from touching
     * views after leaving; the isDisposed checks keep this and onDestroy from disposing a group
     * twice.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
        if (mCompositeDisLocation != null && !mCompositeDisLocation.isDisposed()) {
            mCompositeDisLocation.dispose();
        }

        // RESULT_CANCELED tells the caller that neither like nor pass was chosen, unlike the
        // RESULT_OK set by the stumble buttons.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both subscription groups are disposed here too.
        super.onDestroy();
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
        if (mCompositeDisLocation != null && !mCompositeDisLocation.isDisposed()) {
            mCompositeDisLocation.dispose();
        }
    }

    /**
     * Called by the VIP dialog shown when a non-VIP taps the message button; it opens the
     * membership purchase screen.
     */
    @Override
    public void onClickBuyVip() {
        startActivity(new Intent(this, BuyVipMembershipActivity.class));
    }

    /**
     * The dialog does not close itself on this callback; the activity dismisses it here.
     */
    @Override
    public void onClickCloseDialog(VipFeatureDialog vipFeatureDialog) {
        vipFeatureDialog.dismiss();
    }
}
