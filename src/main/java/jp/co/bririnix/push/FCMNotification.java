/*
 * Receives Firebase Cloud Messaging pushes, forwards their text to a Unity object and posts a
 * system notification, and offers static entry points that Unity calls to initialise, switch push
 * on or off, and read the token and the tapped push id. onMessageReceived passes the "message"
 * data field through Base64.decode, parses it with JSONParam and stores the fields in static
 * fields. It then sends receiveMessage to Unity and posts the notification, either directly
 * through setNotifiation or, when an image URL is present, through SendNotificationBuilder, which
 * fetches the bitmap first. setNotifiation reads the static noticePushId set by the latest message
 * as both the notification id and the PendingIntent request code. Initialize needs
 * UnityPlayer.currentActivity to be set.
 */
package jp.co.bririnix.push;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import androidx.annotation.NonNull;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Map;

public class FCMNotification extends FirebaseMessagingService
{
	/**
	 * Inside sendUnityMessage each code maps to exactly one of the method names below; any other
	 * value sends nothing.
	 */
	public static final int UNITY_FUNC_TYPE_REGISTERED     = 0x00;	//デバイスID取得
	public static final int UNITY_FUNC_TYPE_UNREGISTERED   = 0x01;	//デバイス解除
	public static final int UNITY_FUNC_TYPE_RECEIVE_MESSAGE= 0x02;	//プッシュ通知
	public static final int UNITY_FUNC_TYPE_RECEIVE_ERROR  = 0x03;	//プッシュ通知エラー

	public static final String UNITY_FUNC_NAME_REGISTERED         = "registered";			//デバイスID取得
	public static final String UNITY_FUNC_NAME_UNREGISTERED       = "unregistered";		//デバイス解除
	public static final String UNITY_FUNC_NAME_RECEIVE_MESSAGE    = "receiveMessage";		//プッシュ通知
	public static final String UNITY_FUNC_NAME_RECEIVE_ERROR      = "receiveError";		//プッシュ通知エラー

	/**
	 * Latest registration token, written by onNewToken and by the success listener in Initialize;
	 * the token fetched in EnablePushNotification is only logged. It starts as an empty string, so
	 * GetDeviceToken returns "" until a token arrives.
	 */
	public static String Token = "";
	/**
	 * Push id of the notification the user tapped. Initialize fills it from the launch intent, and
	 * onNewIntent fills it through SetPushID; null means there is none.
	 */
	public static String pushId=null;//通知押したかチェック用

	/**
	 * Target GameObject name for UnitySendMessage; none of the methods here assign it.
	 */
	public static String unityObjectName = "";
	/**
	 * Channel for every FCM notification, created on API 26+ by setNotificationChannel. It is
	 * separate from the "navy" channel of StartActivity and the "default" channel of local
	 * notifications.
	 */
	public static String channelID="navyFCM";
	/**
	 * The intent extra key that carries the push id to StartActivity.onNewIntent and Initialize.
	 */
	public static final String KEY_PUSH_ID = "0";//intentに渡すID

	/**
	 * These fields hold the last received push and each message overwrites them; setNotifiation
	 * reads noticePushId from here rather than from its arguments.
	 */
	static String noticeMessage ="";
	static String noticePushId = null;//受信した通知のID
	static String imgUrl = null;
	static String title = "ワールドエンドヒーローズ";
	static String imgTitle ="";
	static String imgBody ="";

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		// The token is only stored here; unlike Initialize, nothing is sent to Unity when it
		// changes.
		Token = token;

