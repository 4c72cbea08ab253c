/*
 * Looks up one content in the local ContentsTable by download ID and returns it converted by
 * ApiCommon.getContentInfoFromContentsRecord, with no network call.
 */
package net.calmera.bookend.sdk.api;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.param.GetContentParam;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;

/**
 * コンテンツ情報取得管理クラス
 * @hide
 */
public class BookendGetContentImpl {


    /**
     * DLコンテンツ情報の取得
     * @param param コンテンツ情報取得パラメータ
     * @return コンテンツ情報
     * @throws BookendException ライブラリエラー
     */
    public static ContentInfo exec(GetContentParam param) throws BookendException {
        try {
            // ライブラリ関連コンテキスト
            AppSetting appSetting = AppSetting.getInstance();

            // 引数チェック
            checkParameter(param);
            
            // SDK初期化済みチェック
            ApiCommon.checkInitSDK();

            // コンテンツレコードを取得
            ContentsRecord content = ContentsTable.selectByDownloadID(appSetting.app_context, param.download_id);
            // An unknown download ID gives code 100; any other failure during the lookup or the
            // conversion becomes code 1 through the generic catch.
            if (content == null) {
                throw new BookendException(100, "content not found");
            }

            return ApiCommon.getContentInfoFromContentsRecord(content);
        }
        catch (BookendException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new BookendException(1, "Unknown error: " + ex.getMessage(), ex);
        }
    }

    /**
     * 引数チェック
     * @param param コンテンツ情報取得パラメータ
     * @throws BookendException 引数例外
     */
    static void checkParameter(GetContentParam param) throws BookendException {

        if (param == null) {
            throw new BookendException(2, "Parameter error: param is required.");
        }
        // type must be exactly 1, the only kind of lookup handled, and download_id must be
        // non-null.
        if (param.type != 1) {
            throw new BookendException(2, "Parameter error: invalid type value.");
        }
        if (param.download_id == null) {
            throw new BookendException(2, "Parameter error: download_id is required.");
        }
    }

}
