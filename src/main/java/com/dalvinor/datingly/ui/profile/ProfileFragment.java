/*
 * Shows the signed-in user's profile. It draws the user saved in SharedPreferencesManager at once,
 * then getProfile fetches a fresh copy from the server, saves it back and redraws through
 * setUserInfo. A new picture comes back from CameraActivity in onActivityResult, is encoded to
 * base64 and sent by saveProfilePicture, which then calls getProfile again. Server and address
 * lookups run on a new thread and deliver on the main thread, and each one is held in
 * mCompositeDisponsable. The user field is the shared state: several methods replace it, and the
 * click handlers read it only when tapped.
 */
package com.dalvinor.datingly.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.UtilLocation;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.requests.GetProfileRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.requests.LogoutRequest;
import com.dalvinor.datingly.data.remote.services.auth.AuthService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.start.LoginActivity;
import com.dalvinor.datingly.ui.PreviewImageActivity;
import com.dalvinor.datingly.ui.camera.CameraActivity;
import com.dalvinor.datingly.ui.profile.membership.BuyVipMembershipActivity;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.MyGlide;
import com.dalvinor.datingly.utils.UtilImage;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * The fragment is itself the click listener for the six menu rows, and onClick tells them apart by
 * view id.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
    private final String TAG = ProfileFragment.class.getSimpleName();
    private View v;
    private Disposable mDisposable;
    /**
     * Built once in onCreateView and reused, so each tap on the picture overwrites its
     * stringImages extra before the preview is started.
     */
    private Intent intentPreviewImage;

    private View mState;
    private ImageView ivProfile, ivAddPhoto;
    private ImageView ivPremium, ivVerified;
    private TextView tvName, tvLocation;
    private TextView tvNumVisitors, tvNumLikes, tvNumMatches;
    private TextView tvConnections, tvMyWallet, tvMembership, tvBlockedMembers;
    private TextView tvEditProfile, tvLogOut;

    private DisplayMessageClass displayMessageClass;

    /**
     * Replaced by onCreateView, onResume, getProfile and saveProfilePicture. Lambdas that name it
     * read the field when they run, not when they were created, so they always see the latest
     * copy.
     */
    private User user;

    /**
     * onActivityResult compares against this code to recognise the camera result among any others
     * the fragment receives.
     */
    private final int REQUEST_CODE_CAMERA = 111;

    /**
     * Cached when the view is created. onClick and logoutResponse start activities through it
     * rather than calling getContext() again.
     */
    private Context context;

    /**
     * Holds every server and address subscription made here. onDestroyView clears it, onDestroy
     * disposes it, and onResume replaces it if it has been disposed.
     */
    private CompositeDisposable mCompositeDisponsable = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_profile, container, false);
        // Only the target class is set here. The image list is added on each tap in setUserInfo.
        intentPreviewImage = new Intent(getContext(), PreviewImageActivity.class);
        context = getContext();

        displayMessageClass = new DisplayMessageClass(v.findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));

        //mState
        mState = v.findViewById(R.id.mState);
        // Marks mState with a true status for the signed-in user's own profile.
        User.setStatus(mState, true);
        //ivProfile
        ivProfile = v.findViewById(R.id.ivProfile);
        // Cuts the drawn picture to the view's outline, which comes from its background shape, so
        // the photo takes that shape.
        ivProfile.setClipToOutline(true);
        //tvName
        tvName = v.findViewById(R.id.tvName);
        //tvLocation
        tvLocation = v.findViewById(R.id.tvLocation);
        //ivAddPhoto
        ivAddPhoto = v.findViewById(R.id.ivAddPhoto);
        //ivPremium
        ivPremium = v.findViewById(R.id.ivPremium);
        //ivVerified
        ivVerified = v.findViewById(R.id.ivVerified);
        //tvNumVisitors
        tvNumVisitors = v.findViewById(R.id.tvNumVisitors);
        //tvNumLikes
        tvNumLikes = v.findViewById(R.id.tvNumLikes);
        //tvNumMatches
        tvNumMatches = v.findViewById(R.id.tvNumMatches);

        //get user
        user = SharedPreferencesManager.getUser(context);

        // set user information
        setUserInfo();

        //Add image to profile picture
        ivAddPhoto.setOnClickListener(view -> {
            //permissions
            new RxPermissions(ProfileFragment.this)
                    .request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    )
                    .subscribe(granted -> {
                        // RxPermissions emits a single true only when both storage and camera are
                        // granted. One refusal gives false and the camera is not opened.
                        if (granted) {
                            Intent intent = new Intent(context, CameraActivity.class);
                            // Both extras are read by CameraActivity, so their keys must match the
                            // ones it looks up.
                            intent.putExtra("necessaryFace", true);
                            intent.putExtra("canAddStickers", false);
                            // Started for a result, so the photo comes back through
                            // onActivityResult under REQUEST_CODE_CAMERA.
                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        } else {
                            Log.e("Permissions denied","ProfileFragment. Profile Picture.");
                        }
                    });
        });

        //get profile
        getProfile();

        //Show users
        setClicksToShowUsers(tvNumVisitors, GetUsersRequest.getVisitors(user.getAccessToken()), "getVisitors");
        // Each counter opens ConnectionsActivity with its own list type. The built request objects
        // are not passed on with the intent.
        setClicksToShowUsers(tvNumLikes, GetUsersRequest.getLikes(user.getAccessToken()), "getLikes");
        setClicksToShowUsers(tvNumMatches, GetUsersRequest.getMatches(user.getAccessToken()), "getMatches");

        //connections
        tvConnections = v.findViewById(R.id.tvConnnections);
        //tvMyWallet
        tvMyWallet = v.findViewById(R.id.tvMyWallet);
        //tvMembership
        tvMembership = v.findViewById(R.id.tvMembership);
        //tvBlockedMembers
        tvBlockedMembers = v.findViewById(R.id.tvBlockedMembers);
        //tvEditProfile
        tvEditProfile = v.findViewById(R.id.tvEditProfile);
        //tvLogOut
        tvLogOut = v.findViewById(R.id.tvLogOut);

        // All six rows share onClick, so a new row needs both a listener here and a case there.
        tvConnections.setOnClickListener(this);
        tvMyWallet.setOnClickListener(this);
        tvMembership.setOnClickListener(this);
        tvBlockedMembers.setOnClickListener(this);
        tvEditProfile.setOnClickListener(this);
        tvLogOut.setOnClickListener(this);
        return v;
    }

    /**
     * Only listType, e.g. "getLikes", is put in the intent, under the key "getUsers...", so
     * that key must match the one ConnectionsActivity reads.
     */
    private void setClicksToShowUsers(TextView tv, GetUsersRequest getUsersRequest, String listType) {
        tv.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), ConnectionsActivity.class);
            intent.putExtra("getUsers...", listType);
            this.startActivity(intent);
        });
    }

    /**
     * Refreshes the profile from the server using the stored access token. On success it replaces
     * the user, saves it and redraws. On failure it shows the error and reloads the picture from
     * the user already held.
     */
    private void getProfile() {
        GetProfileRequest getProfileRequest = new GetProfileRequest(user.getAccessToken());
        // The request runs on a new thread and the results arrive on the main thread, so the
        // callbacks can touch views directly.
        mCompositeDisponsable.add(
            UserService.getClient().getProfile(getProfileRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(userResponse -> new User(userResponse))
                .subscribe(user -> {
                    ProfileFragment.this.user = user;
                    // The tags in the profile response are replaced by the ones already saved
                    // locally, which TagActivity writes after its own save.
                    user.setTags(SharedPreferencesManager.getUser(getContext()).getTags());
                    // requireNonNull throws if the fragment is no longer attached when the
                    // response arrives.
                    SharedPreferencesManager.setUser(Objects.requireNonNull(getContext()), user);
                    setUserInfo();
                    }, e -> {
                        displayMessageClass.displayShortMessage(e.getMessage());
                        //set profile picture
                        MyGlide.setProfileImage(ivProfile.getContext(),ivProfile,user.getProfilePicture());
                    })
        );
    }

    /**
     * Copies the current user into the views. The counts are shown as decimal strings, for example
     * a likesQty of 12 becomes "12". The location text is filled in later by an address lookup.
     */
    private void setUserInfo() {
        //set profile picture
        MyGlide.setProfileImage(ivProfile.getContext(),ivProfile,user.getProfilePicture());

        //Preview image
        ivProfile.setOnClickListener(view -> {
            // Wraps the single picture in a one-element ArrayList so it can go into the intent as
            // a list. It reads the user at tap time, so it shows the newest picture.
            intentPreviewImage.putExtra("stringImages", new ArrayList<>(Arrays.asList(user.getProfilePicture())));
            startActivity(intentPreviewImage);
        });
        //Name
        tvName.setText(user.getName());
        //NumVisitors
        tvNumVisitors.setText(String.valueOf(user.getVisitorsQty()));
        //NumLikes
        tvNumLikes.setText(String.valueOf(user.getLikesQty()));
        //NumMatches
        tvNumMatches.setText(String.valueOf(user.getMatchesQty()));
        //Location
        if (user.getLatitude() != null && user.getLongitude() != null)
            mCompositeDisponsable.add(
                    UtilLocation.getAddress(user.getLatitude(), user.getLongitude(), getContext())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(address -> {
                                // Runs only if both coordinates are present. On success the
                                // address becomes visible; if the lookup fails, it is only logged
                                // and the field keeps its previous state.
                                tvLocation.setText(UtilLocation.getFullAddress(address));
                                tvLocation.setVisibility(View.VISIBLE);
                            }, e -> Log.w(EditProfileActivity.class.getSimpleName(), e))
        );
        else
            tvLocation.setVisibility(View.INVISIBLE);

        //Status Vip
        if (SharedPreferencesManager.getIsVip(getContext())) {
            // The icon is only ever made visible here. Nothing in this method hides it when the
            // stored VIP flag is false.
            ivPremium.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Every case except log-out only starts another
        // screen.
        switch (v.getId()) {
            case R.id.tvConnnections:
                context.startActivity(new Intent(context, ConnectionsActivity.class));
                break;
            case R.id.tvMyWallet:
                context.startActivity(new Intent(context, MyWalletActivity.class));
                break;
            case R.id.tvMembership:
                context.startActivity(new Intent(context, BuyVipMembershipActivity.class));
                break;
            case R.id.tvBlockedMembers:
                context.startActivity(new Intent(context, BlockedMembersActivity.class));
                break;
            case R.id.tvEditProfile:
                context.startActivity(new Intent(context, EditProfileActivity.class));
                break;
            case R.id.tvLogOut:
                // Both tokens are taken from the user held at the moment of the tap and sent
                // together in the logout request.
                String deviceToken = user.getDeviceToken();
                String accessToken = user.getAccessToken();
                logoutUser(accessToken, deviceToken);
                break;
        }
    }

    /**
     * Sends the logout to the server. Any emitted response counts as success and any error as
     * failure; the response body is not inspected.
     */
    private void logoutUser(String accessToken, String deviceToken) {
        LogoutRequest logoutRequest = new LogoutRequest(accessToken, deviceToken);
        mCompositeDisponsable.add(
            AuthService.getClient().logout(logoutRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> logoutResponse(true), e -> logoutResponse(false))
        );
    }

    private void logoutResponse(boolean isLogout) {
        if (isLogout) {
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so the login screen becomes the
            // only activity and Back cannot return to the profile.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            //user
            SharedPreferencesManager.removeUser(context);
            //vip
            SharedPreferencesManager.removeVip(context);
            // The saved user and VIP flag are removed before the login screen starts, so it finds
            // no stored session.
            startActivity(intent);
        } else {
            // On failure nothing is cleared and the user stays signed in.
            displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
        }
    }

    /**
     * Uploads the base64 picture as an edit of the current user. On success it saves the returned
     * user and then calls getProfile to reload and redraw the whole profile.
     */
    private void saveProfilePicture(String base64Image) {
        //request
        EditUserRequest editUserRequest = new EditUserRequest(user.getAccessToken())
                .setProfilePicture(base64Image);
        //subscribe
        mCompositeDisponsable.add(
            UserService.getClient().editUser(editUserRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(userResponse -> new User(userResponse))
                .subscribe(user -> {
                    ProfileFragment.this.user = user;
                    displayMessageClass.displayShortMessage(getString(R.string.success_edit_profile_picture));
                    SharedPreferencesManager.setUser(getContext(), user);
                    // The redraw happens in getProfile's success path, not here, so the new
                    // picture appears only after the second request returns.
                    getProfile();
                }, e -> displayMessageClass.displayShortMessage(getString(R.string.error_try_again)))
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels any request still running, and it also stops the container from
        // accepting new ones until onResume replaces it.
        if (mCompositeDisponsable != null && !mCompositeDisponsable.isDisposed()) {
            mCompositeDisponsable.dispose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures, and results with any other request code, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // The camera screen returns the saved photo as a serialized File under its
                // PICTURE_DATA key.
                File file = (File) data.getSerializableExtra(CameraActivity.PICTURE_DATA);
                String path = file.getPath();
                //set imageBitmap to base64
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // The decoded bitmap is turned into a base64 string, which is the form the
                // edit-user request carries.
                String base64 = UtilImage.encodeTobase64(bitmap);
                //save Profile Picture
                saveProfilePicture(base64);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared, not disposed: a disposed CompositeDisposable disposes anything added to it
        // immediately, and the next onCreateView adds to this one before onResume runs.
        if (mCompositeDisponsable != null && !mCompositeDisponsable.isDisposed())
            mCompositeDisponsable.clear();
        if (mDisposable != null && !mDisposable.isDisposed())
            mDisposable.dispose();
    }

    @Override
    public void onResume() {
        // Runs after onCreateView on the first show too, so the address lookup here repeats the
        // one started by setUserInfo.
        super.onResume();

        // A disposed container would cancel the address lookup below as soon as it was added.
        if (mCompositeDisponsable == null || mCompositeDisponsable.isDisposed())
            mCompositeDisponsable = new CompositeDisposable();

        //get user
        user = SharedPreferencesManager.getUser(getContext());
        //Location
        if (user.getLatitude() != null && user.getLongitude() != null)
            mCompositeDisponsable.add(
                UtilLocation.getAddress(user.getLatitude(), user.getLongitude(), getContext())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(address -> {
                        // Only the text is updated. Visibility stays as setUserInfo left it.
                        tvLocation.setText(UtilLocation.getFullAddress(address));
                    }, e -> Log.w(EditProfileActivity.class.getSimpleName(), e))
            );
        // The name comes from the saved user, which getProfile and saveProfilePicture keep up to
        // date.
        tvName.setText(user.getName());
    }
}
