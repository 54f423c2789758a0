/*
 * Drives the first-profile screen against the test backend and checks that Finish refuses to move
 * on until each required part is filled, and that each edit reaches the server. Tests sign in a
 * fresh account through Accounts, build InitProfileActivity, then alternate UI actions with
 * Host.waitFor polls on either the screen or the profile fetched back by server. finish taps
 * Finish and returns the message of the dialog it raised, so each required-field check is a string
 * comparison; null means no new dialog appeared and another activity was started instead.
 */
package com.dalvinor.datingly.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.NumberPicker;

import com.appyvet.materialrangebar.RangeBar;
import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.GetProfileRequest;
import com.dalvinor.datingly.data.remote.requests.RegisterFbRequest;
import com.dalvinor.datingly.data.remote.services.auth.AuthService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.MainActivity;
import com.dalvinor.datingly.ui.camera.CameraActivity;
import com.dalvinor.datingly.ui.dialogs.edit_profile.DatePickerFragment;
import com.dalvinor.datingly.ui.profile.GeocoderShadow;
import com.dalvinor.datingly.ui.profile.ProfileScreens;
import com.dalvinor.datingly.ui.profile.TagActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

import static com.dalvinor.datingly.ui.profile.ProfileScreens.pickMany;
import static com.dalvinor.datingly.ui.profile.ProfileScreens.pickOne;
import static com.dalvinor.datingly.ui.profile.ProfileScreens.text;
import static com.dalvinor.datingly.ui.profile.ProfileScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class InitProfileTest {

    /**
     * Serves both as typed input and as the exact text the read-only About view must echo before
     * the test goes on.
     */
    static final String ABOUT = "I am a calm and curious person who loves hiking, cooking for friends, "
            + "reading old novels and finding new places to eat in town";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the profile fresh from the backend with the user's access token, blocking, so
     * assertions see what was stored rather than what the screen or the local cache shows.
     */
    private static User server(User user) {
        return new User(UserService.getClient().getProfile(new GetProfileRequest(user.getAccessToken())).blockingGet());
    }

    /** Taps Finish and answers the message of the dialog it shows, or null when it moved on. */
    private static String finish(InitProfileActivity init) {
        // Kept to tell a newly raised dialog from one left over by an earlier call; the comparison
        // is by identity.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        init.findViewById(R.id.mFinish).performClick();
        // Peeking leaves any started intent queued, so the caller can still take it with
        // getNextStartedActivity.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != before || shadowOf(init).peekNextStartedActivity() != null);
        if (ShadowDialog.getLatestDialog() == before) {
            return null;
        }
        // Dismissing here makes this dialog the "before" of the next call, so a later message is
        // never read twice.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /**
     * Writes the Base64 payload after the first comma of Accounts.PICTURE to a temp PNG, giving
     * the camera result a real file to upload; an IOException fails the test as an AssertionError.
     */
    private static File picture() {
        try {
            File file = File.createTempFile("selfie", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.getDecoder().decode(Accounts.PICTURE.substring(Accounts.PICTURE.indexOf(',') + 1)));
            }
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fills the fields in the order Finish checks them (About, then picture, then the rest) and
     * asserts the message that blocks each step.
     */
    @Test
    public void completeEveryFieldThenFinishOpensMain() {
        User me = Accounts.signIn(app, Accounts.register("Newbie"));
        // Granted up front so tapping the photo starts CameraActivity, as asserted next.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The location view should start with this name once a place is picked.
        GeocoderShadow.answer("Queens");
        InitProfileActivity init = Robolectric.buildActivity(InitProfileActivity.class).setup().get();

        assertEquals("Please complete the About you section.", finish(init));
        type(init, R.id.tvEditAboutYou, ABOUT);
        Host.waitFor(() -> ABOUT.equals(text(init, R.id.tvAboutYou)));
        assertEquals("Profile picture is required", finish(init));

        init.findViewById(R.id.ivAddPhoto).performClick();
        Intent camera = shadowOf(init).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Hands the temp file back as the camera's successful result.
        shadowOf(init).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(CameraActivity.PICTURE_DATA, picture()));
        // Finish is only tapped once the upload shows on the server; earlier, it would still
        // report the missing picture.
        Host.waitFor(() -> server(me).getProfilePicture() != null);
        assertEquals(app.getString(R.string.text_profile_fields_required), finish(init));

        init.findViewById(R.id.mEditLocation).performClick();
        shadowOf(init).receiveResult(shadowOf(init).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("place", new Place(new LatLng(40.7282, -73.7949))));
        // Only the prefix is checked; the saved location later reads "Queens, NY".
        Host.waitFor(() -> text(init, R.id.tvLocation).startsWith("Queens"));

        // The user id keeps the username unique across runs on the same backend.
        type(init, R.id.tvUsername, "newbie" + me.getId());
        init.findViewById(R.id.tvDob).performClick();
        DatePickerDialog dob = (DatePickerDialog) ProfileScreens.dialog(init, DatePickerFragment.class).getDialog();
        // The month is zero-based, so 2 is March, which is why the saved date reads "03/14/1992".
        dob.updateDate(1992, 2, 14);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        init.findViewById(R.id.tvHeight).performClick();
        // The height picker is the latest dialog after the tap; 6 feet and 1 inch are saved as "6'
        // 1''".
        AlertDialog height = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) height.findViewById(R.id.mFeets)).setValue(6);
        ((NumberPicker) height.findViewById(R.id.mInches)).setValue(1);
        height.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(init, R.id.tvWeight, "180");
        type(init, R.id.tvKids, "1");
        pickOne(init, R.id.tvSmoking, "No");
        pickOne(init, R.id.tvDrinking, "Yes");
        pickOne(init, R.id.tvRelStatus, "Single");
        pickOne(init, R.id.tvSexualOrientation, "Straight");
        pickOne(init, R.id.tvEthnicity, "Mixed");
        pickOne(init, R.id.tvGender, "Man");
        pickOne(init, R.id.tvNationality, "Canadian");
        pickMany(init, R.id.tvKinkiSide, "Romantic");
        pickMany(init, R.id.tvLanguage, "English");
        pickMany(init, R.id.tvGenderSeekingFor, "Woman");
        pickMany(init, R.id.tvSexualOrientationSeekingFor, "Straight");
        // Two picks are saved as the first name plus a count of the others: "Romantic +1".
        pickMany(init, R.id.tvKinkiSideSeekingFor, "Romantic", "Playful");
        pickMany(init, R.id.tvEthnicitySeekingFor, "Mixed");
        // Each saved edit answers with the whole profile, which resets both bars: let those answers land first.
        Host.waitFor(() -> "Mixed".equals(SharedPreferencesManager.getUser(app).getStringEthnicitySeekingFor()));
        // A half-second gap measured on the wall clock, so any late profile answer can land before
        // the bars are moved.
        long quiet = System.currentTimeMillis() + 500;
        Host.waitFor(() -> System.currentTimeMillis() > quiet);
        ((RangeBar) init.findViewById(R.id.seekBarMiles)).setRangePinsByIndices(0, 20);
        ((RangeBar) init.findViewById(R.id.seekBarRangeAge)).setRangePinsByValue(30, 45);
        // The bars count as saved only when every value is on the server: range 20 from pin index
        // 20, ages 30 to 45.
        Host.waitFor(() -> server(me).getStringEthnicitySeekingFor().equals("Mixed")
                && Integer.valueOf(45).equals(server(me).getAgeMax()) && Integer.valueOf(20).equals(server(me).getSearchRange())
                && Integer.valueOf(30).equals(server(me).getAgeMin()));

        init.findViewById(R.id.tvTags).performClick();
        assertEquals(TagActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());

        // One snapshot serves all the field assertions that follow.
        User saved = server(me);
        assertEquals("03/14/1992", saved.getFormatDob());
        assertEquals("6' 1''", saved.getHeight());
        assertEquals("180", saved.getWeight());
        assertEquals(Boolean.FALSE, saved.getSmoking());
        assertEquals(Boolean.TRUE, saved.getDrinking());
        assertEquals("Canadian", saved.getNationality().getName());
        assertEquals("Romantic +1", saved.getStringKinkSideSeekingFor());
        assertEquals(Integer.valueOf(30), saved.getAgeMin());
        assertEquals("Queens, NY", saved.getLocation(app, false));

        assertEquals(null, finish(init));
        Intent main = shadowOf(init).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Main is started with FLAG_ACTIVITY_CLEAR_TASK, so the setup screens are dropped from the
        // back stack.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * An account made through registerFb has no email, so Finish asks for it before the username.
     */
    @Test
    public void aMemberWithoutEmailIsAskedForItAndRestrictedWordsAreRefused() {
        // The backend is started before registerFb is called on it directly; nanoTime keeps the id
        // unique.
        Host.startBackend();
        User me = Accounts.signIn(app, new User(AuthService.getClient()
                .registerFb(new RegisterFbRequest("fb" + System.nanoTime(), "token")).blockingGet()));
        InitProfileActivity init = Robolectric.buildActivity(InitProfileActivity.class).setup().get();

        assertEquals("Your email is required.", finish(init));
        type(init, R.id.tvEmail, "fan" + me.getId() + "@test.local");
        Host.waitFor(() -> ("fan" + me.getId() + "@test.local").equals(text(init, R.id.tvEmail)));
        assertEquals("Username is required.", finish(init));

        // The restricted word is refused: the warning shows, the field drops the word and nothing
        // is stored.
        type(init, R.id.tvUsername, "add me on snapchat");
        Host.waitFor(() -> Host.screenText(init).contains(app.getString(R.string.text_restricted_words)));
        assertFalse(text(init, R.id.tvUsername).contains("snapchat"));
        assertEquals(null, server(me).getUsername());

        // a word that only ends in "ig" is no handle
        String about = "I come from a big family and love long walks, good food, old films and quiet evenings at home with friends";
        type(init, R.id.tvEditAboutYou, about);
        Host.waitFor(() -> about.equals(text(init, R.id.tvAboutYou)));
    }
}
