/*
 * Brings the local content database in line with a remote library. It first sends locally queued
 * changes, then pages through the server's content list, then fetches labels and sales, and
 * reports progress through the callback as it goes. exec drives this sequence. getContents holds
 * one ContentsDB transaction across every page and sends each item to the insert, update, license
 * or sales handlers, which all reach the tables through the shared AppSetting context. Content
 * that must leave the bookshelf is collected in a list during the transaction and removed only
 * after it commits. The server's sync timestamp is saved last, so a failed run leaves the previous
 * timestamp for the next sync.
 */
package net.calmera.bookend.sdk.api;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import net.calmera.bookend.sdk.InvalidContentTypeException;
import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.SyncDataInfo;
import net.calmera.bookend.sdk.api.param.DownloadThumbnailParam;
import net.calmera.bookend.sdk.api.param.SyncWithCloudLibraryParam;
import net.calmera.bookend.sdk.db.ContentsDB;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.db.table.LabelRecord;
import net.calmera.bookend.sdk.db.table.LabelTable;
import net.calmera.bookend.sdk.db.table.RefContentsLabelTable;
import net.calmera.bookend.sdk.db.table.SalesRecord;
import net.calmera.bookend.sdk.db.table.SalesTable;
import net.calmera.bookend.sdk.db.table.UpdateContentsRecord;
import net.calmera.bookend.sdk.db.table.UpdateContentsTable;
import net.calmera.bookend.sdk.db.table.UpdateLicenseRecord;
import net.calmera.bookend.sdk.db.table.UpdateLicenseTable;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.GetContents;
import net.calmera.bookend.sdk.server.api.GetLabel;
import net.calmera.bookend.sdk.server.api.GetSales;
import net.calmera.bookend.sdk.server.api.UpdateContents;
import net.calmera.bookend.sdk.server.api.UpdateLicense;
import net.calmera.bookend.sdk.server.api.data.Sales;
import net.calmera.bookend.sdk.util.CallbackUtil;
import net.calmera.bookend.sdk.util.DateUtil;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Every member is static, so DATA_MAX and RETURN_CODE_UPDATING_CLOUD_LIBRARY are process-wide
 * values shared by every call to exec.
 */
public class BookendSyncWithCloudLibraryImpl {

	/**
	 * Page size sent as dataMax on each content-list request. Because it is static, setDataMax
	 * changes it for every later sync in the process.
	 */
	private static int DATA_MAX = 50;

	/**
	 * 1回の要求での最大取得件数を設定します。
	 * @param dataMax 最大取得件数
	 */
	public static void setDataMax(int dataMax) {
		// No range check is made, and the value goes to the server unchanged.
		DATA_MAX = dataMax;
	}

	/**
	 * Rejects only a null param, with code 2. Fields such as callback_info are not checked.
	 */
	private static void checkParameter(SyncWithCloudLibraryParam param)
			throws BookendException {
		if (param == null) {
			throw new BookendException(2, "Parameter error: param is required.");
		}
	}

	/**
	 * Routes a new-list item by its download ID. An existing local row is merged field by field;
	 * otherwise a fresh row is inserted.
	 */
	private static void processContentsNew(GetContents.ContentsNew in_content,
			ArrayList<String> listDeleteContent) throws BookendException, XmlPullParserException, ApiErrorException, HttpErrorException {
		AppSetting app_setting = AppSetting.getInstance();

		ContentsRecord record = ContentsTable.selectByDownloadID(
				app_setting.app_context, in_content.downloadID);
		if (record != null) {
			processContentsNew_Update(record, in_content, listDeleteContent);
		} else {
			processContentsNew_New(in_content);
		}
	}

