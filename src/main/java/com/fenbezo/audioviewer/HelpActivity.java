/*
 * Shows help pages in a WebView behind a loading dialog. onCreate shows the dialog and runs a task
 * whose background step does nothing, so its onPostExecute, on the main thread, configures the
 * WebView and starts the load. When the page finishes, the client dismisses the dialog and injects
 * script that gives the body 10% side margins.
 */
package com.fenbezo.audioviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class HelpActivity extends Activity {
    WebView wv_help;
    private WebViewClient client_help;
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        ImageButton ibtn_close_help = (ImageButton) findViewById(R.id.ibtn_close_help);
        ibtn_close_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        client_help = new WebViewClient();
        wv_help = (WebView) findViewById(R.id.wv_help);
        // This client must be set before onPostExecute starts the load, so that its onPageFinished
        // fires for that page.
        wv_help.setWebViewClient(new DuckyWebViewClient());
        dialog = ProgressDialog.show(this, "", "LOADING....");
        NewsTask task = new NewsTask();
        task.execute();
    }

    public class DuckyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if(dialog!=null){
                dialog.dismiss();
            }

            super.onPageFinished(view, url);
            // The script runs through loadUrl with a javascript: URL, which depends on JavaScript
            // being enabled in onPostExecute.
            wv_help.loadUrl("javascript:document.getElementsByTagName('body')[0].style.marginLeft = '10%';document.getElementsByTagName('body')[0].style.marginRight = '10%';");
        }

    }

    public class NewsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            wv_help.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wv_help.getSettings().setJavaScriptEnabled(true);
            wv_help.getSettings().setSupportZoom(true);
            // Pages here cannot read local files, and file URLs get no cross-origin access.
            wv_help.getSettings().setAllowFileAccess(false);
            wv_help.getSettings()
                    .setAllowUniversalAccessFromFileURLs(false);
            wv_help.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays on through the built-in controls, while the on-screen zoom buttons
            // are hidden.
            wv_help.getSettings().setDisplayZoomControls(false);
            wv_help.setHorizontalScrollBarEnabled(false);
            wv_help.setVerticalScrollBarEnabled(false);
            wv_help.getSettings().setDomStorageEnabled(true);
            wv_help.getSettings().setLoadsImagesAutomatically(true);
            wv_help.clearCache(true);

            wv_help.loadUrl("http://docs.example/help/audiobook/");


        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
