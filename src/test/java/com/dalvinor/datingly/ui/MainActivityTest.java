/*
 * Checks how MainActivity reacts to notification extras, along with push-token registration, a
 * lapsed VIP whose requests fail, the rating prompt shown after tab changes, and two screens that
 * only need to open. open builds the activity with the given extras and waits until a fragment
 * fills fragmentPlace or the no-VIP panel shows, after which the tests assert on started intents
 * and visible views. post uploads a real image post as multipart and is shared with AnalyticsTest.
 * tearDown resets the fake billing after each test.
 */
package com.dalvinor.datingly.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.billingclient.api.Billing;
import com.android.billingclient.api.BillingClient;
import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.NativeAdsActivity;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.Post;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.CommentRequest;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.requests.GetProfileRequest;
import com.dalvinor.datingly.data.remote.requests.LogoutRequest;
import com.dalvinor.datingly.data.remote.services.MultimediaBService;
import com.dalvinor.datingly.data.remote.services.auth.AuthService;
import com.dalvinor.datingly.data.remote.services.post.PostService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.buzz.BuzzFragment;
import com.dalvinor.datingly.ui.buzz.PostDetailActivity;
import com.dalvinor.datingly.ui.dialogs.RateDialogFragment;
import com.dalvinor.datingly.ui.messenger.MessengerFragment;
import com.dalvinor.datingly.ui.profile.ConnectionsActivity;
import com.dalvinor.datingly.ui.profile.MapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Billing.unpaid();
    }

    /** MainActivity opened by a notification tap with these extras, once billing has answered. */
    private MainActivity open(Intent intent) {
        // setClass makes the extras-only intent explicit for MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup().get();
        Host.waitFor(() -> shown(main) != null || main.findViewById(R.id.layoutNoVip).getVisibility() == View.VISIBLE);
        return main;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace);
    }

    /**
     * Sends the access token and description as text parts and the decoded PNG as part "img_1",
     * blocking until the server returns the new Post.
     */
    static Post post(User user, String description) {
        byte[] png = Base64.getDecoder().decode(Accounts.PICTURE.substring(Accounts.PICTURE.indexOf(',') + 1));
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("access_token", RequestBody.create(MediaType.parse("text/plain"), user.getAccessToken()));
        params.put("description", RequestBody.create(MediaType.parse("text/plain"), description));
        MultipartBody.Part image = MultipartBody.Part.createFormData("img_1", "a.png",
                RequestBody.create(MediaType.parse("image/png"), png));
        return MultimediaBService.MultimediaService.getClient().addPost(params, new MultipartBody.Part[]{image}).blockingGet();
    }

    @Test
    public void serviceNotificationOpensItsUrlAndBuzz() {
        Accounts.signIn(app, Accounts.complete("Nora"));
        MainActivity main = open(new Intent().putExtra("notification_type", "news").putExtra("url", "example.com/news"));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://example.com/news"), web.getData());
        assertTrue(shown(main) instanceof BuzzFragment);
    }

    @Test
    public void trayNotificationTypePicksTheScreen() {
        User me = Accounts.signIn(app, Accounts.complete("Tina"));
        User other = Accounts.complete("Theo");

        // A url that already has a scheme is opened unchanged.
        MainActivity link = open(new Intent().putExtra("type", "link").putExtra("url", "https://example.com/a"));
        assertEquals(Uri.parse("https://example.com/a"), shadowOf(link).getNextStartedActivity().getData());
        assertTrue(shown(link) instanceof BuzzFragment);

        // a comment opens the post's detail, which loads that post's comments
        Post post = post(me, "my post");
        // The comment comes from another account, so the post detail has this text to show.
        PostService.getClient().addComment(new CommentRequest(other.getAccessToken(), post.getId().toString(), "Nice one"))
                .blockingFirst();
        MainActivity comment = open(new Intent().putExtra("type", "comment").putExtra("post_id", post.getId().toString()));
        Intent detailIntent = shadowOf(comment).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertTrue(shown(comment) instanceof BuzzFragment);
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, detailIntent).setup().get();
        Host.waitFor(() -> Host.screenText(detail).contains("Nice one"));

        MainActivity match = open(new Intent().putExtra("type", "match"));
        assertEquals(ConnectionsActivity.class.getName(), shadowOf(match).getNextStartedActivity().getComponent().getClassName());

        // A like notification starts nothing and leaves Buzz shown.
        MainActivity like = open(new Intent().putExtra("type", "like"));
        assertNull(shadowOf(like).getNextStartedActivity());
        assertTrue(shown(like) instanceof BuzzFragment);

        // a message needs VIP: without it the panel shows (tapped while the app is open)
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity message = running.get();
        Host.waitFor(() -> shown(message) instanceof BuzzFragment);
        // Lets delayed startup work finish before the new intent arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        running.newIntent(new Intent(app, MainActivity.class).putExtra("type", "message"));
        // A condition that is true at once; this relies on Host.waitFor running queued work before
        // it checks.
        Host.waitFor(() -> true);
        assertEquals(View.VISIBLE, message.findViewById(R.id.layoutNoVip).getVisibility());
        // The Messenger tab is selected even though the panel stands in for its content.
        assertEquals(R.id.mMessenger, ((BottomNavigationView) message.findViewById(R.id.bottomNavigation)).getSelectedItemId());
    }

    @Test
    public void messageNotificationWithoutVipShowsThePanelOnAColdStart() {
        Accounts.signIn(app, Accounts.complete("Mona"));
        MainActivity main = open(new Intent().putExtra("type", "message"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutNoVip).getVisibility());
        assertEquals(R.id.mMessenger, ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).getSelectedItemId());
    }

    @Test
    public void openingRegistersThePushToken() {
        User me = Accounts.signIn(app, Accounts.complete("Pia"));
        open(new Intent());
        // Polls the server profile until the device token the app registered is stored.
        Host.waitFor(() -> "local-device-token".equals(UserService.getClient()
                .getProfile(new GetProfileRequest(me.getAccessToken())).blockingGet().getDeviceToken()));
    }

    @Test
    public void failingToClearALapsedVipIsHandled() {
        User me = Accounts.complete("Lara");
        // A VIP end date in the past makes the account lapsed.
        me = new User(UserService.getClient().editUser(new EditUserRequest(me.getAccessToken()).setVipEndTime("2020-01-01")).blockingGet());
        // The session ends on the server while the app still holds the token, so its requests are
        // rejected.
        AuthService.getClient().logout(new LogoutRequest(me.getAccessToken())).blockingGet();
        Accounts.signIn(app, me);
        open(new Intent());
        // the badge request and the clearing of the lapsed VIP end both fail (signed out) and are logged
        Host.waitFor(() -> ShadowLog.getLogsForTag("MainActivity").size() >= 2);
    }

    @Test
    public void messageNotificationOpensMessengerForVip() {
        Accounts.signIn(app, Accounts.complete("Vicky"));
        Billing.paid("vip_for_lifetime", BillingClient.SkuType.INAPP);
        MainActivity main = open(new Intent().putExtra("type", "message"));
        Host.waitFor(() -> shown(main) instanceof MessengerFragment);
        assertEquals(View.GONE, main.findViewById(R.id.layoutNoVip).getVisibility());
    }

    /**
     * The rating dialog is looked up by the tag "dialog_fragment_match".
     */
    private static RateDialogFragment rateDialog(MainActivity main) {
        return (RateDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_fragment_match");
    }

    /**
     * Alternates between two tabs, counting each setSelectedItemId call as one change; waitFor
     * then lets the queued work run.
     */
    private static void changeTabs(MainActivity main, int times) {
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigation);
        int[] tabs = {R.id.mStumble, R.id.mGroup};
        for (int i = 0; i < times; i++) {
            nav.setSelectedItemId(tabs[i % 2]);
        }
        Host.waitFor(() -> true);
    }

    @Test
    public void everyFortyFifthTabChangeAsksForARating() {
        Accounts.signIn(app, Accounts.complete("Rita"));
        MainActivity main = open(new Intent());
        // opening selected Buzz once
        changeTabs(main, 43);
        // With the one selection made on opening, 43 more make 44 changes: one short.
        assertNull(rateDialog(main));
        changeTabs(main, 1);
        assertNotNull(rateDialog(main));

        // skip closes it
        rateDialog(main).getView().findViewById(R.id.tvSkip).performClick();
        Host.waitFor(() -> rateDialog(main) == null);

        // the next one comes 45 changes later; rate opens the store app
        changeTabs(main, 44);
        assertNull(rateDialog(main));
        changeTabs(main, 1);
        rateDialog(main).getView().findViewById(R.id.btn).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The store intent carries this app's package name.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());

        // without a store app it falls back to the web page
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        rateDialog(main).getView().findViewById(R.id.btn).performClick();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void rateDialogLeftOpenOnRecreationCloses() {
        Accounts.signIn(app, Accounts.complete("Rory"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> shown(main.get()) instanceof BuzzFragment);
        // Opening plus 44 changes makes 45, so the dialog is up before recreation.
        changeTabs(main.get(), 44);
        assertNotNull(rateDialog(main.get()));
        // Recreated with the screen, it has lost its listener: it closes.
        main.recreate();
        Host.waitFor(() -> rateDialog(main.get()) == null);
    }

    @Test
    public void nativeAdsAndMapScreensOpen() {
        // Both screens are built without extras and are only checked for not finishing straight
        // away.
        Activity ads = Robolectric.buildActivity(NativeAdsActivity.class).setup().get();
        assertTrue(!ads.isFinishing());
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertNotNull(map.findViewById(android.R.id.content));
        assertTrue(!map.isFinishing());
    }
}
