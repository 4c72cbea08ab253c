/*
 * Lists the tracks in PlayerControlActivity's decryptManager.music_list and lets the user pick one
 * to play. A tapped track that is already isDecypt plays at once; otherwise an AsyncTask runs
 * decryptMusic behind a modal progress dialog and plays the track when done. In both cases the
 * screen then closes. The list view and adapter sit in static fields so updateListAudio and
 * mhanHandler can refresh the checked row from outside, and onDestroy clears them.
 * PlayerControlActivity.isListActivity is set on create and cleared when the user leaves by the
 * close button or back key.
 */
package com.fenbezo.audioviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

public class PlayerListActivity extends Activity {
	static ListViewAdapter lviewAdapter;
	static ListView lview;
	ImageButton ibtn_colse;
	boolean taskDecryptFinished;
	/**
	 * Marks the current track's entry checked, then, only if the views exist, checks its row and
	 * redraws; the Music flag is set even when they are null.
	 */
	static Handler mhanHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PlayerControlActivity.getInstance().decryptManager.music_list.get(PlayerControlActivity.getInstance().currentAudio).setChecked(true);
			if(lview==null||lviewAdapter==null)
				return;
			lview.setItemChecked(PlayerControlActivity.getInstance().currentAudio, true);
			lviewAdapter.notifyDataSetChanged();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_list);
		// Nothing here works without the shared player activity, so the screen closes at once.
		if(PlayerControlActivity.getInstance()==null){
			finish();
			return;
		}
		PlayerControlActivity.isListActivity=true;
		taskDecryptFinished=true;
		lviewAdapter=new ListViewAdapter(this, R.layout.listitem_row, PlayerControlActivity.getInstance().decryptManager.music_list);
		lview = (ListView) findViewById(R.id.listView2);
		lview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lview.setAdapter(lviewAdapter);
		ibtn_colse =(ImageButton)findViewById(R.id.ibtn_close_list);
		// A touch-down clears taskDecryptFinished, which makes the close button do nothing until
		// the touch ends. The back key ignores this flag.
		lview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					taskDecryptFinished=false;
				}
				else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					taskDecryptFinished=true;
				}
				// Returning false lets the list still handle scrolling and item clicks.
				return false;
			}
		});
		lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before either branch, because initMediaPlayer and the background
				// decryptMusic both read currentAudio.
				PlayerControlActivity.getInstance().currentAudio=position;
				if(PlayerControlActivity.getInstance().mService!=null)
					PlayerControlActivity.getInstance().mService.stopMediaPlayer();
				if((PlayerControlActivity.getInstance().decryptManager.music_list.get(PlayerControlActivity.getInstance().currentAudio).isDecypt())){
					if(PlayerControlActivity.getInstance().initMediaPlayer(PlayerControlActivity.getInstance().currentAudio))
						PlayerControlActivity.getInstance().play();
					lviewAdapter.notifyDataSetChanged();				
					finish();
				}
				else{
					// Building the task shows its non-cancelable dialog right away on the UI
					// thread, before execute runs.
					new asynctskDecrypt().execute();
				}
			}
		});
		updateListAudio();
		ibtn_colse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(taskDecryptFinished){
					PlayerControlActivity.isListActivity=false;				
					onBackPressed();	
				}
			}
		});
	}
	/**
	 * Clears every checked flag, then posts message 0 so the handler re-checks only currentAudio,
	 * leaving a single checked entry.
	 */
	public static void updateListAudio(){
		for(int i=0;i<PlayerControlActivity.getInstance().decryptManager.music_list.size();i++){
			PlayerControlActivity.getInstance().decryptManager.music_list.get(i).setChecked(false);
		}
		mhanHandler.sendEmptyMessage(0);
	}
	class asynctskDecrypt extends AsyncTask<Void, Void, Void>{
		ProgressDialog progess;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		public asynctskDecrypt() {
			super();
			// Created in the constructor, not onPreExecute, so the dialog appears as soon as the
			// task object exists.
			progess = new ProgressDialog(PlayerListActivity.this);
			progess.setTitle(getString(R.string.loading));
			progess.setCancelable(false);
			progess.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread, using the index and pass held by PlayerControlActivity.
			PlayerControlActivity.getInstance().decryptManager.decryptMusic(PlayerControlActivity.getInstance().currentAudio,PlayerControlActivity.getInstance().pass);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progess.dismiss();
			// Plays only when initMediaPlayer reports success; the list closes either way.
			if(PlayerControlActivity.getInstance().initMediaPlayer(PlayerControlActivity.getInstance().currentAudio))
				PlayerControlActivity.getInstance().play();			
			if(lviewAdapter!=null)
				lviewAdapter.notifyDataSetChanged();
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			PlayerControlActivity.isListActivity=false;
			onBackPressed();
			return true;
		}
		// Every key returns true, marking it handled, so keys other than back are consumed here.
		return true;
    }
	@Override
	protected void onDestroy() {
		// Clears the static fields only if they still point to this instance's list, so a newer
		// PlayerListActivity that has replaced them keeps its views.
		if(lview==findViewById(R.id.listView2)){
			lview=null;
			lviewAdapter=null;
		}
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
