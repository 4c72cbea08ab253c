/*
 * Turns touch gestures on a WebView into page navigation for an EPUB reader and reports them to a
 * MyWebViewEventHandler. A drag moves the page by the horizontal offset since touch-down, and
 * finger-down and finger-up reset or settle that position. A horizontal fling or a tap near the
 * left or right edge turns the page, a centre tap is reported as a single tap, and a double tap
 * toggles zoom. disableEvent() silences most of these reactions, and isZoomed() keeps dragging and
 * swiping from moving pages while content is enlarged. Every touch is still passed on to WebView,
 * so its own scrolling and zooming keep working.
 */
package net.calmera.bookend.epubviewer.webview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebView;

import net.calmera.bookend.epubviewer.data.RenditionLayout;
import net.calmera.bookendlib.Logput;

public class MyWebView extends WebView {
    private Context mContext;
    private MyWebViewEventHandler mEventHandler;
    private RenditionLayout mRenditionLayout;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Fling thresholds in pixels and pixels per second: at least 120 px across, at most 250 px of
     * vertical drift, and faster than 200 horizontally.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private boolean toggleZoomIn = false;
    private boolean enableEvent = true;
    /**
     * Set when a fling turns the page, so the ACTION_UP ending the same gesture skips
     * endMovePagePosition. GestureDetector reports the fling while handling that ACTION_UP, before
     * the switch in onTouchEvent reads the flag.
     */
    private boolean isFlicked = false;

    /**
     * Width of the reader's page frame; 0 means unknown, and drags then use a fixed 0.75 scale.
     */
    private int epubReraderFrameWidth = 0;

    public MyWebView(Context context) {
        super(context);
        init(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mGestureDetector = new GestureDetector(mContext, mSimpleOnGestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(mContext, mSimpleOnScaleGestureListener);
        mScaleGestureDetector.setQuickScaleEnabled(true);
    }

    public void setEventHandler(MyWebViewEventHandler handler) {
        mEventHandler = handler;
    }

    public void setEpubReaderFrameWidth(int width) {
        epubReraderFrameWidth = width;
    }

    public void setRenditionLayout(RenditionLayout layout) {
        mRenditionLayout = layout;
    }

    public void enableEvent() {
        enableEvent = true;
    }

    public void disableEvent() {
        enableEvent = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The fallback switch only sees events the gesture detector did not report as handled;
        // touch-down clears the fling flag and resets the drag offset to 0.
        if (!mGestureDetector.onTouchEvent(event)) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logput.d("MotionEvent.ACTION_DOWN");
                    isFlicked = false;
                    resetMovePagePosition();
                    break;
                case MotionEvent.ACTION_UP:
                    Logput.d("MotionEvent.ACTION_UP");
                    endMovePagePosition();
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    Logput.d("MotionEvent.ACTION_OUTSIDE");
                    endMovePagePosition();
                    break;
            }
        }
        mScaleGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Logput.d("onDoubleTap(" + e.getX() + ", " + e.getY() + ")");
            if (!enableEvent) {
                return super.onDoubleTap(e);
            }
            // Three zoom steps each way; the flag flips on every enabled double tap, whether or
            // not WebView could zoom further.
            if (toggleZoomIn) {
                zoomOut();
                zoomOut();
                zoomOut();
            } else {
                zoomIn();
                zoomIn();
                zoomIn();
                // Uses the tap's view coordinates directly as the new scroll offset.
                scrollTo((int)e.getX(), (int)e.getY());
            }
            toggleZoomIn = !toggleZoomIn;
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Logput.d("onScroll"
                    + " from(" + e1.getX() + ", " + e1.getY() + ", " + e1.getPointerCount() + ")"
                    + " to("   + e2.getX() + ", " + e2.getY() + ", " + e2.getPointerCount() + ")");

            if (!enableEvent) return true;

            // do not handle multi-pointer operation
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return true;
            }

