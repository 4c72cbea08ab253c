package net.calmera.bookend.sdk.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import net.calmera.bookend.sdk.R;
import net.calmera.bookendlib.Logput;

public class VideoViewActivity extends Activity implements HttpServerWithDecryptor.OnStateChangeListener
{
	private AudioManager							_audioManager	= null;
	private VideoView								_videoView		= null;
	private HttpServerWithDecryptor					_httpServer		= HttpServerWithDecryptor.getInstance();
	private Handler									_handler		= new Handler();
	private Button									_framePlayButton = null;

	private String _httpServerHost	= "http://127.0.0.1";
	/**
	 * Placeholder replaced by the real listen port when READY arrives.
	 */
	private int _httpServerPort	= 80;
	private String _moviePath			= "";

	private Timer _timer = null;
	private int _timerPeriod = 50;
	private int _timerMaxCounter = 10;
	/**
	 * Builds a label such as "> onResume()" from frame 3 of the current stack, which the lifecycle
	 * callbacks use for their log lines.
	 */
	private static String getMethodName()
	{
		final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		return "> " + ste[3].getMethodName() + "()";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logput.v(getMethodName());
		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.be_video_view);

			_audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

			_videoView = (VideoView) findViewById(R.id.be_video_view_videoView1);
			MediaController mc = new MediaController(this);
			_videoView.setMediaController(mc);

			_httpServer.setOnStateChangeListenr(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();
		Logput.v(getMethodName());
	}
	@Override
	public void onResume()
	{
		super.onResume();
		Logput.v(getMethodName());
		try
		{
			Bundle extras = getIntent().getExtras();
			_moviePath = extras.getString("moviePath");
			Logput.v("_moviePath = " + _moviePath);
			// On each resume, a running server only re-announces READY, so playback restarts on
			// the same port.
			_httpServer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logput.v(getMethodName());
		_videoView.stopPlayback();
	}
	@Override
	public void onStop()
	{
		super.onStop();
		Logput.v(getMethodName());
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Logput.v(getMethodName());
	}

	private void startVideo()
	{
		Logput.v(getMethodName());
		StringBuilder sb = new StringBuilder();
		sb.append(_httpServerHost);
		sb.append(":");
		sb.append(_httpServerPort);

		String path = sb.toString() + _moviePath;

		_videoView.setVideoPath(path);
		_videoView.requestFocus();
		_videoView.start();
	}

	@Override
	public void onStateChange(int state)
	{
		Logput.v(getMethodName() + ": " + state);
		switch (state)
		{
			case HttpServerWithDecryptor.STATE_THREAD_START:
				break;

			case HttpServerWithDecryptor.STATE_THREAD_END:
				break;

			case HttpServerWithDecryptor.STATE_READY:
				// The port is read here because the server may have picked a new one after a
				// failed bind.
				_httpServerPort = _httpServer.getListenPort();
				// VideoView must be driven from the main thread, so startVideo is posted through
				// the handler created with the activity.
				_handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						startVideo();
					}
				});
				break;
		}
	}


	/**
	 * Runs on the Timer thread. With a period of 50 ms and 10 ticks, it pauses at tick 0 and
	 * starts at tick 9, so each 500 ms cycle pauses for about 450 ms and then plays for about 50
	 * ms.
	 */
	class TestTimerTask extends TimerTask {
		private int counter = 0;
		@Override
		public void run() {
			Logput.v("***run***");

			if (counter == 0) {
				_videoView.pause();
			} else if (counter == (_timerMaxCounter-1)) {
				_videoView.start();
			}

			counter++;
			if (counter >= _timerMaxCounter) counter = 0;
		}
	}

	/**
	 * The first click mutes the music stream and starts the stepping timer; the next click
	 * unmutes, cancels the timer and resumes normal playback.
	 */
	View.OnClickListener onClickFramePlay = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if (_timer == null) {
				_audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
				_framePlayButton.setText("通常再生");
				_timer = new Timer();
				_timer.schedule(new TestTimerTask(), 0, _timerPeriod);
			} else {
				_audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				_framePlayButton.setText("コマ送り開始");
				_timer.cancel();
				_timer = null;
				_videoView.start();
			}
		}
	};
}