	/**
	 * Builds a complete row from the server item and inserts it. The local file path, encryption
	 * key, thumbnail path and owner password start as null. The owner password and expiry can
	 * later be set by processLicense when a license for this download ID arrives.
	 */
	private static void processContentsNew_New(GetContents.ContentsNew in_content) {
		AppSetting app_setting = AppSetting.getInstance();

		ContentsRecord record = new ContentsRecord();
		record.setContents_id(in_content.contentsID);
		record.setDownload_id(in_content.downloadID);
		record.setTitle(in_content.title);
		record.setAuthor(in_content.author);
		record.setKeywords(in_content.keywords);
		record.setDistributor_name(in_content.distributorName);
		record.setDistributor_url(in_content.distributorURL);
		record.setFile_path(null);
		record.setEncryption_key(null);
		record.setContents_dl_url(in_content.contentsURL);
		record.setThumb_path(null);
		record.setThumb_dl_url(in_content.thumbURL);
		record.setDownload_date(in_content.downloadDate);
		record.setLast_access_date(in_content.lastAccessDate);

		// 有効期限なしとして扱う
		record.setExpiry_date("9999-12-31 23:59:59");

		record.setInvalid_platform(null);
		// Skipped when the server omits the size, so the record keeps its default.
		if (in_content.fileSize != null) {
			record.setFileSize(String.valueOf(in_content.fileSize));
		}
		record.setOriginal_file_name(in_content.originalFileName);
		record.setPage_count(in_content.pageCount);
		record.setLast_modify(in_content.lastModify);

		// Label and sales links are written before the contents row is inserted. They are keyed by
		// download ID rather than by the row.
		if (in_content.labelID != null) {
			ApiCommon.updateLabelIDRef(in_content.downloadID, in_content.labelID);
		}

		if (in_content.salesIDList != null) {
			ApiCommon.updateSalesIDRef(in_content.downloadID, in_content.salesIDList);
		}

		record.setType(String.valueOf(in_content.fileType));
		record.setOwner_password(null);
		record.setCrc32(in_content.crc32);
		record.setMain_view(1);
		record.setDeleteFlag(Boolean.FALSE);
		record.setViewerType(in_content.viewerType);
		if(in_content.annotation != null) {
			record.setAnnotation(in_content.annotation);
		}
		record.setTitle_kana(in_content.title_kana);
		record.setAuthor_kana(in_content.author_kana);
		record.setParam1(in_content.param_1);
		record.setParam2(in_content.param_2);
		record.setParam3(in_content.param_3);
		record.setParam4(in_content.param_4);
		record.setParam5(in_content.param_5);
		record.setLoggingTag(in_content.loggingTag);

		// Runs while getContents holds the ContentsDB transaction open.
		ContentsTable.insert(app_setting.app_context, record);
		// ナビゲート
		ApiCommon.updateNavigateInfo(in_content.downloadID, in_content.navigateURL, in_content.navigateMessage);
	}

	/**
	 * Merges a new-list item into an existing row. Only fields the server sent as non-null
	 * overwrite local values, so an omitted field keeps its stored value. The delete flag is
	 * cleared unconditionally.
	 */
	private static void processContentsNew_Update(ContentsRecord record, GetContents.ContentsNew in_content,
			ArrayList<String> listDeleteContent) throws BookendException, XmlPullParserException, ApiErrorException, HttpErrorException {
		AppSetting app_setting = AppSetting.getInstance();

		// When the server reports a different contents ID for the same download ID, the download
		// ID is queued. The row is still updated below with the new ID, and bookshelf removal runs
		// only after the transaction commits. A null or empty incoming ID never triggers this.
		if((StringUtil.isNotEmpty(in_content.contentsID)) && (!record.getContents_id().equalsIgnoreCase(in_content.contentsID))) {
			// contents_idが異なる場合、コンテント自体の引越しとなり、古いコンテントを削除する
			listDeleteContent.add(in_content.downloadID);
		}
		record.setDeleteFlag(false);

		if (in_content.downloadID != null)				record.setDownload_id(in_content.downloadID);
		if (in_content.contentsID != null)				record.setContents_id(in_content.contentsID);

		//コンテントタイプが変更されている場合を考慮
		if (in_content.fileType != null)				record.setType(String.valueOf(in_content.fileType));

		if (in_content.title != null)					record.setTitle(in_content.title);
		if (in_content.author != null)					record.setAuthor(in_content.author);
		if (in_content.keywords != null)				record.setKeywords(in_content.keywords);
		if (in_content.distributorName != null)			record.setDistributor_name(in_content.distributorName);
		if (in_content.distributorURL != null)			record.setDistributor_url(in_content.distributorURL);
		if (in_content.fileSize != null)				record.setFileSize(String.valueOf(in_content.fileSize));
		if (in_content.crc32 != null)					record.setCrc32(in_content.crc32);
		if (in_content.originalFileName != null)		record.setOriginal_file_name(in_content.originalFileName);
		if (in_content.pageCount != null)				record.setPage_count(in_content.pageCount);
		if (in_content.downloadDate != null)			record.setDownload_date(in_content.downloadDate);
		if (in_content.lastAccessDate != null)			record.setLast_access_date(in_content.lastAccessDate);
		if (in_content.lastModify != null)				record.setLast_modify(in_content.lastModify);

		// Label and sales links are replaced only when the server sends them. Navigation info is
		// written every time, even when both of its values are null.
		if (in_content.labelID != null) {
			ApiCommon.updateLabelIDRef(record.getDownload_id(), in_content.labelID);
		}
		// ナビゲート
		ApiCommon.updateNavigateInfo(record.getDownload_id(), in_content.navigateURL, in_content.navigateMessage);

		if (in_content.salesIDList != null) {
			ApiCommon.updateSalesIDRef(record.getDownload_id(), in_content.salesIDList);
		}

		if (in_content.contentsURL != null)				record.setContents_dl_url(in_content.contentsURL);
		if (in_content.thumbURL != null)				record.setThumb_dl_url(in_content.thumbURL);

		if (in_content.viewerType != null) 				record.setViewerType(in_content.viewerType);
		if (in_content.annotation != null)				record.setAnnotation(in_content.annotation);
		if (in_content.title_kana != null)				record.setTitle_kana(in_content.title_kana);
		if (in_content.author_kana != null)				record.setAuthor_kana(in_content.author_kana);

		if (in_content.param_1 != null) 				record.setParam1(in_content.param_1);
		if (in_content.param_2 != null)					record.setParam2(in_content.param_2);
		if (in_content.param_3 != null)					record.setParam3(in_content.param_3);
		if (in_content.param_4 != null)					record.setParam4(in_content.param_4);
		if (in_content.param_5 != null)					record.setParam5(in_content.param_5);

		if (in_content.loggingTag != null)				record.setLoggingTag(in_content.loggingTag);

		// The merged row is written back. This path does not refresh the thumbnail, unlike the
		// update-list path.
		ContentsTable.update(app_setting.app_context, record);
	}

