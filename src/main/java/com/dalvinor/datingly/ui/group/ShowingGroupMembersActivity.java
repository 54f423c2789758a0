/*
 * Shows the members of one group as a paged list and lets the user act on any member other than
 * themselves. onCreate reads the group and its background image or colour from the "argsBg" bundle
 * and fills the header. initList then fetches page 1, and EndPageScrollListener asks for each
 * following page when the last row comes into view and no load is running. Tapping a member stores
 * their id and name, which the option dialog, the report dialog and the message path read later.
 * Viewing a profile returns through onActivityResult, which resolves the member's address before
 * handing the result to StumbleFragment.addMatchDismatch, and onDestroy disposes the one
 * CompositeDisposable that every request shares.
 */
package com.dalvinor.datingly.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterMembers;
import com.dalvinor.datingly.data.Constants;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.UtilLocation;
import com.dalvinor.datingly.data.entities.Group;
import com.dalvinor.datingly.data.entities.ProfileOption;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.billingClient.BillingClientManager;
import com.dalvinor.datingly.data.remote.requests.AddReportRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.DialogReport;
import com.dalvinor.datingly.ui.ProfileVisitorActivity;
import com.dalvinor.datingly.ui.dialogs.OneOptionDialog;
import com.dalvinor.datingly.ui.dialogs.VipFeatureDialog;
import com.dalvinor.datingly.ui.messenger.ChatMessengerActivity;
import com.dalvinor.datingly.ui.profile.membership.BuyVipMembershipActivity;
import com.dalvinor.datingly.ui.stumble.StumbleFragment;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.MyGlide;
import com.dalvinor.datingly.utils.UtilFirebaseAnalytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Acts as the callback target for the member adapter, the option dialog, the VIP dialog and the
 * report dialog, so each of them reports back into the shared fields below.
 */
public class ShowingGroupMembersActivity extends AppCompatActivity implements AdapterMembers.OnClickMember, OneOptionDialog.OnClickOption, VipFeatureDialog.OnClickBuyVip, DialogReport.OnDialogReport {

    /**
     * Read once from preferences in onCreate; it decides whether the send-message option opens the
     * messenger or the VIP dialog.
     */
    private boolean canSendIndividualMessages = false;
    private Group group;
    private TextView tvNameGroup, tvQtyMembers, tvNoMembers, mChat;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AdapterMembers adapterMembers;

    private DisplayMessageClass displayMessageClass;
    private CompositeDisposable mCompositeDisposable;
    private GetUsersRequest getMembersRequest;
    /**
     * Next page number to request; starts at 1 and is incremented only in the success callback of
     * nextPage, so a failed page is asked for again on the next qualifying scroll.
     */
    private Integer page = 1;
    private EndPageScrollListener endPageScrollListener;

