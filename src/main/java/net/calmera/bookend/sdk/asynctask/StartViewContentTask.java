/*
 * Opens an item for viewing through Bookend.StartViewContent on a worker thread while a progress
 * dialog that cannot be cancelled is shown. The temporary and trial flags must be set before
 * execute, because doInBackground copies them into StartViewContentParam. Callback events of type
 * 2 send their percent to the dialog bar. The outcome is the AsyncTask return value: OK on a
 * normal return or on a set of tolerated return codes, CANCEL for code 5, otherwise ERROR with the
 * text in mErrorMessage. onPostExecute dismisses the dialog and passes the outcome and message to
 * the listener.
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
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.param.StartViewContentParam;
import net.calmera.bookendlib.Logput;

/**
 * コンテンツ参照処理タスク
 *
 */
public class StartViewContentTask  extends AsyncTask<Integer, Integer, StartViewContentTask.ResultListener.Type>  {
    /**
     * 参照処理を実行するActivity
     */
    private Activity mActivity;

    /**
     * 対象ファイル情報
     */
    private ContentInfo mContentInfo;

    /**
     * 結果通知リスナ
     */
    private ResultListener mResultListener;

    /**
     * 処理途中経過表示Dialog
     */
    private ProgressDialog mProgressDialog;

    /**
     * エラーメッセージ
     */
    private String mErrorMessage;

    /**
     * 仮ライブラリ指定
     */
    private boolean mTemporary = false;

    /**
     * 試読指定
     */
    private boolean mTrial = false;


    /**
     * コンストラクタ
     * @param activity     参照処理を実行するActivity
     * @param content_info 対象ファイル情報
     * @param l            結果リスナ
     */
    public StartViewContentTask(Activity activity, ContentInfo content_info, ResultListener l) {
        this.mActivity = activity;
        this.mContentInfo = content_info;
        this.mResultListener = l;
    }

    /**
     * 仮ライブラリ指定
     */
    public void setTemporary(boolean temporary) {
        // Read once when doInBackground builds its parameters, so a call after that point has no
        // effect on the running task.
        mTemporary = temporary;
    }

    /**
     * 試読指定
     */
    public void setTrial(boolean trial) {
        // Same as the temporary flag: copied into the parameters in doInBackground, so it must be
        // set before execute.
        mTrial = trial;
    }

    /* (非 Javadoc)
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
        // The message is set once here; later progress updates move only the bar and never change
        // this text.
        mProgressDialog.setMessage(mActivity.getApplicationContext().getString(R.string.be_view_content));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected ResultListener.Type doInBackground(Integer... args){
        try{
            // 参照処理を実行
            StartViewContentParam param = new StartViewContentParam();
            param.content_info = mContentInfo;
            param.callback_info = new CallbackInfo();
            param.callback_info.callback = new Callback(){
                @Override
                public void onProcess(int callback_type, int process,
                        String message, Object content_info,
                        Object file_info) {
                    if (callback_type == 2){
                        // Only the percent is forwarded; content and file info from the callback
                        // are not used by this task.
                        publishProgress(new Integer[] { (int)process });
                    }
                }
            };
            param.temporary = mTemporary;
            param.trial = mTrial;
            param.activity = mActivity;
            // Blocks until the SDK returns or throws; the callback above may publish progress
            // during this call.
            Bookend.StartViewContent(param);
            return ResultListener.Type.OK;
        } catch (BookendException ex){
            // Codes 106 to 110 and 112 map to OK without logging or a message; 111 is not listed
            // and falls to the default branch.
            switch (ex.getReturnCode()) {
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 112:
                // 以下のリターンコードはエラーとしない
                return ResultListener.Type.OK;

            default:
                Logput.e("view content error", ex);
                mErrorMessage = ex.getErrorMessage();
                // mErrorMessage is already set before this check, so the listener receives a
                // CANCEL result together with the SDK's message.
                if(ex.getReturnCode() == 5) {
                    return ResultListener.Type.CANCEL;
                }
    
                return ResultListener.Type.ERROR;
            }
        }
    }

    /* (非 Javadoc)
    * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
    */
    @Override
    protected void onPostExecute(ResultListener.Type result){
        try{
            super.onPostExecute(result);

            // Failures from the super call or from dismissing are logged and swallowed so the
            // listener is still notified.
            mProgressDialog.dismiss();
        } catch (Throwable ignore){
            Logput.e("Ignored exception.", ignore);
        }

        // 結果リスナが設定されている場合は、結果を通知
        if (mResultListener != null){
            mResultListener.onResult(this, result, mErrorMessage);
        }
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // values[0] is the percent sent by the callback, unboxed from Integer.
        mProgressDialog.setProgress(values[0]);
    }

    /**
     * 結果通知リスナ
     */
    public interface ResultListener {
        /**
         * オブジェクト更新結果通知イベント
         * @param trid          処理を実行したタスク
         * @param type          処理結果
         * @param error_message エラー時のエラーメッセージ
         */
        void onResult(StartViewContentTask trid, Type type, String error_message);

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
