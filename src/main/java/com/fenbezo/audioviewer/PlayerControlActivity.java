/*
 * Plays the audio tracks of an encrypted content package and shows its pages in a swipeable
 * reader, with playback delegated to a bound MediaPlayerService. LoadData unzips the package into
 * extract_dir, decrypts the extracted files into a _decrypt folder and matches the m3u playlist to
 * the audio files. It then reads the opf chapter order and the saved bookmark in the background,
 * and on the UI thread restores track, position and page. Transport buttons pass through
 * manageAction, traceAction (moves currentAudio), takeAction (debounce thread) and selectAction
 * (does the work on the UI thread). Each action and exit saves state to the setting_file XML, and
 * leaving runs DeleteData, which removes extract_dir and finishes the activity.
 */
package com.fenbezo.audioviewer;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenbezo.audioviewer.coreplayer.MediaPlayerService;
import com.fenbezo.audioviewer.coreplayer.TrackAudioPlayer;
import com.fenbezo.audioviewer.decryption.DecryptManager;
import com.fenbezo.audioviewer.decryption.FileUtil;
import com.fenbezo.audioviewer.decryption.Unzip;
import com.fenbezo.audioviewer.utils.CommonConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

import org.xmlpull.v1.XmlPullParser;

public class PlayerControlActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Set in onCreate and setVolumeAudioChange; getInstance returns it, and DeleteData finishes
	 * the activity through it.
	 */
	private static PlayerControlActivity playerControlActivity;
	private static Boolean isVolumeShow				= false;
	private static Boolean isSpeechShow				= false;
	/**
	 * Static flag that is true while an asynctskDecrypt or asynctskDecryptCheckPlay task runs;
	 * while it is set, NEXT, PREVIOUS, PLAY and PLAY_INDEX are ignored by traceAction and
	 * selectAction, but PAUSE and STOP still run.
	 */
	private static Boolean isDecrypt				= false;
	public static Boolean flagPlay					= false;

	
	private Intent intent;
	
	public static Boolean isListActivity				= false;
	public static Boolean playlistactivity			= false;
	
	private ProgressDialog progess;
	
	/*
	 * Delay before the controllers are hidden.
	 */
	private static Handler hidehandler						= new Handler();
	/**
	 * Milliseconds of inactivity after which hideControllerThread hides the header and footer;
	 * every hideControllers call restarts this countdown.
	 */
	private static int      TIME_OUT						= 10 * 1000;
	
	public ViewPager pager;

	private SeekBar sb_speech;
	private TextView tv_speech,tv_content_title,tv_title_medium;
	private TextView tv_singer_small;

    private ImageButton ibtn_next_audio, ibtn_previous_audio;
    public ImageButton ibtn_play_audio;
    ImageButton ibtn_next_page;
    ImageButton ibtn_previous_page;
    public SeekBar seekbar_audio;
    private SeekBar seekbar_volume;
    private Button ibtn_back;

    private LinearLayout layout_audio_header;
    private RelativeLayout layout_audio_footer;
    private LinearLayout lonextpage;
    private LinearLayout lopreviouspage;
    public TextView tv_start_time;
    public TextView tv_end_time;
    
	static AudioManager audioManager;
		
	private RelativeLayout.LayoutParams params;


	public MediaPlayerService mService;
	/**
	 * Index into decryptManager.music_list that navigation moves; traceAction changes it before
	 * the track is loaded, so it can differ from initAudio until initMediaPlayer runs.
	 */
	public int currentAudio 					= 0;
	/**
	 * Index most recently passed to initMediaPlayer, that is, the track actually loaded in the
	 * service; PREVIOUS uses it to restart the current track.
	 */
	public int initAudio 						= 0;
	public Boolean isPlaying					= false;
	/**
	 * Set by LoadData when the playlist is empty; the play button then only shows a toast.
	 */
	public Boolean isNoAudio					= false;
	private Handler initMediahandler			= new Handler();

	public DecryptManager decryptManager		= new DecryptManager();

	private String zipFile						= null;
	public String pass							= null;
	private String extract_dir					= null;
	private String pathDirDecrypt				= null;
	private String setting_file					= null;
	/**
	 * Filled by readKREBUP with the decrypted playlist and package-description paths; if several
	 * files match, the last one in listPathFile wins.
	 */
	private static String m3uFilePath			= null;
	private static String opfFilePath			= null;

	/**
	 * Parallel lists: entry i of listPathFileDecyptAudio is the _decrypt location of entry i of
	 * listPathFileAudio.
	 */
	private List<String> listPathFileAudio	= new ArrayList<String>();
	private List<String> listPathFileDecyptAudio	= new ArrayList<String>();

	/**
	 * Parallel lists built by readKREBUP: listPathFile holds extracted encrypted paths and
	 * listPathFileDecypt the matching decrypted targets at the same index.
	 */
	private List<String> listPathFile			= new ArrayList<String>();
	public List<String> listPathFileDecypt	= new ArrayList<String>();
	
	private ContentFragment myFra;
	
	public static final int PLAY_AT_POSITION = 5;
    /**
     * Working values in milliseconds for long-press scrubbing; position is moved by 3000 per tick
     * and only sent to the player when the button is released.
     */
    private int position;  
	private int duration;  
	
	private Handler hanldeNext = new Handler();
	private Handler hanlde = new Handler();
	private Handler hanldePrevious = new Handler();
      
	/**
	 * Unit factors for milliSecondsToTimer: SECOND*MINUTE ms is one minute, SECOND*MINUTE*HOUR ms
	 * is one hour (3,600,000).
	 */
	private static int SECOND = 1000;
    private static int MINUTE = 60;
    private static int HOUR = 60;
    
    int requestCode;

	private List<String> chapters;
	private ContentFragAdapter pageAdapter;
	private Setting setting;
	private String Bookmark;
	/**
	 * Page zoom in percent, starting at 100; read and written through getZoomValue and
	 * setZoomValue.
	 */
	private int zoom_value = Math.round(1 * 100);
	private WebSettings.TextSize zoom_textsize_value = WebSettings.TextSize.NORMAL;
	
	private PageListener pager_list = new PageListener();
	private GestureDetector mGestureDetector;

	private boolean fromNotification;
	boolean is_playing;

	//collapses rapid repeated actions into one
	private Thread thread = null;
	/**
	 * Debounce state shared by manageAction and the takeAction thread and always changed under
	 * synchronized(this): flag is true while a debounce thread is running, loop is set by each new
	 * request to keep that thread waiting.
	 */
	private boolean flag = false;
	private boolean loop = true;
	private PhoneStateListener phoneStateListener;
	
	/**
	 * Action codes for manageAction, traceAction and selectAction; PLAY_AT_POSITION uses 5,
	 * between STOP_ACTION and PLAY_INDEX.
	 */
	public final int PLAY_ACTION = 0;
	public final int NEXT_ACTION = 1;
	public final int PREVIOUS_ACTION = 2;
	public final int PAUSE_ACTION = 3;
	public final int STOP_ACTION = 4;
	public final int PLAY_INDEX = 6;

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// initObjects must run first because the later setup calls use the views and paths it
		// resolves; the service is bound before LoadData starts, but its connection arrives
		// asynchronously through mConnection.
		super.onCreate(savedInstanceState);
		Logput.v("----< PlayerControlActivity >----");
		setContentView(R.layout.player_control);
		fromNotification = getIntent().getBooleanExtra("NOTIFICATION",  false);
		is_playing = getIntent().getBooleanExtra("PLAYING",  false);
		initObjects();
		setVolumeAudioChange();
		listenEvent();
		updateChangeSpeech();
		// When reopened from the notification, the track index comes from CommonConstant; LoadData
		// later replaces it with the saved bookmark if the playlist is not empty.
		if(fromNotification){
			currentAudio = CommonConstant.CURRENT_AUDIO;
		}
		bindToService();
		new LoadData().execute();
		playerControlActivity=this;
		
		Notification.createNotificationChannel(getApplicationContext());
	}
	
	/**
	 * Resets every setting to "0" first, so a missing file or missing tags mean track 0, page 0,
	 * position 0 and autoplay off. It returns the AutoPlay string, which LoadData does not use; it
	 * reads the values back from setting.
	 */
	private String loadBookMark() {

		setting.setAudioIndex("0");
		setting.setAutoPlay("0");
		setting.setPageIndex("0");
		setting.setLastAudioPosition("0");
		File file2 = new File(setting_file);
		if (!file2.exists()) {
			return setting.getAutoPlay();
		}

		XmlPullParser parser = Xml.newPullParser();
		String tagName = "Settings";
		boolean foundEndTag = false;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(setting_file);
			parser.setInput(fis, null);
			int eventType = parser.getEventType();

			// Reading stops at the closing Settings tag or at the end of the document, whichever
			// comes first.
			while (eventType != XmlPullParser.END_DOCUMENT && !foundEndTag) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String curStartTag = parser.getName();
					if (curStartTag.equalsIgnoreCase("AutoPlay")) {
						setting.setAutoPlay(parser.nextText());
					} else if (curStartTag.equalsIgnoreCase("Bookmark")) {
						// Reverses write_setting's format: "AudioIndex:2; PageIndex:5" becomes "2;
						// PageIndex:5", then "2;PageIndex:5", then "2;5", which splits into audio
						// index 2 and page index 5.
						Bookmark = parser.nextText();
						Bookmark = Bookmark.replaceAll("AudioIndex:", "").trim();
						Bookmark = Bookmark.replaceAll(" ", "").trim();
						Bookmark = Bookmark.replaceAll("PageIndex:", "").trim();
						String[] s = Bookmark.split(";");
						setting.setAudioIndex(s[0].toString());
						setting.setPageIndex(s[1].toString());
					} else if (curStartTag.equalsIgnoreCase("LastAudioPosition")) {
						setting.setLastAudioPosition(parser.nextText());
					}
					break;

				case XmlPullParser.END_TAG:
					String curEndTag = parser.getName();
					if (curEndTag.equalsIgnoreCase(tagName)) {
						foundEndTag = true;
					}
					break;
				}

				eventType = parser.next();
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return setting.getAutoPlay();
	}

	/**
	 * Resolves the views and the package paths. When the activity comes from the notification, it
	 * restores the paths from CommonConstant; otherwise it reads them from the launching intent's
	 * extras.
	 */
	private void  initObjects(){
		setting = new Setting();
		pager = (ViewPager) findViewById(R.id.viewpager);
		lopreviouspage= (LinearLayout) findViewById(R.id.lopreviouspage);
	    lonextpage= (LinearLayout) findViewById(R.id.lonextpage);
	    layout_audio_footer = (RelativeLayout) findViewById(R.id.media_content);
	    ibtn_previous_page = (ImageButton) findViewById(R.id.ibtn_previous_page);
	    ibtn_next_page = (ImageButton) findViewById(R.id.ibtn_next_page);
	    ibtn_play_audio = (ImageButton) findViewById(R.id.ibtn_play);
	    ibtn_previous_audio = (ImageButton) findViewById(R.id.ibtn_previous_audio);
	    ibtn_next_audio = (ImageButton) findViewById(R.id.ibtn_next_audio);
	    ibtn_back = (Button) findViewById(R.id.ibtn_back);
	    layout_audio_header = (LinearLayout) findViewById(R.id.rlo_header_audio);
	    seekbar_volume = (SeekBar) findViewById(R.id.sb_volume);
	    seekbar_audio = (SeekBar) findViewById(R.id.sb_progress_audio);
	    seekbar_audio.setOnSeekBarChangeListener(seekBarOnSeekChangeListener);
	    params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    tv_start_time = (TextView) findViewById(R.id.tv_start_time);
	    tv_end_time = (TextView) findViewById(R.id.tv_end_time);
	    tv_content_title = (TextView) findViewById(R.id.tv_content_title);
	    tv_title_medium = (TextView) findViewById(R.id.tv_title_medium);
	    tv_singer_small = (TextView) findViewById(R.id.tv_singer_small);
	    sb_speech = (SeekBar) findViewById(R.id.sb_speech);
	    // Speed bar range 0..15 maps to 0.5x..2.0x through 0.5 + progress * 0.1; progress 5 gives
	    // 1.0x, matching the initial label.
	    sb_speech.setMax(15);
	    sb_speech.setProgress(5);
	    tv_speech = (TextView)findViewById(R.id.tv_speech);
	    tv_speech.setText("1.0x");
	    if(fromNotification){
	    	zipFile = CommonConstant.ZIP_FILE;
	    	pass = CommonConstant.PASS;
	    	extract_dir = CommonConstant.EXTRACT_DIR;
	    	setting_file = CommonConstant.SETTING_FILE;
			Logput.d("zipFile = " + zipFile);
			Logput.d("extract_dir = " + extract_dir);
			Logput.d("setting_file = " + setting_file);	    	
	    } else {
	    	Bundle extras = getIntent().getExtras();
			if (extras != null) {
				zipFile = extras.getString("contents_id");
				pass = extras.getString("key");
				extract_dir = extras.getString("extract_dir");
				setting_file = extras.getString("setting_file");
				Logput.d("zipFile = " + zipFile);
				Logput.d("extract_dir = " + extract_dir);
				Logput.d("setting_file = " + setting_file);
				// Saves the paths so a later launch from the notification can restore them without
				// intent extras.
				CommonConstant.ZIP_FILE = zipFile;
				CommonConstant.PASS = pass;
				CommonConstant.EXTRACT_DIR = extract_dir;
				CommonConstant.SETTING_FILE = setting_file;
			}
	    }
	    
	}
	
	/**
	 * Links the volume bar to the music stream, starting from its maximum and current values.
	 */
	private void setVolumeAudioChange() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		seekbar_volume.setMax(max);
		seekbar_volume.setProgress(current);
		seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
				// Flag 0 changes the volume without showing the system UI; re-reading the stream
				// snaps the bar to the level the system actually applied.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		playerControlActivity=this;
	}
	
	public static PlayerControlActivity getInstance(){
		return playerControlActivity;
	}
	
	private List<String> getFragments() {
		List<String> list = new ArrayList<String>();
		if(decryptManager != null && decryptManager.arr != null){
			for (int i=0; i<decryptManager.arr.size(); i++) {
				String s = decryptManager.arr.get(i);
				for (int j=0; j<listPathFileDecypt.size(); j++) {
					String v = listPathFileDecypt.get(j);
					if (v.endsWith(s)) {
						list.add("file:///" + v);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Wires long-press scrubbing, touch handling on the footer and call-state pausing.
	 */
	private void listenEvent() {
		// Touching the footer only restarts the hide timer; returning true consumes the touch.
		layout_audio_footer.setOnTouchListener(new View.OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideControllers();
				return true;
			}
		});
		
		 ibtn_next_audio.setOnLongClickListener(new View.OnLongClickListener() {
             public boolean onLongClick(View view) {
            	 // Takes the player's position and duration once at the start of the long press;
            	 // the ticks then move position without querying the player.
            	 position = mService.getMediaPlayer().getCurrentPosition(); 
            	 duration = mService.getMediaPlayer().getDuration();
            	longClickNextAudio();
                 return true;
             }
         });
		
		 ibtn_previous_audio.setOnLongClickListener(new View.OnLongClickListener() {
             public boolean onLongClick(View view) {
            	 position = mService.getMediaPlayer().getCurrentPosition();
            	longClickPreviousAudio();
                 return true;
             }
         });
		 
		 	phoneStateListener = new PhoneStateListener() {
		        @Override
		        public void onCallStateChanged(int state, String incomingNumber) {
		            // Ringing or off-hook pauses the service, and idle restarts it, but only while
		            // isPlaying is true; the flag is not cleared on pause, so playback resumes
		            // after the call.
		            if (state == TelephonyManager.CALL_STATE_RINGING) {
		            	if(isPlaying){
		            		mService.pauseMediaPlayer();
		            	}
		            } else if(state == TelephonyManager.CALL_STATE_IDLE) {
		            	if(isPlaying){
		            		mService.startMediaPlayer();
		            	}
		            } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
		            	if(isPlaying){
		            		mService.pauseMediaPlayer();
		            	}
		            }
		            super.onCallStateChanged(state, incomingNumber);
		        }
		    };
		    TelephonyManager mgr;
	        // If registering for call state throws SecurityException, the activity runs without
	        // call-based pausing.
	        try {
	        	mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	        	if(mgr!=null) {
	        		mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	        	}
	        } catch (SecurityException e) {
	        }
	}
    
	/**
	 * One scrub tick: it moves position 3000 ms forward and updates the bar and label, clamped to
	 * duration. For example, four ticks from 10000 show 22000.
	 */
	Runnable updateLongClickNext = new Runnable() {
		public void run() {
			position += 3000;
			if(position > duration){
				seekbar_audio.setProgress(duration);
				tv_start_time.setText(milliSecondsToTimer(duration));
			}
            else {
                seekbar_audio.setProgress(position);
                tv_start_time.setText(milliSecondsToTimer(position));
            }
            // While the button is still held, it keeps the controls visible and schedules the next
            // tick 150 ms later.
            if(ibtn_next_audio.isPressed()) {
            	hidehandler.removeCallbacks(hideControllerThread, null);
            	longClickNextAudio();
	        } else {
	        	// On release, a playing track is seeked to the clamped position and restarted at
	        	// the current speed; a paused track only gets the new position stored on its
	        	// player.
	        	hanldeNext.removeCallbacks(updateLongClickNext);
	        	if (isPlaying) {
	            	if(position<duration){
	            		mService.seekTo(position);
	            	}else{
	            		mService.seekTo(duration);
	            	}
	            	mService.changePlayBackRate((float) (0.5 + sb_speech.getProgress() * 0.1));
					play();
	            } else {
	            	mService.getMediaPlayer().setCurrentPosition(position);
	            }
	        }
		}
	};
	
	/**
	 * Starts or restarts scrubbing: it cancels any pending tick and the progress timer, pauses
	 * playback so the timer does not overwrite the bar, and schedules the first tick after 150 ms.
	 */
	public void longClickNextAudio(){
		hanldeNext.removeCallbacks(updateLongClickNext);
		hanlde.removeCallbacks(updateTimer,null);
		if(mService!=null && mService.getMediaPlayer().isPlaying()) mService.pauseMediaPlayer();
		hanldeNext.postDelayed(updateLongClickNext,150);
		hideControllers();
	}
	
	/**
	 * Mirror of updateLongClickNext that moves 3000 ms backward, clamped at 0.
	 */
	Runnable updateLongClickPrevious = new Runnable() {
		public void run() {
			position -= 3000;
			if(position<0){
	    		seekbar_audio.setProgress(0);
	            tv_start_time.setText(milliSecondsToTimer(0));
			}else{
	    		seekbar_audio.setProgress(position);
	            tv_start_time.setText(milliSecondsToTimer(position));
			}
            if(ibtn_previous_audio.isPressed()) {
            	hidehandler.removeCallbacks(hideControllerThread, null);
            	hanlde.removeCallbacks(updateTimer,null);
            	longClickPreviousAudio();
	        } else {
	        	hanldePrevious.removeCallbacks(updateLongClickPrevious);
	        	if (isPlaying) {
	            	if(position>0){
	            		mService.seekTo(position);
	            	}else{
	            		mService.seekTo(0);
	            	}
	            	mService.changePlayBackRate((float) (0.5 + sb_speech.getProgress() * 0.1));
					play();
	    		} else {
	    			mService.getMediaPlayer().setCurrentPosition(position);
	    		}
	        }
		}
	};
	/**
	 * Mirror of longClickNextAudio for the backward direction.
	 */
	public void longClickPreviousAudio(){
		hanldePrevious.removeCallbacks(updateLongClickPrevious);
		hanlde.removeCallbacks(updateTimer,null);
		if(mService!=null && mService.getMediaPlayer().isPlaying()) mService.pauseMediaPlayer();
		hanldePrevious.postDelayed(updateLongClickPrevious,150);
		hideControllers();
	}


	/**
	 * Saves the play state, track index, current page and player position; it reads mService
	 * directly, so the service must already be bound.
	 */
	private void writeViewerSettingsToXML() {
		int play = 0;
		if (isPlaying) {
			play = 1;
		} else {
			play = 0;
		}
		write_setting(play, currentAudio, pager.getCurrentItem(), mService.getMediaPlayer().getCurrentPosition());
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			return true;
			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,  AudioManager.FLAG_SHOW_UI);
			seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			return true;
			
		case KeyEvent.KEYCODE_BACK:
			// Disabling the on-screen back button keeps a second back request from starting
			// another save and delete.
			ibtn_back.setClickable(false);
			writeViewerSettingsToXML();
			if (playlistactivity) {
				finishActivity(requestCode);
			}
			new DeleteData().execute();
			return true;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ibtn_menu:
				hideControllers();
				intent = new Intent(this,PlayerListActivity.class);
				startActivityForResult(intent, requestCode);
				break;
			case R.id.ibtn_back:
				ibtn_back.setClickable(false);
				writeViewerSettingsToXML();
				if (playlistactivity) {	
				}
				new DeleteData().execute();
				break;
			case R.id.ibtn_speaker:
				hideControllers();
				// The volume bar and the speed bar share the space of the title and singer texts,
				// so showing one hides the other and both texts.
				if(isVolumeShow == true) {
                    seekbar_volume.setVisibility(View.INVISIBLE);
                    tv_title_medium.setVisibility(View.VISIBLE);
                    tv_singer_small.setVisibility(View.VISIBLE);
                    isVolumeShow = false;
                } else {
                    seekbar_volume.setVisibility(View.VISIBLE);
                    sb_speech.setVisibility(View.INVISIBLE);
                    tv_title_medium.setVisibility(View.INVISIBLE);
                    tv_singer_small.setVisibility(View.INVISIBLE);
                    isVolumeShow = true;
                    isSpeechShow = false;
                }
				break;
			case R.id.ibtn_play:
				hideControllers();
				if (isNoAudio) {
					Toast.makeText(this, R.string.noAudio, Toast.LENGTH_SHORT).show();
		        } else {
		        	// Tapping while playing swaps the icon right away and pauses after the
		        	// debounce; tapping while paused plays after the debounce, and play() sets the
		        	// pause icon.
		        	if (isPlaying) {
		        		ibtn_play_audio.setBackgroundResource(R.drawable.play_selector);
		        		manageAction(PAUSE_ACTION, currentAudio);
					} else {
						manageAction(PLAY_ACTION, currentAudio);
		        	}
		        }
				break;
			case R.id.ibtn_previous_audio:
				hideControllers();
				manageAction(PREVIOUS_ACTION, currentAudio);
				break;
			case R.id.ibtn_next_audio:
				hideControllers();
				manageAction(NEXT_ACTION, currentAudio);
				break;
			case R.id.ibtn_help:
				hideControllers();
				intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
				break;
			case R.id.ibtn_toc:
				Intent tocIntent = new Intent(this, OpenToc.class);
				startActivity(tocIntent);
				break;
			case R.id.ibtn_previous_page:
				// ViewPager clamps the requested index to the adapter range, so these never move
				// past the first or last page.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
				break;
			case R.id.ibtn_next_page:
				pager.setCurrentItem(pager.getCurrentItem() + 1);
				break;
			case R.id.tv_speech:
				if (isSpeechShow == true) {
					sb_speech.setVisibility(View.INVISIBLE);
					tv_title_medium.setVisibility(View.VISIBLE);
					tv_singer_small.setVisibility(View.VISIBLE);
					isSpeechShow = false;
				} else {
					sb_speech.setVisibility(View.VISIBLE);
					tv_title_medium.setVisibility(View.INVISIBLE);
					tv_singer_small.setVisibility(View.INVISIBLE);
					seekbar_volume.setVisibility(View.INVISIBLE);
					isVolumeShow = false;
					isSpeechShow = true;
				}
				break;
		}
	}

	/**
	 * Invoked on the change in progress of the SeekBar. Updates the current
	 * position text view.
	 */
	SeekBar.OnSeekBarChangeListener seekBarOnSeekChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		// On release, it stores the dragged position on the player and, if playback was running,
		// seeks there and restarts at the current speed.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			hideControllers();
			
			if (mService != null) {
			    mService.getMediaPlayer().setCurrentPosition(seekBar.getProgress());
			    tv_start_time.setText(milliSecondsToTimer(mService.getMediaPlayer().getCurrentPosition()));
			    if (isPlaying) {
			    	mService.seekTo(seekBar.getProgress());
		    		mService.changePlayBackRate((float) (0.5 + sb_speech.getProgress() * 0.1));
					play();
			    }
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops the progress timer and pauses playback so the drag is not fought by timer
			// updates.
			hanlde.removeCallbacks(updateTimer,null);
			if (mService != null && mService.getMediaPlayer().isPlaying()){
				mService.pauseMediaPlayer();
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Runs for programmatic setProgress calls too, such as those from updateTimer, so the
			// player's stored position follows the bar on every tick.
			if (mService != null) {
			    mService.getMediaPlayer().setCurrentPosition(seekBar.getProgress());
			    tv_start_time.setText(milliSecondsToTimer(mService.getMediaPlayer().getCurrentPosition()));
			}
		}
	};

	/**
	 * Entry point for transport actions. traceAction adjusts currentAudio at once; if it allows
	 * the action, a debounce thread is started only when none is running. Otherwise setting loop
	 * just extends the running thread's wait.
	 */
	public void manageAction(int action, int indexAudio){
		loop = true;
		if(!traceAction(action, indexAudio)) return;
		synchronized (this) {
			loop = true;
			if(flag == false) takeAction(action, currentAudio);
		}
	}

	/**
	 * Moves currentAudio for navigation and returns false only when NEXT is already on the last
	 * track. For example, with 4 tracks, NEXT from 1 gives 2 and NEXT from 3 stays at 3 and does
	 * nothing. PREVIOUS from 0 stays at 0 but still reloads track 0, and PLAY_INDEX steps back one
	 * index when above 0.
	 */
	public boolean traceAction(int action, int indexAudio){
		int next = 0;
		int previous = 0;
		switch(action){
		case PLAY_ACTION:
			break;
		case NEXT_ACTION:
			if(!isDecrypt){
				next = currentAudio;
				if (next >= decryptManager.music_list.size() - 1) {
					next = 0;
					currentAudio = decryptManager.music_list.size() - 1;
					return false;
				} else {
					next++;
				}
				currentAudio = next;
			}
			break;
		case PREVIOUS_ACTION:
			if(!isDecrypt){
				previous = currentAudio;
				if (previous > 0) {
					previous--;
				} else {
					previous = 0;
				}
                currentAudio = previous;
			}
			break;
		case PAUSE_ACTION:
			break;

		case STOP_ACTION:
			break;
			
		case PLAY_INDEX:
			
			if (currentAudio > 0) {
				currentAudio--;
			}
			
			break;
		}
		
		return true;
	}
	
	/**
	 * Runs the action after 100 ms pass with no new manageAction call. Each call sets loop, so
	 * three NEXT taps 50 ms apart move currentAudio three times but load a track only once. The
	 * action carried out is the one from the call that started the thread.
	 */
	public void takeAction(int action, int indexAudio){
		synchronized (this) {
			flag = true;
		}
		thread = new Thread(new Runnable() {
        	public void run() {
	    		try {
	    			// Each pass clears loop and sleeps 100 ms; the thread leaves once a pass finds
	    			// loop still cleared.
	    			while (true) {
	    				synchronized (PlayerControlActivity.this) {
	    					if (!loop) {
	    						flag = false;
	    						break;
	    					}
	    					loop = false;
	    				}
	    				Thread.sleep(100);
	    			}
	    		} catch (InterruptedException e) {
	    			
	    		} finally { // ensure this gets executed even if interrupted
	    			synchronized (PlayerControlActivity.this) {
	    				flag = false;
	    			}
	    			// Runs on this background thread; selectAction posts UI and playback work with
	    			// runOnUiThread, except the stop calls for NEXT, PREVIOUS and PLAY_INDEX.
	    			selectAction(action, currentAudio);
	    		}
        	 }
        });
        thread.start();
	}
	
	/**
	 * Carries out an action for currentAudio. A track that is already decrypted is loaded
	 * directly; otherwise a decryption task loads it when done.
	 */
	public void selectAction(int action, int indexAudio){
		switch(action){
		case PLAY_ACTION:
			if(!isDecrypt){
				runOnUiThread(new Runnable() {
			        public void run(){
			    		mService.seekTo(seekbar_audio.getProgress());
			    		mService.changePlayBackRate((float) (0.5 + sb_speech.getProgress() * 0.1));
						play();
						writeViewerSettingsToXML();
			        }
			    });	
			}
			break;
		case NEXT_ACTION:
			if(!isDecrypt){
				if (mService != null) {
					hanlde.removeCallbacks(updateTimer, null);
					mService.stopMediaPlayer();
				}
				runOnUiThread(new Runnable() {
			        public void run(){
						// NEXT keeps the previous play state: it starts the new track only if
						// isPlaying was true.
						if(decryptManager.music_list.get(currentAudio).isDecypt()){
							if (initMediaPlayer(currentAudio)) {
								if (isPlaying) {
									play();
								}
							}
						}else{
							new asynctskDecryptCheckPlay().execute();
						}
						writeViewerSettingsToXML();
			        }
			    });	
			}
			break;
		case PREVIOUS_ACTION:
			if(!isDecrypt){
				if (mService != null) {
					hanlde.removeCallbacks(updateTimer, null);
					mService.stopMediaPlayer();
				}
				runOnUiThread(new Runnable() {
			        public void run(){
			            // If the player is more than 3500 ms into the track, currentAudio goes
			            // back to initAudio, so PREVIOUS restarts the loaded track instead of
			            // moving to the earlier one.
			            if(mService.getMediaPlayer().getCurrentPosition()>3500){
							currentAudio = initAudio;
			            }
						if(decryptManager.music_list.get(currentAudio).isDecypt()){
							if (initMediaPlayer(currentAudio)) {
								if (isPlaying) {
									play();
								}
							}
						}else{
							new asynctskDecryptCheckPlay().execute();
						}
						writeViewerSettingsToXML();
			        }
			    });	
			}
			break;
		case PAUSE_ACTION:
			runOnUiThread(new Runnable() {
		        public void run(){
		    		mService.pauseMediaPlayer();
					isPlaying = false;
		    		writeViewerSettingsToXML();
		        }
		    });	
			break;
		case STOP_ACTION:
			runOnUiThread(new Runnable() {
		        public void run(){
		        	hanlde.removeCallbacks(updateTimer, null);
		        	mService.stopMediaPlayer();
					isPlaying = false;
					mService.seekTo(0);
					seekbar_audio.setProgress(0);
					tv_start_time.setText(milliSecondsToTimer(0));
		    		writeViewerSettingsToXML();
		        }
		    });			
			break;
			
		// PLAY_INDEX always starts playback after loading, whatever isPlaying was.
		case PLAY_INDEX:
			if (!isDecrypt) {
				if (mService != null) {
					hanlde.removeCallbacks(updateTimer, null);
					mService.stopMediaPlayer();
				}
				runOnUiThread(new Runnable() {
			        public void run(){
						if (decryptManager.music_list.get(currentAudio).isDecypt()) {
							if (initMediaPlayer(currentAudio)) {
								play();
							}
						} else {
							new asynctskDecrypt().execute();
						}
			        }
			    });
			}
			break;
		}
	}
	
	/**
	 * Decrypts currentAudio in the background with the progress dialog and service notifications
	 * shown. Afterwards it loads the track and resumes only if playback was running, as NEXT and
	 * PREVIOUS need.
	 */
	class asynctskDecryptCheckPlay extends AsyncTask<Void, Void, Void>{
		@Override
	    protected Void doInBackground(Void... uri) {
			decryptManager.decryptMusic(currentAudio,pass);
	        return null;
	    }
		
		  @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        // display a progress dialog for good user experiance
		        isDecrypt = true;
		        progess.show();
		        mService.decryptAudioNotify();
		    }
		    @Override
		    protected void onPostExecute(Void result) {
		    	mService.endDecryptAudioNotify();
				if (initMediaPlayer(currentAudio) && isPlaying) {
					play();
				}
				isDecrypt = false;
		        progess.dismiss();
		    }
	}
	
	/**
	 * Same background decryption as asynctskDecryptCheckPlay, without service notifications; it
	 * always starts playback after a successful load, as PLAY_INDEX and auto-advance need.
	 */
	class asynctskDecrypt extends AsyncTask<Void, Void, Void>{
		
	      @Override
	    protected Void doInBackground(Void... uri) {
	    	decryptManager.decryptMusic(currentAudio,pass);
	        return null;
	    }
	      
	      @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // display a progress dialog for good user experiance
	            isDecrypt = true;
	            progess.show();
	        }
	        @Override
	        protected void onPostExecute(Void result) {
				if (initMediaPlayer(currentAudio)) {
					play();
				}
				isDecrypt = false;
		        progess.dismiss();
	        }
	    }

	/**
	 * Overwrites setting_file with a single Settings element in the format loadBookMark parses.
	 * For example, play=1, track 2, page 5, 61000 ms gives AutoPlay 1, Bookmark "AudioIndex:2;
	 * PageIndex:5" and LastAudioPosition 61000. Failures are only printed.
	 */
	protected void write_setting(int playState, int idx_audio, int index_of_view, int progress_of_audio) {
		FileOutputStream fr;
		try {
			String script = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
			script += "<Settings>";
			script += "<AutoPlay>" + String.valueOf(playState) + "</AutoPlay>";
			script += "<Bookmark>AudioIndex:" + idx_audio + "; PageIndex:" + index_of_view + "</Bookmark>";
			script += "<LastAudioPosition>" + String.valueOf(progress_of_audio) + "</LastAudioPosition>";
			script += "</Settings>";
			
			fr = new FileOutputStream(setting_file);
			try {
				fr.write(script.getBytes());
			} finally {
				fr.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isPlaying is set after the timer is scheduled; updateTimer first runs 100 ms later, so it
	 * already sees true.
	 */
	public void play() {
		ibtn_play_audio.setBackgroundResource(R.drawable.pause_selector);
		mService.startMediaPlayer();
		updateProgressbar();
		isPlaying = true;
	}
	
	/**
	 * Restarts the 10-second countdown after which the header and footer are hidden.
	 */
	public void hideControllers() {
		hidehandler.removeCallbacks(hideControllerThread, null);
		hidehandler.postDelayed(hideControllerThread, TIME_OUT);
	}

	/**
	 * Also cancels the pending hide, since the controls are already hidden.
	 */
	public void hideLayout() {
	    layout_audio_footer.setVisibility(View.GONE);
	    layout_audio_header.setVisibility(View.GONE);
	    seekbar_volume.setVisibility(View.INVISIBLE);
	    sb_speech.setVisibility(View.INVISIBLE);
	    isVolumeShow = false;
        isSpeechShow = false;
        hidehandler.removeCallbacks(hideControllerThread, null);
	}

	/**
	 * Hides the previous-page arrow on the first page and the next-page arrow on the last page,
	 * then starts the hide countdown.
	 */
	public void showLayout() {
	    layout_audio_footer.setVisibility(View.VISIBLE);
	    layout_audio_header.setVisibility(View.VISIBLE);
	    tv_title_medium.setVisibility(View.VISIBLE);
        tv_singer_small.setVisibility(View.VISIBLE);
        
        if (pager.getCurrentItem() == 0) {
    		lopreviouspage.setVisibility(View.INVISIBLE);
    	} else {
    		lopreviouspage.setVisibility(View.VISIBLE);
    	}
    	
    	if (pager.getCurrentItem() == chapters.size() - 1) {
    		lonextpage.setVisibility(View.INVISIBLE);
    	} else {
    		lonextpage.setVisibility(View.VISIBLE);
    	}
        params.addRule(RelativeLayout.BELOW, layout_audio_header.getId());
        hideControllers();
	}
	
	private Runnable hideControllerThread = new Runnable() {
		public void run() {
			hideLayout();
		}
	};
	
	/**
	 * Loads track index into the service and fills the title, singer, duration label and seek bar
	 * maximum. It returns false when the service is not bound, the track has no decrypted link, or
	 * reading the duration fails. initAudio is set before these checks.
	 */
	public boolean initMediaPlayer(int index) {
		initAudio = index;
		if (mService == null) return false;
		String sourceLink = decryptManager.music_list.get(index).getLinkDecypt();
		if (sourceLink == null) return false;
		mService.initializePlayer(sourceLink);
		if(mService != null){
			String path = decryptManager.music_list.get(index).getLinkDecypt();
			File f = new File(path);
			Logput.v("decrypt_file = "+ path + " : " +f.length());
			try {
				seekbar_audio.setMax(mService.getDuration(path));
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			seekbar_audio.setProgress(0);
			tv_end_time.setText(milliSecondsToTimer(mService.getMediaPlayer().getDuration()));
			tv_start_time.setText(milliSecondsToTimer(0));
			tv_title_medium.setText(decryptManager.music_list.get(index).getTitle());
			mService.showNotifycation();
			tv_singer_small.setText(decryptManager.music_list.get(index).getSinger());
			mService.changePlayBackRate((float) (0.5 + sb_speech.getProgress() * 0.1));
		}
		// Refreshes the open playlist screen so it marks the new track.
		if(isListActivity){
			PlayerListActivity.updateListAudio();
		}
		return true;
	}
	
	/**
	 * Removing before posting means several completion calls before it runs still advance only one
	 * track.
	 */
	public void initMediaControllers() {
		initMediahandler.removeCallbacks(initMediaController, null);
		initMediahandler.post(initMediaController);
	}
	
    /**
     * Called when a track finishes: it moves to the next track and plays it, decrypting first if
     * needed. After the last track it pauses, rewinds the bar and shows the play icon.
     */
    private Runnable initMediaController = new Runnable() {
        public void run() { 
            if (currentAudio < decryptManager.music_list.size() - 1) {
                currentAudio += 1;
                if(decryptManager.music_list.get(currentAudio).isDecypt()){
                    if (initMediaPlayer(currentAudio)) {
                        play();
                    }
                }else{
                    new asynctskDecrypt().execute();
                }
            } else {
                ibtn_play_audio.setBackgroundResource(R.drawable.play_selector);
                hanlde.removeCallbacks(updateTimer, null);
                mService.pauseMediaPlayer();
                seekbar_audio.setProgress(0);
                tv_start_time.setText(milliSecondsToTimer(0));
                isPlaying = false;
            }
        }
    };
	
	/**
	 * Formats milliseconds as mm:ss, with an unpadded hour prefix when at least one hour. For
	 * example, 3723000 gives 1:02:03 and 65000 gives 01:05; a negative value shows its seconds as
	 * "00".
	 */
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";
		String milli_string = "";

		// Convert total duration into time
		   int hours = (int)( milliseconds / (SECOND*MINUTE*HOUR));
		   int minutes = (int)( milliseconds % (SECOND*MINUTE*HOUR)) / (SECOND*MINUTE);
		   int seconds = (int)( (milliseconds % (SECOND*MINUTE*HOUR)) % (MINUTE*SECOND) / SECOND);
		// Add hours if there
		   if(hours > 0){
		       finalTimerString = hours + ":";
		   }

		// Prepending 0 to minutes and seconds if they are one digit
		   secondsString = (minutes < 10 ? "0" : "") + minutes;
		   milli_string = (seconds < 10 ? "0" : "") + seconds;
		   if(milliseconds < 0)	milli_string = "00";

		   finalTimerString = finalTimerString + secondsString + ":" + milli_string;

		// return timer string
		return finalTimerString;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logput.v("----< PlayerControlActivity >----");
		if(mService!=null)	mService.stopMediaPlayer();
		hanlde.removeCallbacks(updateTimer,null);
		hidehandler.removeCallbacks(hideControllerThread, null);
		hanldeNext.removeCallbacks(updateLongClickNext);
		hanldePrevious.removeCallbacks(updateLongClickPrevious);
		initMediahandler.removeCallbacks(initMediaController, null);
		try {
			TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (mgr != null && phoneStateListener != null) {
				mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		} catch (SecurityException e) {
		}
		unbindService(mConnection);
		stopService(new Intent(getApplicationContext(), MediaPlayerService.class));
	}

	/**
	 * Clears old extraction folders, unzips filePath into a fresh extract_dir, decrypts each
	 * listed file into extract_dir/_decrypt, and records the playlist and package-description
	 * paths. Unzip or decrypt failures are only printed, and processing goes on with the remaining
	 * files.
	 */
	private void readKREBUP(String filePath, String pass) {
		File file = new File(extract_dir);
		if(file.exists()){
			// Removes subfolders whose path contains the zip path without its extension; the whole
			// extract_dir is then deleted before unzipping anyway.
			for (File file2 : file.listFiles()) {
				if(file2.isDirectory() && file2.getPath().contains(filePath.substring(0, filePath.lastIndexOf(".")))) FileUtil.deleteDirectory(new File(file2.getPath()));
			}
		}
		Unzip unzip = new Unzip(filePath, extract_dir);
		try {
			File file2 = new File(extract_dir);
			if(file2.exists()){
				FileUtil.deleteDirectory(file2);
			}
			unzip.unzip();
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		pathDirDecrypt = extract_dir + "/_decrypt";
		listPathFile.clear();
		FileUtil.getListFileExceptAudio(extract_dir,listPathFile);
		listPathFileDecypt.clear();
		for (int i = 0; i < listPathFile.size(); i++) {
			// split treats extract_dir as a regular expression, and element 1 is the part after
			// it. For example, with extract_dir "/d/ex", "/d/ex/OEBPS/a.html" maps to
			// "/d/ex/_decrypt/OEBPS/a.html".
			String[] split = listPathFile.get(i).split(extract_dir);
			String url = pathDirDecrypt + split[1];
			listPathFileDecypt.add(url);
		}
		// An old _decrypt folder is removed so only this run's output remains.
		File f = new File(pathDirDecrypt);
		if(f.exists()){
			FileUtil.deleteDirectory(f);
		}
		for (int i = 0; i < listPathFile.size(); i++) {
			try{
				DecryptManager.decryptData(listPathFile.get(i), listPathFileDecypt.get(i), pass);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if (listPathFileDecypt.get(i).endsWith(".m3u")) {
				m3uFilePath = listPathFileDecypt.get(i);
			}
			if (listPathFileDecypt.get(i).endsWith(".opf")) {
				opfFilePath = listPathFileDecypt.get(i);
			}
		}
		// remove the no longer needed encrypted content
		File f2 = new File(extract_dir+"/OEBPS");
		if(f2.exists()){
			FileUtil.deleteDirectory(f2);
		}
	}
	
	/**
	 * Reads the playlist from the decrypted m3u, then gives each playlist entry the first
	 * extracted audio path and the first _decrypt audio path that contain its title link. Entries
	 * with no match keep whatever links they had.
	 */
	private void getAudioList() {
		decryptManager.getM3U(m3uFilePath);
		
		listPathFileAudio.clear();
		listPathFileDecyptAudio.clear();

		FileUtil.getListFileAudio(extract_dir, listPathFileAudio);
		
		for (int i = 0; i < listPathFileAudio.size(); i++) {
        	
        	String[] split = listPathFileAudio.get(i).split(extract_dir);
    		String url = pathDirDecrypt + split[1];
    		listPathFileDecyptAudio.add(url);
		}
		
		
		for (int i = 0; i < decryptManager.music_list.size(); i++) {
			for (int j = 0; j < listPathFileAudio.size(); j++) {
				if (listPathFileAudio.get(j).contains(decryptManager.music_list.get(i).getTitleLink())) {
					decryptManager.music_list.get(i).setLink(listPathFileAudio.get(j));
					break;
				}
			}
			
			for (int j = 0; j < listPathFileDecyptAudio.size(); j++) {
				if (listPathFileDecyptAudio.get(j).contains(decryptManager.music_list.get(i).getTitleLink())) {
					decryptManager.music_list.get(i).setLinkDecypt(listPathFileDecyptAudio.get(j));
					break;
				}
			}
		}
	}
	
	/**
	 * Loads the package off the UI thread, then restores the saved state and builds the pager on
	 * the UI thread.
	 */
	class LoadData extends AsyncTask<String, Integer, String> {
		/**
		 * The constructor runs on the creating thread, so the loading dialog appears before
		 * background work starts; progess is later reused by the decryption tasks.
		 */
		public LoadData(){
			progess = new ProgressDialog(PlayerControlActivity.this);
			progess.setTitle(getString(R.string.loading));
			progess.setCancelable(false);
			progess.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			readKREBUP(zipFile,pass);
			getAudioList();
			decryptManager.arr.clear();
			decryptManager.parse(PlayerControlActivity.this, opfFilePath);
			loadBookMark();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (decryptManager.music_list.size() > 0) {
				// A saved track index beyond the list falls back to 0, for example index 7 with 3
				// tracks.
				if (Integer.parseInt(setting.getAudioIndex()) > decryptManager.music_list.size() - 1) {
		    		currentAudio = 0;
				} else {
		    		currentAudio = Integer.parseInt(setting.getAudioIndex());						
				}

	            // Only a successful decryption of the starting track loads it and registers the
	            // completion callback that advances through the playlist.
	            if(decryptManager.decryptMusic(currentAudio,pass)){
	                initMediaPlayer(currentAudio);
	                
	                mService.getMediaPlayer().onComplete(new TrackAudioPlayer.OnPlayComplete() {
                        @Override
                        public void onComplete() {
                            try {
                                initMediaControllers();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
	            }
			    tv_start_time.setText(milliSecondsToTimer(Integer.parseInt(setting.getLastAudioPosition())));
				seekbar_audio.setProgress(Integer.parseInt(setting.getLastAudioPosition()));
			    // AutoPlay 1 resumes at the saved position, or from 0 when the saved index was out
			    // of range.
			    if(Integer.parseInt(setting.getAutoPlay()) == 1){
			    	if (Integer.parseInt(setting.getAudioIndex()) > decryptManager.music_list.size() - 1) {
			    		mService.seekTo(0);
					} else {
			    		mService.seekTo(Integer.parseInt(setting.getLastAudioPosition()));						
					}
			    	play();
			    }
			} else {
				// An empty playlist disables navigation, seeking and speed; pages are still shown.
				isNoAudio = true;
				ibtn_previous_audio.setEnabled(false);
				ibtn_next_audio.setEnabled(false);
				seekbar_audio.setEnabled(false);
				sb_speech.setEnabled(false);
			}
			
			tv_content_title.setText(DecryptManager.book_title);
			// The gesture detector is passed to the adapter so single taps and flings on pages
			// toggle the controls.
			chapters = getFragments();
			mGestureDetector = new GestureDetector(PlayerControlActivity.this, mGestureListener);
			pageAdapter = new ContentFragAdapter(getSupportFragmentManager(), chapters, mGestureDetector);
			pager.setAdapter(pageAdapter);
			pager.setOnPageChangeListener(pager_list);
			pager.setCurrentItem(Integer.parseInt(setting.getPageIndex()));

			progess.dismiss();
		}
	}

	/**
	 * Schedules updateTimer 100 ms ahead, replacing any pending run so only one timer chain
	 * exists.
	 */
	public void updateProgressbar() {
    	hanlde.removeCallbacks(updateTimer, null);
    	hanlde.postDelayed(updateTimer, 100);
    }

    /**
     * Copies the player position to the bar and label every 100 ms while isPlaying is true; the
     * chain stops once isPlaying is false.
     */
    Runnable updateTimer = new Runnable() {
        public void run() {
            if (isPlaying) {
                seekbar_audio.setProgress(mService.getMediaPlayer().getCurrentPosition());
                tv_start_time.setText(milliSecondsToTimer(mService.getMediaPlayer().getCurrentPosition()));
                updateProgressbar();
            }
        }
    };
    
    private void updateChangeSpeech() {

		// Returning false lets the SeekBar handle the drag itself; each touch event recomputes the
		// speed from the current progress and applies it.
		this.sb_speech.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideControllers();
				float speed = (float) (0.5 + ((SeekBar) v).getProgress() * 0.1);
				tv_speech.setText(speed + "x");
				if (mService != null) {
					mService.changePlayBackRate(speed);
				}
				return false;
			}
		});
	}

	public void resetValueOnStop() {
		seekbar_audio.setProgress(0);
		tv_start_time.setText(milliSecondsToTimer(0));
	}
	
	
	public void bindToService(){
		// BIND_AUTO_CREATE creates the service if needed; mService is set later in
		// onServiceConnected.
		bindService(new Intent(getApplicationContext(), MediaPlayerService.class), mConnection,   Context.BIND_AUTO_CREATE);
	}

	public int getZoomValue() {
		return zoom_value;
	}
	
	public void setZoomValue(int zoom) {
		zoom_value = zoom;
	}
	
	public WebSettings.TextSize getZoomValueTextSize() {
		return zoom_textsize_value;
	}
	
	public void setZoomValueTextSize(WebSettings.TextSize textSize) {
		zoom_textsize_value = textSize;
	}
	
	/**
	 * Keeps the page-arrow visibility in step with the current page and reapplies zoom to the
	 * newly selected page.
	 */
	private class PageListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
	    public void onPageScrolled(int pos, float posOffset, int posOffsetPix) {
			
			if (pager.getCurrentItem() == 0) {
				lopreviouspage.setVisibility(View.INVISIBLE);
			} else {
				lopreviouspage.setVisibility(View.VISIBLE);
			}
			
			if (pager.getCurrentItem() == chapters.size() - 1) {
				lonextpage.setVisibility(View.INVISIBLE);
			} else {
				lonextpage.setVisibility(View.VISIBLE);
			}
		}
	
		@Override
	    public void onPageSelected(int position) {

			// The adapter may not have the fragment yet; hiding the web view during setZoom and
			// showing it again redraws it with the new zoom.
			myFra = (ContentFragment) pageAdapter.getFragment(position);
			if(myFra == null) return;
			myFra.wv.setVisibility(View.GONE);
			myFra.setZoom();
			myFra.wv.setVisibility(View.VISIBLE);
	    }

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Shows a blocking dialog, deletes extract_dir in the background, then finishes the activity.
	 */
	class DeleteData extends AsyncTask<Void, Void, Void> {
		ProgressDialog progessDelete;
		public DeleteData(){
			progessDelete = new ProgressDialog(PlayerControlActivity.this);
			progessDelete.setTitle(getString(R.string.deleting));
			progessDelete.setCancelable(false);
			progessDelete.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			File file = new File(extract_dir);
			if(file.exists() && file.isDirectory()){
				FileUtil.deleteDirectory(file);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progessDelete.dismiss();
			PlayerControlActivity.getInstance().finish();
		}
	}
	
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap toggles the controls by the footer's current visibility.
			if (layout_audio_footer.isShown()) {
				hideLayout();
			} else {
				showLayout();
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float pos = e1.getY();
			float pos2 = e2.getY(); 
			// An upward fling, ending above where it started, hides the controls; other flings get
			// the default handling.
			if (pos2 < pos) {
				if (layout_audio_footer.isShown()) {
					hideLayout();
				}
				return true;
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double taps are consumed so they do not reach the default handling.
			return true;
		}
	};
	
	/**
	 * Holds mService only while the service is connected; it is null before connection and after
	 * disconnection.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Logput.v("----< onServiceConnected >----");
			MediaPlayerService.MediaPlayerBinder binder = (MediaPlayerService.MediaPlayerBinder) service;
			mService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logput.v("----< onServiceDisconnected >----");
			mService = null;
		}
	};
	
}