    private Bundle argsBg;
    private BillingClientManager mBillingManager;
    private OneOptionDialog dialogFragment;
    /**
     * Set by onClickUser before any dialog opens, and read later by onClickOption and saveReport,
     * since the report callback carries no user id and none of the callbacks carries the name.
     */
    private String userId, userName;
    UtilFirebaseAnalytics utilFbAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showing_group);

        mCompositeDisposable = new CompositeDisposable();
        mBillingManager = new BillingClientManager(this);
        canSendIndividualMessages = SharedPreferencesManager.getIsVip(this);

        // The bundle is expected to carry "group" plus either "bgImage" or "bgColor"; an empty
        // bundle is only logged here, and the reads of group and the background below rely on
        // these entries.
        argsBg = getIntent().getBundleExtra("argsBg");
        if (argsBg.isEmpty())
            Log.e("BACKGROUND NOT FOUND", "Group chat to ShowingGroupActivity");
        group = argsBg.getParcelable("group");
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer),
                getResources().getColor(R.color.colorPink));

        if (group == null) {
            Log.e("ERROR_GROUP", "Group is null <- see GroupFragment");
        }

        tvNameGroup = findViewById(R.id.tvNameGroup);
        tvQtyMembers = findViewById(R.id.tvQtyMembers);
        mChat = findViewById(R.id.mChat);

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        tvNoMembers = findViewById(R.id.tvNoMembers);

        mChat = findViewById(R.id.mChat);


        setBgColor();

        // For example, a joined count of 12 gives "12 " followed by the localized members string.
        tvQtyMembers.setText(group.getJoinedQty() + " " + getString(R.string.members));

        Toolbar toolbar = findViewById(R.id.toolbarLogo);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        utilFbAnalytics = new UtilFirebaseAnalytics(this, SharedPreferencesManager.getUser(this));


        initList();


        // Tapping the chat view closes this screen through the normal back navigation.
        mChat.setOnClickListener(view -> onBackPressed());
    }

    /**
     * Sets up the vertical list, its adapter and the paging listener, then builds the one request
     * object reused for every page and loads page 1; group must already be set, since its id goes
     * into the request.
     */
    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapterMembers = new AdapterMembers(new ArrayList<>(), this);
        recyclerView.setAdapter(adapterMembers);

        // initialize endPageScrollListener
        endPageScrollListener = new EndPageScrollListener();
        // add a custom listener
        recyclerView.addOnScrollListener(endPageScrollListener);

        // requireNonNull throws if no user is stored in preferences.
        getMembersRequest = new GetUsersRequest(Objects.requireNonNull(SharedPreferencesManager.getUser(this)).getAccessToken(),
                group.getId());

        nextPage(page, getMembersRequest);
    }

    /**
     * Marks the adapter as loading, which also stops the scroll listener from starting a second
     * request, then fetches the given page on a new thread and handles the outcome on the main
     * thread. Each returned item is turned into a User and all of them are gathered into one list.
     * Both success and error clear the loading flag, and an error shows its message as a short
     * notice.
     */
    private void nextPage(Integer page, GetUsersRequest request) {
        // Set the loading status at true to display progress bar in recyclerview
        adapterMembers.notifyLoading(true);

        // The same request object is reused, so only its page number changes between calls.
        request.setPage(page);
        Log.d("BOTTOM", "PROGRESS BAR. Page " + page);
        mCompositeDisposable.add(
                UserService.getClient().getGroupMembers(request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .flatMapIterable(users -> users)
                        .map(User::new)
                        .toList()
                        .subscribe(
                                list -> {
                                    // update loading and list
                                    adapterMembers.notifyLoading(false);
                                    // Hands the converted page to the adapter; the page counter
                                    // moves on only after this succeeds.
                                    adapterMembers.setList(list);
                                    this.page++;
                                },
                                e -> {
                                    adapterMembers.notifyLoading(false);
                                    displayMessageClass.displayShortMessage(e.getMessage());
                                }
                        )
        );
    }


    /**
     * Sets the group name and the header background. A bgImage longer than 8 characters is loaded
     * as an image, while a null or shorter value falls back to bgColor, which must be a string
     * Color.parseColor accepts, such as "#FF4081".
     */
    private void setBgColor() {
        tvNameGroup.setText(group.getName());
        ImageView bgColorLayout = findViewById(R.id.bgColorLayout);
        String bgImage = argsBg.getString("bgImage");
        if (bgImage != null && bgImage.length() > 8) {
            MyGlide.setImage(bgColorLayout.getContext(), bgColorLayout, bgImage);
        } else {
            String bgColor = argsBg.getString("bgColor");
            bgColorLayout.setBackgroundColor(Color.parseColor(bgColor));
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Adapter callback that reveals the no-members text.
     */
    @Override
    public void emptyList() {
        tvNoMembers.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the tapped member's id and name, then, unless the member is the signed-in user,
     * builds the options from R.array.optionsUser with the send-message label appended last. It
     * shows them in OneOptionDialog, which reports the chosen label to onClickOption.
     */
    @Override
    public void onClickUser(int position, User user) {
        userId = user.getId().toString();
        userName = user.getName();
        if (!user.getId().equals(Objects.requireNonNull(SharedPreferencesManager.getUser(this)).getId())) {
            ArrayList<ProfileOption> list = new ArrayList<>();
            ArrayList<String> options = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.optionsUser)));
            for (int i = 0; i < options.size(); i++) {
                list.add(new ProfileOption(0, options.get(i)));
            }
            list.add(new ProfileOption(0, getString(R.string.send_message)));

            dialogFragment = OneOptionDialog.newInstance(null,
                    list, user.getId().toString(), this);
            dialogFragment.show(getSupportFragmentManager(), "base_dialog");
        }
    }

    /**
     * Dismisses the dialog and maps the chosen label to an action. Only the four exact labels
     * "Show user", "Block user", "Report user" and "Send message" select one; any other label sets
     * num to -1, which matches no case, so nothing happens.
     */
    @Override
    public void onClickOption(String option, String id, DialogFragment dialogFragment) {
        dialogFragment.dismiss();
        int num;
        switch (option) {
            case "Show user":
                num = 0;
                break;
            case "Block user":
                num = 1;
                break;
            case "Report user":
                num = 2;
                break;
            case "Send message":
                num = 3;
                break;
            default:
                num = -1;
                break;
        }
        switch (num) {
            case 0: //view in profile
                Intent intent = new Intent(this, ProfileVisitorActivity.class);
                intent.putExtra("userId", userId);
                // The profile screen's answer comes back in onActivityResult under this request
                // code.
                startActivityForResult(intent, Constants.REQUEST_CODE_ADD_MATCH);
                 break;
            case 1: //Block user
                // Blocks using the id the dialog passed back, which is the tapped member's id
                // string; success or failure is shown as a short notice.
                AddReportRequest blockRequest = AddReportRequest.block(Objects
                        .requireNonNull(SharedPreferencesManager.getUser(this)).getAccessToken(), id, true);
                mCompositeDisposable.add(
                        UserService.getClient().addReport(blockRequest)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.newThread())
                                .subscribe(
                                        response -> displayMessageClass.displayShortMessage(getString(R.string.success_block_user)),
                                        e -> displayMessageClass.displayShortMessage(getString(R.string.error_try_again)))
                );
                break;

            // The chosen reason and text come back through saveReport.
            case 2:  //Report
                //noinspection ConstantConditions
                new DialogReport()
                        .setOnDialogReport(this)
                        .show(getSupportFragmentManager(), null);
                break;
            case 3:
                if (canSendIndividualMessages) {
                    Intent intentMessenger = new Intent(this, ChatMessengerActivity.class);
                    intentMessenger.putExtra("conversationUserId", userId);
                    intentMessenger.putExtra("receiverName", userName);
                    startActivity(intentMessenger);
                } else {
                    // Without VIP the message option opens the purchase prompt; onClickBuyVip and
                    // onClickCloseDialog handle its buttons.
                    VipFeatureDialog.newInstance(true)
                            .setOnClickBuyVip(this)
                            .show(getSupportFragmentManager(), "layout_dialog_vip_feature");
                }
                break;
        }
    }

    /**
     * Called by DialogReport with the chosen reason and text; it reports the member stored by the
     * last onClickUser and shows a short success or error notice.
     */
    @Override
    public void saveReport(String reason, String text) {
        AddReportRequest reportRequest = AddReportRequest.report(Objects
                .requireNonNull(SharedPreferencesManager.getUser(this)).getAccessToken(),
                userId, reason, text);
        mCompositeDisposable.add(
                UserService.getClient().addReport(reportRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(
                                response -> displayMessageClass.displayShortMessage(getString(R.string.success_report)),
                                e -> displayMessageClass.displayShortMessage(getString(R.string.error_report)))
        );
    }

    /**
     * Handles only a successful return from the profile screen. The returned member's location
     * name is cleared first. When both coordinates exist, the address is looked up on a new
     * thread: on success the formatted address becomes the location name, and on failure the
     * member is passed on without one. Every path ends in the same
     * StumbleFragment.addMatchDismatch call, with match given as "true" or "false".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE_ADD_MATCH && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            // match defaults to false when the extra is missing.
            Boolean match = bundle.getBoolean("match", false);
            User userStumble = bundle.getParcelable("userStumble");
            userStumble.setLocationName(null);

            if (userStumble.getLatitude() != null && userStumble.getLongitude() != null) {
                mCompositeDisposable.add(
                        UtilLocation.getAddress(userStumble.getLatitude(), userStumble.getLongitude(), this)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.newThread())
                                .subscribe(
                                        address -> {
                                            userStumble.setLocationName(UtilLocation.getFormatAddress(address));
                                            StumbleFragment.addMatchDismatch(utilFbAnalytics,
                                                    mCompositeDisposable, this, SharedPreferencesManager
                                                            .getUser(this).getAccessToken(), userStumble,
                                                    match.toString(), displayMessageClass, getSupportFragmentManager(), canSendIndividualMessages, true);
                                        },
                                        e -> StumbleFragment.addMatchDismatch(utilFbAnalytics,
                                                mCompositeDisposable, this, SharedPreferencesManager
                                                        .getUser(this).getAccessToken(), userStumble,
                                                match.toString(), displayMessageClass, getSupportFragmentManager(), canSendIndividualMessages, true))
                );
            } else {
                StumbleFragment.addMatchDismatch(utilFbAnalytics,
                        mCompositeDisposable, this, SharedPreferencesManager
                                .getUser(this).getAccessToken(), userStumble,
                        match.toString(), displayMessageClass,
                        getSupportFragmentManager(), canSendIndividualMessages, true);
            }
        }
    }

    /**
     * Disposing cancels every pending request added above, so none of their callbacks touches this
     * destroyed activity's views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed())
            mCompositeDisposable.dispose();
    }

    /**
     * Starts the next page load when scrolling brings the last row into view.
     */
    public class EndPageScrollListener extends RecyclerView.OnScrollListener {

        public EndPageScrollListener() {
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Passes the activity's list to the base method instead of the parameter; they are the
            // same view here, since this listener is added only to that list.
            super.onScrolled(ShowingGroupMembersActivity.this.recyclerView, dx, dy);

            // Needs more than one item and no load in progress; for example, with 20 items,
            // reaching position 19 while idle requests the page held in page.
            if (ShowingGroupMembersActivity.this.recyclerView.getAdapter().getItemCount() > 1
                    && !adapterMembers.isLoading() && isLastVisible()) {
                nextPage(page, getMembersRequest);
            }
        }

        /**
         * Check if last item is visible
         **/
        boolean isLastVisible() {
            // True when the last visible position equals itemCount - 1, e.g. position 19 of 20
            // items.
            return (((LinearLayoutManager) ShowingGroupMembersActivity.this.recyclerView.getLayoutManager())
                    .findLastVisibleItemPosition()) == recyclerView.getAdapter().getItemCount() - 1;
        }
    }

    /**
     * Opens the VIP purchase screen from the VIP feature dialog.
     */
    @Override
    public void onClickBuyVip() {
        startActivity(new Intent(this, BuyVipMembershipActivity.class));
    }

    @Override
    public void onClickCloseDialog(VipFeatureDialog vipFeatureDialog) {
        vipFeatureDialog.dismiss();
    }
}
