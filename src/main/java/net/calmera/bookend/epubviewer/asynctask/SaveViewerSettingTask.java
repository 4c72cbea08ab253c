package net.calmera.bookend.epubviewer.asynctask;

import android.os.AsyncTask;

import java.io.File;

import net.calmera.bookend.epubviewer.util.AppUtil;
import net.calmera.bookend.epubviewer.webview.ViewerActivity;

/**
 * @class SaveViewerSettingTask
 * @brief this class can save viewer setting asynchronous.
 */
public class SaveViewerSettingTask extends AsyncTask<Integer, Long, Integer> {
    /** Activity */
    private ViewerActivity mActivity;
    /** Result listener */
    private ResultListener mResultListener;
	/** Result type */
	private ResultListener.Type mResultType;
	/** Error message */
	private String mErrorMessage;

	/**
	 * @constructor
	 *
     * @param activity      Activity
     * @param listener      ResultListener instance
     */
    public SaveViewerSettingTask(ViewerActivity activity, ResultListener listener) {
		// The activity supplies the screen size, setting, annotation data and setting path, all
		// read on the background thread when the task runs.
		mActivity = activity;
		mResultListener = listener;
	}

    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
		super.onPreExecute();
    }

	/**
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Integer doInBackground(Integer... params) {
        // OK is set before saving so that any Throwable from the save replaces it with ERROR and
        // its message. The returned 0 carries nothing; the outcome travels in mResultType.
        try {
        	// In background, save viewer setting.
			mResultType = ResultListener.Type.OK;
			AppUtil.saveViewerSetting(mActivity.getScreenSize(),
					mActivity.getViewerSetting(),
					mActivity.getAnnotationData(),
					new File(mActivity.getSettingPath()),
					new File(mActivity.getSettingPath()));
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
		// Runs on the main thread. A null listener means the outcome is dropped.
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
		// Cancellation reports CANCEL with no message. The save itself never checks isCancelled.
		super.onCancelled(result);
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
    }

	/**
	 * @interface SaveViewerSettingTask.ResultListener
	 * @brief ResultListener interface which using when a task completed.
	 */
	public interface ResultListener {
		/** Result type */
		public enum Type {OK, CANCEL, ERROR}

		/**
		 * @method onResult
		 * @brief This method calls when task completed.
		 * 
         * @param task          a SaveViewerSettingTask instance
		 * @param type          OK, CANCEL or ERROR
		 * @param message       Message on error
		 */
		public void onResult(AsyncTask<Integer, Long, Integer> task, Type type, String message);
	}

}
