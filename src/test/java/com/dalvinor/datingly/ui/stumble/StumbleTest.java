/*
 * Exercises the swipe deck of candidate cards inside the main screen under Robolectric. It runs
 * against a started backend, with lifetime VIP marked owned so the tab opens. setUp creates a tag
 * unique to the test, and candidate and signInMe give every user in the test that tag alone, which
 * keeps other users on the server out of the deck. A test creates its candidates first and signs
 * in last, then calls openStumble, which also sets the activity field that shown, matchDialog and
 * the screen checks read. Swipes finish in the background, so tests wait on server state through
 * waitForRating and likedBy, on logs or on the placeholder. Some hold the geocoder shadow to force
 * an order between two swipes.
 */
package com.dalvinor.datingly.ui.stumble;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.Billing;
import com.android.billingclient.api.BillingClient;
import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.Tag;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.requests.TagsRequest;
import com.dalvinor.datingly.data.remote.services.tags.TagsService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;

import com.appyvet.materialrangebar.RangeBar;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.remote.requests.AddMatchRequest;
import com.dalvinor.datingly.data.remote.requests.DeleteUserRequest;
import com.dalvinor.datingly.data.remote.requests.GetProfileRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.responses.UserResponse;
import com.dalvinor.datingly.data.remote.services.match.MatchService;
import com.dalvinor.datingly.ui.ProfileVisitorActivity;
import com.dalvinor.datingly.ui.dialogs.MatchDialogFragment;
import com.dalvinor.datingly.ui.filterSumble.FilterStumbleActivity;
import com.dalvinor.datingly.adapters.AdapterStumble;
import com.dalvinor.datingly.ui.filterSumble.FilterStumbleAdapter;
import com.dalvinor.datingly.ui.messenger.ChatMessengerActivity;
import com.dalvinor.datingly.ui.profile.GeocoderShadow;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StumbleTest {

    /** A tag that only this test's users carry, so the deck holds this test's candidates alone. */
    private Tag tag;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The backend must be running before the tag service call below.
        Host.startBackend();
        // Lifetime VIP is marked owned so the main screen opens the stumble tab instead of the
        // no-VIP layout.
        Billing.paid("vip_for_lifetime", BillingClient.SkuType.INAPP);
        // The nanoTime suffix makes the tag name new on each run.
        tag = TagsService.getClient().createNewTag(TagsRequest.createNewTags(
                Collections.singletonList("stumble" + System.nanoTime()))).blockingGet().get(0);
    }

    @After
    public void tearDown() {
        Billing.unpaid();
    }

    /**
     * Replaces the user's tags on the server with the test tag alone and copies the server's
     * answer into the local user. Later requests that filter by me.getTags() depend on that copy.
     */
    private User withTag(User user) {
        List<Tag> tags = TagsService.getClient().setUserTags(TagsRequest.setUserTags(user.getAccessToken(),
                Collections.singletonList(tag.getId()))).blockingGet();
        user.setTags(tags);
        return user;
    }

    /** A woman (what Accounts.complete users seek) a few miles from them, with the test's tag. */
    private User candidate(String name) {
        User user = Accounts.complete(name);
        new User(UserService.getClient().editUser(new EditUserRequest(user.getAccessToken())
                .setGender("2").setLatitude("40.75").setLongitude("-74.0")).blockingGet());
        return withTag(user);
    }

    private User signInMe() {
        return Accounts.signIn(RuntimeEnvironment.getApplication(), withTag(Accounts.complete("Me")));
    }

    private StumbleFragment openStumble() {
        // Waits for the default fragment before switching tabs, then for the StumbleFragment's
        // view, since all deck lookups go through getView.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> shown() != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.mStumble);
        Host.waitFor(() -> shown() instanceof StumbleFragment && shown().getView() != null);
        return (StumbleFragment) shown();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace);
    }

    private RecyclerView deck(StumbleFragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Waits until the deck is visible and its first item is bound; position 0 is the card on top.
     */
    private View topCard(StumbleFragment fragment) {
        RecyclerView deck = deck(fragment);
        Host.waitFor(() -> deck.getVisibility() == View.VISIBLE && deck.findViewHolderForAdapterPosition(0) != null);
        return deck.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether the candidate's like of me now makes a coincidence, i.e. whether I liked the candidate. */
    private static boolean likedBy(User me, User candidate) {
        return likeBack(candidate, me);
    }

    private static boolean likeBack(User from, User to) {
        return MatchService.getClient().addMatch(new AddMatchRequest(from.getAccessToken(), to.getId().toString(), "true"))
                .blockingFirst().isCoincidence();
    }

    /** Waits until the server has the caller's rating of the user (a swipe's look-up and add_match run in the background). */
    private static void waitForRating(User me, User user) {
        // Asks for the users that me would be dealt, filtered by me's first tag. The wait ends
        // once the rated user is no longer among them. This needs me to carry a tag, which
        // signInMe gives.
        GetUsersRequest request = new GetUsersRequest(me.getAccessToken(), true)
                .setTags(Collections.singletonList(Integer.valueOf(me.getTags().get(0).getId())));
        Host.waitFor(() -> {
            for (UserResponse candidate : UserService.getClient().getUsers(request).blockingFirst()) {
                if (candidate.getId().equals(user.getId())) {
                    return false;
                }
            }
            return true;
        });
    }

    private void click(View card, int id) {
        card.findViewById(id).performClick();
        // The condition is always true, so the click is followed by one call of Host.waitFor that
        // waits on no state.
        Host.waitFor(() -> true);
    }

    /**
     * The no-cards layout is what the fragment shows once the deck has nothing left to deal.
     */
    private void waitForPlaceholder(StumbleFragment fragment) {
        Host.waitFor(() -> fragment.getView().findViewById(R.id.layoutNoCards).getVisibility() == View.VISIBLE);
    }

    @Test
    public void deckShowsCandidateCards() {
        User ann = candidate("Ann");
        candidate("Bea");
        signInMe();
        StumbleFragment fragment = openStumble();

        // Cards follow creation order, so Ann is on top. The age, gender label and distance come
        // from the profiles that Accounts.complete and candidate set up.
        View card = topCard(fragment);
        assertEquals(2, deck(fragment).getAdapter().getItemCount());
        assertEquals(ann.getUsername(), text(card, R.id.tvName));
        assertEquals("Age 36", text(card, R.id.tvAge));
        assertEquals("Woman", text(card, R.id.mGenderLabel));
        assertEquals("2.59 miles away", text(card, R.id.tvLocation));
        assertNotNull(((ImageView) card.findViewById(R.id.mImage)).getDrawable());
    }

    @Test
    public void deckOfANonSubscriberHasAnAdAfterTheFourthCandidate() {
        for (String name : new String[]{"Ann", "Bea", "Cat", "Dee"}) {
            candidate(name);
        }
        signInMe();
        RecyclerView deck = deck(openStumble());
        Host.waitFor(() -> deck.getAdapter().getItemCount() > 0);
        // Four candidates give five items, with the ad card at index 4, after the fourth
        // candidate.
        assertEquals(5, deck.getAdapter().getItemCount());
        assertEquals(AdapterStumble.AD_CARD, deck.getAdapter().getItemViewType(4));
    }

    @Test
    public void passAndLikeSendAddMatchAndEmptyDeckIsFetchedAgain() {
        User ann = candidate("Ann");
        User bea = candidate("Bea");
        User me = signInMe();
        StumbleFragment fragment = openStumble();

        // The pass on Ann is waited for on the server before the next card is read, so the deck
        // has moved on to Bea.
        click(topCard(fragment), R.id.mCancel);
        waitForRating(me, ann);
        View next = topCard(fragment);
        assertEquals(bea.getUsername(), text(next, R.id.tvName));
        click(next, R.id.mHeart);

        // After Bea there is nothing left to deal. The deck ends empty, and the placeholder shows
        // its message, a settings button and the invite button.
        waitForPlaceholder(fragment);
        assertEquals(0, deck(fragment).getAdapter().getItemCount());
        View page = fragment.getView();
        assertEquals(activity.getString(R.string.text_empty_stumble), text(page, R.id.tv_ph_message));
        assertEquals(activity.getString(R.string.change_search_settings), text(page, R.id.mSettings));
        assertEquals(View.VISIBLE, page.findViewById(R.id.mInviteFriends).getVisibility());
        // A like is stored as a true direction and a pass as a false one, which likedBy reads
        // back.
        assertTrue(likedBy(me, bea));
        assertFalse(likedBy(me, ann));
    }

    /** Runs the main looper one task at a time until the app has sent its like of the user; its answer is not taken yet. */
    private static void runUntilLikeSent(User user) {
        Host.waitFor(() -> {
            // Steps the main looper one task per check instead of letting it run freely. The wait
            // therefore stops right after the like goes out and before its answer is handled.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // ShadowLog keeps the app's Log calls. The ADD_MATCH entry with direction true and the
            // user's name marks the request as sent.
            return ShadowLog.getLogsForTag("ADD_MATCH").stream()
                    .anyMatch(log -> log.msg.equals("Direction true\nusername: " + user.getUsername()));
        });
    }

    @Test
    @Config(shadows = GeocoderShadow.class)
    public void lastCardPassedWhileAnEarlierLikeIsAnsweredIsNotDealtAgain() {
        User ann = candidate("Ann");
        User bea = candidate("Bea");
        User me = signInMe();
        StumbleFragment fragment = openStumble();
        View annCard = topCard(fragment);
        // Bea's card, bound at position 1, is taken before any swipe so it can be clicked while
        // Ann's like is still in flight.
        View beaCard = deck(fragment).findViewHolderForAdapterPosition(1).itemView;

        annCard.findViewById(R.id.mHeart).performClick();
        runUntilLikeSent(ann);
        // Holding the geocoder shadow keeps the look-up that Bea's pass needs from finishing until
        // release.
        GeocoderShadow.hold();
        beaCard.findViewById(R.id.mCancel).performClick();
        // Ann's answer arrives while Bea's look-up, and so her pass, is still waiting
        Host.waitFor(() -> ShadowLog.getLogsForTag("ADD_MATCH").stream().anyMatch(log -> log.msg.equals("response true")));
        GeocoderShadow.release();

        // The deck must end empty, so Bea must not be dealt again even though her pass had not
        // reached the server when Ann's answer came. Only Ann is liked.
        waitForPlaceholder(fragment);
        assertEquals(0, deck(fragment).getAdapter().getItemCount());
        assertTrue(likedBy(me, ann));
        assertFalse(likedBy(me, bea));
    }

    @Test
    @Config(shadows = GeocoderShadow.class)
    public void cardPassedWhileTheLikedCardsLookUpWaitsLeavesBothRated() {
        User ann = candidate("Ann");
        User bea = candidate("Bea");
        User me = signInMe();
        StumbleFragment fragment = openStumble();
        View annCard = topCard(fragment);
        View beaCard = deck(fragment).findViewHolderForAdapterPosition(1).itemView;

        // Both swipes are made while look-ups are held, so neither rating can be sent before the
        // other card is clicked.
        GeocoderShadow.hold();
        click(annCard, R.id.mHeart);
        click(beaCard, R.id.mCancel);
        GeocoderShadow.release();

        // the deck is fetched again once both ratings are answered
        Host.waitFor(() -> fragment.getView().findViewById(R.id.layoutNoCards).getVisibility() == View.VISIBLE
                || deck(fragment).getAdapter().getItemCount() > 0);
        // Waiting on either outcome means a refilled deck fails this assert instead of making the
        // wait time out.
        assertEquals(0, deck(fragment).getAdapter().getItemCount());
        assertTrue(likedBy(me, ann));
        assertFalse(likedBy(me, bea));
    }

    @Test
    public void likeAnsweredAfterTheNextSwipeShowsTheLikedUserInTheMatchDialog() {
        User bea = candidate("Bea");
        candidate("Cat");
        User me = signInMe();
        // Bea likes me beforehand, so my like of her is a coincidence.
        likeBack(bea, me);
        // Registers media info for the app's sound resource, 500 ms long with no preparation
        // delay, so ShadowMediaPlayer can play the match sound.
        Uri sound = Uri.parse("android.resource://" + app().getPackageName() + "/2131755008");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        StumbleFragment fragment = openStumble();
        View beaCard = topCard(fragment);
        View catCard = deck(fragment).findViewHolderForAdapterPosition(1).itemView;

        beaCard.findViewById(R.id.mHeart).performClick();
        runUntilLikeSent(bea);
        // Cat is passed after my like of Bea has gone out but before its answer is handled. The
        // dialog must still name Bea, not the card swiped last.
        catCard.findViewById(R.id.mCancel).performClick();

        assertEquals(bea.getUsername(), text(waitForMatchDialog().getView(), R.id.tvName));
    }

    /** Takes the fragment's view down and builds it again, as leaving it for the back stack and coming back does. */
    private void recreateView(Fragment fragment) {
        // commitNow applies each transaction at once, so the detach has destroyed the view before
        // the attach builds a new one on the same fragment instance.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    @Test
    public void deckLoadsAndSendsRatingsAgainAfterItsViewIsRecreated() {
        User ann = candidate("Ann");
        User me = signInMe();
        StumbleFragment fragment = openStumble();
        // Waits for the first load so the view is rebuilt on a deck that has already been shown.
        topCard(fragment);

        // The rebuilt view must load the deck again and still send the like on to the server.
        recreateView(fragment);
        View card = topCard(fragment);
        assertEquals(ann.getUsername(), text(card, R.id.tvName));
        click(card, R.id.mHeart);
        waitForRating(me, ann);
        assertTrue(likedBy(me, ann));
    }

    @Test
    public void usersRequestThatKeepsFailingEndsInThePlaceholderWithTheError() {
        User me = signInMe();
        // Deleting me on the server leaves the device with a token the server rejects, so the
        // users request fails.
        UserService.getClient().deleteUser(new DeleteUserRequest(me.getAccessToken())).blockingGet();
        StumbleFragment fragment = openStumble();

        // After the failures, the placeholder replaces the spinner and the server's error message
        // shows.
        waitForPlaceholder(fragment);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progressBar).getVisibility());
        Host.waitFor(() -> Host.screenText(activity).contains("Invalid access token"));
    }

    @Test
    public void likingSomeoneWhoLikedMeShowsMatchDialog() {
        User bea = candidate("Bea");
        User cat = candidate("Cat");
        User me = signInMe();
        // Both candidates like me first, so each of my likes is a coincidence and opens the match
        // dialog.
        likeBack(bea, me);
        likeBack(cat, me);
        Uri sound = Uri.parse("android.resource://" + app().getPackageName() + "/2131755008");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each media player the app creates, in creation order, so the
        // sound of each dialog can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        StumbleFragment fragment = openStumble();

        click(topCard(fragment), R.id.mHeart);
        MatchDialogFragment dialog = waitForMatchDialog();
        View view = dialog.getView();
        assertEquals(bea.getUsername(), text(view, R.id.tvName));
        assertEquals("Age 36", text(view, R.id.tvAge));
        // The dialog shows the age but leaves the location invisible, and the device vibrates for
        // 1000 ms.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tvLocation).getVisibility());
        assertEquals(1000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The dialog's main button opens the chat with Bea's id in conversationUserId and closes
        // the dialog. It also leaves the first player in END.
        view.findViewById(R.id.btn).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatMessengerActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bea.getId().toString(), chat.getStringExtra("conversationUserId"));
        Host.waitFor(() -> matchDialog() == null);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // The next top card is Cat. Closing her dialog with keep searching also leaves the second
        // player in END.
        click(topCard(fragment), R.id.mHeart);
        waitForMatchDialog().getView().findViewById(R.id.tvKeepSearching).performClick();
        Host.waitFor(() -> matchDialog() == null);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertTrue(likedBy(me, cat));
    }

    private android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private MatchDialogFragment matchDialog() {
        // Looks the dialog up by its own tag; the result is null until the dialog is added.
        return (MatchDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MatchDialogFragment.getTagXml());
    }

    private MatchDialogFragment waitForMatchDialog() {
        // Waits for the view as well, because the text checks read from dialog.getView().
        Host.waitFor(() -> matchDialog() != null && matchDialog().getView() != null);
        return matchDialog();
    }

    @Test
    public void likeOrPassFromCardProfileReplaysTheSwipe() {
        User ann = candidate("Ann");
        User bea = candidate("Bea");
        User me = signInMe();
        StumbleFragment fragment = openStumble();

        // Heart runs first, so Ann, on top, is liked from her profile, and Bea is then passed the
        // same way.
        for (int button : new int[]{R.id.mHeart, R.id.mCancel}) {
            // mShowProfile opens the profile screen. The recorded intent is used both to build
            // that screen and to hand its result back.
            click(topCard(fragment), R.id.mShowProfile);
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(ProfileVisitorActivity.class.getName(), open.getComponent().getClassName());
            ProfileVisitorActivity profile = Robolectric.buildActivity(ProfileVisitorActivity.class, open).setup().get();
            // Keeps trying the click until the profile has wired its button. Once clicked returns
            // true the condition holds, so no second click is made.
            Host.waitFor(() -> profile.isFinishing() || clicked(profile, button));
            Host.waitFor(profile::isFinishing);
            // Returns the profile's result code and intent to the main screen as the system would,
            // which replays the swipe on the deck.
            shadowOf(activity).receiveResult(open, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
            waitForRating(me, button == R.id.mHeart ? ann : bea);
        }

        waitForPlaceholder(fragment);
        assertTrue(likedBy(me, ann));
        assertFalse(likedBy(me, bea));
    }

    /** Clicks the profile's like or pass button once the profile has loaded and wired it. */
    private static boolean clicked(ProfileVisitorActivity profile, int button) {
        // Returns true only when the click reached a listener, so the waiting caller stops at the
        // first click that counted.
        return profile.findViewById(button).hasOnClickListeners() && profile.findViewById(button).performClick();
    }

    @Test
    public void filtersLoadWithChoicesAndApplyReloadsDeck() {
        // Zoe keeps the test location but gets another gender, so the starting search, with only
        // Woman checked, does not deal her and the deck starts on the placeholder.
        User zoe = candidate("Zoe");
        new User(UserService.getClient().editUser(new EditUserRequest(zoe.getAccessToken()).setGender("3")).blockingGet());
        // Also non-binary, but about 55 miles away: outside the 10-mile radius chosen below.
        User far = candidate("Far");
        new User(UserService.getClient().editUser(new EditUserRequest(far.getAccessToken()).setGender("3")
                .setLatitude("41.5")).blockingGet());
        User me = signInMe();
        StumbleFragment fragment = openStumble();
        waitForPlaceholder(fragment);

        fragment.getView().findViewById(R.id.mSettings).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterStumbleActivity.class.getName(), open.getComponent().getClassName());
        FilterStumbleActivity filters = Robolectric.buildActivity(FilterStumbleActivity.class, open).setup().get();
        RecyclerView list = filters.findViewById(R.id.mList);
        Host.waitFor(() -> list.getVisibility() == View.VISIBLE && find(list, "Gender") != null);

        FilterStumbleAdapter adapter = (FilterStumbleAdapter) list.getAdapter();
        // The gender section lists All first and Woman at index 2. Woman starts checked and All
        // unchecked, and the adapter holds six sections.
        List<FilterStumbleAdapter.OptionItem> genders = adapter.getSectionListMap().get(FilterStumbleAdapter.CategorySection.GENDER);
        assertEquals("All", genders.get(0).getProfileOption().getName());
        assertFalse(genders.get(0).isChecked());
        assertTrue(genders.get(2).isChecked());
        assertEquals("Woman", genders.get(2).getProfileOption().getName());
        assertEquals(6, adapter.getSectionListMap().size());

        ((RangeBar) find(list, R.id.seekBarMiles)).setRangePinsByIndices(0, 10);
        ((RangeBar) find(list, R.id.seekBarRangeAge)).setRangePinsByValue(30, 40);
        // The miles bar is set by indices 0 to 10, giving the label 10 miles. The age bar is set
        // by value, so 30 and 40 are ages.
        assertEquals("10 miles", ((TextView) find(list, R.id.tvSearchRange)).getText().toString());
        assertEquals("30-40", ((TextView) find(list, R.id.tvAge)).getText().toString());
        ((View) find(list, "Gender").getParent()).performClick();
        // The gender section opens by clicking the row that holds its label, after which
        // Non-binary appears and is clicked.
        Host.waitFor(() -> find(list, "Non-binary") != null);
        find(list, "Non-binary").performClick();
        filters.findViewById(R.id.mApply).performClick();
        Host.waitFor(filters::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());

        // The server profile now holds a range of 10, ages 30 to 40 and two sought genders.
        User saved = new User(UserService.getClient().getProfile(new GetProfileRequest(me.getAccessToken())).blockingGet());
        assertEquals(Integer.valueOf(10), saved.getSearchRange());
        assertEquals(Integer.valueOf(30), saved.getAgeMin());
        assertEquals(Integer.valueOf(40), saved.getAgeMax());
        assertEquals(2, saved.getGenderSeekingFor().size());
        // Saving the filters must leave the stored user's tags in place, or later deck requests
        // would lose the test's tag.
        User stored = SharedPreferencesManager.getUser(activity);
        assertEquals(tag.getId(), stored.getTags().get(0).getId());

        // Handing the OK result back reloads the deck. Only Zoe is within 10 miles, aged 30 to 40
        // and of a sought gender.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, null);
        View card = topCard(fragment);
        assertEquals(zoe.getUsername(), text(card, R.id.tvName));
        assertEquals(1, deck(fragment).getAdapter().getItemCount());
    }

    @Test
    public void inviteFriendsSharesTheAppText() {
        signInMe();
        StumbleFragment fragment = openStumble();
        waitForPlaceholder(fragment);

        // Invite opens a chooser that wraps a send intent whose text starts with the app's sharing
        // text.
        fragment.getView().findViewById(R.id.mInviteFriends).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.text_sharing_app)));
    }

    /** The first visible view in the list with this text, or with this id. */
    private static View find(View root, Object key) {
        // Walks the view tree depth first in child order and returns the first match. A view that
        // is not VISIBLE is skipped together with all its children. An Integer key is compared
        // with view ids, and any other key with the exact text of a TextView.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (key instanceof Integer ? root.getId() == (Integer) key
                : root instanceof TextView && key.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
