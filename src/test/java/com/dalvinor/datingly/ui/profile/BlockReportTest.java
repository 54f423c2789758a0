/*
 * Robolectric test of reporting and then blocking a matched member from the Messenger list, as a
 * lifetime VIP. On the server, the two users like each other and one sends the other a message,
 * and the test confirms they are matches. It then signs in, records the purchase and builds
 * MainActivity. It runs DialogReport's empty-description check and its category picker. It then
 * blocks the row and checks on the server that the member is now blocked and has left both the
 * matches and the conversations.
 */
package com.dalvinor.datingly.ui.profile;

import android.app.Application;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.Billing;
import com.android.billingclient.api.BillingClient;
import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.requests.SendMessageRequest;
import com.dalvinor.datingly.data.remote.responses.UserResponse;
import com.dalvinor.datingly.data.remote.services.messaging.MessagingService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.DialogReport;
import com.dalvinor.datingly.ui.MainActivity;
import com.dalvinor.datingly.ui.buzz.BuzzFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlockReportTest {

    /**
     * The application context, used for sign-in and for looking up strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() {
        // Runs after every test, so the purchase made here does not carry into the next test.
        Billing.unpaid();
    }

    private static List<Integer> ids(GetUsersRequest request) {
        // Returns the ids of the users returned for the list the request selects (matches or
        // blocked members), taken from the first emission.
        List<Integer> ids = new ArrayList<>();
        for (UserResponse u : UserService.getClient().getGroupMembers(request).blockingFirst()) {
            ids.add(u.getId());
        }
        return ids;
    }

    @Test
    public void reportNeedsADescriptionAndABlockedMemberLeavesTheLists() {
        User me = Accounts.complete("Mona");
        User pest = Accounts.complete("Pesky");
        // Likes in both directions make the two users a match, which the assertion below confirms
        // before any UI runs.
        ProfileTest.like(me, pest);
        ProfileTest.like(pest, me);
        // This message gives the Messenger list its only row, for Pesky.
        MessagingService.getClient().sendMessage(new SendMessageRequest(pest.getId().toString(), me.getId().toString())
                .setAsTextMessage("text/plain", "hello")).blockingGet();
        assertEquals(Collections.singletonList(pest.getId()), ids(GetUsersRequest.getMatches(me.getAccessToken())));
        // Sign-in and purchase come after all the server setup and before the activity is built.
        Accounts.signIn(app, me);
        Billing.paid("vip_for_lifetime", BillingClient.SkuType.INAPP);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Buzz is the first tab shown, so waiting for it means startup has finished before the tab
        // is switched.
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace) instanceof BuzzFragment);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.mMessenger);
        // The null check covers the time before the Messenger fragment's list is attached.
        Host.waitFor(() -> main.findViewById(R.id.recyclerView) != null && ProfileScreens.rows(
                (RecyclerView) main.findViewById(R.id.recyclerView)).size() == 1);
        // The same row view is used for the report and then for the block.
        View row = ProfileScreens.rows((RecyclerView) main.findViewById(R.id.recyclerView)).get(0);

        row.findViewById(R.id.mReport).performClick();
        DialogReport report = ProfileScreens.dialog(main, DialogReport.class);
        View dialog = report.getView();
        EditText description = dialog.findViewById(R.id.etDescription);
        // Submitting with no description sets an error on the field and leaves the dialog open.
        dialog.findViewById(R.id.btn).performClick();
        assertEquals("Description is empty", description.getError().toString());
        assertTrue(report.isAdded());
        // The category picker: opening it shows optionsLayout, and choosing tv03 copies its text
        // into tvCategory and hides the options again.
        dialog.findViewById(R.id.tvCategory).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.optionsLayout).getVisibility());
        dialog.findViewById(R.id.tv03).performClick();
        String category = ((TextView) dialog.findViewById(R.id.tv03)).getText().toString();
        assertEquals(category, ((TextView) dialog.findViewById(R.id.tvCategory)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.optionsLayout).getVisibility());
        description.setText("Keeps sending spam links");
        dialog.findViewById(R.id.btn).performClick();
        Host.waitFor(() -> Host.screenText(main).contains(app.getString(R.string.success_report)));

        // Pesky was the only row, so blocking empties the list.
        row.findViewById(R.id.mBlock).performClick();
        Host.waitFor(() -> ProfileScreens.rows((RecyclerView) main.findViewById(R.id.recyclerView)).isEmpty());
        // On the server, Pesky is now blocked, is no longer a match, and Mona has no conversations
        // left.
        assertEquals(Collections.singletonList(pest.getId()), ids(GetUsersRequest.getBlockedMembers(me.getAccessToken())));
        assertTrue(ids(GetUsersRequest.getMatches(me.getAccessToken())).isEmpty());
        assertTrue(MessagingService.getClient().getConversation(
                new com.dalvinor.datingly.data.remote.requests.GetConversationRequest(me.getAccessToken())).blockingFirst().isEmpty());
    }
}
