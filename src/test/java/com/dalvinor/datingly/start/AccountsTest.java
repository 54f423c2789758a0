/*
 * Exercises account flows end to end under Robolectric. Each test builds real activities, clicks
 * their views, and lets Host.waitFor run the main looper while the app's network calls reach the
 * backend that Host starts. Users come from the Accounts helpers with unique names, so tests can
 * share that backend. Results are checked in three places: the next started activity and its
 * flags, what SharedPreferencesManager stores, and what the server returns for the stored access
 * token. Some tests steer the app through system properties and clear them in finally blocks, so
 * later tests see none of them.
 */
package com.dalvinor.datingly.start;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.EmptyRequest;
import com.dalvinor.datingly.data.remote.requests.GetGroupsRequest;
import com.dalvinor.datingly.data.remote.requests.GetProfileRequest;
import com.dalvinor.datingly.data.remote.requests.JoinGroupRequest;
import com.dalvinor.datingly.data.remote.requests.SendGroupMessageRequest;
import com.dalvinor.datingly.data.remote.requests.SendMessageRequest;
import com.dalvinor.datingly.data.remote.responses.UserResponse;
import com.dalvinor.datingly.data.remote.services.groupMessaging.GroupMessagingService;
import com.dalvinor.datingly.data.remote.services.messaging.MessagingService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.MainActivity;
import com.dalvinor.datingly.ui.buzz.BuzzFragment;
import com.dalvinor.datingly.ui.forgotPassword.ForgotPasswordActivity;
import com.dalvinor.datingly.ui.profile.ProfileFragment;
import com.dalvinor.datingly.ui.profile.membership.BuyVipMembershipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every form field here is a TextInputLayout, so the text goes into its inner EditText; the
     * cast fails if the id names another kind of view.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextInputLayout) activity.findViewById(id)).getEditText().setText(text);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        // Returns null rather than the text "null" when no error is shown, so assertNull can
        // confirm that a corrected field lost its error.
        return error == null ? null : error.toString();
    }

    private static boolean shows(Activity activity, String text) {
        // Searches every visible non-empty TextView in the window, so a message counts as shown
        // wherever it sits; a substring match is enough.
        return Host.screenText(activity).contains(text);
    }

    /** Waits for the screen that the activity opens next and returns its intent. */
    private static Intent next(Activity activity) {
        // peek leaves the intent queued, and getNextStartedActivity then removes it, so a later
        // call sees only screens opened after this one. Fails after Host.waitFor's limit if
        // nothing opens.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpensCleared(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking keeps only the two flags, so other flags on the intent are ignored. If only
        // NEW_TASK is set, the masked value differs from flags and the check fails.
        assertEquals(flags, intent.getFlags() & flags);
    }

    private static UserResponse profile(String accessToken) {
        // Asks the server directly rather than through the app, so the test sees what was stored
        // remotely. blockingGet rethrows a failed call as an exception, which the logout test
        // relies on.
        return UserService.getClient().getProfile(new GetProfileRequest(accessToken)).blockingGet();
    }

    private LoginActivity login() {
        // Starting the backend first sets datingly.api.url before the activity makes any request.
        Host.startBackend();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void signUpRefusesEachBadFieldThenRegistersAndGoesOnAsLogin() {
        LoginActivity login = login();
        login.findViewById(R.id.tvNoAccount).performClick();
        // No waiting is needed here, because the click queues the sign-up intent at once.
        Intent signUpIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUpIntent.getComponent().getClassName());
        // Built from the captured intent, so the screen receives whatever extras the login screen
        // passed.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
        View button = signUp.findViewById(R.id.btnSignUp);
        // nanoTime keeps the email unique across runs against the same server.
        String email = "sally" + System.nanoTime() + "@test.local";

        button.performClick();
        assertEquals("Empty field", error(signUp, R.id.tilName));

        type(signUp, R.id.tilName, "Sally");
        type(signUp, R.id.tilUsername, "sally" + System.nanoTime());
        type(signUp, R.id.tilEmail, "sally@nowhere");
        button.performClick();
        // From here on, each click first checks that the field fixed before it lost its error,
        // then checks that the next bad field is flagged.
        assertNull(error(signUp, R.id.tilName));
        assertEquals(ValidateFields.INVALID_EMAIL_MESSAGE, error(signUp, R.id.tilEmail));

        type(signUp, R.id.tilEmail, email);
        type(signUp, R.id.tilPass, Accounts.PASSWORD);
        type(signUp, R.id.tilPass2, Accounts.PASSWORD + "x");
        button.performClick();
        assertNull(error(signUp, R.id.tilEmail));
        // A confirmation that differs from the password by one trailing character must be refused
        // on the second password field.
        assertEquals("Try again.", error(signUp, R.id.tilPass2));

        type(signUp, R.id.tilPass2, Accounts.PASSWORD);
        button.performClick();
        // The text fields are now valid, but the date of birth is empty and the terms switch is
        // off. The click must show the accept-terms message and open no screen.
        Host.waitFor(() -> shows(signUp, signUp.getString(R.string.sign_up_accept_terms)));
        assertNull(shadowOf(signUp).peekNextStartedActivity());

        // the date of birth through the picker, as a user picks it
        ((TextInputLayout) signUp.findViewById(R.id.tilDateBirth)).getEditText().performClick();
        // The picker opens as a DialogFragment, so the test waits until the fragment manager holds
        // it before reading its dialog.
        Host.waitFor(() -> !signUp.getSupportFragmentManager().getFragments().isEmpty());
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) signUp.getSupportFragmentManager()
                .getFragments().get(0)).getDialog();
        // DatePicker counts months from zero, so the 1 passed here is the second month; the field
        // must show it as 02 in a month-day-year layout.
        picker.updateDate(1990, 1, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView dob = ((TextInputLayout) signUp.findViewById(R.id.tilDateBirth)).getEditText();
        // Waits until the field is filled rather than assuming the picker's callback has already
        // run.
        Host.waitFor(() -> dob.getText().length() > 0);
        assertEquals("02-05-1990", dob.getText().toString());

        ((Switch) signUp.findViewById(R.id.switchOption)).setChecked(true);
        button.performClick();
        // With the terms accepted, this click registers the account. A new account is not phone
        // verified, so the app must open phone verification in a cleared task.
        assertOpensCleared(PhoneAuthActivity.class, next(signUp));
        User stored = SharedPreferencesManager.getUser(app);
        // The stored email proves the saved session belongs to the account that was just made.
        assertEquals(email, stored.getEmail());
        UserResponse server = profile(stored.getAccessToken());
        // The server's copy of the profile must carry the device token that the app sent during
        // sign-up, and the name typed into the form.
        assertEquals("local-device-token", server.getDeviceToken());
        assertEquals("Sally", server.getName());
    }

    @Test
    public void logInWithEmailRoutesByPhoneVerification() {
        // Accounts.complete makes a phone-verified user, so its login must go straight to
        // MainActivity.
        User verified = Accounts.complete("Vince");
        LoginActivity login = login();
        type(login, R.id.tilEmail, verified.getEmail());
        type(login, R.id.tilPass, Accounts.PASSWORD);
        // The login form's submit button reuses the id btnSignUp.
        login.findViewById(R.id.btnSignUp).performClick();
        assertOpensCleared(MainActivity.class, next(login));
        assertEquals(verified.getId(), SharedPreferencesManager.getUser(app).getId());
        assertEquals("local-device-token", profile(verified.getAccessToken()).getDeviceToken());

        // A register-only account is not phone verified, so the same steps must lead to
        // PhoneAuthActivity while still storing the user.
        User unverified = Accounts.register("Una");
        LoginActivity again = login();
        type(again, R.id.tilEmail, unverified.getEmail());
        type(again, R.id.tilPass, Accounts.PASSWORD);
        again.findViewById(R.id.btnSignUp).performClick();
        assertOpensCleared(PhoneAuthActivity.class, next(again));
        assertEquals(unverified.getId(), SharedPreferencesManager.getUser(app).getId());
    }

    @Test
    public void logInWritesNeitherPasswordNorTokenToTheLog() {
        User user = Accounts.complete("Lou");
        // Network callbacks can log from other threads while the test thread later reads the list,
        // hence the copy-on-write list.
        List<String> logged = new CopyOnWriteArrayList<>();
        // Collects every record that OkHttp writes through java.util.logging while the login runs.
        Logger okhttp = Logger.getLogger(OkHttpClient.class.getName());
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        okhttp.addHandler(handler);
        try {
            LoginActivity login = login();
            type(login, R.id.tilEmail, user.getEmail());
            type(login, R.id.tilPass, Accounts.PASSWORD);
            login.findViewById(R.id.btnSignUp).performClick();
            // The next screen opens only after the login answer arrives, so by then the request
            // has passed through the logger.
            next(login);
        } finally {
            // Removed in finally, so the handler stops collecting even if the login fails.
            okhttp.removeHandler(handler);
        }
        String log = String.join("\n", logged);
        // Shows that the handler saw the login traffic, so the two negative checks below cannot
        // pass on an empty log.
        assertTrue(log.contains("/login"));
        assertFalse(log.contains(Accounts.PASSWORD));
        // The token checked is the one this login has just stored.
        assertFalse(log.contains(SharedPreferencesManager.getUser(app).getAccessToken()));
    }

    @Test
    public void wrongPasswordShowsErrorAndBringsTheFormBack() {
        User user = Accounts.complete("Wendy");
        LoginActivity login = login();
        type(login, R.id.tilEmail, user.getEmail());
        type(login, R.id.tilPass, "not-" + Accounts.PASSWORD);
        login.findViewById(R.id.btnSignUp).performClick();
        // After the server refuses the password, the form must be usable again (noLoading shown,
        // loading hidden), with no screen opened and no user stored.
        Host.waitFor(() -> shows(login, login.getString(R.string.error_login)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.noLoading).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(SharedPreferencesManager.getUser(app));
    }

    @Test
    public void facebookLoginCreatesTheUserOnceAndFindsItAfter() {
        // A unique value per run keeps this test's identity apart from earlier runs on the same
        // server.
        System.setProperty("datingly.fb.id", String.valueOf(System.nanoTime()));
        try {
            Integer first = null;
            // Two passes: the first records the stored user id, and the second must store the same
            // id rather than a new account.
            for (int i = 0; i < 2; i++) {
                LoginActivity login = login();
                login.findViewById(R.id.floatingFacebook).performClick();
                // Answers the screen that the click started with RESULT_OK and a null data intent,
                // as if the user had finished it.
                shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, null);
                assertOpensCleared(PhoneAuthActivity.class, next(login));
                Integer id = SharedPreferencesManager.getUser(app).getId();
                if (first == null) {
                    first = id;
                }
                assertEquals(first, id);
            }
        } finally {
            System.clearProperty("datingly.fb.id");
        }
    }

    @Test
    public void googleLoginCreatesTheUserOnceAndFindsItAfter() {
        // A unique email per run, so the first pass meets an account the server has not seen.
        System.setProperty("datingly.google.email", "g" + System.nanoTime() + "@example.com");
        try {
            Integer first = null;
            for (int i = 0; i < 2; i++) {
                LoginActivity login = login();
                login.findViewById(R.id.floatingGoogle).performClick();
                // Unlike the Facebook path, this result carries an empty Intent as its data.
                shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
                assertOpensCleared(PhoneAuthActivity.class, next(login));
                Integer id = SharedPreferencesManager.getUser(app).getId();
                if (first == null) {
                    first = id;
                }
                assertEquals(first, id);
            }
        } finally {
            System.clearProperty("datingly.google.email");
        }
    }

    @Test
    public void forgotPasswordChecksTheEmailAndShowsTheServerAnswer() {
        // Registered first, so the server knows the email used for the success case.
        User user = Accounts.register("Fay");
        LoginActivity login = login();
        login.findViewById(R.id.tvForgotPass).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();

        type(forgot, R.id.tilEmail, "fay-at-nowhere");
        forgot.findViewById(R.id.btn).performClick();
        // Checked right after the click with no waiting, so the malformed address must be refused
        // locally.
        assertEquals(ValidateFields.INVALID_EMAIL_MESSAGE, error(forgot, R.id.tilEmail));

        type(forgot, R.id.tilEmail, user.getEmail());
        forgot.findViewById(R.id.btn).performClick();
        // A known email must show the sent message, and the unknown one below must show the
        // user-not-found text, so the screen reflects each server answer.
        Host.waitFor(() -> shows(forgot, forgot.getString(R.string.text_forgot_password_sent)));

        type(forgot, R.id.tilEmail, "nobody" + System.nanoTime() + "@test.local");
        forgot.findViewById(R.id.btn).performClick();
        Host.waitFor(() -> shows(forgot, forgot.getString(R.string.error_user_not_found)));
    }

    @Test
    public void phoneCheckMarksThePhoneVerifiedAndOpensMain() {
        // PhoneAuthActivity works on the stored user, so the new account is signed in first.
        User user = Accounts.signIn(app, Accounts.register("Phil"));
        // The property fixes the code that the check accepts, so 111111 is wrong and 424242 is
        // right; it is cleared in finally.
        System.setProperty("datingly.sms.code", "424242");
        try {
            PhoneAuthActivity phone = Robolectric.buildActivity(PhoneAuthActivity.class).setup().get();
            type(phone, R.id.tilPhone, "+15550100");
            phone.findViewById(R.id.btnNext).performClick();
            type(phone, R.id.tilCode, "111111");
            phone.findViewById(R.id.btnSave).performClick();
            assertEquals(phone.getString(R.string.text_wrong_code), error(phone, R.id.tilCode));
            // A wrong code must leave the server profile unverified.
            assertFalse(profile(user.getAccessToken()).isPhoneVerified());

            type(phone, R.id.tilCode, "424242");
            phone.findViewById(R.id.btnSave).performClick();
            assertOpensCleared(MainActivity.class, next(phone));
            // After the right code, both the stored copy and the server must show the phone as
            // verified.
            assertTrue(SharedPreferencesManager.getUser(app).isPhoneVerified());
            assertTrue(profile(user.getAccessToken()).isPhoneVerified());
        } finally {
            System.clearProperty("datingly.sms.code");
        }
    }

    @Test
    public void newUserGetsInitProfileOnce() {
        // A register-only account has an incomplete profile, which MainActivity must detect on
        // start.
        Accounts.signIn(app, Accounts.register("Nina"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is already true, so this idles the main looper once and lets posted work
        // run.
        Host.waitFor(() -> true);
        assertEquals(InitProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The second read returns null, so InitProfileActivity opened exactly once, and main
        // finishes itself.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenSwitchesTabsGatesVipTabsAndShowsBadges() {
        // No VIP flag is set for this session, so the tabs checked below must show the no-VIP
        // gate.
        User me = Accounts.signIn(app, Accounts.complete("Mona"));
        User other = Accounts.complete("Otto");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigation);
        // Buzz is the first fragment shown and is not gated, so the gate starts hidden.
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace) instanceof BuzzFragment);
        View noVip = main.findViewById(R.id.layoutNoVip);
        assertEquals(View.GONE, noVip.getVisibility());

        // Each of these three tabs must show the gate and hide the fragment container.
        for (int tab : new int[]{R.id.mStumble, R.id.mGroup, R.id.mMessenger}) {
            nav.setSelectedItemId(tab);
            Host.waitFor(() -> true);
            assertEquals(View.VISIBLE, noVip.getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.fragmentPlace).getVisibility());
        }
        // The gate's button must open the VIP purchase screen.
        main.findViewById(R.id.mBuyVip).performClick();
        assertEquals(BuyVipMembershipActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        nav.setSelectedItemId(R.id.mProfile);
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace) instanceof ProfileFragment);
        // Profile is not gated, so switching to it hides the gate again.
        assertEquals(View.GONE, noVip.getVisibility());

        // Each menu item view holds its own badge TextView; the messenger badge starts hidden
        // because nothing has been sent yet.
        View badge = nav.findViewById(R.id.mMessenger).findViewById(R.id.notificationsBadgeTextView);
        assertFalse(badge.isShown());
        // Two direct messages between the two users, sent straight to the server, must make the
        // messenger badge read 2.
        for (int i = 0; i < 2; i++) {
            MessagingService.getClient().sendMessage(new SendMessageRequest(other.getId().toString(), me.getId().toString())
                    .setAsTextMessage("text/plain", "hello " + i)).blockingGet();
        }
        // Takes the first group of the first category; both users join it and the other user posts
        // once, so the group badge must read 1.
        Integer group = GroupMessagingService.getClient().getGroups(new GetGroupsRequest(me.getAccessToken(),
                GroupMessagingService.getClient().getCategories(new EmptyRequest()).blockingGet().get(0).getId()))
                .blockingGet().get(0).getId();
        GroupMessagingService.getClient().joinGroup(new JoinGroupRequest(me.getAccessToken(), group)).blockingGet();
        GroupMessagingService.getClient().joinGroup(new JoinGroupRequest(other.getAccessToken(), group)).blockingGet();
        GroupMessagingService.getClient().sendGroupMessage(new SendGroupMessageRequest(other.getAccessToken(), group, "hi all"))
                .blockingGet();
        View groupBadge = nav.findViewById(R.id.mGroup).findViewById(R.id.notificationsBadgeTextView);
        nav.setSelectedItemId(R.id.mBuzz);
        // After switching back to Buzz, the test waits until both badges show their counts and are
        // visible, then checks that Buzz is still the fragment shown.
        Host.waitFor(() -> "2".equals(((TextView) badge).getText().toString()) && badge.isShown()
                && "1".equals(((TextView) groupBadge).getText().toString()) && groupBadge.isShown());
        assertEquals(main.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace).getClass(), BuzzFragment.class);
    }

    @Test
    public void logOutFromProfileRemovesTheSessionAndOpensLogin() {
        User me = Accounts.signIn(app, Accounts.complete("Leo"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentPlace) instanceof BuzzFragment);
        // Sets the VIP flag so the test can check that logout removes it as well.
        SharedPreferencesManager.setIsVip(app, true);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.mProfile);
        // The profile view is built after the tab switch, so the logout view is looked up only
        // once it exists.
        Host.waitFor(() -> main.findViewById(R.id.tvLogOut) != null);
        main.findViewById(R.id.tvLogOut).performClick();
        assertOpensCleared(LoginActivity.class, next(main));
        assertNull(SharedPreferencesManager.getUser(app));
        // Reads the preference file directly, so the check fails unless the VIP key is removed,
        // not merely set to false.
        assertFalse(app.getSharedPreferences("DatinglyIsVipPreference", 0).contains("IS_VIP_DATINGLY"));
        try {
            // The old access token must now be refused with a 401. The AssertionError on success
            // is an Error rather than a RuntimeException, so the catch does not swallow it.
            profile(me.getAccessToken());
            throw new AssertionError("the token still works after logout");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("401"));
        }
    }
}
