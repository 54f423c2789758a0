// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK 4.x), not rebuilt. The app only asks it for
// the application context, which the real SDK captures at start-up; the stand-in takes the running
// application from the framework.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
