/*
 * Downloads content described by a DownloadContentInfo through Bookend.StartDownloadFromWebSite,
 * showing a horizontal 0 to 100 progress dialog, and reports the resulting ContentInfo to the
 * listener. doInBackground passes a callback whose type-2 events are forwarded with
 * publishProgress. onProgressUpdate turns those events into the bar position and a byte-count
 * message. The outcome type and error message are kept in fields set on the background thread and
 * read in onPostExecute, while an explicit cancel goes to onCancelled instead.
 */
package net.calmera.bookend.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.Callback;
import net.calmera.bookend.sdk.api.data.CallbackInfo;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.data.DownloadContentInfo;
import net.calmera.bookend.sdk.api.data.DownloadFileInfo;
import net.calmera.bookend.sdk.api.param.StartDownloadFromWebSiteParam;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

public class DownloadContentTask extends AsyncTask<DownloadContentInfo, Long, ContentInfo> {
    public interface ResultListener {
        public enum Type {
            OK, CANCEL, ERROR
        }
        void onResult(AsyncTask<DownloadContentInfo, Long, ContentInfo> sender,
                      Type type, ContentInfo contentInfo, String errorMessage);
    }

    private Activity mActivity;
    private ResultListener mResultListener;
    private ProgressDialog mProgressDialog;
    private ResultListener.Type mResultType;
    private String mErrorMessage;

    public DownloadContentTask(Activity act, ResultListener listener) {
        mActivity = act;
        mResultListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setIcon(R.drawable.icon);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setMessage(mActivity.getString(R.string.downloading) + "...");
        mProgressDialog.setProgress(0);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected ContentInfo doInBackground(DownloadContentInfo... contentInfos) {
        try {
            // Assumed OK until an exception changes it; onPostExecute forwards this field rather
            // than inspecting the return value.
            mResultType = ResultListener.Type.OK;

            StartDownloadFromWebSiteParam param = new StartDownloadFromWebSiteParam();
            param.download_info = contentInfos[0];
            param.callback_info = new CallbackInfo();
            param.callback_info.callback = new Callback() {
                @Override
                public void onProcess(int type, int process, String text, Object object1, Object object2) {
                    // Only type 2 is handled, and all other callback types are ignored.
                    switch (type) {
                        // type 2: download progress
                        case 2:
                            DownloadFileInfo downloadFileInfo = null;
                            if (object1 != null) {
                                downloadFileInfo = (DownloadFileInfo)object1;
                            }
                            // -1 marks an unknown value so that onProgressUpdate leaves out the
                            // byte counts; object1 must be a DownloadFileInfo when present, or the
                            // cast throws.
                            long downloaded = downloadFileInfo != null ? downloadFileInfo.downloaded : -1;
                            long file_size = downloadFileInfo != null ? downloadFileInfo.file_size : -1;

                            // Order matters: values[0] is the percentage, values[1] the bytes
                            // downloaded and values[2] the total. publishProgress hands them to
                            // onProgressUpdate on the UI thread.
                            publishProgress((long)process, downloaded, file_size);
                            break;
                    }
                }
            };
            param.activity = mActivity;

            return Bookend.StartDownloadFromWebSite(param);
        } catch (BookendException exp) {
            Logput.e("download error", exp);
            // Defaults to ERROR and is narrowed to CANCEL below; on any exception the task returns
            // null, so the listener gets no ContentInfo.
            mResultType = ResultListener.Type.ERROR;
            // return code 5: canceled
            if (exp.getReturnCode() == 5) {
                mResultType = ResultListener.Type.CANCEL;
            }
            mErrorMessage = exp.getErrorMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ContentInfo contentInfo) {
        try {
            super.onPostExecute(contentInfo);

            mProgressDialog.dismiss();
        } catch (Throwable exp) {
            Logput.e("Ignored exception.", exp);
        }
        if (mResultListener != null) {
            mResultListener.onResult(this, mResultType, contentInfo, mErrorMessage);
        }
    }

    @Override
    protected void onCancelled(ContentInfo contentInfo) {
        super.onCancelled(contentInfo);

        mProgressDialog.dismiss();

        if (mResultListener != null) {
            mResultListener.onResult(this, ResultListener.Type.CANCEL, null, null);
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);

        // process is used as the bar position against the maximum of 100 set in onPreExecute.
        mProgressDialog.setProgress(values[0].intValue());
        String message = mActivity.getString(R.string.downloading) + "...\n";
        // Byte counts appear only when both are positive. For example, 2048 downloaded of 10240
        // bytes adds both formatted sizes in parentheses, while a -1 or 0 from either leaves just
        // the downloading line.
        if (values[1] > 0 && values[2] > 0) {
            message = message + "(" + StringUtil.humanReadableByteCount(values[1]) + "/" + StringUtil.humanReadableByteCount(values[2]) + ")";
        }
        mProgressDialog.setMessage(message);
    }

}
