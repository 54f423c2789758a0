/*
 * Lists the members the signed-in user has blocked and lets a row be removed by swiping it left.
 * onCreate reads the access token, starts the one-time fetch of the blocked list, and then builds
 * the adapter and the swipe handler. Network work runs on a new thread, and results are handled on
 * the main thread. unblockUser is the adapter's OnSwipeUser callback: it sends the unblock request
 * and puts the user back in the list if that request fails. The list fetch and every unblock
 * request go into one CompositeDisposable.
 */
package com.dalvinor.datingly.ui.profile;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.swipe_block.AdapterBlockedMember;
import com.dalvinor.datingly.adapters.swipe_block.RecyclerItemTouchHelper;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.AddReportRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.utils.DisplayMessageClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class BlockedMembersActivity extends BaseActivity implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
        AdapterBlockedMember.OnSwipeUser {
    private TextView mTitle;
    private TextView mCancel;
    private TextView tvEmpty;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Read once in onCreate and reused for the list request and for every unblock request.
     */
    private String accessToken;
    DisplayMessageClass displayMessageClass;
    private AdapterBlockedMember adapterBlockedMember;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_members);

        mTitle = (TextView) findViewById(R.id.mTitle);
        mTitle.setText(R.string.blocked_members);
        mCancel = (TextView) findViewById(R.id.mCancel);
        mCancel.setVisibility(View.GONE);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        accessToken = SharedPreferencesManager.getUser(this).getAccessToken();
        // Messages from both the fetch and the unblock calls are shown against the root container,
        // in the pink colour.
        displayMessageClass = new DisplayMessageClass(null, findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));
        // The fetch starts before swipeToDelete creates the adapter. This works because
        // observeOn(mainThread) posts the result after onCreate has returned, so
        // adapterBlockedMember is set by the time the subscriber runs.
        getBlockedMembers();


        swipeToDelete();
        mTitle.setOnClickListener(view -> onBackPressed());
    }

    /**
     * Starts the adapter with an empty list, which the fetch fills later. The touch helper gets no
     * drag directions (the 0) and left swipes only, and it reports those swipes to onSwiped.
     */
    private void swipeToDelete() {
        adapterBlockedMember = new AdapterBlockedMember(this, new ArrayList<>(), this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapterBlockedMember);

        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
    }


    private void getBlockedMembers() {
        GetUsersRequest getUsersRequest = GetUsersRequest.getBlockedMembers(accessToken);

        // flatMapIterable, map and toList turn each raw item of the response into a User and
        // gather the results back into one List<User>. The subscriber therefore fills the adapter
        // in a single setList call.
        mCompositeDisposable.add(UserService.getClient().getGroupMembers(getUsersRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .flatMapIterable(users -> users)
                .map(User::new)
                .toList()
                .subscribe(users -> {
                    adapterBlockedMember.setList(users);
                    progressBar.setVisibility(View.GONE);
                    // An empty result leaves the list blank and shows the empty label in its
                    // place.
                    if(users.isEmpty()) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    }

                }, error -> {
                    // A failure only shows the error's message, and the adapter keeps its empty
                    // list.
                    displayMessageClass.displayShortMessage(error.getMessage());
                }));

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {

        // Only rows of the adapter's own ViewHolder type are handled. The row is found by the
        // holder's current adapter position, not by the position argument.
        if (viewHolder instanceof AdapterBlockedMember.ViewHolder) {

            String name = adapterBlockedMember.getList().get(viewHolder.getAdapterPosition()).getName();

            final User deletedItem = adapterBlockedMember.getList().get(viewHolder.getAdapterPosition());
            final int deletedIndex = viewHolder.getAdapterPosition();

            // remove the item from recycler view
            adapterBlockedMember.removeItem(viewHolder.getAdapterPosition());
        }
    }


    /**
     * Callback from the adapter's OnSwipeUser interface, given the user and the index it held.
     */
    @Override
    public void unblockUser(User user, int position) {
        // Builds the block request for this user's id with false as its flag.
        AddReportRequest addReportRequest = AddReportRequest.block(accessToken, user.getId().toString(), false);

        mCompositeDisposable.add(UserService.getClient().addReport(addReportRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(response -> {
                    // On success the list is not changed here; the empty label appears only once
                    // the last row is gone.
                    if(adapterBlockedMember.getList().isEmpty()) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                }, error -> {

                    // On failure the user is reinserted at its old position so the row reappears
                    // where it was.
                    adapterBlockedMember.restoreItem(user, position);
                    displayMessageClass.displayShortMessage(error.getMessage());
                }));
    }
}
