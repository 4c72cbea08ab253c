/*
 * Downloads one Cloud Library content item and its thumbnail into new local files, records their
 * paths in the contents table, and on a first download updates the shared-device license. exec
 * drives the whole sequence, reporting progress through CallbackUtil as it goes: init, then 1, 2,
 * 94, 97 and completion. The two file transfers go through download, which maps each file's
 * percent into a slice of the overall range. Any failure deletes the files created so far and is
 * reported to the callback before being rethrown as a BookendException.
 */
package net.calmera.bookend.sdk.api;

import android.app.Activity;

import java.io.File;
import java.io.IOException;

import net.calmera.bookend.sdk.CancelException;
import net.calmera.bookend.sdk.CountData;
import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.CallbackInfo;
import net.calmera.bookend.sdk.api.data.DownloadFileInfo;
import net.calmera.bookend.sdk.api.param.StartDownloadFromCloudLibraryParam;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.http.HttpRequest;
import net.calmera.bookend.sdk.http.HttpRequestCallback;
import net.calmera.bookend.sdk.http.HttpRequestSetting;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.BookendServerRequest;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.ErrorInfo;
import net.calmera.bookend.sdk.server.api.UpdateLicense;
import net.calmera.bookend.sdk.util.BookendUtil;
import net.calmera.bookend.sdk.util.CallbackUtil;
import net.calmera.bookend.sdk.util.FileUtil;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 書誌情報に含まれるコンテンツ識別ID(download_id)を指定し、CloudLibraryからのコンテンツダウンロードを開始します。
 */
public class BookendStartDownloadFromCloudLibrary {
    /**
     * Return codes carried by the thrown BookendException, so callers can tell these two outcomes
     * apart from generic error codes 1 and 2.
     */
    public static final int RETURN_CODE_NO_REMAINING_SHARED_DEVICE_NUM = 100;
    public static final int RETURN_CODE_CONTENT_NOT_EXIST = 101;

    /**
     * Both failures use code 2.
     */
    private static void checkParameter(StartDownloadFromCloudLibraryParam param) throws BookendException
    {
        if (param == null) throw new BookendException(2, "Parameter error: param is required.");
        if (param.download_id == null) throw new BookendException(2, "Parameter error: download_id is required");
    }

    static class HttpRequestCallbackImpl implements HttpRequestCallback {
        private CallbackInfo callbackInfo;
        private int minProgress = 0;
        private int maxProgress = 0;

        HttpRequestCallbackImpl(CallbackInfo callbackInfo) {
            this.callbackInfo = callbackInfo;
        }

        public void setProgressRange(int min, int max) {
            this.minProgress = min;
            this.maxProgress = max;
        }

        @Override
        public void onProcess(int percent, DownloadFileInfo fileInfo, String description, Object other) {
            // Maps the per-file percent linearly into [minProgress, maxProgress]; for the 2–94
            // range, 50 percent gives rate 0.92 and progress 2 + 46 = 48.
            final float rate = (maxProgress - minProgress)/100.0f;
            final int progress = (int)(minProgress + rate * percent);
            CallbackUtil.callExecuting(callbackInfo, progress, "downloading", fileInfo);
        }
    }

    /**
     * When callbackInfo is null no callback is built, and downloadToFile receives null, so the
     * transfer runs without progress reports.
     */
    private static void download(String download_id, DownloadManager.DataType type, String url, File saveFile, HttpRequestSetting httpSetting, CallbackInfo callbackInfo, int minProgress, int maxProgress) throws IOException, CancelException, HttpErrorException {
        HttpRequestCallbackImpl callback = null;
        if (callbackInfo != null) {
            callback = new HttpRequestCallbackImpl(callbackInfo);
            callback.setProgressRange(minProgress, maxProgress);
        }

        HttpRequest httpRequest = new HttpRequest();
        // The request is registered under its type and download_id while it runs; the finally
        // block removes it whether the transfer succeeds, fails or is cancelled.
        DownloadManager.getInstance().addData(type, download_id, httpRequest);

        try {
            httpRequest.sendGetRequest(url, httpSetting);
            httpRequest.downloadToFile(saveFile, 10240, callback, null);
        } finally {
            DownloadManager.getInstance().removeData(type, download_id);
        }
    }

