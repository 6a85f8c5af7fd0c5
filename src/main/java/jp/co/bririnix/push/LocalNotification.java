/*
 * Schedules, checks and cancels local notifications for Unity through AlarmManager alarms that
 * fire broadcasts to LocalNotificationReceiver, each identified by its request code. Every
 * scheduled alarm is also saved in shared preferences under that code as
 * "message,requestCode,time". The receiver reads these entries to re-arm alarms after a reboot and
 * deletes an entry when its notification is shown, while LocalNotificationClear walks them to
 * cancel alarms. Every method gets its Context through UnityPlayer.currentActivity, so the Unity
 * activity must exist when they are called.
 */
package jp.co.bririnix.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LocalNotification
{

    // ローカル通知の登録。そのままlocalNotificationReceiverへ
    public static void setLocalNotification(String message, long time, int requestCode)
	{
		try
		{
			
			long now = System.currentTimeMillis();
			// time is in epoch milliseconds; a time that is not in the future is ignored, and
			// nothing is scheduled or saved.
			if(now<time)
			{
				Context context = getContext();
				Intent i = new Intent(UnityPlayer.currentActivity, LocalNotificationReceiver.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("message", message);
				i.putExtra("requestCode", requestCode);
				// 通知指定時刻
				int seconds = (int)((time-now)/1000);
				Calendar calendar = Calendar.getInstance();
				// 現在時刻を取得
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(Calendar.SECOND, seconds);
				// The request code identifies the alarm. Scheduling again with the same code
				// yields the same PendingIntent, so its extras are updated and am.set replaces the
				// earlier alarm.
				PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				// set() is inexact from API 19, so the system may deliver the alarm later than
				// time.
				am.set(AlarmManager.RTC_WAKEUP, time, sender);
				// ローカル通知設定をSharedPreferencesに保存
				String param = message + "," + requestCode + "," + time;
				SharedPreferences preferences = context.getSharedPreferences(LocalNotificationReceiver.PREFS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(String.valueOf(requestCode), param);
				editor.commit();
			}
		}catch(Exception e)
		{
			// Any failure, such as a missing activity, drops the request silently.
			return;
		}
	}



	//通知許可状態の取得
	public static boolean isNotificationPermitted()
	{
		boolean ret = false;

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getContext());
        ret = notificationManagerCompat.areNotificationsEnabled();

		return ret;
	}

	//pending intentの取得
	public static boolean hasPendingIntent(int requestCode)
	{
		boolean ret = false;
		Context context = getContext();
		Intent i = new Intent(context, LocalNotificationReceiver.class);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists. Matching ignores
		// extras, so this intent, which carries only the receiver class, finds the one built with
		// the same request code.
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_NO_CREATE);

		if(pi!=null) {
			ret = true;
		}

		return ret;
	}


	public static void LocalNotificationClear(int requestCode)
	{
		try
		{
			Context context = getContext();

			SharedPreferences preferences = context.getSharedPreferences(LocalNotificationReceiver.PREFS, Context.MODE_PRIVATE);
			Map map = preferences.getAll();
			Set keySet = map.keySet();
			Iterator it = keySet.iterator();
			// Cancels and removes every saved entry, each with the request code stored in it.
			while(it.hasNext()) {
				String key = (String)it.next();
				String val = String.valueOf(map.get(key));
				// For example, "See you, hero,7,90000" splits into "See you, hero", "7" and
				// "90000".
				String[] params = val.split(LocalNotificationReceiver.PREFS_SEPARATOR, 0);
				String message = params[LocalNotificationReceiver.PREFS_PARAM_MESSAGE];
				requestCode = Integer.parseInt(params[LocalNotificationReceiver.PREFS_PARAM_REQUESTCODE]);

				// 通知キャンセル
				Intent i = new Intent();
				// Only the class and the request code need to match the scheduled intent for
				// cancel to find it; the extras are not compared.
				i.setClass(context, LocalNotificationReceiver.class);
				i.putExtra("message", message);
				i.putExtra("requestCode", requestCode);
				PendingIntent pendingIntent
					= PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				am.cancel(pendingIntent);
				// ローカル通知設定をSharedPreferencesから削除
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove(String.valueOf(requestCode));
				editor.commit();
			}
		}catch(Exception e)
		{
			return;
		}
	}

	private static Context getContext() {
		// Requires the Unity activity to exist.
		return UnityPlayer.currentActivity.getApplicationContext();
	}
}
