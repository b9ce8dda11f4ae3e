/*
 * Checks that a data message delivered to the messaging service posts a notification. The
 * notification_id extra becomes the notification's id and the message extra becomes its text. One
 * channel must exist, and the notification's tap intent must open MainActivity.
 */
package com.melvaren.calculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void dataMessagePostsNotificationThatOpensMainActivity() {
        // The push system starts the service with the message's data as extras.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("notification_id", "7")
                .putExtra("message", "New tip: A to win the toss");
        // create() then startCommand(flags 0, startId 1) hands the service the intent in the same
        // way the push system starts it.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("New tip: A to win the toss", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Exactly one notification channel must exist after the message is handled.
        assertEquals(1, shadowOf(manager).getNotificationChannels().size());
        assertEquals("com.melvaren.calculator.Activities.MainActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
