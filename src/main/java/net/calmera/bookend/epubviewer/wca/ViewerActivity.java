package net.calmera.bookend.epubviewer.wca;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.calmera.bookend.epubviewer.R;
import net.calmera.bookend.epubviewer.data.FileType;
import net.calmera.bookend.epubviewer.webserver.WebServer;
import net.calmera.bookendlib.Logput;
import net.calmera.bookendlib.util.AppUtil;

/**
 * 書籍表示画面。
 *
 */
public class ViewerActivity extends Activity {
    private WebView mWebView = null;

    private WebServer mWebServer = null;

    private FileType mFileType;
    private String mFilePath;


    /*=============================================================
     *
     * LIFE CYCLE
     *
     =============================================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure anywhere in this setup is logged and the activity carries on.
        try {
            setContentView(R.layout.wca_main);

            mWebView = (WebView) findViewById(R.id.wca_main_webview);

            WebSettings settings = mWebView.getSettings();

            settings.setJavaScriptEnabled(true);

            settings.setAllowUniversalAccessFromFileURLs(true);
            enableZoomControl(settings);

            // デバッグ
            if (AppUtil.isWebViewDebuggEnabled()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Throwable t) {
            Logput.e("Ignored Exception", t);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // This runs on every resume, so the content is reopened each time the activity comes
            // back to the foreground.
            Intent intent = this.getIntent();
            if (intent != null) {
                this.openContent(intent);
            }
        } catch (Throwable t) {
            Logput.e("Ignored Exception", t);
        }
    }

    @Override
    protected void onDestroy() {
        // The server is stopped before the WebView is torn down. Any error is logged so that
        // super.onDestroy still runs.
        try {
            if (mWebServer != null) {
                mWebServer.stop();
                mWebServer = null;
            }
            mWebView.destroy();
            mWebView = null;
        } catch (Throwable t) {
            Logput.e("Ignored Exception", t);
        }
        super.onDestroy();
    }

    /*=============================================================
     *
     * UTILS
     *
     =============================================================*/
    private void hideSystemUI() {
        // The LAYOUT flags lay content out as if the bars were already hidden, so the page does
        // not resize when the bars appear or disappear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    private void enableZoomControl(WebSettings settings) {
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false); // 拡大縮小ボタンは非表示
    }

    private void openContent(Intent intent) {
        // If the intent has no extras, getExtras() returns null and this line throws; onResume
        // logs the error and nothing is loaded.
        mFilePath = intent.getExtras().getString("filePath");
        mFileType = FileType.getFromValue(intent.getExtras().getInt("fileType"));
        byte[] key = intent.getExtras().getByteArray("key");

        if (mFileType == FileType.KRWCA) {
            // KRWCA では画面のキャプチャを禁止する
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        if (mFilePath.startsWith("/")) {
            // ファイルのフルパスの場合は WebServer を起動
            if (mWebServer != null) {
                mWebServer.stop();
            }
            mWebServer = WebServer.createInstance();
            mWebServer.setRootDirPath(mFilePath);
            mWebServer.setFileType(mFileType);
            mWebServer.setKey(key);
            // The token cookie is set for the server's origin before anything is loaded, so the
            // very first request already carries what serve() checks.
            CookieManager.getInstance().setCookie("http://127.0.0.1" + ":" + mWebServer.getPort(),
                    "token=" + mWebServer.getAccessToken());
            mFilePath = "http://127.0.0.1" + ":" + mWebServer.getPort() + "/" + "index.html";
        }
        mWebView.loadUrl(mFilePath);
    }
}
