/*
 * Shows a stack of user cards that the signed-in user swipes right to like or left to pass, loaded
 * from the user service with the search filters stored for that user. onCreateView builds the
 * adapter and the swipe setup, then fetches straight away. Each left or right swipe sends a match
 * request, in some cases after an address look-up of the swiped user's coordinates, and a counter
 * of ratings still under way holds back the next fetch until the stack is empty and every rating
 * has ended. The heart and cancel buttons and the profile screen's answer replay as programmatic
 * swipes, while the location permission and settings checks lead back into the same fetch.
 * Placeholders cover the empty, error and location cases, and two CompositeDisposables hold the
 * fetch and rating subscriptions until the view is destroyed.
 */
package com.dalvinor.datingly.ui.stumble;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterStumble;
import com.dalvinor.datingly.data.Constants;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.UtilLocation;
import com.dalvinor.datingly.data.entities.ProfileOption;
import com.dalvinor.datingly.data.entities.Tag;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.AddMatchRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.services.match.MatchService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.ProfileVisitorActivity;
import com.dalvinor.datingly.ui.dialogs.MatchDialogFragment;
import com.dalvinor.datingly.ui.filterSumble.FilterStumbleActivity;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.ErrorUtils;
import com.dalvinor.datingly.utils.UtilFirebaseAnalytics;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import swipeable.com.layoutmanager.OnItemSwiped;
import swipeable.com.layoutmanager.SwipeableLayoutManager;
import swipeable.com.layoutmanager.SwipeableTouchHelperCallback;
import swipeable.com.layoutmanager.touchelper.ItemTouchHelper;

/**
 * Also acts as the adapter's click listener, so the heart, cancel, rewind and profile taps from a
 * card, and the adapter's getUsers calls, arrive here.
 */