    /**
     * Forces the stored remaining shared-device count to zero, so a later exec on this record
     * fails the pre-download check without contacting the server.
     */
    private static void updateSharedDviceNumIsZero(ContentsRecord rec)
    {
        AppSetting appSetting = AppSetting.getInstance();
        CountData count = rec.getSharedDevice();
        count.setRemainingCount(0);
        rec.setSharedDevice(count);
        ContentsTable.update(appSetting.app_context, rec);
    }

    /**
     * Reports the new device to the server and, only if the call succeeds or its error is ignored,
     * decrements the local shared-device count and clears main_view.
     */
    private static void updateLicense(ContentsRecord contents, Activity activity) throws ApiErrorException, IOException, XmlPullParserException, HttpErrorException, BookendException {
        AppSetting appSetting = AppSetting.getInstance();
        Preferences pref = Preferences.getInstance(appSetting.app_context);
        UpdateLicense.Param requestParam = new UpdateLicense.Param();
        requestParam.libraryID = pref.getLibraryID();
        requestParam.accessCode = pref.getAccessCode();
        requestParam.downloadID = contents.getDownload_id();
        requestParam.sharedDevice = true;
        try {
            UpdateLicense.exec(requestParam, appSetting.environment, appSetting.network_setting);
        } catch (ApiErrorException ex) {
            // For status 16001 the first ErrorInfo entry decides: status 3 is logged and treated
            // as success, 7 marks no devices left and throws code 100, and anything else is
            // rethrown unchanged.
            if (ex.getStatus() == 16001) {
                int status = ((ErrorInfo) ex.getError_info().get(0)).status;
                switch (status) {
                    case 3:
                        Logput.e("ignored UpdateLicense error", ex);
                        break;
                    case 7:
                        updateSharedDviceNumIsZero(contents);
                        throw new BookendException(RETURN_CODE_NO_REMAINING_SHARED_DEVICE_NUM, "UpdateLicense error: status = " + status);
                    //上記以外のstatusは エラー共通部で処理する。
                    default: throw ex;
                }
            } else if (ex.getStatus() == 16011) {
                // Status 16011 resets app data and shows the finish dialog, then aborts as a
                // cancellation.
                ApiCommon.resetAppDataAndShowFinishAppDialog(activity);
                throw BookendException.cancelException(ex);
            } else {
                throw ex;
            }
        }
        contents.decrementSharedDevice(1);
        contents.setMain_view(0);
        ContentsTable.update(appSetting.app_context, contents);
    }

    /**
     * Writes both absolute paths into the record and returns a fresh copy read back by
     * download_id, which is what updateLicense then modifies.
     */
    private static ContentsRecord saveFilePath(ContentsRecord tmpContents, File fileTmpFile, File thumbTmpFile)
    {
        AppSetting appSetting = AppSetting.getInstance();
        tmpContents.setFile_path(fileTmpFile.getAbsolutePath());
        tmpContents.setThumb_path(thumbTmpFile.getAbsolutePath());
        ContentsTable.update(appSetting.app_context, tmpContents);
        return ContentsTable.selectByDownloadID(appSetting.app_context, tmpContents.getDownload_id());
    }

