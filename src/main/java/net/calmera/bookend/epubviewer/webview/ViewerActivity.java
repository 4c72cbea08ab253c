/*
 * Hosts an EPUB reader that runs as a JavaScript web app inside a WebView, loading the reader page
 * with the book location and saved settings as URL query parameters. Native code drives the page
 * through JSInterface and hears back through WebAppInterface callbacks; callbacks that touch views
 * or lifecycle steps pass the work to mHandler as messages or posted runnables. A load runs in
 * stages: onResume opens the content and loads the URL, then the page reports reader initialized,
 * view created, pagination changes and page info completion. Each stage sends queries whose
 * answers fill shared fields such as the rendition layout, package info, viewer settings and
 * annotations. Absolute book paths are served through a loopback web server, streamed formats also
 * start a background cache task, and settings with annotations are loaded from the setting file
 * before loading and saved back on pause.
 */
package net.calmera.bookend.epubviewer.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.calmera.bookend.epubviewer.R;
import net.calmera.bookend.epubviewer.cache.CacheManager;
import net.calmera.bookend.epubviewer.cache.CreateCacheTask;
import net.calmera.bookend.epubviewer.cache.ManifestItemData;
import net.calmera.bookend.epubviewer.data.AllDrawingData;
import net.calmera.bookend.epubviewer.data.AnnotationData;
import net.calmera.bookend.epubviewer.data.BookmarkItem;
import net.calmera.bookend.epubviewer.data.DrawingSetting;
import net.calmera.bookend.epubviewer.data.FileType;
import net.calmera.bookend.epubviewer.data.HighlightItem;
import net.calmera.bookend.epubviewer.data.MediaOverlaySettings;
import net.calmera.bookend.epubviewer.data.PackageInfo;
import net.calmera.bookend.epubviewer.data.Page;
import net.calmera.bookend.epubviewer.data.PageAnimationType;
import net.calmera.bookend.epubviewer.data.PageInfo;
import net.calmera.bookend.epubviewer.data.RenditionLayout;
import net.calmera.bookend.epubviewer.data.ScreenSize;
import net.calmera.bookend.epubviewer.data.SearchResult;
import net.calmera.bookend.epubviewer.data.SpeakData;
import net.calmera.bookend.epubviewer.data.TextMarkerSelectedEventData;
import net.calmera.bookend.epubviewer.data.TextSelectedEventData;
import net.calmera.bookend.epubviewer.data.Theme;
import net.calmera.bookend.epubviewer.data.TocItem;
import net.calmera.bookend.epubviewer.data.ViewMode;
import net.calmera.bookend.epubviewer.data.ViewerSetting;
import net.calmera.bookend.epubviewer.util.ActivityUtil;
import net.calmera.bookend.epubviewer.util.AnimationUtil;
import net.calmera.bookend.epubviewer.util.EpubFileUtil;
import net.calmera.bookend.epubviewer.util.StringUtil;
import net.calmera.bookend.epubviewer.util.Utility;
import net.calmera.bookend.epubviewer.webserver.WebServer;
import net.calmera.bookendlib.Logput;
import net.calmera.bookendlib.util.AppUtil;
import net.calmera.bookendlib.util.URLUtil;

import org.json.JSONException;

/**
 * Owns the WebView, the toolbars and the helper components, and keeps the reader state that the
 * JavaScript callbacks fill in.
 */
public class ViewerActivity extends Activity {
	/**
	 * WebAppInterface is exposed to the page under this name, and JSInterface is built with the
	 * same name so the page can answer through the same object.
	 */
	private static final String JS_INTERFACE_NAME = "AndroidJSInterface";

    private ViewerActivity mActivity = null;
    private RelativeLayout mWebViewRootLayout = null;
	private LinearLayout mTopControlLayout = null;
	private LinearLayout mBottomControlLayout = null;
	private MyWebView mWebView = null;
	private MyWebViewClient mWebviewClient = null;
	private JSInterface mJSInterface = null;
	private WebAppInterface mWebAppInterface = null;
	/**
	 * Created in openContent only for absolute book paths; the previous instance is stopped before
	 * a new one is made, and the current one is stopped in onDestroy.
	 */
	private WebServer mWebServer = null;

	private String mReaderPath = null;
	private String mEpubPath = null;
	private FileType mFileType;
	private String mSettingPath = null;
	private String mCacheDirPath = null;
    /**
     * Stays Unknown until the page reports it through getRenditionLayoutResult;
     * onReaderViewCreated asks for it only while it is still Unknown.
     */
    private RenditionLayout mRenditionLayout = RenditionLayout.Unknown;
    /**
     * An empty string means the direction is not known yet; getPageDirectionResult keeps only the
     * first value it receives.
     */
    private String mPageDirection = "";
   	/**
   	 * Null until getPackageInfoResult arrives; onResume resets it so every reopened book asks the
   	 * page again, and showInfoDialog reads it without a null check.
   	 */
   	private PackageInfo mPackageInfo = null;
	/**
	 * Boxed so that null can mean "not reported yet"; the settings entry of the popup menu does
	 * nothing while it is null, because setupViewModeSetting unboxes it.
	 */
	private Boolean mIsVerticalWriting = null;

	/**
	 * The settings the page reports after each page change; null until the first report, so the
	 * settings buttons stay disabled until MESSAGE_VIEWER_SETTING_ACQUIRED enables them.
	 */
	private ViewerSetting mViewerSetting = null;
	/**
	 * Filled from the setting file in openContent and used only to build the query string of the
	 * reader URL.
	 */
	private ViewerSetting mStoredViewerSetting = new ViewerSetting();
	/**
	 * Bookmarks, text markers and drawing data; loaded from the setting file, pushed to the page
	 * when its view is created, replaced whenever the page reports a full list, and saved on
	 * pause.
	 */
	private AnnotationData mAnnotationData = new AnnotationData();
	/**
	 * Replaced by paginationChanged and updatePageInfoCompleted; the page indicator and the slider
	 * label both read from it.
	 */
	private PageInfo mCurrentPageInfo = new PageInfo();

    ScreenSize mScreenSize;

	LinearLayout mSettingButtonLayout;
	LinearLayout mContentInfoButtonLayout;
	LinearLayout mPageControlLayout;
	LinearLayout mCalcPageProgressLayout;
	LinearLayout mCacheProgressLayout;
	LinearLayout mLinkBackLayout = null;
	Button mLinkBackButton = null;
	ImageButton mCloseLinkBackButton = null;

	/**
	 * Whether the current page has a bookmark, as last reported by getBookmarkOfCurrentPage; it
	 * decides whether the bookmark button adds or removes one.
	 */
	boolean mBoomarkExist = false;
	/**
	 * Stack of pages recorded by link clicks; the link back button pops the last entry and the
	 * close button empties it.
	 */
	ArrayList<Page> mLinkBackList = new ArrayList<Page>();

	DrawingToolbar mDrawingToolbar = new DrawingToolbar();

	boolean mEnableFreehandDrawing = false;
	boolean mEnableTextMarker = false;
	boolean mEnableTTS = false;

	TextToSpeech mTextToSpeech = new TextToSpeech();
	TextToSpeechDialog mTextToSpeechDialog;
	/**
	 * Set to true on every openContent and cleared the first time restoreTTSSetting runs, so
	 * speech state is pushed to the page once per load.
	 */
	boolean mRequireRestoreTextToSpeechSetting = true;

	/**
	 * The last text selection the page reported; repeats of it are ignored, and the text marker
	 * item of the selection menu passes it to the create dialog.
	 */
	TextSelectedEventData oldEventData = null;

	boolean mEnableAnalyticsLog = false;
	String mAnalyticsLogFilePath;
	boolean mShowToolbarButtonTitle = true;

    public LeftDrawer getLeftDrawer() {return mLeftDrawer;}

    LeftDrawer mLeftDrawer = new LeftDrawer();

	MediaOverlayDialog mMediaOverlayDialog = null;

	/**
	 * Read from the intent; only SlideHorizontal is sent to the reader, so any other value leaves
	 * the reader's own default animation.
	 */
	PageAnimationType mPageAnimationType = PageAnimationType.PileUp;
	/**
	 * Read from the intent with a default of 1; the reader config gets it only when it differs
	 * from 1.
	 */
	int mPagePositionType = 1;

	TextMarker mTextMarker = new TextMarker();

	/**
	 * Each of these three flags makes updatePageInfoCompleted request its full list only once;
	 * nothing in this class sets them back to false.
	 */
	boolean mIsGetBookmarkPage = false;
	boolean mIsGetTextMarkerPageAndText = false;
	boolean mIsGetDrawingData = false;

