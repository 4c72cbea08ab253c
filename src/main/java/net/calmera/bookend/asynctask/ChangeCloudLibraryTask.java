/*
 * Runs Bookend.ChangeCloudLibrary off the UI thread behind a modal spinner, then reports OK,
 * CANCEL or ERROR to the listener. onPreExecute shows the dialog on the UI thread. doInBackground
 * makes the blocking call and records any error message in a field, and onPostExecute dismisses
 * the dialog and passes the outcome and that message on.
 */
package net.calmera.bookend.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.param.ChangeCloudLibraryParam;
import net.calmera.bookendlib.Logput;

public class ChangeCloudLibraryTask extends AsyncTask<Integer, Integer, ChangeCloudLibraryTask.ResultListener.Type> {
    public interface ResultListener {
        public enum Type {
            OK, ERROR, CANCEL
        }

        void onResult(ChangeCloudLibraryTask sender, Type result, String errorMessage);
    }

    private Activity mActivity;
    private ResultListener mResultListener;
    private ProgressDialog mProgressDialog;
    private String mErrorMessage;

    public ChangeCloudLibraryTask(Activity act, ResultListener listener) {
        mActivity = act;
        mResultListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setIcon(R.drawable.icon);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getString(R.string.be_change_cloudlib_title));
        // Not cancelable, so the user cannot dismiss the spinner while the call is running.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected ResultListener.Type doInBackground(Integer... integers) {
        try {
            ChangeCloudLibraryParam param = new ChangeCloudLibraryParam();
            param.activity = mActivity;

            Bookend.ChangeCloudLibrary(param);
            return ResultListener.Type.OK;
        } catch (BookendException exp) {
            Logput.e("ChangeCloudLibraryTask.doInBackground", exp);
            // Read later in onPostExecute on the UI thread, and AsyncTask makes writes here
            // visible there; the field stays null when the call succeeds.
            mErrorMessage = exp.getErrorMessage();
            // return code 5: canceled
            if (exp.getReturnCode() == 5) {
                return ResultListener.Type.CANCEL;
            }
            return ResultListener.Type.ERROR;
        }
    }

    @Override
    protected void onPostExecute(ResultListener.Type type) {
        // dismiss can throw if the activity's window is gone by the time the task ends; catching
        // the exception ensures the listener is still called.
        try {
            super.onPostExecute(type);

            mProgressDialog.dismiss();
        } catch (Throwable exp) {
            Logput.e("Ignored exception.", exp);
        }
        if (mResultListener != null) {
            mResultListener.onResult(this, type, mErrorMessage);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

}
