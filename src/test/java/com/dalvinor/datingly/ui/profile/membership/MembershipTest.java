/*
 * Checks how the app unlocks VIP features from purchases, under Robolectric with a live user
 * backend and a billing fake driven through the static Billing helper. Each test first puts a user
 * on the server and signs them in through signedIn, optionally with a stored VIP end time. It
 * marks any owned products with Billing.paid and only then builds the screen, since screens read
 * purchases and the stored user as they start. Results are read back from the device copy of the
 * user in SharedPreferencesManager and from the text the screens show. The @After hook resets the
 * fake, so ownership marked in one test does not carry into the next.
 */
package com.dalvinor.datingly.ui.profile.membership;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.android.billingclient.api.Billing;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.MainActivity;
import com.dalvinor.datingly.ui.dialogs.VipMemberDialogFragment;
import com.dalvinor.datingly.ui.profile.FreeVipActivity;
import com.dalvinor.datingly.ui.profile.MyWalletActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    @After
    public void unpaid() {
        Billing.unpaid();
    }

    /** A signed-in user whose server record holds the given vip_end_time. */
    private static User signedIn(String vipEndTime) {
        User user = Accounts.complete("Vip");
        // With null, the server record stays as created, with no VIP end time. Otherwise the
        // edited record that the server returns replaces the local user before sign-in.
        if (vipEndTime != null) {
            user = new User(UserService.getClient()
                    .editUser(new EditUserRequest(user.getAccessToken()).setVipEndTime(vipEndTime)).blockingGet());
        }
        return Accounts.signIn(RuntimeEnvironment.getApplication(), user);
    }

    /**
     * Formats today plus the given months as MM-dd-yyyy, the form compared with the stored end
     * time. Calendar.add clamps the day, so going one month ahead from the 31st lands on the last
     * day of a shorter month. The app's own result must match this for the equality checks to
     * hold.
     */
    private static String monthsFromToday(int months) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, months);
        return new SimpleDateFormat("MM-dd-yyyy").format(cal.getTime());
    }

    private static boolean isVip() {
        // Reads the device's VIP flag, not the server's record.
        return SharedPreferencesManager.getIsVip(RuntimeEnvironment.getApplication());
    }

    private static String storedVipEndTime() {
        return SharedPreferencesManager.getUser(RuntimeEnvironment.getApplication()).getVipEndTime();
    }

    /** The store's part in tests only: the screen's purchase flow ends paid for the given product. */
    private static void storeCompletesPurchase(Activity activity, String sku, String skuType) {
        // Marking the product owned first makes the queryPurchases call below return it, so the
        // listener gets the purchase list a finished store flow would deliver.
        Billing.paid(sku, skuType);
        // Reads the screen's private billing client, and the listener it was built with, by field
        // name. Renaming either field breaks this helper at run time, not at compile time.
        BillingClient client = ReflectionHelpers.getField(activity, "mBillingClient");
        PurchasesUpdatedListener listener = ReflectionHelpers.getField(client, "purchasesUpdatedListener");
        // Calls the listener directly with an OK response, as the store does when a purchase flow
        // ends, so the screen's purchase handling runs on the test thread.
        listener.onPurchasesUpdated(BillingClient.BillingResponse.OK, client.queryPurchases(skuType).getPurchasesList());
    }

    @Test
    public void unpaidStartKeepsVipTabsLockedAndClearsTheLapsedEndTime() {
        // The end time lies in the past and nothing is owned. Starting the main screen must
        // therefore drop the end time from the stored user and leave VIP off.
        signedIn("01-15-2020");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> storedVipEndTime() == null);
        assertFalse(isVip());

        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigation);
        // Each VIP tab must show the no-VIP layout instead of the fragment container.
        for (int tab : new int[]{R.id.mStumble, R.id.mGroup, R.id.mMessenger}) {
            navigation.setSelectedItemId(tab);
            Host.waitFor(() -> activity.findViewById(R.id.layoutNoVip).isShown());
            assertFalse(activity.findViewById(R.id.fragmentPlace).isShown());
        }
        // The buy button opens the plan screen; getNextStartedActivity reads the intent that
        // Robolectric recorded.
        activity.findViewById(R.id.mBuyVip).performClick();
        assertEquals(BuyVipMembershipActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidStartUnlocksVipTabs() {
        // A future end time comes with an owned monthly subscription, marked before the screen
        // starts. The stored end time is expected to stay as it was.
        signedIn(monthsFromToday(1));
        Billing.paid("vip_membership_monthly", BillingClient.SkuType.SUBS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(MembershipTest::isVip);

        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.mStumble);
        Host.waitFor(() -> activity.findViewById(R.id.fragmentPlace).isShown());
        assertFalse(activity.findViewById(R.id.layoutNoVip).isShown());
        // The end time is compared in the same MM-dd-yyyy form that signedIn sent.
        assertEquals(monthsFromToday(1), storedVipEndTime());
    }

    @Test
    public void everyPlanStartsBillingAndUnpaidShowsTheBillingMessage() {
        signedIn(null);
        // A new screen is built for each plan, so the cancel message checked first cannot be left
        // over from the previous plan. With nothing owned, each purchase ends canceled.
        for (int plan : new int[]{R.id.btnMonth1, R.id.btnMonth3, R.id.btnMonth6, R.id.btnMonth12}) {
            BuyVipMembershipActivity activity = Robolectric.buildActivity(BuyVipMembershipActivity.class).setup().get();
            String canceled = activity.getString(R.string.purchase_canceled);
            assertFalse(Host.screenText(activity).contains(canceled));
            assertTrue(activity.findViewById(plan).isEnabled());
            activity.findViewById(plan).performClick();
            Host.waitFor(() -> Host.screenText(activity).contains(canceled));
        }
        assertFalse(isVip());
    }

    @Test
    public void ownedPlanIsDisabledAndAPaidPlanSendsTodayPlusItsMonths() {
        signedIn(null);
        // Owning the six-month plan must disable that plan's button while the three-month button
        // stays enabled.
        Billing.paid("vip_six_months", BillingClient.SkuType.SUBS);
        BuyVipMembershipActivity activity = Robolectric.buildActivity(BuyVipMembershipActivity.class).setup().get();
        Host.waitFor(() -> !activity.findViewById(R.id.btnMonth6).isEnabled());
        assertTrue(activity.findViewById(R.id.btnMonth3).isEnabled());

        // The three-month purchase is completed through the listener. isVip is asserted at once,
        // but the new end time, three months from today, is waited for.
        activity.findViewById(R.id.btnMonth3).performClick();
        storeCompletesPurchase(activity, "vip_three_months", BillingClient.SkuType.SUBS);
        assertTrue(isVip());
        Host.waitFor(() -> monthsFromToday(3).equals(storedVipEndTime()));
        // The plan just bought is now owned, so its button is disabled too.
        assertFalse(activity.findViewById(R.id.btnMonth3).isEnabled());
    }

    @Test
    public void restoreFollowsBillingAndClearsALapsedEndTime() {
        signedIn("01-15-2020");
        BuyVipMembershipActivity activity = Robolectric.buildActivity(BuyVipMembershipActivity.class).setup().get();
        // With nothing owned, restore clears the lapsed end time and still reports success.
        activity.findViewById(R.id.btnRestore).performClick();
        Host.waitFor(() -> storedVipEndTime() == null);
        assertFalse(isVip());
        assertTrue(Host.screenText(activity).contains("Membership status successfully updated."));

        // Once an annual subscription is owned, a second restore on the same screen turns VIP on.
        Billing.paid("vip_membership_annual", BillingClient.SkuType.SUBS);
        activity.findViewById(R.id.btnRestore).performClick();
        Host.waitFor(MembershipTest::isVip);
    }

    @Test
    public void promoCodeIsSentAsTypedAndTheRefusalIsShown() {
        signedIn(null);
        BuyVipMembershipActivity activity = Robolectric.buildActivity(BuyVipMembershipActivity.class).setup().get();
        activity.findViewById(R.id.btnPromoCode).performClick();
        // The promo dialog is added under the tag base_dialog, so the test waits for that fragment
        // before touching its views.
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("base_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("base_dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.et)).setText("12345");
        dialog.getDialog().findViewById(R.id.btn).performClick();

        // The server refuses the code, and the screen shows its message with the code as typed.
        Host.waitFor(() -> Host.screenText(activity).contains("Invalid promo code 12345"));
        assertFalse(isVip());
        // A refused code must leave neither VIP nor an end time behind.
        assertNull(storedVipEndTime());
    }

    @Test
    public void hubOpensPurchaseRunsRemoveAdsAndStartsTheFreeTrial() {
        signedIn(null);
        MembershipActivity hub = Robolectric.buildActivity(MembershipActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(hub);
        hub.findViewById(R.id.btnVipMembership).performClick();
        assertEquals(BuyVipMembershipActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Nothing is owned, so buying ad removal ends canceled and the button stays enabled for
        // another try.
        hub.findViewById(R.id.btnRemoveAds).performClick();
        Host.waitFor(() -> Host.screenText(hub).contains(hub.getString(R.string.purchase_canceled)));
        assertTrue(hub.findViewById(R.id.btnRemoveAds).isEnabled());

        Button trial = hub.findViewById(R.id.btnDayFreeTrial);
        assertEquals(hub.getString(R.string.btn_start_free_trial), trial.getText().toString());
        trial.performClick();
        // The trial button opens FreeVipActivity for a result with the hub's FREE_TRIAL_REQUEST
        // code.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(FreeVipActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals((int) MembershipActivity.FREE_TRIAL_REQUEST, started.requestCode);

        // The trial screen is built from the same intent the hub sent, as the system would build
        // it.
        FreeVipActivity freeVip = Robolectric.buildActivity(FreeVipActivity.class, started.intent).setup().get();
        freeVip.findViewById(R.id.mBtnStartFreeTrial).performClick();
        Host.waitFor(freeVip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(freeVip).getResultCode());
        // Starting the trial stores an end date three days from today in MM-dd-yyyy form, and it
        // does not make the user VIP.
        Calendar in3Days = Calendar.getInstance();
        in3Days.add(Calendar.DATE, 3);
        User user = SharedPreferencesManager.getUser(hub);
        assertEquals(new SimpleDateFormat("MM-dd-yyyy").format(in3Days.getTime()), user.getFreeTrialEndTime());
        assertFalse(isVip());

        // Robolectric finds the request code from the intent the hub started for a result, so that
        // same intent is passed back. The button then turns disabled and shows the stored trial
        // end time.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertFalse(trial.isEnabled());
        assertEquals(user.getFreeTrialEndTimeFormatApp(), trial.getText().toString());
    }

    @Test
    public void hubShowsATakenTrialAndAnOwnedRemoveAds() {
        User user = signedIn(null);
        // Signs in again with the server's edited record, so the device copy holds the trial end
        // time before the hub starts.
        Accounts.signIn(RuntimeEnvironment.getApplication(), new User(UserService.getClient()
                .editUser(new EditUserRequest(user.getAccessToken()).setFreeTrialEndTime("2020/01/15")).blockingGet()));
        Billing.paid("ads_for_lifetime", BillingClient.SkuType.INAPP);
        MembershipActivity hub = Robolectric.buildActivity(MembershipActivity.class).setup().get();
        Button trial = hub.findViewById(R.id.btnDayFreeTrial);
        // The taken trial is asserted without waiting, so the hub must set it while it starts. The
        // remove-ads button is only waited for.
        assertFalse(trial.isEnabled());
        assertEquals(hub.getString(R.string.btn_trial_already_taken), trial.getText().toString());
        Host.waitFor(() -> !hub.findViewById(R.id.btnRemoveAds).isEnabled());
    }

    @Test
    public void walletListsItsRows() {
        // No user is signed in for this screen. It must list 11 rows, one of which is checked by
        // its joined text.
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        RecyclerView rows = wallet.findViewById(R.id.recyclerView);
        assertEquals(11, rows.getAdapter().getItemCount());
        String text = Host.screenText(wallet);
        assertTrue(text.contains("#6419\n25 Dec 2018\n$350.00"));
    }

    @Test
    public void giftAndPayScreensOpenAndClose() {
        GiftMembershipActivity gift = Robolectric.buildActivity(GiftMembershipActivity.class).setup().get();
        assertTrue(Host.screenText(gift).contains(gift.getString(R.string.gift_a_membership)));
        gift.findViewById(R.id.mCancel).performClick();
        assertTrue(gift.isFinishing());

        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // The pay screen opens its dialog on start under the tag dialog_fragment_match. The
        // dialog's button dismisses it, and cancel then finishes the screen.
        Host.waitFor(() -> pay.getSupportFragmentManager().findFragmentByTag("dialog_fragment_match") != null);
        DialogFragment dialog = (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("dialog_fragment_match");
        assertEquals("April 31, 2019", ((android.widget.TextView) dialog.getDialog().findViewById(R.id.tvAge)).getText().toString());
        dialog.getDialog().findViewById(R.id.btn).performClick();
        Host.waitFor(() -> pay.getSupportFragmentManager().findFragmentByTag("dialog_fragment_match") == null);
        pay.findViewById(R.id.mCancel).performClick();
        assertTrue(pay.isFinishing());
    }

    /**
     * Counts VipMemberDialogFragment instances instead of looking one up by tag, so a second copy
     * added after recreation would show as 2.
     */
    private static int vipDialogs(PayActivity pay) {
        int shown = 0;
        for (Fragment fragment : pay.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VipMemberDialogFragment) {
                shown++;
            }
        }
        return shown;
    }

    @Test
    public void payScreenRecreatedShowsOneDialogThatItsButtonCloses() {
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class).setup();
        Host.waitFor(() -> vipDialogs(controller.get()) == 1);

        // Recreating restores the dialog fragment from saved state while the new activity runs its
        // own start again. The count must still settle at one, and that copy's button must remove
        // it.
        controller.recreate();
        PayActivity pay = controller.get();
        Host.waitFor(() -> vipDialogs(pay) == 1);
        DialogFragment dialog = (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("dialog_fragment_match");
        dialog.getDialog().findViewById(R.id.btn).performClick();
        Host.waitFor(() -> vipDialogs(pay) == 0);
    }
}