	/**
	 * Applies an update-list item. A row that is missing locally is either restored or ignored. An
	 * existing row is merged with non-null fields only, its delete flag is taken from the server,
	 * and it is saved and its thumbnail re-downloaded. File size, CRC, page count, original file
	 * name and download date are not touched on this path.
	 */
	private static void processContentsUpdate(GetContents.ContentsUpdate in_content, ArrayList<String> listDeleteContent)
			throws BookendException, XmlPullParserException, ApiErrorException, HttpErrorException, IOException, InvalidContentTypeException {
		AppSetting app_setting = AppSetting.getInstance();

		ContentsRecord record = ContentsTable.selectByDownloadID(app_setting.app_context, in_content.downloadID);
		if (record == null) {
			// ローカルに存在せず、deleteFlag=0の場合はコンテントを復元する
			if (in_content.deleteFlag != null && in_content.deleteFlag == false) {
				// A null or true flag for an unknown row leaves nothing to do, and the item is
				// dropped.
				ApiCommon.restoreContents(in_content.downloadID, in_content.contentsID);
			}
			// A restored content is not merged with this item's other fields here.
			return;
		}
		// Same contents-ID move check as in processContentsNew_Update.
		if((StringUtil.isNotEmpty(in_content.contentsID)) && (!record.getContents_id().equalsIgnoreCase(in_content.contentsID))) {
			// contents_idが異なる場合、コンテント自体の引越しとなり、古いコンテントを削除する
			listDeleteContent.add(in_content.downloadID);
		}

		if (in_content.contentsID != null)				record.setContents_id(in_content.contentsID);

		//コンテントタイプが変更されている場合を考慮
		if (in_content.fileType != null)				record.setType(String.valueOf(in_content.fileType));

		if (in_content.title != null)					record.setTitle(in_content.title);
		if (in_content.author != null)					record.setAuthor(in_content.author);
		if (in_content.keywords != null)				record.setKeywords(in_content.keywords);
		if (in_content.distributorName != null)			record.setDistributor_name(in_content.distributorName);
		if (in_content.distributorURL != null)			record.setDistributor_url(in_content.distributorURL);
		if (in_content.contentsURL != null)				record.setContents_dl_url(in_content.contentsURL);
		if (in_content.thumbURL != null)				record.setThumb_dl_url(in_content.thumbURL);
		if (in_content.lastAccessDate != null)			record.setLast_access_date(in_content.lastAccessDate);
		if (in_content.lastModify != null)				record.setLast_modify(in_content.lastModify);

		if (in_content.labelID != null) {
			ApiCommon.updateLabelIDRef(record.getDownload_id(), in_content.labelID);
		}
		// ナビゲート
		ApiCommon.updateNavigateInfo(record.getDownload_id(), in_content.navigateURL, in_content.navigateMessage);

		if (in_content.salesIDList != null) {
			ApiCommon.updateSalesIDRef(record.getDownload_id(), in_content.salesIDList);
		}

		// 削除フラグを反映し、削除指定の場合は本棚からの削除対象とする
		if (in_content.deleteFlag != null) {
			// A false flag clears a local deletion mark. A null flag leaves it unchanged.
			record.setDeleteFlag(in_content.deleteFlag);
			if (in_content.deleteFlag == true) {
				// If the contents ID also changed above, the download ID is now in the list twice,
				// and deleteContentFromBookshelf is called once per entry after commit.
				listDeleteContent.add(in_content.downloadID);
			}
		}

		if (in_content.viewerType != null) 				record.setViewerType(in_content.viewerType);
		if (in_content.annotation != null)				record.setAnnotation(in_content.annotation);
		if (in_content.title_kana != null)				record.setTitle_kana(in_content.title_kana);
		if (in_content.author_kana != null)				record.setAuthor_kana(in_content.author_kana);

		if (in_content.param_1 != null) 				record.setParam1(in_content.param_1);
		if (in_content.param_2 != null)					record.setParam2(in_content.param_2);
		if (in_content.param_3 != null)					record.setParam3(in_content.param_3);
		if (in_content.param_4 != null)					record.setParam4(in_content.param_4);
		if (in_content.param_5 != null)					record.setParam5(in_content.param_5);

		if (in_content.loggingTag != null)				record.setLoggingTag(in_content.loggingTag);

		// The row is saved even when it was just queued for deletion, because the removal itself
		// runs after commit.
		ContentsTable.update(app_setting.app_context, record);
		//サムネルイメージの再取得
		updateThumbnail(in_content.downloadID);
	}

