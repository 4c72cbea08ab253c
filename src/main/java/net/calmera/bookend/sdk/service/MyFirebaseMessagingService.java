/*
 * Firebase Cloud Messaging service that saves each new push token and turns data messages into a
 * local notification. onNewToken stores the token in Preferences and then calls
 * ApiCommon.getVersion. onMessageReceived picks the text from the data payload and passes it to
 * sendNotification, which shows a notification that opens a custom-scheme URI built from the
 * custom name in AppSetting.
 */
package net.calmera.bookend.sdk.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.calmera.bookend.sdk.api.ApiCommon;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookendlib.Logput;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onCreate() {
		Logput.v("----< MyFirebaseMessagingService:onCreate >----");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Logput.v("----< MyFirebaseMessagingService:onDestroy >----");
		super.onDestroy();
	}

	@Override
	public void onNewToken(String token) {
		// Any Throwable is caught and logged, so a failure while saving the token or calling
		// getVersion never leaves this callback.
		try {
			Logput.d("onNewToken: " + token);
			Preferences.getInstance(getApplicationContext()).setGcmPushToken(token);
			ApiCommon.getVersion();
		} catch (Throwable e) {
			Logput.e("MyFirebaseInstanceIDService.onTokenRefresh()", e);
		}
	}
	
	/**
	 * プッシュ通知受信
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		Logput.d("Push message from: " + message.getFrom());

		if (message.getData().size() > 0) {
			Logput.d("Push message data payload: " + message.getData());

			String msg = message.getData().get("default");
			// The "default" entry wins, and "message" is read only when it is missing or empty, so
			// msg can still be null here.
			if(msg==null || msg.isEmpty()) {
				msg = message.getData().get("message");
			}

			this.sendNotification(msg);
		}

		// A notification payload is only logged here and is never shown by this code.
		if (message.getNotification() != null) {
			Logput.d("Push message Notification Body: " + message.getNotification().getBody());
		}
	}

	/**
	 * プッシュメッセージ表示
	 * 
	 * @param msg プッシュメッセージ
	 */
	private void sendNotification(String msg) {
		
		final AppSetting app_setting = AppSetting.getInstance();

		String	custom_name = app_setting.custom_name;
		if(custom_name==null) custom_name = "";
		
		final Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bestart" + custom_name + "://launcher.example/start"));
		final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		Logput.v("icon_id = " + app_setting.icon_id);

		// カスタム版（独自アイコンを持っている）場合は決まったアイコンを表示するのみにする
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "net.calmera.bookend.channel.push")
				.setSmallIcon( (app_setting.icon_id>0)?app_setting.icon_id:android.R.drawable.ic_dialog_info)
				.setContentTitle(msg)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT);

		final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fixed ID 2 makes each new push replace the previous notification if it is still
		// shown.
		manager.notify(2, builder.build());
	}
}
