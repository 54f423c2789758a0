/*
 * Hosts the five bottom-navigation tabs, swapping one fragment at a time into a single container,
 * with three of them gated behind a VIP flag kept in shared preferences. onCreate wires the views
 * and sends a new user to profile setup. It then asks the billing manager for the subscription
 * state, and only after that answer, or its failure, is the launch intent routed through
 * onNewIntent, so the stored VIP flag is current before any gated tab is picked. Each tab
 * selection refreshes the unread badges, recolours the icons and counts towards the rate prompt.
 * Every network call is added to one CompositeDisposable that onDestroy disposes.
 */
package com.dalvinor.datingly.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.billingClient.BillingClientManager;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.requests.RegisterDeviceTokenRequest;
import com.dalvinor.datingly.data.remote.services.auth.AuthService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.start.InitProfileActivity;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.ui.buzz.BuzzFragment;
import com.dalvinor.datingly.ui.buzz.PostDetailActivity;
import com.dalvinor.datingly.ui.dialogs.RateDialogFragment;
import com.dalvinor.datingly.ui.group.GroupFragment;
import com.dalvinor.datingly.ui.messenger.MessengerFragment;
import com.dalvinor.datingly.ui.profile.ConnectionsActivity;
import com.dalvinor.datingly.ui.profile.ProfileFragment;
import com.dalvinor.datingly.ui.profile.membership.BuyVipMembershipActivity;
import com.dalvinor.datingly.ui.stumble.StumbleFragment;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Also acts as the rate dialog's click callback: the rate button opens the store listing and skip
 * dismisses the dialog.
 */
