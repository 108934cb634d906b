/*
 * Feeds push bundles to BBDGcmListenerService, both while MainActivity is resumed and after it is
 * paused. It checks whether the service starts the activity, posts a notification, or does
 * neither. Both tests follow ApplicationData.applicationOnPause, which pausing the activity flips
 * from "false" to "true".
 */
package com.seldedex.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.seldedex.ApplicationData;
import com.seldedex.Bridge;
import com.seldedex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BBDGcmListenerServiceTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with a freshly resumed
     * MainActivity.
     */
    private final ActivityController<MainActivity> controller = Bridge.start();
    private final BBDGcmListenerService gcm = Robolectric.buildService(BBDGcmListenerService.class).create().get();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void messageOpensAppInForegroundAndIsNotifiedInBackground() {
        Bundle data = new Bundle();
        data.putString("message", "Hi");
        data.putString("title", "News");
        data.putString("message_uuid", "u1");
        data.putString("notification_id", "7");
        assertEquals("false", ApplicationData.applicationOnPause);
        // In the foreground the message goes straight to the activity, with showPopUp set.
        gcm.onMessageReceived("sender", data);
        Intent started = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Hi", started.getStringExtra("message"));
        assertEquals("u1", started.getStringExtra("message_uuid"));
        assertTrue(started.getBooleanExtra("showPopUp", false));

        controller.pause();
        assertEquals("true", ApplicationData.applicationOnPause);
        gcm.onMessageReceived("sender", data);
        // The same Bundle is reused: it is changed only after the second send, so notifications 7
        // and 8 carry Hi and Bye.
        data.putString("message", "Bye");
        data.putString("notification_id", "8");
        gcm.onMessageReceived("sender", data);
        // In the background no activity is started; notifications are posted instead.
        assertNull(app.getNextStartedActivity());
        // The notification id comes from the notification_id string "7".
        Notification notification = notifications.getNotification(7);
        assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hi", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Hi", tap.getStringExtra("message"));
        // Each notification keeps its own message in its tap intent.
        assertEquals("Bye", shadowOf(notifications.getNotification(8).contentIntent).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void silentPushReachesAppOnlyInForeground() {
        Bundle data = new Bundle();
        // content-available "1" marks the push as silent.
        data.putString("content-available", "1");
        data.putString("db_url", "http://db");
        gcm.onMessageReceived("sender", data);
        Intent started = app.getNextStartedActivity();
        assertTrue(started.getBooleanExtra("silent_push", false));
        assertEquals("http://db", started.getStringExtra("db_url"));

        controller.pause();
        gcm.onMessageReceived("sender", data);
        assertNull(app.getNextStartedActivity());
        // A silent push in the background neither starts the activity nor posts a notification.
        assertEquals(0, notifications.size());
    }
}
