/*
 * Places the full-screen custom view that WebView hands over, such as video, into a given
 * container after a 300 ms delay, and removes it when WebView asks to hide it.
 */
package net.calmera.bookend.epubviewer.webview;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.RelativeLayout;

public class MyWebChromeClient extends WebChromeClient {
    private View mVideoView;
    private Handler mHandler;
    private ViewGroup mVideoContainer;
    private Runnable mShowVideoRunnable;

    MyWebChromeClient(Handler _handler, RelativeLayout _videoContainer) {
        super();
        mHandler = _handler;
        mVideoContainer = _videoContainer;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);

        mVideoView = view;

        mShowVideoRunnable = new Runnable() {
            @Override
            public void run() {
                mVideoContainer.addView(mVideoView);
            }
        };
        mHandler.postDelayed(mShowVideoRunnable, 300);

    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();

        // Cancels a still-pending add, so a hide within 300 ms does not leave the view in the
        // container afterwards.
        mHandler.removeCallbacks(mShowVideoRunnable);

        mVideoContainer.removeView(mVideoView);

        mVideoView = null;
    }
}
