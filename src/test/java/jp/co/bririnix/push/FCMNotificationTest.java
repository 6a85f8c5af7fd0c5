/*
 * Drives the FCM service from outside. Each test clears the plug-in's static fields and launches
 * StartActivity. Host then delivers Base64-encoded JSON data messages, and the test reads the
 * lines logged under tag Unity and the posted notifications. Rich pushes download their image in
 * the background, so those tests call Host.finishBackgroundTasks before checking.
 */
package jp.co.bririnix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FCMNotificationTest {
    private static final String TITLE = "ワールドエンドヒーローズ";

    /**
     * Static plug-in fields outlive a test, so they are cleared before each launch.
     */
    @Before
    public void reset() {
        Host.reset();
        Host.launch(null);
    }

    /**
     * Both rich tests use pushId 21 and the plain text "a<br>b"; the port decides whether
     * image_url reaches a live server.
     */
    private static String richPush(int port) {
        return "{\"noticeMessage\":\"a<br>b\",\"pushId\":\"21\",\"image_url\":\"http://127.0.0.1:" + port
                + "/i.png\",\"image_title\":\"big\",\"image_body\":\"sum\"}";
    }

    @Test
    public void newTokenIsTheDeviceToken() {
        Robolectric.buildService(FCMNotification.class).create().get().onNewToken("fresh");
        assertEquals("fresh", FCMNotification.GetDeviceToken());
        // A null token reads back as the empty string.
        FCMNotification.Token = null;
        assertEquals("", FCMNotification.GetDeviceToken());
    }

    @Test
    public void pushMessageGoesToUnityAndPostsAnInboxNotification() {
        // An empty game object name makes each Unity line start with "."; Unity gets the text with
        // <br> kept.
        Host.push("{\"noticeMessage\":\"a<br>b\",\"pushId\":\"12\"}");
        assertEquals(Collections.singletonList(".receiveMessage(a<br>b)"), Host.unityMessages());
        Notification notification = Host.notification(12);
        assertEquals("navyFCM", notification.getChannelId());
        assertEquals(TITLE, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification splits on <br>: "a<br>b" gives text "a\nb" and inbox lines "a", "b".
        assertEquals("a\nb", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Arrays.asList("a", "b"), Host.inboxLines(notification));
    }

    @Test
    public void badPayloadSendsAnEmptyNoticeAndNoPushIdPostsNothing() {
        // Text that is not Base64 still reaches Unity, as an empty notice.
        Host.deliver("%%% not base64");
        assertEquals(Collections.singletonList(".receiveMessage()"), Host.unityMessages());
        // Without pushId nothing is posted.
        Host.push("{\"noticeMessage\":\"x\"}");
        assertTrue(shadowOf(Host.notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void richPushPostsTheDownloadedPicture() throws Exception {
        // The read check confirms available() covered the whole resource in one read.
        byte[] png;
        try (InputStream in = Host.context().getResources().openRawResource(R.drawable.notify_l)) {
            png = new byte[in.available()];
            assertEquals(png.length, in.read(png));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            // The test waits for the download task and the main looper before stopping the server.
            Host.push(richPush(server.getAddress().getPort()));
            Host.finishBackgroundTasks();
        } finally {
            server.stop(0);
        }
        Notification notification = Host.notification(21);
        assertEquals("navyFCM", notification.getChannelId());
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals("big", notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("sum", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void richPushWithoutItsImagePostsTheTextNotification() throws Exception {
        int port;
        // A port opened and closed again has nothing listening, so the image request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Host.push(richPush(port));
        Host.finishBackgroundTasks();
        // The failed download falls back to the text notification under the same id.
        Notification notification = Host.notification(21);
        assertEquals(TITLE, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Arrays.asList("a", "b"), Host.inboxLines(notification));
    }

    @Test
    public void enablePushSwitchesAutoInitAndDisablingDropsTheInstanceId() throws Exception {
        // FirebaseInstanceId here keeps one token until it is deleted, so the logged token matches
        // a later read.
        FCMNotification.EnablePushNotification(true);
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals("new token:" + token, ShadowLog.getLogsForTag("token").get(0).msg);

        FCMNotification.EnablePushNotification(false);
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());
        // Disabling drops the instance id off the main thread, so the test waits; the next request
        // then yields a new token.
        Host.finishBackgroundTasks();
        assertNotEquals(token, FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken());
    }

    @Test
    public void unityBridgeNamesEachTypeAndKeepsThePushId() {
        // Types 0 to 3 map to four methods; type 4 sends nothing, so five calls give four
        // messages.
        for (int type = 0; type <= 4; type++)
            FCMNotification.sendUnityMessage(type, "m" + type);
        assertEquals(Arrays.asList(".registered(m0)", ".unregistered(m1)", ".receiveMessage(m2)", ".receiveError(m3)"),
                Host.unityMessages());

        assertFalse(FCMNotification.HasPushID());
        FCMNotification.SetPushID("9");
        assertTrue(FCMNotification.HasPushID());
        assertEquals("9", FCMNotification.GetPushID());
        FCMNotification.ClearPushID();
        assertNull(FCMNotification.GetPushID());
    }
}
