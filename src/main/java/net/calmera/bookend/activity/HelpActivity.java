/*
 * Shows the page named by the "help_url" intent extra in an embedded WebView, with top-page, back,
 * reload and forward buttons and a progress spinner. onResume reloads that URL every time the
 * activity comes to the front. mClearHistoryOnLoad is a one-shot flag: each fresh load of the
 * start URL sets it, and the first onPageFinished afterwards clears the WebView history, so Back
 * cannot return to pages seen before. onPageFinished also enables or disables back and forward
 * according to what the WebView can navigate to.
 */
package net.calmera.bookend.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.calmera.bookend.R;
import net.calmera.bookendlib.Logput;

public class HelpActivity extends Activity {
	private WebView mMainWebView;
	private ProgressBar mProgress;
	private TextView mTopPageTextView;
	private ImageButton mBackImageButton;
	private ImageButton mReloadImageButton;
	private ImageButton mForwordImageButton;
	
	private String mUrl;
	/**
	 * Set only when the start URL is loaded afresh (in onResume or from the top-page link), and
	 * reset by the next onPageFinished.
	 */
	private boolean mClearHistoryOnLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.help_activity);
			
			mMainWebView = (WebView) findViewById(R.id.help_webview);
			mProgress = (ProgressBar) findViewById(R.id.help_progress);
			mTopPageTextView = (TextView) findViewById(R.id.help_top_page);
			mBackImageButton = (ImageButton) findViewById(R.id.help_back_button);
			mReloadImageButton = (ImageButton) findViewById(R.id.help_reload_button);
			mForwordImageButton = (ImageButton) findViewById(R.id.help_forward_button);

			mMainWebView.getSettings().setUseWideViewPort(true);
			mMainWebView.getSettings().setLoadWithOverviewMode(true);
			mMainWebView.getSettings().setJavaScriptEnabled(true);
			mMainWebView.getSettings().setBuiltInZoomControls(true);

			mMainWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			mMainWebView.setWebChromeClient(new WebChromeClient());

			mMainWebView.setWebViewClient(new HelpWebViewClient());

			setEventHandler();

			// Runs fullscreen; the statusbarbackground view sized in setStatusBar keeps content
			// clear of the status bar area.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setStatusBar();

		} catch (Throwable th) {
			Logput.e("onCreate", th);
		}
	}

	@Override
	protected void onResume() {

		try {
			super.onResume();
			mProgress.setVisibility(View.GONE);
			mBackImageButton.setEnabled(false);
			mForwordImageButton.setEnabled(false);
			// Clearing history here cannot drop the page still on screen. The flag set below makes
			// onPageFinished clear history again once the start page has loaded. For example,
			// after browsing A then B and resuming, Back stays disabled instead of returning to B.
			mMainWebView.clearHistory();
	        mUrl = getIntent().getStringExtra("help_url");
	        // With no "help_url" extra, nothing is loaded and the flag stays false.
	        mClearHistoryOnLoad = (mUrl != null);
	        if (mUrl != null) mMainWebView.loadUrl(mUrl);
			
		} catch (Throwable th) {
			Logput.e("onResume", th);
		}
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
		} catch (Throwable th) {
			Logput.e("onPause", th);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
		} catch (Throwable th) {
			Logput.e("onDestroy", th);
		}
	}

	class HelpWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// くるくる回すのを再開する.
			mProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			// くるくる回すのを停止する.
			mProgress.setVisibility(View.GONE);
			
			super.onPageFinished(view, url);
			// Clears history after the start page is committed, then drops the flag so that later
			// navigations keep their history.
			if (mClearHistoryOnLoad) {
				mClearHistoryOnLoad = false;
				mMainWebView.clearHistory();
			}
			// Button states are recomputed after every finished page, including after back,
			// forward and reload.
			if (mMainWebView.canGoBack()) {
				mBackImageButton.setEnabled(true);
			} else {
				mBackImageButton.setEnabled(false);
			}
			if (mMainWebView.canGoForward()) {
				mForwordImageButton.setEnabled(true);
			} else {
				mForwordImageButton.setEnabled(false);
			}
		}
	}

	private void setEventHandler() {

		mTopPageTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 最初のページに戻る.
				mMainWebView.clearHistory();
				// Same two-step clear as in onResume: clear now, and clear again when the reloaded
				// start page finishes.
				mClearHistoryOnLoad = true;
				mMainWebView.loadUrl(mUrl);
			}
		});

		mBackImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMainWebView.canGoBack()) {
					mMainWebView.goBack();
				}
			}
		});

		mReloadImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainWebView.reload();
			}
		});

		mForwordImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMainWebView.canGoForward()) {
					mMainWebView.goForward();
				}
			}
		});
	}

	/**
	 * Sizes the statusbarbackground placeholder to the height stored in
	 * MainActivity.mStatusbarHeight.
	 */
	private void setStatusBar() {
		View v = findViewById(R.id.statusbarbackground);
		ViewGroup.MarginLayoutParams statusParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		statusParams.height = MainActivity.mStatusbarHeight;
		v.setLayoutParams(statusParams);
	}

}
