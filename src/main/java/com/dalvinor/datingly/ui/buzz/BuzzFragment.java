/*
 * Shows a paged feed of posts in a RecyclerView, filtered by tab (all users, recent, nearby,
 * tags), and handles what the user does on each post. getPostsRequest holds the current filter and
 * nextPage sends it with the page counter, which is reset to 1 on every reload and advanced after
 * each successful load, while EndPageScrollListener asks for the following page once the last row
 * is on screen. Adapter callbacks drive likes, deletes, comments, like lists and the per-user
 * options (see profile, block, report). Answers from the post detail, new post and profile screens
 * return through onActivityResult. Network calls are subscribed on a new thread, delivered on the
 * main thread and held in a CompositeDisposable that is disposed in onDestroy.
 */
package com.dalvinor.datingly.ui.buzz;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterPost;
import com.dalvinor.datingly.data.Constants;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.UtilLocation;
import com.dalvinor.datingly.data.entities.LastUserLike;
import com.dalvinor.datingly.data.entities.Post;
import com.dalvinor.datingly.data.entities.ProfileOption;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.billingClient.BillingClientManager;
import com.dalvinor.datingly.data.remote.requests.AddReportRequest;
import com.dalvinor.datingly.data.remote.requests.DeletePostRequest;
import com.dalvinor.datingly.data.remote.requests.GetPostsRequest;
import com.dalvinor.datingly.data.remote.requests.LikeDislikePostRequest;
import com.dalvinor.datingly.data.remote.responses.DetailResponse;
import com.dalvinor.datingly.data.remote.services.post.PostService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.DialogReport;
import com.dalvinor.datingly.ui.ProfileVisitorActivity;
import com.dalvinor.datingly.ui.dialogs.OneOptionDialog;
import com.dalvinor.datingly.ui.stumble.StumbleFragment;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.UtilFirebaseAnalytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class BuzzFragment extends Fragment implements AdapterPost.OnClickPost,
    OneOptionDialog.OnClickOption, DialogReport.OnDialogReport {

    /**
     * Passed as the radius argument of the nearby request, together with the stored user's
     * coordinates.
     */
    private static final Integer NEARBY_RADIO = 100;
    /**
     * Width of the "new" tab's window: posts from 14 days before today up to today.
     */
    private static final int RECENTLY_DAYS_BEFORE = 14; //days
    /**
     * Request code for PostDetailActivity; its result carries the post, its list position and a
     * new comment.
     */
    private static final Integer COMMENT_REQUEST = 234;//request code
    /**
     * Request code for NewPostActivity; a successful result reloads the all-users feed from page
     * 1.
     */
    private static final int REQUEST_NEW_POST = 159;
    private final Integer PAGE_SIZE = 10;
    private int visibleThreshold = 10;
    private int previousTotalItemCount = 0;
    private EndPageScrollListener endPageScrollListener;
    private BillingClientManager mBillingManager;

    private String receivingUserId = null;

    private View rootView;
    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private TextView tvMessage;

    /**
     * Replaced by a fresh empty adapter on every refreshing nextPage call, so other code must read
     * this field rather than keep its own reference.
     */
    private AdapterPost adapterPost;
    private ArrayList<Post> postArrayList = new ArrayList<>();
    private String accessToken;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Current feed filter; the tab listener, initList and onActivityResult replace it, and paging,
     * deleting and scrollToTop reuse it.
     */
    private GetPostsRequest getPostsRequest;

    private AnimatorSet animationScale;
    /**
     * Only the latest like or dislike request is kept here, so a new tap can cancel the previous
     * one.
     */
    private Disposable likeDisposable;
    /**
     * Latest page request, kept apart from the composite so nextPage can cancel it before starting
     * another.
     */
    private Disposable pageDisposable;
    /**
     * Next page to fetch; it starts at 1 and nextPage's success handler increments it, so after
     * page 1 loads a scroll asks for page 2.
     */
    private Integer page = 1;

    private User user;
    private boolean isSubscribed = true;
    private boolean canSendMessages = false;
    private DisplayMessageClass displayMessageClass;
    UtilFirebaseAnalytics utilFbAnalytics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buzz, container, false);

        // requireNonNull throws a NullPointerException if no user is stored, so the feed can't
        // open without a logged-in user.
        accessToken = Objects.requireNonNull(SharedPreferencesManager.getUser(getContext()))
            .getAccessToken();

        tabLayout = rootView.findViewById(R.id.tabLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        tvMessage = rootView.findViewById(R.id.tvMessage);
        user = SharedPreferencesManager.getUser(getContext());
        canSendMessages = SharedPreferencesManager.getIsVip(getContext());
        animationScale = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.scale);
        animationScale.setInterpolator(new BounceInterpolator());
        // Short messages are shown against the mParent view in the pink theme color.
        displayMessageClass = new DisplayMessageClass(null, rootView.findViewById(R.id.mParent),
            getResources().getColor(R.color.colorPink));

        // initList loads page 1 of the all-users feed before any tab is touched.
        initList(isSubscribed);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Read again on each selection so the nearby filter uses the latest saved
                // coordinates.
                User user = SharedPreferencesManager.getUser(getContext());
                switch (tab.getPosition()) {
                    case 0: //all users
                        getPostsRequest = GetPostsRequest.getPostsAllUsers(accessToken);
                        break;
                    case 1: //new
                        getPostsRequest = GetPostsRequest
                            .getPostsNew(accessToken, getStringDateNDaysBefore(RECENTLY_DAYS_BEFORE),
                                getStringDateNDaysBefore(0));
                        break;
                    case 2: //NEARBY
                        if (user == null || user.getLatitude() == null
                            || user.getLongitude() == null) {
                            // the previous request is reloaded below
                            displayMessageClass.displayShortMessage("There isn't saved location.");
                            break;
                        }

                        getPostsRequest = GetPostsRequest.getPostsNearby(accessToken, NEARBY_RADIO,
                            user.getLongitude(), user.getLatitude());
                        break;
                    case 3: //TAG
                        getPostsRequest = GetPostsRequest.getPostsTags(accessToken, true);
                        break;
                    default:
                        getPostsRequest = GetPostsRequest.getPostsAllUsers(accessToken);
                        break;
                }

                // Every tab change restarts paging and refreshes, so posts from the previous
                // filter are dropped.
                page = 1;
                nextPage(page, getPostsRequest, true, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return rootView;
    }

    /**
     * Formats today's date minus daysBefore as yyyy-MM-dd in the device's time zone; with 14 and 0
     * the "new" tab asks for the range from fourteen days ago to today.
     */
    private String getStringDateNDaysBefore(int daysBefore) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -daysBefore);
        Date newDate = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String stringDate = dateFormat.format(newDate);
        Log.d("STRING_DATE", String.valueOf(daysBefore) + " BEFORE :: " + stringDate);

        return stringDate;
    }

    /**
     * Builds the adapter over postArrayList, attaches a vertical list layout and the end-of-list
     * listener, then loads the first page without refreshing, since the adapter is already new.
     */
    private void initList(boolean isSubscribed) {
        utilFbAnalytics = new UtilFirebaseAnalytics(getContext(), user);
        adapterPost = new AdapterPost(postArrayList, this, user);
        // Ads are shown only when the user is not subscribed.
        adapterPost.setShowAds(!isSubscribed);

        recyclerView.setAdapter(adapterPost);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
            RecyclerView.VERTICAL, false));

        //Scroll listener
        endPageScrollListener = new EndPageScrollListener();
        recyclerView.addOnScrollListener(endPageScrollListener);

        getPostsRequest = GetPostsRequest.getPostsAllUsers(user.getAccessToken());
        nextPage(page, getPostsRequest, false, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so that only the items of menu_add remain.
        menu.clear();
        getActivity()
            .getMenuInflater().inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mAdd) {
            Intent intent = new Intent(getContext(), NewPostActivity.class);
            // Started for a result so a created post triggers a reload in onActivityResult.
            startActivityForResult(intent, REQUEST_NEW_POST);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called on the main thread after the like or dislike call succeeds; the checkbox state is
     * copied into the Post so that later taps compare against it.
     */
    private void likePostResponse(DetailResponse response, CheckBox checkBox, int position) {

        ((Post) adapterPost.getItemsToDraw().get(position)).setLiked(checkBox.isChecked());

        // A checked box with exactly one like means the current user is that like, so the user
        // becomes the last liker; a count below 1 clears the last liker.
        if (checkBox.isChecked() &&
            ((Post) adapterPost.getItemsToDraw().get(position)).getLikesQty() == 1) {
            ((Post) adapterPost.getItemsToDraw().get(position))
                .setLastUserLike(new LastUserLike(SharedPreferencesManager.getUser(getContext())));
        } else if (((Post) adapterPost.getItemsToDraw().get(position)).getLikesQty() < 1) {
            ((Post) adapterPost.getItemsToDraw().get(position)).setLastUserLike(null);
        }

        // Redraws only this row, then plays the bounce scale animation whose target onClickHeart
        // set to this checkbox.
        adapterPost.notifyItemChanged(position);
        animationScale.start();
    }

    /**
     * Shows a generic error and redraws the row from its Post, whose liked flag was left unchanged
     * by the failed call.
     */
    private void onErrrorLikePostResponse(DetailResponse response, CheckBox checkBox, int position) {
        displayMessageClass.displayShortMessage(getString(R.string.error));
        adapterPost.notifyItemChanged(position);
    }

    @Override
    public void deletePost(String postId) {

        // Asks for confirmation first; nothing is sent to the server unless the delete button is
        // pressed.
        AlertDialog.Builder dialog = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        dialog.setMessage("Do you want to delete this post?")
            .setTitle(R.string.delete_post);
        dialog.setPositiveButton(R.string.delete, (dialogInterface, i) -> {
            DeletePostRequest request =
                new DeletePostRequest(accessToken, postId);

            mCompositeDisposable.add(PostService.getClient().deletePost(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(response -> {
                        // After a successful delete the current filter is reloaded from page 1
                        // with a fresh adapter, so the removed post disappears.
                        page = 1;
                        nextPage(page, getPostsRequest, true, false);
                    },
                    error -> {

                        displayMessageClass.displayShortMessage(error.getMessage());
                    }));


            dialogInterface.dismiss();
        });
        dialog.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });

        AlertDialog alertDialog = dialog.create();
        // The delete icon is tinted black before it is placed in the dialog.
        Drawable deleteIcon = getContext().getDrawable(R.drawable.ic_delete);
        deleteIcon.setTint(Color.BLACK);
        alertDialog.setIcon(deleteIcon);
        alertDialog.show();
    }

    @Override
    public void onClickHeart(Post post, int position, CheckBox checkBox) {

        // The analytics event is sent only for likes, not for dislikes.
        if (checkBox.isChecked()) {
            utilFbAnalytics.sendUserInfo("like_post", post);
        }

        // Cancels any like call still running so its answer can't update the row after a newer
        // tap.
        if (likeDisposable != null) {
            likeDisposable.dispose();
        }

        // If the checkbox already matches the stored liked flag, there is no change to send.
        if (checkBox.isChecked() == ((Post) adapterPost.getItemsToDraw().get(position)).isLiked()) {
            return;
        }

        animationScale.setTarget(checkBox);


        LikeDislikePostRequest request =
            new LikeDislikePostRequest(accessToken, post.getId().toString());

        // The checkbox's new state picks the endpoint: checked sends a like, unchecked a dislike.
        likeDisposable = (checkBox.isChecked() ?
            PostService.getClient().likePost(request) :
            PostService.getClient().dislikePost(request))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(response -> likePostResponse(response, checkBox, position),
                error -> onErrrorLikePostResponse(null, checkBox, position));

    }

    @Override
    public void onClickViewComments(Post post, String postId, Integer position) {
        // The position travels with the intent and returns in the result, so onActivityResult can
        // update the same row.
        Intent intent = new Intent(getContext(), PostDetailActivity.class);
        intent.putExtra("post", post);
        intent.putExtra("postId", postId);
        intent.putExtra(PostDetailActivity.DATA_POSITION_EXTRA, position);
        startActivityForResult(intent, COMMENT_REQUEST);
    }

    @Override
    public void onClickViewLikes(String postId) {
        Intent intent = new Intent(getContext(), UsersLikesActivity.class);
        intent.putExtra("postId", postId);
        startActivity(intent);
    }

    @Override
    public void onClickOption(String userId, String userName, int position) {
        // Kept for the option handler, which uses it for "see profile", and for saveReport.
        this.receivingUserId = userId;
        DialogFragment dialogFragment =
            OneOptionDialog.newInstance(null, getProfileOptionArrayList(R.array.optionsUser),
                userId, this);
        showDialogFragment(dialogFragment);
    }

    @Override
    public void emptyList() {
        tvMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps each string of the array resource in a ProfileOption with 0 as its first argument,
     * keeping the array's order.
     */
    private ArrayList<ProfileOption> getProfileOptionArrayList(int resource) {
        ArrayList<String> options =
            new ArrayList<>(Arrays.asList(getResources().getStringArray(resource)));
        ArrayList<ProfileOption> profileOptions = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            profileOptions.add(new ProfileOption(0, options.get(i)));
        }
        return profileOptions;
    }

    private void showDialogFragment(DialogFragment dialogFragment) {
        dialogFragment.show(getFragmentManager(), "base_dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // COMMENT_REQUEST result: the adapter gets the new comment, the returned post and its
        // position, which is -1 if the extra is missing.
        if (requestCode == COMMENT_REQUEST && resultCode == Activity.RESULT_OK) {
            Integer position = data.getIntExtra(PostDetailActivity.DATA_POSITION_EXTRA, -1);
            Post post = data.getParcelableExtra("post");
            String newComment = data.getStringExtra("newComment");
            adapterPost.notifyNewComment(newComment, post, position);
        }

        // A new post resets the filter to all users and reloads page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_NEW_POST) {
            getPostsRequest = GetPostsRequest.getPostsAllUsers(user.getAccessToken());
            page = 1;
            nextPage(page, getPostsRequest, true, false);
        }

        //profileVisitorActivity
        if (requestCode == Constants.REQUEST_CODE_ADD_MATCH && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();

            Boolean match = bundle.getBoolean("match", false);
            User receiver = bundle.getParcelable("userStumble");

            // The location name is cleared first so it is only set from a fresh address lookup.
            receiver.setLocationName(null);

            // With coordinates, the address is looked up first and the match is sent from the
            // lookup's error or completion handler; without them it is sent at once.
            if (receiver.getLatitude() != null && receiver.getLongitude() != null) {

                mCompositeDisposable.add(
                    UtilLocation.getAddress(receiver.getLatitude(), receiver.getLongitude(),
                        getContext())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(address -> receiver.setLocationName(UtilLocation.getFormatAddress(address)),
                            errorGetAddress -> StumbleFragment
                            .addMatchDismatch(utilFbAnalytics, mCompositeDisposable, getContext()
                                , accessToken, receiver, match.toString(), displayMessageClass,
                                getFragmentManager(), canSendMessages, true),
                            () -> StumbleFragment
                            .addMatchDismatch(utilFbAnalytics, mCompositeDisposable, getContext()
                                , accessToken, receiver, match.toString(), displayMessageClass,
                                getFragmentManager(), canSendMessages, true)));
            } else {
                StumbleFragment
                    .addMatchDismatch(utilFbAnalytics, mCompositeDisposable, getContext()
                        , accessToken, receiver, match.toString(), displayMessageClass,
                        getFragmentManager(), canSendMessages, true);
            }
        }
    }

    /**
     * Sets the page on the request, shows the loading row and fetches; isRefresh swaps in a new
     * empty adapter so the result replaces the old list, and isTop scrolls to the first row and
     * calls refresh on the adapter before the new list is set.
     */
    public void nextPage(final int currentPage, GetPostsRequest request,
                         boolean isRefresh, boolean isTop) {

        // Creates an adapter if none exists yet, attaching it only when the RecyclerView has none.
        if (adapterPost == null) {
            adapterPost = new AdapterPost(new ArrayList<>(), this, user);
            adapterPost.setShowAds(!isSubscribed);
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapterPost);
            }
        }

        // The loading flag is also checked by the scroll listener, so no second request starts
        // while one is running.
        adapterPost.notifyLoading(true);

        request.setPage(String.valueOf(currentPage));
        tvMessage.setVisibility(View.GONE);

        if (isRefresh) {
            adapterPost = new AdapterPost(new ArrayList<>(), this, user);
            adapterPost.setShowAds(!isSubscribed);
            recyclerView.setAdapter(adapterPost);

            adapterPost.notifyLoading(true);
        }

        Log.d("BOTTOM", "PROGRESS BAR. Page " + String.valueOf(currentPage));
        if (isTop) {
            recyclerView.smoothScrollToPosition(0);
        }

        // The previous page request is cancelled, so an earlier filter's answer can't join this list.
        if (pageDisposable != null) pageDisposable.dispose();
        // Added to the composite too, so onDestroy cancels it along with the others.
        mCompositeDisposable.add(pageDisposable = PostService.getClient()
            .getPosts(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .retry(3)
            .subscribe(result -> {
                    if (isTop) {
                        adapterPost.refresh();
                    }
                    adapterPost.notifyLoading(false);
                    adapterPost.setList(result);
                    // Incremented only on success, so a failed page is asked for again on the next
                    // scroll.
                    page++;
                },
                error -> {
                    // The loading row is removed on failure too, so scrolling can trigger another
                    // attempt.
                    adapterPost.notifyLoading(false);
                    displayMessageClass.displayShortMessage(error.getMessage());
                }));

    }

    @Override
    public void showUser(String userId) {
        // Tapping one's own name does nothing; the ids are compared as strings.
        if (String.valueOf(user.getId()).equals(userId)) {
            return;
        }

        Intent intent = new Intent(getContext(), ProfileVisitorActivity.class);

        intent.putExtra("userId", userId);
        // Started for a result so a match made on the profile screen comes back through
        // onActivityResult.
        startActivityForResult(intent, Constants.REQUEST_CODE_ADD_MATCH);
    }

    @Override
    public void onClickOption(String option, String userId, DialogFragment dialogFragment) {
        dialogFragment.dismiss();
        if (option.equals(getResources().getStringArray(R.array.optionsUser)[0])) {//see profile
            showUser(receivingUserId);
        } else if (option.equals(getResources().getStringArray(R.array.optionsUser)[1])) {//block
            // Block uses the user id given by the dialog, while the report path relies on
            // receivingUserId.
            AddReportRequest request = AddReportRequest.block(accessToken, userId, true);
            mCompositeDisposable.add(UserService.getClient().addReport(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(response -> displayMessageClass
                        .displayShortMessage(getString(R.string.success_block_user)),
                    error -> displayMessageClass
                        .displayShortMessage(getString(R.string.error_try_again))));

        } else {//report
            showDialogFragment((new DialogReport()).setOnDialogReport(this));
        }
    }

    @Override
    public void saveReport(String type, String description) {
        if (description == null || description.isEmpty()) {
            displayMessageClass.displayShortMessage("Please, check an option");
            return;
        }

        AddReportRequest request =
            AddReportRequest.report(accessToken, receivingUserId, type, description);

        mCompositeDisposable.add(UserService.getClient().addReport(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(response -> displayMessageClass.
                    displayShortMessage(getString(R.string.success_report)),
                error -> displayMessageClass.displayShortMessage(getString(R.string.error_report))));

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the like call is cancelled here; page and other calls stay in the composite until
        // onDestroy.
        if (likeDisposable != null)
            likeDisposable.dispose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the composite cancels all requests added to it, including the current page
        // request.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    /**
     * Reloads page 1 of the current filter in place and scrolls to the top instead of swapping
     * adapters.
     */
    public void scrollToTop() {
        page = 1;
        nextPage(page, getPostsRequest, false, true);
    }

    //SCROLL END
    public class EndPageScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(BuzzFragment.this.recyclerView, dx, dy);

            // Needs more than one item (a list with only the loading row doesn't count), no load
            // already running and the last row on screen.
            if (BuzzFragment.this.recyclerView.getAdapter().getItemCount() > 1 &&
                !adapterPost.isLoading() && isLastVisible()) {

                nextPage(page, getPostsRequest, false, false);
            }

        }

        /**
         * Calculates if the last item is being displayed
         */
        boolean isLastVisible() {

            // The cast holds because initList sets a LinearLayoutManager.
            LinearLayoutManager layoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();

            int pos = layoutManager.findLastVisibleItemPosition();
            // Index of the last item: with 10 items the last visible position must be 9.
            int numItems = recyclerView.getAdapter().getItemCount() - 1;

            return pos == (numItems);
        }
    }
}
