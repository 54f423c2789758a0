/*
 * Drives the tag picker end to end against the backend under Robolectric. Tags are created and
 * assigned through the tags service, the user is signed in, and the screen is then worked through
 * its search field, result list, add button and selected list. Helpers read a RecyclerView's rows
 * by their text view, either in display order or sorted, so the screen can be compared with the
 * server's and the device's copies of the user's tags. The first test must run its steps in order,
 * since each search and click builds on the selection the one before left.
 */
package com.dalvinor.datingly.ui.profile;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvinor.datingly.Accounts;
import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.Tag;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.TagsRequest;
import com.dalvinor.datingly.data.remote.services.tags.TagsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sorts the names so a tag list can be compared with an expected list whatever order the
     * server or the stored user gives. An empty input gives an empty list.
     */
    private static List<String> names(List<Tag> tags) {
        List<String> names = new ArrayList<>();
        for (Tag tag : tags) {
            names.add(tag.getName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Keeps the rows in display order, unlike names, so asserts on it also check how the screen
     * orders tags.
     */
    private static List<String> shown(TagActivity activity, int list) {
        List<String> names = new ArrayList<>();
        for (View row : ProfileScreens.rows((RecyclerView) activity.findViewById(list))) {
            names.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the first row whose text equals the name exactly. Failing with an AssertionError
     * that names the missing tag gives a clearer message than a null would later.
     */
    private static View row(TagActivity activity, int list, String name) {
        for (View row : ProfileScreens.rows((RecyclerView) activity.findViewById(list))) {
            if (name.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no tag " + name);
    }

    @Test
    public void loadSearchAddRemoveAndSaveTags() {
        User me = Accounts.complete("Tess");
        // The suffix, between 0 and 999999, keeps this run's tag names apart from tags that other
        // runs left on the server, so a search finds only the tag created here.
        long n = System.nanoTime() % 1000000;
        String old = "hiking" + n;
        String known = "cooking" + n;
        String fresh = "salsa" + n;
        // Both tags exist on the server, but only the first is assigned to the user. The screen
        // must therefore start with old selected, and known can only be reached by search.
        List<Tag> created = TagsService.getClient().createNewTag(TagsRequest.createNewTags(Arrays.asList(old, known)))
                .blockingGet();
        TagsService.getClient().setUserTags(TagsRequest.setUserTags(me.getAccessToken(),
                Collections.singletonList(created.get(0).getId()))).blockingGet();
        Accounts.signIn(app, me);

        TagActivity tags = Robolectric.buildActivity(TagActivity.class).setup().get();
        Host.waitFor(() -> shown(tags, R.id.recyclerViewSelectedTags).equals(Collections.singletonList(old)));

        EditText search = tags.findViewById(R.id.etSearch);
        // The name is typed in upper case while the tag is stored in lower case, so the single
        // result asserted below shows that the search ignores case.
        search.setText("COOKING" + n);
        Host.waitFor(() -> tags.findViewById(R.id.recyclerViewSearch).getVisibility() == View.VISIBLE);
        assertEquals(Collections.singletonList(known), shown(tags, R.id.recyclerViewSearch));
        row(tags, R.id.recyclerViewSearch, known).performClick();
        // Picking a search result empties the field, so the next setText starts a new search.
        assertEquals("", search.getText().toString());

        search.setText(fresh);
        // The add button appears only once the search has come back with no match for the typed
        // name.
        Host.waitFor(() -> tags.findViewById(R.id.mAdd).getVisibility() == View.VISIBLE);
        tags.findViewById(R.id.mAdd).performClick();
        // Clicking a selected row removes it, leaving known and then fresh in the order they were
        // added.
        row(tags, R.id.recyclerViewSelectedTags, old).performClick();
        assertEquals(Arrays.asList(known, fresh), shown(tags, R.id.recyclerViewSelectedTags));

        tags.findViewById(R.id.btnSave).performClick();
        Host.waitFor(tags::isFinishing);
        // known sorts before fresh alphabetically, so this list also matches the sorted output of
        // names.
        List<String> expected = Arrays.asList(known, fresh);
        assertEquals(expected, names(TagsService.getClient()
                .getTags(TagsRequest.getTagsOfUser(me.getId().toString())).blockingFirst()));
        assertEquals(expected, names(SharedPreferencesManager.getUser(app).getTags()));

        // The profile editor may join the tags in either order, hence the two accepted labels.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        String label = ProfileScreens.text(edit, R.id.tvTags);
        assertTrue(label, label.equals(known + ", " + fresh) || label.equals(fresh + ", " + known));

        // a later profile edit keeps the tags the device holds
        ProfileScreens.type(edit, R.id.tvWork, "Chef");
        // Waits for the edit to show before reading the device copy, so the check below runs after
        // the save.
        Host.waitFor(() -> "Chef".equals(ProfileScreens.text(edit, R.id.tvWork)));
        assertEquals(expected, names(SharedPreferencesManager.getUser(app).getTags()));
        // A new editor built from the stored user must show the same label as before the edit.
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals(label, ProfileScreens.text(again, R.id.tvTags));
    }

    @Test
    public void clearingTheFieldWhileItsSearchWaitsShowsNoResult() {
        // This user has no tags set, because only the states of the search field are checked.
        Accounts.signIn(app, Accounts.complete("Tia"));
        TagActivity tags = Robolectric.buildActivity(TagActivity.class).setup().get();
        EditText search = tags.findViewById(R.id.etSearch);

        search.setText("unheard" + System.nanoTime());
        // The field is cleared while a search for a name no tag has is still pending;
        // setText(null) leaves empty text. Once the spinner is gone, none of the add, close or
        // result views may show, so the answer to the earlier text must not bring them back.
        search.setText(null);
        Host.waitFor(() -> tags.findViewById(R.id.loadingSearch).getVisibility() == View.GONE);
        assertEquals(View.GONE, tags.findViewById(R.id.mAdd).getVisibility());
        assertEquals(View.GONE, tags.findViewById(R.id.mClose).getVisibility());
        assertEquals(View.GONE, tags.findViewById(R.id.recyclerViewSearch).getVisibility());
    }
}
