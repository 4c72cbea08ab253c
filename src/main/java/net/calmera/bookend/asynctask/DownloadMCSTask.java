/*
 * Runs one content download through the Bookend SDK while showing a horizontal progress dialog,
 * then reports the outcome to an optional listener. execute builds and shows the dialog first,
 * then starts the download with a callback that the SDK invokes with a stage code and values.
 * Transfer-stage events are posted to the activity's main looper to update the dialog's message
 * and percentage. The cancel, completion and error stages dismiss the dialog and report CANCEL, OK
 * or ERROR. The dialog's cancel button sends a cancel request to the SDK, and reports ERROR itself
 * only if that request throws.
 */
package net.calmera.bookend.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.Callback;
import net.calmera.bookend.sdk.api.data.CallbackInfo;
import net.calmera.bookend.sdk.api.param.CancelDownloadMCSParam;
import net.calmera.bookend.sdk.api.param.StartDownloadMCSParam;
import net.calmera.bookendlib.Logput;

/**
 * Bookend MCS books download task
 */
public class DownloadMCSTask {

    /**
     * Result notification listener
     */
    public static interface ResultListener {

        /**
         * Outcome passed to the listener: OK from the completion stage, CANCEL from the
         * transfer-cancel stage, and ERROR from the error stage or from a failed cancel request.
         */
        public enum Type {
            OK,
            CANCEL,
            ERROR
        }

        /**
         * Receives the task itself so one listener can serve several tasks; message is the SDK's
         * text for the stage, or the exception's error message when a cancel request fails.
         */
        void onResult(DownloadMCSTask task, ResultListener.Type type, String message);
    }

    /**
     * Activity
     */
    private Activity mActivity;

    /**
     * Progress dialog
     */
    private ProgressDialog mProgressDialog;

    /**
     * Content ID to download
     */
    private String mDownloadID;

    /**
     * Result notification listener
     */
    private ResultListener mResultListener;

    /**
     * Run task
     * @throws BookendException Bookend API exception
     */
    public void execute() throws BookendException {
        // Initialize
        initProgressDialog();

        // Start download
        startDownload();
    }

    /**
     * Constructor
     * @param activity Activity
     * @param downloadID Content ID to download
     * @param resultListener Result notification listener
     */
    public DownloadMCSTask(Activity activity, String downloadID, ResultListener resultListener) {
        super();
        // Only stores the arguments; no dialog is shown and nothing is sent to the SDK until
        // execute is called.
        this.mActivity = activity;
        this.mDownloadID = downloadID;
        this.mResultListener = resultListener;
    }

    /**
     * Initialize progress dialog
     */
    private void initProgressDialog() {
        // Created and shown before startDownload runs, so mProgressDialog is already set when any
        // SDK callback touches it.
        mProgressDialog = new ProgressDialog(mActivity);

        mProgressDialog.setIcon(R.drawable.icon);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With a max of 100, the transfer stage's process value is used directly as the bar
        // position; for example, a value of 40 fills 40 of 100.
        mProgressDialog.setMax(100);
        mProgressDialog.setMessage(mActivity.getString(R.string.downloading));
        mProgressDialog.setProgress(0);
        // Back and outside touches do not close the dialog, so the negative button is the user's
        // only way to act on the download from here.
        mProgressDialog.setCancelable(false);

        // Captured so the anonymous click listener can pass this task, not itself, to onResult.
        final DownloadMCSTask task = this;
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            CancelDownloadMCSParam param = new CancelDownloadMCSParam();
                            param.download_id = mDownloadID;
                            // Uses the same download_id that startDownload passed to the SDK.
                            Bookend.CancelDownloadMCS(param);
                        } catch (BookendException ex) {
                            Logput.e("cancel download", ex);
                            if (mResultListener != null) {
                                // Only a failed cancel request is reported from here, with the
                                // message taken from the SDK exception.
                                mResultListener.onResult(task, ResultListener.Type.ERROR, ex.getErrorMessage());
                            }
                        }
                    }
                });

        mProgressDialog.show();
    }

    /**
     * Start download
     * @throws BookendException
     */
    private void startDownload() throws BookendException {
        // Ties the request to mDownloadID and the activity, and attaches the callback through
        // which the SDK reports each stage.
        StartDownloadMCSParam param = new StartDownloadMCSParam();
        param.download_id = mDownloadID;
        param.activity = mActivity;
        param.callback_info = new CallbackInfo();
        final DownloadMCSTask task = this;
        param.callback_info.callback = new Callback() {
            @Override
            public void onProcess(int processType, final int process, final String message, final Object object, final Object object2) {
                // Stage codes not listed in the cases are ignored, which leaves the dialog
                // unchanged.
                switch(processType) {
                    case 2:    // Transfer
                        // The update is posted to the activity's main looper so the dialog is only
                        // touched on the UI thread. The values are final so the posted Runnable
                        // sees the ones from this call.
                        Handler handler = new Handler(mActivity.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // display download progress
                                mProgressDialog.setMessage(mActivity.getString(R.string.downloading) + ": " + message);
                                mProgressDialog.setProgress(process);
                            }
                        });
                        break;
                    // The cancel, completion and error stages each dismiss the dialog before
                    // notifying, so the listener sees it closed. These stages run on the
                    // callback's own thread rather than being posted.
                    case 5:    // Transfer cancel
                        // transfer cancel
                        mProgressDialog.dismiss();
                        if (mResultListener != null) {
                            mResultListener.onResult(task, ResultListener.Type.CANCEL, message);
                        }
                        break;
                    case 3:    // Downloaded all contents
                        // download completed
                        mProgressDialog.dismiss();
                        if (mResultListener != null) {
                            mResultListener.onResult(task, ResultListener.Type.OK, message);
                        }
                        break;
                    case 4:    // Transfer error
                        // download error
                        mProgressDialog.dismiss();
                        if (mResultListener != null) {
                            mResultListener.onResult(task, ResultListener.Type.ERROR, message);
                        }
                        break;
                }
            }
        };
        // A BookendException thrown here propagates out of execute to the caller instead of
        // reaching the listener.
        Bookend.StartDownloadMCS(param);
    }
}
