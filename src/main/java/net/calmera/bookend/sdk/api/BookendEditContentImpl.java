/*
 * Removes a content from the device, either only from the local bookshelf or also from the cloud
 * library, as chosen by edit_type. exec validates the parameter, checks SDK initialization and
 * loads the ContentsRecord by download_id. It then dispatches to one of two private paths, which
 * share deleteContentFiles for the content file, thumbnail and EPUBS cache directory. The
 * bookshelf path reports the release through UpdateLicense, or queues it in the UPDT_LIC table
 * when that cannot happen, and then updates the record. The cloud path deletes on the server first
 * and then removes the content's rows from the contents, update-contents and update-license
 * tables.
 */
package net.calmera.bookend.sdk.api;

import android.app.Activity;

import java.io.File;
import java.io.IOException;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.EditContentParam;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.db.table.UpdateContentsTable;
import net.calmera.bookend.sdk.db.table.UpdateLicenseRecord;
import net.calmera.bookend.sdk.db.table.UpdateLicenseTable;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.UpdateContents;
import net.calmera.bookend.sdk.server.api.UpdateLicense;
import net.calmera.bookend.sdk.util.BookendUtil;
import net.calmera.bookend.sdk.util.FileUtil;
import net.calmera.bookend.sdk.util.NetworkUtil;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParserException;

/**
 * コンテンツ編集管理クラス実装
 * @hide
 */
public class BookendEditContentImpl {

    /**
     * 引数チェック
     */
    private static void checkParameter(EditContentParam param) throws BookendException {

        if (param == null) {
            throw new BookendException(2, "Parameter error: param is required.");
        }
        // Only edit_type 1 (bookshelf) and 2 (cloud library) pass; exec's switch has no default,
        // so this check is what guarantees that one branch runs.
        if (   param.edit_type < 1 
            || param.edit_type > 2) {
            throw new BookendException(2, "Parameter error: edit_type has invalid value: " + param.edit_type);
        }
        // Only null is rejected here; any non-null download_id goes on to the table lookup in
        // exec, which reports code 100 when nothing is found.
        if (param.download_id == null) {
            throw new BookendException(2, "Parameter error: download_id is required.");
        }
    }

