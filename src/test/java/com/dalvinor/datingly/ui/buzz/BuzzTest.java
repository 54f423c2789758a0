/*
 * Robolectric tests of the Buzz feed inside MainActivity and of the screens it opens: post details
 * with comments, likers, member profiles and the new post screen. Each test prepares users, posts,
 * likes, comments, tags and matches on the backend that setUp starts, using the app's own services
 * with blocking calls. It then signs a user in and drives the UI. Screens the app starts are read
 * from the shadow's started intents, built by hand, and their results fed back with returnResult.
 * The activity field is set by openBuzz, which must run before shown, feed, row or selectTab.
 */
package com.dalvinor.datingly.ui.buzz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.MediaStoreStandIn;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterComment;
import com.dalvinor.datingly.adapters.AdapterPost;
import com.dalvinor.datingly.adapters.AdapterUsers;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.Post;
import com.dalvinor.datingly.data.entities.Tag;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.AddMatchRequest;
import com.dalvinor.datingly.data.remote.requests.CommentRequest;
import com.dalvinor.datingly.data.remote.requests.DeletePostRequest;
import com.dalvinor.datingly.data.remote.requests.DeleteUserRequest;
import com.dalvinor.datingly.data.remote.requests.GetPostsRequest;
import com.dalvinor.datingly.data.remote.requests.GetProfileRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.requests.LikeDislikePostRequest;
import com.dalvinor.datingly.data.remote.requests.TagsRequest;
import com.dalvinor.datingly.data.remote.responses.UserResponse;
import com.dalvinor.datingly.data.remote.services.MultimediaBService;
import com.dalvinor.datingly.data.remote.services.match.MatchService;
import com.dalvinor.datingly.data.remote.services.post.PostService;
import com.dalvinor.datingly.data.remote.services.tags.TagsService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.MainActivity;
import com.dalvinor.datingly.ui.ProfileVisitorActivity;
import com.dalvinor.datingly.ui.camera.CameraActivity;
import com.dalvinor.datingly.ui.dialogs.MatchDialogFragment;
import com.dalvinor.datingly.ui.dialogs.OneOptionDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuzzTest {

    /**
     * Set by openBuzz and read by shown, feed and the screen-text checks; it stays null until
     * openBuzz has run.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with a backend from Host.
        Host.startBackend();
    }

    // ---- users and posts made on the backend stand-in through the app's services ----

    private static File picture() {
        // Decodes the Base64 text after the first comma of Accounts.PICTURE into a new temp .png.
        // With no comma, indexOf gives -1 and the whole string is decoded. An IOException becomes
        // an AssertionError, so callers need no throws clause.
        try {
            File file = File.createTempFile("photo", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(java.util.Base64.getDecoder().decode(Accounts.PICTURE.substring(Accounts.PICTURE.indexOf(',') + 1)));
            }
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Post post(User user, String text, int photos) {
        // Builds the multipart addPost call: access_token and description go as form parts,
        // followed by one file part per photo named img_1, img_2 and so on. With photos = 0 an
        // empty part array is sent.
        Map<String, RequestBody> params = new HashMap<>();
        params.put("access_token", MultimediaBService.createRequestBody(user.getAccessToken()));
        params.put("description", MultimediaBService.createRequestBody(text));
        MultipartBody.Part[] parts = new MultipartBody.Part[photos];
        for (int i = 0; i < photos; i++) {
            File file = picture();
            // Each photo is a fresh temp file from picture(), so no two parts share a file.
            parts[i] = MultipartBody.Part.createFormData("img_" + (i + 1), file.getName(), MultimediaBService.createRequestBody(file));
        }
        return MultimediaBService.MultimediaService.getClient().addPost(params, parts).blockingGet();
    }

    /**
     * Blocks for the first response, so the like is on the server before the test goes on;
     * comment() below works the same way.
     */
    private static void like(User user, Post post) {
        PostService.getClient().likePost(new LikeDislikePostRequest(user.getAccessToken(), post.getId().toString())).blockingFirst();
    }

    private static void comment(User user, Post post, String text) {
        PostService.getClient().addComment(new CommentRequest(user.getAccessToken(), post.getId().toString(), text)).blockingFirst();
    }

    /** The post as the server now has it for this viewer, or null when it is gone. */
    private static Post onServer(User viewer, Post post) {
        // A by-id request still needs a page, here "1". An empty list means the viewer can no
        // longer get the post, and it is returned as null.
        GetPostsRequest request = GetPostsRequest.getPostById(viewer.getAccessToken(), post.getId().toString());
        request.setPage("1");
        List<Post> posts = PostService.getClient().getPosts(request).blockingFirst();
        return posts.isEmpty() ? null : posts.get(0);
    }

    private static User signIn(User user) {
        return Accounts.signIn(RuntimeEnvironment.getApplication(), user);
    }

    /** Whether the user's like of me now makes a coincidence, i.e. whether I liked the user. */
    private static boolean likedBy(User me, User user) {
        // This sends a real match from the user toward me, so it changes server state as well as
        // reading it.
        return MatchService.getClient().addMatch(new AddMatchRequest(user.getAccessToken(), me.getId().toString(), "true"))
                .blockingFirst().isCoincidence();
    }

    /** Waits until the server has my rating of the user: rated users leave my swipe candidates. */
    private static void waitForRating(User me, User user) {
        Host.waitFor(() -> {
            // The condition fetches the list again on every check and returns false while the user
            // is still listed.
            for (UserResponse candidate : UserService.getClient().getUsers(new GetUsersRequest(me.getAccessToken(), true)).blockingFirst()) {
                if (candidate.getId().equals(user.getId())) {
                    return false;
                }
            }
            return true;
        });
    }

    // ---- the feed on screen ----

    private BuzzFragment openBuzz() {
        // Builds and sets up MainActivity, then waits until fragmentPlace holds a BuzzFragment
        // whose view has been created, so feed() can look up the list.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> shown() instanceof BuzzFragment && shown().getView() != null);
        return (BuzzFragment) shown();
    }

    /**
     * Returns whatever fragment fills fragmentPlace now; this can be null before the first one is
     * added.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace);
    }

    /**
     * Looks up the list again from the shown fragment's view on every call.
     */
    private RecyclerView feed() {
        return shown().getView().findViewById(R.id.recyclerView);
    }

    /** The feed row at this position once it shows the post with this description. */
    private View row(int position, String description) {
        Host.waitFor(() -> {
            // Rows are matched by the end of tvPublication, which reads the poster's name, a
            // space, then the description, e.g. "Poster post 11". A holder without that view does
            // not count.
            RecyclerView.ViewHolder holder = feed().findViewHolderForAdapterPosition(position);
            return holder != null && holder.itemView.findViewById(R.id.tvPublication) != null
                    && text(holder.itemView, R.id.tvPublication).endsWith(" " + description);
        });
        // The holder is fetched again rather than reused because RecyclerView can rebind or
        // recycle holders. For the same reason, callers call row() again after a change instead of
        // keeping the returned view.
        return feed().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Finds the ClickableSpan whose covered text equals word exactly and clicks it, as a tap on
     * that part of the text would; the first match wins. Example: in " Liked by Bob and 1 others"
     * the span over "1 others" is the one clicked.
     */
    private static void clickSpan(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
                span.onClick(view);
                return;
            }
        }
        throw new AssertionError("no link " + word + " in " + text);
    }

    /**
     * Tab positions as the tests use them: 1 is New, 2 is the nearby list and 3 is Tags.
     */
    private void selectTab(int position) {
        TabLayout tabs = shown().getView().findViewById(R.id.tabLayout);
        tabs.getTabAt(position).select();
    }

    /** Runs the profile screen opened by this intent and taps its like or pass button; returns its result. */
    private static ProfileVisitorActivity rate(Intent open, int button) {
        // Checks that the intent targets the profile screen before building the screen from it.
        assertEquals(ProfileVisitorActivity.class.getName(), open.getComponent().getClassName());
        ProfileVisitorActivity profile = Robolectric.buildActivity(ProfileVisitorActivity.class, open).setup().get();
        // performClick does nothing until a listener is set, so this waits for the screen to
        // attach one.
        Host.waitFor(() -> profile.findViewById(button).hasOnClickListeners());
        profile.findViewById(button).performClick();
        assertTrue(profile.isFinishing());
        // The finished screen is returned so its result code and intent can be passed on with
        // returnResult.
        return profile;
    }

    private static void returnResult(Activity to, Intent open, Activity from) {
        // Delivers from's result code and intent to the activity to, as the answer to the request
        // that to launched with open.
        shadowOf(to).receiveResult(open, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    // ---- jobs ----

    @Test
    public void feedShowsRowsByTabPagedAndEmptyMessages() {
        User poster = Accounts.complete("Poster");
        User fan = Accounts.complete("Fan");
        // The oldest post gets two photos, one like and one comment, so its row can test the
        // pager, liked-by and last-comment lines. Ten more single-photo posts follow, making 11.
        Post first = post(poster, "first of eleven", 2);
        like(fan, first);
        comment(fan, first, "nice shot");
        for (int i = 2; i <= 11; i++) {
            post(poster, "post " + i, 1);
        }
        User me = signIn(Accounts.complete("Me"));
        openBuzz();

        // The feed is newest first, so the last post made, "post 11", heads the list.
        View top = row(0, "post 11");
        assertEquals(poster.getUsername(), text(top, R.id.tvName));
        assertEquals(poster.getUsername() + " post 11", text(top, R.id.tvPublication));
        // The first page holds 10 of the 11 posts.
        Host.waitFor(() -> feed().getAdapter().getItemCount() == 10);

        // Page 2 comes when the last row is reached; it holds the oldest of the poster's posts.
        RecyclerView list = feed();
        Host.waitFor(() -> {
            // Scrolling is repeated inside the condition because page 2 comes only when the last
            // row is reached. The wait ends when more than 10 rows are in and no load is running.
            list.scrollBy(0, 10000);
            return list.getAdapter().getItemCount() > 10 && !((com.dalvinor.datingly.adapters.AdapterPost) list.getAdapter()).isLoading();
        });
        // Brings position 10 on screen so its holder is laid out for row().
        list.scrollToPosition(10);
        View eleventh = row(10, "first of eleven");
        // The eleventh row is the oldest post, with 2 photo pages, its like and its comment.
        assertEquals(2, ((ViewPager) eleventh.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("Liked by " + fan.getUsername(), text(eleventh, R.id.tvLikedBy));
        assertEquals(fan.getUsername() + " nice shot", text(eleventh, R.id.tvLastComment));

        // The New and nearby tabs also show the newest post first.
        selectTab(1);
        row(0, "post 11");
        selectTab(2);
        row(0, "post 11");

        // Tags: nobody shares my own new tag.
        Tag tag = TagsService.getClient().createNewTag(TagsRequest.createNewTags(
                Collections.singletonList("buzz" + System.nanoTime()))).blockingGet().get(0);
        // Setting that fresh tag as my only tag leaves the Tags tab with nothing to show.
        TagsService.getClient().setUserTags(TagsRequest.setUserTags(me.getAccessToken(), Collections.singletonList(tag.getId()))).blockingGet();
        selectTab(3);
        Host.waitFor(() -> shown().getView().findViewById(R.id.tvMessage).getVisibility() == View.VISIBLE);
        assertEquals(0, feed().getAdapter().getItemCount());
        assertTrue(Host.screenText(activity).contains(activity.getString(R.string.text_empty_buzz) + "\n"));

        // Nearby without a saved location says so.
        JsonObject noPlace = new Gson().toJsonTree(UserService.getClient().getProfile(new GetProfileRequest(me.getAccessToken()))
                .blockingGet()).getAsJsonObject();
        // A copy of my profile without latitude and longitude is stored as the signed-in user, so
        // the nearby tab sees a user with no saved location.
        noPlace.remove("latitude");
        noPlace.remove("longitude");
        SharedPreferencesManager.setUser(activity, new User(new Gson().fromJson(noPlace, UserResponse.class)));
        selectTab(2);
        Host.waitFor(() -> Host.screenText(activity).contains("There isn't saved location."));
    }

    @Test
    public void tabChosenWhileAnotherTabIsAskedShowsOnlyItsOwnPosts() {
        User poster = Accounts.complete("Poster");
        // The nanoTime suffix makes the description unique.
        post(poster, "new this week " + System.nanoTime(), 1);
        User me = signIn(Accounts.complete("Me"));
        Tag tag = TagsService.getClient().createNewTag(TagsRequest.createNewTags(
                Collections.singletonList("alone" + System.nanoTime()))).blockingGet().get(0);
        TagsService.getClient().setUserTags(TagsRequest.setUserTags(me.getAccessToken(), Collections.singletonList(tag.getId()))).blockingGet();
        openBuzz();
        // Waits for the first tab's load to finish so only the two tab requests below are in
        // flight.
        Host.waitFor(() -> !((AdapterPost) feed().getAdapter()).isLoading());

        // "New", then at once "Tags": both requests are sent before either answer reaches the screen.
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            selectTab(1);
            selectTab(3);
        } finally {
            RxJavaPlugins.reset();
        }
        Host.waitFor(() -> !((AdapterPost) feed().getAdapter()).isLoading());
        // Only the Tags answer may reach the list: it must have no rows and show the empty
        // message, even though the New answer holds the poster's post.
        assertEquals(0, feed().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.tvMessage).getVisibility());
    }

    @Test
    public void feedThatKeepsFailingStopsLoadingAndSaysSo() {
        // The account was deleted on another device: the stored token is no longer known.
        User me = signIn(Accounts.complete("Me"));
        UserService.getClient().deleteUser(new DeleteUserRequest(me.getAccessToken())).blockingGet();
        openBuzz();
        // The wait needs both conditions: loading has stopped rather than repeating, and the 401
        // message is on screen. The list then stays empty.
        Host.waitFor(() -> !((AdapterPost) feed().getAdapter()).isLoading()
                && Host.screenText(activity).contains("HTTP 401"));
        assertEquals(0, feed().getAdapter().getItemCount());
    }

    @Test
    public void feedNextPageIsNotifiedWhereItsRowsAre() {
        User poster = Accounts.complete("Poster");
        // Twelve posts make a first page of 10 and a second page of 2, with "post 1" the oldest.
        for (int i = 1; i <= 12; i++) {
            post(poster, "post " + i, 1);
        }
        signIn(Accounts.complete("Me"));
        openBuzz();
        row(0, "post 12");
        RecyclerView list = feed();
        AdapterPost adapter = (AdapterPost) list.getAdapter();
        Host.waitFor(() -> adapter.getItemCount() == 10 && !adapter.isLoading());
        // Captured before paging; rows[0] is later compared with the item count once page 2 is in.
        int[] rows = Host.notifiedRows(adapter);

        // the progress row and then page 2 follow the posts shown
        Host.waitFor(() -> {
            list.scrollBy(0, 10000);
            return adapter.getItemCount() > 10 && !adapter.isLoading();
        });
        // The first value Host.notifiedRows recorded for the adapter must equal the item count
        // after page 2 has loaded.
        assertEquals(adapter.getItemCount(), rows[0]);
        // Position 11, the last of the 12, holds the oldest post.
        list.scrollToPosition(11);
        row(11, "post 1");
    }

    @Test
    public void likeAndUnlikeChangeHeartLikesLineAndServerCount() {
        User poster = Accounts.complete("Poster");
        Post post = post(poster, "like me " + System.nanoTime(), 1);
        User me = signIn(Accounts.complete("Me"));
        openBuzz();

        View row = row(0, post.getDescription());
        // With no likes the liked-by line is INVISIBLE, which keeps its space, rather than GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tvLikedBy).getVisibility());
        row.findViewById(R.id.mHeart).performClick();
        // The count is read as the poster sees the post, once the tap's request is stored.
        Host.waitFor(() -> onServer(poster, post).getLikesQty() == 1);
        // row() is called again on each check because the row may be rebound when the like lands.
        Host.waitFor(() -> text(row(0, post.getDescription()), R.id.tvLikedBy).equals("Liked by " + me.getUsername()));
        assertTrue(((android.widget.CheckBox) row(0, post.getDescription()).findViewById(R.id.mHeart)).isChecked());

        // A second tap unlikes: the count goes back to 0, the line is hidden and the heart is
        // unchecked.
        row(0, post.getDescription()).findViewById(R.id.mHeart).performClick();
        Host.waitFor(() -> onServer(poster, post).getLikesQty() == 0);
        Host.waitFor(() -> row(0, post.getDescription()).findViewById(R.id.tvLikedBy).getVisibility() == View.INVISIBLE);
        assertFalse(((android.widget.CheckBox) row(0, post.getDescription()).findViewById(R.id.mHeart)).isChecked());
    }

    @Test
    public void likeThatFailsShowsErrorAndResetsHeart() {
        User poster = Accounts.complete("Poster");
        Post post = post(poster, "soon gone " + System.nanoTime(), 1);
        signIn(Accounts.complete("Me"));
        openBuzz();
        View row = row(0, post.getDescription());
        // The post is deleted after its row is on screen, so the like request that follows fails.
        PostService.getClient().deletePost(new DeletePostRequest(poster.getAccessToken(), post.getId().toString())).blockingGet();

        row.findViewById(R.id.mHeart).performClick();
        Host.waitFor(() -> Host.screenText(activity).contains(activity.getString(R.string.error)));
        // After the error the heart goes back to unchecked and the liked-by line stays hidden.
        Host.waitFor(() -> !((android.widget.CheckBox) row(0, post.getDescription()).findViewById(R.id.mHeart)).isChecked());
        assertEquals(View.INVISIBLE, row(0, post.getDescription()).findViewById(R.id.tvLikedBy).getVisibility());
    }

    @Test
    public void commentsLoadPagedAndASentOneShowsOnTheFeed() {
        User poster = Accounts.complete("Poster");
        User fan = Accounts.complete("Fan");
        Post post = post(poster, "talk to me " + System.nanoTime(), 1);
        // Eleven comments, one more than the first page of 10.
        for (int i = 1; i <= 11; i++) {
            comment(fan, post, "comment " + i);
        }
        User me = signIn(Accounts.complete("Me"));
        openBuzz();

        row(0, post.getDescription()).findViewById(R.id.mComment).performClick();
        // The comment button starts PostDetailActivity, which the test builds from that intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();
        RecyclerView comments = detail.findViewById(R.id.recyclerView);
        Host.waitFor(() -> comments.getAdapter().getItemCount() == 10);
        // page 2 loaded, and the oldest comment in sight when one is sent, which drops it at the cap
        Host.waitFor(() -> {
            // Scrolling up pulls in the older page. Position 0 is the newest comment, so position
            // 10, the 11th, must be "comment 1", the first one made.
            comments.scrollBy(0, -10000);
            RecyclerView.ViewHolder oldest = comments.findViewHolderForAdapterPosition(10);
            return oldest != null && oldest.itemView.findViewById(R.id.tvText) != null
                    && text(oldest.itemView, R.id.tvText).equals("comment 1");
        });

        // Sending with an empty field posts nothing, so the total across pages 1 and 2 stays 11.
        detail.findViewById(R.id.mSend).performClick();
        Host.waitFor(() -> true);
        assertEquals(11, PostService.getClient().getComments(pageOf(me, post, "1")).blockingFirst().size()
                + PostService.getClient().getComments(pageOf(me, post, "2")).blockingFirst().size());

        ((EditText) detail.findViewById(R.id.etMsj)).setText("count me in");
        detail.findViewById(R.id.mSend).performClick();
        // The field is cleared after a successful send. The new comment is then first on page 1
        // and at adapter position 0.
        Host.waitFor(() -> text(detail, R.id.etMsj).isEmpty());
        assertEquals("count me in", PostService.getClient().getComments(pageOf(me, post, "1")).blockingFirst().get(0).getDescription());
        Host.waitFor(() -> comments.findViewHolderForAdapterPosition(0) != null
                && text(comments.findViewHolderForAdapterPosition(0).itemView, R.id.tvText).equals("count me in"));

        // Back finishes the detail screen. returnResult hands its result to the feed, whose row
        // then shows my comment as the last one.
        detail.onBackPressed();
        returnResult(activity, open, detail);
        Host.waitFor(() -> text(row(0, post.getDescription()), R.id.tvLastComment).equals(me.getUsername() + " count me in"));
    }

    @Test
    public void olderCommentsPageOfSeveralIsAddedRowByRow() {
        User poster = Accounts.complete("Poster");
        User fan = Accounts.complete("Fan");
        Post post = post(poster, "so much to say " + System.nanoTime(), 1);
        // Thirteen comments make a first page of 10 and an older page of 3.
        for (int i = 1; i <= 13; i++) {
            comment(fan, post, "comment " + i);
        }
        signIn(Accounts.complete("Me"));
        openBuzz();
        row(0, post.getDescription()).findViewById(R.id.mComment).performClick();
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView comments = detail.findViewById(R.id.recyclerView);
        AdapterComment adapter = (AdapterComment) comments.getAdapter();
        Host.waitFor(() -> adapter.getItemCount() == 10 && !adapter.isLoading());
        int[] rows = Host.notifiedRows(adapter);

        Host.waitFor(() -> {
            // Scrolls only while the older page is missing, so the list is not moved after the 3
            // rows arrive.
            if (adapter.getItemCount() == 10) comments.scrollBy(0, -10000);
            return adapter.getItemCount() == 13 && !adapter.isLoading();
        });
        // The first value Host.notifiedRows recorded must be 13, the count once the older page is
        // in.
        assertEquals(13, rows[0]);
    }

    /**
     * Activity overload of text(View, int), for views looked up on a whole screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a comments request for one page of a post's comments; page is a string such as "1".
     */
    private static GetPostsRequest pageOf(User user, Post post, String page) {
        GetPostsRequest request = GetPostsRequest.getComments(user.getAccessToken(), post.getId().toString());
        request.setPage(page);
        return request;
    }

    @Test
    public void likersListOpensTheirProfiles() {
        User poster = Accounts.complete("Poster");
        User ann = Accounts.complete("Ann");
        User bob = Accounts.complete("Bob");
        Post post = post(poster, "who likes this " + System.nanoTime(), 1);
        // Ann likes first and Bob second. The line names the latest liker, Bob, and counts the
        // rest as " and 1 others".
        like(ann, post);
        like(bob, post);
        signIn(Accounts.complete("Me"));
        openBuzz();

        TextView likes = row(0, post.getDescription()).findViewById(R.id.tvLikedBy);
        assertEquals(" Liked by " + bob.getUsername() + " and 1 others", likes.getText().toString());
        clickSpan(likes, "1 others");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsersLikesActivity.class.getName(), open.getComponent().getClassName());
        UsersLikesActivity likers = Robolectric.buildActivity(UsersLikesActivity.class, open).setup().get();
        RecyclerView list = likers.findViewById(R.id.recyclerView);
        // Waits until both holders exist. The list runs newest liker first, so Bob is at 0 and Ann
        // at 1.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(bob.getUsername(), text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tvName));
        assertEquals(ann.getUsername(), text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tvName));

        // Tapping a liker opens that member's profile with the id as a string "userId".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent profile = shadowOf(likers).getNextStartedActivity();
        assertEquals(ProfileVisitorActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ann.getId().toString(), profile.getStringExtra("userId"));
    }

    @Test
    public void likersPageOfSeveralIsAddedRowByRow() {
        Post post = post(Accounts.complete("Poster"), "liked a lot " + System.nanoTime(), 1);
        // Twenty-two likers make a first page of 20 and a second page of 2.
        for (int i = 0; i < 22; i++) {
            like(Accounts.register("Liker"), post);
        }
        signIn(Accounts.complete("Me"));
        UsersLikesActivity likers = Robolectric.buildActivity(UsersLikesActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UsersLikesActivity.class).putExtra("postId", post.getId().toString())).setup().get();
        RecyclerView list = likers.findViewById(R.id.recyclerView);
        AdapterUsers adapter = (AdapterUsers) list.getAdapter();
        Host.waitFor(() -> adapter.getItemCount() == 20 && !adapter.isLoading());
        int[] rows = Host.notifiedRows(adapter);

        Host.waitFor(() -> {
            // Scrolls down only until the second page starts to arrive.
            if (adapter.getItemCount() == 20) list.scrollBy(0, 100000);
            return adapter.getItemCount() == 22 && !adapter.isLoading();
        });
        // As with comments, the first recorded value must be the full count, 22.
        assertEquals(22, rows[0]);
    }

    @Test
    public void likeOrPassFromPosterCommenterOrLikerProfileIsSentWithNoAddressFound() {
        User poster = Accounts.complete("Poster");
        User fan = Accounts.complete("Fan");
        User liker = Accounts.complete("Liker");
        Post post = post(poster, "rate us " + System.nanoTime(), 1);
        comment(fan, post, "rate me too");
        like(liker, post);
        // Other likes after Liker, so the line names Other. Liker is left behind the "1 others"
        // link, at list position 1.
        like(Accounts.complete("Other"), post);
        User me = signIn(Accounts.complete("Me"));
        // The poster liked me first, so my like is a match: the dialog offers the VIP screen to a non-VIP.
        MatchService.getClient().addMatch(new AddMatchRequest(poster.getAccessToken(), me.getId().toString(), "true")).blockingFirst();
        // Registers a 500 ms duration and zero preparation delay for this app resource URI so a
        // ShadowMediaPlayer given it can load it.
        Uri sound = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/2131755008");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        openBuzz();

        // From the feed: the poster's picture.
        row(0, post.getDescription()).findViewById(R.id.ivProfile).performClick();
        // The row's profile picture opens the poster's profile.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(poster.getId().toString(), open.getStringExtra("userId"));
        // The like on the profile returns to the feed. Because the poster liked me first, the
        // match dialog follows.
        returnResult(activity, open, rate(open, R.id.mHeart));
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(MatchDialogFragment.getTagXml()) != null);
        MatchDialogFragment dialog = (MatchDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MatchDialogFragment.getTagXml());
        Host.waitFor(() -> dialog.getView() != null);
        assertEquals(poster.getUsername(), text(dialog.getView(), R.id.tvName));
        // For a non-VIP the dialog's button opens the VIP dialog and starts no activity.
        dialog.getView().findViewById(R.id.btn).performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("layout_dialog_vip_feature") != null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // From a comment: the commenter's picture, then pass.
        row(0, post.getDescription()).findViewById(R.id.mComment).performClick();
        Intent openDetail = shadowOf(activity).getNextStartedActivity();
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, openDetail).setup().get();
        RecyclerView comments = detail.findViewById(R.id.recyclerView);
        Host.waitFor(() -> comments.findViewHolderForAdapterPosition(0) != null
                && comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivProfile) != null);
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivProfile).performClick();
        Intent openFan = shadowOf(detail).getNextStartedActivity();
        assertEquals(fan.getId().toString(), openFan.getStringExtra("userId"));
        // Pass on the commenter's profile; the result goes back to the detail screen that opened
        // it.
        returnResult(detail, openFan, rate(openFan, R.id.mCancel));
        // Waits until the pass is stored before probing it.
        waitForRating(me, fan);
        assertFalse(likedBy(me, fan));

        // From the likers: like.
        clickSpan(row(0, post.getDescription()).findViewById(R.id.tvLikedBy), "1 others");
        Intent openLikers = shadowOf(activity).getNextStartedActivity();
        UsersLikesActivity likers = Robolectric.buildActivity(UsersLikesActivity.class, openLikers).setup().get();
        RecyclerView list = likers.findViewById(R.id.recyclerView);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        // Position 1 is Liker, since Other liked later and is listed first.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent openLiker = shadowOf(likers).getNextStartedActivity();
        assertEquals(liker.getId().toString(), openLiker.getStringExtra("userId"));
        returnResult(likers, openLiker, rate(openLiker, R.id.mHeart));
        // The likers screen shows the success message, and the liker's like of me now makes a
        // coincidence.
        Host.waitFor(() -> Host.screenText(likers).contains(likers.getString(R.string.successs_add_match)));
        assertTrue(likedBy(me, liker));
    }

    /** Picks a photo source in the dialog, hands back what that source gives, then crops it. */
    private static void addPhoto(NewPostActivity screen, int option, Intent sourceResult) {
        crop(screen, pickPhoto(screen, option, sourceResult));
    }

    /** Picks a photo source in the dialog and hands back what that source gives; returns the crop screen's intent. */
    private static Intent pickPhoto(NewPostActivity screen, int option, Intent sourceResult) {
        // The last item in the photo list is the one tapped to add a photo; it opens the source
        // choice dialog.
        RecyclerView photos = screen.findViewById(R.id.recyclerView);
        int count = photos.getAdapter().getItemCount();
        Host.waitFor(() -> photos.findViewHolderForAdapterPosition(count - 1) != null);
        photos.findViewHolderForAdapterPosition(count - 1).itemView.performClick();
        Host.waitFor(() -> {
            // Waits until the dialog exists, has its view and has laid out the row for the chosen
            // option.
            Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag(OneOptionDialog.getTagXml());
            return dialog != null && dialog.getView() != null && ((RecyclerView) dialog.getView().findViewById(R.id.recyclerView))
                    .findViewHolderForAdapterPosition(option) != null;
        });
        ((RecyclerView) screen.getSupportFragmentManager().findFragmentByTag(OneOptionDialog.getTagXml()).getView()
                .findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(option).itemView.performClick();
        Intent source = shadowOf(screen).getNextStartedActivity();
        // Answers the source screen's intent with RESULT_OK and the given result; the screen must
        // then start the crop screen.
        shadowOf(screen).receiveResult(source, Activity.RESULT_OK, sourceResult);
        Host.waitFor(() -> true);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        // Whatever the option, the chosen photo goes on to UCropActivity.
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    /** The crop screen writes its output and hands it back. */
    private static void crop(NewPostActivity screen, Intent crop) {
        RecyclerView photos = screen.findViewById(R.id.recyclerView);
        int count = photos.getAdapter().getItemCount();
        // UCrop's output URI names where the cropped image goes. The test writes a few bytes to
        // that file path and returns the URI as the crop result.
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // One more item in the photo list means the cropped photo was added.
        Host.waitFor(() -> photos.getAdapter().getItemCount() == count + 1);
    }

    @Test
    public void newPostTakesPhotosChecksTextAndHeadsTheFeed() {
        User me = signIn(Accounts.complete("Me"));
        // Storage and camera permissions are granted up front so no permission request interrupts
        // the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so an image-capture intent resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registers MediaStoreStandIn under its authority so the content URIs from
        // MediaStoreStandIn.uri can be opened.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        openBuzz();
        Host.waitFor(() -> !((AdapterPost) feed().getAdapter()).isLoading());

        // The add menu item opens the new post screen.
        shadowOf(activity).clickMenuItem(R.id.mAdd);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPostActivity.class.getName(), open.getComponent().getClassName());
        NewPostActivity screen = Robolectric.buildActivity(NewPostActivity.class, open).setup().get();
        EditText text = screen.findViewById(R.id.etPost);

        screen.findViewById(R.id.mOption).performClick();
        // Posting with no photo is refused with this message.
        Host.waitFor(() -> Host.screenText(screen).contains("You need a photo to post."));

        // Options 0, 1 and 2 hand back a picture file under CameraActivity.PICTURE_DATA, an 8x8
        // bitmap under "data", and a content URI as the intent data.
        addPhoto(screen, 0, new Intent().putExtra(CameraActivity.PICTURE_DATA, picture()));
        addPhoto(screen, 1, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        addPhoto(screen, 2, new Intent().setData(MediaStoreStandIn.uri(picture())));
        RecyclerView photos = screen.findViewById(R.id.recyclerView);
        // Three photos plus the add item make 4. Removing the first photo leaves 3 items, that is
        // 2 photos.
        assertEquals(4, photos.getAdapter().getItemCount());
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mClose).performClick();
        Host.waitFor(() -> photos.getAdapter().getItemCount() == 3);

        screen.findViewById(R.id.mOption).performClick();
        // Empty text is refused, with alert_empty_field set as the field's error.
        assertEquals(screen.getString(R.string.alert_empty_field), text.getError().toString());
        text.setText("add me on instagram");
        screen.findViewById(R.id.mOption).performClick();
        // Text containing a word the app restricts is refused with text_restricted_words.
        assertEquals(screen.getString(R.string.text_restricted_words), text.getError().toString());

        // Letters only: a non-VIP's text with 8 digits or more is refused as a phone number.
        String description = "Sunny day " + Long.toString(System.nanoTime()).chars()
                .mapToObj(c -> String.valueOf((char) ('a' + c - '0'))).collect(java.util.stream.Collectors.joining());
        // Each digit of nanoTime becomes a letter, '0' as 'a' through '9' as 'j'. For example,
        // 1203 gives "bcad", which keeps the text unique and free of digits.
        text.setText(description);
        screen.findViewById(R.id.mOption).performClick();
        Host.waitFor(screen::isFinishing);
        // The screen's result carries the created post as "newPost".
        Post created = shadowOf(screen).getResultIntent().getParcelableExtra("newPost");
        assertEquals(description, created.getDescription());
        // Two photos were posted, so img2 is set and img3 is empty.
        assertTrue(onServer(me, created).getImg2() != null && onServer(me, created).getImg3() == null);
        // Handing the result to the feed puts the new post at the top with its 2 photo pages.
        returnResult(activity, open, screen);
        View top = row(0, description);
        assertEquals(2, ((ViewPager) top.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void photoCroppedWhileTheScreenWasRecreatedIsPosted() {
        User me = signIn(Accounts.complete("Me"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        ActivityController<NewPostActivity> controller = Robolectric.buildActivity(NewPostActivity.class).setup();
        // Picks the gallery option and keeps the crop intent for use after recreation.
        Intent crop = pickPhoto(controller.get(), 2, new Intent().setData(MediaStoreStandIn.uri(picture())));

        // The system recreates the screen while the crop screen is open.
        controller.recreate();
        // The new instance must accept the crop result meant for the old one; crop() waits for
        // this instance's own list to grow by one.
        NewPostActivity screen = controller.get();
        crop(screen, crop);
        ((EditText) screen.findViewById(R.id.etPost)).setText("Cropped after a turn");
        screen.findViewById(R.id.mOption).performClick();
        Host.waitFor(screen::isFinishing);
        Post created = shadowOf(screen).getResultIntent().getParcelableExtra("newPost");
        // The single photo survived the recreation: img1 is set and img2 is empty.
        assertTrue(onServer(me, created).getImg1() != null && onServer(me, created).getImg2() == null);
    }

    @Test
    public void deleteMyPostAfterConfirming() {
        User me = signIn(Accounts.complete("Me"));
        // The older post is made first, so it becomes row 0 once the newer one is gone.
        Post older = post(me, "keep me " + System.nanoTime(), 1);
        Post post = post(me, "delete me " + System.nanoTime(), 1);
        openBuzz();

        View row = row(0, post.getDescription());
        // On my own post the options button is hidden and delete is offered.
        assertEquals(View.GONE, row.findViewById(R.id.mOption).getVisibility());
        row.findViewById(R.id.mDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with the dialog's positive button sends the delete.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Row 0 now shows the older post, and the server no longer returns the deleted one.
        row(0, older.getDescription());
        assertNull(onServer(me, post));
    }
}
