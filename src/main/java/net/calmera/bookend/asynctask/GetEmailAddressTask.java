/*
 * Reads the account's auth ID from the Bookend SDK in the background behind a spinner dialog and
 * exposes it through getEmailAddress. onPreExecute shows the dialog, doInBackground stores auth_id
 * or classifies the failure, and onPostExecute dismisses the dialog and passes the result to an
 * optional listener. A BookendException with return code 101 is reported as NOT_REGISTERD; any
 * other BookendException is reported as ERROR.
 */
package net.calmera.bookend.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.param.GetAuthIDParam;
import net.calmera.bookendlib.Logput;

/**
 * Get e-mail address task
 */
public class GetEmailAddressTask extends AsyncTask<Integer, Integer,
        GetEmailAddressTask.ResultListener.Type> {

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
     * The e-mail address
     */
    private String mEmailAddress;

    /**
     * Result notification listener
     */
    public static interface ResultListener {
        /**
         * NOT_REGISTERD and ERROR both arrive with the SDK's error message, while OK arrives with
         * null.
         */
        enum Type {
            OK,
            NOT_REGISTERD,
            ERROR
        }
        void onResult(GetEmailAddressTask task, GetEmailAddressTask.ResultListener.Type Type, String message);
    }

    /**
     * Constructor
     * @param activity Activity
     * @param resultListener Result notification listener
     */
    public GetEmailAddressTask(Activity activity, ResultListener resultListener) {
        super();
        this.mActivity = activity;
        this.mResultListener = resultListener;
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
        mProgressDialog.setMessage(mActivity.getString(R.string.regist_check));
        // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Asynchronous processing
     * @param params Type
     * @return success or failure
     */
    @Override
    protected GetEmailAddressTask.ResultListener.Type doInBackground(Integer... params) {
        try {
            // A new, empty parameter object is passed, and only the auth_id field of the result is
            // kept.
            mEmailAddress = Bookend.GetAuthID(new GetAuthIDParam()).auth_id;
        }
        catch (BookendException ex) {
            mErrorMessage = ex.getErrorMessage();
            // Return code 101 is split out as its own outcome and is not logged, while every other
            // code is logged and reported as ERROR.
            if(ex.getReturnCode() == 101){
                return ResultListener.Type.NOT_REGISTERD;
            }
            Logput.e("GetEmailAddressTask", ex);
            return ResultListener.Type.ERROR;
        }
        return ResultListener.Type.OK;
    }

    /**
     * Execute after asynchronous processing
     * @param result success or failure
     */
    @Override
    protected void onPostExecute(GetEmailAddressTask.ResultListener.Type result) {
        // Any Throwable from the superclass call or from dismissing is logged and swallowed, so
        // the listener is still called.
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
     * The e-mail address getter
     * @return the e-mail address
     */
    public String getEmailAddress() {
        // Stays null unless doInBackground reached OK.
        return mEmailAddress;
    }
}
