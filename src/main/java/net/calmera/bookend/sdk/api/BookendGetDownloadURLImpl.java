/*
 * Builds the content and thumbnail download URLs for one locally stored content. exec validates
 * the parameter, checks SDK initialization and makes sure the S3 information is loaded. It then
 * reads the ContentsRecord by download ID, hands it to ApiCommon's two URL builders and returns
 * both URLs in a DownloadURLInfo.
 */
package net.calmera.bookend.sdk.api;

import java.io.IOException;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.DownloadURLInfo;
import net.calmera.bookend.sdk.api.param.GetDownloadURLParam;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.server.api.ApiErrorException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * ダウンロードURL取得(クラス)
 * @hide
 */
public class BookendGetDownloadURLImpl {

	/**
	 * ダウンロードURL取得実行
	 * @param param ダウンロードURL取得パラメータ
	 * @return ダウンロードURL取得結果
	 * @throws BookendException
	 */
	public static DownloadURLInfo exec(GetDownloadURLParam param) throws BookendException {

		try {
			// 引数チェック
			checkParameter(param);

			// SDK初期化済みチェック
	        ApiCommon.checkInitSDK();

	        // S3関連情報取得処理
	        getS3Info();

            // コンテンツレコードの取得
            AppSetting appSetting = AppSetting.getInstance();
            ContentsRecord contentRecord = ContentsTable.selectByDownloadID(appSetting.app_context, param.download_id);

            DownloadURLInfo downloadURLInfo = new DownloadURLInfo();
            // コンテンツのダウンロードURL生成
            downloadURLInfo.content_url = ApiCommon.getContentDownloadURL(contentRecord);
            // サムネイル画像のダウンロードURL生成
            downloadURLInfo.thumb_url = ApiCommon.getThumbnailDownloadURL(contentRecord);

            return downloadURLInfo;
		}
		catch(BookendException ex) {
			throw ex;
		}
		catch(Exception ex) {
			throw new BookendException(1, "Unknown error: " + ex.getMessage(), ex);
		}
	}

	/**
	 * 引数チェック
	 * @param param ダウンロードURL取得パラメータ
	 * @throws BookendException 引数例外
	 */
	static void checkParameter(GetDownloadURLParam param) throws BookendException {
		// Only a null param and a null download_id are rejected, both with code 2.
		if (param == null) {
			throw new BookendException(2, "Parameter error: param is required.");
		}
		if (param.download_id == null) {
			throw new BookendException(2, "Parameter error: download_id is required.");
		}
	}

	/**
	 * S3関連情報取得処理
	 * @throws BookendException
	 * @throws ApiErrorException
	 * @throws XmlPullParserException
	 */
    static void getS3Info() throws BookendException, XmlPullParserException, ApiErrorException {
        // S3 information is fetched from the server only when ApiCommon does not already hold it,
        // so later calls skip the request once it is loaded.
        if (!ApiCommon.hasS3Info()) {
            try {
                ApiCommon.getS3Info();
            }
            catch (HttpErrorException ex) {
                // HTTP and I/O failures during the fetch become code 4 with an empty message and
                // the original cause; XML and API errors propagate, and exec turns them into code
                // 1.
                throw new BookendException(4, "", ex);
            }
            catch (IOException ex) {
                throw new BookendException(4, "", ex);
            }
        }
    }
}
