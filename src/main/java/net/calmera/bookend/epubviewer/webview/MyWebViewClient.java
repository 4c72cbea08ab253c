/*
 * Serves the WebView's resource requests, link clicks and zoom changes for an EPUB viewer.
 * shouldInterceptRequest chooses by fileType: EPUB and KREPUB load normally, while for EPUBS and
 * KREPUBS any URL starting with distributionUrl is fetched through CacheManager into a local file.
 * That file is read through DecryptEpubFileInputStream, or as plain bytes when that constructor
 * throws NoEncryptedFileException. Any exception leads to returnFallbackResponse, which reports
 * missing container.xml or .opf files to MyWebView or serves an error XHTML page. The setters for
 * fileType, key, distributionUrl, web view and display metrics need to be called before the
 * WebView starts loading.
 */
package net.calmera.bookend.epubviewer.webview;

import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import net.calmera.bookend.epubviewer.R;
import net.calmera.bookend.epubviewer.cache.CacheManager;
import net.calmera.bookend.epubviewer.cache.CreateCacheFileInputStream;
import net.calmera.bookend.epubviewer.data.FileType;
import net.calmera.bookend.epubviewer.decryptor.DecryptEpubFileInputStream;
import net.calmera.bookend.epubviewer.decryptor.NoEncryptedFileException;
import net.calmera.bookend.epubviewer.util.Utility;
import net.calmera.bookendlib.Logput;
import net.calmera.bookendlib.util.URLUtil;

// WebView内のリソース読み込み（必要に応じて復号）とリンク遷移を処理するWebViewClient。
public class MyWebViewClient extends WebViewClient {

    /**
     * Used by onScaleChanged and createErrorXhtmlResponse, so setWebView must be called before
     * either can run.
     */
    private MyWebView mWebView;
    /**
     * Passed to DecryptEpubFileInputStream; it is only read on the EPUBS and KREPUBS path.
     */
    private byte[] key = null;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Upper limit for the rendered content height in millimetres; 0 or less turns the limit off in
     * onScaleChanged.
     */
    private int mMaxHeightMM = 0;
    private FileType fileType;
    /**
     * URL prefix; only requests whose URL begins with this string are streamed and decrypted.
     */
    private String distributionUrl;

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebView(MyWebView webView) {
        this.mWebView = webView;
    }