	/**
	 * Forces a thumbnail re-download for one download ID and overwrites any existing image. A
	 * BookendException is logged and swallowed, so one failed thumbnail does not abort the sync.
	 * It runs while the contents transaction is still open.
	 */
	private static void updateThumbnail(String download_id) {
		try {
			DownloadThumbnailParam param = new DownloadThumbnailParam();
			param.download_id = download_id;
			param.overwrite = 1;	//既存のサムネイルを上書きする
			Bookend.DownloadThumbnail(param);
		} catch (BookendException e) {
			Logput.e("updateThumbnail", e);
		}
	}


	/**
	 * Copies the license fields the server sent onto the matching row. Licenses in a page are
	 * handled after that page's new and update lists, so a license for content added in the same
	 * page or an earlier one finds its row. A license whose download ID has no row is dropped.
	 */
	private static void processLicense(GetContents.License in_license) {
		AppSetting app_setting = AppSetting.getInstance();

		ContentsRecord record = ContentsTable.selectByDownloadID(
				app_setting.app_context, in_license.downloadID);
		if (record == null) {
			// 対象のコンテントが存在しない場合は何もしない
			return;
		}

		if(in_license.key != null) 						record.setOwner_password(in_license.key);
		if(in_license.sharedDevice != null) 			record.setSharedDevice(in_license.sharedDevice);
		if(in_license.browse != null) 					record.setBrowse(in_license.browse);
		if(in_license.print != null) 					record.setPrint(in_license.print);
		if(in_license.invalidPlatform != null) 			record.setInvalid_platform(in_license.invalidPlatform);
		// Replaces the far-future default expiry given to rows inserted by processContentsNew_New.
		if(in_license.expiryDate != null)				record.setExpiry_date(in_license.expiryDate);

		ContentsTable.update(app_setting.app_context, record);
	}

	/**
	 * A label with deleteFlag true is removed, together with the content links carrying its label
	 * ID. A null or false flag upserts a label record built from the non-null fields.
	 */
	private static void processLabel(GetLabel.Label in_label) {
		AppSetting app_setting = AppSetting.getInstance();

		if (in_label.deleteFlag != null && in_label.deleteFlag) {
			LabelTable.deleteByLabelID(
					app_setting.app_context, in_label.labelID);
			RefContentsLabelTable.deleteByLabelID(
					app_setting.app_context, in_label.labelID);
		} else {
			LabelRecord labelRecord = new LabelRecord();
			if(in_label.labelID != null) 				labelRecord.setLabelID(in_label.labelID);
			if(in_label.name != null) 					labelRecord.setName(in_label.name);
			// When set here, the flag is always false, because a true flag took the delete branch.
			if(in_label.deleteFlag != null)				labelRecord.setDeleteFlag(in_label.deleteFlag);
			if(in_label.lastModify != null) 			labelRecord.setLastModify(in_label.lastModify);

			// Reached from getLabel after the contents transaction has ended, so label writes are
			// not part of it.
			LabelTable.insertOrUpdate(app_setting.app_context, labelRecord);
		}
	}

