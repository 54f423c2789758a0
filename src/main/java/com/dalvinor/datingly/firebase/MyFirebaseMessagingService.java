/*
 * Handles incoming Firebase Cloud Messaging messages and turns each delivered one into a system
 * notification that opens MainActivity. onMessageReceived logs the payload, reads the title and
 * body from the notification part and six keys from the data part, and passes them to
 * sendNotification. sendNotification copies every value into the launch intent as an extra, so
 * MainActivity can tell what the tap was about. It then posts the notification under a fixed id.
 */
package com.dalvinor.datingly.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.ui.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Only defers to the superclass. The token is not stored here; LoginActivity fetches and
     * registers the device token after a login.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Missing data keys come back as null from the data map and are passed on as null extras.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        sendNotification(notification != null ? notification.getTitle() : null,
                notification != null ? notification.getBody() : null,
                remoteMessage.getData().get("type"),
                remoteMessage.getData().get("post_id"),
                remoteMessage.getData().get("sending_user_id"),
                remoteMessage.getData().get("receiving_user_id"),
                remoteMessage.getData().get("conversation_id"),
                remoteMessage.getData().get("url"));
    }

    private void sendNotification(String title, String body, String type, String postId, String sendingUserId, String receivingUserId, String conversationId, String link) {

        // A null or empty title falls back to the app name, so the notification never shows a
        // blank heading.
        if (title == null || title.isEmpty()) {
            title = getString(R.string.app_name);
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("notification_title", title);
        intent.putExtra("notification_body", body);
        intent.putExtra("notification_type", type);
        intent.putExtra("post_id", postId);
        intent.putExtra("sending_user_id", sendingUserId);
        intent.putExtra("receiving_user_id", receivingUserId);
        intent.putExtra("conversation_id", conversationId);
        intent.putExtra("url", link);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity that is at the top and delivers
        // this intent to it, and it removes any activities stacked above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one PendingIntent,
        // and its extras are overwritten by the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel removes the notification once the user taps it.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "1")
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O onward. Creating a channel whose id
        // already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id), "ChannelDatingly", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 makes each new notification replace the previous one, so at most one is
        // shown at a time.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Both branches return the same launcher icon, whatever the API level.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.mipmap.ic_launcher;
        }
        return R.mipmap.ic_launcher;
    }

}
