/*
 * Downloads one item from the cloud library through Bookend.StartDownloadFromCloudLibrary on
 * AsyncTask's worker thread, while a horizontal progress dialog that cannot be cancelled shows
 * percent and byte counts. The SDK callback forwards only callback_type 2 events. It sends each as
 * a Long array of percent, downloaded bytes and file size through publishProgress, and
 * onProgressUpdate draws it on the UI thread. The outcome is not the AsyncTask return value, which
 * is always 0: doInBackground records it in mResultType and mErrorMessage, and onPostExecute hands
 * both to the listener after closing the dialog. onCancelled reports CANCEL with no message
 * instead.
 */
package net.calmera.bookend.sdk.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.Callback;
import net.calmera.bookend.sdk.api.data.CallbackInfo;
import net.calmera.bookend.sdk.api.data.DownloadFileInfo;
import net.calmera.bookend.sdk.api.param.StartDownloadFromCloudLibraryParam;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

/**
 * クラウドライブラリコンテンツダウンロードタスク
 *
 */
public class DownloadContentFromCloudLibraryTask  extends AsyncTask<Integer, Long, Integer> {
    /**
     * ダウンロードを実行するActivity
     */
    private Activity mActivity;

    /**
     * ダウンロードコンテンツID
     */
    private String mDownloadID;

    /**
     * 結果通知リスナ
     */
    private ResultListener mResultListener;

    /**
     * 処理途中経過表示Dialog
     */
    private ProgressDialog mProgressDialog;

    /**
     * 処理結果
     */
    private ResultListener.Type mResultType;

    /**
     * エラーメッセージ
     */
    private String mErrorMessage;


    /**
     * コンストラクタ
     * @param activity ダウンロードを実行するActivity
     * @param download_id ダウンロードコンテンツID
     * @param l 結果リスナ
     */
    public DownloadContentFromCloudLibraryTask(Activity activity, String download_id, ResultListener l) {
        // The listener may be null; both result paths check it before calling, so a null listener
        // simply means no one is told the outcome.
        this.mActivity = activity;
        this.mDownloadID = download_id;
        this.mResultListener = l;
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        AppSetting setting = AppSetting.getInstance();
        // The dialog is created here on the UI thread and is first assigned here, so
        // onProgressUpdate, onPostExecute and onCancelled all rely on execute() having run this
        // step; max 100 matches the percent values the callback sends.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setIcon(setting.icon_id);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setMessage(setting.app_context.getString(R.string.be_downloading) + "...");
        mProgressDialog.setProgress(0);
        // Because the dialog cannot be cancelled by the user, it stays up until onPostExecute or
        // onCancelled dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Integer doInBackground(Integer... values) {
        // mResultType starts as OK and only the catch below changes it, so a download call that
        // returns normally is reported as OK.
        try{
            // ダウンロード処理を実行
            mResultType = ResultListener.Type.OK;
            StartDownloadFromCloudLibraryParam param = new StartDownloadFromCloudLibraryParam();
            param.download_id = mDownloadID;
            param.activity = mActivity;
            param.callback_info = new CallbackInfo();
            param.callback_info.callback = new Callback(){
                @Override
                public void onProcess(int callback_type, int process,
                        String message, Object content_info,
                        Object file_info) {
                    if (callback_type == 2){
                        // content_info is cast to DownloadFileInfo only for this event type; when
                        // it is null, both counts become -1, which onProgressUpdate treats as
                        // unknown and leaves out of the message.
                        DownloadFileInfo downloadFileInfo = (content_info != null) ? (DownloadFileInfo)content_info : null;
                        long downloaded = (downloadFileInfo != null) ? downloadFileInfo.downloaded : -1;
                        long fileSize = (downloadFileInfo != null) ? downloadFileInfo.file_size : -1;
                        // Example: process 40 with 2048 of 8192 bytes gives {40, 2048, 8192};
                        // publishProgress queues it for onProgressUpdate on the UI thread.
                        publishProgress(new Long[] { (long)process,  downloaded, fileSize});
                    }
                }
            };

            // Blocks this worker thread until the download finishes or throws BookendException;
            // the progress callbacks above fire during this call.
            Bookend.StartDownloadFromCloudLibrary(param);
        } catch (BookendException ex){
            Logput.e("download error", ex);

            mResultType = ResultListener.Type.ERROR;
            // Return code 5 is reported as CANCEL instead of ERROR, but the error message is still
            // kept and passed on.
            if(ex.getReturnCode() == 5) {
                mResultType = ResultListener.Type.CANCEL;
            }
            mErrorMessage = ex.getErrorMessage();
        }

        // onPostExecute ignores this value; the real outcome travels through mResultType and
        // mErrorMessage.
        return 0;
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Integer result) {
        try{
            super.onPostExecute(result);

            // Any Throwable from the super call or from dismissing is logged and swallowed, so the
            // listener below is still notified.
            mProgressDialog.dismiss();
        } catch (Throwable ignore){
            Logput.e("Ignored exception.", ignore);
        }

        // 結果リスナが設定されている場合は、結果を通知
        if (mResultListener != null){
            mResultListener.onResult(this, mResultType, mErrorMessage);
        }
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onCancelled(java.lang.Object)
     */
    @Override
    protected void onCancelled(Integer result) {
        super.onCancelled(result);

        mProgressDialog.dismiss();

        // 結果リスナが設定されている場合は、結果を通知
        if (mResultListener != null){
            // A cancelled task always reports CANCEL with a null message, whatever mResultType the
            // worker may have set.
            mResultListener.onResult(this, ResultListener.Type.CANCEL, null);
        }
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
     */
    @Override
    protected void onProgressUpdate(Long... progress) {
        super.onProgressUpdate(progress);

        AppSetting setting = AppSetting.getInstance();

        // progress[0] is the percent, measured against the dialog's max of 100.
        mProgressDialog.setProgress(progress[0].intValue());
        String message = setting.app_context.getString(R.string.be_downloading) + "...\n";
        // The byte text is added only when both counts are positive; -1 from missing file info, or
        // a zero size, leaves only the downloading line.
        if (progress[1] > 0 && progress[2] > 0){
            message += "(" + StringUtil.humanReadableByteCount(progress[1]) + "/" + StringUtil.humanReadableByteCount(progress[2]) + ")";
        }
        mProgressDialog.setMessage(message);
    }

    /**
     * 結果通知リスナ
     */
    public interface ResultListener {
        /**
         * オブジェクト更新結果通知イベント
         * @param trid 処理を実行したタスク
         * @param type 処理結果
         * @param error_message エラー時のエラーメッセージ
         */
        void onResult(AsyncTask<Integer, Long, Integer> trid, Type type, String error_message);

        /**
         * 処理結果
         */
        public enum Type {
            /**
             * 成功
             */
            OK,
            /**
             * キャンセル
             */
            CANCEL,
            /**
             * エラー終了
             */
            ERROR
        }
    }
}
