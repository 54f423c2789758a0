/*
 * Robolectric tests of the member profile screen, run against the backend through the app's
 * services. Accounts are created and edited with blocking service calls and the viewer is signed
 * in. The open() helper then starts the screen for the other user's id and waits for loading to
 * end before any assertion. One test checks the shown fields, gallery, distance and recorded
 * visit; the other checks the like, pass and message buttons.
 */
package com.dalvinor.datingly.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.requests.GalleryRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.responses.UserResponse;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.dialogs.VipFeatureDialog;
import com.dalvinor.datingly.ui.messenger.ChatMessengerActivity;
import com.dalvinor.datingly.ui.profile.GeocoderShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.dalvinor.datingly.ui.profile.ProfileScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class ProfileVisitorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the screen with the user's id as a string "userId" extra. It returns once the
     * progress bar is GONE, which the tests take to mean loading has finished.
     */
    private ProfileVisitorActivity open(User other) {
        Intent intent = new Intent(app, ProfileVisitorActivity.class).putExtra("userId", other.getId().toString());
        ProfileVisitorActivity visitor = Robolectric.buildActivity(ProfileVisitorActivity.class, intent).setup().get();
        Host.waitFor(() -> visitor.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return visitor;
    }

    /**
     * Asks the server for the user's visitors with a blocking call and returns their ids in the
     * order the response lists them.
     */
    private static List<Integer> visitorsOf(User user) {
        List<Integer> ids = new ArrayList<>();
        for (UserResponse u : UserService.getClient().getGroupMembers(GetUsersRequest.getVisitors(user.getAccessToken()))
                .blockingFirst()) {
            ids.add(u.getId());
        }
        return ids;
    }

    @Test
    public void showsTheMemberGalleryAndDistanceAndRecordsTheVisit() {
        User me = Accounts.complete("Viewer");
        User other = Accounts.complete("Shown");
        // Only work, smoking and location are set. Drinking, kink side and income keep their
        // defaults, which the screen shows as "No", "Vanilla" and a hidden income line.
        UserService.getClient().editUser(new EditUserRequest(other.getAccessToken()).setWork("Pilot").setSmoking("Yes")
                .setLatitude("40.8128").setLongitude("-74.006")).blockingGet();
        for (int i = 0; i < 2; i++) {
            // Adds two gallery pictures, the first with the request's boolean flag true and the
            // second with it false, so the gallery list below has 2 items.
            UserService.getClient().addGallery(new GalleryRequest.AddGalleryRequest(other.getAccessToken(), Accounts.PICTURE, i == 0))
                    .blockingGet();
        }
        Accounts.signIn(app, me);
        // Set before open() so the answer is already in place when the screen asks for a place
        // name.
        GeocoderShadow.answer("Newark");

        ProfileVisitorActivity visitor = open(other);
        // The location text fills in after the rest of the profile, so a second wait is needed
        // beyond the one in open().
        Host.waitFor(() -> text(visitor, R.id.tvLocation).contains("miles away"));
        assertEquals(other.getUsername(), text(visitor, R.id.tvName));
        assertEquals("Pilot", text(visitor, R.id.tvWork));
        assertEquals("Yes", text(visitor, R.id.tvSmoking));
        assertEquals("No", text(visitor, R.id.tvDrinking));
        assertEquals("Vanilla", text(visitor, R.id.tvKinkiSide));
        assertEquals(View.GONE, visitor.findViewById(R.id.lineIncome).getVisibility());
        // The class [.,] accepts either decimal separator, so the check holds under a locale that
        // prints 6,95 as well as one that prints 6.95. The text itself is the failure message.
        assertTrue(text(visitor, R.id.tvLocation), text(visitor, R.id.tvLocation).matches("NY / 6[.,]9\\d miles away"));
        assertEquals(2, ((RecyclerView) visitor.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, visitor.findViewById(R.id.tvNoGallery).getVisibility());
        // Opening the profile recorded exactly one visit, the viewer's.
        assertEquals(java.util.Collections.singletonList(me.getId()), visitorsOf(other));

        // a member without photos
        ProfileVisitorActivity empty = open(Accounts.complete("Bare"));
        // A member with no gallery pictures gets the empty-gallery notice.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvNoGallery).getVisibility());
    }

    @Test
    public void likeOrPassReturnsToTheCallerAndMessagesNeedVip() {
        User me = Accounts.complete("Chooser");
        User other = Accounts.complete("Chosen");
        Accounts.signIn(app, me);

        ProfileVisitorActivity like = open(other);
        // Like finishes with RESULT_OK, match true and the shown user as the "userStumble"
        // parcelable.
        like.findViewById(R.id.mHeart).performClick();
        assertTrue(like.isFinishing());
        Intent liked = shadowOf(like).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(like).getResultCode());
        assertTrue(liked.getBooleanExtra("match", false));
        assertEquals(other.getId(), ((User) liked.getParcelableExtra("userStumble")).getId());

        ProfileVisitorActivity pass = open(other);
        pass.findViewById(R.id.mCancel).performClick();
        // The default here is true, so the assertion passes only if the screen explicitly puts
        // match=false.
        assertFalse(shadowOf(pass).getResultIntent().getBooleanExtra("match", true));

        ProfileVisitorActivity free = open(other);
        free.findViewById(R.id.mSendMessage).performClick();
        // Idling commits the dialog transaction so the dialog can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(free.getSupportFragmentManager().findFragmentByTag("layout_dialog_vip_feature") instanceof VipFeatureDialog);

        // Once VIP is stored in preferences, the same button starts the chat with the user's id
        // and name instead of showing the dialog.
        SharedPreferencesManager.setIsVip(app, true);
        ProfileVisitorActivity vip = open(other);
        vip.findViewById(R.id.mSendMessage).performClick();
        Intent chat = shadowOf(vip).getNextStartedActivity();
        assertEquals(ChatMessengerActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other.getId().toString(), chat.getStringExtra("conversationUserId"));
        assertEquals(other.getUsername(), chat.getStringExtra("receiverName"));
    }
}