	// クラウドライブラリのセールスＩＤリストの処理
	private static void processSales(Sales in_sales) {
		// Deletes or upserts one sales entry by sales ID. It is reached from each content-list
		// page, inside the contents transaction, and later from getSales. Deleting an entry does
		// not touch the sales links written by updateSalesIDRef.
		AppSetting app_setting = AppSetting.getInstance();

		// セールス削除の場合
		if (in_sales.deleteFlag != null && in_sales.deleteFlag) {
			SalesTable.deleteBySalesID(
					app_setting.app_context, in_sales.salesID);
		} else {
			SalesRecord salesRecord = new SalesRecord();
			if(in_sales.salesID != null) 				salesRecord.setSalesID(in_sales.salesID);
			if(in_sales.title != null)					salesRecord.setSalesTitle(in_sales.title);
			if(in_sales.type != null) 					salesRecord.setType(in_sales.type);
			if(in_sales.salesURL != null)				salesRecord.setSalesUrl(in_sales.salesURL);
			if(in_sales.iconURL != null)				salesRecord.setIconUrl(in_sales.iconURL);

			SalesTable.insertOrUpdate(app_setting.app_context, salesRecord);
		}
	}

	/**
	 * Maps item progress onto the caller's percentage band. With min 20, max 90, 7 items processed
	 * and a total of 35: 20 + 70 × 7 / 35 = 34. The product is computed in float and truncated by
	 * the int cast. A total of zero or less, including the -1 that getContents uses when the
	 * server omits it, reports min for every item. SyncDataInfo carries the raw count and total.
	 */
	private static void callCallback(SyncWithCloudLibraryParam param,
			int processed_content_count, int content_max,
			int total_progress_min, int total_progress_max) {
		CallbackUtil.callExecuting(param.callback_info,
				(content_max > 0) ? (int)(total_progress_min + (((float)(total_progress_max - total_progress_min))
						* processed_content_count) / (float)content_max) : total_progress_min,
				null, new SyncDataInfo(processed_content_count, content_max));
	}

	// クラウドライブラリコンテントリストの取得とＤＢへの反映処理
	private static String getContents(SyncWithCloudLibraryParam param, int total_progress_min, int total_progress_max)
			throws ApiErrorException, IOException, XmlPullParserException, HttpErrorException, BookendException, InvalidContentTypeException {
		// Pages through the server's content list inside one ContentsDB transaction and returns
		// the lastSyncDate from the final page. Every page uses the same date filter, the offset
		// returned by the server selects the next page, and only status 11000 ends the loop. Any
		// exception leaves the transaction unmarked and skips the deferred bookshelf deletions,
		// and exec then stores no new sync date.
		AppSetting app_setting = AppSetting.getInstance();
		Preferences pref = Preferences.getInstance(app_setting.app_context);

		ArrayList<String> listDeleteContent = new ArrayList<String>();
		String lastSyncDate = null;

		// Set only after the loop completes, so the finally block can tell a finished run from one
		// that threw.
		boolean tran_is_successful = false;

		try {
			ContentsDB.beginTransaction(app_setting.app_context);

			// Copied once, so a setDataMax call during the sync cannot change the page size
			// between pages.
			int dataMax = DATA_MAX;
			int offset = 0;
			int processed_content_count = 0;
			// Replaced from each response's total before that page's items are counted.
			int content_max = 0;

			do {
				// リクエストパラメタの設定
				GetContents.Param arg = new GetContents.Param();
				arg.libraryID		     = pref.getLibraryID();			// ライブラリID
				arg.accessCode   		 = pref.getAccessCode();		// アクセスコード
				arg.userID				 = pref.getUserID();			// ユーザID
				// refresh_all_data sends no date, so the request is not limited to changes since
				// the stored sync date.
				arg.lastSyncDate 		 = param.refresh_all_data ? null : pref.getLastSyncDate();	// 最終更新日時
				arg.dataMax				 = dataMax;						// 最大取得件数
				// 2回目以降の要求ではオフセットを指定する
				if(offset > 0) {
					// The first request omits the offset. Later requests send the offset returned
					// by the previous response.
					arg.offset			 = offset;						// 取得開始位置（2回目以降）
				}
				arg.compress			 = true;						// gzipの使用

				GetContents.Response response = null;
				try {
					// クラウドライブラリコンテントリストの取得
					response = GetContents.exec(arg, app_setting.environment, app_setting.network_setting);
				} catch(ApiErrorException e) {
					// Status 11011 resets app data and shows the finish dialog, then becomes a
					// cancel BookendException, which exec rethrows unchanged. Other API errors
					// propagate as they are.
					if (11011 == e.getStatus()) {
						// アプリデータをリセットし、終了ダイアログを表示する
						ApiCommon.resetAppDataAndShowFinishAppDialog(param.activity);

						// キャンセルとして例外を送出する
						throw BookendException.cancelException(e);
					}
					throw e;
				}

				// total プロパティの参照
				content_max = (response.total != null) ? response.total : -1;

				// それぞれ反映先のＤＢ構造にあわせ詰め替え
				if(response.contentsNewList != null) {
					for(GetContents.ContentsNew in_content : response.contentsNewList) {
						// 処理件数は1から数える
						processed_content_count++;
						// The callback fires before the item is applied, so the reported count
						// includes the item in progress. The counter runs across both lists and
						// all pages: after a first page of 50 new items, the first item of the
						// second page is reported as 51. Licenses and sales are not counted.
						callCallback(param, processed_content_count, content_max, total_progress_min, total_progress_max);
						processContentsNew(in_content, listDeleteContent);
					}
				}

				if(response.contentsUpdateList != null) {
					for(GetContents.ContentsUpdate in_content : response.contentsUpdateList) {
						// 処理件数は1から数える
						processed_content_count++;
						callCallback(param, processed_content_count, content_max, total_progress_min, total_progress_max);
						processContentsUpdate(in_content, listDeleteContent);
					}
				}

				if(response.licenseList != null) {
					for(GetContents.License in_license : response.licenseList) {
						processLicense(in_license);
					}
				}

				if(response.salesList != null) {
					for(Sales in_sales : response.salesList) {
						// Sales sent with the content list are applied inside the transaction,
						// before getSales fetches its separate list.
						processSales(in_sales);
					}
				}
				// Overwritten on every page, so the value from the page that carries status 11000
				// is the one returned.
				lastSyncDate = response.lastSyncDate;
				// 全件の取得が完了した場合
				if(response.status == 11000) {
					break;
				}
				// 未取得のデータが残っているため、次のオフセットから続けて取得する
				offset = response.offset;
			} while(true);
			tran_is_successful = true;
			ContentsDB.setTransactionSuccessful(app_setting.app_context);
		} finally {
			// Ends the transaction on both paths. Only a run that reached setTransactionSuccessful
			// gets its queued bookshelf deletions. These run after the transaction ends, one call
			// per list entry, in the order they were queued.
			ContentsDB.endTransaction( app_setting.app_context );
			if (tran_is_successful == true) {
				// 本棚から削除
				for ( int i = 0; i < listDeleteContent.size(); i++ ) {
					ApiCommon.deleteContentFromBookshelf(listDeleteContent.get(i), true);
				}
			}
		}
		return lastSyncDate;
	}

