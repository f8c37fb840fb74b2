/*
 * Sends the push receiver's action as a broadcast, with a JSON title and link payload encoded as
 * UTF-8 bytes, and lets the receiver run. It then fires the content intent of the first posted
 * notification. Getui_H5Activity must start, and the receiver's static mTitle and mLink must hold
 * the payload's values.
 */
package com.caldadex.tools;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.caldadex.webview.Getui_H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeTuiReceiverTest {

    @Test
    public void pushMessageOpensItsPageFromTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String payload = "{\"title\":\"春季特惠\",\"link\":\"https://h5.tourapp.example/activity/index.html\"}";
        // setPackage limits the broadcast to the app's own package, so it goes to the app's
        // receiver for this action.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.caldadex").setPackage(app.getPackageName())
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
        // Idling the main looper delivers the broadcast and lets the receiver post its
        // notification before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // send() fires the notification's PendingIntent as a tap would, and the started activity
        // is recorded on the application's shadow.
        notification.contentIntent.send();
        assertEquals(Getui_H5Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("春季特惠", GeTuiReceiver.mTitle);
        assertEquals("https://h5.tourapp.example/activity/index.html", GeTuiReceiver.mLink);
    }
}
