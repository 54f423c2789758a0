package com.dalvinor.datingly;

import com.dalvinor.datingly.start.OnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): starts the backend stand-in, points the app at it, launches the launcher activity
 * through Robolectric as a phone would, and prints what the screen shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("backend: " + Host.startBackend());
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        System.out.println("screen of " + activity.getClass().getSimpleName() + ":\n" + Host.screenText(activity));
    }
}
