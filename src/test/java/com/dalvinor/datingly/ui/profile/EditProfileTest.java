/*
 * Robolectric tests of EditProfileActivity. Each test signs in a fresh user, opens the screen with
 * open() and works the field editors (text dialogs, pickers, option lists, a place result and
 * range bars), mostly through the ProfileScreens helpers. No save button is pressed; the tests
 * read the profile back from the server with server() after editors close, and also check the
 * screen. GeocoderShadow, set up for the whole class, supplies the locality name the location
 * lookups return. Other tests cover refused input, the All option in checked lists, the legal
 * texts and contact intents, account deletion, and editors left open across recreation.
 */
package com.dalvinor.datingly.ui.profile;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.NumberPicker;

import com.appyvet.materialrangebar.RangeBar;
import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.GetProfileRequest;
import com.dalvinor.datingly.data.remote.requests.LoginRequest;
import com.dalvinor.datingly.data.remote.services.auth.AuthService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.start.LoginActivity;
import com.dalvinor.datingly.ui.dialogs.edit_profile.DatePickerFragment;
import com.dalvinor.datingly.ui.dialogs.edit_profile.EditTextDialog;
import com.dalvinor.datingly.ui.dialogs.edit_profile.OptionsCheckDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.dalvinor.datingly.ui.profile.ProfileScreens.pickMany;
import static com.dalvinor.datingly.ui.profile.ProfileScreens.pickOne;
import static com.dalvinor.datingly.ui.profile.ProfileScreens.text;
import static com.dalvinor.datingly.ui.profile.ProfileScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class EditProfileTest {

    /**
     * 24 words, so it passes the minimum that "Too short" fails.
     */
    static final String ABOUT = "I am a calm and curious person who loves hiking, cooking for friends, "
            + "reading old novels and finding new places to eat in town";

    private final Application app = RuntimeEnvironment.getApplication();

    private EditProfileActivity open(User user) {
        // Signing in first means the activity, which setup() takes to resumed, loads this user.
        Accounts.signIn(app, user);
        return Robolectric.buildActivity(EditProfileActivity.class).setup().get();
    }

    private static User server(User user) {
        // Wraps the server's copy of the profile in a User, so assertions check what was saved and
        // not the local copy.
        return new User(UserService.getClient().getProfile(new GetProfileRequest(user.getAccessToken())).blockingGet());
    }

    private static String message(AlertDialog dialog) {
        // Reads the body text of the AlertDialog through the platform's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void everyFieldIsSavedAndShown() {
        User me = Accounts.complete("Eddie");
        EditProfileActivity edit = open(me);

        type(edit, R.id.tvName, "Edward");
        type(edit, R.id.tvUsername, "eddie_new" + me.getId());
        type(edit, R.id.tvWork, "Baker");
        type(edit, R.id.tvIncome, "45000");
        type(edit, R.id.tvWeight, "170");
        type(edit, R.id.tvKids, "2");
        // fewer than 20 words are refused by the dialog itself
        EditTextDialog shortText = type(edit, R.id.tvEditAboutYou, "Too short");
        assertTrue(shortText.isAdded());
        shortText.dismiss();
        type(edit, R.id.tvEditAboutYou, ABOUT);
        // Waits for the last text edits to show before opening the other editors.
        Host.waitFor(() -> "2".equals(text(edit, R.id.tvKids)) && ABOUT.equals(text(edit, R.id.tvAboutYou)));

        // The height picker: 5 feet and 7 inches are saved as "5' 7''".
        edit.findViewById(R.id.tvHeight).performClick();
        AlertDialog height = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) height.findViewById(R.id.mFeets)).setValue(5);
        ((NumberPicker) height.findViewById(R.id.mInches)).setValue(7);
        height.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        edit.findViewById(R.id.tvDob).performClick();
        DatePickerFragment dob = ProfileScreens.dialog(edit, DatePickerFragment.class);
        DatePickerDialog picker = (DatePickerDialog) dob.getDialog();
        // DatePicker months count from zero, so 10 is November, which is saved as 11/05/1991.
        picker.updateDate(1991, 10, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        pickOne(edit, R.id.tvEducation, "Some college");
        pickOne(edit, R.id.tvSmoking, "Yes");
        pickOne(edit, R.id.tvDrinking, "No");
        pickOne(edit, R.id.tvGender, "Woman");
        pickOne(edit, R.id.tvReligion, "Buddhist");
        // Two languages read back as the first one plus a count of the rest: "Spanish +1".
        pickMany(edit, R.id.tvLanguage, "Spanish", "French");
        pickMany(edit, R.id.tvRelationshipStatusSeekingFor, "Dating");
        Host.waitFor(() -> "Dating".equals(text(edit, R.id.tvRelationshipStatusSeekingFor)));

        // Income 45000 comes back formatted as "$45,000", weight as the string "170" and kids as
        // the Integer 2.
        User saved = server(me);
        assertEquals("Edward", saved.getName());
        assertEquals("Baker", saved.getWork());
        assertEquals("$45,000", saved.getIncome());
        assertEquals("170", saved.getWeight());
        assertEquals(Integer.valueOf(2), saved.getKids());
        assertEquals(ABOUT, saved.getAboutYou());
        assertEquals("5' 7''", saved.getHeight());
        assertEquals("11/05/1991", saved.getFormatDob());
        assertEquals("Some college", saved.getEducation().getName());
        assertEquals(Boolean.TRUE, saved.getSmoking());
        assertEquals(Boolean.FALSE, saved.getDrinking());
        assertEquals("Woman", saved.getGender().getName());
        assertEquals("Buddhist", saved.getReligion().getName());
        assertEquals("Spanish +1", saved.getStringLanguages());
        // The screen and the locally stored user show the same saved values.
        assertEquals("Edward", text(edit, R.id.tvName));
        assertEquals("Some college", text(edit, R.id.tvEducation));
        assertEquals("Woman", text(edit, R.id.tvGender));
        assertEquals("Spanish +1", text(edit, R.id.tvLanguage));
        assertEquals("Edward", SharedPreferencesManager.getUser(app).getName());
    }

    @Test
    public void requiredListsAndRestrictedWordsAreRefused() {
        User me = Accounts.complete("Rita");
        EditProfileActivity edit = open(me);

        // pickMany with no names clears every tick. Language is required, so the empty choice is
        // refused with text_required_field.
        pickMany(edit, R.id.tvLanguage);
        Host.waitFor(() -> Host.screenText(edit).contains(app.getString(R.string.text_required_field)));
        pickMany(edit, R.id.tvKinkiSideSeekingFor);
        // Text naming Instagram is refused as restricted words, so work stays null.
        type(edit, R.id.tvWork, "Find me on Instagram");
        Host.waitFor(() -> Host.screenText(edit).contains(app.getString(R.string.text_restricted_words)));

        User saved = server(me);
        // English and Vanilla are what the account held before, so neither empty list was saved.
        assertEquals("English", saved.getStringLanguages());
        assertEquals("Vanilla", saved.getStringKinkSideSeekingFor());
        assertNull(saved.getWork());
        // a list that may be empty is saved empty
        pickMany(edit, R.id.tvInterest, "Music");
        // The wait polls the server, since the save need not have finished when pickMany returns.
        Host.waitFor(() -> "Music".equals(server(me).getStringInterest()));
        pickMany(edit, R.id.tvInterest);
        Host.waitFor(() -> "".equals(server(me).getStringInterest()));
    }

    @Test
    public void allTickedThenOneOptionUntickedAndTickedAgainTicksAllAgain() {
        EditProfileActivity edit = open(Accounts.complete("Alma"));
        // In the Interest dialog, ticking All, then unticking Music and ticking it again, must
        // leave All ticked.
        edit.findViewById(R.id.tvInterest).performClick();
        RecyclerView list = ProfileScreens.dialog(edit, OptionsCheckDialog.class).getView().findViewById(R.id.recyclerView);

        box(list, "All").setChecked(true);
        box(list, "Music").setChecked(false);
        box(list, "Music").setChecked(true);
        assertTrue(box(list, "All").isChecked());
    }

    /** The check box of the option's row as now bound (not a changed row's old view, still fading out). */
    private static CheckBox box(RecyclerView list, String name) {
        ProfileScreens.rows(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Looking rows up by adapter position rather than by child index gets the holder bound
            // to that item now.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row.findViewById(R.id.mText);
            // Rows with no mText label are skipped.
            if (text != null && name.equals(text.getText().toString())) return row.findViewById(R.id.check);
        }
        throw new AssertionError("no option " + name);
    }

    @Test
    public void locationAndSlidersAreSaved() {
        User me = Accounts.complete("Lola");
        // Set before the screen opens, so the lookup of the saved place already returns this name.
        GeocoderShadow.answer("Brooklyn");
        EditProfileActivity edit = open(me);
        // the look-up of the saved place answers first, with the same locality as the new one
        Host.waitFor(() -> text(edit, R.id.tvLocation).startsWith("Brooklyn"));

        edit.findViewById(R.id.tvLocation).performClick();
        Intent places = shadowOf(edit).getNextStartedActivity();
        // The place picker is answered with RESULT_OK and a Place at 40.6782, -73.9442.
        shadowOf(edit).receiveResult(places, Activity.RESULT_OK,
                new Intent().putExtra("place", new Place(new LatLng(40.6782, -73.9442))));
        // Latitude is compared as a float within 0.0001 of the chosen value.
        Host.waitFor(() -> SharedPreferencesManager.getUser(app).getLatitude() != null
                && Math.abs(SharedPreferencesManager.getUser(app).getLatitude() - 40.6782f) < 0.0001f);
        User moved = server(me);
        assertEquals(40.6782f, moved.getLatitude(), 0.0001f);
        assertEquals(-73.9442f, moved.getLongitude(), 0.0001f);
        assertEquals("Brooklyn, NY", moved.getLocation(app, false));

        ((RangeBar) edit.findViewById(R.id.seekBarMiles)).setRangePinsByIndices(0, 35);
        ((RangeBar) edit.findViewById(R.id.seekBarRangeAge)).setRangePinsByValue(25, 40);
        assertEquals("35 miles", text(edit, R.id.tvSearchRange));
        assertEquals("25-40", text(edit, R.id.tvAge));
        // Polls until the server holds a search range of 35 and ages 25 to 40.
        Host.waitFor(() -> {
            User u = server(me);
            return Integer.valueOf(35).equals(u.getSearchRange()) && Integer.valueOf(25).equals(u.getAgeMin())
                    && Integer.valueOf(40).equals(u.getAgeMax());
        });
    }

    @Test
    public void legalTextsAndContactShareRate() {
        EditProfileActivity edit = open(Accounts.complete("Leo"));

        edit.findViewById(R.id.mPrivacyPolicy).performClick();
        // The privacy text is shown in an AlertDialog once it has loaded.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        String privacyText = message(privacy);
        assertFalse(privacyText.isEmpty());
        edit.findViewById(R.id.mTermsAndConditions).performClick();
        // Waiting for a different latest dialog makes sure the terms text, not the privacy text,
        // is read next.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != privacy);
        String termsText = message((AlertDialog) ShadowDialog.getLatestDialog());
        assertFalse(termsText.isEmpty());
        assertFalse(termsText.equals(privacyText));

        edit.findViewById(R.id.mHelpNSupport).performClick();
        // Help starts a chooser; the wrapped send intent in EXTRA_INTENT carries the contact
        // address as its first recipient.
        Intent mail = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.email_contact), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        edit.findViewById(R.id.mShareUs).performClick();
        Intent share = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text contains the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.dalvinor.datingly"));
        edit.findViewById(R.id.mRateUs).performClick();
        // Rate starts a market view intent directly, with no chooser.
        Intent rate = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.dalvinor.datingly", rate.getDataString());
    }

    @Test
    public void deleteAccountSignsOutForGood() {
        User me = Accounts.complete("Dora");
        // The VIP flag is set so the test can show that deletion clears it.
        SharedPreferencesManager.setIsVip(app, true);
        EditProfileActivity edit = open(me);

        edit.findViewById(R.id.mDeleteAccount).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.text_delete_profile), message(confirm));
        // Confirming must lead to LoginActivity with FLAG_ACTIVITY_CLEAR_TASK and clear both the
        // stored user and the VIP flag.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Peeking waits without taking the intent, so getNextStartedActivity can still read it.
        Host.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent login = shadowOf(edit).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(SharedPreferencesManager.getUser(app));
        assertFalse(SharedPreferencesManager.getIsVip(app));
        // Logging in again must fail with a 404. If it succeeds, the AssertionError is an Error,
        // not a RuntimeException, so the catch does not swallow it.
        try {
            AuthService.getClient().login(new LoginRequest(me.getEmail(), Accounts.PASSWORD)).blockingGet();
            throw new AssertionError("the deleted user logged in");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("404"));
        }
    }

    @Test
    public void editorsLeftOpenOnRecreationClose() {
        Accounts.signIn(app, Accounts.complete("Remy"));
        ActivityController<EditProfileActivity> edit = Robolectric.buildActivity(EditProfileActivity.class).setup();
        // Each editor, recreated with the screen, has lost its listener: it closes.
        for (int field : new int[]{R.id.tvWork, R.id.tvDob, R.id.tvLanguage}) {
            edit.get().findViewById(field).performClick();
            // Waits until the editor's DialogFragment is showing before recreating.
            ProfileScreens.dialog(edit.get(), DialogFragment.class);
            // recreate() destroys the activity and builds a new one, restoring its fragments.
            edit.recreate();
            // edit.get() is read again on each pass, since recreate puts in a new activity
            // instance.
            Host.waitFor(() -> edit.get().getSupportFragmentManager().findFragmentByTag("base_dialog") == null);
        }
    }
}
