/*
 * Drives MyFirebaseMessagingService under Robolectric with two pushes and reads back what the
 * shadow NotificationManager holds. The first push has a notification part, and it must post on
 * the app's default channel with that title and body. Its tap intent must open MainActivity with
 * the type, post_id and sending_user_id values as extras. The second push carries data only, so it
 * must fall back to the app name as its title. It must also replace the first notification, since
 * the manager still holds just one afterwards.
 */
package com.dalvinor.datingly.firebase;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.ui.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushPostsANotificationThatOpensMainWithItsData() {
        // create() runs the service's onCreate, so whatever it sets up is in place before a
        // message arrives.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("type", "comment");
        data.put("post_id", "17");
        data.put("sending_user_id", "5");
        service.onMessageReceived(new RemoteMessage("server", data, new RemoteMessage.Notification("New comment", "Bob commented")));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by id 0, so the service must post under that id; the size
        // check further down depends on the second push reusing it.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The channel must also exist in the manager, not only be named on the notification.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("New comment", shadowOf(notification).getContentTitle().toString());
        assertEquals("Bob commented", shadowOf(notification).getContentText().toString());
        // getSavedIntent gives the intent wrapped inside the PendingIntent, so its component and
        // extras can be checked directly.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The data key "type" arrives as the notification_type extra, while post_id and
        // sending_user_id keep their own names.
        assertEquals("comment", tap.getStringExtra("notification_type"));
        assertEquals("17", tap.getStringExtra("post_id"));
        assertEquals("5", tap.getStringExtra("sending_user_id"));

        // a data-only message gets the app name as its title and replaces the first notification
        data.put("type", "like");
        service.onMessageReceived(new RemoteMessage("server", data, null));
        // One notification after two pushes shows that the second replaced the first instead of
        // adding another.
        assertEquals(1, shadowOf(manager).size());
        assertEquals(app.getString(R.string.app_name), shadowOf(shadowOf(manager).getNotification(0)).getContentTitle().toString());
        assertEquals("like", shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent()
                .getStringExtra("notification_type"));
    }
}
