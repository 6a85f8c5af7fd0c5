/*
 * Tests local notifications scheduled through AlarmManager, with StartActivity launched first.
 * Each schedule sets an RTC_WAKEUP alarm aimed at LocalNotificationReceiver and saves
 * "message,id,time" in shared preferences under the id, so boot can set it again. Firing, booting
 * and clearing each remove the saved entries, and alarms are read from the AlarmManager shadow.
 */
package jp.co.bririnix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * One minute ahead, so scheduling accepts it, and fixed per test so trigger times compare
     * exactly.
     */
    private final long time = System.currentTimeMillis() + 60_000;

    @Before
    public void launch() {
        Host.launch(null);
    }

    private static SharedPreferences prefs() {
        return Host.context().getSharedPreferences(LocalNotificationReceiver.PREFS, Context.MODE_PRIVATE);
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(Host.context().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    @Test
    public void scheduleSetsTheAlarmAndSavesIt() {
        LocalNotification.setLocalNotification("hello", time, 5);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(time, alarm.getTriggerAtMs());
        assertEquals(LocalNotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("hello,5," + time, prefs().getString("5", null));

        // A time already past sets no alarm and saves nothing: there is still one alarm and no key
        // "6".
        LocalNotification.setLocalNotification("late", System.currentTimeMillis() - 1000, 6);
        assertEquals(1, alarms().size());
        assertFalse(prefs().contains("6"));
    }

    @Test
    public void firedAlarmPostsTheNotificationAndForgetsIt() throws Exception {
        LocalNotification.setLocalNotification("a<br>b", time, 5);
        // Sending the alarm's PendingIntent and idling the main looper delivers it to the receiver
        // as firing would.
        alarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = Host.notification(5);
        // Local notifications use the "default" channel, not the push channel.
        assertEquals("default", notification.getChannelId());
        assertEquals(Arrays.asList("a", "b"), Host.inboxLines(notification));
        assertFalse(prefs().contains("5"));
    }

    @Test
    public void bootSetsEachSavedAlarmAgain() {
        // The second message holds a comma, so its id and time must come from the last two fields;
        // both ids are expected to be rescheduled.
        prefs().edit().putString("3", "m3,3," + time).putString("4", "m4, later,4," + (time + 1)).commit();
        Host.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms().size());
        // After boot the alarms are set again but the saved entries are gone.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(LocalNotification.hasPendingIntent(3));
        assertTrue(LocalNotification.hasPendingIntent(4));
    }

    @Test
    public void clearCancelsEverySavedAlarm() {
        LocalNotification.setLocalNotification("one", time, 1);
        LocalNotification.setLocalNotification("two, three", time, 2);
        // Clearing with argument 1 is expected to cancel both scheduled ids, 1 and 2.
        LocalNotification.LocalNotificationClear(1);
        assertTrue(alarms().isEmpty());
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void statusQueriesFollowTheSettingAndTheScheduledAlarms() {
        assertTrue(LocalNotification.isNotificationPermitted());
        // Permission follows the NotificationManager's enabled setting.
        shadowOf(Host.notificationManager()).setNotificationsEnabled(false);
        assertFalse(LocalNotification.isNotificationPermitted());

        assertFalse(LocalNotification.hasPendingIntent(8));
        LocalNotification.setLocalNotification("x", time, 8);
        assertTrue(LocalNotification.hasPendingIntent(8));
    }
}
