/*
 * Starts a streaming download for a content record already stored in the local database, found by
 * download ID. exec checks the parameters, SDK state and network, confirms the record's type
 * counts as streaming, and makes sure the record has license data, refreshing it from the server
 * when the owner password is empty. It then reads the download URL from the record's link file and
 * posts the actual download to the activity's main looper. Failures before the post go to the
 * error callback and are also thrown as BookendException.
 */
package net.calmera.bookend.sdk.api;

import android.os.Handler;

import java.io.File;
import java.io.IOException;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.StartDownloadMCSParam;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.file.LinkFile;
import net.calmera.bookend.sdk.file.LinkFileData;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.morisawa.MCComicViewerUtil;
import net.calmera.bookend.sdk.morisawa.MCMagazineViewerUtil;
import net.calmera.bookend.sdk.morisawa.MCUtil;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.util.CallbackUtil;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookend.sdk.util.Util;

import org.xmlpull.v1.XmlPullParserException;

/**
 * ストリーミングコンテンツダウンロードAPIの実装.
 */
public class BookendStartDownloadMCSImpl {

    public static void exec(StartDownloadMCSParam param) throws BookendException {
        // A null param makes checkParameter throw its parameter error here, before the try block,
        // so the error callbacks below are never reached through a null param.
        if (param == null) checkParameter(param);
        try {
            AppSetting setting = AppSetting.getInstance();

            //コールバックの実行.
            CallbackUtil.callPreExec(param.callback_info, "init");

            //パラメーターの確認.
            checkParameter(param);

            //SDKの初期化状態チェック.
            ApiCommon.checkInitSDK();

            //オンラインチェック.
            ApiCommon.checkOnline();

            //コンテンツ情報を取得.
            ContentsRecord content_info = ContentsTable.selectByDownloadID(setting.app_context, param.download_id);
            // A download ID with no stored record ends with code 100, after the catch below has
            // made the error callback.
            if(content_info == null) {
                throw new BookendException(100,
                        "content not found in DB.");
            }

            //コンテンツチェック.
            int contentType = content_info.getTypeByInt();
            // Only types that MCUtil counts as streaming go on. getContentURL acts on 22 to 25 and
            // throws for any other value, and the generic catch wraps that as code 1.
            if(!MCUtil.isStreamingContent(contentType)) {
                String message = "content is not streaming type.";
                throw new BookendException(101, message);
            }

            //ライセンス取得.
            ContentsRecord license_info = getLicense(content_info);

            //URL取得.
            String contentURL = getContentURL(contentType, license_info);

            //ダウンロード開始.
            Handler handler = new Handler(param.activity.getMainLooper());
            // The download starts later on the main looper, so exec returns before it runs. Errors
            // inside the runnable are printed and reported through callFinishError.
            handler.post(new Runnable() {
                public void run() {
                    try {
                        // Types 22 and 23 go to the magazine viewer utility, and 24 and 25 go to
                        // the comic viewer singleton. Each is initialized with the activity before
                        // downloadContent. Other types match no case, but getContentURL has
                        // already thrown for them before this runs.
                        switch(contentType) {
                            case 22 : {
                                MCMagazineViewerUtil.initialize(param.activity);
                                MCMagazineViewerUtil.downloadContent(
                                        contentURL, param.download_id, false, param.callback_info);
                                break;
                            }
                            case 23 : {
                                MCMagazineViewerUtil.initialize(param.activity);
                                MCMagazineViewerUtil.downloadContent(
                                        contentURL, param.download_id, false, param.callback_info);
                                break;
                            }
                            case 24 : {
                                MCComicViewerUtil.getInstance().initialize(param.activity);
                                MCComicViewerUtil.getInstance().downloadContent(
                                        contentURL, param.download_id, false, param.callback_info);
                                break;
                            }
                            case 25 : {
                                MCComicViewerUtil.getInstance().initialize(param.activity);
                                MCComicViewerUtil.getInstance().downloadContent(
                                        contentURL, param.download_id, false, param.callback_info);
                                break;
                            }
                        }
                    } catch(Throwable e) {
                        e.printStackTrace();
                        try {
                            CallbackUtil.callFinishError(param.callback_info, e.getMessage());
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch(BookendException e) {
            //エラー時のコールバック実行.
            CallbackUtil.callFinishError(param.callback_info, e.getMessage());
            // The callback has already received the message, and the same exception still reaches
            // the caller, so both see each failure.
            throw e;
        } catch(Exception e) {
            //エラー時のコールバック実行.
            CallbackUtil.callFinishError(param.callback_info, e.getMessage());

            //その他の例外.
            String message = "Unknown error: " + e.getMessage();
            // Any other exception, including the IllegalArgumentException from getContentURL,
            // becomes code 1 with its message prefixed. For example, a message "timeout" turns
            // into "Unknown error: timeout".
            throw new BookendException(1, message, e);
        }
    }

    /**
     * パラメーターの確認を行う.
     * @param param パラメーター情報.
     * @throws BookendException エラー発生時.
     */
    private static void checkParameter(StartDownloadMCSParam param) throws BookendException {
        // Checks run in order, stop at the first failure and use code 2. download_id is needed for
        // the database lookup, and activity is needed for the main looper and for viewer
        // initialization.
        if(param == null) {
            String message = "Parameter error: param is required.";
            throw new BookendException(2, message);
        }

        if(param.download_id == null) {
            String message = "Parameter error: download_id is required";
            throw new BookendException(2, message);
        }

        if(param.activity == null) {
            String message = "Parameter error: activity is required";
            throw new BookendException(2, message);
        }
    }

    /**
     * ライセンス情報を取得.
     * @param content_info DBのコンテンツ情報.
     * @throws ApiErrorException API実行時に発生したエラーの情報を格納.
     * @throws IOException API実行時にIOエラーが発生.
     * @throws XmlPullParserException API実行時に解析エラーが発生.
     * @throws HttpErrorException HTTP通信実行時にエラーが発生.
     */
    private static ContentsRecord getLicense(ContentsRecord content_info)
            throws ApiErrorException, IOException,
            XmlPullParserException, HttpErrorException {

        // A non-empty owner password counts as license data already present, and the same record
        // is returned with no server call. Otherwise the license is refreshed through ApiCommon
        // and the record is read again by the same download ID, so the caller gets the updated
        // row.
        AppSetting setting = AppSetting.getInstance();

        //DBのライセンス情報を取得.
        if(StringUtil.isNotEmpty(content_info.getOwner_password())){
            //DBのライセンス情報を使用.
            return content_info;
        }

        //ライセンス情報の再取得.
        ApiCommon.updateToLatestLicense(content_info.getDownload_id(), null);

        //ライセンス情報を再度取得.
        return ContentsTable.selectByDownloadID(setting.app_context, content_info.getDownload_id());
    }

    /**
     * コンテンツダウンロード用のURLを取得する.
     * @param contentType コンテンツタイプ.
     * @param license_info ライセンス情報.
     * @return URL.
     * @throws Exception エラー発生時.
     */
    private static String getContentURL(int contentType, ContentsRecord license_info) throws Exception {

        // Types 22 and 24 read the link file directly. Types 23 and 25 decode the owner password
        // from base16 into a key and read the file through decryption. Both paths return the URL
        // held in the link file.
        switch(contentType) {
            case 22 :
            case 24 : {
                //暗号化なし.
                LinkFileData linkFile = LinkFile.getFileData(new File(license_info.getFile_path()));
                return linkFile.get_url();
            }
            case 23 :
            case 25 : {
                //復号鍵を取得.
                byte[] publicKey = Util.base16dec(license_info.getOwner_password(), 16);

                //暗号ファイルで読み込み.
                LinkFileData linkFile = LinkFile.getFileDataWithDecrypt(new File(license_info.getFile_path()), publicKey);
                return linkFile.get_url();
            }
        }

        //ここにきてはいけない.
        throw new IllegalArgumentException("invalid content type: "+contentType);
    }
}
