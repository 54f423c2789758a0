/*
 * Shows the comments of one post in a paged list with reversed layout and lets the user add a
 * comment. initList sets up the list and loads page 1. EndPageScrollListener then requests further
 * pages when the last adapter position comes into view, and the adapter's loading flag prevents
 * overlapping loads. On back, the last sent comment is returned with the post and its list
 * position. Tapping a commenter opens their profile, and a match result from there goes to
 * StumbleFragment.addMatchDismatch once the user's address is resolved.
 */
package com.dalvinor.datingly.ui.buzz;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterComment;
import com.dalvinor.datingly.data.Constants;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.UtilLocation;
import com.dalvinor.datingly.data.entities.Post;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.billingClient.BillingClientManager;
import com.dalvinor.datingly.data.remote.requests.CommentRequest;
import com.dalvinor.datingly.data.remote.requests.GetPostsRequest;
import com.dalvinor.datingly.data.remote.services.post.PostService;
import com.dalvinor.datingly.ui.ProfileVisitorActivity;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.ui.stumble.StumbleFragment;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.UtilFirebaseAnalytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class PostDetailActivity extends BaseActivity implements AdapterComment.OnClickUser {
    private RecyclerView recyclerView;
    private RelativeLayout mEmpty;
    private EditText etMsj;
    private ProgressBar mLoadingComment;
    private ImageView mSend;
    private String accessToken;
    private String postId;
    private Toolbar toolbar;
    private LinearLayout multimediaButtons;
    /**
     * Next page to request. It starts at 1 and advances only after a page loads, so a failed page
     * is requested again on the next scroll.
     */
    private Integer page = 1;
    private GetPostsRequest getCommentsRequest;
    private Disposable disposable;
    /**
     * Text of the most recent successful send. It stays null until a send succeeds, and that
     * decides which result onBackPressed returns.
     */
    private String newLastComment = null;
    private EndPageScrollListener endPageScrollListener;
    /**
     * The post's list position in the caller, -1 when the extra is missing; it is sent back
     * unchanged together with a new comment.
     */
    private Integer position;
    private Intent intentToShowUser;
    AdapterComment adapterComment;
    private BillingClientManager mBillingManager;
    private DisplayMessageClass displayMessageClass;
    public static final String DATA_POSITION_EXTRA = "data_position_extra";
    private Post post;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Copied from the VIP flag in onCreate and passed on to addMatchDismatch.
     */
    private boolean canSendMessages = false;

    /**
     * Triggers paging on scroll: in the reversed layout the last adapter position is drawn at the
     * top, so reaching it means the oldest loaded comment is visible.
     */
    public class EndPageScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(PostDetailActivity.this.recyclerView, dx, dy);

            // A list with zero or one item never pages, and an ongoing load blocks another
            // request.
            if (PostDetailActivity.this.recyclerView.getAdapter().getItemCount() > 1
                    && !PostDetailActivity.this.adapterComment.isLoading()
                    && isLastVisible()) {
                PostDetailActivity.this.nextPage(page, getCommentsRequest);
            }
        }
        boolean isLastVisible() {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) PostDetailActivity.this.recyclerView.getLayoutManager());

            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            // True when the last adapter position is visible; with 20 items that is position 19.
            return (lastVisibleItemPosition == PostDetailActivity.this.recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    UtilFirebaseAnalytics utilFbAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        mEmpty                          = findViewById(R.id.mEmpty);
        etMsj                           = findViewById(R.id.etMsj);
        recyclerView                    = findViewById(R.id.recyclerView);
        mSend                           = findViewById(R.id.mSend);
        mLoadingComment                 = findViewById(R.id.mLoadingComment);
        multimediaButtons               = findViewById(R.id.multimediaButtons);
        // The multimedia buttons are hidden, which leaves only text input for comments.
        multimediaButtons.setVisibility(View.GONE);
        postId                          = getIntent().getStringExtra("postId");
        position                        = getIntent().getIntExtra(DATA_POSITION_EXTRA, -1);
        post                            = getIntent().getParcelableExtra("post");

        // setup action bar for activity
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        accessToken = SharedPreferencesManager.getUser(this).getAccessToken();
        // One profile intent is reused for every tapped user; onClickUser overwrites its userId
        // extra each time.
        intentToShowUser = new Intent(this, ProfileVisitorActivity.class);
        utilFbAnalytics = new UtilFirebaseAnalytics(this, SharedPreferencesManager.getUser(this));
        mBillingManager = new BillingClientManager(this);
        canSendMessages = SharedPreferencesManager.getIsVip(this);

        mSend.setOnClickListener(v -> {
            // Empty text sends nothing. While the request runs, the send button is replaced by a
            // spinner.
            if (!etMsj.getText().toString().isEmpty()) {
                showLoadingComment(true);
                disposable = PostService.getClient().addComment(new CommentRequest(accessToken, String.valueOf(postId), etMsj.getText().toString()))
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                        .subscribe(
                                comment -> {
                                    // The text is saved before the field is cleared; then the
                                    // empty view is hidden, the comment is passed to the adapter,
                                    // and the list scrolls to position 0.
                                    newLastComment = etMsj.getText().toString();
                                    etMsj.setText("");
                                    mEmpty.setVisibility(View.GONE);
                                    showLoadingComment(false);
                                    adapterComment.newComment(comment);
                                    recyclerView.scrollToPosition(0);
                                },
                                error -> {
                                    showLoadingComment(false);
                                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                                }
                        );
            }
        });

        // Must exist before initList starts the first load, whose error callback uses it.
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));

         initList();
    }

    private void initList() {
        adapterComment = new AdapterComment(new ArrayList<>(), this, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        recyclerView.setAdapter(adapterComment);

        endPageScrollListener = new EndPageScrollListener();
        recyclerView.addOnScrollListener(endPageScrollListener);

        getCommentsRequest = GetPostsRequest.getComments(accessToken, postId);
        nextPage(page, getCommentsRequest);
    }

    private void nextPage(Integer page, GetPostsRequest getCommentsRequest) {
        // The adapter's loading flag is set before the request and cleared in both callbacks, so
        // only one page request is in flight at a time.
        if (!adapterComment.isLoading()) {
            adapterComment.notifyLoading(true);
            getCommentsRequest.setPage(String.valueOf(page));
            Log.d("BOTTOM","PROGRESS BAR"+". Page "+page);

            mCompositeDisposable.add(PostService.getClient().getComments(getCommentsRequest)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                    .subscribe(
                            list -> {
                                adapterComment.notifyLoading(false);
                                adapterComment.setList(list);
                                // Advances the field rather than the parameter, so the next scroll
                                // asks for the following page.
                                this.page += 1;
                            },
                            error -> {
                                adapterComment.notifyLoading(false);
                                displayMessageClass.setMessage(error.getMessage());
                            }
                    ));
        }
    }

    private void showLoadingComment(boolean show)
    {
        mLoadingComment.setVisibility(show? View.VISIBLE : View.INVISIBLE);
        mSend.setVisibility(show? View.INVISIBLE : View.VISIBLE);
        mSend.setEnabled(!show);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Without a new comment the caller gets RESULT_CANCELED and no data; otherwise the last
     * comment text, the position and the post come back with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();

        if (newLastComment == null)
        {
            setResult(RESULT_CANCELED);

        }else{
            mIntent.putExtra("newComment", newLastComment);
            mIntent.putExtra(DATA_POSITION_EXTRA, position);
            mIntent.putExtra("post", post);
            setResult(RESULT_OK, mIntent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
          super.onDestroy();
        // disposable holds only the latest send request; page loads and location lookups are held
        // in mCompositeDisposable.
        if (disposable != null)
            disposable.dispose();
        mCompositeDisposable.dispose();
    }

    /**
     * Called by the adapter when there are no comments; the empty view is hidden again once a
     * comment is sent.
     */
    @Override
    public void emptyList() {
        mEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickUser(String userId) {
        intentToShowUser.putExtra("userId", String.valueOf(userId));
        startActivityForResult(intentToShowUser, Constants.REQUEST_CODE_ADD_MATCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the profile opened in onClickUser is handled; the match
        // flag defaults to false.
        if(requestCode == Constants.REQUEST_CODE_ADD_MATCH && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            Boolean match = bundle.getBoolean("match",false);
            User user = bundle.getParcelable("userStumble");
            // The location name is cleared, then filled from the user's coordinates when both are
            // present. addMatchDismatch runs when the lookup completes or fails, or at once when a
            // coordinate is missing.
            user.setLocationName(null);

            if (user.getLatitude() != null && user.getLongitude() != null) {
                mCompositeDisposable.add(UtilLocation.getAddress(user.getLatitude(), user.getLongitude(), this)
                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribeOn(Schedulers.newThread())
                         .subscribe(address -> user.setLocationName(UtilLocation.getFormatAddress(address)),
                  error ->StumbleFragment.addMatchDismatch(utilFbAnalytics,mCompositeDisposable, this, accessToken,user, match.toString(), displayMessageClass, getSupportFragmentManager(), canSendMessages, true),
                  () ->StumbleFragment.addMatchDismatch(utilFbAnalytics,mCompositeDisposable, this, accessToken,user, match.toString(), displayMessageClass, getSupportFragmentManager(), canSendMessages, true)));
            }else {
                StumbleFragment.addMatchDismatch(utilFbAnalytics,mCompositeDisposable, this, accessToken,user, match.toString(), displayMessageClass, getSupportFragmentManager(), canSendMessages, true);
            }
        }
    }
}
