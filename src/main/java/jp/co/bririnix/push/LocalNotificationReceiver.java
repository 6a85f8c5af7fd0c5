/*
 * Receives both the boot-completed broadcast and the alarm broadcasts scheduled by
 * LocalNotification. On boot it re-arms an alarm for each entry saved in shared preferences. On an
 * alarm it posts an InboxStyle notification on the "default" channel under the alarm's request
 * code and removes that entry. PREFS, the three field indices and PREFS_SEPARATOR define the
 * stored entry format that LocalNotification writes and reads.
 */
package jp.co.bririnix.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LocalNotificationReceiver extends BroadcastReceiver
{
    /**
     * Set and used only inside CreateNotification, on API 26+.
     */
    NotificationManager notificationManager = null;

    public static final String PREFS = "jp.co.bririnix.push.prefs";
    public static final int PREFS_PARAM_MESSAGE       = 0;
    public static final int PREFS_PARAM_REQUESTCODE   = 1;
    public static final int PREFS_PARAM_TIME          = 2;
    // Splits at the last two commas only, so a message may hold commas of its own.
    public static final String PREFS_SEPARATOR = ",(?=[^,]*(,[^,]*)?$)";
    
    /**
     * Shared by all instances and overwritten by every broadcast and by every saved entry on boot.
     */
    public static String message = "";	// 通知メッセージ
    public static int requestCode=0;		// リクエストコード



	@Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Boot broadcasts carry this action; the alarm intents built here and in LocalNotification
        // have none, so they take the else branch.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // 起動後
            long now = System.currentTimeMillis();
			SharedPreferences preferences = context.getSharedPreferences(LocalNotificationReceiver.PREFS, Context.MODE_PRIVATE);
            Map map = preferences.getAll();
            Set keySet = map.keySet();
            Iterator it = keySet.iterator();
            while(it.hasNext()) {
                String key = (String)it.next();
                String val = String.valueOf(map.get(key));
                String[] params = val.split(PREFS_SEPARATOR, 0);
                message = params[PREFS_PARAM_MESSAGE];
                requestCode = Integer.parseInt(params[PREFS_PARAM_REQUESTCODE]);
                // tm is the saved trigger time in epoch milliseconds; a time already past makes
                // the alarm fire right away.
                long tm = Long.parseLong(params[PREFS_PARAM_TIME]);
                // 通知指定時刻
                int seconds = (int)((tm-now)/1000);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				if(seconds>0)
					calendar.add(Calendar.SECOND, seconds);
				else calendar.add(Calendar.SECOND,0);
                // Built like the scheduling intent, with the same class and request code, so it
                // maps to the same PendingIntent.
                Intent i = new Intent();
				i.setClass(context, LocalNotificationReceiver.class);
				i.putExtra("message", message);
				i.putExtra("requestCode", requestCode);
				PendingIntent pendingIntent
						= PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, tm, pendingIntent);
                // ローカル通知設定をSharedPreferencesから削除
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(String.valueOf(requestCode));
                editor.commit();
            }
        } else {

            message = intent.getStringExtra("message");
            // An intent without the extra falls back to request code 1.
            requestCode = intent.getIntExtra("requestCode", 1);
            // 通知メッセージ作成
            intent.putExtra("message", message);
            intent.putExtra("requestCode", requestCode);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


			CreateNotification(context, message, requestCode);

        }
    }

    private void CreateNotification(Context context, String message, int requestCode) {

		// Creating the "default" channel on every alarm is harmless; an existing channel keeps its
		// settings.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel("default", "LocalNotification", NotificationManager.IMPORTANCE_HIGH);
			//チャネルごとにいろいろ設定できる
			channel.setShowBadge(true);
			channel.enableVibration(true);
			channel.enableLights(true);
			notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
		}

		// Notificationオブジェクト生成
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

		NotificationCompat.InboxStyle inbox =new NotificationCompat.InboxStyle();
		// Each <br>-separated part becomes one inbox line, as in the FCM text layout.
		String lines[] = message.split("<br>");
		for(int i=0;i<lines.length;i++)
		{
			inbox.addLine(Html.fromHtml(lines[i]));
		}
		// NotificationCompat生成
		NotificationCompat.Builder notif = new NotificationCompat.Builder(context, "default")
				.setContentTitle(Html.fromHtml("ワールドエンドヒーローズ"))
				.setContentText(Html.fromHtml(message))
				.setStyle(inbox);


		// 開いたときに起動する画面
		Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (notificationIntent != null) {
			// A tap opens the launch activity with no push id extra, so it never sets pushId. The
			// request code keeps each notification's PendingIntent separate.
			PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notif.setContentIntent(contentIntent);
		}
		// アイコン
		notif.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notify_l));
		notif.setSmallIcon(R.drawable.notify);//小アイコン必須・これがないと表示されない
		notif.setColor(0xa273);
		notif.setAutoCancel(true);

		// Because it is posted under requestCode, a later alarm with the same code replaces this
		// notification.
		Notification notification = notif.build();
		// 通知の発行
		notificationManagerCompat.notify(requestCode, notification);

		// ローカル通知設定をSharedPreferencesから削除
		SharedPreferences preferences = context.getSharedPreferences(LocalNotificationReceiver.PREFS, Context.MODE_PRIVATE);
		// The entry is removed once shown, so a boot will not re-arm it.
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(String.valueOf(requestCode));
		editor.commit();
	}

}