	/**
	 * クラウドライブラリラベルリストの取得とＤＢへの反映
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws ApiErrorException
	 * @throws HttpErrorException
	 */
	private static void getLabel(SyncWithCloudLibraryParam param) throws ApiErrorException, IOException, XmlPullParserException, HttpErrorException {
		// Fetches label changes in a single request with no paging and applies each one directly.
		// Any request or parse error propagates to exec before the sync date is saved.
		AppSetting app_setting = AppSetting.getInstance();
		Preferences pref = Preferences.getInstance(app_setting.app_context);

		// リクエストパラメタの設定
		GetLabel.Param arg = new GetLabel.Param();
		arg.libraryID		     = pref.getLibraryID();			// ライブラリID
		arg.accessCode   		 = pref.getAccessCode();		// アクセスコード
		arg.userID				 = pref.getUserID();			// ユーザID
		// Uses the sync date stored before this run, because exec saves the new one only after
		// getSales.
		arg.lastSyncDate 		 = param.refresh_all_data ? null : pref.getLastSyncDate();	// 最終更新日時
		arg.compress			 = true;     					// gzipの使用

		// クラウドライブラリラベルリストの取得
		GetLabel.Response response = GetLabel.exec(arg, app_setting.environment, app_setting.network_setting);

		// ローカルにも反映
		if (response.labelList != null) {
			for (GetLabel.Label in_label : response.labelList) {
				processLabel(in_label);
			}
		}
	}

	/**
	 * クラウドライブラリセールスリストの取得とＤＢへの反映
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws ApiErrorException
	 * @throws HttpErrorException
	 */
	private static void getSales(SyncWithCloudLibraryParam param) throws ApiErrorException, IOException, XmlPullParserException, HttpErrorException {
		// Follows the same single-request pattern as getLabel but does not set the gzip flag.
		// Entries go through processSales, which getContents also uses for per-page sales.
		AppSetting app_setting = AppSetting.getInstance();
		Preferences pref = Preferences.getInstance(app_setting.app_context);

		// リクエストパラメタの設定
		GetSales.Param arg = new GetSales.Param();
		arg.libraryID		     = pref.getLibraryID();			// ライブラリID
		arg.accessCode   		 = pref.getAccessCode();		// アクセスコード
		arg.userID				 = pref.getUserID();			// ユーザID
		arg.lastSyncDate 		 = param.refresh_all_data ? null : pref.getLastSyncDate();	// 最終更新日時

		// クラウドライブラリセールスリストの取得
		GetSales.Response response = GetSales.exec(arg, app_setting.environment, app_setting.network_setting);

		// ローカルにも反映
		if (response.salesList != null) {
			for (Sales in_sales : response.salesList) {
				processSales(in_sales);
			}
		}
	}

