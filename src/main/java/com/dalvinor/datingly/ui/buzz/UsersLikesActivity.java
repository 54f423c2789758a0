/*
 * Lists the users who liked one post, given by the "postId" intent extra, in a vertical list that
 * loads further pages as the user scrolls to its end. initList builds one GetUsersRequest, and
 * nextPage reuses it for every page, setting its page number from the shared counter. That counter
 * is advanced only after a page arrives. The scroll listener and nextPage coordinate through the
 * adapter's loading flag, so a new page is requested only when no load is running. Tapping a user
 * opens their profile for a result. A positive result is recorded through
 * StumbleFragment.addMatchDismatch, after an optional address look-up that fills in the user's
 * location name.
 */
package com.dalvinor.datingly.ui.buzz;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterUsers;
import com.dalvinor.datingly.data.Constants;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.UtilLocation;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.billingClient.BillingClientManager;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.ProfileVisitorActivity;
import com.dalvinor.datingly.ui.dialogs.VipFeatureDialog;
import com.dalvinor.datingly.ui.profile.membership.BuyVipMembershipActivity;
import com.dalvinor.datingly.ui.stumble.StumbleFragment;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.UtilFirebaseAnalytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class UsersLikesActivity extends AppCompatActivity implements AdapterUsers.OnClickUser, VipFeatureDialog.OnClickBuyVip {
    /**
     * Taken from the stored VIP flag in onCreate and passed on to addMatchDismatch when a profile
     * result is recorded.
     */
    private boolean canSendMessages = false;
    private DisplayMessageClass displayMessageClass;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private BillingClientManager mBillingManager;
    private RecyclerView recyclerView;
    private TextView mEmpty;
    private TextView mTitle;
    private String postId;
    /**
     * Next page to request; starts at 1 and grows by one only after a successful load, so a failed
     * load is retried with the same number.
     */
    private Integer page = 1;
    private AdapterUsers adapterUsers = new AdapterUsers(new ArrayList<>(), this);
    private EndPageScrollListener endPageScrollListener;
    /**
     * Built once in initList with the access token and the post id; nextPage only changes its page
     * before each call.
     */
    private GetUsersRequest getUsersRequest;
    UtilFirebaseAnalytics utilFbAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connections);
        canSendMessages = SharedPreferencesManager.getIsVip(this);
        utilFbAnalytics = new UtilFirebaseAnalytics(this, SharedPreferencesManager.getUser(this));
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));
        mEmpty = findViewById(R.id.mEmpty);
        ((TextView) findViewById(R.id.mCancel)).setVisibility(View.GONE);
        mTitle = findViewById(R.id.mTitle);
        mTitle.setText(R.string.post_likes);
        // Tapping the title acts as the back button.
        mTitle.setOnClickListener(view -> onBackPressed());
        recyclerView = findViewById(R.id.recyclerView);
        adapterUsers = new AdapterUsers(new ArrayList<>(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterUsers);
        // initList replaces the layout manager and adapter set up just above, so the adapter held
        // in the field from then on is the one the scroll listener and nextPage use.
        initList();
    }

    private void initList() {
        postId = getIntent().getStringExtra("postId");
        // With no post id there is nothing to list, so the activity asks to finish.
        if (postId == null || postId.isEmpty()) {
            finish();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapterUsers = new AdapterUsers(new ArrayList<>(), this);
        recyclerView.setAdapter(adapterUsers);
        endPageScrollListener = new EndPageScrollListener();
        recyclerView.addOnScrollListener(endPageScrollListener);
        getUsersRequest = new GetUsersRequest(SharedPreferencesManager.getUser(this).getAccessToken()).setLikedByPostId(postId);
        // The first load uses page 1.
        nextPage(page, getUsersRequest);
    }

    /**
     * Requests the next page whenever the user scrolls to the last row while no load is running.
     */
    public class EndPageScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(UsersLikesActivity.this.recyclerView, dx, dy);
            // Paging starts only once the adapter reports more than one row.
            if (UsersLikesActivity.this.recyclerView.getAdapter().getItemCount() > 1) {
                // The loading flag set in nextPage keeps repeated scroll events from firing
                // overlapping requests for the same page.
                if (!adapterUsers.isLoading() && isLastVisible()) {
                    nextPage(page, getUsersRequest);
                }
            }
        }

        boolean isLastVisible() {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            // True when the last row is on screen: with 20 rows, a last visible position of 19
            // equals 20 - 1.
            boolean endHasBeenReached = lastVisible == recyclerView.getAdapter().getItemCount() - 1;
            return endHasBeenReached;
        }
    }

    private void nextPage(Integer pageNumber, GetUsersRequest request) {
        // Raised before the request and cleared again in both the success and the error branch.
        adapterUsers.notifyLoading(true);
        request.setPage(pageNumber);
        Log.d("BOTTOM", "PROGRESS BAR. Page " + pageNumber);
        // The network call runs on a new thread, because subscribeOn applies to the source
        // wherever it sits. Because observeOn comes first, splitting the response into raw items,
        // wrapping each in a User and gathering them with toList all run on the main thread,
        // giving one list per page.
        mCompositeDisposable.add(UserService
                .getClient()
                .getGroupMembers(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .flatMapIterable(list -> list)
                .map(userRaw -> new User(userRaw))
                .toList()
                .subscribe(list -> {
                            adapterUsers.notifyLoading(false);
                            adapterUsers.setList(list);
                            // Advanced only here, so the next scroll to the end asks for the
                            // following page.
                            page++;
                        },
                        error -> {
                            adapterUsers.notifyLoading(false);
                            // The page counter is left unchanged, so reaching the end again
                            // re-requests the same page.
                            displayMessageClass.displayShortMessage(error.getMessage());
                        })
        );
    }

    @Override
    public void onClickBuyVip() {
        startActivity(new Intent(this, BuyVipMembershipActivity.class));
    }

    @Override
    public void onClickCloseDialog(VipFeatureDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onClickUser(User user) {
        Intent i = new Intent(this, ProfileVisitorActivity.class);
        // The id is sent as a string extra, and the request code lets onActivityResult recognise
        // the profile screen's answer.
        i.putExtra("userId", String.valueOf(user.getId()));
        startActivityForResult(i, Constants.REQUEST_CODE_ADD_MATCH);
    }

    @Override
    public void emptyList() {
        // Called back by the adapter through OnClickUser to reveal the empty-state text.
        mEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer from the profile screen opened in onClickUser is acted on; any
        // other result is ignored.
        if (requestCode == Constants.REQUEST_CODE_ADD_MATCH && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // "match" defaults to false when missing; it is later passed to addMatchDismatch as
            // the string "true" or "false".
            Boolean isMatch = bundle.getBoolean("match", false);
            User userStumble = bundle.getParcelable("userStumble");
            // Cleared first, so the user carries a location name only if the look-up below
            // produces one.
            userStumble.setLocationName(null);
            // With both coordinates present, the address is resolved on a new thread and
            // addMatchDismatch runs once. It runs either from the error handler, with no location
            // name, or from the completion handler, because error and completion exclude each
            // other.
            if (userStumble.getLatitude() != null && userStumble.getLongitude() != null) {
                mCompositeDisposable.add(
                        UtilLocation.getAddress(userStumble.getLatitude(), userStumble.getLongitude(), this)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.newThread())
                                .subscribe(
                                        address -> userStumble.setLocationName(UtilLocation.getFormatAddress(address)),
                                        error -> StumbleFragment.addMatchDismatch(utilFbAnalytics, mCompositeDisposable, this,
                                                SharedPreferencesManager.getUser(this).getAccessToken(), userStumble,
                                                isMatch.toString(), displayMessageClass, getSupportFragmentManager(), canSendMessages, true),
                                        // Runs after the look-up, found or not, so the recorded
                                        // user carries the formatted location name when there is one.
                                        () -> StumbleFragment.addMatchDismatch(
                                                    utilFbAnalytics,
                                                    mCompositeDisposable,
                                                    this,
                                                    SharedPreferencesManager.getUser(this).getAccessToken(),
                                                    userStumble,
                                                    isMatch.toString(),
                                                    displayMessageClass,
                                                    getSupportFragmentManager(),
                                                    canSendMessages,
                                                    true)
                                )
                );
            } else {
                // There are no coordinates to resolve, so the match is recorded straight away with
                // the location name left null.
                StumbleFragment.addMatchDismatch(
                        utilFbAnalytics,
                        mCompositeDisposable,
                        this,
                        SharedPreferencesManager.getUser(this).getAccessToken(),
                        userStumble,
                        isMatch.toString(),
                        displayMessageClass,
                        getSupportFragmentManager(),
                        canSendMessages,
                        true);
            }
        }
    }
}
