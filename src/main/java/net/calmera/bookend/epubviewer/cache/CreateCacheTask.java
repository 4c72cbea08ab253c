package net.calmera.bookend.epubviewer.cache;

import android.os.AsyncTask;

import java.util.List;

import net.calmera.bookendlib.Logput;

/**
 * @class CreateCacheTask
 * @brief This class can create cache file asynchronous.
 */
public class CreateCacheTask extends AsyncTask<Long, Long, Long> {

    /** Manifest item list */
    private List<ManifestItemData> mItemList;
    /** Result listener */
    private ResultListener mResultListener;

    /**
     * @constructor
     *
     * @param itemList          Item list
     * @param listener          ResultListener instance
     */
    public CreateCacheTask(List<ManifestItemData> itemList, ResultListener listener) {
        // Every listener callback is made from doInBackground, so callbacks run on the worker
        // thread, not the main thread.
        mItemList = itemList;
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
    protected Long doInBackground(Long... params) {
        try {
            CacheManager cacheManager = CacheManager.getInstance();
            // Without a cache directory, the whole task ends with ERROR before any file is
            // touched.
            if (cacheManager.getCacheDirPath() == null) {
                throw new IllegalArgumentException("CacheManager is not initialized.");
            }

            // An empty list reports OK with no onProcess calls.
            int numOfFiles = mItemList.size();
            for (int i = 0; i < numOfFiles; i++) {
                String url = mItemList.get(i).getItemUrl();
                try {
                    // Cancellation is checked once per file, so a download already in progress
                    // finishes first. CANCEL is reported here through the listener because
                    // onCancelled is not overridden.
                    if (isCancelled()) {
                        Logput.v("CreateCacheTask canceled.");
                        if (mResultListener != null) {
                            mResultListener.onResult(this, ResultListener.Type.CANCEL, null);
                        }
                        return null;
                    }
                    Logput.v("create cache: (" + (i + 1) + " / " + numOfFiles + "): " + url);

                    // Each file gets up to four attempts, one plus three retries. A file that
                    // still fails is skipped after logging.
                    if (!createUrlCache(cacheManager, url)) {
                        // If error occurred, retry 3 times.
                        for (int j = 0; j < 3; j++) {
                            Logput.v("retry create cache: (" + (i + 1) + " / " + numOfFiles + "): " + url);
                            if (createUrlCache(cacheManager, url)) {
                                // If createCache success, break retry loop.
                                break;
                            }
                        }
                    }
                } catch (Throwable th) {
                    Logput.v("CreateCacheTask", th);
                }
                // Reported for every file, whether or not it was cached, so currentFiles reaches
                // allFiles unless the task is cancelled.
                if (mResultListener != null) {
                    mResultListener.onProcess(this, i + 1, numOfFiles);
                }
            }
            if (mResultListener != null) {
                mResultListener.onResult(this, ResultListener.Type.OK, null);
            }
        } catch (Throwable th) {
            Logput.v("Error on doInBackground()", th);
            if (mResultListener != null) {
                mResultListener.onResult(this, ResultListener.Type.ERROR, th.getMessage());
            }
        }
        return null;
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
    }

    /**
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Turns any Exception, including a hash mismatch, into false so the caller can retry.
     */
    private boolean createUrlCache(CacheManager cacheManager, String url) {
        boolean createOK = true;
        try {
            cacheManager.createUrlCache(url);
        } catch (Exception e) {
            Logput.v("createUrlCache", e);
            createOK = false;
        }
        return createOK;
    }

    /**
     * @interface CreateCacheTask.ResultListener
     * @brief ResultListener interface which using when a task completed.
     */
    public interface ResultListener {

        /** Result type */
        enum Type {OK, CANCEL, ERROR}

        /**
         * @method onProcess
         * @brief This method calls when task process each file.
         *
         * @param task              CreateCacheTask instance
         * @param currentFiles      Number of processed files
         * @param allFiles          Number of all files
         */
        void onProcess(AsyncTask<Long, Long, Long> task, int currentFiles, int allFiles);

        /**
         * @method onResult
         * @brief This method calls when task completed.
         *
         * @param task              CreateCacheTask instance
         * @param type              OK, CANCEL or ERROR
         * @param msg               Message on error.
         */
        void onResult(AsyncTask<Long, Long, Long> task, Type type, String msg);

    }

}