	/**
	 * コンテント変更情報「最終アクセス日時」、「削除フラグ」の送信
	 */
	private static void sendUpdateContents() {
		// Sends queued local content changes, one request per row, in the order the table returns
		// them. The table is read once, before the loop.
		AppSetting app_setting = AppSetting.getInstance();
		Preferences pref = Preferences.getInstance(app_setting.app_context);

		ArrayList<UpdateContentsRecord> list = UpdateContentsTable.selectAll(app_setting.app_context);
		// Each change is sent on its own, and its row is removed once the server has answered. A
		// failure is logged and the loop goes on with the next row.
		for (int idx = 0; idx < list.size(); idx++) {
			UpdateContentsRecord info = list.get(idx);

			UpdateContents.Param arg = new UpdateContents.Param();
			arg.libraryID		     	= pref.getLibraryID();			// ライブラリID
			arg.accessCode        		= pref.getAccessCode();			// アクセスコード
			arg.downloadID 				= info.getDownloadID();			// Bookendダウンロード識別ＩＤ
			arg.lastAccessDate 		  	= info.getLastAccessDate();		// 最終アクセス日時
			arg.delete     	        	= info.getDeleteFlag();			// 削除フラグ
			arg.lastModify 		      	= info.getLastModify();			// 変更日時
			try {
				// クラウドライブラリコンテントリスト更新通知API
				UpdateContents.exec(arg, app_setting.environment, app_setting.network_setting);
			} catch (Exception e) {
				// エラーが発生しても処理を継続する
				Logput.e("UpdateContents", e);
				// A change that did not reach the server stays for the next sync.
				if (!(e instanceof ApiErrorException)) continue;
			}
			// Reached after a successful send or after an ApiErrorException. Any other exception
			// skips this through the continue above.
			UpdateContentsTable.deleteByDownloadID(app_setting.app_context, info.getDownloadID());
		}
	}

	/**
	 * コンテント変更情報「共有デバイス数」、「閲覧回数」の送信
	 */
	private static void sendUpdateLicense() {
		// Sends every queued license counter row and logs any failure, then empties the table once
		// every row has been tried.
		AppSetting app_setting = AppSetting.getInstance();
		Preferences pref = Preferences.getInstance(app_setting.app_context);

		ArrayList<UpdateLicenseRecord> list = UpdateLicenseTable.selectAll(app_setting.app_context);
		for (int idx = 0; idx < list.size(); idx++) {
			UpdateLicenseRecord info = list.get(idx);

			UpdateLicense.Param arg = new UpdateLicense.Param();
			arg.libraryID		     	= pref.getLibraryID();			// ライブラリID
			arg.accessCode        		= pref.getAccessCode();			// アクセスコード
			arg.downloadID 				= info.getDownloadID();			// Bookendダウンロード識別ＩＤ
			arg.sharedDevice 		  	= info.getSharedDevice();		// デバイス数
			arg.browse     	        	= info.getBrowse();				// 閲覧回数
			try {
				// クラウドライブラリライセンス情報更新通知API
				UpdateLicense.exec(arg, app_setting.environment, app_setting.network_setting);
			} catch (Exception e) {
				// エラーが発生しても処理を継続する
				Logput.e("UpdateContents", e);
			}
		}
		UpdateLicenseTable.deleteAll(app_setting.app_context);
	}


	/**
	 * Returns true when the sync should be skipped: a sync date is stored, the interval is
	 * positive, and the current UTC time is before that date plus time_interval seconds. Example:
	 * with an interval of 600 and the last sync 300 s ago, the deadline is still 300 s ahead, so
	 * the result is true. At exactly 600 s, before() is false and the sync runs.
	 */
	private static boolean checkConsecutiveProcess(int time_interval) {
		AppSetting app_setting = AppSetting.getInstance();
		String end_sync_date = Preferences.getInstance(
				app_setting.app_context).getLastSyncDate();

		// 一回も同期していない場合は同期可能
		if(StringUtil.isEmpty(end_sync_date))
			return false;

		// インターバル期間が指定されていない場合は、同期可能
		if(time_interval <= 0)
			return false;

		try {
			// 同期を行わない期間（インターバル期間）が設定されている場合
			Calendar now_date_calendar = DateUtil.getNowUTC();

			Calendar sync_date_calendar = DateUtil.stringToCalendar(end_sync_date);
			sync_date_calendar.add(Calendar.SECOND,  time_interval);
			if(now_date_calendar.before(sync_date_calendar)) {
				// 現在時刻が、 前回同期時刻＋同期を行わない期間 より以前の場合
				// 同期不可能
				return true;
			} else {
				// 同期可能
				return false;
			}
		} catch (ParseException e) {
			// An unparseable stored date is logged and falls through to the return below, which
			// allows the sync.
			Logput.e("## ignored exception", e);
		}
		return false;
	}

