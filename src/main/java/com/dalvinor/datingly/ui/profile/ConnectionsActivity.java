/*
 * Shows one paged list of users, either visitors, likes or matches, chosen by an intent extra.
 * Tapping a user opens a chat for VIP members and offers VIP to everyone else. initList picks the
 * request and loads the first page through nextPage. EndPageScrollListener calls nextPage again
 * when the last row is visible and adapterMatches.isLoading() is false; nextPage calls
 * notifyLoading(true) before each request and notifyLoading(false) when it ends. Calls run on a
 * new thread, results are handled on the main thread, and each subscription goes into one
 * CompositeDisposable.
 */
package com.dalvinor.datingly.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterUsers;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.ui.dialogs.VipFeatureDialog;
import com.dalvinor.datingly.ui.messenger.ChatMessengerActivity;
import com.dalvinor.datingly.ui.profile.membership.BuyVipMembershipActivity;
import com.dalvinor.datingly.utils.DisplayMessageClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ConnectionsActivity extends BaseActivity implements AdapterUsers.OnClickUser, VipFeatureDialog.OnClickBuyVip {
    private User user;
    private TextView mEmpty;
    private TextView mTitle;
    private RecyclerView recyclerView;
    private DisplayMessageClass displayMessageClass;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private GetUsersRequest getUsersRequest;
    private AdapterUsers adapterMatches;
    private EndPageScrollListener endPageScrollListener;

    /**
     * Taken from the saved VIP flag in onCreate. onClickUser uses it to choose between opening the
     * chat and showing the VIP dialog.
     */
    private boolean canSeeMessages = false;
    /**
     * Holds the next page to request. It goes up by one only after a successful load.
     */
    private Integer page = 1;                       // First page is 1

    public ConnectionsActivity() {
        this.adapterMatches = new AdapterUsers(new ArrayList<>(), this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connections);

        user = SharedPreferencesManager.getUser(this);
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));

        mEmpty = (TextView) findViewById(R.id.mEmpty);
        TextView mCancel = (TextView) findViewById(R.id.mCancel);
        mCancel.setVisibility(View.GONE);

        mTitle = (TextView) findViewById(R.id.mTitle);
        mTitle.setText(getString(R.string.connections));
        // The title also acts as the back button.
        mTitle.setOnClickListener(view -> onBackPressed());


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapterMatches = new AdapterUsers(new ArrayList<>(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterMatches);


        initList();

        // Read after initList because only taps use it, and taps can only come once the screen is
        // shown.
        canSeeMessages = SharedPreferencesManager.getIsVip(this);
    }



    /**
     * The adapter and layout manager set here replace the ones from onCreate, so the scroll
     * listener and nextPage both work on this adapter.
     */
    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapterMatches = new AdapterUsers(new ArrayList<>(), this);
        recyclerView.setAdapter(adapterMatches);


        endPageScrollListener = new EndPageScrollListener();
        recyclerView.addOnScrollListener(endPageScrollListener);


        // A missing extra becomes the empty string, because a switch on a null String throws
        // NullPointerException.
        String listType = getIntent().getStringExtra("getUsers...");

        if(listType == null) {
            listType = "";
        }

        switch (listType) {
            case "getVisitors":
                getUsersRequest = GetUsersRequest.getVisitors(user.getAccessToken());
                mTitle.setText(getString(R.string.visitors));
                break;
            case "getLikes":
                getUsersRequest = GetUsersRequest.getLikes(user.getAccessToken());
                mTitle.setText(getString(R.string.likes));
                break;
            // Matches is also the fallback for any missing or unknown value.
            case "getMatches":
            default:
                getUsersRequest = GetUsersRequest.getMatches(user.getAccessToken());
                mTitle.setText(getString(R.string.matches));
                break;
        }

        // Requests the field page, which is still 1 at this point.
        nextPage(page, getUsersRequest);



    }


    /**
     * The parameter page shadows the field. The request uses the value passed in, while success
     * increments the field, so callers pass the field's current value.
     */
    private void nextPage(Integer page, GetUsersRequest getUsersRequest) {
        adapterMatches.notifyLoading(true);

        getUsersRequest.setPage(page);
        Log.d("BOTTOM", "PROGRESS BAR. Page " + page);

        mCompositeDisposable.add(UserService.getClient().getGroupMembers(getUsersRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .flatMapIterable(users -> users)
                .map(User::new)
                .toList()
                .subscribe(users -> {
                    adapterMatches.notifyLoading(false);
                    adapterMatches.setList(users);
                    // For example, after page 1 loads the field becomes 2, so the next end-of-list
                    // scroll requests page 2.
                    this.page++;
                }, error -> {
                    adapterMatches.notifyLoading(false);
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                    // Any failure, on any page, shows a retry message and leaves the screen.
                    onBackPressed();
                }));
    }



    /**
     * Called when the VIP dialog's buy action is chosen; it opens the membership purchase screen.
     */
    @Override
    public void onClickBuyVip() {
        startActivity(new Intent(this, BuyVipMembershipActivity.class));
    }

    @Override
    public void onClickCloseDialog(VipFeatureDialog vipFeatureDialog) {
        vipFeatureDialog.dismiss();
    }

    /**
     * Requests the next page as the user scrolls to the bottom of the list.
     */
    public class EndPageScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(ConnectionsActivity.this.recyclerView, dx, dy);

            int totalItem = ConnectionsActivity.this.recyclerView.getAdapter().getItemCount();

            // For example, with 20 items and the last visible position at 19, isLastVisible is
            // true. If no load is pending, the field page is requested. Lists of one item or none
            // never page.
            if(totalItem > 1 &&
                    !adapterMatches.isLoading() &&
                    isLastVisible()) {
                nextPage(page, getUsersRequest);
            }
        }

        /**
         * With no visible rows, findLastVisibleItemPosition returns -1. That equals numItems for
         * an empty adapter, but the totalItem > 1 check in onScrolled rules that case out first.
         */
        boolean isLastVisible() {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) ConnectionsActivity.this.recyclerView.getLayoutManager();
            int pos = linearLayoutManager.findLastVisibleItemPosition();

            int numItems = ConnectionsActivity.this.recyclerView.getAdapter().getItemCount() - 1;

            return (pos == numItems);
        }

    }


    /**
     * For VIP members this opens the chat, keyed by the tapped user's id.
     */
    @Override
    public void onClickUser(User user) {
        if(canSeeMessages) {
            Intent intent = new Intent(this, ChatMessengerActivity.class);
            intent.putExtra("conversationUserId", user.getId().toString());
            // The chat title uses the username, falling back to the name when the username is
            // null.
            intent.putExtra("receiverName", (user.getUsername() == null) ? user.getName() : user.getUsername());
            startActivity(intent);
        } else {
            // Non-VIP members get the VIP dialog, with this activity handling its buy action.
            VipFeatureDialog.newInstance(true)
                    .setOnClickBuyVip(this)
                    .show(getSupportFragmentManager(), "layout_dialog_vip_feature");
        }
    }

    /**
     * Callback from the adapter interface that reveals the empty label.
     */
    @Override
    public void emptyList() {
        mEmpty.setVisibility(View.VISIBLE);
    }
}