    public DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.mDisplayMetrics = displayMetrics;
    }

    public int getMaxHeightMM() {
        return mMaxHeightMM;
    }

    public void setMaxHeightMM(int maxHeightMM) {
        this.mMaxHeightMM = maxHeightMM;
    }

    public void setDistributionUrl(String distributionUrl) {
        this.distributionUrl = distributionUrl;
    }

    // コンテントの拡大率が変更されたときの処理
    @Override public void onScaleChanged (WebView view, float oldScale, float newScale) {
        float scale = mWebView.getScale();
        float height = (float)(mWebView.getContentHeight()) * mWebView.getScale();
        // Converts pixels to millimetres through the vertical dpi, e.g. content height 2000 px at
        // scale 1.0 with ydpi 400 gives 5 inches, which is 127 mm.
        float heightMM = height / mDisplayMetrics.ydpi * 25.4f; // inch to mm
        Logput.v(String.format("onScaleChanged from:%.3f to:%.3f, scale:%.3f, height(pixel):%.3f, height(mm):%.3f, scroll:(%d, %d)",
                oldScale, newScale, scale, height, heightMM, mWebView.getScrollX(), mWebView.getScrollY()));
        super.onScaleChanged(view, oldScale, newScale);
        // Shrinks the zoom when the scaled content is taller than the limit, e.g. limit 100 mm and
        // height 127 mm give forceUpdateScale of about 0.787.
        if (mMaxHeightMM > 0 && heightMM > mMaxHeightMM) {
            float forceUpdateScale = mMaxHeightMM / heightMM;
            Logput.v("forceUpdateScale = " + forceUpdateScale);
            // API 21 and later apply the exact factor with zoomBy and divide the scroll offsets by
            // it; older versions take one zoomOut step and multiply the offsets by a fixed 1.3.
            if (Build.VERSION.SDK_INT >= 21) {
                mWebView.zoomBy(forceUpdateScale);
                mWebView.scrollTo((int) (mWebView.getScrollX() / forceUpdateScale), (int) (mWebView.getScrollY() / forceUpdateScale));
            } else {
                mWebView.zoomOut();
                mWebView.scrollTo((int) (mWebView.getScrollX() * 1.3), (int) (mWebView.getScrollY() * 1.3));
            }
        }
    }

    /**
     * WebViewでリンクをクリックしたときの処理
     * UrlがCustomSchemeの場合に、コンテンツ内での移動であるとして、警告を表示してその他の処理は行わない。
     */
    @Override public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        Logput.v("shouldOverrideUrlLoading: " + url);
        Uri u = Uri.parse(url);
        // custom URLs only show a toast and return true, so the WebView does not navigate.
        if (u.getScheme().equals("custom")) {
            // Scheme：custom
            Logput.v("custom scheme.");
            Toast.makeText(view.getContext(), "custom scheme: " + url, Toast.LENGTH_SHORT).show();
            return true;

        } else if (u.getScheme().equals("http") || u.getScheme().equals("https")) {
            // Scheme：http, https
            Utility.openURL(view.getContext(), url);
            // 外部ブラウザの起動後にもWebViewがタッチイベントを受けないようにする
            final MyWebView myWebView = (MyWebView) view;
            // Touch events stay off for 1000 ms through the view's handler, then are turned back
            // on by the posted Runnable.
            myWebView.disableEvent();
            myWebView.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    myWebView.enableEvent();
                }
            }, 1000);
            return true;
        }
        // Returning false lets the WebView load every other scheme itself.
        return false;
    }

    private WebResourceResponse createWebResourceResponseFromHtmlString(String html_str) {
        try {
            // Returns null only if UTF-8 encoding is rejected.
            InputStream is = new ByteArrayInputStream(html_str.getBytes("UTF-8"));
            return new WebResourceResponse("text/html", "UTF-8", is);
        } catch (UnsupportedEncodingException e) {
            Logput.v("Exception on createWebResourceResponseFromHtmlString()", e);
        }
        return null;
    }

    private WebResourceResponse createWebResourceResponseFromURL(WebView view, String strUrl, byte[] key) throws Exception {
        // Same as the cached variant with no cache file, so the stream is read straight from the
        // URL.
        return createWebResourceResponseFromURLWithCache(view, strUrl, key, null);
    }

    /**
     * Tries decryption first; if the DecryptEpubFileInputStream constructor throws
     * NoEncryptedFileException, the URL is opened again through java.net.URL and served
     * undecrypted. With a cacheFile, both paths wrap the stream in CreateCacheFileInputStream.
     */
    private WebResourceResponse createWebResourceResponseFromURLWithCache(WebView view, String strUrl, byte[] key, File cacheFile) throws Exception {
        try {
            // Try read as encrypted file
            InputStream is = null;
            if (cacheFile == null) {
                is = URLUtil.openStream(strUrl);
            } else {
                is = new CreateCacheFileInputStream(URLUtil.openStream(strUrl), cacheFile);
            }
            
            DecryptEpubFileInputStream decryptedInputStream = new DecryptEpubFileInputStream(is, key);
            Logput.v("decrypted: " + strUrl);
            // No MIME type or encoding is given to the response, on either path.
            return new WebResourceResponse(null, null, decryptedInputStream);
        } catch (NoEncryptedFileException e) {
            // Read as unencrypted file
            InputStream is = null;
            if (cacheFile == null) {
                is = new URL(strUrl).openStream();
            } else {
                is = new CreateCacheFileInputStream(new URL(strUrl).openStream(), cacheFile);
            }
            return new WebResourceResponse(null, null, is);
        }
    }

    /**
     * Opens the file and attempts decryption; when the file is not encrypted, the stream is closed
     * and a new one is opened, so the plain read starts again at the first byte of the file.
     */
    private WebResourceResponse createWebResourceResponseFromFile(File file, byte[] key) throws Exception {
        InputStream is = new BufferedInputStream(new FileInputStream(file));
        try {
            DecryptEpubFileInputStream decryptedInputStream = new DecryptEpubFileInputStream(is, key);
            Logput.v("decrypted: " + file);
            return new WebResourceResponse(null, null, decryptedInputStream);
        } catch (NoEncryptedFileException e) {
            is.close();
            is = new BufferedInputStream(new FileInputStream(file));
            return new WebResourceResponse(null, null, is);
        }
    }

    private WebResourceResponse createWebResourceResponseForStreaming(String strUrl, byte[] key) throws Exception {
        CacheManager cacheManager = CacheManager.getInstance();
        // CacheManager supplies a local file for the URL, which is then read like any local file,
        // with decryption attempted first.
        File file = cacheManager.createUrlCache(strUrl);
        return createWebResourceResponseFromFile(file, key);
    }

    /**
     * Builds a small XHTML page holding the localized load-failure string, centred on screen. It
     * uses mWebView's context, so it needs setWebView.
     */
    private WebResourceResponse createErrorXhtmlResponse() {
        String html = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<!DOCTYPE html>\n" +
            "<html\n" +
            "xmlns=\"http://www.w3.org/1999/xhtml\"\n" +
            "xmlns:epub=\"http://www.idpf.org/2007/ops\"\n" +
            "xml:lang=\"ja\"\n" +
            ">\n" +
            "<head>\n" +
            "<meta charset=\"UTF-8\"/>\n" +
            "<title>Error</title>\n" +
            "<meta name=\"viewport\" content=\"width=544, height=768\"/>\n" +
            "</head>\n" +
            "<body>\n" +
            "<div style=\"position:absolute; left:50%; top:50%; transform:translate(-50%,-50%);\">\n" +
            mWebView.getContext().getString(R.string.ep_load_page_failed) + "</body>\n" +
            "</html>";

        return createWebResourceResponseFromHtmlString(html);
    }

    @Override public WebResourceResponse shouldInterceptRequest(WebView view, String strUrl) {
        Logput.v("shouldInterceptRequest: " + strUrl);
        try {
            // A null fileType makes this switch throw NullPointerException, which the catch below
            // turns into a fallback response.
            switch (fileType) {
            case EPUB:
            case KREPUB:
                // epubファイルの場合は復号しない
                return super.shouldInterceptRequest(view, strUrl);
            case EPUBS:
            case KREPUBS:
                if (strUrl.indexOf(distributionUrl) == 0) {
                    // epubsファイルで配信URL配下のファイルの場合のみ復号、ストリーミング
                    return createWebResourceResponseForStreaming(strUrl, key);
                }
                return super.shouldInterceptRequest(view, strUrl);
            default:
                // This exception is caught just below, so an unknown type also ends in the
                // fallback response.
                throw new IllegalArgumentException("invalid file type: " + fileType);
            }
        } catch (Exception e) {
            Logput.v("Exception on shouldInterceptRequest()", e);
            return returnFallbackResponse(view, strUrl);
        }
    }

    /**
     * Works on the lowercased URL. For container.xml or .opf it notifies the view, when it is a
     * MyWebView, and still falls through to the default handling. For .xhtml it returns the error
     * page instead.
     */
    private WebResourceResponse returnFallbackResponse(WebView view, String strUrl) {
        String url = strUrl.toLowerCase();
        if (url.endsWith("container.xml") || url.endsWith(".opf")) {
            // to show error message
            Class<?> clazz = view.getClass();
            if (MyWebView.class.isAssignableFrom(clazz)) {
                ((MyWebView)view).requiredEpubFileMissing(url);
            }
        } else if (url.endsWith(".xhtml")) {
            // to show error message
            return createErrorXhtmlResponse();
        }
        return super.shouldInterceptRequest(view, url);
    }
}
