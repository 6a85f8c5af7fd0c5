package jp.co.bririnix.push;

import android.app.NotificationChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android launches StartActivity as its launcher would, then the game's script calls
 * FCMNotification.Initialize(). Prints what came back. Run with `mvn -q test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        Host.launch(null);
        FCMNotification.Initialize();

        System.out.println("device token: " + FCMNotification.GetDeviceToken());
        // Lists "navy" from the launch and "navyFCM" from Initialize.
        for (NotificationChannel channel : Host.notificationManager().getNotificationChannels())
            System.out.println("channel: " + channel.getId());
        for (String message : Host.unityMessages())
            System.out.println("sent to Unity: " + message);
    }
}
