package jp.co.bririnix.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** What the tests do in the host's place: launch the app, wait for its tasks, read what it showed. */
class Host {
    /** The plug-in keeps its state in static fields, which outlive a test. */
    static void reset() {
        FCMNotification.Token = "";
        FCMNotification.pushId = null;
        FCMNotification.noticePushId = null;
        FCMNotification.imgUrl = null;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches StartActivity as Android's launcher does, with a push id extra when one is given. */
    static ActivityController<StartActivity> launch(String pushId) {
        // The package's launch intent, so StartActivity starts as it does from the home screen.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        if (pushId != null)
            intent.putExtra(FCMNotification.KEY_PUSH_ID, pushId);
        // setup() runs create, start and resume, so the activity is fully shown.
        return Robolectric.buildActivity(StartActivity.class, intent).setup();
    }

    /** Firebase delivers a data message whose "message" entry holds the given text in Base64. */
    static void push(String json) {
        // DEFAULT breaks long output into lines, which the plug-in's decoding has to accept.
        deliver(android.util.Base64.encodeToString(json.getBytes(), android.util.Base64.DEFAULT));
    }

    static void deliver(String message) {
        Robolectric.buildService(FCMNotification.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", message)));
    }

    /** Waits for the AsyncTasks started so far, then runs their results on the main thread. */
    static void finishBackgroundTasks() throws Exception {
        // The serial executor runs tasks in order, so this empty task ends only after those queued
        // before it; tasks on other executors are not waited for.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        // The bound makes a stuck download fail the test instead of hanging it.
        after.get(20, TimeUnit.SECONDS);
        // Results posted to the main looper run only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NotificationManager notificationManager() {
        return context().getSystemService(NotificationManager.class);
    }

    static Notification notification(int id) {
        return shadowOf(notificationManager()).getNotification(id);
    }

    static List<String> inboxLines(Notification notification) {
        List<String> lines = new ArrayList<>();
        // Only inbox notifications carry these text lines.
        for (CharSequence line : notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES))
            lines.add(line.toString());
        return lines;
    }

    /** What reached the game through UnityPlayer.UnitySendMessage. */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Relies on the UnityPlayer stub logging each message under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }
}
