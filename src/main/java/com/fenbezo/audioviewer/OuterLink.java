/*
 * Opens the address passed under key "actionlink" in the intent's "MyPackage" bundle inside a
 * WebView. Links whose URL starts with that same address go to the system as VIEW intents, so
 * another app handles them, while other links load in the WebView.
 */
package com.fenbezo.audioviewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class OuterLink extends Activity {
	WebView wv_outerlink;String actionLink;
	ImageButton ibtn_close_outerlink;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outer_link);
		ibtn_close_outerlink =(ImageButton)findViewById(R.id.ibtn_close_outerlink);
		ibtn_close_outerlink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				onBackPressed();
			}
		});
		Intent in=getIntent();
		// The launching intent must carry this bundle; without it the next line fails.
		Bundle bundle = in.getBundleExtra ("MyPackage");
		actionLink = bundle.getString("actionlink");
		wv_outerlink=(WebView)findViewById(R.id.wv_outerlink);
		wv_outerlink.setWebViewClient(new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The initial loadUrl does not pass through this check, so the first page shows here;
			// later links to that address or deeper paths leave the WebView.
			if ((url != null) && (url.startsWith(actionLink))) {
				view.getContext().startActivity(
						new Intent("android.intent.action.VIEW", Uri.parse(url)));
			  return true;
			  } 
			else 
			{
			  return false;
			}
		   }
	   });
		wv_outerlink.loadUrl(actionLink);
	}
 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
}
