/*
 * Handles Firebase Cloud Messaging callbacks. A new token is saved in the default shared
 * preferences under Token, and then the device is registered through FirebaseServerUtilities,
 * whose task reads that same key. A received message with a notification payload is shown as a
 * local notification that opens HomeActivity. Data-only messages are logged and dropped.
 */
package melnetor.pritetor.com.melnetor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseIIDService";

    @Override
    public void onNewToken(String token) {

        //the firebase method
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token");

        //store the FB messaging token to our default context
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes before returning; the registration task started next reads Token back from
        // these preferences.
        defaultPreferences.edit().putString("Token", token).commit();

        //register the device to our system
        FirebaseServerUtilities.sendRegistrationToServer(this, "", "");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // The superclass is called first; the remaining steps only log and post a notification.
        Log.d(TAG, "From: " + message.getFrom());
        // A data-only message carries no notification to show
        if (message.getNotification() == null) {
            return;
        }
        Log.d(TAG, "Notification Message Body: " + message.getNotification().getBody());

        sendNotification(message.getNotification().getBody());
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP brings an existing HomeActivity forward and removes the activities above it,
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Each notification's own request code gives it its own one-shot pending intent.
        int requestCode = new Random().nextInt();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // Uses the device's default notification sound.
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android 8 and later, the notification is posted to the channel with this id, which
        // must already exist.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "sachemny")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(messageBody)
                .setChannelId("sachemny")
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The random request code also serves as the notification id, so each message normally
        // gets its own notification rather than replacing the previous one.
        notificationManager.notify(requestCode, notificationBuilder.build());
    }
}