public class MainActivity extends BaseActivity implements RateDialogFragment.OnClickRateDialog {
    private MenuItem mBuzz;
    private MenuItem mStumble;
    private MenuItem mGroup;
    private MenuItem mMessenger;
    private MenuItem mProfile;
    /**
     * Options menu captured in onCreateOptionsMenu; it stays null until the system builds the
     * menu, which is why every use of the mAdd item checks it first.
     */
    private Menu menu;
    private FrameLayout fragmentPlace;
    private FrameLayout layoutNoVip;
    private TextView mBuyVip;
    private TextView tvDescriptionDialog;
    private BottomNavigationView bottomNavigation;
    private Toolbar toolbar;
    private User user;
    /**
     * Badge views inflated into the Group and Messenger tab items; they stay hidden until an
     * unread count above zero arrives.
     */
    private View groupBadge;
    private View messengerBadge;
    /**
     * Counts tab selections since the last rate prompt; it is reset to 0 each time the prompt is
     * shown on the 45th selection.
     */
    private int rateDialogCounter = 0;
    private final String TAG = "MainActivity";
    private RateDialogFragment dialogFragment;
    /**
     * Holds every request this activity subscribes to, so onDestroy can cancel them all at once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private BillingClientManager mBillingManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbarLogo);
        fragmentPlace = findViewById(R.id.fragmentPlace);
        layoutNoVip = findViewById(R.id.layoutNoVip);
        mBuyVip = findViewById(R.id.mBuyVip);
        tvDescriptionDialog = findViewById(R.id.tvDescriptionDialog);

        bottomNavigation = findViewById(R.id.bottomNavigation);
        mBuzz = bottomNavigation.getMenu().findItem(R.id.mBuzz);
        mStumble = bottomNavigation.getMenu().findItem(R.id.mStumble);
        mGroup = bottomNavigation.getMenu().findItem(R.id.mGroup);
        mMessenger = bottomNavigation.getMenu().findItem(R.id.mMessenger);
        mProfile = bottomNavigation.getMenu().findItem(R.id.mProfile);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        // Selected before the listener below is attached, so this only marks the Buzz tab and does
        // not run the tab logic or load a fragment.
        bottomNavigation.setSelectedItemId(R.id.mBuzz);
        tvDescriptionDialog.setText(getString(R.string.text_no_vip_user));

        user = SharedPreferencesManager.getUser(this);

        // Needs bottomNavigation, so it must stay after the findViewById calls above.
        initNotificationBadge();

        // A user still flagged as new goes to profile setup and this activity closes; returning
        // here skips the listeners, billing and token registration.
        if (user.isNewUser(this)) {
            startActivity(new Intent(this, InitProfileActivity.class));
            finish();
            return;
        }

        // Clears the tints on the four other tab icons; the Buzz icon is left as it is because
        // Buzz is the tab selected above.
        mStumble.getIcon().clearColorFilter();
        mGroup.getIcon().clearColorFilter();
        mMessenger.getIcon().clearColorFilter();
        mProfile.getIcon().clearColorFilter();

        bottomNavigation.setOnNavigationItemSelectedListener(item -> {

            // Badge counts are fetched again from the server on every tab change, whichever tab
            // was picked.
            getNotificationsBadge();

            editColorItem(item);

            // With the counter at 44, the 45th selection gives 45 % 45 == 0, which shows the
            // prompt and resets the counter to 0, so the prompt appears once per 45 selections.
            rateDialogCounter++;

            if (rateDialogCounter % 45 == 0) {
                showRateDialogFragment();
                rateDialogCounter = 0;
            }
            // Leaving Buzz as a non-VIP user hides the add action; refreshBuzz restores it only
            // when the Buzz fragment is already in the container.
            if (item.getItemId() != R.id.mBuzz && !SharedPreferencesManager.getIsVip(this) && menu != null) {
                MenuItem addItem = menu.findItem(R.id.mAdd);
                if (addItem != null && addItem.isVisible()) {
                    addItem.setVisible(false);
                }
            }
            // Stumble, Group and Messenger go through the VIP gate in showFragment; Buzz and
            // Profile are shown to everyone.
            switch (item.getItemId()) {
                case R.id.mBuzz:
                    refreshBuzz(true);
                    break;
                case R.id.mStumble:
                    showFragment(new StumbleFragment(), null);
                    break;
                case R.id.mGroup:
                    showFragment(new GroupFragment(), null);
                    break;
                case R.id.mMessenger:
                    showFragment(new MessengerFragment(), null);
                    break;
                case R.id.mProfile:
                    // Profile skips the VIP gate, so it replaces the container directly and must
                    // itself hide the no-VIP panel that a gated tab may have left showing.
                    getSupportFragmentManager().beginTransaction().replace(fragmentPlace.getId(), new ProfileFragment(), null).commit();
                    layoutNoVip.setVisibility(View.GONE);
                    fragmentPlace.setVisibility(View.VISIBLE);
                    break;
            }

            // Returning true lets the bottom bar mark the tapped item as selected.
            return true;

        });

        // The buy button on the no-VIP panel opens the membership purchase screen.
        mBuyVip.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, BuyVipMembershipActivity.class));
        });

        if (!SharedPreferencesManager.getUser(this).isNewUser(this)) {

            mBillingManager = new BillingClientManager(MainActivity.this);

            // The billing result drives the stored VIP flag. When the store reports no
            // subscription but the user still has a VIP end time, it also triggers a server
            // update.
            mCompositeDisposable.add(mBillingManager.billingSubscribesObservable(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(l -> {
                                // Stored first, because onNewIntent below may open a gated tab
                                // that reads this flag.
                                SharedPreferencesManager.setIsVip(this, l.isVip());
                                if (user.getVipEndTime() != null && !l.isVip()) {
                                    updateStatusVipToApiWhenExpired();
                                }

                                Log.d(MainActivity.class.getSimpleName().toUpperCase(), "THIS USER IS " + (l.isVip() ? "" : "NOT ") + "VIP MEMBER");
                                Log.d(MainActivity.class.getSimpleName().toUpperCase(), "THIS vip_end_time:" + (SharedPreferencesManager.getUser(this).getVipEndTime() != null ?
                                        SharedPreferencesManager.getUser(this).getVipEndTime() : "NULL"));
                                // The launch intent is routed only now, on success and on error
                                // alike, so a notification target or the default Buzz tab opens
                                // once the billing answer is in.
                                onNewIntent(getIntent());
                            },
                            t -> {
                                Log.e(StumbleFragment.class.getSimpleName().toUpperCase(), t.getMessage() == null ? "" : t.getMessage());
                                onNewIntent(getIntent());
                            }));
        } else {
            startActivity(new Intent(this, InitProfileActivity.class));
            finish();
        }
        // Registers the Firebase instance token with the backend as an Android device, tagged with
        // the user's access token; a failed registration is dropped without logging.
        if (rateDialogCounter == 0 && user != null && FirebaseInstanceId.getInstance().getInstanceId() != null) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
                String newToken = instanceIdResult.getToken();

                RegisterDeviceTokenRequest deviceTokenRequest =
                        new RegisterDeviceTokenRequest(user.getAccessToken(), newToken, "android");

                mCompositeDisposable.add(
                        AuthService.getClient()
                                .registerDeviceToken(deviceTokenRequest)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.newThread())
                                .subscribe(m ->
                                                Log.d("DEVICE_TOKEN", "New device token registered"),
                                        e -> {
                                        }));
            });
        }
    }

    /**
     * Called when billing reports no VIP but the stored user still has an end time. It sends an
     * edit that replaces the VIP end time, and the server's returned user, mapped into a User,
     * replaces both the field and the copy in shared preferences.
     */
    private void updateStatusVipToApiWhenExpired() {
        mCompositeDisposable.add(
                UserService.getClient()
                        .editUser(new EditUserRequest(user.getAccessToken()).setVipEndTime(""))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .map(User::new)
                        .subscribe(u -> {
                            user = u;
                            SharedPreferencesManager.setUser(this, u);
                        }, e -> Log.e(TAG, e.getMessage() == null ? "" : e.getMessage())));

    }

