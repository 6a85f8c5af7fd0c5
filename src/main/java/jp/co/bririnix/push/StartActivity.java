/*
 * Extends NativeActivity to check Google Play services on create and on every resume, and to
 * create a notification channel on Android 8.0 and later. It also passes on to FCMNotification the
 * push ids from notification taps that arrive while the activity is running. A tap on an FCM
 * notification delivers an intent carrying KEY_PUSH_ID; onNewIntent stores that id through
 * SetPushID and strips it from the intent.
 */
package jp.co.bririnix.push;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.square_enix.kenja.NativeActivity;
import com.unity3d.player.UnityPlayer;

public class StartActivity extends NativeActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        checkGooglePlayServices();
        if(Build.VERSION.SDK_INT >= 26)//8.0以上で動作
             setNotificationChannel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkGooglePlayServices();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in FCMNotification.Initialize,
        // see this intent instead of the one that first started the activity.
        this.setIntent(intent);

        String pushId = intent.getStringExtra(FCMNotification.KEY_PUSH_ID);
        if( pushId != null ) {
        	// push notify deploy.
        	FCMNotification.SetPushID(pushId);
        	// Removing the extra keeps the same id from being read again from this intent.
        	intent.removeExtra(FCMNotification.KEY_PUSH_ID);
        }

    }

    @TargetApi(26)
    void  setNotificationChannel()
    {
        // This id differs from "navyFCM", used by FCM notifications, and from "default", used by
        // local ones, so it is a separate channel in the system settings.
        String id = "navy";//IDはチャンネルごとに個別のものとする
        String title = "Default";
        int importance = NotificationManager.IMPORTANCE_HIGH;//優先度:high

        NotificationChannel channel = new NotificationChannel(id,title,importance);
        //チャネルごとにいろいろ設定できる
        channel.setShowBadge(true);
        channel.enableVibration(true);
        channel.enableLights(true);


        // Reaches the notification service through UnityPlayer.currentActivity rather than this.
        NotificationManager manager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

    }

    // Google Play開発者サービスの状態を確認し、使えなければ有効化を促す
    private void checkGooglePlayServices()
    {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Runs on every resume, so the prompt from makeGooglePlayServicesAvailable repeats until
        // the services report SUCCESS.
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);

        Log.i("TAG", "AppController checkGooglePlayServices status "+status);

        if(status != ConnectionResult.SUCCESS){
            googleApiAvailability.makeGooglePlayServicesAvailable(this);
        }
    }
}