    /**
     * Order matters: parameter, SDK and online checks, record lookup, optional removal of the old
     * copy, content download, thumbnail download, path save, license update, then post-download
     * processing.
     */
    public static void exec(StartDownloadFromCloudLibraryParam param) throws BookendException {
        // A null param is rejected here, before param.callback_info is read for the init callback.
        if (param == null) checkParameter(param);
        File fileTmpFile = null;
        File thumbTmpFile = null;
        try {
            AppSetting appSetting = AppSetting.getInstance();
            CallbackUtil.callPreExec(param.callback_info, "init");
            checkParameter(param);
            ApiCommon.checkInitSDK();
            ApiCommon.checkOnline();

            //コンテンツ存在チェック
            ContentsRecord rec = ContentsTable.selectByDownloadID(appSetting.app_context, param.download_id);
            if (rec == null) throw new BookendException(RETURN_CODE_CONTENT_NOT_EXIST, "Specified 'download_id' is not exist in the Cloud Library.");
            // An existing local file marks a re-download: the old copy is removed first, and both
            // the remaining-device check and updateLicense are skipped, so no shared-device count
            // is consumed.
            final boolean isAlreadyDownloaded = FileUtil.isExist(rec.getFile_path());
            if (isAlreadyDownloaded == true) {
                //既にダウンロードされている場合はいったん削除する
                ApiCommon.deleteContentFromBookshelf(param.download_id, false);
            }
            if (isAlreadyDownloaded == false) {
                CountData count = rec.getSharedDevice();
                if (count.getRemainingCount() == 0) {
                    throw new BookendException(RETURN_CODE_NO_REMAINING_SHARED_DEVICE_NUM, appSetting.app_context.getString(R.string.be_shared_device_error));
                }
            }
            HttpRequestSetting httpSetting = BookendServerRequest.createHttpRequestSetting(appSetting.network_setting);

            //S3情報取得
            CallbackUtil.callExecuting(param.callback_info, 1, "get s3 info");
            ApiCommon.getS3Info();
            int type = rec.getTypeByInt();

            //コンテンツデータ保存
            CallbackUtil.callExecuting(param.callback_info, 2, "download content");
            String fileUrl = ApiCommon.getContentDownloadURL(rec);
            fileTmpFile = BookendUtil.createNewContentFile(appSetting.app_context, type);
            // The content file owns progress 2–94 and the thumbnail 94–97, so progress keeps
            // rising across the two transfers.
            download(param.download_id, DownloadManager.DataType.CONTENT_FILE, fileUrl, fileTmpFile, httpSetting, param.callback_info, 2, 94);

            //サムネイルデータ保存
            CallbackUtil.callExecuting(param.callback_info, 94, "download thumbnail");
            String thumbUrl = ApiCommon.getThumbnailDownloadURL(rec);
            thumbTmpFile =  BookendUtil.createNewThumbnailFile(appSetting.app_context, type);
            download(param.download_id, DownloadManager.DataType.THUMBNAIL_FILE, thumbUrl, thumbTmpFile, httpSetting, param.callback_info, 94, 97);
            
            // From here the record points at the new files even if the license update that follows
            // throws.
            ContentsRecord readyContents = saveFilePath(rec, fileTmpFile, thumbTmpFile);

            if (isAlreadyDownloaded == false) {
                //UpdateLicense
                CallbackUtil.callExecuting(param.callback_info, 97, "update license");
                updateLicense(readyContents, param.activity);
            }
            
            //コンテンツ情報保存の続き（はみ出し部分）を終わらせる
            ApiCommon.processContentAfterDownload(param.download_id);
            CallbackUtil.callFinishOK(param.callback_info, "completed");

            // the downloaded files are kept on success
            fileTmpFile = null;
            thumbTmpFile = null;
        } catch (CancelException ex) {
            CallbackUtil.callFinishCancel(param.callback_info, "canceled");
            throw BookendException.cancelException(ex);
        } catch (BookendException ex) {
            CallbackUtil.callFinishError(param.callback_info, ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            CallbackUtil.callFinishError(param.callback_info, ex.getMessage());
            throw new BookendException(1, "Unknown error: " + ex.getMessage(), ex);
        } finally {
            // Runs on every failure path, deleting whichever of the two files had already been
            // created.
            if (fileTmpFile != null) {
                fileTmpFile.delete();
            }
            if (thumbTmpFile != null) {
                thumbTmpFile.delete();
            }
        }
    }
}
