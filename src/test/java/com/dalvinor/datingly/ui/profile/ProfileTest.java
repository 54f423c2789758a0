/*
 * Robolectric tests of the profile tab, the visitors/likes/matches lists and the blocked-members
 * screen. Each test creates accounts on the server and seeds activity between them with the static
 * helpers (visit, like, post, block), which call the remote services and block until they answer.
 * It then signs one user in and drives the real activities. The private helpers open a
 * ConnectionsActivity on a chosen list, read the names in its rows and tap a row. Server state is
 * built before the UI opens; the profile-refresh test is the exception, as it changes that state
 * while the view is detached.
 */
package com.dalvinor.datingly.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.Post;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.AddMatchRequest;
import com.dalvinor.datingly.data.remote.requests.AddReportRequest;
import com.dalvinor.datingly.data.remote.requests.DeleteUserRequest;
import com.dalvinor.datingly.data.remote.requests.GetProfileRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.requests.LikeDislikePostRequest;
import com.dalvinor.datingly.data.remote.services.MultimediaBService;
import com.dalvinor.datingly.data.remote.services.match.MatchService;
import com.dalvinor.datingly.data.remote.services.post.PostService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.MainActivity;
import com.dalvinor.datingly.ui.PreviewImageActivity;
import com.dalvinor.datingly.ui.buzz.BuzzFragment;
import com.dalvinor.datingly.ui.camera.CameraActivity;
import com.dalvinor.datingly.ui.dialogs.VipFeatureDialog;
import com.dalvinor.datingly.ui.messenger.ChatMessengerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GeocoderShadow makes every Geocoder the app creates return the single place set through answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class ProfileTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a positive match request from one user to the other; calling it in both directions
     * makes the two a match.
     */
    static void like(User from, User to) {
        MatchService.getClient().addMatch(new AddMatchRequest(from.getAccessToken(), to.getId().toString(), "true"))
                .blockingFirst();
    }

    /**
     * Fetches one user by id while signed in as another; the tests rely on this look-up being
     * counted as a visit.
     */
    static void visit(User from, User to) {
        UserService.getClient().getUsers(GetUsersRequest.getUserById(from.getAccessToken(), to.getId().toString()))
                .blockingFirst();
    }

    /**
     * Uploads a post made of a text access_token part and one PNG part named img_1, then blocks
     * for the Post the server returns.
     */
    static Post post(User user) {
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("access_token", RequestBody.create(MediaType.parse("text/plain"), user.getAccessToken()));
        MultipartBody.Part image = MultipartBody.Part.createFormData("img_1", "a.png",
                RequestBody.create(MediaType.parse("image/png"), pictureBytes()));
        return MultimediaBService.MultimediaService.getClient().addPost(params, new MultipartBody.Part[]{image}).blockingGet();
    }

    static byte[] pictureBytes() {
        // Everything up to and including the first comma of Accounts.PICTURE is dropped before
        // base64 decoding, as with a data-URI prefix. With no comma, indexOf gives -1 and the
        // whole string is decoded.
        return Base64.getDecoder().decode(Accounts.PICTURE.substring(Accounts.PICTURE.indexOf(',') + 1));
    }

    /** A picture file as the camera leaves it. */
    static File pictureFile() {
        try {
            File file = File.createTempFile("selfie", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(pictureBytes());
            }
            return file;
        } catch (IOException e) {
            // The checked IOException is rethrown as an AssertionError, so the caller fails the
            // test without declaring it.
            throw new AssertionError(e);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileTabShowsMyProfileCountsAndChangesThePicture() {
        User me = Accounts.complete("Mia");
        User visitor = Accounts.complete("Vic");
        User liker = Accounts.complete("Lee");
        User match = Accounts.complete("Max");
        // Seeds exactly one visitor, one like on my post and one mutual like, so each counter on
        // the profile tab should read 1.
        visit(visitor, me);
        Post mine = post(me);
        PostService.getClient().likePost(new LikeDislikePostRequest(liker.getAccessToken(), mine.getId().toString()))
                .blockingFirst();
        like(me, match);
        like(match, me);
        Accounts.signIn(app, me);
        // The location line is expected to begin with this locality.
        GeocoderShadow.answer("New York");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits for Buzz, the first tab, before switching, so the tab change isn't raced
        // by the initial fragment.
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace) instanceof BuzzFragment);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.mProfile);
        // tvNumVisitors is null until the profile fragment's view exists. The wait also covers the
        // match count and the geocoded location, which arrive asynchronously.
        Host.waitFor(() -> main.findViewById(R.id.tvNumVisitors) != null && "1".equals(text(main, R.id.tvNumMatches))
                && text(main, R.id.tvLocation).startsWith("New York"));
        assertEquals("1", text(main, R.id.tvNumVisitors));
        assertEquals("1", text(main, R.id.tvNumLikes));
        assertEquals(me.getName(), text(main, R.id.tvName));

        main.findViewById(R.id.ivProfile).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(me.getProfilePicture(), preview.getStringArrayListExtra("stringImages").get(0));

        // The add-photo button opens the in-app camera and asks for a face to be present.
        main.findViewById(R.id.ivAddPhoto).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("necessaryFace", false));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra(CameraActivity.PICTURE_DATA, pictureFile()));
        // The user object still holds the picture from account creation, so the stored user
        // differing from it shows the upload has been saved.
        Host.waitFor(() -> !me.getProfilePicture().equals(SharedPreferencesManager.getUser(app).getProfilePicture()));
        // The stored picture must equal the one the server now reports for this user.
        String picture = UserService.getClient().getProfile(new GetProfileRequest(me.getAccessToken())).blockingGet()
                .getProfilePicture();
        assertEquals(picture, SharedPreferencesManager.getUser(app).getProfilePicture());
    }

    @Test
    public void profileTabRefreshesWhenItsViewIsBuiltAgain() {
        User me = Accounts.complete("Pia");
        User visitor = Accounts.complete("Val");
        Accounts.signIn(app, me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace) instanceof BuzzFragment);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.mProfile);
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace) instanceof ProfileFragment
                && main.findViewById(R.id.tvNumVisitors) != null);
        Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace);

        // the view goes down and comes back, as after leaving it for the back stack
        main.getSupportFragmentManager().beginTransaction().detach(profile).commitNow();
        // The visit happens while the view is detached, so the count of 1 can only appear if the
        // fragment reloads when its view is rebuilt.
        visit(visitor, me);
        main.getSupportFragmentManager().beginTransaction().attach(profile).commitNow();
        Host.waitFor(() -> "1".equals(text(main, R.id.tvNumVisitors)));
        // The refreshed count is also written back to the stored user.
        assertEquals(Integer.valueOf(1), SharedPreferencesManager.getUser(app).getVisitorsQty());
    }

    @Test
    public void connectionsListVisitorsLikesAndMatchesAndGateTheChat() {
        User me = Accounts.complete("Ann");
        User visitor = Accounts.complete("Vera");
        User match = Accounts.complete("Mark");
        User liker = Accounts.complete("Lou");
        visit(visitor, me);
        like(me, match);
        like(match, me);
        Post mine = post(me);
        PostService.getClient().likePost(new LikeDislikePostRequest(liker.getAccessToken(), mine.getId().toString()))
                .blockingFirst();
        Accounts.signIn(app, me);

        // Each list is chosen by the extra passed to open. A null extra gives the matches list,
        // whose title is checked below.
        assertEquals(Collections.singletonList(visitor.getUsername()), names(open("getVisitors")));
        assertEquals(Collections.singletonList(liker.getUsername()), names(open("getLikes")));
        ConnectionsActivity matches = open(null);
        assertEquals(Collections.singletonList(match.getUsername()), names(matches));
        assertEquals(app.getString(R.string.matches), text(matches, R.id.mTitle));

        // not VIP: the VIP dialog
        clickRow(matches, 0);
        // The VIP dialog is looked up by its fragment tag.
        assertNotNull(matches.getSupportFragmentManager().findFragmentByTag("layout_dialog_vip_feature"));
        assertTrue(matches.getSupportFragmentManager().findFragmentByTag("layout_dialog_vip_feature") instanceof VipFeatureDialog);

        // VIP: the chat with that member
        SharedPreferencesManager.setIsVip(app, true);
        // A new activity is opened after the VIP flag is set, this time naming the matches list
        // explicitly.
        ConnectionsActivity vip = open("getMatches");
        clickRow(vip, 0);
        Intent chat = shadowOf(vip).getNextStartedActivity();
        assertEquals(ChatMessengerActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the matched member's id and username.
        assertEquals(match.getId().toString(), chat.getStringExtra("conversationUserId"));
        assertEquals(match.getUsername(), chat.getStringExtra("receiverName"));
    }

    @Test
    public void connectionsLoadTheNextPageOnScroll() {
        User me = Accounts.complete("Pam");
        List<String> expected = new ArrayList<>();
        // 21 visitors are registered, and each is inserted at the front of the expected list, so
        // the list ends up newest first.
        for (int i = 0; i < 21; i++) {
            User visitor = Accounts.register("Page");
            visit(visitor, me);
            expected.add(0, visitor.getUsername());
        }
        Accounts.signIn(app, me);
        ConnectionsActivity visitors = open("getVisitors");
        // names lays the list out 100000 px tall so every loaded row is bound; the wait holds
        // until all 21 visitors are shown.
        Host.waitFor(() -> names(visitors).size() == 21);
        assertEquals(expected, names(visitors));
    }

    @Test
    public void blockedMembersUnblockBySwipeAndKeepTheRowOnFailure() {
        User me = Accounts.complete("Bea");
        User pest = Accounts.complete("Pest");
        User gone = Accounts.complete("Gone");
        block(me, pest);
        block(me, gone);
        Accounts.signIn(app, me);
        BlockedMembersActivity blocked = Robolectric.buildActivity(BlockedMembersActivity.class).setup().get();
        RecyclerView list = blocked.findViewById(R.id.recyclerView);
        // Both blocks must have loaded before swiping.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // newest block first: Gone, then Pest
        blocked.onSwiped(list.findViewHolderForAdapterPosition(1), 0, 1);
        Host.waitFor(() -> blockedIds(me).equals(Collections.singletonList(gone.getId())));
        assertEquals(1, list.getAdapter().getItemCount());

        // the server refuses (the member is gone): the row comes back
        UserService.getClient().deleteUser(new DeleteUserRequest(gone.getAccessToken())).blockingGet();
        // The row leaves the list at once, before the server answers. It returns once the refused
        // unblock comes back.
        blocked.onSwiped(list.findViewHolderForAdapterPosition(0), 0, 0);
        assertEquals(0, list.getAdapter().getItemCount());
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    /**
     * A report with the block flag set adds the target to the sender's blocked members.
     */
    static void block(User from, User to) {
        UserService.getClient().addReport(AddReportRequest.block(from.getAccessToken(), to.getId().toString(), true))
                .blockingGet();
    }

    /**
     * Collects the ids from the first emission of the server's blocked-members list, in server
     * order.
     */
    static List<Integer> blockedIds(User user) {
        List<Integer> ids = new ArrayList<>();
        for (com.dalvinor.datingly.data.remote.responses.UserResponse u : UserService.getClient()
                .getGroupMembers(GetUsersRequest.getBlockedMembers(user.getAccessToken())).blockingFirst()) {
            ids.add(u.getId());
        }
        return ids;
    }

    /**
     * The list name goes in the "getUsers..." extra; with null the extra is left out. The method
     * returns only once the adapter reports it is no longer loading.
     */
    private ConnectionsActivity open(String list) {
        Intent intent = new Intent(app, ConnectionsActivity.class);
        if (list != null) {
            intent.putExtra("getUsers...", list);
        }
        ConnectionsActivity activity = Robolectric.buildActivity(ConnectionsActivity.class, intent).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recyclerView);
        Host.waitFor(() -> !((com.dalvinor.datingly.adapters.AdapterUsers) recycler.getAdapter()).isLoading());
        return activity;
    }

    /**
     * The list is measured and laid out 1080 by 100000 px so every loaded row becomes a child.
     * Names are read in child order, and rows without a tvName view are skipped.
     */
    private static List<String> names(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * findViewHolderForAdapterPosition only finds rows already laid out. Idling the main looper
     * lets work posted by the click run before the caller asserts.
     */
    private static void clickRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
