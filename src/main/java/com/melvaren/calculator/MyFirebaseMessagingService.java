/*
 * Turns incoming data messages into notifications. onMessageReceived reads "notification_id" and
 * "message" from the data payload and hands them to sendNotification, which posts them on the
 * "updates" channel.
 */
package com.melvaren.calculator;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvaren.calculator.Activities.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "updates";

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A missing or non-numeric "notification_id" makes parseInt throw. That, like any other
        // failure, is only printed, so the message is dropped.
        try {
            if (remoteMessage.getData().size() > 0) {
                int notificationId = Integer.parseInt(remoteMessage.getData().get("notification_id"));
                sendNotification(remoteMessage.getData().get("message"), notificationId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Posts the message under notificationId; a tap opens the home screen.
    private void sendNotification(String messageBody, int notificationId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Creating the same channel id on every message
            // does not add a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.notificationChannel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // notificationId doubles as the request code, so each id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes a matching one instead of making another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Posting under an id that is already showing replaces that notification rather than
        // adding one.
        manager.notify(notificationId, builder.build());
    }
}
