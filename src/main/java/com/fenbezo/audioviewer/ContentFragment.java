package com.fenbezo.audioviewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public final class ContentFragment extends Fragment {
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    static GestureDetector mGestureDetector;
    /**
     * Never assigned in this class, so the view receives null here, and ExtendedWebView's init
     * replaces its scale detector with its own anyway.
     */
    static ScaleGestureDetector mScaleGestureDetector;
    public int zoom;
    ExtendedWebView wv;
    Intent intent;
    public static final ContentFragment newInstance(String url, GestureDetector gestureDetector){
        ContentFragment frag = new ContentFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_MESSAGE, url);
        frag.setArguments(bundle);
        mGestureDetector = gestureDetector;
        return frag;
    }
    private WebViewClient client;
    PlayerControlActivity myActivity;
    PlayerControlActivity pl = new PlayerControlActivity();
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myActivity = (PlayerControlActivity) getActivity();
        String url = getArguments().getString(EXTRA_MESSAGE);
        View view = inflater.inflate(R.layout.myfragment_layout, container, false);
        FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.layout_webview);
        frameLayout.addView(wv = new ExtendedWebView(getActivity(), mGestureDetector,mScaleGestureDetector));
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportZoom(true);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.clearCache(true);

        // Starts from the zoom the activity holds, so a page the pager builds later matches the
        // size the user pinched on earlier pages.
        wv.getSettings().setTextZoom(myActivity.getZoomValue());

        client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                takeAction(url);
                // Returning true stops the WebView from navigating by itself, so a link only ever
                // leads to the actions below.
                return true;
            }

            // Handles the audio:// commands and chapter links embedded in the content
            private void takeAction(String url) {
                if (url.equals("audio://play/next")) {
                    PlayerControlActivity.getInstance().hideControllers();
                    // The action codes passed to manageAction are 1 here for next and 2 for
                    // previous; the later branches pass 4 for stop, 3 for pause, 0 for resume and
                    // 6 for a chosen track.
                    PlayerControlActivity.getInstance().manageAction(1,myActivity.currentAudio);

                } else if (url.equals("audio://play/prev")) {
                    PlayerControlActivity.getInstance().hideControllers();
                    PlayerControlActivity.getInstance().manageAction(2,myActivity.currentAudio);

                } else if (url.equals("audio://stop")) {

                    myActivity.ibtn_play_audio.setBackgroundResource(R.drawable.play_selector);
                    myActivity.manageAction(4, myActivity.currentAudio);


                } else if (url.equals("audio://pause")) {

                    // Pause and resume check isPlaying, so a repeated command does not send the
                    // same action twice.
                    if (myActivity.isPlaying) {
                        myActivity.ibtn_play_audio.setBackgroundResource(R.drawable.play_selector);
                        myActivity.manageAction(3, myActivity.currentAudio);
                    }

                } else if (url.equals("audio://resume")) {
                    if (!myActivity.isPlaying) {
                        myActivity.manageAction(0, myActivity.currentAudio);
                    }
                } else {

                    // Any URL containing ".com" opens in an outside app via ACTION_VIEW; there is
                    // no return, so the URL then falls through to the checks below.
                    if (url.contains(".com")) {
                        myActivity.hideControllers();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    if (url.contains("audio://play")) {
                        int index;
                        try {
                            index = Integer.valueOf(url.substring(url.lastIndexOf("/") + 1, url.length()));
                            myActivity.hideControllers();
                            myActivity.currentAudio = index;
                            myActivity.manageAction(6, myActivity.currentAudio);
                            return;
                        } catch (Exception e) {
                        }
                    }
                    if (myActivity.decryptManager != null) {
                        if (myActivity.decryptManager.arr != null) {
                            // Matches the last path segment against the activity's list arr. Each
                            // equal entry moves the pager to that index, so when entries repeat,
                            // the last match wins.
                            String name = url.substring(url.lastIndexOf("/") + 1, url.length());
                            for (int i = 0; i < myActivity.decryptManager.arr.size(); i++) {
                                if (name.equals(myActivity.decryptManager.arr.get(i))) {
                                    myActivity.pager.setCurrentItem(i);
                                }
                            }
                        }
                    }
                }

            }
        };

        wv.setWebViewClient(client);
        wv.loadUrl(url);
        wv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });

        wv.setLongClickable(false);

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setZoom(){
        if(wv!=null){
            // Reads the value from the activity rather than from this view, so every page can be
            // brought to one shared zoom.
            wv.getSettings().setTextZoom(myActivity.getZoomValue());
        }

    }
    public int  getZoomValue(){
        if(wv!=null){
            return wv.getSettings().getTextZoom();
        }
        // 100 is the WebView's default text zoom percent, returned before the view exists.
        return  100;
    }

    public WebSettings.TextSize getZoomValueLowAPI(){
        if(wv !=null && wv!=null)
        {
            return wv.getSettings().getTextSize();
        }
        return  WebSettings.TextSize.NORMAL;
    }
}
