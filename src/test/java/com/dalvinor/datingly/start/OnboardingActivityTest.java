/*
 * Checks the three-page onboarding flow: Next moves the title and text through pages two and three
 * and then starts LoginActivity, while Skip starts LoginActivity from the first or second page. A
 * null from getNextStartedActivity after a page turn shows that turning a page starts nothing.
 */
package com.dalvinor.datingly.start;

import android.content.Intent;
import android.widget.TextView;

import com.dalvinor.datingly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    @Test
    public void nextShowsPagesTwoAndThreeThenLogin() {
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        TextView text = activity.findViewById(R.id.tvText);
        // Kept to show, at the end, that the title never went back to page one.
        String firstTitle = title.getText().toString();

        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(activity.getString(R.string.chat), title.getText().toString());
        assertEquals(activity.getString(R.string.onboarding2_text), text.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(activity.getString(R.string.meet), title.getText().toString());
        assertEquals(activity.getString(R.string.onboarding3_text), text.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Next on the last page leaves the pager and starts login.
        activity.findViewById(R.id.btnNext).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(false, firstTitle.equals(title.getText().toString()));
    }

    @Test
    public void skipOpensLoginFromAnyPage() {
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        activity.findViewById(R.id.tvSkip).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The first intent was already consumed, so this assertion sees only the one started by
        // the second Skip.
        activity.findViewById(R.id.btnNext).performClick();
        activity.findViewById(R.id.tvSkip).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