    /**
     * Inflates the shared badge layout into the Messenger and Group item views, casting each to a
     * ViewGroup so the badge can be added as a child; both badges start hidden.
     */
    private void initNotificationBadge() {
        ViewGroup messengerNavigationItemView = (ViewGroup) bottomNavigation.findViewById(R.id.mMessenger);
        messengerBadge = LayoutInflater.from(this).inflate(R.layout.component_tabbar_badge, messengerNavigationItemView, false);
        messengerNavigationItemView.addView(messengerBadge);
        messengerBadge.setVisibility(View.GONE);

        ViewGroup groupNavigationItemView = (ViewGroup) bottomNavigation.findViewById(R.id.mGroup);
        groupBadge = LayoutInflater.from(this).inflate(R.layout.component_tabbar_badge, groupNavigationItemView, false);
        groupNavigationItemView.addView(groupBadge);
        groupBadge.setVisibility(View.GONE);
    }

    /**
     * Fetches unread counts for the current user and updates both badges on the main thread;
     * errors are only logged, so the badges keep their previous state.
     */
    public void getNotificationsBadge() {
        // Recreates the container if it is missing so the request can still be tracked and
        // disposed.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(UserService.getClient()
                .getNotifications(user.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(res -> {
                    evaluateNotification(res.getGroupsUnreadMessages(), groupBadge);
                    evaluateNotification(res.getMessengerUnreadMessages(), messengerBadge);
                }, error -> Log.e("MainActivity", error.getMessage() == null ? "" : error.getMessage())));
    }

    /**
     * A positive count shows its number, so 3 becomes the text "3" with the badge visible; zero or
     * a negative count hides the badge.
     */
    private void evaluateNotification(int count, View badge) {
        if (count > 0) {
            ((TextView) badge.findViewById(R.id.notificationsBadgeTextView)).setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * When Buzz is already in the container, that fragment is kept: a true flag scrolls its list
     * to the top, the add action is shown again and the menu is rebuilt. Otherwise a new
     * BuzzFragment replaces whatever is there. Buzz is not VIP-gated, so the container is always
     * made visible. Tab taps pass true; notification routing passes false so the list keeps its
     * position.
     */
    private void refreshBuzz(boolean isLikeDislike) {
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentPlace) instanceof BuzzFragment) {
            if (isLikeDislike) {
                ((BuzzFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentPlace)).scrollToTop();
            }
            if (menu != null) {
                MenuItem item = menu.findItem(R.id.mAdd);
                if (!item.isVisible()) {
                    item.setVisible(true);
                }
                invalidateOptionsMenu();
            }
        } else {
            getSupportFragmentManager().beginTransaction().replace(fragmentPlace.getId(), new BuzzFragment(), null).commit();
        }
        layoutNoVip.setVisibility(View.GONE);
        fragmentPlace.setVisibility(View.VISIBLE);
    }

