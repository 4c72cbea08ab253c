/*
 * A WebView that sends touches either to a pinch-zoom handler or to a caller's gesture detector,
 * and changes text zoom as the user pinches. Each load method first clears the cache. The touch
 * routing is attached in invalidate, and from then on two-finger events go to the scale detector,
 * which calls back onScale here. onScale steps the text zoom and reports it to the
 * PlayerControlActivity context. Helper methods test whether the page can scroll further and step
 * the legacy TextSize up or down.
 */
package com.fenbezo.audioviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;

public class ExtendedWebView extends WebView implements ScaleGestureDetector.OnScaleGestureListener {
    private ScaleGestureDetector mScaleDetector;
    private Context mContext;
    private int screenHeigh;
    private ViewTreeObserver.OnScrollChangedListener onScrollListener;
    final String TAG = "ExtendedWebView";
    public boolean isScrolling;
    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeigh() {
        return screenHeigh;
    }

    public void setScreenHeigh(int screenHeigh) {
        this.screenHeigh = screenHeigh;
    }

    private int screenWidth;

    public ExtendedWebView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    public ExtendedWebView(Context context,AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        init();
    }
    public ExtendedWebView(Context context, ViewTreeObserver.OnScrollChangedListener onScrollListener) {
        super(context);
        mContext = context;
        this.onScrollListener = onScrollListener;
        init();
    }
    private GestureDetector mGestureDetector;
    /**
     * init runs after these fields are set and replaces the passed scale detector with one that
     * reports to this view, so the scaleGestureDetector argument has no lasting effect.
     */
    public ExtendedWebView(Context context, GestureDetector gestureDetector, ScaleGestureDetector scaleGestureDetector) {
        super(context);
        mContext = context;
        mGestureDetector = gestureDetector;
        mScaleDetector = scaleGestureDetector;
        init();
    }
    interface onScrollChangeListener{
        boolean isSrolling();
    }
    @Override
    public void loadUrl(String url) {
        // clearCache(false) clears only the in-memory cache and keeps disk files; each of the four
        // load overrides does this before loading.
        clearCache(false);
        super.loadUrl(url);
    }
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        clearCache(false);
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
    @Override
    public void loadData(String data, String mimeType, String encoding) {
        clearCache(false);
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        clearCache(false);
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(mContext,this);
        setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        setWebChromeClient(new WebChromeClient());
    }

    public boolean canScrollHor(float deltaX) {
        int offset = computeHorizontalScrollOffset();
        // range is how far the content can scroll, the total width minus the visible width; zero
        // means the content fits and no scroll is possible.
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) return false;
        // A negative delta asks about moving toward the start. Otherwise the offset must be short
        // of range - 1, so a range of 500 allows offsets up to 498.
        if (deltaX < 0) return offset > 0;
        else return offset < range - 1;
    }

    public boolean canScrollVer(int deltaY) {
        int offset = computeVerticalScrollOffset();
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (range == 0) return false;
        if (deltaY < 0) return offset > 0;
        else return offset < range - 1;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Each invalidate sets a fresh listener that replaces the last one, so only one listener
        // is active at a time.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getPointerCount()==2){
                    mScaleDetector.onTouchEvent(event);
                    // Returns false after feeding the scale detector, so the WebView still handles
                    // the two-finger event itself.
                    return false;
                }else{
                    // A single-finger event is consumed only when the gesture detector handles it;
                    // with no detector, every event passes on to the WebView.
                    return mGestureDetector != null && mGestureDetector.onTouchEvent(event);
                }
            }
        });
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Steps one size up or down among the five TextSize values and stops at SMALLEST and LARGEST;
     * any other input, including null, yields NORMAL.
     */
    WebSettings.TextSize getTextsize( WebSettings.TextSize current, boolean isPlus){
        if(isPlus){
            if(current== WebSettings.TextSize.SMALLEST){
                return WebSettings.TextSize.SMALLER;
            }else if(current== WebSettings.TextSize.SMALLER){
                return WebSettings.TextSize.NORMAL;
            }else if(current== WebSettings.TextSize.NORMAL){
                return WebSettings.TextSize.LARGER;
            }else if(current== WebSettings.TextSize.LARGER){
                return WebSettings.TextSize.LARGEST;
            }else if(current== WebSettings.TextSize.LARGEST){
                return WebSettings.TextSize.LARGEST;
            }
        }else{
            if(current== WebSettings.TextSize.SMALLEST){
                return WebSettings.TextSize.SMALLEST;
            }else if(current== WebSettings.TextSize.SMALLER){
                return WebSettings.TextSize.SMALLEST;
            }else if(current== WebSettings.TextSize.NORMAL){
                return WebSettings.TextSize.SMALLER;
            }else if(current== WebSettings.TextSize.LARGER){
                return WebSettings.TextSize.NORMAL;
            }else if(current== WebSettings.TextSize.LARGEST){
                return WebSettings.TextSize.LARGER;
            }
        }
        return WebSettings.TextSize.NORMAL;
    }
    @Override
    public boolean onScale(ScaleGestureDetector detector) {


        // This is the change in finger span in pixels between two events, not a ratio; a change
        // within ±0.05 is ignored.
        float scaleFactor = detector.getCurrentSpan() - detector.getPreviousSpan();
        if(scaleFactor > 0.05 || scaleFactor < -0.05){
            if(scaleFactor > 0)
        {
            // Text zoom moves one percent per qualifying event and stays within 1 to 300, so 300
            // stays 300 while spreading and 1 stays 1 while pinching.
            if(getSettings().getTextZoom()<300){
                getSettings().setTextZoom(getSettings().getTextZoom()+1);
            }

        }
        else
        {
            if(getSettings().getTextZoom()>1){
                getSettings().setTextZoom(getSettings().getTextZoom()-1);
            }

        }

        // The cast assumes the view was built with a PlayerControlActivity context; the new zoom
        // is stored there so other pages can pick it up.
        PlayerControlActivity ctr =  ((PlayerControlActivity)mContext);
        if(ctr!=null){
            ctr.setZoomValue(getSettings().getTextZoom());

        }
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }
}
