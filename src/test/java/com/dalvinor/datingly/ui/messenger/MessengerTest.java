/*
 * Robolectric tests of MainActivity's Messenger tab: the conversation list, the favourites strip,
 * unread counts, empty and error states, opening chats, the per-row delete, block and report
 * actions, and the unread badge on the bottom navigation. Each test signs in a VIP user through
 * vip() and puts data on the server directly through the service clients with say() and
 * addFavorite. It then opens the tab with messengerTab() and checks the screen with until() before
 * asserting. Server state is read back with conversations(), and unpaid() clears the purchase
 * after every test.
 */
package com.dalvinor.datingly.ui.messenger;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.billingclient.api.Billing;
import com.android.billingclient.api.BillingClient;
import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.AddDeleteFavoriteRequest;
import com.dalvinor.datingly.data.remote.requests.DeleteUserRequest;
import com.dalvinor.datingly.data.remote.requests.GetConversationRequest;
import com.dalvinor.datingly.data.remote.requests.SendMessageRequest;
import com.dalvinor.datingly.data.remote.responses.ConversationResponse;
import com.dalvinor.datingly.data.remote.services.favoriteServices.FavoriteServices;
import com.dalvinor.datingly.data.remote.services.messaging.MessagingService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.MainActivity;
import com.dalvinor.datingly.ui.dialogs.VipFeatureDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {

    /**
     * JUnit runs this after every test, so the purchase made in vip() does not carry into the next
     * test.
     */
    @After
    public void unpaid() {
        Billing.unpaid();
    }

    /**
     * Host.waitFor that also moves the main looper's clock on, so the list's item animations end and
     * removed rows leave the screen.
     */
    public static void until(BooleanSupplier condition) {
        Host.waitFor(() -> {
            // The idle runs before the condition is read, so even the first check sees 50 ms of
            // delayed work carried out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** A signed-in user whose store account owns the monthly VIP subscription. */
    public static User vip(String name) {
        // The user is signed in and the subscription is recorded before any activity is built, so
        // messengerTab() can wait for the VIP flag that billing sets.
        User user = Accounts.signIn(RuntimeEnvironment.getApplication(), Accounts.complete(name));
        Billing.paid("vip_membership_monthly", BillingClient.SkuType.SUBS);
        return user;
    }

    static void say(User from, User to, String text) {
        // blockingGet makes the message exist on the server before the test goes on; both user ids
        // are sent as strings.
        MessagingService.getClient().sendMessage(new SendMessageRequest(String.valueOf(from.getId()),
                String.valueOf(to.getId())).setAsTextMessage("text/plain", text)).blockingGet();
    }

    static List<ConversationResponse> conversations(User user) {
        // Reads the user's conversations from the server, taking the first emission, so the result
        // does not depend on what the screen shows.
        return MessagingService.getClient().getConversation(new GetConversationRequest(user.getAccessToken())).blockingFirst();
    }

    /** The main screen after billing answered, on the Messenger tab. */
    static ActivityController<MainActivity> messengerTab() {
        // setup() takes the activity through create, start and resume. The wait for the VIP flag
        // comes before the tab switch because a non-VIP user gets the VIP dialog instead of chats,
        // as the tap test shows.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        until(() -> SharedPreferencesManager.getIsVip(activity));
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.mMessenger);
        return controller;
    }

    /**
     * The conversation rows; the favourites strip is the separate recyclerViewTop.
     */
    static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void conversationsAndFavouritesShowWithUnreadCountsAndEmptyStates() {
        User me = vip("Alice");
        User bob = Accounts.complete("Bob");
        User carol = Accounts.complete("Carol");
        ActivityController<MainActivity> controller = messengerTab();
        MainActivity activity = controller.get();
        // The first load has no data, so both empty views must show. The null check covers the
        // time before the tab's layout is attached.
        until(() -> activity.findViewById(R.id.tvNoMessages) != null
                && activity.findViewById(R.id.tvNoMessages).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.mEmptyFavs).getVisibility() == View.VISIBLE);

        // Two messages that Alice has not read give Bob's row an unread count of 2.
        say(bob, me, "Hi Alice");
        say(bob, me, "Coffee tomorrow?");
        FavoriteServices.getClient().addFavorite(new AddDeleteFavoriteRequest(me.getAccessToken(), String.valueOf(carol.getId()))).blockingGet();
        // Cycling pause and resume makes the screen show the data added after its first load.
        controller.pause().resume();
        // Carol is only a favourite, so the list holds one row (Bob) while her name appears in the
        // top strip.
        until(() -> list(activity).getChildCount() == 1 && Host.screenText(activity).contains(carol.getUsername()));

        String text = Host.screenText(activity);
        // The trailing newline makes the match end where the name or the message text ends, not
        // inside a longer string.
        assertTrue(text, text.contains(bob.getUsername() + "\n"));
        assertTrue(text, text.contains("Coffee tomorrow?\n"));
        // tvMessagesQty shows the unread count: two sent and none read gives "2".
        assertEquals("2", ((android.widget.TextView) list(activity).getChildAt(0).findViewById(R.id.tvMessagesQty)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoMessages).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mEmptyFavs).getVisibility());
    }

    @Test
    public void conversationsThatKeepFailingStopTheSpinnerAndSaySo() {
        User me = vip("Alice");
        // The account was deleted on another device: the stored token is no longer known.
        UserService.getClient().deleteUser(new DeleteUserRequest(me.getAccessToken())).blockingGet();
        MainActivity activity = messengerTab().get();
        // The test passes only when the spinner is hidden and the error text is on screen, so a
        // failing load must end the loading state. The instanceof check runs first, so the view
        // lookups only run on the Messenger fragment.
        until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace) instanceof MessengerFragment
                && !activity.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace).getView().findViewById(R.id.progressBar).isShown()
                && Host.screenText(activity).contains("HTTP 401"));
    }

    @Test
    public void rowOrFavouriteOpensTheChatAndANonVipGetsTheVipDialog() {
        User me = vip("Alice");
        User bob = Accounts.complete("Bob");
        say(bob, me, "Hello");
        FavoriteServices.getClient().addFavorite(new AddDeleteFavoriteRequest(me.getAccessToken(), String.valueOf(bob.getId()))).blockingGet();
        MainActivity activity = messengerTab().get();
        until(() -> list(activity).getChildCount() == 1
                && ((RecyclerView) activity.findViewById(R.id.recyclerViewTop)).getChildCount() == 1);
        // Held once; the same favourite tile is tapped twice below.
        RecyclerView favourites = activity.findViewById(R.id.recyclerViewTop);

        // The row's item view opens ChatMessengerActivity with Bob's id, as a string, and his name
        // as extras.
        list(activity).getChildAt(0).findViewById(R.id.item).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatMessengerActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(bob.getId()), chat.getStringExtra("conversationUserId"));
        assertEquals(bob.getUsername(), chat.getStringExtra("receiverName"));

        // The favourite tile opens the same chat, keyed by the same id extra.
        favourites.getChildAt(0).performClick();
        chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(String.valueOf(bob.getId()), chat.getStringExtra("conversationUserId"));

        // The membership lapsed since the tab opened: the tap offers VIP instead.
        SharedPreferencesManager.setIsVip(activity, false);
        favourites.getChildAt(0).performClick();
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("layout_dialog_vip_feature") instanceof VipFeatureDialog);
        // The VIP dialog takes the place of the chat, so no activity start was queued.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void swipeDeleteRemovesTheConversationForMeOnly() {
        User me = vip("Alice");
        User bob = Accounts.complete("Bob");
        say(bob, me, "Hello");
        MainActivity activity = messengerTab().get();
        until(() -> list(activity).getChildCount() == 1);

        // The delete action in the row is clicked directly.
        list(activity).getChildAt(0).findViewById(R.id.mDelete).performClick();
        until(() -> activity.findViewById(R.id.tvNoMessages).getVisibility() == View.VISIBLE);
        assertEquals(0, list(activity).getAdapter().getItemCount());
        // Delete is one-sided: Alice's list is empty while Bob still has his conversation.
        assertTrue(conversations(me).isEmpty());
        assertEquals(1, conversations(bob).size());
    }

    @Test
    public void blockAndReportFromTheList() {
        User me = vip("Alice");
        User bob = Accounts.complete("Bob");
        User carol = Accounts.complete("Carol");
        say(bob, me, "Hello");
        say(carol, me, "Hey there");
        MainActivity activity = messengerTab().get();
        until(() -> list(activity).getChildCount() == 2);

        // Rows are newest first: Carol, then Bob.
        list(activity).getChildAt(0).findViewById(R.id.mReport).performClick();
        // The report dialog is a fragment tagged base_dialog; its view is read once the fragment
        // is added.
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("base_dialog") != null);
        View report = activity.getSupportFragmentManager().findFragmentByTag("base_dialog").getView();
        // Opening the category list and choosing tv02 sets a category before the description is
        // filled in.
        report.findViewById(R.id.tvCategory).performClick();
        report.findViewById(R.id.tv02).performClick();
        ((android.widget.EditText) report.findViewById(R.id.etDescription)).setText("Rude messages");
        report.findViewById(R.id.btn).performClick();
        // The report counts as sent once the success_report string appears anywhere on screen.
        until(() -> Host.screenText(activity).contains(activity.getString(R.string.success_report)));

        // Index 1 is still Bob, because the report did not change the rows.
        list(activity).getChildAt(1).findViewById(R.id.mBlock).performClick();
        until(() -> list(activity).getAdapter().getItemCount() == 1);
        // Unlike delete, block removes the conversation on both sides: Alice keeps only Carol's
        // and Bob has none.
        assertEquals(1, conversations(me).size());
        assertEquals(String.valueOf(carol.getId()), conversations(me).get(0).getConversationUser().getId());
        assertTrue(conversations(bob).isEmpty());
    }

    @Test
    public void messengerBadgeCountsUnreadMessagesAndFallsWhenRead() {
        User me = vip("Alice");
        User bob = Accounts.complete("Bob");
        say(bob, me, "One");
        say(bob, me, "Two");
        MainActivity activity = messengerTab().get();
        // The badge is a view inside the Messenger item of the bottom navigation.
        View badge = activity.findViewById(R.id.mMessenger).findViewById(R.id.notificationsBadgeTextView);
        // Two unread messages from Bob show as "2" once the list has loaded.
        until(() -> list(activity).getChildCount() == 1 && badge.isShown());
        assertEquals("2", ((android.widget.TextView) badge).getText().toString());

        list(activity).getChildAt(0).findViewById(R.id.item).performClick();
        // Building the chat from the queued intent runs it with the same extras the row tap put
        // in. The badge should only fall after this chat has shown the messages.
        ActivityController<ChatMessengerActivity> chatController = Robolectric.buildActivity(ChatMessengerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ChatMessengerActivity chat = chatController.get();
        until(() -> Host.screenText(chat).contains("Two"));
        // Messenger asks for the counts one second after the tap, and every tab change asks again.
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.mBuzz);
        // Each check moves the clock on 50 ms, so the one-second delay passes after about 20
        // checks.
        until(() -> !badge.isShown());
        assertFalse(badge.isShown());
        // The chat activity is torn down so that it does not outlive the test.
        chatController.pause().stop().destroy();
    }
}