		//After any point, the new token would be received
		Log.e("token", "Refreshed token: " + token);
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);

		Map<String,String> data = message.getData();
		try{
			// If the text isn't a JSON object, the parser's root stays empty and each
			// getResponseData below returns null rather than throwing; missing keys also come back
			// as null.
			String decodeBase64 = new String(Base64.decode(data.get("message")));
			JSONParam jsonBase = new JSONParam(decodeBase64);
			noticeMessage = jsonBase.getResponseData("noticeMessage");
			noticePushId = jsonBase.getResponseData("pushId");

			//リッチプッシュで使う
			imgUrl = jsonBase.getResponseData("image_url");
			imgBody = jsonBase.getResponseData("image_body");
			imgTitle = jsonBase.getResponseData("image_title");

		}catch (Exception e)
		{
			// Any decode or parse failure leaves an empty message and no id or image, so nothing
			// is posted over the previous push's notification.
			noticeMessage ="";
			noticePushId = null;
			imgUrl = null;
		}
		// If the native Unity call isn't linked in this process, the error is swallowed so the
		// notification below is still posted.
		try {
    			sendUnityMessage(UNITY_FUNC_TYPE_RECEIVE_MESSAGE, noticeMessage);
    		}catch (UnsatisfiedLinkError e)
    		{
    
    		}
		try{
			Intent intent = new Intent(this, NativeActivity.class);
           	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           	intent.putExtra("noticeMessage",noticeMessage);
           	intent.putExtra("image_url",imgUrl);
			intent.putExtra("image_title",imgTitle);
			intent.putExtra("image_body",imgBody);
			intent.putExtra("pushId",noticePushId);


			// A missing or empty image_url posts a text notification at once. For example,
			// image_url "" takes this branch, while any non-empty URL goes to the background
			// download.
			if(imgUrl == null || imgUrl.isEmpty()){//ないなら直接通知のみ送る
				setNotifiation(this,null,channelID,title,noticeMessage,null,null);
			}
			else {
				// execute() fetches the image off the main thread. onPostExecute then calls
				// setNotifiation with the bitmap, or with null if the download failed, which falls
				// back to the text layout.
				new SendNotificationBuilder(this)
						.setTitle(title)
						.setMessage(noticeMessage)
						.setImageUrl(imgUrl)
						.setChannelID(channelID)
						.setImageTitle(imgTitle)
						.setImageBody(imgBody)
						.execute();
			}
		}catch (Exception e)
		{
			
			// Any failure while posting is dropped without a notification.
			return;
		}
	}
    
    /**
     * Maps funcType to a method name and calls that method on the object named unityObjectName,
     * passing the message; for example, 2 becomes "receiveMessage". An unknown type leaves the
     * name empty and nothing is sent.
     */
    public static void sendUnityMessage(int funcType, String message)
    {
        String  funcName = "";
        switch ( funcType )
        {
        case UNITY_FUNC_TYPE_REGISTERED        : funcName = UNITY_FUNC_NAME_REGISTERED;         break;  // 0		//デバイスID取得
        case UNITY_FUNC_TYPE_UNREGISTERED      : funcName = UNITY_FUNC_NAME_UNREGISTERED;       break;	// 1	//デバイス解除
        case UNITY_FUNC_TYPE_RECEIVE_MESSAGE   : funcName = UNITY_FUNC_NAME_RECEIVE_MESSAGE;    break;  // 2	//プッシュ通知
        case UNITY_FUNC_TYPE_RECEIVE_ERROR     : funcName = UNITY_FUNC_NAME_RECEIVE_ERROR;      break; 	// 3	//プッシュ通知エラー
        default : break;
        }
        
        if ( funcName.equals("") == false )		// オブジェクトが設定されなくてもメッセージを出力
        {
            UnityPlayer.UnitySendMessage(unityObjectName, funcName, message);
        }
    }

	//Notification作成
	static public void setNotifiation(Context context,Bitmap bitmap,String channel,String title,String message,String imageTitle,String imageBody)
	{
		// The notification id and the PendingIntent request code both come from Integer.parseInt
		// on the static noticePushId. A null or non-numeric id throws NumberFormatException into
		// the catch below and nothing is posted; a repeated id replaces the earlier notification.
		try {
			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

			NotificationCompat.Builder notif = null;
			// With a bitmap, the expanded view shows the picture, with imageTitle and imageBody
			// parsed as HTML; without one, the text layout below is used.
			if(bitmap!=null)
			{
				NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle()
						.bigPicture(bitmap)
						.setBigContentTitle(Html.fromHtml(imageTitle))
						.setSummaryText(Html.fromHtml(imageBody))
						.bigLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notify_l));
				notif = new NotificationCompat.Builder(context,channel)
						.setContentTitle(Html.fromHtml(title))
						.setContentText(Html.fromHtml(message))
						.setStyle(bigPicture);
			}
			else {

				NotificationCompat.InboxStyle inbox =new NotificationCompat.InboxStyle();
				// Each <br>-separated part becomes one inbox line; for example, "Hi<br><b>Go</b>"
				// gives the lines "Hi" and a bold "Go". The collapsed text still gets the whole
				// message.
				String lines[] = message.split("<br>");
				for(int i=0;i<lines.length;i++)
				{
					inbox.addLine(Html.fromHtml(lines[i]));
				}
				notif = new NotificationCompat.Builder(context, channel)
						.setContentTitle(Html.fromHtml(title))
						.setContentText(Html.fromHtml(message))
						.setStyle(inbox);
			}


			// The tap opens the package's launch activity; when the package has none, the
			// notification is posted with no tap action.
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (notificationIntent != null) {
				// On a tap this id comes back to StartActivity.onNewIntent or to Initialize, and
				// both store it in pushId.
				notificationIntent.putExtra(KEY_PUSH_ID, noticePushId);
                // Using the push id as request code gives each id its own PendingIntent, so
                // FLAG_UPDATE_CURRENT only refreshes the extras of an earlier notification with
                // the same id.
                PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(noticePushId), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				notif.setContentIntent(contentIntent);
			}
			
			notif.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notify_l));
			notif.setSmallIcon(R.drawable.notify);
			notif.setColor(0xa273);
			// The notification is removed once the user taps it.
			notif.setAutoCancel(true);

			Notification notification = notif.build();
			notificationManagerCompat.notify(Integer.parseInt(noticePushId), notification);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    /**
     * 初期化処理
     *
     */
    public static void Initialize()
    {
		// The listener is tied to the Unity activity, so it is dropped if that activity stops
		// before the token arrives. On success the token is stored and sent to Unity as
		// "registered".
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(UnityPlayer.currentActivity, new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						Token = instanceIdResult.getToken();
						Log.e("CHECKTOKEN", Token);
						sendUnityMessage(UNITY_FUNC_TYPE_REGISTERED, Token);			// get the device token and send it you your Unity App
					}
				});

		// Requires UnityPlayer.currentActivity to be set. After onNewIntent this is the latest
		// intent, because StartActivity calls setIntent.
		Intent intent = UnityPlayer.currentActivity.getIntent();//通知から取得するときのオブジェクト
		// Picks up the push id if the app was cold-started from a notification intent carrying the
		// KEY_PUSH_ID extra.
		pushId = intent.getStringExtra(KEY_PUSH_ID);//intentから通知のIDを取得している

		// Notification channels exist only from API 26; on those versions the system drops posts
		// to channelID until this has run.
		if(Build.VERSION.SDK_INT>=26)
			setNotificationChannel();

    } 
    
    // プッシュ通知が有効/無効化を実行
    public static void EnablePushNotification(boolean enable){
        // Enabling turns automatic token generation back on and requests a token. The result is
        // only logged; a newly issued token reaches Token through onNewToken.
        if(enable){
        	FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.e("token", "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            Log.e("token", "new token:"+token);
                        }
                    });
        }else{
        	// Disabling stops automatic token generation and deletes the instance id on a
        	// background thread, because deleteInstanceId blocks on network I/O and must not run
        	// on the main thread. Token is not cleared here.
        	try
        	{
        		FirebaseMessaging.getInstance().setAutoInitEnabled(false);
				new DeleteTokenTask().execute();
				Log.e("push", "notification disable");
        	}
        	catch(Exception e)
        	{
        	}
        }
    }
    /**
     * Runs the blocking delete off the main thread; an I/O failure is only logged.
     */
    private static class DeleteTokenTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try{
				FirebaseInstanceId.getInstance().deleteInstanceId();
			}catch (IOException e)
			{
				Log.e("push", "Exception deleting token", e);
			}

			return null;
		}
	}

	public static String GetDeviceToken() {
		// Returns an empty string instead of null, so callers over the Unity bridge always get a
		// string.
		return Token != null ? Token : "";
	}

	@TargetApi(26)
	static void setNotificationChannel()
	{
		 // High importance lets notifications on this channel appear as heads-up. Calling this
		 // again with the same id keeps the existing channel.
		 NotificationChannel channel = new NotificationChannel(channelID, "FCMNotification", NotificationManager.IMPORTANCE_HIGH);
		//チャネルごとにいろいろ設定できる
		channel.setShowBadge(true);
		channel.enableVibration(true);
		channel.enableLights(true);


		// Needs UnityPlayer.currentActivity to be set.
		NotificationManager manager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(channel);

	}

    // プッシュIDを設定
    public static void SetPushID(String id) {
    	//ID上書きしている
		pushId = id;
	}
	// プッシュIDを取得
	public static String GetPushID() {
		return pushId;
	}
	/**
	 * True once a tap has supplied an id, until ClearPushID or SetPushID(null) resets it.
	 */
	public static boolean HasPushID() {
		if(pushId!=null)
			return true;
		else  return false;
	}
	public static void ClearPushID() {
		pushId = null;
	}
}
