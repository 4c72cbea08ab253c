package net.calmera.bookend.epubviewer.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.calmera.bookend.epubviewer.data.SearchResult;
import net.calmera.bookend.epubviewer.webview.JSInterface;

/**
 * @class SearchTask
 * @brief this class can search keywords asynchronous.
 */
public class SearchTask extends AsyncTask<Integer, Long, Integer> {
    /** Activity */
    private Activity mActivity;
	/** Query keywords */
	private String mQuery;
	/** Progress bar */
	private ProgressBar mProgressBar;
	/** Progress text */
	private TextView mProgressText;
	/** Progress */
	private LinearLayout mProgressLayout;
    /** JSInterface */
    private JSInterface mJSInterface;
    /** Finish task flag */
    private boolean mFinishTask;
    /** Result listener */
    private ResultListener mResultListener;
	/** Result type */
	private ResultListener.Type mResultType;
	/** Error message */
	private String mErrorMessage;


	/**
	 * @constructor
	 *
     * @param query         Query string
     * @param activity      Activity
     * @param jsIF          JSInterface instance
     * @param listener      ResultListener instance
     */
    public SearchTask(String query, Activity activity, JSInterface jsIF, ResultListener listener) {
		// Progress widgets are not set here. setProgressWidget must be called before execute,
		// because onPreExecute and progress updates use them without null checks.
		mQuery = query;
		mActivity = activity;
		mJSInterface = jsIF;
		mResultListener = listener;
	}

	/**
	 * @method setProgressWidget
	 * @brief Set progress widgets.
	 */
	public void setProgressWidget(LinearLayout layout, ProgressBar bar, TextView text) {
		mProgressLayout = layout;
		mProgressBar = bar;
		mProgressText = text;
	}

	/**
	 * @method getQuery
	 * @brief Get query keywords.
	 */
	public String getQuery() {
		return mQuery;
	}

	/**
	 * @method resetQuery
	 * @brief Reset query keywords.
	 */
	public void resetQuery() {
		mQuery = "";
	}

	/**
	 * @method setFinishTask
	 * @brief Set flag to finish task.
	 */
	public void setFinishTask(boolean flag) {
		mFinishTask = flag;
	}

    /**
     * @method getSearchResult
     *
	 * @param result        SearchResult status
     */
	public void getSearchResult(final SearchResult result) {
		// Publishes percent, 1-based position and total. Example: current index 4 of 10 gives 40
		// and the text "5/10". The percent comes from the 0-based index, so the last item, index 9
		// of 10, shows 90.
		publishProgress(
				(long) (result.getCurrentIndex() * 100.0f / result.getMaxIndex()),
				(long) result.getCurrentIndex() + 1,
				(long) result.getMaxIndex());

        // The polling loop in doInBackground stops only when mFinishTask becomes true, either here
        // or through setFinishTask.
        if (result.isFinishWhenEnableDiff()) {
            // Finish search task.
            mFinishTask = true;
        } else {
            if (result.getStatus() == 3) {
                // Finish search task.
                mFinishTask = true;
            }
        }
	}

    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
		super.onPreExecute();
		mProgressText.setText("");
		mProgressBar.setProgress(0);
    }

	/**
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Integer doInBackground(Integer... params) {
        try {
        	mResultType = ResultListener.Type.OK;
        	// JSInterface calls are posted to the main looper instead of being made on this worker
        	// thread. The search is started once, then results are requested repeatedly.
        	Handler handler = new Handler(mActivity.getMainLooper());
        	handler.post(new Runnable() {
        		@Override
        		public void run() {
        			// Execute search.
        			mJSInterface.search(mQuery);
        		}
        	});
        	// Poll search results until search is finished.
        	while (!mFinishTask) {
            	// A result request is posted every 500 ms until a finished result arrives.
            	// Requests can queue up if the main thread takes longer than that.
            	handler.post(new Runnable() {
            		@Override
            		public void run() {
            			// Request search result on main thread.
            			mJSInterface.getSearchResult();
            		}
            	});
        		try {
					// An interrupt only cuts one wait short. It never ends the loop.
					Thread.sleep(500);
				} catch (InterruptedException e) {}
        	}
		} catch (Throwable th) {
			th.printStackTrace();
			mResultType = ResultListener.Type.ERROR;
			mErrorMessage = th.getMessage();
		}
		return 0;
	}

	/**
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Both completion paths hide the progress layout before notifying the listener.
		hideProgress();
        if (mResultListener != null) {
        	// Thread finished.
        	mResultListener.onResult(this, mResultType, mErrorMessage);
        }
    }

	/**
	 * @see android.os.AsyncTask#onCancelled(java.lang.Object)
	 */
	@Override
	protected void onCancelled(Integer result) {
		super.onCancelled(result);
		hideProgress();
        if (mResultListener != null) {
        	// Thread finished.
        	mResultListener.onResult(this, ResultListener.Type.CANCEL, null);
        }
	}

	/**
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
		// Values arrive in the order published by getSearchResult: percent, position, total.
		updateProgress(String.format("%d/%d", values[1], values[2]), values[0].intValue());
    }

    /**
     * @method updateProgress
     * 
     * @param text          Progress text
     * @param progress      Progress percentage
     */
    private void updateProgress(String text, int progress) {
    	mProgressLayout.setVisibility(View.VISIBLE);
		mProgressBar.setProgress(progress);
		mProgressText.setText(text);
    }

	/**
	 * @method hideProgress
	 * @brief Hide progress bar.
	 */
	private void hideProgress() {
    	mProgressLayout.setVisibility(View.GONE);
	}

	/**
	 * @interface SearchTask.ResultListener
	 * @brief ResultListener interface which using when a task completed.
	 */
	public interface ResultListener {
		/** Result type */
		public enum Type {OK, CANCEL, ERROR}

		/**
		 * @method onResult
		 * @brief This method calls when task completed.
		 * 
         * @param task          a SearchTask instance
		 * @param type          OK, CANCEL or ERROR
		 * @param message       Message on error
		 */
		public void onResult(AsyncTask<Integer, Long, Integer> task, Type type, String message);
	}

}
