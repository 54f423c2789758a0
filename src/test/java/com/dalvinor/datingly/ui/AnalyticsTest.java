/*
 * Checks that liking a post, getting a match and opening a group chat each log a FirebaseAnalytics
 * event with the acting user's id, gender and sexual orientation plus fields for that event. Each
 * test records the count of logged events, acts on the UI, then event polls until the list has
 * grown and its newest entry has the expected name. Backend data is set up directly through
 * service clients, and MainActivity is then driven through its navigation and lists. tearDown
 * resets the fake billing so a VIP grant doesn't leak into other tests.
 */
package com.dalvinor.datingly.ui;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Billing;
import com.android.billingclient.api.BillingClient;
import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.Category;
import com.dalvinor.datingly.data.entities.Group;
import com.dalvinor.datingly.data.entities.Post;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.AddMatchRequest;
import com.dalvinor.datingly.data.remote.requests.EmptyRequest;
import com.dalvinor.datingly.data.remote.requests.GetGroupsRequest;
import com.dalvinor.datingly.data.remote.requests.JoinGroupRequest;
import com.dalvinor.datingly.data.remote.services.groupMessaging.GroupMessagingService;
import com.dalvinor.datingly.data.remote.services.match.MatchService;
import com.dalvinor.datingly.ui.buzz.BuzzFragment;
import com.dalvinor.datingly.ui.dialogs.MatchDialogFragment;
import com.dalvinor.datingly.ui.group.ChatGroupActivity;
import com.dalvinor.datingly.ui.group.GroupFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Billing.unpaid();
    }

    /** The parameters of the latest event of this name, after the given count of logged events. */
    private Bundle event(String name, int after) {
        // The size must exceed the earlier count, so an older event with the same name can't
        // satisfy the wait; only the newest entry is inspected.
        Host.waitFor(() -> {
            List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
            return events.size() > after && events.get(events.size() - 1).name.equals(name);
        });
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        return events.get(events.size() - 1).params;
    }

    private int logged() {
        return FirebaseAnalytics.getInstance(app).getLoggedEvents().size();
    }

    /**
     * Ids are compared as strings, because the bundle stores them that way.
     */
    private static void assertUser(User me, Bundle params) {
        assertEquals(me.getId().toString(), params.getString("user_id"));
        assertEquals(me.getGender().getName(), params.getString("gender"));
        assertEquals(me.getSexualOrientation().getName(), params.getString("sexual_orientation"));
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace);
    }

    /**
     * Expects the wanted item at adapter position 0 and waits until that row's view ends with the
     * given text, then returns the whole row so the caller can tap any of its children.
     */
    private static View row(RecyclerView list, int id, String text) {
        Host.waitFor(() -> {
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            TextView view = first == null ? null : first.itemView.findViewById(id);
            return view != null && view.getText().toString().endsWith(text);
        });
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void likingAPostAndAMatchSendTheirEvents() {
        User poster = Accounts.complete("Paula");
        // A unique description lets the feed row be matched to this post alone.
        String description = "analytics " + System.nanoTime();
        Post post = MainActivityTest.post(poster, description);
        User me = Accounts.signIn(app, Accounts.complete("Andy"));
        // Sent with the poster's token toward my id, so my later like of the poster completes the
        // pair.
        MatchService.getClient().addMatch(new AddMatchRequest(poster.getAccessToken(), me.getId().toString(), "true")).blockingFirst();
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/2131755008");
        // Gives this resource URI media info, 500 ms long, so a MediaPlayer using it under
        // Robolectric has something to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> shown(main) instanceof BuzzFragment && shown(main).getView() != null);
        RecyclerView feed = shown(main).getView().findViewById(R.id.recyclerView);

        int before = logged();
        row(feed, R.id.tvPublication, description).findViewById(R.id.mHeart).performClick();
        Bundle like = event("like_post", before);
        assertUser(me, like);
        assertEquals(post.getId().toString(), like.getString("post_id"));
        assertEquals(poster.getId().toString(), like.getString("user_of_the_event"));

        // the poster liked me first: liking back from the poster's profile is a match
        before = logged();
        row(feed, R.id.tvPublication, description).findViewById(R.id.ivProfile).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Builds the profile screen from the intent the avatar tap started, then waits for the
        // heart's listener, which is set up after the screen loads.
        ProfileVisitorActivity profile = Robolectric.buildActivity(ProfileVisitorActivity.class, open).setup().get();
        Host.waitFor(() -> profile.findViewById(R.id.mHeart).hasOnClickListeners());
        profile.findViewById(R.id.mHeart).performClick();
        // Passes the profile's result back to MainActivity, which logs the match event and then
        // shows MatchDialogFragment.
        shadowOf(main).receiveResult(open, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        Bundle match = event("match_coincidende", before);
        assertUser(me, match);
        assertEquals(poster.getId().toString(), match.getString("user_of_the_event"));
        assertEquals(poster.getSexualOrientation().getName(), match.getString("sexual_orientation_event"));
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(MatchDialogFragment.getTagXml()) != null);
    }

    @Test
    public void openingAGroupChatSendsItsEvent() {
        User me = Accounts.signIn(app, Accounts.complete("Gina"));
        // VIP is granted through the fake billing before MainActivity opens.
        Billing.paid("vip_for_lifetime", BillingClient.SkuType.INAPP);
        // Takes the first category's first group and joins it; the test expects the second tab to
        // list that group.
        Category category = GroupMessagingService.getClient().getCategories(new EmptyRequest()).blockingGet().get(0);
        Group group = GroupMessagingService.getClient().getGroups(new GetGroupsRequest(me.getAccessToken(), category.getId()))
                .blockingGet().get(0);
        GroupMessagingService.getClient().joinGroup(new JoinGroupRequest(me.getAccessToken(), group.getId())).blockingGet();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> shown(main) instanceof BuzzFragment);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.mGroup);
        Host.waitFor(() -> shown(main) instanceof GroupFragment && shown(main).getView() != null);
        TabLayout tabs = shown(main).getView().findViewById(R.id.tabLayout);
        // Tabs are added after loading, so the second one may not exist yet.
        Host.waitFor(() -> tabs.getTabCount() > 1);
        tabs.getTabAt(1).select();

        int before = logged();
        RecyclerView list = shown(main).getView().findViewById(R.id.recyclerView);
        row(list, R.id.tvNameGroup, group.getName()).findViewById(R.id.tvNameGroup).performClick();
        Bundle params = event("show_chat_group", before);
        assertUser(me, params);
        assertEquals(group.getName(), params.getString("group"));
        assertEquals(ChatGroupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
