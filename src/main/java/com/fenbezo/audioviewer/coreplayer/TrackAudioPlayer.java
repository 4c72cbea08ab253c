package com.fenbezo.audioviewer.coreplayer;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import java.io.IOException;

/**
 * Plays one track at a time on an android.media.MediaPlayer. The position is also kept here:
 * while the track is not playing, getCurrentPosition returns the stored position, which
 * setCurrentPosition moves without seeking and start() seeks to. The speed is applied whenever
 * playback runs.
 */
public class TrackAudioPlayer {

	/**
	 * Called when a track has played to its end, on the thread that created the player.
	 */
	public interface OnPlayComplete {
		void onComplete();
	}

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private OnPlayComplete onPlayComplete;
	private String path = null;
	private boolean stopped = false;
	private int currentPosition = 0;
	private float speed = 1.0f;

	public TrackAudioPlayer() {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// A finished track starts again from the beginning.
				currentPosition = 0;
				if (onPlayComplete != null) {
					onPlayComplete.onComplete();
				}
			}
		});
	}

	/**
	 * Loads the track at path from its start. If it cannot be loaded, no track is loaded.
	 */
	void setDataSource(String path) throws IOException {
		mediaPlayer.reset();
		this.path = null;
		stopped = false;
		currentPosition = 0;
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepare();
		this.path = path;
	}

	String getPath() {
		return path;
	}

	/**
	 * Plays from the stored position; after stop() the track is prepared again first.
	 */
	void start() {
		if (path == null) return;
		try {
			if (stopped) {
				mediaPlayer.prepare();
				stopped = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (mediaPlayer.getCurrentPosition() != currentPosition) {
			mediaPlayer.seekTo(currentPosition);
		}
		mediaPlayer.start();
		applySpeed();
	}

	void pause() {
		if (isPlaying()) {
			currentPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
		}
	}

	/**
	 * The position is kept, so "previous" can still tell how far the track had played.
	 */
	void stop() {
		if (path == null || stopped) return;
		currentPosition = getCurrentPosition();
		mediaPlayer.stop();
		stopped = true;
	}

	void seekTo(int msec) {
		currentPosition = msec;
		if (path != null && !stopped) {
			mediaPlayer.seekTo(msec);
		}
	}

	void setSpeed(float speed) {
		this.speed = speed;
		if (isPlaying()) {
			applySpeed();
		}
	}

	/**
	 * PlaybackParams exist from API 23; older systems play at normal speed. A speed set on a
	 * player that is not playing would start it, so it is applied only while playing.
	 */
	private void applySpeed() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
		}
	}

	void release() {
		path = null;
		mediaPlayer.release();
	}

	public int getCurrentPosition() {
		return isPlaying() ? mediaPlayer.getCurrentPosition() : currentPosition;
	}

	/**
	 * Stores the position that getCurrentPosition reports and start() plays from, without seeking.
	 */
	public void setCurrentPosition(int position) {
		currentPosition = position;
	}

	public int getDuration() {
		return path != null ? mediaPlayer.getDuration() : 0;
	}

	public boolean isPlaying() {
		return path != null && mediaPlayer.isPlaying();
	}

	public void onComplete(OnPlayComplete onPlayComplete) {
		this.onPlayComplete = onPlayComplete;
	}
}
