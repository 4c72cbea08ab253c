/*
 * Shows a table-of-contents page in a WebView and turns taps on its links into page jumps in
 * PlayerControlActivity. On create it takes, from listPathFileDecypt, a path ending in toc.html or
 * toc.xhtml and loads it as a file URL. Every link the page tries to open is caught and passed to
 * takeAction, which matches the link's file name against decryptManager.arr and moves the pager to
 * that index before closing. The shared PlayerControlActivity instance must already exist.
 */
package com.fenbezo.audioviewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class OpenToc extends Activity {
	WebView wv_opentoc;
	private WebViewClient client;
	private String tocfile;
	ImageButton close_toc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opentoc);
		close_toc =(ImageButton)findViewById(R.id.ibtn_close_toc);
		close_toc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				onBackPressed();
			}
		});
		wv_opentoc=(WebView)findViewById(R.id.wv_opentoc);
		wv_opentoc.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv_opentoc.getSettings().setJavaScriptEnabled(true);	
		wv_opentoc.getSettings().setSupportZoom(true);
		wv_opentoc.getSettings().setBuiltInZoomControls(true);
		wv_opentoc.getSettings().setDisplayZoomControls(false);
		wv_opentoc.setHorizontalScrollBarEnabled(false); 
		wv_opentoc.setVerticalScrollBarEnabled(false); 
		wv_opentoc.getSettings().setDomStorageEnabled(true);
		wv_opentoc.getSettings().setLoadsImagesAutomatically(true);
		// Clears the cache, disk files included, so the page is read from the file again.
		wv_opentoc.clearCache(true);
		
		client = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				takeAction(url);
				// Returning true keeps the WebView from navigating, so the page stays shown while
				// takeAction handles the link.
				return true; 
			}
		};
		wv_opentoc.setWebViewClient(client);
		// The loop never breaks, so when several paths match, the last one wins.
		for(int i=0;i<PlayerControlActivity.getInstance().listPathFileDecypt.size();i++){
			if((PlayerControlActivity.getInstance().listPathFileDecypt.get(i).endsWith("toc.html"))||(PlayerControlActivity.getInstance().listPathFileDecypt.get(i).endsWith("toc.xhtml"))){
				tocfile=PlayerControlActivity.getInstance().listPathFileDecypt.get(i);
			}
		}		
		// With no matching file, the WebView stays blank.
		if(tocfile!=null){
			wv_opentoc.loadUrl("file:///"+tocfile);
		}
	}
	
	protected void takeAction(String url) {
	   if(PlayerControlActivity.getInstance().decryptManager!=null){
		  if(PlayerControlActivity.getInstance().decryptManager.arr!=null){
			  String pathfile=url.substring(url.lastIndexOf("/")+1, url.length());
			  int index;
			  // The loop keeps going after a match; a link that matches no entry leaves the screen
			  // as it is.
			  for(index=0;index<PlayerControlActivity.getInstance().decryptManager.arr.size();index++){
				 if(pathfile.equals(PlayerControlActivity.getInstance().decryptManager.arr.get(index))){			
					 PlayerControlActivity.getInstance().pager.setCurrentItem(index);
					 onBackPressed();
				 }
			  }
		  }
	  }
   }
}