    /**
     * コンテンツファイル削除
     * @throws BookendException
     */
    private static void deleteContentFiles(ContentsRecord content, boolean isDownloadCheck, boolean isDeleteThumbnail) throws BookendException {
        // AppSettingの取得
        AppSetting appSetting = AppSetting.getInstance();

        // With the download check on, an empty file path throws 101 before anything is deleted, so
        // a content that is not downloaded is reported instead of silently succeeding.
        if (isDownloadCheck) {
            if (StringUtil.isEmpty(content.getFile_path())) {
                throw new BookendException(101, "content is not downloaded.");
            }
        }

        // コンテンツファイルを削除
        // もしくは、ファイルは存在しないのだが、コンテンツレコードに情報が残っているなら、それは削除しておく
        if (StringUtil.isNotEmpty(content.getFile_path())) {
            File file = new File(content.getFile_path());
            // When checking, a recorded path whose file is gone also throws 101; without the check
            // the stale path is skipped and the thumbnail and cache cleanup still run.
            if (isDownloadCheck) {
                if (!file.exists()) {
                    throw new BookendException(101, "content is not downloaded.");
                }
            }
            if (file.exists()) {
                // FileUtil.deleteFileAndDirectory で file のディレクトリも再帰的に削除する
                FileUtil.deleteFileAndDirectory(file);
            }
        }

        // サムネイルファイルを削除
        // もしくは、ファイルは存在しないのだが、コンテンツレコードに情報が残っているなら、それは削除しておく
        // ただし、引数 isDeleteThumbnail が true の場合のみ
        if (isDeleteThumbnail) {
            // The bookshelf path passes the caller's thumbnail flag here, while the cloud path
            // always passes true.
            if (StringUtil.isNotEmpty(content.getThumb_path())) {
                File file = new File(content.getThumb_path());
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        // EPUBSキャッシュのディレクトリを削除
        File bookDir = BookendUtil.getEPUBSCacheDirPath(appSetting.app_context, content.getContents_id());
        if (bookDir.exists()) {
            // FileUtil.deleteFileAndDirectory で bookDir のディレクトリも再帰的に削除する
            FileUtil.deleteFileAndDirectory(bookDir);
        }
    }

    /**
     * コンテンツ編集 - 本棚からコンテンツを削除
     * @param content コンテンツレコード
     * @param isDeleteThumbname 画像ファイルの削除実行判定
     * @param activity コンテキスト(Activity)
     * @throws BookendException
     * @throws XmlPullParserException
     * @throws ApiErrorException
     * @throws HttpErrorException
     */
    private static void deleteContentFromBookshelf(ContentsRecord content, boolean isDeleteThumbname, Activity activity) 
            throws BookendException, XmlPullParserException, ApiErrorException, HttpErrorException {

        AppSetting appSetting = AppSetting.getInstance();
        Preferences prefs = Preferences.getInstance(appSetting.app_context);

        // コンテンツファイルやサムネイル画像などを削除
        // ダウンロードチェックあり
        deleteContentFiles(content, true, isDeleteThumbname);

        // コンテンツのデータを更新(削除)
        boolean isNetworkConnected = NetworkUtil.isConnected(appSetting.app_context);
        // Local files are already deleted at this point; only a successful call, status 16001, an
        // IOException or no network lets control reach the record update at the end.
        if (isNetworkConnected) {
            // ネットーワークに接続されているのでライセンスを更新する
            UpdateLicense.Param upLicParam = new UpdateLicense.Param();
            // The request names the library by the stored library ID and access code and the item
            // by its download ID; sharedDevice is always sent as false.
            upLicParam.libraryID  = prefs.getLibraryID();
            upLicParam.accessCode = prefs.getAccessCode();
            upLicParam.downloadID = content.getDownload_id();
            upLicParam.sharedDevice = false;
            try {
                UpdateLicense.exec(upLicParam, appSetting.environment, appSetting.network_setting);
            }
            catch (ApiErrorException e) {
                // Status 16001 is only logged: the record update still runs, and no queue entry is
                // written because isNetworkConnected stays true.
                if (e.getStatus() == 16001) {
                    // ログだけ出しておく
                    Logput.e("ignored UpdateLicense error", e);
                }
                else if (e.getStatus() == 16011) {
                    // 全設定をクリアするとともにダイアログ表示してアプリ終了とする
                    ApiCommon.resetAppDataAndShowFinishAppDialog(activity);
                    // After the reset and the finish dialog, the cancel exception (code 5,
                    // wrapping e) passes unchanged through exec's BookendException catch, so the
                    // record is not updated.
                    throw BookendException.cancelException(e);
                }
                else {
                    // Any other API status propagates, and exec wraps it as code 1 with the API
                    // message.
                    throw e;
                }
            }
            catch (IOException e) {
                // 接続できないときと同じくUPDT_LICテーブルに登録しておく
                Logput.e("UpdateLicense", e);
                // Clearing the flag sends a transport failure into the offline branch below, so
                // the release is queued instead of dropped.
                isNetworkConnected = false;  // UPDT_LICテーブルに登録しておくためにbooleanをfalseに変える
            }
        }
        if (!isNetworkConnected) {
            // ネットーワークに接続できていないので、UPDT_LICテーブルに登録しておく
            UpdateLicenseRecord upSDLicRecord = UpdateLicenseRecord.createDeleteContentFromBookshelf(content.getDownload_id());
            UpdateLicenseTable.insertOrUpdate(appSetting.app_context, upSDLicRecord);
        }

        // コンテンツテーブルのデータを更新(コンテンツファイルと、オプションとしてサムネイル画像を削除)
        content.setFile_path(null);
        if (isDeleteThumbname) {
            content.setThumb_path(null);
        }
        // 以下も更新しておくべき
        content.setEncryption_key(null);
        content.setMain_view(1);
        content.incrementSharedDevice(1);

        ContentsTable.update(appSetting.app_context, content);
    }

    /**
     * コンテンツ編集 - クラウドライブラリからコンテンツを削除
     * @param content コンテンツレコード
     * @throws IOException
     * @throws ApiErrorException
     * @throws XmlPullParserException
     * @throws HttpErrorException
     * @throws BookendException
     */
    private static void deleteContentFromCloudLibrary(ContentsRecord content) 
            throws IOException, ApiErrorException, XmlPullParserException, HttpErrorException, BookendException {
        AppSetting appSetting = AppSetting.getInstance();
        Preferences prefs = Preferences.getInstance(appSetting.app_context);

        // クラウドサーバー側のコンテンツを削除して、クラウドサーバー側のコンテンツ一覧から削除する
        UpdateContents.Param upContParam = new UpdateContents.Param();
        // The server delete runs first, so if it throws, no local file or row has been touched
        // yet; lastModify is sent along with delete=true.
        upContParam.libraryID = prefs.getLibraryID();
        upContParam.accessCode = prefs.getAccessCode();
        upContParam.downloadID = content.getDownload_id();
        upContParam.delete = true;
        upContParam.lastModify = content.getLast_modify();
        UpdateContents.exec(upContParam, appSetting.environment, appSetting.network_setting);

        // コンテンツファイルやサムネイル画像などを削除
        deleteContentFiles(content, false, true);  // ダウンロードチェックなし、サムネイル画像削除あり
        // コンテンツテーブルからそのデータを削除
        ContentsTable.deleteByDownloadID(appSetting.app_context, content.getDownload_id());
        // アップデートコンテンツテーブルのデータも削除
        UpdateContentsTable.deleteByDownloadID(appSetting.app_context, content.getDownload_id());
        // アップデートライセンステーブルのデータも削除
        UpdateLicenseTable.deleteByDownloadID(appSetting.app_context, content.getDownload_id());
    }

    /**
     * コンテンツ編集を行う
     * @param param コンテンツ編集パラメータ
     * @throws BookendException ライブラリエラー
     */
    public static void exec(EditContentParam param) throws BookendException {

        // Any BookendException is rethrown with its code (2, 100, 101, 5 and so on); every other
        // exception, including ApiErrorException, IOException and XmlPullParserException from the
        // server calls, becomes code 1 with Unknown error: and its message.
        try {
            // ライブラリ関連コンテキスト
            AppSetting appSetting = AppSetting.getInstance();

            // 引数チェック
            checkParameter(param);

            // SDK初期化済みチェック
            ApiCommon.checkInitSDK();

            // コンテンツ取得
            ContentsRecord content = ContentsTable.selectByDownloadID(appSetting.app_context, param.download_id);
            // An unknown download ID gives code 100 before either delete path runs.
            if (content == null) {
                throw new BookendException(100, "content not found.");
            }

            // edit_typeに従って処理を振り分け
            switch (param.edit_type) {
            // delete_thumbname and activity are read only by this branch; the activity is needed
            // for the finish-app dialog on status 16011.
            case 1:
                // 本棚からコンテンツを削除
                deleteContentFromBookshelf(content, param.delete_thumbname, param.activity);
                break;
            case 2:
                // クラウドライブラリからコンテンツを削除
                deleteContentFromCloudLibrary(content);
                break;
            }

        }
        catch (BookendException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new BookendException(1, "Unknown error: " + ex.getMessage(), ex);
        }
    }
}
