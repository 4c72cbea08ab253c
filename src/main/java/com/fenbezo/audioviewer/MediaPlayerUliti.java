/*
 * Wraps one MediaPlayer, with a one-second self-rescheduling check while it plays and a
 * millisecond-to-clock text formatter. initMediaPlayer must run before startPlayProgressUpdater,
 * because the updater reads mMedia directly.
 */
package com.fenbezo.audioviewer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

public class MediaPlayerUliti {
	private MediaPlayer mMedia;
	public void initMediaPlayer(Context context,int id)
	{
			// Releases the previous player before replacing it, so repeated calls keep at most one
			// player alive.
			if(mMedia!=null)
				mMedia.release();
			mMedia=MediaPlayer.create(context, id);
	}
	private Handler handlerMediaPlayer=new Handler();
	public void startPlayProgressUpdater() {

	    // Reposts itself every 1000 ms only while playing; once playback stops, the next run posts
	    // nothing and the loop ends.
	    if (mMedia.isPlaying()) {
	    	Runnable notification = new Runnable() {
			    public void run() {
			        startPlayProgressUpdater();
			    }
			    
			};
			handlerMediaPlayer.postDelayed(notification,1000);
	    }

	}
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		   int hours = (int)( milliseconds / (1000*60*60));
		   // Example: 3,725,000 ms gives hours 1, remainder 125,000 so minutes 2, seconds 5, which
		   // yields "1:2:05"; minutes are never zero-padded.
		   int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		   int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		// Add hours if there
		if(hours > 0){
			finalTimerString = hours + ":";
		}

		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;}

		finalTimerString = finalTimerString + minutes  + ":" + secondsString;

	    // return timer string
		return finalTimerString;
	}
}