public class StumbleFragment extends Fragment implements AdapterStumble.OnClickStumble {
    /**
     * Request code for the filter screen, opened from the menu, the settings text or the no-cards
     * placeholder; a RESULT_OK answer resets lastPage to 1 and fetches again.
     */
    public static final Integer FILTER_REQUEST = 56;
    /**
     * Passed to ActivityCompat.requestPermissions from the GPS placeholder and checked again in
     * onRequestPermissionsResult.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 9;
    /**
     * Request code for the location settings resolution dialog started in enableLocation; its
     * answer is handled in onActivityResult.
     */
    public static final int REQUEST_CHECK_SETTINGS = 11;
    /**
     * Passed to showMatchDialogFragment for every match dialog opened from a swipe.
     */
    private static boolean isUserVip = false;
    /**
     * Page number put into each GetUsersRequest; getUsers does nothing while it is 0.
     */
    private int lastPage;
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private AdapterStumble adapter;
    private GoogleApiClient googleApiClient = null;
    /**
     * Starts empty so the adapter built in onCreateView has a list before the first fetch; each
     * successful fetch replaces it as a whole.
     */
    private List<User> userList = new ArrayList<>();
    private DisplayMessageClass displayMessageClass;
    private ProgressBar progressBar;
    private RelativeLayout layoutNoCards;
    private TextView tvPhMessage;
    private TextView mSettings;
    private Location location = null;
    private UtilFirebaseAnalytics mUtilFbAnalytics;
    /**
     * Holds only the user fetch; requestUsers disposes it and swaps in a new container before each
     * fetch.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Holds the address look-ups and match requests; it is cleared but never replaced, so ratings
     * from earlier swipes can still be under way when a new fetch starts.
     */
    private CompositeDisposable mCompositeMatch = new CompositeDisposable();
    private User user;
    private TextView mOrInformation;
    private Button mInviteFriends;
    private View mHeaderView;
    /** Ratings waiting for their address look-up or their answer. */
    private int ratingsOnTheirWay = 0;
    private View v;
    /**
     * True when the stored user is on trial or VIP; handed to the adapter in onFinishBillingQuery.
     */
    private boolean isSubscribed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }


    /**
     * The order matters: the adapter gets the flag before it is attached in setupCardStackView,
     * and getUsers comes last because requestUsers reads the views and adapter set up before it.
     */
    private void onFinishBillingQuery() {
        adapter.setIsSubscribed(isSubscribed);
        setupCardStackView();

        getUsers();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_stumble, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        layoutNoCards = (RelativeLayout) v.findViewById(R.id.layoutNoCards);
        mHeaderView = v.findViewById(R.id.mHeaderView);
        mOrInformation = (TextView) v.findViewById(R.id.mOrInformation);
        mInviteFriends = (Button) v.findViewById(R.id.mInviteFriends);
        mSettings = (TextView) v.findViewById(R.id.mSettings);
        tvPhMessage = (TextView) v.findViewById(R.id.tv_ph_message);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        // Each new view starts again from page 1 and with no location, so enableLocation goes
        // through the settings check instead of going straight to requestUsers.
        lastPage =1;
        location = null;
        // Messages are shown against the container view in the pink theme colour; both the fetch
        // and the match handlers report through it.
        displayMessageClass = new DisplayMessageClass(v.findViewById(R.id.mLayoutContainer),getResources().getColor(R.color.colorPink));
        user = SharedPreferencesManager.getUser(getContext());
        mUtilFbAnalytics = new UtilFirebaseAnalytics(getContext(), user);
        adapter = new AdapterStumble(userList, SharedPreferencesManager.getUser(getContext()));
        // Reads the stored user again; either the trial or the VIP flag is enough to mark the
        // account as subscribed.
        if (SharedPreferencesManager.getUser(getContext()).isTrial() || SharedPreferencesManager.getUser(getContext()).isVip()) {
            isSubscribed = true;
        }
        // Runs before the view is returned, so every view found above must already be assigned,
        // because requestUsers shows and hides them at once.
        onFinishBillingQuery();


        // Shares a text message plus the store link through a chooser; any exception while
        // building or starting it is caught and the screen stays as it is.
        mInviteFriends.setOnClickListener(view -> {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String sAux = getString(R.string.text_sharing_app);
                sAux = sAux + " https://play.google.com/store/apps/details?id=com.dalvinor.datingly" + "\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, getString(R.string.share_us)));
            } catch (Exception e) {
            }
        });

        // Initial wiring of the settings text; the placeholder methods below rewire the same view
        // with other actions.
        mSettings.setOnClickListener(view -> startActivityForResult(new Intent(getContext(), FilterStumbleActivity.class), FILTER_REQUEST));
        return v;
    }


    private void createBillingClient() {
    }
    /**
     * Maps each option to its id, e.g. options with ids 3 and 7 give [3, 7]; a null or empty list
     * gives null, not an empty list, and that null is passed on to the request setter.
     */
    private List<Integer> getIdsFromProfileOptions(List<ProfileOption> options) {
        List<Integer> ids = null;
        if (options != null && !options.isEmpty()) {
            ids = new ArrayList<>();
            for (ProfileOption profileOption : options)
                ids.add(profileOption.getId());
        }

        return ids;
    }

    /**
     * Same rule as getIdsFromProfileOptions: null for a null or empty tag list, otherwise one
     * Integer.valueOf result per tag, in list order.
     */
    private List<Integer> getIdsFromTags(List<Tag> tags) {
        List<Integer> ids = null;
        if (tags != null && !tags.isEmpty()) {
            ids = new ArrayList<>();
            for (Tag tag : tags)
                ids.add(Integer.valueOf(tag.getId()));
        }

        return ids;
    }

    /**
     * Turns the settings text into a location permission prompt; enableLocation runs only when
     * RxPermissions reports the requested permissions granted, and a refusal leaves the
     * placeholder showing.
     */
    private void showLocationPlaceholer() {
        layoutNoCards.setVisibility(View.VISIBLE);
        tvPhMessage.setText(R.string.alert_message_location);
        mSettings.setText(R.string.option_enable_location);
        mSettings.setOnClickListener(view -> {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(granted -> {
                        if (granted) {
                            enableLocation();
                        }
                    });
        });
        // The invite line and button belong to the no-cards state only, so they are hidden here.
        mOrInformation.setVisibility(View.GONE);
        mInviteFriends.setVisibility(View.GONE);
    }

    /**
     * On API 23 and above the click asks for both location permissions with
     * LOCATION_PERMISSION_REQUEST_CODE; getUsers is called straight after the request is made,
     * without waiting for the answer.
     */
    private void showPlaceholderGPS() {
        layoutNoCards.setVisibility(View.VISIBLE);
        tvPhMessage.setText(getString(R.string.alert_gps_message_location));
        mSettings.setText(getString(R.string.option_enable_gps));
        mSettings.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
            getUsers();
        });
    }

    /**
     * Points the settings text back at the filter screen, replacing any location or GPS action a
     * placeholder shown earlier attached to it.
     */
    private void showNoCardsPlaceholer() {
        layoutNoCards.setVisibility(View.VISIBLE);
        tvPhMessage.setText(getString(R.string.text_empty_stumble));
        mSettings.setText(getString(R.string.change_search_settings));
        mOrInformation.setVisibility(View.VISIBLE);
        mInviteFriends.setVisibility(View.VISIBLE);
        mSettings.setOnClickListener(view -> startActivityForResult(new Intent(getContext(), FilterStumbleActivity.class), FILTER_REQUEST));
    }


    /**
     * Entry point for every fetch in the fragment; all calls go through the lastPage guard before
     * requestUsers.
     */
    @Override
    public void getUsers() {
        if(lastPage==0)
            return;
        requestUsers(getContext());

    }


    private void enableLocation() {
        // Falls back to the activity's base context when the fragment has none; this value is
        // captured for the callbacks below.
        Context context = getContext() != null ? getContext() : getActivity().getBaseContext();
        if (location == null) {
            // A new client is built and connected on each call while location is null;
            // onDestroyView disconnects the last one.
            googleApiClient = new GoogleApiClient.Builder(getContext()).addApi(LocationServices.API).build();
            googleApiClient.connect();
            // High accuracy with a 1000 ms interval and fastest interval; the request is only used
            // to ask whether the device settings can meet it.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(1000);
            locationRequest.setFastestInterval(1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

            // Settings already met lead to requestUsers; settings that need a change lead either
            // to the resolution dialog or, when a last location exists, still to requestUsers;
            // settings that cannot be changed are only logged.
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            Log.i("LOCATION_gAClient", "All location settings are satisfied.");
                            requestUsers(context);
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Log.i("LOCATION_gAClient", "Location settings are not satisfied. Show the user a dialog to " +
                                    "upgrade location settings ");

                            // Both permissions have to be missing for the early return; holding
                            // either one is enough to go on.
                            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // Without any location permission there is nothing to resolve here.
                                return;
                            } else {

                                // With no last known location, the GPS placeholder is shown and
                                // the system dialog is started; the user's answer comes back to
                                // onActivityResult under REQUEST_CHECK_SETTINGS.
                                if (LocationServices.FusedLocationApi.getLastLocation(googleApiClient) == null) {
                                            try {
                                                showPlaceholderGPS();
                                                status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                            } catch (IntentSender.SendIntentException e) {
                                                Log.i("LOCATION_gAClient", "PendingIntent unable to execute request.");
                                            }

                                        }
                                else
                                            requestUsers(context);


                                // This break sits only in the permission-granted branch; the early
                                // return above leaves the method before reaching the next case.
                                break;
                            }
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.i("LOCATION_gAClient", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                            break;
                    }
                }
            });


        } else {
            // When a location is already held, the settings check is skipped and the fetch goes
            // ahead at once.
            requestUsers(context);
        }
    }


    private void requestUsers(Context context) {
        // Reads the user from shared preferences again, so filters, range and position stored
        // since onCreateView go into this request.
        user = SharedPreferencesManager.getUser(getContext());
        GetUsersRequest getUsersRequest = new GetUsersRequest(user.getAccessToken(), true)
                .setGender(getIdsFromProfileOptions(user.getGenderSeekingFor()))
                .setRelationship_status(getIdsFromProfileOptions(user.getRelationshipStatusSeekingFor()))
                .setSexualOrientation(getIdsFromProfileOptions(user.getSexualOrientationSeekingFor()))
                .setKinky_side(getIdsFromProfileOptions(user.getKinkSideSeekingFor()))
                .setEthnicity(getIdsFromProfileOptions(user.getEthnicitySeekingFor()))
                .setNationality(getIdsFromProfileOptions(user.getNationalitySeekingFor()));
        // Tags are only set when the user has any, so an empty tag list leaves the request's tags
        // untouched.
        if (user.getTags() != null && !user.getTags().isEmpty())
            getUsersRequest.setTags(getIdsFromTags(user.getTags()));
        getUsersRequest.setPage(lastPage);
        // A range below Constants.SEARCH_RANGE_MAX sends the radius plus the stored latitude and
        // longitude as strings; a null range or the maximum sends all three as null.
        if (user.getSearchRange() != null && !user.getSearchRange().equals(Constants.SEARCH_RANGE_MAX)) {
            getUsersRequest.setRadius(user.getSearchRange());
            getUsersRequest.setLatitude(String.valueOf(user.getLatitude()));
            getUsersRequest.setLongitude(String.valueOf(user.getLongitude()));
        } else {
            getUsersRequest.setRadius(null);
            getUsersRequest.setLatitude(null);
            getUsersRequest.setLongitude(null);
        }
        getUsersRequest.setAge(user.getAgeMin(), user.getAgeMax());
        // Loading state: the progress bar shows and the list turns INVISIBLE rather than GONE, so
        // its place in the layout is kept.
        layoutNoCards.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        mHeaderView.setVisibility(View.VISIBLE);

        // A CompositeDisposable that has been disposed also disposes anything added to it later,
        // so a fresh one is made once the previous fetch is cancelled.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = new CompositeDisposable();
        }
        // retry(3) resubscribes after an upstream error at most three times; a request that still
        // fails then reaches the error handler below.
        mCompositeDisposable.add(UserService.getClient().getUsers(getUsersRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .retry(3)
                .flatMapIterable(userResponses -> userResponses)
                .map(User::new)
                .toList()
                .subscribe(userList -> {
                            mHeaderView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            // The fetched list replaces the old one rather than being appended,
                            // and the adapter is refreshed as a whole.
                            this.userList = userList;
                            adapter.setList(this.userList);
                            adapter.notifyDataSetChanged();

                            // An empty answer still counts as success, but it leads to the
                            // no-cards placeholder with the header hidden.
                            if (userList.isEmpty()) {
                                mHeaderView.setVisibility(View.GONE);
                                layoutNoCards.setVisibility(View.VISIBLE);
                                showNoCardsPlaceholer();
                            } else {
                                mHeaderView.setVisibility(View.VISIBLE);
                                layoutNoCards.setVisibility(View.GONE);
                            }
                        }
                        , error -> {
                            // After the three retries, the no-cards placeholder is shown and the
                            // parsed error detail is reported; the list stays INVISIBLE.
                            mHeaderView.setVisibility(View.GONE);
                            layoutNoCards.setVisibility(View.VISIBLE);
                            showNoCardsPlaceholer();
                            progressBar.setVisibility(View.GONE);
                            displayMessageClass.displayShortMessage(ErrorUtils.parseError(error, getContext()).getDetail());
                        }));
    }

    /**
     * Joins the swipe listener, the touch helper callback and the card layout manager to the
     * RecyclerView; it is called once per view, from onFinishBillingQuery.
     */
    private void setupCardStackView() {

        OnItemSwiped listener = new OnItemSwiped() {

            @Override
            public void onItemSwipedRight() {

                // Index 0 of the adapter's draw list is taken as the card just swiped; items that
                // are not User are not rated here.
                if (adapter.getListToDraw().get(0) instanceof User) {
                    String liked="true";
                    // Each swipe fills its own copy of the card, so a look-up or an answer that
                    // arrives after the next swipe still belongs to the user swiped here.
                    User userMatch=new User("nani");
                    userMatch.newIntance((User) adapter.getListToDraw().get(0));
                    // Cleared so the copy only carries a place name found by the look-up below; a
                    // card without coordinates is rated with a null name.
                    userMatch.setLocationName(null);

                    // Only a card with both coordinates gets an address look-up; otherwise the
                    // match request is sent straight away.
                    if(userMatch.getLatitude()!=null && userMatch.getLongitude()!=null){

                        // The match request is sent from the error and completion handlers, so it
                        // goes out even when the address lookup fails. The address handler only
                        // sets the location name before that. The look-up counts as a rating on
                        // its way until it ends.
                        ratingsOnTheirWay++;
                        // Trace of the counter with one rating in flight: the look-up starts at 1,
                        // the completion handler calls addMatchDismatchForStumble and raises it to
                        // 2, the look-up's doFinally drops it to 1, and the match's doFinally
                        // drops it to 0. The counter never touches zero between the two steps.
                        mCompositeMatch.add(UtilLocation.getAddress(userMatch.getLatitude(), userMatch.getLongitude(), getContext())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.newThread())
                                .doFinally(() -> ratingsOnTheirWay--)
                                .subscribe(address -> userMatch.setLocationName(UtilLocation.getFormatAddress(address)),
                                        error -> addMatchDismatchForStumble(userMatch,liked,false),
                                        () -> addMatchDismatchForStumble(userMatch,liked,false)));
                    }
                    else
                        addMatchDismatchForStumble(userMatch,liked,false);

                }
            }

            @Override
            public void onItemSwipedDown() {

            }

            @Override
            public void onItemSwipedUp() {

            }

            @Override
            public void onItemSwipedLeft() {

                // Same steps as the right swipe, with direction "false"; the copy and counter
                // rules above hold here too.
                if (adapter.getListToDraw().get(0) instanceof User) {
                    String liked="false";
                    User userMatch=new User("nani");
                    userMatch.newIntance((User) adapter.getListToDraw().get(0));
                    userMatch.setLocationName(null);

                    if(userMatch.getLatitude()!=null && userMatch.getLongitude()!=null){

                        ratingsOnTheirWay++;
                        mCompositeMatch.add(UtilLocation.getAddress(userMatch.getLatitude(), userMatch.getLongitude(), getContext())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.newThread())
                                .doFinally(() -> ratingsOnTheirWay--)
                                .subscribe(address -> userMatch.setLocationName(UtilLocation.getFormatAddress(address)),
                                        error -> addMatchDismatchForStumble(userMatch,liked,false),
                                        () -> addMatchDismatchForStumble(userMatch,liked,false)));
                    }
                    else
                        addMatchDismatchForStumble(userMatch,liked,false);

                }
            }

            @Override
            public void onItemSwiped() {
                // Calls lockSwipe(false) on the adapter before the top card is handled.
                adapter.lockSwipe(false);
                if (adapter.getListToDraw().get(0) instanceof User) {
                    attendOnSwipedCard();
                } else {
                    // Items that are not users are just dropped from the stack.
                    adapter.removeTopItem();
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // Only the horizontal directions are offered to the touch helper, so the right and left
        // handlers are the only ones that rate a card.
        SwipeableTouchHelperCallback swipeableTouchHelperCallback = new SwipeableTouchHelperCallback(listener) {
            @Override
            public int getAllowedSwipeDirectionsMovementFlags(RecyclerView.ViewHolder viewHolder) {

                // Up and down are not allowed, which is why onItemSwipedUp and onItemSwipedDown
                // have empty bodies.
                return ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                // Passes the horizontal drag offset dX to the card's holder while it is drawn, so
                // the card can follow how far it has been dragged.
                if (viewHolder instanceof AdapterStumble.ViewHolder) {

                    AdapterStumble.ViewHolder holder = (AdapterStumble.ViewHolder) viewHolder;
                    holder.onMoved(dX);
                }
            }
        };
        // The helper is kept in a field because onClickCancel and onClickHeart start swipes
        // through it.
        itemTouchHelper = new ItemTouchHelper(swipeableTouchHelperCallback);

        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Up to three cards are laid out at once, tilted by 10, with a 0.1 scale step between them
        // and no vertical offset.
        recyclerView.setLayoutManager(new SwipeableLayoutManager()
                .setAngle(10)
                .setAnimationDuratuion(500)
                .setMaxShowCount(3)
                .setScaleGap(0.1f)
                .setTransYGap(0));
        recyclerView.setAdapter(adapter);
        // Registers this fragment after the adapter is attached, so card taps reach the overrides
        // below.
        adapter.setOnClickStumble(StumbleFragment.this);
    }


    /**
     * Once the last card is gone, the next request is made when no rating waits for its look-up or
     * its answer (see addMatchDismatchForStumble), so no rated user comes back. getUsers does
     * nothing while lastPage is 0.
     */
    private void attendOnSwipedCard() {
        adapter.removeTopItem();
    }

    /**
     * Static so the shared addMatchDismatch can use it too; the user goes to the dialog both
     * through setInstance and as the "userToShow" parcelable argument.
     */
    protected static void showMatchDialogFragment(User user, FragmentManager manager, boolean vip) {
        Bundle userBundle = new Bundle();
        userBundle.putParcelable("userToShow", user);

        MatchDialogFragment matchDialogFragment = new MatchDialogFragment().setInstance(user, vip, manager);
        matchDialogFragment.setArguments(userBundle);

        matchDialogFragment.show(manager, MatchDialogFragment.getTagXml());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears any items already present, then inflates the filter menu through the activity's
        // inflater rather than the one passed in.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_filters, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The filter item opens the same filter screen under FILTER_REQUEST; the call still falls
        // through to the superclass.
        if (menuItem.getItemId() == R.id.mFilters)
            startActivityForResult(new Intent(getContext(), FilterStumbleActivity.class), FILTER_REQUEST);

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // lastPage is set back to 1 before getUsers, so the guard passes and the new filters are
        // fetched from the first page.
        if (requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK){
            lastPage = 1;
            getUsers();
        }

        if (requestCode == REQUEST_CHECK_SETTINGS) {
            // If the location dialog is declined, the GPS placeholder comes back.
            if (resultCode == Activity.RESULT_OK) {
                getUsers();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showPlaceholderGPS();
            }
        }
        // REQUEST_CODE_ADD_MATCH is the request code used in onClickShowProfile. The profile
        // screen's "match" answer is replayed as a right or left swipe of the top card.
        if (requestCode == Constants.REQUEST_CODE_ADD_MATCH) {
            if (resultCode == Activity.RESULT_OK) {
                // The profile screen returns a "match" flag and a "userStumble" parcelable;
                // onClickHeart and onClickCancel ignore that user and swipe whatever card sits at
                // adapter position 0.
                Bundle bundle = data.getExtras();
                Boolean isMatch = bundle.getBoolean("match", false);
                User user = bundle.getParcelable("userStumble");
                if (isMatch) {
                    onClickHeart(user);
                } else {
                    onClickCancel(user, 0);
                }
            }
        }
    }

    /**
     * Static form of the rating call for callers outside this fragment: every dependency is passed
     * in, and it neither counts ratings nor starts a new fetch when it ends.
     */
    public static void addMatchDismatch(UtilFirebaseAnalytics utilFbAnalytics, CompositeDisposable compositeMatch, Context context,
                                        String accessToken, User user, String direction, DisplayMessageClass displayMessageClass,
                                        FragmentManager fragmentManager, boolean isUserVip, boolean showMessage) {
        Log.d("ADD_MATCH", "Direction " + direction + "\nusername: "
                + user.getUsername());
        // The user's id is sent as a string together with direction, which is "true" for a like
        // and anything else for a pass.
        AddMatchRequest addMatchRequest = new AddMatchRequest(accessToken, user.getId().toString(), direction);
        Log.d("ADD_MATCH", "id:" + user.getId().toString());

        compositeMatch.add(MatchService.getClient().addMatch(addMatchRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addMatchResponse -> {

                    // A match dialog and the analytics event only follow a like whose answer
                    // reports a coincidence.
                    if (direction.equals("true")) { // LIKE
                        if (addMatchResponse.isCoincidence()) {
                            showMatchDialogFragment(user, fragmentManager, isUserVip);
                            //Analytics
                            utilFbAnalytics.sendUserInfo("match_coincidende", user);

                        }
                    }
                    Log.d("ADD_MATCH", "response " + direction);

                    // The success message is optional; the error message is always shown, using
                    // the throwable's own message.
                    if (showMessage) {
                        displayMessageClass.displayShortMessage(context.getResources().getString(direction.equals("true")
                                ? R.string.successs_add_match
                                : R.string.success_dismatch));
                    }
                }, e -> {
                    displayMessageClass.displayShortMessage(e.getMessage());
                }));

    }

    /**
     * Sends one rating for the stack; its doFinally is what refetches once the last card is gone
     * and no rating is still under way.
     */
    public void addMatchDismatchForStumble(User user, String direction, boolean showMessage) {
        Log.d("ADD_MATCH", "Direction " + direction + "\nusername: "
                + user.getUsername());
        AddMatchRequest addMatchRequest = new AddMatchRequest(this.user.getAccessToken(), user.getId().toString(), direction);
        Log.d("ADD_MATCH", "id:" + user.getId().toString());

        // Raised before subscribing, so the counter covers the whole request.
        ratingsOnTheirWay++;
        mCompositeMatch.add(MatchService.getClient().addMatch(addMatchRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // doFinally also runs when onDestroyView clears mCompositeMatch; adapter is
                    // already null by then, so the null check stops a fetch on a dead view.
                    if (--ratingsOnTheirWay == 0 && adapter != null && adapter.getItemCount() == 0) getUsers();
                })
                .subscribe(addMatchResponse -> {

                    if (direction.equals("true")) { // LIKE
                        if (addMatchResponse.isCoincidence()) {
                            // Uses this fragment's manager and the static isUserVip flag for the
                            // dialog.
                            showMatchDialogFragment(user, getFragmentManager(), isUserVip);
                            //Analytics
                            mUtilFbAnalytics.sendUserInfo("match_coincidende", user);

                        }
                    }

                    Log.d("ADD_MATCH", "response " + direction);
                    if (showMessage) {
                        displayMessageClass.displayShortMessage(getString(direction.equals("true")
                                ? R.string.successs_add_match
                                : R.string.success_dismatch));
                    }
                }, e -> {
                    displayMessageClass.displayShortMessage(e.getMessage());
                }));

    }

    @Override
    public void onClickCancel(User user, int index) {
        // Swipes the holder at adapter position 0 to the left, which goes through the same
        // listener as a swipe by hand and sends a pass.
        itemTouchHelper.swipe(recyclerView.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
    }

    @Override
    public void onClickHeart(User user) {
        // Same as onClickCancel but to the right, so the top card is sent as a like.
        itemTouchHelper.swipe(recyclerView.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
    }

    @Override
    public void onClickRewind(User user, int index) {

    }

    @Override
    public void onClickShowProfile(User user) {
        // The id is passed as a string, and the request code routes the profile screen's like or
        // pass back into onActivityResult.
        Intent intent = new Intent(getContext(), ProfileVisitorActivity.class);
        intent.putExtra("userId", String.valueOf(user.getId()));
        startActivityForResult(intent, Constants.REQUEST_CODE_ADD_MATCH);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which is fine location in both permission
        // requests made here.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
            getUsers();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disconnects the last client built by enableLocation, if one was built.
        if (googleApiClient != null)
            googleApiClient.disconnect();
        // Set to null before the containers are cleared, so match doFinally handlers fired by the
        // clear skip their refetch.
        adapter = null;
        recyclerView.setAdapter(null);
        // clear rather than dispose keeps both containers usable if the view is created again,
        // while still ending every subscription held now.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed())
            mCompositeDisposable.clear();
        if (mCompositeMatch != null && !mCompositeMatch.isDisposed())
            mCompositeMatch.clear();
    }

}
