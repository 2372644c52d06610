/*
 * Opens SettingActivity with the action the phone's app-info screen uses and ticks rows of its
 * list. It then checks what each option does to the main screen or to the stored "settings"
 * preferences. Row 0 is the flip animation and row 1 is the ongoing notification, each taken from
 * how the tests use them.
 */
package com.peldalix.equalizerplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import device.Launcher;

import media.music.volume.equalizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The settings screen, opened as the phone's app-info screen opens it, and what its options do. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Ticks the option in the given row of the settings list, as a tap on it does. */
    private static void tap(SettingActivity settings, int row) {
        ListView list = settings.getListView();
        // The row's child view, its position and the adapter's id are passed as a real tap on the
        // list would pass them.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    private SettingActivity openSettings() {
        return (SettingActivity) Launcher.start(Intent.ACTION_APPLICATION_PREFERENCES).get();
    }

    @Test
    public void flipAnimationOffSwapsTheFacesAtOnce() {
        tap(openSettings(), 0);
        // The default of true means false can only come from the tap having stored it.
        assertFalse(context.getSharedPreferences("settings", 0).getBoolean("flipAnimation", true));

        MainActivity activity = MainActivityTest.launch();
        // No looper time passes between the click and the check, so the face must swap during the
        // click itself.
        activity.findViewById(R.id.ivEqualizer).performClick();
        MainActivityTest.assertFrontShown(activity, false);
        activity.findViewById(R.id.ivBack).performClick();
        MainActivityTest.assertFrontShown(activity, true);
    }

    @Test
    public void notificationFollowsTheSettingAndItsTapOpensTheScreen() throws Exception {
        SettingActivity settings = openSettings();
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
        // The first tap turns the notification off before the main screen opens, so none is
        // posted.
        tap(settings, 1);
        ActivityController<?> main = Launcher.start(Intent.ACTION_MAIN);
        assertTrue(notifications.getAllNotifications().isEmpty());

        tap(settings, 1);
        // The second tap turns it on, and the main screen posts it on its next resume.
        main.pause().resume();
        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(context.getString(R.string.notifi_name), notification.extras.getString(Notification.EXTRA_TITLE));
        // The ongoing flag keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Sending the content intent starts an activity, which the application's shadow records;
        // that activity must be MainActivity.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
