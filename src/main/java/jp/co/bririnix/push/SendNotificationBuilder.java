/*
 * Downloads the image for a rich push on a background thread. It then hands the image to
 * FCMNotification.setNotifiation on the main thread, together with the title, message, channel and
 * image texts set through the chained setters. The setters must all be called before execute(),
 * whose arguments are ignored. A failed connection, a bad URL, an I/O error or an undecodable
 * image all yield a null bitmap, and setNotifiation then uses its text-only layout.
 */
package jp.co.bririnix.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SendNotificationBuilder extends AsyncTask<String,Void,Bitmap> {
	private Context context;
	private String title;
	private String message;
	private String imageUrl;
	private String channelId;
	private String imageTitle;
	private String imageBody;
	public SendNotificationBuilder(Context context)
	{
		this.context = context;
	}
	public SendNotificationBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}
	public SendNotificationBuilder setMessage(String message)
	{
		this.message = message;
		return this;
	}

	public SendNotificationBuilder setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
		return  this;
	}

	public SendNotificationBuilder setImageTitle(String imageTitle)
	{
		this.imageTitle = imageTitle;
		return  this;
	}

	public SendNotificationBuilder setImageBody(String imageBody)
	{
		this.imageBody = imageBody;
		return  this;
	}

	public SendNotificationBuilder setChannelID(String channelId)
	{
		this.channelId = channelId;
		return this;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Without a URL nothing is fetched, and onPostExecute receives null.
		if(imageUrl==null)
			return null;
		HttpURLConnection con = null;
		Bitmap bitmap = null;
		try{
			URL url = new URL(imageUrl);

			con = (HttpURLConnection) url.openConnection();
			// An HTTP error status makes getInputStream throw IOException, which ends with a null
			// bitmap.
			con.connect();

			InputStream inputStream = con.getInputStream();
			// decodeStream returns null for data it can't decode.
			bitmap = BitmapFactory.decodeStream(inputStream);
		}catch (ConnectException e)
		{
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		} finally {
			// The connection is released on every path, including failures.
			if (con!= null)
				con.disconnect();
		}
		return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
			// Runs on the main thread with the downloaded bitmap or null.
			FCMNotification.setNotifiation(context,bitmap,channelId,title,message,imageTitle,imageBody);
		}
}