	/**
	 * <p>クラウドライブラリの更新を反映し、クラウドライブラリと差分同期を行います。</p>
	 *
	 * @param param リクエストパラメータ
	 * @throws BookendException 失敗した場合
	 */
	public static void exec(SyncWithCloudLibraryParam param) throws BookendException {
		// A null param is rejected here, before param.callback_info is read. The checkParameter
		// call inside the try then passes.
		if (param == null) checkParameter(param);
		AppSetting app_setting = AppSetting.getInstance();

		try {
			Preferences pref = Preferences.getInstance(app_setting.app_context);
			// The pre-exec callback fires before the SDK and online checks, so their failures
			// reach callFinishError in the catch below. When the interval check skips the sync,
			// the method returns after this callback and makes no finish callback.
			CallbackUtil.callPreExec(param.callback_info, "init");
			//クラウドライブラリと差分同期を行います。

			// パラメータチェック
			checkParameter(param);

			// SDK初期化チェック
			ApiCommon.checkInitSDK();

			// オンラインチェック
			ApiCommon.checkOnline();

			//連続実行チェック
			if (!param.force_sync) {
				//強制同期でない場合は、前回同期時刻からのインターバルをチェック
				if (checkConsecutiveProcess(param.time_interval)) {
					// 同期できない場合は何も実行しない
					return;
				}
			}
			//実行開始処理を行う
			//ステータスを更新する
			CallbackUtil.callExecuting(param.callback_info,
					5, null);


			// ローカルに保存してある、コンテント変更情報から「最終アクセス日時」、「削除フラグ」の送信
			sendUpdateContents();
            // The fixed percentages 5, 10, 15 and 20 mark the upload steps. getContents then fills
            // 20 to 90, one step per item.
            CallbackUtil.callExecuting(param.callback_info,
                    10, null);

			// ローカルに保存してある、コンテント変更情報から「共有デバイス数」、「閲覧回数」の送信
			sendUpdateLicense();
            CallbackUtil.callExecuting(param.callback_info,
                    15, null);

			// ローカルに保存してある、アノテーションと閲覧ログを送信
			ApiCommon.sendStoredAnnotAndReadingLog();
            CallbackUtil.callExecuting(param.callback_info,
                    20, null);

			// クラウドライブラリと差分同期を行います。
			String lastSyncDate = getContents(param,
					20,
					90);
            // Labels and sales follow at 90 and 95. The new sync date is stored after getSales, so
            // both still query with the old date, and callFinishOK comes only after that date is
            // saved.
            CallbackUtil.callExecuting(param.callback_info,
                    90, null);

			// ラベルデータを差分取得
			getLabel(param);
            CallbackUtil.callExecuting(param.callback_info,
                    95, null);

			// セールスデータを差分取得
			getSales(param);

			//最終同期日時を保存
			pref.setLastSyncDate( lastSyncDate );

			//処理結果を通知します。
			CallbackUtil.callFinishOK(param.callback_info, "completed");
		} catch(Exception e) {
			// Every failure is reported through callFinishError before it is mapped. A
			// BookendException, including the cancel built in getContents, is rethrown unchanged.
			CallbackUtil.callFinishError(param.callback_info, e.getMessage());
			if (e instanceof BookendException) {
				throw (BookendException)e;
			} else if (e instanceof ApiErrorException) {
				// クラウドライブラリ側で処理中
				if (11041
						== ((ApiErrorException)e).getStatus()) {
					// Only ApiErrorException status 11041 gets its own code and a localized
					// message. Any other ApiErrorException falls through to the generic code 1
					// below.
					String message = app_setting.app_context.getString(R.string.be_get_contents_11041);
					throw new BookendException(RETURN_CODE_UPDATING_CLOUD_LIBRARY, message);
				}
			}
			// Every other exception becomes code 1, with the original exception kept as the cause.
			throw new BookendException(
					1,
					"Unknown error: " + e.getMessage(),
					e);
		}
	}
			/**
	 * <p>クラウドライブラリの更新処理が完了していない場合のエラーコードです。</p>
	 */
	public static int RETURN_CODE_UPDATING_CLOUD_LIBRARY = 104;
}
