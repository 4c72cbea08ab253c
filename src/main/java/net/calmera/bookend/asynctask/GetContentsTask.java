/*
 * Loads the contents list from the Bookend SDK in the background behind a spinner dialog, using
 * the sort, filter and label settings given to the constructor. onPreExecute shows the dialog on
 * the UI thread. doInBackground either fills mContentsList or records the SDK's error message.
 * onPostExecute dismisses the dialog and reports OK or ERROR to an optional listener, after which
 * the caller reads the list through getContentsList.
 */
package net.calmera.bookend.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.List;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.param.GetContentsParam;
import net.calmera.bookendlib.Logput;

/**
 * Get contents list task
 */
public class GetContentsTask extends AsyncTask<Integer, Integer,
        GetContentsTask.ResultListener.Type> {

    /**
     * Activity
     */
    private Activity mActivity;

    /**
     * Result notification listener
     */
    private ResultListener mResultListener;

    /**
     * Error message
     */
    private String mErrorMessage;

    /**
     * Progress dialog
     */
    private ProgressDialog mProgressDialog;

    /**
     * Contents list
     */
    private List<ContentInfo> mContentsList;

    /**
     * Sorting method
     */
    private int mSortType;

    /**
     * Filter type
     */
    private int mFilterType;

    /**
     * Label list
     */
    private List<String> mLabelIds;

    /**
     * Result notification listener
     */
    public static interface ResultListener {
        /**
         * ERROR arrives with the SDK's error message, and OK with null, because mErrorMessage is
         * set only on failure.
         */
        enum Type {
            OK,
            ERROR
        }
        void onResult(GetContentsTask task, GetContentsTask.ResultListener.Type Type, String message);
    }

    /**
     * Constructor
     * @param activity Activity
     * @param resultListener Result notification listener
     */
    public GetContentsTask(Activity activity, ResultListener resultListener, int sortType, int filterType, List<String> labelIds) {
        super();
        this.mActivity = activity;
        this.mResultListener = resultListener;
        this.mSortType = sortType;
        this.mFilterType = filterType;
        // The label list is kept by reference and read later on the background thread.
        this.mLabelIds = labelIds;
    }

    /**
     * Execute before asynchronous processing
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Initialize
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setIcon(R.drawable.icon);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getString(R.string.updating));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Asynchronous processing
     * @param params Type
     * @return success or failure
     */
    @Override
    protected GetContentsTask.ResultListener.Type doInBackground(Integer... params) {
        try {
            // Get contents list
            GetContentsParam param = new GetContentsParam();
            // The paging fields are fixed; only sort, filter and labels differ between tasks.
            param.index = 0;
            param.size = -1;
            param.sort_type = mSortType;
            param.filter_type = mFilterType;
            param.label_ids = mLabelIds;
            // On a BookendException this assignment never happens, so mContentsList stays null
            // after ERROR.
            mContentsList = Bookend.GetContents(param);
        }
        catch (BookendException ex) {
            mErrorMessage = ex.getErrorMessage();
            Logput.e("GetContentsTask", ex);
            return ResultListener.Type.ERROR;
        }
        return ResultListener.Type.OK;
    }

    /**
     * Execute after asynchronous processing
     * @param result success or failure
     */
    @Override
    protected void onPostExecute(GetContentsTask.ResultListener.Type result) {
        // Any Throwable from the superclass call or from dismissing is logged and swallowed, so
        // the listener below is still notified.
        try {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
        } catch (Throwable e) {
            Logput.e("Ignored exception.", e);
        }

        if (mResultListener != null) {
            mResultListener.onResult(this, result, mErrorMessage);
        }
    }

    /**
     * Execute during asynchronous processing
     * @param values
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Contents list getter
     * @return of contents list
     */
    public List<ContentInfo> getContentsList() {
        // Returns null before the task finishes and after ERROR, so read it only after the
        // listener reports OK.
        return mContentsList;
    }
}
