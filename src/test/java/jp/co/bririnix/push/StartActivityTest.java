/*
 * Checks what StartActivity does when launched or handed a new intent. This covers the Play
 * services prompts, counted by the warnings logged under tag GoogleApiAvailability, and the "navy"
 * channel. It also covers the push id taken from a tapped notification and Initialize sending the
 * token to Unity. Static plug-in fields are cleared before each test.
 */
package jp.co.bririnix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Before
    public void reset() {
        Host.reset();
    }

    private static int prompts() {
        return ShadowLog.getLogsForTag("GoogleApiAvailability").size();
    }

    @Test
    public void launchAsksForPlayServicesOnEveryResumeAndCreatesTheChannel() {
        ActivityController<StartActivity> activity = Host.launch(null);
        assertNotNull(Host.notificationManager().getNotificationChannel("navy"));
        // While Play services is missing, a launch is expected to prompt twice and each later
        // resume once more.
        assertEquals(2, prompts());
        activity.pause().resume();
        assertEquals(3, prompts());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Once the package is installed the check succeeds, so neither the resume nor a second
        // launch prompts: the count stays 3.
        shadowOf(Host.context().getPackageManager()).installPackage(playServices);
        activity.pause().resume();
        Host.launch(null);
        assertEquals(3, prompts());
    }

    @Test
    public void notificationTapSetsThePushId() {
        ActivityController<StartActivity> activity = Host.launch(null);
        Host.push("{\"noticeMessage\":\"hi\",\"pushId\":\"7\"}");
        // Receiving the push alone sets no push id; only the tap does.
        assertFalse(FCMNotification.HasPushID());

        Notification notification = Host.notification(7);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        activity.newIntent(tap);
        assertEquals("7", FCMNotification.GetPushID());
        // The extra is taken off the activity's intent once read.
        assertNull(activity.get().getIntent().getStringExtra(FCMNotification.KEY_PUSH_ID));

        // An intent without the extra leaves the stored id as it was.
        activity.newIntent(new Intent(Host.context(), StartActivity.class));
        assertEquals("7", FCMNotification.GetPushID());
    }

    @Test
    public void initializeSendsTheTokenToUnityAndReadsTheLaunchPushId() {
        Host.launch("5");
        FCMNotification.Initialize();
        String token = FCMNotification.GetDeviceToken();
        assertFalse(token.isEmpty());
        assertEquals(Collections.singletonList(".registered(" + token + ")"), Host.unityMessages());
        assertEquals("5", FCMNotification.GetPushID());
        assertNotNull(Host.notificationManager().getNotificationChannel("navyFCM"));
    }
}