    /**
     * Tints the selected tab's icon with that tab's colour using SRC_ATOP and clears the tint on
     * the other four, so exactly one icon is coloured after each selection.
     */
    private void editColorItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mBuzz:
                item.getIcon().setColorFilter(getResources().getColor(R.color.colorLBlue_buzz_n_dialog), PorterDuff.Mode.SRC_ATOP);
                mStumble.getIcon().clearColorFilter();
                mGroup.getIcon().clearColorFilter();
                mMessenger.getIcon().clearColorFilter();
                mProfile.getIcon().clearColorFilter();
                break;
            case R.id.mStumble:
                item.getIcon().setColorFilter(getResources().getColor(R.color.colorPink_stumble_n_dialog_button), PorterDuff.Mode.SRC_ATOP);
                mBuzz.getIcon().clearColorFilter();
                mGroup.getIcon().clearColorFilter();
                mMessenger.getIcon().clearColorFilter();
                mProfile.getIcon().clearColorFilter();
                break;
            case R.id.mGroup:
                item.getIcon().setColorFilter(getResources().getColor(R.color.colorLightBlue_my_group), PorterDuff.Mode.SRC_ATOP);
                mBuzz.getIcon().clearColorFilter();
                mStumble.getIcon().clearColorFilter();
                mMessenger.getIcon().clearColorFilter();
                mProfile.getIcon().clearColorFilter();
                break;
            case R.id.mMessenger:
                item.getIcon().setColorFilter(getResources().getColor(R.color.colorBlueGreen_messenger), PorterDuff.Mode.SRC_ATOP);
                mBuzz.getIcon().clearColorFilter();
                mStumble.getIcon().clearColorFilter();
                mGroup.getIcon().clearColorFilter();
                mProfile.getIcon().clearColorFilter();
                break;
            case R.id.mProfile:
                item.getIcon().setColorFilter(getResources().getColor(R.color.colorLightGreen_profile_n_dialog), PorterDuff.Mode.SRC_ATOP);
                mBuzz.getIcon().clearColorFilter();
                mStumble.getIcon().clearColorFilter();
                mGroup.getIcon().clearColorFilter();
                mMessenger.getIcon().clearColorFilter();
                break;
        }
    }

    /**
     * VIP users get the fragment, with arguments if a bundle is given. Other users see the no-VIP
     * panel in place of the container, the fragment is never attached, and the add action is
     * hidden.
     */
    private void showFragment(Fragment fragment, Bundle bundle) {
        if (SharedPreferencesManager.getIsVip(this)) {
            layoutNoVip.setVisibility(View.GONE);
            fragmentPlace.setVisibility(View.VISIBLE);

            if (bundle != null) {
                fragment.setArguments(bundle);
            }

            getSupportFragmentManager().beginTransaction().replace(fragmentPlace.getId(), fragment, null).commit();
        } else {
            fragmentPlace.setVisibility(View.GONE);
            layoutNoVip.setVisibility(View.VISIBLE);

            MenuItem item = menu != null ? menu.findItem(R.id.mAdd) : null;
            if (item != null && item.isVisible()) {
                item.setVisible(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears the tints on the four non-Buzz icons before the default back handling; the Buzz icon
     * keeps its tint.
     */
    @Override
    public void onBackPressed() {
        mStumble.getIcon().clearColorFilter();
        mGroup.getIcon().clearColorFilter();
        mMessenger.getIcon().clearColorFilter();
        mProfile.getIcon().clearColorFilter();
        super.onBackPressed();
    }

    /**
     * The dialog is kept in a field so onClickSkip can dismiss it, and the listener is set before
     * show so both buttons report back here.
     */
    private void showRateDialogFragment() {
        FragmentManager fm = getSupportFragmentManager();
        dialogFragment = new RateDialogFragment();
        dialogFragment.setOnClickRateDialog(this);
        dialogFragment.show(fm, "dialog_fragment_match");
    }

    /**
     * Opens this app's store listing through the market scheme; if no installed app handles that
     * scheme, ActivityNotFoundException falls back to the web listing on Google Play.
     */
    @Override
    public void onClickBtn() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void onClickSkip() {
        // Uses the dialog saved by showRateDialogFragment, which sets it every time the dialog is
        // shown.
        dialogFragment.dismiss();
    }

    /**
     * Routes an intent that may come from a notification. A notification_type extra means a link
     * push, so the URL opens and Buzz is shown. A type extra is mapped to a code and acted on
     * below. Any other intent, including a plain launch, selects the Buzz tab, which runs the tab
     * listener.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra("notification_type")) {
            String uri = intent.getExtras().getString("url");

            if (uri != null && !uri.isEmpty()) {
                if (!uri.startsWith("https://") && !uri.startsWith("http://")) {
                    uri = "http://" + uri;
                }

                Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(openUrl);
            }
            refreshBuzz(false);
        } else if (intent != null && intent.hasExtra("type")) {

            Bundle bundle = intent.getExtras();

            int notificationType = 0;
            String type = bundle.getString("type");
            String postId = bundle.getString("post_id");
            String sendingUserId = bundle.getString("sending_user_id");
            String receivingUserId = bundle.getString("receiving_user_id");
            String conversationId = bundle.getString("conversation_id");
            String uri = bundle.getString("url");
            Intent intentToStart = null;

            // Maps the push type to a code: link 0, comment 1, match 2, message 3, like 4, and
            // anything else -1.
            switch (type) {
                case "link":
                    notificationType = 0;
                    break;
                case "comment":
                    notificationType = 1;
                    break;
                case "match":
                    notificationType = 2;
                    break;
                case "message":
                    notificationType = 3;
                    break;
                case "like":
                    notificationType = 4;
                    break;
                default:
                    notificationType = -1;
                    break;
            }

            switch (notificationType) {
                case 0://link
                    if (uri != null && !uri.isEmpty()) {
                        if (!uri.startsWith("https://") && !uri.startsWith("http://")) {
                            uri = "http://" + uri;
                        }

                        Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(openUrl);
                    }
                    refreshBuzz(false);
                    break;
                case 1://comment
                    refreshBuzz(false);
                    intentToStart = new Intent(this, PostDetailActivity.class);
                    intentToStart.putExtra("postId", postId);
                    break;
                case 2://match
                    refreshBuzz(false);
                    intentToStart = new Intent(this, ConnectionsActivity.class);
                    break;
                case 3://message
                    // Message pushes select the Messenger tab through the listener, so the VIP
                    // gate, badge refresh and rate counter apply as they do for a tap.
                    bottomNavigation.setSelectedItemId(R.id.mMessenger);
                    break;
                case 4://like
                    refreshBuzz(false);
                    Log.e("NOTIF NOT FOUND", "null");
                    break;
                default:
                    refreshBuzz(false);
                    Log.e("NOTIF NOT FOUND", "null");
                    break;
            }
            // Comment and match pushes set an activity to open on top of Buzz; it starts only
            // after refreshBuzz has run.
            if (intentToStart != null) {
                startActivity(intentToStart);
            }
        } else {
            bottomNavigation.setSelectedItemId(R.id.mBuzz);
        }
    }

    /**
     * Disposing cancels every pending request so no callback touches the views of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to every fragment the support manager holds, so each fragment can
        // check the request code itself.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment frag : fragments) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }
}
