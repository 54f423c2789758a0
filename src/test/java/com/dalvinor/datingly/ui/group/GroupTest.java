/*
 * Robolectric tests drive the group screens, namely the group tabs in MainActivity,
 * ChatGroupActivity and ShowingGroupMembersActivity, and check both what is shown and what
 * GroupMessagingService or UserService reports afterwards. Server state (joined groups, sent
 * messages, extra members) is set up first through static helpers that block on each service call,
 * so it exists before any screen is built. After each tap, the expected outcome is passed as a
 * condition to MessengerTest.until, and views are located or clicked by their displayed text with
 * find and clickText. The controller field holds only the chat activity built by groupChat; tests
 * that build MainActivity take it down themselves.
 */
package com.dalvinor.datingly.ui.group;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.Billing;
import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterMembers;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.Group;
import com.dalvinor.datingly.data.entities.GroupMessage;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.GetGroupMessagesRequest;
import com.dalvinor.datingly.data.remote.requests.GetGroupsRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.requests.JoinGroupRequest;
import com.dalvinor.datingly.data.remote.requests.SendGroupMessageRequest;
import com.dalvinor.datingly.data.remote.responses.UserResponse;
import com.dalvinor.datingly.data.remote.services.groupMessaging.GroupMessagingService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.MainActivity;
import com.dalvinor.datingly.ui.DialogReport;
import com.dalvinor.datingly.ui.ProfileVisitorActivity;
import com.dalvinor.datingly.ui.dialogs.VipFeatureDialog;
import com.dalvinor.datingly.ui.messenger.ChatMessengerActivity;
import com.dalvinor.datingly.ui.messenger.MessengerTest;
import com.dalvinor.datingly.ui.profile.ProfileScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Assigned only in groupChat. Tests that never open a group chat leave it null, which is why
     * tearDown checks it before use.
     */
    private ActivityController<ChatGroupActivity> controller;

    @After
    public void tearDown() {
        // Takes the chat activity through pause, stop and destroy so it does not outlive its test.
        // recreate in a test replaces the instance inside this same controller, so it is the
        // latest one that gets destroyed.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Runs after every test, whether or not a chat controller was created.
        Billing.unpaid();
    }

    /**
     * Requests the group list with the user's token and the boolean flag set, blocking for the
     * answer. The tests treat the result as the user's joined groups: it is checked for size 1
     * after a join and for emptiness after a leave.
     */
    private static List<Group> myGroups(User user) {
        return GroupMessagingService.getClient().getGroups(new GetGroupsRequest(user.getAccessToken(), true)).blockingGet();
    }

    /**
     * Same request with a category number instead of the flag. Callers index into it, so the
     * category must hold at least as many groups as the index used; for example, get(1) needs two.
     */
    private static List<Group> categoryGroups(User user, int category) {
        return GroupMessagingService.getClient().getGroups(new GetGroupsRequest(user.getAccessToken(), category)).blockingGet();
    }

    /**
     * Joins with the last argument false and blocks until the server answers, so the membership is
     * in place before the screen that shows it is built.
     */
    private static void join(User user, Group group) {
        GroupMessagingService.getClient().joinGroup(new JoinGroupRequest(user.getAccessToken(), group.getId(), false)).blockingGet();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the string
     * exactly. It checks a view before its children, and children in index order. It returns null
     * when nothing matches; a null view also yields null, since neither instanceof test passes.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        // The text must be on screen, otherwise found is null and the loop throws. The loop climbs
        // from the label to the nearest ancestor with a click listener, because the clickable view
        // is often a container around the text.
        View found = find(root, text);
        while (!found.hasOnClickListeners()) found = (View) found.getParent();
        found.performClick();
    }

    /** The group chat of a group the user joined, as GroupFragment opens it from "My group". */
    private ChatGroupActivity groupChat(Group group) {
        // The chat reads both values from one bundle under the extra argsBg. The first test checks
        // that a tap in the group list passes the group in the same shape.
        Bundle args = new Bundle();
        args.putString("bgColor", RuntimeEnvironment.getApplication().getString(R.string.colorLightBlue));
        args.putParcelable("group", group);
        // setup() takes the activity through create, start and resume. The controller is kept so
        // tearDown and the recreate test can reach this instance.
        controller = Robolectric.buildActivity(ChatGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatGroupActivity.class).putExtra("argsBg", args)).setup();
        return controller.get();
    }

    @Test
    public void categoriesListGroupsAndPlusMinusJoinAndLeave() {
        // MessengerTest.vip returns the user whose token the service helpers use. The Group tab is
        // chosen only after the VIP flag shows in shared preferences.
        User me = MessengerTest.vip("Alice");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        MessengerTest.until(() -> SharedPreferencesManager.getIsVip(activity));
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.mGroup);
        // The groups view counts as ready when the tab layout exists with more than one tab and
        // tvNoGroup is shown, since this user has joined nothing yet.
        MessengerTest.until(() -> activity.findViewById(R.id.tabLayout) != null
                && ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount() > 1
                && activity.findViewById(R.id.tvNoGroup).isShown());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        // Tab 1 is a category. Tab 0 is used later as the user's own groups: the joined group
        // appears there as the only row.
        tabs.getTabAt(1).select();
        MessengerTest.until(() -> list.getChildCount() > 0);
        String category = tabs.getTabAt(1).getText().toString();
        // Looked up from the activity, tvNameGroup is the header, which shows the selected tab's
        // title. Inside a row, the same id holds the group's name.
        assertEquals(category, ((TextView) activity.findViewById(R.id.tvNameGroup)).getText().toString());
        View row = list.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.tvNameGroup)).getText().toString();
        // The member-count text only has to contain a digit, so its wording can change freely.
        assertTrue(((TextView) row.findViewById(R.id.tvNumMembers)).getText().toString().matches(".*\\d.*"));

        // A group I have not joined does not open.
        row.findViewById(R.id.tvNameGroup).performClick();
        // Tapping a group the user has not joined shows this message and starts no activity.
        MessengerTest.until(() -> Host.screenText(activity).contains("You are not a member of this group."));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // ivPlus joins the group. The check reads the server rather than the row: exactly one
        // joined group, the tapped one, because the user had none before.
        row.findViewById(R.id.ivPlus).performClick();
        MessengerTest.until(() -> myGroups(me).size() == 1);
        assertEquals(name, myGroups(me).get(0).getName());

        tabs.getTabAt(0).select();
        // Tab 0 must show exactly one child, holding the joined group's name.
        MessengerTest.until(() -> list.getChildCount() == 1 && Host.screenText(activity).contains(name + "\n"));
        // A tap on a joined row starts ChatGroupActivity with the group stored in the argsBg
        // bundle, the same structure groupChat builds by hand.
        list.getChildAt(0).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatGroupActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(name, ((Group) chat.getBundleExtra("argsBg").getParcelable("group")).getName());

        // The row view is kept so it can be tapped again after its adapter item is gone.
        View leaving = list.getChildAt(0);
        leaving.findViewById(R.id.ivLess).performClick();
        // ivLess leaves the group: the adapter empties and the server then lists no joined groups.
        MessengerTest.until(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(myGroups(me).isEmpty());
        // the row on its way out does nothing when tapped again
        leaving.findViewById(R.id.ivLess).performClick();
        // Taps on the departing row and its minus button must not join or leave anything. The
        // server is read again after the always-true until call and must still report no groups.
        leaving.performClick();
        MessengerTest.until(() -> true);
        assertTrue(myGroups(me).isEmpty());
        // MainActivity is not held in controller, so this test destroys it itself.
        main.pause().stop().destroy();
    }

    @Test
    public void groupsViewBuiltAgainLoadsItsCategoriesOnce() {
        MessengerTest.vip("Alice");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        MessengerTest.until(() -> SharedPreferencesManager.getIsVip(activity));
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.mGroup);
        MessengerTest.until(() -> activity.findViewById(R.id.tabLayout) != null
                && ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount() > 1);
        // Tab count from the first build, compared with the count after the view is rebuilt.
        int tabs = ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount();

        // The fragment's view is destroyed and built again, as when it comes back from the back stack.
        Fragment groups = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace);
        // detach followed by attach with commitNow runs at once. The fragment instance stays the
        // same, but its view is destroyed and created again, so its tab setup runs a second time.
        activity.getSupportFragmentManager().beginTransaction().detach(groups).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(groups).commitNow();
        // groups.getView() is read inside the condition because the attach replaced the view that
        // the earlier lookups found.
        MessengerTest.until(() -> ((TabLayout) groups.getView().findViewById(R.id.tabLayout)).getTabCount() > 1
                && groups.getView().findViewById(R.id.tvNoGroup).isShown());
        // Equality is the check: categories loaded again and appended would leave more tabs than
        // the first build had.
        assertEquals(tabs, ((TabLayout) groups.getView().findViewById(R.id.tabLayout)).getTabCount());
        main.pause().stop().destroy();
    }

    @Test
    public void groupChatLoadsPollsSendsAndDeletesMyMessage() {
        User me = MessengerTest.vip("Alice");
        User bob = Accounts.complete("Bob");
        // First group of category 2. Both users join, so Bob's messages reach the chat that Alice
        // opens.
        Group group = categoryGroups(me, 2).get(0);
        join(me, group);
        join(bob, group);
        // The group comes fresh from the joined list rather than as the category listing's copy.
        ChatGroupActivity activity = groupChat(myGroups(me).get(0));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // tvNoMessages shows while the group holds no messages.
        MessengerTest.until(() -> activity.findViewById(R.id.tvNoMessages).isShown());

        // Bob sends through the service, not through the screen, so the message can appear in the
        // open chat only through the chat's own polling.
        GroupMessagingService.getClient().sendGroupMessage(new SendGroupMessageRequest(bob.getAccessToken(), group.getId(), "Welcome!")).blockingGet();
        MessengerTest.until(() -> list.getChildCount() == 1 && Host.screenText(activity).contains("Welcome!\n"));
        assertFalse(activity.findViewById(R.id.tvNoMessages).isShown());
        // a text message shows no picture, video or audio parts
        for (int part : new int[]{R.id.layoutImageVideoType, R.id.mPlayVideo, R.id.layoutAudioType}) {
            // A plain text message keeps the picture, video and audio parts of its row hidden.
            assertFalse(list.getChildAt(0).findViewById(part).isShown());
        }
        // Tapping the sender's picture opens ProfileVisitorActivity, with Bob's id passed as a
        // string under userId.
        list.getChildAt(0).findViewById(R.id.ivProfile).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileVisitorActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(bob.getId()), profile.getStringExtra("userId"));

        ((EditText) activity.findViewById(R.id.etMsj)).setText("Thanks Bob");
        // After a send, the list holds two rows, the new text shows, and the input box is empty.
        activity.findViewById(R.id.mSend).performClick();
        MessengerTest.until(() -> list.getChildCount() == 2 && Host.screenText(activity).contains("Thanks Bob\n")
                && ((EditText) activity.findViewById(R.id.etMsj)).getText().length() == 0);

        // Position 0 is the newest: my message, which offers delete.
        list.getChildAt(0).findViewById(R.id.mOption).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert's positive button deletes Alice's message. The adapter drops to one
        // row, and page 1 from the server holds only Bob's Welcome!.
        MessengerTest.until(() -> list.getAdapter().getItemCount() == 1);
        // getGroupMessage is read with blockingFirst, taking the first emission as page 1.
        List<GroupMessage> left = GroupMessagingService.getClient().getGroupMessage(new GetGroupMessagesRequest(me.getAccessToken(), group.getId(), 1)).blockingFirst();
        assertEquals(1, left.size());
        assertEquals("Welcome!", left.get(0).getContent());

        // More than a screenful comes in by the poll, then I answer: each time the newest message is in view.
        for (int i = 1; i <= 10; i++) {
            GroupMessagingService.getClient().sendGroupMessage(new SendGroupMessageRequest(bob.getAccessToken(), group.getId(), "line " + i)).blockingGet();
        }
        MessengerTest.until(() -> newestInView(list, "line 10"));
        ((EditText) activity.findViewById(R.id.etMsj)).setText("So many");
        activity.findViewById(R.id.mSend).performClick();
        MessengerTest.until(() -> newestInView(list, "So many"));
    }

    @Test
    public void groupChatOlderPageOfSeveralMessagesIsAddedRowByRow() {
        User me = MessengerTest.vip("Alice");
        User bob = Accounts.complete("Bob");
        // get(1) needs category 2 to hold at least two groups.
        Group group = categoryGroups(me, 2).get(1);
        join(me, group);
        join(bob, group);
        // 22 messages: a full first page of 20, plus 2 left for page 2.
        for (int i = 1; i <= 22; i++) {
            GroupMessagingService.getClient().sendGroupMessage(new SendGroupMessageRequest(bob.getAccessToken(), group.getId(), "line " + i)).blockingGet();
        }
        RecyclerView list = groupChat(myGroups(me).get(0)).findViewById(R.id.recyclerView);
        // 20 rows once page 1 is in; 21 while page 2 loads (its progress row)
        MessengerTest.until(() -> list.getAdapter().getItemCount() == 20);
        // Host.notifiedRows is attached once page 1 is in, before page 2 loads. The test expects
        // its first element to equal the adapter's final item count.
        int[] rows = Host.notifiedRows(list.getAdapter());

        // Scrolling to position 19, the last row of page 1, is what leads to page 2 being
        // requested.
        list.scrollToPosition(19);
        // A count above 21 rules out the state where only the progress row has been added (20 +
        // 1), so page 2's messages are in.
        MessengerTest.until(() -> list.getAdapter().getItemCount() > 21);
        assertEquals(list.getAdapter().getItemCount(), rows[0]);
    }

    /**
     * True only when the item at adapter position 0 (the newest) is bound, contains the text, and
     * is the first completely visible item, meaning the list sits fully at its newest end.
     * findViewHolderForAdapterPosition returns null for an unbound position, which makes the check
     * fail.
     */
    private static boolean newestInView(RecyclerView list, String text) {
        RecyclerView.ViewHolder newest = list.findViewHolderForAdapterPosition(0);
        return newest != null && find(newest.itemView, text) != null
                && ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Test
    public void groupChatUploadsAPhoto() {
        User me = MessengerTest.vip("Alice");
        Group group = categoryGroups(me, 5).get(0);
        join(me, group);
        // Storage and camera permissions are granted up front, so no permission prompt stops the
        // photo flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registering this ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager report
        // an app that answers the camera intent. The package and class names are only labels.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ChatGroupActivity activity = groupChat(myGroups(me).get(0));
        MessengerTest.until(() -> activity.findViewById(R.id.tvNoMessages).isShown());

        // mSendPicture opens a dialog fragment tagged base_dialog. Its Take picture option is
        // clicked through the option's clickable ancestor.
        activity.findViewById(R.id.mSendPicture).performClick();
        MessengerTest.until(() -> activity.getSupportFragmentManager().findFragmentByTag("base_dialog") != null
                && find(activity.getSupportFragmentManager().findFragmentByTag("base_dialog").getView(), "Take picture") != null);
        clickText(activity.getSupportFragmentManager().findFragmentByTag("base_dialog").getView(), "Take picture");
        // The started-for-result request is answered with RESULT_OK and an 8x8 bitmap under the
        // data extra, the form a camera app's thumbnail result takes when no output file is given.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        MessengerTest.until(() -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
        List<GroupMessage> sent = GroupMessagingService.getClient().getGroupMessage(new GetGroupMessagesRequest(me.getAccessToken(), group.getId(), 1)).blockingFirst();
        // One row and an image/jpeg type on the server show that the bitmap was uploaded as a
        // JPEG.
        assertEquals("image/jpeg", sent.get(0).getMimeType());
    }

    @Test
    public void historySwitchSetsLast24Hours() {
        User me = MessengerTest.vip("Alice");
        join(me, categoryGroups(me, 3).get(0));
        ChatGroupActivity activity = groupChat(myGroups(me).get(0));
        MessengerTest.until(() -> activity.findViewById(R.id.tvNoMessages).isShown());

        activity.findViewById(R.id.mOption).performClick();
        MessengerTest.until(() -> activity.getSupportFragmentManager().findFragmentByTag("base_dialog") != null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("base_dialog");
        Switch history = dialog.getView().findViewById(R.id.switchOption);
        // The history switch starts checked.
        assertTrue(history.isChecked());
        history.setChecked(false);
        dialog.getView().findViewById(R.id.mClose).performClick();
        // Unchecking it and closing the dialog must make the server report isLast24Hs for the
        // joined group.
        MessengerTest.until(() -> myGroups(me).get(0).isLast24Hs());
    }

    @Test
    public void historyDialogRestoredAfterATurnIsClosed() {
        User me = MessengerTest.vip("Alice");
        join(me, categoryGroups(me, 3).get(0));
        ChatGroupActivity activity = groupChat(myGroups(me).get(0));
        MessengerTest.until(() -> activity.findViewById(R.id.tvNoMessages).isShown());
        activity.findViewById(R.id.mOption).performClick();
        MessengerTest.until(() -> activity.getSupportFragmentManager().findFragmentByTag("base_dialog") != null);

        // recreate builds a new activity instance inside the same controller. The new one is read
        // from controller.get(), and the restored base_dialog must be gone from it.
        controller.recreate();
        ChatGroupActivity again = controller.get();
        MessengerTest.until(() -> again.getSupportFragmentManager().findFragmentByTag("base_dialog") == null);
    }

    /** Bob and I join a group; I open its chat and tap the member count: the intent for the members screen. */
    private Intent membersScreen(User me, User bob) {
        // First group of category 4. The member tests rely on Bob being in this group alongside
        // Alice.
        Group group = categoryGroups(me, 4).get(0);
        join(me, group);
        join(bob, group);
        ChatGroupActivity chat = groupChat(myGroups(me).get(0));
        chat.findViewById(R.id.tvQtyMembers).performClick();
        // Returns the intent built by the member-count tap, so a test can build the members screen
        // from it, more than once if needed.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowingGroupMembersActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the member's row and picks the option from the menu it opens. */
    private static void pick(ShowingGroupMembersActivity members, User member, String option) {
        // The row is looked up by the member's username once it appears in the list.
        RecyclerView list = members.findViewById(R.id.recyclerView);
        MessengerTest.until(() -> find(list, member.getUsername()) != null);
        // Climbs from the username text to the list's direct child, which is the row itself,
        // because the row takes the tap.
        View row = find(list, member.getUsername());
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        // The option must be present inside the opened base_dialog before it is clicked.
        MessengerTest.until(() -> members.getSupportFragmentManager().findFragmentByTag("base_dialog") != null
                && find(members.getSupportFragmentManager().findFragmentByTag("base_dialog").getView(), option) != null);
        clickText(members.getSupportFragmentManager().findFragmentByTag("base_dialog").getView(), option);
    }

    @Test
    public void membersSendMessageOpensTheChatForAVipAndOffersVipOtherwise() {
        User me = MessengerTest.vip("Alice");
        User bob = Accounts.complete("Bob");
        Intent intent = membersScreen(me, bob);
        // The VIP flag is written straight into shared preferences before the members screen is
        // built.
        SharedPreferencesManager.setIsVip(RuntimeEnvironment.getApplication(), true);
        ShowingGroupMembersActivity members = Robolectric.buildActivity(ShowingGroupMembersActivity.class, intent).setup().get();
        pick(members, bob, "Send message");
        // Directly after the pick, the progress bar is not shown.
        assertFalse(members.findViewById(R.id.progressBar).isShown());
        Intent direct = shadowOf(members).getNextStartedActivity();
        assertEquals(ChatMessengerActivity.class.getName(), direct.getComponent().getClassName());
        // Send message starts ChatMessengerActivity with Bob's id as a string under
        // conversationUserId.
        assertEquals(String.valueOf(bob.getId()), direct.getStringExtra("conversationUserId"));

        // Without VIP the same option offers VIP instead.
        SharedPreferencesManager.setIsVip(members, false);
        // With the flag cleared, a fresh members screen is built from the same intent. Here the
        // option shows VipFeatureDialog under the tag layout_dialog_vip_feature and starts no
        // activity.
        ShowingGroupMembersActivity notVip = Robolectric.buildActivity(ShowingGroupMembersActivity.class, intent).setup().get();
        pick(notVip, bob, "Send message");
        MessengerTest.until(() -> notVip.getSupportFragmentManager().findFragmentByTag("layout_dialog_vip_feature") instanceof VipFeatureDialog);
        assertEquals(null, shadowOf(notVip).getNextStartedActivity());
    }

    @Test
    public void membersPageOfSeveralIsAddedRowByRow() {
        User me = MessengerTest.vip("Alice");
        // get(1) needs category 4 to hold at least two groups.
        Group group = categoryGroups(me, 4).get(1);
        join(me, group);
        // Each call registers a new account that joins the group. With Alice that makes 23
        // members, more than a first page of 20.
        for (int i = 0; i < 22; i++) {
            join(Accounts.register("Member"), group);
        }
        ChatGroupActivity chat = groupChat(myGroups(me).get(0));
        chat.findViewById(R.id.tvQtyMembers).performClick();
        ShowingGroupMembersActivity members = Robolectric.buildActivity(ShowingGroupMembersActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        RecyclerView list = members.findViewById(R.id.recyclerView);
        AdapterMembers adapter = (AdapterMembers) list.getAdapter();
        // Ready once the first 20 rows are in and the adapter reports no load running.
        MessengerTest.until(() -> adapter.getItemCount() == 20 && !adapter.isLoading());
        int[] rows = Host.notifiedRows(adapter);

        // The scroll is repeated on each check while only the first page is in, so a scroll made
        // before the list could move still gets another try. The 100000-pixel distance is simply
        // large enough to reach the end.
        MessengerTest.until(() -> {
            if (adapter.getItemCount() == 20) list.scrollBy(0, 100000);
            return adapter.getItemCount() > 20 && !adapter.isLoading();
        });
        assertEquals(adapter.getItemCount(), rows[0]);
    }

    @Test
    public void membersShowProfileBlockAndReport() {
        User me = MessengerTest.vip("Alice");
        User bob = Accounts.complete("Bob");
        ShowingGroupMembersActivity members = Robolectric.buildActivity(ShowingGroupMembersActivity.class,
                membersScreen(me, bob)).setup().get();
        // Each option is picked in turn, and its menu must have closed before the next pick, since
        // pick looks for a new base_dialog.
        for (String option : new String[]{"Show user", "Block user", "Report user"}) {
            pick(members, bob, option);
            MessengerTest.until(() -> members.getSupportFragmentManager().findFragmentByTag("base_dialog") == null);
        }
        // Show user's result is the started activity. Block user's results are the success message
        // and the server's blocked list.
        Intent profile = shadowOf(members).getNextStartedActivity();
        assertEquals(ProfileVisitorActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(bob.getId()), profile.getStringExtra("userId"));
        MessengerTest.until(() -> Host.screenText(members).contains(members.getString(R.string.success_block_user)));
        // The blocked-members list from UserService holds exactly one user, Bob.
        List<UserResponse> blocked = UserService.getClient().getGroupMembers(GetUsersRequest.getBlockedMembers(me.getAccessToken())).blockingFirst();
        assertEquals(1, blocked.size());
        assertEquals(bob.getId(), blocked.get(0).getId());
        ProfileScreens.dialog(members, DialogReport.class);
    }

    @Test
    public void memberMenuAndReportLeftOpenOnRecreationClose() {
        User me = MessengerTest.vip("Alice");
        User bob = Accounts.complete("Bob");
        ActivityController<ShowingGroupMembersActivity> members = Robolectric.buildActivity(ShowingGroupMembersActivity.class,
                membersScreen(me, bob)).setup();
        // The menu, recreated with the screen, has lost its listener: it closes.
        RecyclerView list = members.get().findViewById(R.id.recyclerView);
        MessengerTest.until(() -> find(list, bob.getUsername()) != null);
        View row = find(list, bob.getUsername());
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        MessengerTest.until(() -> members.get().getSupportFragmentManager().findFragmentByTag("base_dialog") != null);
        // After recreate, the restored menu must be dismissed, as the comment above states.
        members.recreate();
        MessengerTest.until(() -> members.get().getSupportFragmentManager().findFragmentByTag("base_dialog") == null);

        // So does the report dialog.
        pick(members.get(), bob, "Report user");
        ProfileScreens.dialog(members.get(), DialogReport.class);
        members.recreate();
        // Any fragment of type DialogReport is searched for, not a tag, and none may remain in the
        // recreated activity.
        MessengerTest.until(() -> members.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogReport));
    }
}
