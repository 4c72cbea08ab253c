package com.fenbezo.audioviewer.coreplayer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.fenbezo.audioviewer.Logput;
import com.fenbezo.audioviewer.Notification;
import com.fenbezo.audioviewer.PlayerControlActivity;
import com.fenbezo.audioviewer.R;
import com.fenbezo.audioviewer.utils.CommonConstant;

import java.io.IOException;

/**
 * Holds the audio book's player while PlayerControlActivity is bound, and shows the track in a
 * notification whose buttons work like the player screen's.
 */
public class MediaPlayerService extends Service {
	private static final int NOTIFICATION_ID = 1;
	/** R id of the player screen's button that a notification button presses. */
	private static final String EXTRA_BUTTON = "BUTTON";

	private final IBinder binder = new MediaPlayerBinder();
	private TrackAudioPlayer mediaPlayer;
	private boolean isDecrypting = false;

	public class MediaPlayerBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logput.v("----< MediaPlayerService >----");
		mediaPlayer = new TrackAudioPlayer();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * A notification button arrives here and clicks the player screen's button with the same
	 * action. Buttons are ignored while a track is being decrypted.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PlayerControlActivity activity = PlayerControlActivity.getInstance();
		if (intent != null && activity != null && !isDecrypting) {
			View button = activity.findViewById(intent.getIntExtra(EXTRA_BUTTON, View.NO_ID));
			if (button != null) {
				activity.onClick(button);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Logput.v("----< MediaPlayerService onDestroy >----");
		mediaPlayer.release();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	public TrackAudioPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * A track that cannot be loaded is only logged here; getDuration(path) reports it.
	 */
	public void initializePlayer(String path) {
		try {
			mediaPlayer.setDataSource(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Duration in ms of the track at path, which is loaded first if the player holds another.
	 */
	public int getDuration(String path) throws IOException {
		if (!path.equals(mediaPlayer.getPath())) {
			mediaPlayer.setDataSource(path);
		}
		return mediaPlayer.getDuration();
	}

	public void startMediaPlayer() {
		mediaPlayer.start();
		showNotifycation();
	}

	public void pauseMediaPlayer() {
		mediaPlayer.pause();
		showNotifycation();
	}

	public void stopMediaPlayer() {
		mediaPlayer.stop();
		showNotifycation();
	}

	public void seekTo(int msec) {
		mediaPlayer.seekTo(msec);
	}

	public void changePlayBackRate(float rate) {
		mediaPlayer.setSpeed(rate);
	}

	public void decryptAudioNotify() {
		isDecrypting = true;
		showNotifycation();
	}

	public void endDecryptAudioNotify() {
		isDecrypting = false;
		showNotifycation();
	}

	/**
	 * Shows the track last loaded by the player screen (or "loading" while decrypting) with
	 * previous / play or pause / next buttons. Tapping it brings the player screen back.
	 */
	public void showNotifycation() {
		PlayerControlActivity activity = PlayerControlActivity.getInstance();
		if (activity == null) return;
		CommonConstant.CURRENT_AUDIO = activity.initAudio;
		boolean playing = mediaPlayer.isPlaying();

		RemoteViews views = new RemoteViews(getPackageName(),
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? R.layout.notification_for_10 : R.layout.notification);
		views.setTextViewText(R.id.tvTitleNotification, isDecrypting ? getString(R.string.loading)
				: activity.decryptManager.music_list.get(activity.initAudio).getTitle());
		views.setImageViewResource(R.id.btnPlayNotification, playing ? R.drawable.pause_notify_selector : R.drawable.play_notify_selector);
		views.setOnClickPendingIntent(R.id.btnPrevNotification, buttonIntent(R.id.ibtn_previous_audio));
		views.setOnClickPendingIntent(R.id.btnPlayNotification, buttonIntent(R.id.ibtn_play));
		views.setOnClickPendingIntent(R.id.btnNextNotification, buttonIntent(R.id.ibtn_next_audio));

		Intent intent = new Intent(this, PlayerControlActivity.class);
		intent.putExtra("NOTIFICATION", true);
		intent.putExtra("PLAYING", playing);
		// The running player screen is brought back rather than a second one opened.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Notification.CHANNEL_ID_MEDIA_PLAYER)
				.setSmallIcon(R.drawable.icon_app)
				.setCustomContentView(views)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setOngoing(playing)
				.setOnlyAlertOnce(true);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
	}

	private PendingIntent buttonIntent(int buttonId) {
		Intent intent = new Intent(this, MediaPlayerService.class).putExtra(EXTRA_BUTTON, buttonId);
		return PendingIntent.getService(this, buttonId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
