package net.calmera.bookend.asynctask;

import android.os.AsyncTask;

import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.param.DownloadThumbnailParam;
import net.calmera.bookendlib.Logput;

/**
 * Bookend thumbnail image download task
 */
public class DownloadThumbnailTask extends AsyncTask<String, Void, DownloadThumbnailTask.ResultListener.Type> {

    /**
     * Result notification listener
     */
    public static interface ResultListener {

        public enum Type {
            OK,
            ERROR
        }

        void onResult(DownloadThumbnailTask task, ResultListener.Type type, String message);
    }

    /**
     * Content ID to download
     */
    private String mDownloadID;

    /**
     * Result notification listener
     */
    private ResultListener mResultListener;

    /**
     * Error message
     */
    private String mErrorMessage;

    /**
     * Constructor
     * @param downloadID Content ID to download
     * @param resultListener Result notification listener
     */
    public DownloadThumbnailTask(String downloadID, ResultListener resultListener) {
        super();
        this.mDownloadID = downloadID;
        this.mResultListener = resultListener;
    }

    /**
     * Get contents download ID
     * @return Content ID to download
     */
    public String getDownloadID() {
        // The listener receives the task, so this ID tells which content finished when several
        // tasks share one listener.
        return mDownloadID;
    }

    @Override
    protected ResultListener.Type doInBackground(String... params) {
        // The whole download runs while holding this task's monitor.
        synchronized (this) {
            ResultListener.Type RetStatus = null;
            try {
                Logput.i("start download thumbnail: " + mDownloadID);

                DownloadThumbnailParam param = new DownloadThumbnailParam();
                param.download_id = mDownloadID;
                Bookend.DownloadThumbnail(param);   // Download thumbnail image of storage

                RetStatus = ResultListener.Type.OK;
            }
            catch (Exception e) {
                Logput.e("download thumbnail error", e);
                // Only set on failure, so an OK result reaches the listener with a null message.
                mErrorMessage = e.getMessage();
                RetStatus = ResultListener.Type.ERROR;
            }
            return RetStatus;
        }
    }

    @Override
    protected void onPostExecute(ResultListener.Type result) {
        Logput.i("end download thumbnail: " + result);

        // Callback the process
        if (mResultListener != null) {
            // onPostExecute runs on the UI thread, so the listener may touch views.
            mResultListener.onResult(this, result, mErrorMessage);
        }
    }
}