	String mTitle = null;
	String mAuthor = null;
	String mDistributor = null;

	boolean playWebSpeech = false;

	public JSInterface getJSInterface() {
		return mJSInterface;
	}

	public RenditionLayout getRenditionLayout() {
		return mRenditionLayout;
	}

	public PageInfo getCurrentPageInfo() {
		return mCurrentPageInfo;
	}

	private CreateCacheTask createCacheTask;

	public String getCacheDirPath() {return mCacheDirPath;}

	public ScreenSize getScreenSize() {
		return mScreenSize;
	}

	public ViewerSetting getViewerSetting() {
		return mViewerSetting;
	}

	public AnnotationData getAnnotationData() {
		return mAnnotationData;
	}

	public String getSettingPath() {
		return mSettingPath;
	}

	public PackageInfo getPackageInfo() {
		return mPackageInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Everything after super is inside one try block, so a failure part way is logged and the
	    // remaining views or helpers stay unset.
	    super.onCreate(savedInstanceState);
	    Logput.i("onCreate()");

		try {
	    	mActivity = this;
	    	mScreenSize = ScreenSize.getInstance(mActivity);

			// Deletes the WebView variations seed files before the WebView is inflated; onDestroy
			// deletes them again.
			clearWebViewVariationsData(this);

	    	// ノッチ領域には表示しない
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				getWindow().getAttributes().layoutInDisplayCutoutMode =
						WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
			}

	        setContentView(R.layout.ep_webview);
	        
	        mTopControlLayout = (LinearLayout) findViewById(R.id.control_up);
	        mBottomControlLayout = (LinearLayout) findViewById(R.id.control_down);
	        mWebViewRootLayout = (RelativeLayout) findViewById(R.id.webview_root);
	        mWebView = (MyWebView) findViewById(R.id.webView1);
	        mPageControlLayout = (LinearLayout) findViewById(R.id.page_control_layout);
	        mCalcPageProgressLayout = (LinearLayout) findViewById(R.id.calc_page_progress_layout);
	        mCacheProgressLayout = (LinearLayout) findViewById(R.id.cache_progress_layout);
	        mLinkBackLayout = (LinearLayout) findViewById(R.id.link_back_layout);
	        mLinkBackButton = (Button) findViewById(R.id.button_link_back);
	        mCloseLinkBackButton = (ImageButton) findViewById(R.id.button_close_link_back);

	        mLeftDrawer.init(this);
	        
	        // The reader opens with both bars hidden and the system bars hidden; a single tap on
	        // the WebView toggles them.
	        showController(false);
			mCalcPageProgressLayout.setVisibility(View.GONE);
			mCacheProgressLayout.setVisibility(View.GONE);

	        setEventHandler();
	        
	        WebSettings webSetting = mWebView.getSettings();
	        webSetting.setJavaScriptEnabled(true);
			webSetting.setAllowUniversalAccessFromFileURLs(true);
			// Appends " Bookend/" and the app version to the WebView's default user agent.
			String userAgentString = webSetting.getUserAgentString() + " Bookend/" + AppUtil.getAppVer(this);
			webSetting.setUserAgentString(userAgentString);

			enableZoomControl(webSetting);

	        mWebviewClient = new MyWebViewClient();
			mWebviewClient.setWebView(mWebView);
			
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The web client gets the real display metrics of the default display rather than the
			// WebView's size.
			mWebviewClient.setDisplayMetrics(dm);

			mWebView.setWebViewClient(mWebviewClient);
	        mWebView.setWebChromeClient(new MyWebChromeClient(mHandler, mWebViewRootLayout));

			// Webデバッグ
			if (AppUtil.isWebViewDebuggEnabled() == true) {
				WebView.setWebContentsDebuggingEnabled(true);
			}

			mWebView.setEventHandler(eventHandler);

			mWebAppInterface = new WebAppInterface(this);
			mWebAppInterface.setEventHandler(webAppInterfaceEventHandler);
	        // The interface is registered here, before onResume calls loadUrl, so the reader page
	        // can reach it from its first script.
	        mWebView.addJavascriptInterface(mWebAppInterface, JS_INTERFACE_NAME);
	        mJSInterface = new JSInterface(mWebView, JS_INTERFACE_NAME);

			// Built after mJSInterface because the dialog keeps a reference to it.
			mMediaOverlayDialog = new MediaOverlayDialog(this, mHandler, mJSInterface);

			mDrawingToolbar.init(this);
			mTextMarker.init(this);
			mTextToSpeech.init(this);

			updateControllerMargin();
		}
		catch(Throwable e) {
			Logput.e("Ignored Exception", e);
		}
	}
	
	/**
	 * Turns on pinch zoom while hiding the on-screen zoom buttons.
	 */
	private void enableZoomControl(WebSettings webSetting) {
		webSetting.setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
	}

    @Override
	protected void onResume() {
		super.onResume();
	    Logput.i("onResume()");
		try {
			// The launch intent is read again on every resume, so coming back to the activity
			// reopens the book and reloads the reader page.
			Intent intent = getIntent();
			if (intent != null) {
				// Cleared here so package info and TOC text are fetched fresh for the reopened
				// content.
				mPackageInfo = null;
				mLeftDrawer.clearTocTextData();
				initToolbarButtonsState();
				openContent(intent);
			}
		}
		catch (Throwable e) {
			Logput.e("Ignored Exception", e);
		}
	}

	@Override
    protected void onPause() {
	    Logput.i("onPause()");
	    try {
	    	// The inner try keeps a failed save from skipping the cache task cancel and the
	    	// analytics flush below.
	    	try {
		    	// The setting file is both the source and the target of the save, so the current
		    	// settings and annotations overwrite it.
		    	net.calmera.bookend.epubviewer.util.AppUtil.saveViewerSetting(getScreenSize(), getViewerSetting(),
                        getAnnotationData(), new File(getSettingPath()), new File(getSettingPath()));
	    	}
			catch (Throwable e) {
				Logput.e("Ignored Exception", e);
			}

	    	// cancel(false) asks the cache task to stop without interrupting work already running.
	    	if (createCacheTask != null) createCacheTask.cancel(false);
			if (mEnableAnalyticsLog) {
				// Asks the page for its collected analytics log; the answer arrives in
				// getAnalyticsLog, which appends it to the log file.
				mJSInterface.getAnalyticsLog(true);
			}
		}
		catch (Throwable e) {
			Logput.e("Ignored Exception", e);
		}
		super.onPause();
    }

	@Override
	protected void onDestroy() {
	    Logput.i("onDestroy()");
		try {
			// Speech is shut down and the server stopped before the WebView is destroyed; the
			// cache manager singleton is then cleared so the next book starts empty.
			mTextToSpeech.shutdown();
			if (mWebServer != null) {
				mWebServer.stop();
				mWebServer = null;
			}
	        mWebView.destroy();
	    	mWebView = null;

			CacheManager.getInstance().clearData();

			clearWebViewVariationsData(this);
	    }
		catch (Throwable e) {
	        Logput.e("Ignored Exception", e);
	    }
	    super.onDestroy();
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
    	// Removes the standard copy, share and select-all items from the text selection menu, then
    	// adds a text marker item on API 23 and later when markers are enabled.
    	Menu menu = mode.getMenu();
    	removeDefaultMenuItem(menu);

		if(Build.VERSION.SDK_INT >= 23 && mEnableTextMarker) {
			menu.add(R.string.ep_text_marker)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					// On API 23 and later textSelected only records the selection, so the menu
					// item opens the dialog with that stored selection.
					mTextMarker.showCreateTextMarkerDialog(oldEventData);
					return false;
				}
			});
		}

		if(Build.VERSION.SDK_INT >= 23) {
			// Asks the system to reposition the floating menu after its items changed.
			mode.invalidateContentRect();
		}
		super.onActionModeStarted(mode);
    }
    
    private void removeDefaultMenuItem(Menu menu) {
    	// Items are matched by their visible title, so the match depends on the current locale's
    	// strings; "Share" is also matched as a fixed English title.
    	final String copy = getResources().getString(android.R.string.copy);
		final String share = getResources().getString(R.string.ep_share);
		final String sns = "Share";
		final String select = getResources().getString(android.R.string.selectAll);
		String[] menuItems = {copy, share, sns, select};
		for (String menuItem : menuItems) {
			removeMenuItemByTitle(menu, menuItem);
		}
    }
    
    private void removeMenuItemByTitle(Menu menu, String title) {
    	// Finds the first item whose title equals the text and removes it by id; when no title
    	// matches the menu is left unchanged.
    	int index = -1;
    	for (int i = 0; i < menu.size(); i++) {
    		MenuItem item = menu.getItem(i);
    		if (item.getTitle().equals(title)) {
    			index = i;
    			break;
    		}
    	}
    	if (index != -1) {
    		menu.removeItem(menu.getItem(index).getItemId());
    	}
    }

	public Handler getHandler() {
		return mHandler;
	}

	private void onReaderInitialized() {

		// Pushes reader configuration once the reader reports it is initialized, before its view
		// is created.
		mJSInterface.setReadiumConfigIntValue("movePageThreshold", 100);
		mJSInterface.setReadiumConfigFloatValue("additionalPixelForCalcZoomRatioOfLeftPage", 0f);
		mJSInterface.setReadiumConfigFloatValue("movePixelRightPageToLeft", 0f);

		if (mPageAnimationType == PageAnimationType.SlideHorizontal) {
			mJSInterface.setReadiumConfigStringValue("pageAnimationType", "slideHorizontal");
		}

		if (mPagePositionType != 1) {
			mJSInterface.setReadiumConfigIntValue("pagePositionType", mPagePositionType);
		}

		mJSInterface.setReadiumConfigIntValue("columnTopMargin", 50);
		mJSInterface.setReadiumConfigIntValue("columnBottomMargin", 50);

		mJSInterface.setReadiumConfigBooleanValue("enableAnnotationTextMarker", mEnableTextMarker);

		mJSInterface.setReadiumConfigBooleanValue("protectTextCopy", false);

		if (mEnableTTS) {
			mJSInterface.setReadiumConfigBooleanValue("enableWebSpeech", true);
		}

		// Book metadata from the intent is sent only when non-empty, so the reader keeps its own
		// values otherwise.
		if(StringUtil.isNotEmpty(mTitle))
			mJSInterface.setReadiumConfigStringValue("title",  mTitle);

		if(StringUtil.isNotEmpty(mAuthor))
			mJSInterface.setReadiumConfigStringValue("author",  mAuthor);

		if(StringUtil.isNotEmpty(mDistributor))
			mJSInterface.setReadiumConfigStringValue("publisher",  mDistributor);
	}

	private void onReaderViewCreated() {
        // Requests only what is still missing; each answer arrives through the matching callback
        // of webAppInterfaceEventHandler.
        if (mRenditionLayout == RenditionLayout.Unknown) {
            mJSInterface.getRenditionLayout();
        }

		if(mPageDirection.isEmpty()) {
			mJSInterface.getPageDirection();
		}

        if (mPackageInfo == null) {
        	mJSInterface.getPackageInfo();
        }

		// Restores saved bookmarks and text markers into the page, then asks for the full lists
		// back so the drawer shows them as the page reports them; text markers are only restored
		// when bookmarks exist.
		if (mAnnotationData.getBookmarks() != null) {
        	try {
				mJSInterface.setBookmarks(mAnnotationData.getBookmarks(), true);
				mJSInterface.setTextMarkers(mAnnotationData.getTextMarkers());
				mJSInterface.getAllBookmarks(1, true);
				mJSInterface.getAllTextMarkers(1, true, true);
			} catch (JSONException e) {
				Logput.e("Ignored Exception", e);
			}
		}

		if (mAnnotationData.getDrawingData() != null) {
			try {
				mJSInterface.setAllDrawingData(mAnnotationData.getDrawingData());
			} catch (JSONException e) {
				Logput.e("Ignored Exception", e);
			}
		}

		// Analytics collection is explicitly stopped when disabled, so a page started in another
		// state follows the current intent flag.
		if (mEnableAnalyticsLog) {
			mJSInterface.startCollectAnalyticsLog();
		} else {
			mJSInterface.stopCollectAnalyticsLog();
		}
	}

    private void onPageChanged() {
		// Each page change refreshes the frame width and the viewer settings from the page before
		// updating the indicator.
		mJSInterface.getEpubReaderFrameWidth();
		mJSInterface.getViewerSettings();
		updatePageInfo();

		// WebViewのテキストを再レイアウトする
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if(android.os.Build.VERSION.SDK_INT >= 21){
						// zoomBy needs API 21; a tiny zoom step is used here.
						mWebView.zoomBy(0.02f);
					}
				}
				catch (Throwable e) {
					Logput.e("Ignored Exception", e);
				}
			}
		});
    }

	private void onMessagePackageInfoAcquired() {
		// Only a positive maximum height is passed on, so a zero or missing value leaves the web
		// client's own value.
		if(mPackageInfo.getMaxHeightMM() > 0)
			mWebviewClient.setMaxHeightMM(mPackageInfo.getMaxHeightMM());
	}

	private void onMessageViewerSettingAcquired() {
		findViewById(R.id.button_setting1).setEnabled(true);
		findViewById(R.id.button_setting2).setEnabled(true);
	}

	/**
	 * Message codes handled by mHandler; the page raises them in load order: initialized, view
	 * created, then page changes, with TOC, package info and settings answers in between.
	 */
	public static final int MESSAGE_READER_INITIALIZED = 1;
	public static final int MESSAGE_READER_VIEW_CREATED = 2;
	public static final int MESSAGE_PAGE_CHANGED = 3;
	public static final int MESSAGE_TOC_ACQUIRED = 4;
	public static final int MESSAGE_PACKAGE_INFO_ACQUIRED = 5;
	public static final int MESSAGE_VIEWER_SETTING_ACQUIRED = 6;
	
	/**
	 * Created while the activity is constructed on the main thread, so every message and posted
	 * runnable runs on the UI thread; any exception is logged and dropped.
	 */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try {
	            switch (msg.what) {
	            case MESSAGE_READER_INITIALIZED:
	            	onReaderInitialized();
	            	break;
	            case MESSAGE_READER_VIEW_CREATED:
	            	onReaderViewCreated();
	            	break;
	            case MESSAGE_PAGE_CHANGED:
	            	onPageChanged();
	            	break;
	            case MESSAGE_TOC_ACQUIRED:
					mLeftDrawer.onMessageTocAcquired();
	            	break;
	            case MESSAGE_PACKAGE_INFO_ACQUIRED:
	            	onMessagePackageInfoAcquired();
	            	break;
	            case MESSAGE_VIEWER_SETTING_ACQUIRED:
	            	onMessageViewerSettingAcquired();
	            	break;
	            }
        	}
    		catch(Throwable e) {
    			Logput.e("Ignored Exception", e);
    		}
        }
    };

	private void openContent(Intent intent) throws UnsupportedEncodingException {

		// The intent must carry extras; a missing readerPath falls back to the reader page bundled
		// in the app assets.
		mReaderPath = intent.getExtras().getString("readerPath");
		if(mReaderPath == null) {
			mReaderPath = "file:///android_asset/cloud-reader-lite/index.html";
		}
	    mEpubPath = intent.getExtras().getString("epubPath");
        mFileType = FileType.getFromValue(intent.getExtras().getInt("fileType"));
		mSettingPath = intent.getExtras().getString("settingPath");
		mCacheDirPath = intent.getExtras().getString("cacheDirPath");
		mLeftDrawer.setHidePageOnToc(intent.getExtras().getBoolean("hidePageOnToc",  false));
		mLeftDrawer.setHidePageOnBookmark(intent.getExtras().getBoolean("hidePageOnBookmark",  false));
		mLeftDrawer.setHidePageOnSearchResult(intent.getExtras().getBoolean("hidePageOnSearchResult", false));
		mEnableFreehandDrawing =  intent.getExtras().getBoolean("enableFreehandDrawing", false);
		mEnableTextMarker = intent.getExtras().getBoolean("enableTextMarker", false);
		mEnableTTS = intent.getExtras().getBoolean("enableTextToSpeech", false);
		mEnableAnalyticsLog = intent.getExtras().getBoolean("enableAnalyticsLog",  false);
		mAnalyticsLogFilePath = intent.getExtras().getString("analyticsLogFilePath", null);
		// The key is handed to the web server and to the web client; it is passed through
		// unchanged.
		byte[] key =  intent.getExtras().getByteArray("key");
		mShowToolbarButtonTitle = intent.getExtras().getBoolean("showToolbarButtonTitle", true);
		// Both values default to 1 when the intent does not set them.
		mPageAnimationType = PageAnimationType.fromValue(intent.getExtras().getInt("pageAnimationType", 1));
		mPagePositionType = intent.getExtras().getInt("pagePositionType", 1);
		boolean preventScreenshot = intent.getExtras().getBoolean("preventScreenshot",  true);

		mTitle = intent.getExtras().getString("title");
		mAuthor = intent.getExtras().getString("author");
		mDistributor = intent.getExtras().getString("distributor");

		// Each opened book pushes the speech state again once its page info completes.
		mRequireRestoreTextToSpeechSetting = true;

		if(mEpubPath.startsWith("/")) {
			// 前回起動したWEBサーバーを停止
			if(mWebServer != null) {
				mWebServer.stop();
			}

			mWebServer = WebServer.createInstance();
			mWebServer.setRootDirPath(mEpubPath);
			mWebServer.setFileType(mFileType);
			mWebServer.setKey(key);
			// WEBサーバーはアクセストークンのクッキーがないリクエストには403を返す
			CookieManager.getInstance().setCookie("http://127.0.0.1" + ":" + mWebServer.getPort(),
					"token=" + mWebServer.getAccessToken());
			// From here on mEpubPath names the server, so the placeholder replacement below only
			// applies to paths that did not start with "/".
			mEpubPath = "http://127.0.0.1:" + mWebServer.getPort();
		}

		Logput.i("readerPath = " + mReaderPath);
	    Logput.i("epubPath = " + mEpubPath);
	    Logput.i("fileType = " + mFileType);
		Logput.i("settingPath = " + mSettingPath);
		Logput.i("cacheDirPath = " + mCacheDirPath);
		Logput.i("hidePageOnToc = " + mLeftDrawer.getHidePageOnToc());
		Logput.i("hidePageOnBookmark = " + mLeftDrawer.getHidePageOnBookmark());
		Logput.i("hidePageOnSearchResult = " + mLeftDrawer.getHidePageOnSearchResult());
		Logput.i("enableFreehandDrawing = " + mEnableFreehandDrawing);
		Logput.i("enableAnalyticsLog = " + mEnableAnalyticsLog);
		Logput.i("analyticsLogFilePath = " + mAnalyticsLogFilePath);

		// Without a reader path or book path nothing is loaded and the window keeps its previous
		// content.
		if (mReaderPath.isEmpty() || mEpubPath == null || mEpubPath.isEmpty()) {
			return;
		}

		// preventScreenshot defaults to true, and even then only the two KREPUB types get
		// FLAG_SECURE.
		if (preventScreenshot) {
			// KREPUB形式ならスクリーンショットを不可にする
			if(mFileType == FileType.KREPUB || mFileType == FileType.KREPUBS) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		}

		if (!mShowToolbarButtonTitle) {
			// ツールバーのボタンタイトルを非表示にする
			hideToolbarButtonText();
		}

		// Streamed formats read the manifest item URLs and start filling the cache; if reading the
		// manifest fails the list stays null and the task still starts with it.
		if(mFileType == FileType.EPUBS || mFileType == FileType.KREPUBS) {
			CacheManager cacheManager = CacheManager.getInstance();

			cacheManager.setCacheDirPath(mCacheDirPath);
			List<ManifestItemData> itemDataList = null;
			try {
				itemDataList = EpubFileUtil.getManifestItemUrls(mEpubPath, key);
				cacheManager.setManifestItemList(itemDataList);
			}
			catch(Exception e) {
				Logput.v("getManifestItemUrls: " + mEpubPath, e);
			}

			createCacheTask = new CreateCacheTask(itemDataList, new CreateCacheTask.ResultListener(){
				@Override
				public void onResult(AsyncTask<Long, Long, Long> task, Type type, String message) {
					// The progress panel fades out over 500 ms when the task reports its result.
					AnimationUtil.fadeOut(mCacheProgressLayout, 500);
				}

				@Override
				public void onProcess(AsyncTask<Long, Long, Long> task, int processedNum, int totalNum) {
					// Progress is posted to mHandler so the panel and seek bar are changed on the
					// UI thread; for example 12 of 40 items shows "12 / 40" with the bar at 12 of
					// 40.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								mCacheProgressLayout.setVisibility(View.VISIBLE);
								TextView cacheProgressText = (TextView) findViewById(R.id.cache_progress_text);
								cacheProgressText.setText(mActivity.getString(R.string.ep_cache_loading) + ": "
										+ String.format("%d / %d", processedNum, totalNum));
								SeekBar cacheProgressSeekbar = (SeekBar) findViewById(R.id.cache_progress_seekbar);
								cacheProgressSeekbar.setMax(totalNum);
								cacheProgressSeekbar.setProgress(processedNum);
							}
							catch(Throwable e) {
								Logput.v(e.getMessage(), e);
								new AlertDialog.Builder(mActivity).setTitle("ERROR").setMessage(e.getMessage()).show();
							}
						}
					});
				}
			});
			// The thread pool executor lets the cache task run beside other AsyncTasks instead of
			// queuing behind them.
			createCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		mWebviewClient.setFileType(mFileType);

		if(key != null) {
			mWebviewClient.setKey(key);
		}

		if(mFileType == FileType.EPUBS || mFileType == FileType.KREPUBS) {
			// For streamed formats the web client also learns the book's base URL.
			mWebviewClient.setDistributionUrl(mEpubPath);
		}

		// 保存先データディレクトリ変数の置換
		if (mEpubPath.contains("[EXTERNAL_STORAGE_DIR]")) {
			File externalStorageDir = Environment.getExternalStorageDirectory();
			mEpubPath = mEpubPath.replace("[EXTERNAL_STORAGE_DIR]", externalStorageDir.getAbsolutePath());
			Logput.i("epubPath = " + mEpubPath);
		}

		// Fills mStoredViewerSetting and mAnnotationData from the setting file; on failure both
		// keep their defaults and the book opens without saved state.
		try {
			net.calmera.bookend.epubviewer.util.AppUtil.loadViewerSetting(mScreenSize, new File(mSettingPath),
					mStoredViewerSetting, mAnnotationData);
		}
		catch(Throwable e) {
        	Logput.e("Ignored Exception", e);
		}

        // The reader page gets the book path, last page, font size, theme and view mode through
        // the query string built by getOptionURL.
        String loadUrl = mReaderPath + getOptionURL(mEpubPath, mStoredViewerSetting);
		Logput.i("loadUrl = " + loadUrl);
        mWebView.loadUrl(loadUrl);
	}

	private String getOptionURL(String epubPath, ViewerSetting settings) throws UnsupportedEncodingException {
		// A HashMap is used, so the order of the parameters in the query is not fixed.
		HashMap<String, String> params = new HashMap<String, String>();

		if (epubPath != null) {
	    	params.put("epub", epubPath);
		}
		Page lastPage = settings.getLastPage();
		if (lastPage != null) {
        	// The last page goes in as its JSON text under "goto"; if it cannot be serialized the
        	// key is left out and the reader opens at its default place.
        	try {
				params.put("goto", lastPage.getJSONObject().toString());
			}
        	catch (Throwable e) {
        		Logput.e("Ignored Exception", e);
        	}
		}
        int fontSize = settings.getFontSize();
        // A font size of zero or less is left out, while theme and view mode are always sent.
        if (fontSize > 0) params.put("font-size", String.valueOf(fontSize));
        params.put("theme", settings.getTheme().getValue());
        params.put("view-mode", settings.getViewMode().getValue());
        
		return URLUtil.createQueryString(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While drawing, any key press only stops drawing and is consumed; drawingFinished later
		// hides the toolbar and re-enables WebView events.
		if (mDrawingToolbar.isShown()) {
			mJSInterface.stopDrawing();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initToolbarButtonsState() {
		// Runs before each open: search and freehand buttons stay hidden until page info
		// completes, and the settings buttons stay disabled until viewer settings arrive.
		findViewById(R.id.button_search_layout).setVisibility(View.GONE);
		findViewById(R.id.button_freehand_memo_layout).setVisibility(View.GONE);

		findViewById(R.id.button_setting1).setEnabled(false);
		findViewById(R.id.button_setting2).setEnabled(false);

		mMediaOverlayDialog.dismiss();
	}

	private void hideToolbarButtonText() {
		// 検索
		findViewById(R.id.button_search1).setVisibility(View.VISIBLE);
		findViewById(R.id.button_search2_layout).setVisibility(View.GONE);
		// フリーハンドメモ
		findViewById(R.id.button_freehand_memo1).setVisibility(View.VISIBLE);
		findViewById(R.id.button_freehand_memo2_layout).setVisibility(View.GONE);
		// ブックマーク
		findViewById(R.id.button_bookmark1).setVisibility(View.VISIBLE);
		findViewById(R.id.button_bookmark2_layout).setVisibility(View.GONE);
		// 設定
		findViewById(R.id.button_setting1).setVisibility(View.VISIBLE);
		findViewById(R.id.button_setting2_layout).setVisibility(View.GONE);
		// MediaOverlay
		findViewById(R.id.button_mediaoverlay1).setVisibility(View.VISIBLE);
		findViewById(R.id.button_mediaoverlay2_layout).setVisibility(View.GONE);
	}

	private void setEventHandler() {
		((Button) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Logput.d("click Back");
				finish();
			}
		});

		// The two variants of each toolbar button share one listener.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mLeftDrawer.openCurrentView();
				}
				catch(Throwable e) {
	    			Logput.e("Ignored Exception", e);
	    		}
			}
		};
		findViewById(R.id.button_left_drawer1).setOnClickListener(onClickListener);
		findViewById(R.id.button_left_drawer2).setOnClickListener(onClickListener);

		View.OnClickListener freehandClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the drawing toolbar, starts drawing in the page and stops the WebView's
				// own gesture handling; drawingFinished undoes the last two steps.
				mActivity.showDrawingToolbar(true);
				mJSInterface.startDrawing();
				mWebView.disableEvent();
			}
		};
		findViewById(R.id.button_freehand_memo1).setOnClickListener(freehandClickListener);
		findViewById(R.id.button_freehand_memo2).setOnClickListener(freehandClickListener);

		// Hidden until the page reports mediaOverlayAvailable.
		findViewById(R.id.button_mediaoverlay_layout).setVisibility(View.GONE);
		findViewById(R.id.button_mediaoverlay1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMediaOverlayDialog.show();
			}
		});
		findViewById(R.id.button_mediaoverlay2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMediaOverlayDialog.show();
			}
		});

		// Shown by updatePageInfoCompleted only for reflowable books when speech is enabled; the
		// dialog is created on first use and reused.
		findViewById(R.id.button_tts_layout).setVisibility(View.GONE);
		View.OnClickListener ttsClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTextToSpeechDialog == null) {
					mTextToSpeechDialog = new TextToSpeechDialog(mActivity, mHandler, mTextToSpeech);
				}
				mTextToSpeechDialog.show();
			}
		};
		findViewById(R.id.button_tts1).setOnClickListener(ttsClickListener);
		findViewById(R.id.button_tts2).setOnClickListener(ttsClickListener);

		View.OnClickListener bookmarkClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBookmarkForCurrentPage();
			}
		};
		findViewById(R.id.button_bookmark1).setOnClickListener(bookmarkClickListener);
		findViewById(R.id.button_bookmark2).setOnClickListener(bookmarkClickListener);

		View.OnClickListener onClickSettingMenuButton = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettingMenu();
			}
		};
		findViewById(R.id.button_setting1).setOnClickListener(onClickSettingMenuButton);
		findViewById(R.id.button_setting2).setOnClickListener(onClickSettingMenuButton);

        setupPageSlider();

		mLinkBackLayout.setVisibility(View.GONE);
		mLinkBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Pops the most recent entry and opens it by CFI; the bar hides once the stack is
				// empty.
				Page targetPage = mLinkBackList.remove(mLinkBackList.size() - 1);
				if (targetPage != null) {
					mJSInterface.openPageByCfi(targetPage);
				}
				if (mLinkBackList.size() == 0) {
					mLinkBackLayout.setVisibility(View.GONE);
				}
			}
		});

		mCloseLinkBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLinkBackList.clear();
				mLinkBackLayout.setVisibility(View.GONE);
			}
		});
	}
	
	private void toggleBookmarkForCurrentPage() {
		// Adds a bookmark with an empty title or removes the current page's one, then asks again
		// for the current page's state (button icon) and the full list (drawer).
		if (mBoomarkExist) {
			mJSInterface.removeBookmarkOfCurrentPage();
		} else {
			mJSInterface.addBookmarkToCurrentPage("");
		}
		mJSInterface.getBookmarkOfCurrentPage();
		mJSInterface.getAllBookmarks(1, true);
	}

	private void showInfoDialog() {
	    LayoutInflater inflater = mActivity.getLayoutInflater();
	    View layout = inflater.inflate(R.layout.ep_info_dialog, null);

	    // Each row is filled only when its value is non-empty and is hidden otherwise;
	    // mPackageInfo must already have been reported.
	    String title = mPackageInfo.getTitle();
	    if (title != null && !title.isEmpty()) {
		    ((TextView) layout.findViewById(R.id.info_item_title).findViewById(R.id.item_name)).setText(getString(R.string.ep_info_title_name));
		    ((TextView) layout.findViewById(R.id.info_item_title).findViewById(R.id.item_value)).setText(title);
	    }
	    else {
		    layout.findViewById(R.id.info_item_title).setVisibility(View.GONE);
	    }

	    String author = mPackageInfo.getAuthor();
	    if (author != null && !author.isEmpty()) {
		    ((TextView) layout.findViewById(R.id.info_item_author).findViewById(R.id.item_name)).setText(getString(R.string.ep_info_author_name));
		    ((TextView) layout.findViewById(R.id.info_item_author).findViewById(R.id.item_value)).setText(author);
	    }
	    else {
		    layout.findViewById(R.id.info_item_author).setVisibility(View.GONE);
	    }

	    String publisher = mPackageInfo.getPublisher();
	    if (publisher != null && !publisher.isEmpty()) {
		    ((TextView) layout.findViewById(R.id.info_item_publisher).findViewById(R.id.item_name)).setText(getString(R.string.ep_info_publisher_name));
		    ((TextView) layout.findViewById(R.id.info_item_publisher).findViewById(R.id.item_value)).setText(publisher);
	    }
	    else {
		    layout.findViewById(R.id.info_item_publisher).setVisibility(View.GONE);
	    }

	    String pubdate = mPackageInfo.getPubdate();
	    if (pubdate != null && !pubdate.isEmpty()) {
		    ((TextView) layout.findViewById(R.id.info_item_pubdate).findViewById(R.id.item_name)).setText(getString(R.string.ep_info_pubdate_name));
		    ((TextView) layout.findViewById(R.id.info_item_pubdate).findViewById(R.id.item_value)).setText(pubdate);
	    }
	    else {
		    layout.findViewById(R.id.info_item_pubdate).setVisibility(View.GONE);
	    }

	    String right = mPackageInfo.getRight();
	    if (right != null && !right.isEmpty()) {
		    ((TextView) layout.findViewById(R.id.info_item_right).findViewById(R.id.item_name)).setText(getString(R.string.ep_info_right_name));
		    ((TextView) layout.findViewById(R.id.info_item_right).findViewById(R.id.item_value)).setText(right);
	    }
	    else {
		    layout.findViewById(R.id.info_item_right).setVisibility(View.GONE);
	    }

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(getString(R.string.ep_info_dialog_title)).setView(layout).setPositiveButton("OK", null).show();
	}

	private void showSettingMenu() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View menuLayout = inflater.inflate(R.layout.ep_setting_menu, null);
		final PopupWindow settingMenuPopup = new PopupWindow();
		settingMenuPopup.setContentView(menuLayout);
		settingMenuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		settingMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		settingMenuPopup.setFocusable(true);
		// The popup is anchored to whichever settings button variant is visible.
		if (findViewById(R.id.button_setting1).getVisibility() == View.VISIBLE) {
			settingMenuPopup.showAsDropDown(findViewById(R.id.button_setting1));
		}
		if (findViewById(R.id.button_setting2).getVisibility() == View.VISIBLE) {
			settingMenuPopup.showAsDropDown(findViewById(R.id.button_setting2));
		}

		mSettingButtonLayout = (LinearLayout) menuLayout.findViewById(R.id.ep_setting_button_layout);
		mSettingButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings dialog needs the writing direction, so taps are ignored until
				// getVerticalWritingResult has arrived and the popup stays open.
				if (mIsVerticalWriting == null) {
					return;
				}
				settingMenuPopup.dismiss();
				showSettingDialog();
			}
		});

		mContentInfoButtonLayout = (LinearLayout) menuLayout.findViewById(R.id.ep_content_info_button_layout);
		mContentInfoButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingMenuPopup.dismiss();
				showInfoDialog();
			}
		});
	}

	private void showSettingDialog() {		
	    // Needs mViewerSetting to be set; the buttons that reach this are enabled only after the
	    // page reports its settings.
	    LayoutInflater inflater = mActivity.getLayoutInflater();
	    View view = inflater.inflate(R.layout.ep_setting_dialog, null);
	    
	    setupFontSizeSetting(view);
	    setupZoomSetting(view);
	    setupThemeSetting(view);
	    setupViewModeSetting(view);
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(getString(R.string.ep_setting_dialog_title)).setView(view).setPositiveButton("OK", null).show();
	}

	private void setupFontSizeSetting(final View view) {
		// Fixed layout books hide font size; otherwise the buttons step the size by 10.
		if (mRenditionLayout == RenditionLayout.Fixed) {
			view.findViewById(R.id.layout_font).setVisibility(View.GONE);
			return;
		}

		((TextView) view.findViewById(R.id.text_font)).setText(getString(R.string.ep_setting_font));
		((TextView) view.findViewById(R.id.text_font_value)).setText(String.valueOf(mViewerSetting.getFontSize()));
		((ImageButton) view.findViewById(R.id.button_font_minus)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateFontSize(view, mViewerSetting.getFontSize() - 10);
			}
		});
		((ImageButton) view.findViewById(R.id.button_font_plus)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateFontSize(view, mViewerSetting.getFontSize() + 10);
			}
		});
	}

	private void updateFontSize(View view, int fontSize) {
		// Clamps to 50..200 and skips unchanged values; at 200, plus gives 210, which clamps back
		// to 200 and returns without calling the page.
		if (fontSize < 50) {
			fontSize = 50;
		}
		else if (fontSize > 200) {
			fontSize = 200;
		}
		if (fontSize == mViewerSetting.getFontSize()) {
			return;
		}
		mViewerSetting.setFontSize(fontSize);
		((TextView) view.findViewById(R.id.text_font_value)).setText(String.valueOf(mViewerSetting.getFontSize()));
        mJSInterface.setFontSize(fontSize);
	}

	private void setupZoomSetting(final View view) {
		// ズーム設定の項目は常に非表示
		view.findViewById(R.id.layout_zoom).setVisibility(View.GONE);

		((TextView) view.findViewById(R.id.text_zoom)).setText(getString(R.string.ep_setting_zoom));
		((TextView) view.findViewById(R.id.text_zoom_value)).setText(String.valueOf(Math.round(mViewerSetting.getZoom())));
		((ImageButton) view.findViewById(R.id.button_zoom_minus)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateZoom(view, mViewerSetting.getZoom() - 10);
			}
		});
		((ImageButton) view.findViewById(R.id.button_zoom_plus)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateZoom(view, mViewerSetting.getZoom() + 10);
			}
		});
	}

	private void updateZoom(View view, double zoom) {
		// Clamps between the setting's default zoom and 200; with a default of 100 and a current
		// zoom of 100, minus gives 90, which becomes 100 and returns unchanged.
		if (zoom < mViewerSetting.getDefaultZoom()) {
			zoom = mViewerSetting.getDefaultZoom();
		}
		else if (zoom > 200.0) {
			zoom = 200;
		}
		if (zoom == mViewerSetting.getZoom()) {
			return;
		}
		mViewerSetting.setZoom(zoom);
		((TextView) view.findViewById(R.id.text_zoom_value)).setText(String.valueOf(mViewerSetting.getZoom()));
        mJSInterface.setZoom(zoom);
	}

	private void setupThemeSetting(final View view) {
		if (mRenditionLayout == RenditionLayout.Fixed) {
			view.findViewById(R.id.layout_theme).setVisibility(View.GONE);
			return;
		}

		((TextView) view.findViewById(R.id.text_theme)).setText(getString(R.string.ep_setting_theme));
		// Spinner positions are theme indexes, so the adapter is filled in index order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < Theme.getNumberOfTheme(); i++) {
			adapter.add(Theme.getDisplayNameFromIndex(mActivity, i));
		}
		Spinner spinner = (Spinner) view.findViewById(R.id.spinner_theme);
		spinner.setAdapter(adapter);
		spinner.setSelection(mViewerSetting.getTheme().getIndex());
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selecting the theme already set does nothing, which also covers the callback the
				// spinner may raise for its initial selection.
				if (mViewerSetting.getTheme().getIndex() == position) {
					return;
				}
				Theme theme = Theme.getFromIndex(position);
				mViewerSetting.setTheme(theme);
				mJSInterface.setTheme(theme.getValue());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	private void setupViewModeSetting(final View view) {
		// Vertical reflowable books hide the view mode; the && stops before unboxing
		// mIsVerticalWriting for other layouts.
		if (mRenditionLayout == RenditionLayout.Reflow && mIsVerticalWriting) {
			view.findViewById(R.id.layout_view_mode).setVisibility(View.GONE);
			return;
		}

		((TextView) view.findViewById(R.id.text_view_mode)).setText(getString(R.string.ep_setting_view_mode));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < ViewMode.getNumberOfViewMode(); i++) {
			adapter.add(ViewMode.getDisplayNameFromIndex(mActivity, i));
		}

		Spinner spinner = (Spinner) view.findViewById(R.id.spinner_view_mode);
		spinner.setAdapter(adapter);
		spinner.setSelection(mViewerSetting.getViewMode().getIndex());
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mViewerSetting.getViewMode().getIndex() == position) {
					return;
				}
				ViewMode viewMode = ViewMode.getFromIndex(position);
				mViewerSetting.setViewMode(viewMode);
				mJSInterface.setViewMode(viewMode.getValue());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Holds the label text and the slider's range and position computed by getPageIndicatorInfo.
	 */
	private class PageIndicatorInfo {
		String textViewMessage;
		int seekBarMax;
		int seekBarProgress;
	}

    private void setupPageSlider() {
        final SeekBar seekBar = (SeekBar) findViewById(R.id.seek_page);
        final TextView textPage = (TextView) findViewById(R.id.text_page);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For reflowable books the slider runs in percent, so progress 37 opens 0.37 of
                // the book; otherwise the zero-based progress 4 opens page 5.
                if (mRenditionLayout == RenditionLayout.Reflow) {
                    int position = seekBar.getProgress();
                    mJSInterface.openPage(position / 100.0); // 進捗率(%)を割合で渡す
                }
                else {
                    int pageNumber = seekBar.getProgress() + 1;
                    mJSInterface.openPage(pageNumber);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// While dragging, only the label follows the slider; the page changes on release.
				// The value is turned back into the same scale getPageIndicatorInfo expects, and
				// the first and last page flags are passed as false.
				double currentForTextView;
                if (mRenditionLayout == RenditionLayout.Reflow) {
					currentForTextView = seekBar.getProgress();
                }
                else {
					currentForTextView = seekBar.getProgress() + 1;
                }
				PageIndicatorInfo pageIndicatorInfo = getPageIndicatorInfo(new PageInfo(currentForTextView, mCurrentPageInfo.getMax(), false, false));
				textPage.setText(pageIndicatorInfo.textViewMessage);
            }
        });
    }
	
	private void updateControllerMargin() {
		// Moves both bars inside the system window padding: the top bar takes left, top and right,
		// the bottom bar left, right and bottom.
		Rect padding = ActivityUtil.getSystemWindowPadding(this);
		Logput.v("window padding: " + padding);

		ViewGroup.MarginLayoutParams topLayoutParams = (ViewGroup.MarginLayoutParams) mTopControlLayout.getLayoutParams();
		topLayoutParams.setMargins(padding.left, padding.top, padding.right, 0);

		ViewGroup.MarginLayoutParams bottomLayoutParams = (ViewGroup.MarginLayoutParams) mBottomControlLayout.getLayoutParams();
		bottomLayoutParams.setMargins(padding.left, 0, padding.right, padding.bottom);

		mLeftDrawer.setMargin(padding);
	}

	private void showController(boolean show) {
		// Margins are recomputed first because the system bars change together with the controls;
		// INVISIBLE keeps the bars' layout space.
		updateControllerMargin();

	    mTopControlLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	    mBottomControlLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

	    if (show) {
	    	showSystemUI();
	    }
	    else {
	    	hideSystemUI();
	    }
	}

	private void showDrawingToolbar(boolean show) {
		if (show) {
			// While drawing, the bottom bar stays visible with the page controls removed so it can
			// hold the drawing toolbar.
			mTopControlLayout.setVisibility(View.INVISIBLE);
			mBottomControlLayout.setVisibility(View.VISIBLE);
			mPageControlLayout.setVisibility(View.GONE);
			mDrawingToolbar.show();
		}
		else {
			mTopControlLayout.setVisibility(View.INVISIBLE);
			mBottomControlLayout.setVisibility(View.INVISIBLE);
			mPageControlLayout.setVisibility(View.VISIBLE);
			mDrawingToolbar.hide();
		}
	}

	private void hideSystemUI() {
		// Immersive full screen that hides the status and navigation bars until the user swipes
		// them back.
		int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
		option |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		option |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		option |= View.SYSTEM_UI_FLAG_IMMERSIVE;
		getWindow().getDecorView().setSystemUiVisibility(option);
	}

	private void showSystemUI() {
		// Keeps the layout flags while showing the bars, so the content is not laid out again when
		// they appear.
		int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		option |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		getWindow().getDecorView().setSystemUiVisibility(option);
	}

	private void restoreTTSSetting() {
		// Does nothing unless speech is enabled and this load has not pushed the state yet.
		if (!mEnableTTS || !mRequireRestoreTextToSpeechSetting)
			return;

		mRequireRestoreTextToSpeechSetting = false;

		if (mTextToSpeechDialog != null) {
			// The follow-text choice is only sent when the dialog exists, but the current status
			// is always sent.
			boolean followText = mTextToSpeechDialog.getFllowText();
			mJSInterface.setWebSpeechSettings(followText);
		}
		mJSInterface.updateWebSpeechStatus(mTextToSpeech.getStatus());

		// 読み上げ中なら再開する
		if (mTextToSpeech.getStatus() == 1) {
			mTextToSpeech.callOnWebSpeechStartSpeakData();
		}
	}

    private PageIndicatorInfo getPageIndicatorInfo(PageInfo pageInfo) {
        PageIndicatorInfo info = new PageIndicatorInfo();
        // Reflowable books show a percentage snapped to 0 on the first page and 100 on the last,
        // so 37.456 reads "37.46%" with progress 37 and the maximum taken from the page info.
        if (mRenditionLayout == RenditionLayout.Reflow) {
            double pageCurrent = pageInfo.getCurrent();
            if (pageInfo.isFirstPage()) {
                pageCurrent = 0;
            }
            else if (pageInfo.isLastPage()) {
                pageCurrent = 100;
            }
            info.textViewMessage = String.format("%.2f%%", pageCurrent);
            info.seekBarMax = (int) pageInfo.getMax();
            info.seekBarProgress = (int) pageCurrent;
        }
        else {
            // Fixed layout shows "current / total" on a zero-based slider, so page 5 of 120 gives
            // max 119 and progress 4.
            info.textViewMessage = String.format("%d / %d", (int) pageInfo.getCurrent(), (int) pageInfo.getMax());
            info.seekBarMax = (int) pageInfo.getMax() - 1;
            info.seekBarProgress = (int) pageInfo.getCurrent() - 1;
        }
        return info;
    }

    private void updatePageInfo() {
        // Posted so callers on any thread can refresh the indicator from mCurrentPageInfo.
        mHandler.post(new Runnable() {
			@Override
			public void run() {
				PageIndicatorInfo pageIndicatorInfo = getPageIndicatorInfo(mCurrentPageInfo);
				TextView textPage = (TextView) findViewById(R.id.text_page);
				textPage.setText(pageIndicatorInfo.textViewMessage);
				SeekBar seekBar = (SeekBar) findViewById(R.id.seek_page);
				seekBar.setMax(pageIndicatorInfo.seekBarMax);
				seekBar.setProgress(pageIndicatorInfo.seekBarProgress);
			}
		});
    }

	public void updateBookmarkTitle(int pageIndex, String title) {
		// pageIndex is a position in the saved bookmark list, not a page number; the local copy
		// and the page are both updated.
		mAnnotationData.getBookmarks().get(pageIndex).setTitle(title);
		mJSInterface.updateBookmarkTitle(pageIndex, title);
	}

	public void openPage(Page targetPage) {
		mJSInterface.openPageByCfi(targetPage);
	}

	private File getPageInfoCacheFile() {
		// Page info cache lives as pageInfo.json directly in the book's cache directory.
		return new File(mCacheDirPath, "pageInfo.json");
	}

	private void savePageInfoToCacheFile(String pageInfo) {
		try {
			if (!mRenditionLayout.equals("REFLOW")) {
				return;
			}
			File f = getPageInfoCacheFile();
			Logput.i("save page info to: " + f);
			// The cache directory is created before writing; the text is stored as UTF-8.
			f.getParentFile().mkdirs();
			Utility.writeDataToFile(pageInfo.getBytes("UTF-8"), f);
		}
		catch (IOException ignore) {
	    	Logput.e("Ignored Exception", ignore);
		}
	}

	private void loadPageInfoFromCacheFile() {
		try {
			File f = getPageInfoCacheFile();
			// Only an existing file is read; its text is handed unchanged to the page through
			// setCalculatedPageInfo.
			if (f.exists()) {
				String s = new String(Utility.readDataFromFile(getPageInfoCacheFile()), "UTF-8");
				Logput.i("load page info from: " + f);
				mJSInterface.setCalculatedPageInfo(s);
			}
		}
		catch (IOException ignore) {
			Logput.e("Ignored Exception", ignore);
		}
	}

	private void clearWebViewVariationsData(Context context) {
    	try {
			// The seed files live under app_webview in the app's data directory; any failure is
			// printed and ignored.
			String dataDir = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
			File file1 = new File(dataDir + "/app_webview/variations_seed");
			File file2 = new File(dataDir + "/app_webview/variations_seed_new");
			deleteFile(file1);
			deleteFile(file2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteFile(File file) {
    	try {
			// Only existing files are deleted, and the result is logged.
			if (file.exists()) {
				boolean success = file.delete();
				Logput.v("delete: " + file + " = " + success);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MyWebViewEventHandler eventHandler = new MyWebViewEventHandler() {
		@Override
		public void onSingleTap() {
			// Both bars toggle together, using the top bar's visibility as the current state.
			boolean visible = mTopControlLayout.getVisibility() == View.VISIBLE;
			showController(!visible);
		}

		@Override
		public void onSwipeRtoL() {
			// A right-to-left swipe calls openPageRight and the opposite swipe openPageLeft.
			mJSInterface.openPageRight();
		}

		@Override
		public void onSwipeLtoR() {
			mJSInterface.openPageLeft();
		}

		@Override
		public void onRequiredEpubFileMissing(String errorMessage) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Streamed formats get their own message; pressing OK finishes the activity.
					int messageId = R.string.ep_required_epub_file_missing;
					if (mFileType == FileType.EPUBS || mFileType == FileType.KREPUBS) {
						messageId = R.string.ep_required_epub_file_missing_for_streaming;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle(R.string.ep_error).setMessage(messageId).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
				}
			});
		}

		@Override
		public void movePagePosition(int distance, int speed) {
			// Drag gestures are forwarded unchanged to the page so it can move and settle the page
			// position itself.
			mJSInterface.movePagePosition(distance, speed);
		}

		@Override
		public void endMovePagePosition() {
			mJSInterface.endMovePagePosition();
		}

		@Override
		public void resetMovePagePosition(int millis) {
			mJSInterface.resetMovePagePosition(millis);
		}
	};

    private WebAppInterfaceEventHandler webAppInterfaceEventHandler = new WebAppInterfaceEventHandler() {
        @Override
        public void readerInitialized() {
        	mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_READER_INITIALIZED));
        }

        @Override
        public void readerViewCreated() {
        	mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_READER_VIEW_CREATED));
        }

        @Override
        public void paginationChanged(PageInfo pageInfo) {
        	// The field is replaced before the message is sent, so onPageChanged reads the new
        	// value when it runs.
        	mCurrentPageInfo = pageInfo;
        	mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_PAGE_CHANGED));
        }

		@Override
		public void updatePageInfoStarted(final int total) {

		}

		@Override
		public void updatePageInfoProgress(final int processedNum, final int totalNum) {

		}

		@Override
		public void updatePageInfoCompleted(PageInfo pageInfo) {
			// Called when the page has finished computing its pages; the posted block then fetches
			// what is still missing, shows the buttons that depend on the layout, flushes
			// analytics and restores speech.
			mCurrentPageInfo = pageInfo;
			updatePageInfo();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPageControlLayout.setVisibility(View.VISIBLE);

					if (mIsVerticalWriting == null) {
						mJSInterface.getVerticalWriting();
					}
					if (!mLeftDrawer.isTocDataExist()) {
						mJSInterface.getTocObj();
					}
					if (!mIsGetBookmarkPage) {
						mIsGetBookmarkPage = true;
						mJSInterface.getAllBookmarks(1, true);
					}
					if (!mIsGetTextMarkerPageAndText) {
						mIsGetTextMarkerPageAndText = true;
						mJSInterface.getAllTextMarkers(1, true, true);
					}
					if(!mIsGetDrawingData) {
						mIsGetDrawingData = true;
						mJSInterface.getAllDrawingData();
					}

					mJSInterface.getBookmarkOfCurrentPage();

					// Search and speech buttons appear only for reflowable books, freehand memo
					// only for fixed layout books with drawing enabled.
					if (mRenditionLayout == RenditionLayout.Reflow) {
						findViewById(R.id.button_search_layout).setVisibility(View.VISIBLE);
						if (mEnableTTS) {
							findViewById(R.id.button_tts_layout).setVisibility(View.VISIBLE);
						}
					}
					if (mRenditionLayout == RenditionLayout.Fixed && mEnableFreehandDrawing) {
						findViewById(R.id.button_freehand_memo_layout).setVisibility(View.VISIBLE);
					}
					mLeftDrawer.updateButtonsByRenditionLayout(mRenditionLayout);

					if (mEnableAnalyticsLog) {
						mJSInterface.getAnalyticsLog(true);
					}

					restoreTTSSetting();
				}
			});
		}

		@Override
		public void getTocObject(ArrayList<TocItem> tocList) {
			// The TOC is stored first; the drawer then reacts on the UI thread through
			// MESSAGE_TOC_ACQUIRED.
			mLeftDrawer.setTocData(tocList);
			mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_TOC_ACQUIRED));
		}

		@Override
		public void createThumbnailResult(int pageIndex, byte[] binary, int naturalWidth, int naturalHeight) {
			mLeftDrawer.updateThumbnail(pageIndex, binary, naturalWidth, naturalHeight);
		}

		@Override
		public void getSearchResult(SearchResult searchResult) {
			mLeftDrawer.updateSearchResult(searchResult);
		}

		@Override
		public void linkClicked(String url, int targetPlatform, Page page) {
			// Only target platform 2 records a link back entry; any other value does nothing here.
			switch (targetPlatform) {
				case 2:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mLinkBackList.size() > 0) {
								Page lastPage = mLinkBackList.get(mLinkBackList.size() - 1);
								// An entry equal to the top of the stack is not added again, so
								// clicking the same link twice leaves one entry.
								if (lastPage != null && !lastPage.equalTo(page)) {
									mLinkBackList.add(page);
								}
							} else {
								mLinkBackList.add(page);
							}
							if (mLinkBackList.size() > 0) {
								mLinkBackLayout.setVisibility(View.VISIBLE);
							}
						}
					});
					break;
			}
		}

		@Override
		public void getRenditionLayoutResult(String layout) {
            mRenditionLayout = RenditionLayout.getFromValue(layout);
            mWebView.setRenditionLayout(mRenditionLayout);
		}

		@Override
		public void getPageDirectionResult(String pageDirection) {
			if (mPageDirection.isEmpty()) {
			    mPageDirection = pageDirection;

			    // Right-to-left books reverse all three seek bars so the slider direction matches
			    // the page direction.
			    if (mPageDirection.equals("RTL")) {
					mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SeekBarEx seekBarPage = (SeekBarEx) findViewById(R.id.seek_page);
					        seekBarPage.setReverse(true);
                            SeekBarEx seekBarCalcPage = (SeekBarEx) findViewById(R.id.calc_page_progress_seekbar);
                            seekBarCalcPage.setReverse(true);
                            SeekBarEx seekBarCachePage = (SeekBarEx) findViewById(R.id.cache_progress_seekbar);
                            seekBarCachePage.setReverse(true);

                        }
                    });
                }
			}
		}

        @Override
        public void getCurrentPageResult(Page currentPage) {
        	// Stores the page's current location as the last page, which onPause writes to the
        	// setting file; mViewerSetting must already be set.
        	mViewerSetting.setLastPage(currentPage);
        }

		@Override
		public void getPackageInfoResult(PackageInfo packageInfo) {
	        mPackageInfo = packageInfo;
	        mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_PACKAGE_INFO_ACQUIRED));
		}

		@Override
		public void getVerticalWritingResult(boolean isVerticalWriting) {
			mIsVerticalWriting = isVerticalWriting;
		}

 		@Override
		public void getViewerSettingsResult(ViewerSetting viewerSettings) {
			// Replaces the whole settings object with the page's copy; onPageChanged asks for it
			// after every page change.
			mViewerSetting = viewerSettings;
			Logput.i("mViewerSetting = " + mViewerSetting);
			mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_VIEWER_SETTING_ACQUIRED));
		}

		@Override
		public void getBookmarkOfCurrentPage(ArrayList<BookmarkItem> bookmarkList) {
			mHandler.post(new Runnable() {
                @Override
                public void run() {
					int resourceId = R.drawable.ep_bookmark;
					mBoomarkExist = false;
					// A non-empty list means the current page is bookmarked; both button variants
					// get the matching icon.
					if(bookmarkList.size() > 0) {
					    resourceId = R.drawable.ep_bookmarked;
					    mBoomarkExist = true;
                    }
                    ((ImageButton) findViewById(R.id.button_bookmark1)).setImageResource(resourceId);
                    ((ImageButton) findViewById(R.id.button_bookmark2)).setImageResource(resourceId);
                }
            });
		}

		@Override
		public void getDrawingSetting(DrawingSetting setting) {
			mDrawingToolbar.updateDrawingSetting(setting);
		}

		@Override
		public void getAllBookmarks(ArrayList<BookmarkItem> bookmarks) {
			mAnnotationData.setBookmarks(bookmarks);
			mLeftDrawer.updateBookmarkList(bookmarks);
		}

		@Override
		public void drawingStarted() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mJSInterface.getDrawingSetting();  // 起動直後の設定取得用
				}
			});
		}

		@Override
		public void drawingFinished() {
			// Waits 500 ms before reading back all drawing data, hiding the drawing toolbar and
			// letting the WebView handle gestures again.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mJSInterface.getAllDrawingData();
					mActivity.showDrawingToolbar(false);
					mWebView.enableEvent();
				}
			}, 500);
		}

		@Override
		public void getAllDrawingData(AllDrawingData allDrawingData) {
			mAnnotationData.setDrawingData(allDrawingData);
			mLeftDrawer.updateDrawingData(allDrawingData);
		}

		@Override
		public void getAnalyticsLog(String analyticsLog) {
			try {
				// The page's log text is appended to the log file only while analytics is enabled.
				if (mEnableAnalyticsLog) {
					AnalyticsLog.appendLogData(mAnalyticsLogFilePath, analyticsLog);
				}
			} catch (Throwable e) {
				Logput.e("Ignored Exception", e);
			}
		}

		@Override
		public void getEpubReaderFrameWidth(int width) {
			mWebView.setEpubReaderFrameWidth(width);
		}

		@Override
		public void mediaOverlayAvailable() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.button_mediaoverlay_layout).setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void mediaOverlayFollowTextChanged(final boolean enable) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mMediaOverlayDialog != null) {
						mMediaOverlayDialog.onFollowTextChanged(enable);
					}
				}
			});
		}

		@Override
		public void mediaOverlayAudioPlayed() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					 // A play event sets Playing only when the dialog is not already playing, and
					 // a pause only moves Playing to Paused.
					 if (mMediaOverlayDialog.getStatus() != MediaOverlayDialog.Status.Playing) {
						 mMediaOverlayDialog.updateSatus(MediaOverlayDialog.Status.Playing);
					 }
				}
			});
		}

		@Override
		public void mediaOverlayAudioPaused() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mMediaOverlayDialog.getStatus() == MediaOverlayDialog.Status.Playing) {
						mMediaOverlayDialog.updateSatus(MediaOverlayDialog.Status.Paused);
					}
				}
			});
		}

		@Override
		public void settingsApplied() {}

		@Override
		public void textSelected(final TextSelectedEventData eventData) {
			// A selection equal to the previous one is ignored; otherwise it is stored for the
			// selection menu.
			if (eventData.isEqualTo(oldEventData)) {
				return;
			}
			oldEventData = eventData;

			// On API 23 and later the text marker item in the selection menu opens the dialog, so
			// nothing more is done here.
			if(Build.VERSION.SDK_INT >= 23) {
				return;
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mTextMarker.showCreateTextMarkerDialog(eventData);
				}
			});
		}

		@Override
		public void textMarkerSelected(final TextMarkerSelectedEventData eventData) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mTextMarker.showDeleteTextMarkerDialog(eventData);
				}
			});
		}

		@Override
		public void getAllTextMarkers(ArrayList<HighlightItem> highlights) {
			mAnnotationData.setTextMarkers(highlights);
			mLeftDrawer.updateTextMarkerList(highlights);
		}

		@Override
		public void getCalculatedPageInfo(String result) {
		}

		@Override
		public void getMediaOverlaySettings(MediaOverlaySettings mediaOverlaySettings) {
		}

		@Override
		public void webSpeechFollowTextChanged(final boolean enable) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mTextToSpeechDialog != null) {
						mTextToSpeechDialog.onFollowTextChanged(enable);
					}
				}
			});
		}

		@Override
		public void getWebSpeechSpeakData(int from, int to, ArrayList<SpeakData> speakDataList) {
			// Speech text reported by the page goes straight to the speech engine with its range.
			mTextToSpeech.startSpeak(from, to, speakDataList);
		}
	};

}
