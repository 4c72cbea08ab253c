/*
 * Synchronizes local data with the cloud library through Bookend.SyncWithCloudLibrary on a worker
 * thread while a progress dialog that cannot be cancelled is shown. Progress travels as
 * ProgressInfo objects: one SYNCING update with progress -1 before the call, then one for each
 * type 2 callback, carrying the percent and an optional SyncDataInfo count. onProgressUpdate
 * rewrites the message and bar only for SYNCING. doInBackground always returns 0 and leaves the
 * outcome in mResultType and mErrorMessage for onPostExecute. onCancelled reports CANCEL with no
 * message.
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
import net.calmera.bookend.sdk.api.data.SyncDataInfo;
import net.calmera.bookend.sdk.api.param.SyncWithCloudLibraryParam;
import net.calmera.bookendlib.Logput;

/**
 * クラウドライブラリ同期化タスク
 *
 */
public class SyncWithCloudLibraryTask extends AsyncTask<Integer, SyncWithCloudLibraryTask.ProgressInfo, Integer> {

    /**
     * 進捗表示のステータス
     */
    protected enum ProgressStatus {
        /**
         * 確認中
         */
        CHECKING,

        /**
         * 登録中
         */
        REGISTERING,

        /**
         * クラウドライブラリとの同期処理実行中
         */
        SYNCING,
    }


    /**
     * クラウドライブラリとの同期化処理を実行するActivity
     */
    private Activity mActivity;

    /**
     * 結果通知リスナ
     */
    private ResultListener mResultListener;

    /**
     * クラウドライブラリとの同期間隔（秒）
     */
    private int mSyncCloudLibraryInterval;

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
     * @param activity クラウドライブラリとの同期化を実行するActivity
     * @param l 結果リスナ
     */
    public SyncWithCloudLibraryTask(Activity activity, ResultListener l) {
        this.mActivity = activity;
        this.mResultListener = l;
        // The default of 300 seconds is passed to the SDK as param.time_interval; call
        // setSyncCloudLibraryInterval before execute to change it.
        this.mSyncCloudLibraryInterval = 300;  // 5分
    }

    /**
     * クラウドライブラリとの同期間隔(秒)をセット
     * @param interval
     */
    public void setSyncCloudLibraryInterval(int interval) {
        // The value is not checked and reaches the SDK unchanged when doInBackground builds its
        // parameters.
        mSyncCloudLibraryInterval = interval;
    }

    /*
     * (非 Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        AppSetting setting = AppSetting.getInstance();
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setIcon(setting.icon_id);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        // This downloading text is only the starting message; the first SYNCING update replaces it
        // with the sync message.
        mProgressDialog.setMessage(setting.app_context.getString(R.string.be_downloading) + "...");
        mProgressDialog.setProgress(0);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Integer doInBackground(Integer... values) {
        try{
            // The outcome starts as OK, and only the catch changes it. The SYNCING update with -1
            // published next swaps the dialog text without moving the bar.
            mResultType = ResultListener.Type.OK;

            // クラウドライブラリ同期処理を実行
            publishProgress(new ProgressInfo(ProgressStatus.SYNCING, -1, null));
            SyncWithCloudLibraryParam param = new SyncWithCloudLibraryParam();
            param.time_interval = mSyncCloudLibraryInterval;
            param.callback_info = new CallbackInfo();
            param.callback_info.callback = new Callback(){
                @Override
                public void onProcess(int callback_type, int process,
                        String message, Object content_info,
                        Object file_info) {
                    if (callback_type == 2){
                        // content_info is cast to SyncDataInfo only for this event type; a null
                        // leaves the count out of the dialog message.
                        SyncDataInfo syncDataInfo = (content_info != null) ? (SyncDataInfo)content_info : null;
                        publishProgress(new ProgressInfo(ProgressStatus.SYNCING, process, syncDataInfo));
                    }
                }
            };
            param.activity = mActivity;
            // Blocks until synchronization completes or throws; the progress callbacks fire during
            // this call.
            Bookend.SyncWithCloudLibrary(param);
        } catch (BookendException ex){
            Logput.e("download error", ex);
            // Every BookendException code becomes ERROR here; unlike the download task, there is
            // no CANCEL mapping for any return code.
            mResultType = ResultListener.Type.ERROR;
            mErrorMessage = ex.getErrorMessage();
        }

        // onPostExecute ignores this value and reads mResultType and mErrorMessage instead.
        return 0;
    }

    /*
     * (非 Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Integer result) {
        try{
            super.onPostExecute(result);

            // Failures while dismissing are logged and swallowed so the listener below is still
            // called.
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
            // Cancellation always reports CANCEL with a null message, regardless of what the
            // worker recorded.
            mResultListener.onResult(this, ResultListener.Type.CANCEL, null);
        }
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
     */
    @Override
    protected void onProgressUpdate(ProgressInfo... values) {
        super.onProgressUpdate(values);

        ProgressInfo progressInfo = values[0];
        String message;
        switch (progressInfo.status) {
        case SYNCING:
            message = mActivity.getApplicationContext().getString(R.string.be_sync_with_cloud_library);
            if (progressInfo.syncDataInfo != null) {
                // Example: 3 processed of 10 total appends " (3 / 10)" after the sync message.
                message += " (" + progressInfo.syncDataInfo.processed_data_num + " / " + progressInfo.syncDataInfo.total_data_num + ")";
            }
            mProgressDialog.setMessage(message);
            // Only positive values move the bar, so the initial -1 and any 0 leave it where it is.
            if (progressInfo.progress > 0) {
                mProgressDialog.setProgress(progressInfo.progress);
            }
            break;

        // Other statuses change nothing in the dialog.
        default:
            break;
        }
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
        void onResult(AsyncTask<Integer, ProgressInfo, Integer> trid, Type type, String error_message);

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

    /**
     * 進捗情報
     */
    public class ProgressInfo {
        /**
         * ステータス
         */
        ProgressStatus status;

        /**
         * 進捗率（%）
         */
        int progress;

        /**
         * 同期化データの情報
         */
        SyncDataInfo syncDataInfo;

        /**
         * An inner, non-static class, so each instance keeps a reference to its task. Its fields
         * are package-private and read directly by onProgressUpdate.
         */
        public ProgressInfo(ProgressStatus status, int progress, SyncDataInfo syncDataInfo) {
            this.status = status;
            this.progress = progress;
            this.syncDataInfo = syncDataInfo;
        }
    }
}
