/*
 * Shows Firebase Cloud Messaging notification payloads as local notifications that open
 * HomeActivity when tapped. Messages with no notification part are logged and ignored. Unlike
 * FirebaseInstanceIDService, onMessageReceived does not call the superclass, and no token callback
 * is handled here.
 */
package melnetor.pritetor.com.melnetor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FirebaseNotificationService extends FirebaseMessagingService {

    private static final String TAG = "NotificationService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());
        // A data-only message carries no notification to show
        if (message.getNotification() == null) {
            return;
        }
        Log.d(TAG, "Notification Message Body: " + message.getNotification().getBody());
        // The notification body becomes the text, and the app name becomes the title.
        sendNotification(message.getNotification().getBody());
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP reuses an existing HomeActivity and removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the pending intent be sent only once, so each notification has its
        // own request code.
        int requestCode = new Random().nextInt();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id set here must match an existing channel on Android 8 and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "sachemny")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(messageBody)
                .setChannelId("sachemny")
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The random request code doubles as the notification id, so messages normally stack
        // instead of replacing one another.
        notificationManager.notify(requestCode, notificationBuilder.build());
    }
}