            // update the webview position by Finger Scroll
            if (mEventHandler != null && !isZoomed()) {
                // The offset is the total movement since touch-down (e1), not distanceX, scaled
                // from WebView pixels to frame pixels. Example: frame 360 and WebView 720 give
                // 0.5, so a 200 px leftward drag sends diffX -100; with no frame width set, the
                // same drag sends -150.
                float viewWidthScale = 0.75f;
                if (epubReraderFrameWidth > 0) {
                    viewWidthScale = (float) epubReraderFrameWidth / getWebViewWidth();
                }
                int diffX = (int)((e2.getX() - e1.getX()) * viewWidthScale);
                Logput.d("diffX = " + diffX + ", viewWidthScale = " + viewWidthScale + ", WebViewWidth = " + getWebViewWidth() + ", EpubReaderFrameWidth = " + epubReraderFrameWidth);
                mEventHandler.movePagePosition(diffX, 0);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Logput.d("onFling"
                    + " from(" + e1.getX() + ", " + e1.getY() + ", " + e1.getPointerCount() + ")"
                    + " to(" + e2.getX() + ", " + e2.getY() + ", " + e2.getPointerCount() + ")");
            try {
                // Fixed-layout books never turn pages by fling.
                if (mRenditionLayout == RenditionLayout.Fixed) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

                if (!enableEvent) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

                // do not handle multi-pointer operation
                if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                    return true;
                }

                // Gestures drifting more than 250 px vertically are not treated as page swipes.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

                // flicking from right to left
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Example: down at x 600 and up at x 400 with velocityX -800 travels 200 px >
                    // 120 at speed 800 > 200, so this branch calls onSwipeRtoL unless the page is
                    // zoomed.
                    isFlicked = true;
                    MoveRightToLeft();
                }
                // flicking from left to right
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    isFlicked = true;
                    MoveLeftToRight();
                }
            } catch (Exception e) {
                // nothing
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            Logput.d("onLongPress(" + e.getX() + ", " + e.getY() + ")");
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            try {
                Logput.d("onSingleTapConfirmed(" + e.getX() + ", " + e.getY() + ") on (" + getWidth() + ", " + getHeight() + ")" + (enableEvent ? "" : " ignored"));
                if (!enableEvent) {
                    return true;
                }
                // Taps on links, image links or email addresses are left to WebView; any other tap
                // is routed by where it lands.
                WebView.HitTestResult webViewHitTestResult = getHitTestResult();
                Logput.d("hitTestResult.getType() = " + webViewHitTestResult.getType());
                switch(webViewHitTestResult.getType()) {
                    case WebView.HitTestResult.EMAIL_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                        break;
                    default:
                        // single tap to webview
                        if (mEventHandler != null) {
                            // Edge zones are a tenth of the width in portrait and a twentieth in
                            // landscape, in integer arithmetic. A 1080 px portrait view sends x <
                            // 108 to onSwipeLtoR, x > 972 to onSwipeRtoL and the rest to
                            // onSingleTap.
                            int deviderValue =
                                    mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                    ? 20
                                    : 10;
                            if (e.getX() < getWidth() * 1 / deviderValue) {
                                // left side of the page
                                mEventHandler.onSwipeLtoR();
                            } else if (e.getX() > getWidth() * (deviderValue - 1) / deviderValue) {
                                // right side of the page
                                mEventHandler.onSwipeRtoL();
                            } else {
                                // center of the page
                                mEventHandler.onSingleTap();
                            }
                        }
                        break;
                }
            } catch (Throwable t) {
                Logput.e("Ignored Exception", t);
            }
            return super.onSingleTapConfirmed(e);
        }
    };

    /**
     * Only logs; returning the superclass results leaves the actual scaling to WebView, which also
     * receives every event.
     */
    private final ScaleGestureDetector.SimpleOnScaleGestureListener mSimpleOnScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Logput.d("onScaleBegin()");
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Logput.d("onScaleEnd()");
            super.onScaleEnd(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Logput.d("onScale()");
            return super.onScale(detector);
        }
    };

    private void resetMovePagePosition() {
        if (mEventHandler != null) {
            mEventHandler.resetMovePagePosition(0);
        }
    }

    private void endMovePagePosition() {
        // Settling the page is skipped while zoomed or after a fling, whose swipe callback already
        // handled the gesture.
        if (mEventHandler != null && !isZoomed() && !isFlicked) {
            mEventHandler.endMovePagePosition();
        }
    }

    private void MoveLeftToRight() {
        Logput.d("L to R: " + isZoomed());
        if (mEventHandler != null && !isZoomed()) {
            mEventHandler.onSwipeLtoR();
        }
    }

    private void MoveRightToLeft() {
        Logput.d("R to L: " + isZoomed());
        if (mEventHandler != null && !isZoomed()) {
            mEventHandler.onSwipeRtoL();
        }
    }

    /**
     * Treats the page as zoomed when the scaled content height, less 1% slack, exceeds the view
     * height. Example: with contentHeight 1000 and viewHeight 1000, scale 1.0 gives 990 (not
     * zoomed) and scale 1.5 gives 1485 (zoomed).
     */
    public boolean isZoomed() {
        final float ALLOWABLE_HEIGHT = 0.99f;
        int contentHeight = getContentHeight();
        int viewHeight = getHeight();
        float scale = getScale();
        float scaledContentHeight = contentHeight * scale * ALLOWABLE_HEIGHT;
        Logput.d("contentHeight = " + contentHeight + ", viewHeight = " + viewHeight + ", scale = " + scale + ", scaledContentHeight = " + scaledContentHeight);
        if (scaledContentHeight > viewHeight) {
            return true;
        }
        return false;
    }

    /**
     * Forwards the missing file name to the handler; nothing happens when no handler is set.
     */
    public void requiredEpubFileMissing(String fileName) {
        Logput.d("requiredEpubFileMissing: " + fileName);
        if (mEventHandler != null) {
            mEventHandler.onRequiredEpubFileMissing(fileName);
        }
    }

    public int getWebViewWidth() {
        return getWidth();
    }
}
