/*
 * Deletes one content item, identified by a download ID, through Bookend.EditContent on a
 * background thread while a modal spinner is shown. It then reports OK or ERROR together with the
 * SDK's error message. The TaskType given to the constructor picks the edit mode: removal from the
 * bookshelf or removal from the cloud library.
 */
package net.calmera.bookend.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.param.EditContentParam;
import net.calmera.bookendlib.Logput;

public class DeleteContentTask extends AsyncTask<String, Integer, DeleteContentTask.ResultListener.Type> {
    public enum TaskType {
        DELETE_FROM_BOOLSHELF,
        DELETE_FROM_CLOUD_LIBRARY
    }

    public interface ResultListener {
        public enum Type {
            OK, ERROR
        }

        void onResult(DeleteContentTask sender, Type result, String errorMessage);
    }

    private Activity mActivity;
    private TaskType mTaskType;
    private ResultListener mResultListener;
    private ProgressDialog mProgressDialog;
    private String mErrorMessage;

    public DeleteContentTask(Activity act, TaskType taskType, ResultListener listener) {
        mActivity = act;
        mTaskType = taskType;
        mResultListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setIcon(R.drawable.icon);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getString(R.string.processing));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected ResultListener.Type doInBackground(String... downloadIDStrings) {
        try {
            EditContentParam param = new EditContentParam();
            param.activity = mActivity;
            // Maps TaskType to edit_type: bookshelf gives 1 with delete_thumbname false, and cloud
            // library gives 2 and leaves delete_thumbname at its default. A null task type makes
            // the switch throw.
            switch (mTaskType) {
                case DELETE_FROM_BOOLSHELF:
                    param.edit_type = 1;
                    param.delete_thumbname = false;
                    break;
                case DELETE_FROM_CLOUD_LIBRARY:
                    param.edit_type = 2;
                    break;
                default:
                    break;
            }
            param.download_id = downloadIDStrings[0];

            Bookend.EditContent(param);
            return ResultListener.Type.OK;
        } catch (BookendException exp) {
            Logput.e("DeleteContentTask.doInBackground", exp);
            mErrorMessage = exp.getErrorMessage();
            // Every SDK failure is reported as ERROR, including return code 5, which
            // ChangeCloudLibraryTask and DownloadContentTask map to CANCEL.
            return ResultListener.Type.ERROR;
        }
    }

    @Override
    protected void onPostExecute(ResultListener.Type type) {
        // Dismiss is guarded so that a dialog whose window is already gone cannot stop the
        // listener call.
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
