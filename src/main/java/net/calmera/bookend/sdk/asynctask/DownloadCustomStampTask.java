/*
 * Refreshes the custom stamp images stored on the device. doInBackground queries
 * GetAnnotationStampInfo with the stored library ID, access code, user ID and last sync date.
 * Status 19401 returns OK with no download, and any other API error falls through to the outer
 * catch. Otherwise the task downloads the zip at the returned URL to a temp file, clears and
 * recreates the stamp image directory, unzips into it, and saves the current UTC time as the new
 * last sync date. Any Throwable becomes ERROR with its message, the finally block removes the temp
 * file, and onPostExecute forwards the result to a listener if one is set.
 */
package net.calmera.bookend.sdk.asynctask;

import android.os.AsyncTask;

import java.io.File;

import net.calmera.bookend.sdk.FilePathManager;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.http.HttpRequest;
import net.calmera.bookend.sdk.http.HttpRequestSetting;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.BookendServerRequest;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.GetAnnotationStampInfo;
import net.calmera.bookend.sdk.util.DateUtil;
import net.calmera.bookend.sdk.util.FileUtil;
import net.calmera.bookend.sdk.util.ZipUtil;
import net.calmera.bookendlib.Logput;

/**
 * カスタムスタンプマスタ画像のダウンロードタスク
 *
 */
public class DownloadCustomStampTask extends AsyncTask<String, Void, DownloadCustomStampTask.ResultListener.Type> {

    /**
     * 結果通知リスナ
     */
    private ResultListener mResultListener;
    
    /**
     * エラーメッセージ
     */
    private String mErrorMessage;


    /* (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected ResultListener.Type doInBackground(String... params)  {
        ResultListener.Type result = ResultListener.Type.OK;

        // Declared outside the try so finally can delete it; it is still null when the API call
        // fails or returns early, and in that case finally skips the deletion.
        File fileForDownload = null;

        try{
            AppSetting appSetting = AppSetting.getInstance();

            Preferences prefs = Preferences.getInstance(appSetting.app_context);

            // カスタムスタンプマスタ画像更新情報を確認
            GetAnnotationStampInfo.Param apiParam = new GetAnnotationStampInfo.Param();
            apiParam.libraryId = prefs.getLibraryID();
            apiParam.accessCode = prefs.getAccessCode();
            apiParam.userId = prefs.getUserID();
            // The stored date is only written back after a successful unzip, so a failed run sends
            // the same date again next time.
            apiParam.lastSyncDate = prefs.getLastSyncDateCustomStamp();
            GetAnnotationStampInfo.Response apiResponse;
            try {
                apiResponse = GetAnnotationStampInfo.exec(apiParam, appSetting.environment, appSetting.network_setting);
            } catch(ApiErrorException e) {
                Logput.e("GetAnnotationStampInfo error", e);

                // Returning OK here happens before any file work, so the images and the last sync
                // date stay unchanged.
                if (e.getStatus() == 19401) {
                    // 更新無し
                    return ResultListener.Type.OK;
                } else {
                    // Rethrown so the outer catch turns it into ERROR with the exception's
                    // message.
                    throw e;
                }
            }

            // ダウンロード用ファイルパスを取得
            fileForDownload = FilePathManager.getTempFileForDownloadCustomStamp();
            // The parent directory is created so the download can write the temp file; a stale
            // file from an earlier run is removed next.
            fileForDownload.getParentFile().mkdirs();

            // 既にダウンロードファイルがある場合は削除
            if (fileForDownload.exists()) {
                fileForDownload.delete();
            }

            // 指定されたコンテンツをダウンロード
            HttpRequestSetting httpRequestSetting = BookendServerRequest.createHttpRequestSetting(appSetting.network_setting);
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.sendGetRequest(apiResponse.downloadUrl, httpRequestSetting);
            // Must follow sendGetRequest on the same HttpRequest object, which streams the
            // response into fileForDownload.
            httpRequest.downloadToFile(fileForDownload, 10240, null, null);
            
            // ダウンロードしたファイルを解凍
            File tempDir = FilePathManager.getCustomStampImageDir();
            // The directory is deleted and recreated, so only files from this zip remain; if the
            // unzip then fails, the folder may be empty or partial while the last sync date stays
            // old.
            FileUtil.deleteFileAndDirectory(tempDir);
            tempDir.mkdirs();
            ZipUtil.unzip(fileForDownload.getAbsolutePath(), tempDir.getAbsolutePath());
            
            // 最終同期日時を更新
            prefs.setLastSyncDateCustomStamp(DateUtil.calendarToString(DateUtil.getNowUTC()));
            result = ResultListener.Type.OK;
        } catch (Throwable ex){
            Logput.e("DownloadCustomStampTask error", ex);

            // getMessage() may be null, so the listener can receive ERROR with a null message.
            mErrorMessage = ex.getMessage();
            result = ResultListener.Type.ERROR;
        } finally {
            if (fileForDownload != null && fileForDownload.exists()) {
                // Because this runs in finally, the temp zip is removed after success, after an
                // error and after the 19401 early return.
                fileForDownload.delete();
            }
        }

        return result;
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(ResultListener.Type result) {
        super.onPostExecute(result);

        // 結果リスナが設定されている場合は、結果を通知
        if (mResultListener != null){
            // result is the value doInBackground returned, so no shared result field is needed
            // here.
            mResultListener.onResult(this, result, mErrorMessage);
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
         * @param errorMessage エラー時のエラーメッセージ
         */
        void onResult(DownloadCustomStampTask trid, Type type, String errorMessage);

        /**
         * 処理結果
         */
        public enum Type {
            /**
             * 成功
             */
            OK,
            /**
             * エラー終了
             */
            ERROR
        }
    }
}
