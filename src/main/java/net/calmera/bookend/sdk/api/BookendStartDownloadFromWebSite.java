/*
 * Downloads a content file and its thumbnail from caller-supplied URLs, derives a contents ID from
 * the downloaded file, authenticates with the web site, registers the content on the server,
 * fetches its info and license, and stores local database records. exec runs these steps in a
 * fixed order and reports a percentage to the callback before each one. download maps each
 * transfer's own 0–100 progress into a slice of that scale through HttpRequestCallbackImpl. Any
 * failure deletes the downloaded files, reports error or cancel through the callback and rethrows
 * as BookendException. The server calls share the library ID and access code stored in
 * Preferences.
 */
package net.calmera.bookend.sdk.api;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.List;

import net.calmera.bookend.sdk.CancelException;
import net.calmera.bookend.sdk.ContentType;
import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.CallbackInfo;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.data.DownloadContentInfo;
import net.calmera.bookend.sdk.api.data.DownloadFileInfo;
import net.calmera.bookend.sdk.api.param.StartDownloadFromWebSiteParam;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.db.table.LabelRecord;
import net.calmera.bookend.sdk.db.table.LabelTable;
import net.calmera.bookend.sdk.db.table.NaviSalesRecord;
import net.calmera.bookend.sdk.db.table.NaviSalesTable;
import net.calmera.bookend.sdk.db.table.RefContentsLabelRecord;
import net.calmera.bookend.sdk.db.table.RefContentsLabelTable;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.http.HttpRequest;
import net.calmera.bookend.sdk.http.HttpRequestCallback;
import net.calmera.bookend.sdk.http.HttpRequestSetting;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.BookendServerRequest;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.AuthWebSite;
import net.calmera.bookend.sdk.server.api.ErrorInfo;
import net.calmera.bookend.sdk.server.api.GetContentsInfo;
import net.calmera.bookend.sdk.server.api.GetLicense;
import net.calmera.bookend.sdk.server.api.SetContents;
import net.calmera.bookend.sdk.util.BookendUtil;
import net.calmera.bookend.sdk.util.CallbackUtil;
import net.calmera.bookend.sdk.util.DateUtil;
import net.calmera.bookend.sdk.util.StringUtil;

import org.xmlpull.v1.XmlPullParserException;

/**
 * BookendSDK API : startDownloadFromWebSite
 */
public class BookendStartDownloadFromWebSite {
	/**
	 * コンテンツのダウンロード&登録処理を実行する
	 * @param param リクエストパラメータ
	 * @return ダウンロード完了したコンテンツの情報
	 * @throws BookendException エラー発生
	 */
	public static ContentInfo exec(StartDownloadFromWebSiteParam param) throws BookendException {
		// A null param is rejected here with code 2, before param.callback_info is read below; the
		// full validation runs later inside the try, so its errors reach the caller through the
		// error callback.
		if (param == null) checkParameter(param);
		File content = null;
		File thumbnail = null;

		// Stays true until the finish callback has run, so the finally block deletes both files
		// after any exception, including failures in the database inserts.
		boolean downloadError = true;
		try {
			AppSetting appSetting = AppSetting.getInstance();
			// Runs before validation, so the caller gets the init notification even when a later
			// parameter check fails.
			CallbackUtil.callPreExec(param.callback_info, "init");

			// 引数のチェック
			checkParameter(param);
			ApiCommon.checkInitSDK();			// SDK初期化済みチェック
			ApiCommon.checkOnline(); // オンラインチェック

			int contentType;
			try {
				// contents_type arrives as a string; a parse failure and an unsupported type both
				// become code 100 with the raw value in the message.
				contentType = ContentType.getIntValueFromSring(param.download_info.contents_type);
			} catch (NumberFormatException e) {
				throw new BookendException(100, appSetting.app_context.getString(R.string.be_filetype_error, param.download_info.contents_type), e);
			}
			if (!BookendUtil.isSupportedContentType(contentType))
				throw new BookendException(100, appSetting.app_context.getString(R.string.be_filetype_error, param.download_info.contents_type));
			HttpRequestSetting setting = BookendServerRequest.createHttpRequestSetting(appSetting.network_setting);

			// コンテンツのダウンロード(0～93%)
			CallbackUtil.callExecuting(param.callback_info, 0, "download content");
			String url = param.download_info.contents_url;
			// The destination file is created before the request is sent; if creation throws,
			// content stays null and the finally block skips it.
			content = BookendUtil.createNewContentFile(appSetting.app_context, contentType);
			// The content transfer fills 0–93% of the overall progress; the thumbnail below gets
			// only 93–94%.
			download(param.download_info.download_id, DownloadManager.DataType.CONTENT_FILE, url, content, setting, param.callback_info, 0 , 93);

			// サムネイルのダウンロード(93～94%)
			CallbackUtil.callExecuting(param.callback_info, 93, "download thumbnail");
			url = param.download_info.thumb_url;
			thumbnail = BookendUtil.createNewThumbnailFile(appSetting.app_context, contentType);
			download(param.download_info.download_id, DownloadManager.DataType.THUMBNAIL_FILE, url, thumbnail, setting, param.callback_info, 93 , 94);

			// コンテンツID算出(94～95%)
			CallbackUtil.callExecuting(param.callback_info, 94, "get content id");
			// The ID is computed from the downloaded file, so it must follow the download and
			// precede authentication and registration, which both send it.
			String contentsID = BookendUtil.getContentsID(contentType, content);

			// BE4Web認証
			CallbackUtil.callExecuting(param.callback_info, 95, "auth web site");
			// Authentication failures reported by the server become code 101; other failures here
			// reach the generic handler and become code 1.
			authWebSite(param, contentsID);

			// ラベルIDを生成
			String labelID = createLabelID(param.download_info.tag);

			// E-BookendServerのデータ登録(96%)
			CallbackUtil.callExecuting(param.callback_info, 96, "set content");
			// labelID may be null when no tag was given; setContents then sends no label fields.
			setContents(param, contentType, contentsID, labelID);

			// E-BookendServerからコンテンツの情報取得(97%)
			CallbackUtil.callExecuting(param.callback_info, 97, "get content info");
			GetContentsInfo.Response contentsInfoResponse = getContentsInfo(contentsID);

			// E-BookendServerからコンテンツのライセンス情報取得(98%)
			CallbackUtil.callExecuting(param.callback_info, 98, "get license");
			// The license is looked up by download ID, while the content info above is looked up
			// by contents ID.
			GetLicense.Response licenseResponse = getLicense(param.download_info.download_id);

			// DB登録処理(99%)
			CallbackUtil.callExecuting(param.callback_info, 99, "create DB record");

			// DBにレコード作成
			ContentsRecord record = createContentsRecord(
					contentType, param.download_info.download_id, contentsID, content,  thumbnail,
					contentsInfoResponse.contentsURL, contentsInfoResponse.thumbURL,
					contentsInfoResponse, licenseResponse, param.download_info.logging_tag);
			// The contents record is inserted before the label and navi records, which refer to
			// the same download ID.
			ContentsTable.insert(appSetting.app_context, record);
			createLabelRecord(labelID, param.download_info);
			createNaviSalesRecord(param.download_info);

			// ダウンロード後の処理
			ApiCommon.processContentAfterDownload(record.getDownload_id());

			CallbackUtil.callFinishOK(param.callback_info, "completed");
			downloadError = false;
			// downloadError is already false here, so if reading the info back throws, the files
			// and records are kept.
			return ApiCommon.getContentInfo(record.getDownload_id());
		} catch (CancelException e) {
			// Cancellation gets the cancel callback instead of the error callback.
			CallbackUtil.callFinishCancel(param.callback_info, "canceled");
			throw BookendException.cancelException(e);
		} catch (BookendException e) {
			CallbackUtil.callFinishError(param.callback_info, e.getMessage());
			throw e;
		} catch (Exception e) {
			CallbackUtil.callFinishError(param.callback_info, e.getMessage());
			// Exceptions not already BookendException or CancelException are wrapped with code 1
			// and their message prefixed.
			throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
		} finally {
			// 失敗時はダウンロードしたファイルを削除
			if (downloadError) {
				if (content != null) content.delete();
				if (thumbnail != null) thumbnail.delete();
			}
		}
	}

	/**
	 * 入力パラメータのチェック
	 * @exception BookendException エラーの場合
	 * */
	private static void checkParameter(StartDownloadFromWebSiteParam param) throws BookendException {
		// Checks run in order and the first missing field decides the message, all with code 2.
		// Only null is tested, so empty strings pass; either auth_key or auth_key_id is enough.
		if (param == null) {
			throw new BookendException(2, "Parameter error: param is required.");
		} else if (param.download_info == null) {
			throw new BookendException(2, "Parameter error: download_info is required");
		} else if (param.download_info.auth_key == null && param.download_info.auth_key_id == null) {
			throw new BookendException(2, "Parameter error: AuthKey or AuthKeyID is required");
		} else if (param.download_info.download_id == null) {
			throw new BookendException(2, "Parameter error: DownloadID is required");
		} else if (param.download_info.contents_type == null) {
			throw new BookendException(2, "Parameter error: ContentsType is required");
		} else if (param.download_info.contents_url == null) {
			throw new BookendException(2, "Parameter error: ContentsURL is required");
		} else if (param.download_info.thumb_url == null) {
			throw new BookendException(2, "Parameter error: ThumbURL is required");
		} else if (param.download_info.site_host == null) {
			throw new BookendException(2, "Parameter error: SiteHost is required");
		}
	}

	/**
	 * ダウンロード。ダウンロードした内容をファイルに保存する。
	 * */
	private static void download(
			String downloadID,
			DownloadManager.DataType dataType,
			String requestURL,
			File destFile,
			HttpRequestSetting setting,
			CallbackInfo callbackInfo,
			int baseProgressValue,
			int basePaerentProgressValue
			) throws CancelException, BookendException {
		AppSetting appSetting = AppSetting.getInstance();

		// ダウンロード時の処理
		HttpRequestCallbackImpl downloadCallback = null;
		// With no callbackInfo a null callback is passed to the transfer, so no progress is
		// reported.
		if (callbackInfo != null) {
			downloadCallback = new HttpRequestCallbackImpl(callbackInfo);
			downloadCallback.setProgressRange(baseProgressValue, basePaerentProgressValue);
		}

		HttpRequest httpRequest = new HttpRequest();
		// The request is registered under its data type and download ID while in flight and
		// removed in the finally block whatever the outcome.
		DownloadManager.getInstance().addData(dataType, downloadID, httpRequest);
		try {
			// ダウンロード開始
			httpRequest.sendGetRequest(requestURL, setting);

			// 取得した内容をファイルに保存
			httpRequest.downloadToFile(
					destFile,
					10 * 1024, downloadCallback, null);

		} catch (SocketTimeoutException e) {
			// This catch must come before IOException because SocketTimeoutException is a
			// subclass; timeouts get a localized message, while other IO and HTTP errors pass
			// their own message, all with code 102.
			throw new BookendException(102, appSetting.app_context.getString(R.string.be_network_timeout), e);
		} catch (IOException e) {
			throw new BookendException(102, e.getMessage(), e);
		} catch (HttpErrorException e) {
			throw new BookendException(102, e.getMessage(), e);
		} finally {
			DownloadManager.getInstance().removeData(dataType, downloadID);
		}
	}

	/**
	 * BE4Webの接続認証処理
	 * @exception BookendException
	 * @exception HttpErrorException
	 * @exception IOException
	 * @exception XmlPullParserException
	 * @exception ApiErrorException
	 * */
	private static void authWebSite(StartDownloadFromWebSiteParam param, String contentsID) throws ApiErrorException, IOException, XmlPullParserException, HttpErrorException, BookendException {
		AppSetting appSetting = AppSetting.getInstance();
		String authKey = param.download_info.auth_key;
		String authKeyID = param.download_info.auth_key_id;
		String siteHost = param.download_info.site_host;
		String downloadID = param.download_info.download_id;

		try {
			AuthWebSite.exec(authKey, authKeyID, siteHost, contentsID, downloadID
					, appSetting.environment, appSetting.network_setting);
		} catch (ApiErrorException e) {
			// Only ApiErrorException is converted, with the server status put into the localized
			// message.
			throw new BookendException(101,
					appSetting.app_context.getString(R.string.be_auth_website, e.getStatus()), e);
		}
	}

	/**
	 * ContentsRecord の生成
	 * */
	private static ContentsRecord createContentsRecord(int contentsType,
			String downloadID, String contentsID,
			File contentsFile, File thumbfile,
			String contentsURL, String thumbURL,
			GetContentsInfo.Response contentsInfoResponse, GetLicense.Response licenseInfoResponse,
			String loggingTag)
	{
		// One timestamp is used for both the download date and the last-modified date, so the two
		// are always equal.
		Calendar now = DateUtil.getNowUTC();

		// コンテンツ情報DBにレコード作成
		ContentsRecord record = new ContentsRecord();
		record.setContents_id(contentsID);
		record.setDownload_id(downloadID);
		record.setTitle(contentsInfoResponse.title);
		record.setAuthor(contentsInfoResponse.author);
		record.setKeywords(contentsInfoResponse.keywords);
		record.setDistributor_name(contentsInfoResponse.distributorName);
		record.setDistributor_url(contentsInfoResponse.distributorURL);
		// Absolute paths are stored so the files can be found again without knowing the app's
		// storage directory.
		record.setFile_path(contentsFile.getAbsolutePath());
		record.setContents_dl_url(contentsURL);
		record.setThumb_path(thumbfile.getAbsolutePath());
		record.setThumb_dl_url(thumbURL);
		record.setDownload_date(DateUtil.calendarToString(now));
		record.setExpiry_date(licenseInfoResponse.expiryDate);
		record.setInvalid_platform(licenseInfoResponse.invalidPlatform);
		// The numeric file size and the content type are stored as strings.
		record.setFileSize(String.valueOf(contentsInfoResponse.fileSize));
		record.setOriginal_file_name(contentsInfoResponse.originalFileName);
		record.setPage_count(contentsInfoResponse.pageCount);
		record.setLast_modify(DateUtil.calendarToString(now));
		record.setSharedDevice(licenseInfoResponse.sharedDevice);
		record.setBrowse(licenseInfoResponse.browse);
		record.setPrint(licenseInfoResponse.print);
		record.setType(String.valueOf(contentsType));
		record.setOwner_password(licenseInfoResponse.key);
		record.setCrc32(contentsInfoResponse.crc32);
		// New records always start with main_view 0 and the delete flag cleared.
		record.setMain_view(0);
		record.setDeleteFlag(false);
		record.setViewerType(contentsInfoResponse.viewerType);
		// The annotation is set only when the server sent one, leaving the record's own value
		// otherwise.
		if (contentsInfoResponse.annotation != null)
			record.setAnnotation(contentsInfoResponse.annotation);
		record.setTitle_kana(contentsInfoResponse.title_kana);
		record.setAuthor_kana(contentsInfoResponse.author_kana);
		record.setParam1(contentsInfoResponse.param_1);
		record.setParam2(contentsInfoResponse.param_2);
		record.setParam3(contentsInfoResponse.param_3);
		record.setParam4(contentsInfoResponse.param_4);
		record.setParam5(contentsInfoResponse.param_5);
		record.setLoggingTag(loggingTag);

		return record;
	}

	/**
	 * ナビ販登録処理
	 * */
	private static void createNaviSalesRecord(DownloadContentInfo downloadInfo) {
		// A navi record is written only when both the message and the URL are non-empty.
		if (StringUtil.isEmpty(downloadInfo.navigate_message) || StringUtil.isEmpty(downloadInfo.navigate_url))
			return;

		AppSetting appSetting = AppSetting.getInstance();
		NaviSalesRecord naviRecord = new NaviSalesRecord(downloadInfo.download_id, downloadInfo.navigate_url, downloadInfo.navigate_message);
		NaviSalesTable.insert(appSetting.app_context, naviRecord);
	}

	/**
	 * ラベル関連のRecord作成
	 * */
	private static void createLabelRecord(String labelID, DownloadContentInfo downloadInfo) {
		// labelID is null whenever the tag is empty, so both checks skip the same case.
		if (StringUtil.isEmpty(labelID) || StringUtil.isEmpty(downloadInfo.tag))
			return;

		AppSetting appSetting = AppSetting.getInstance();
		String nowStr = DateUtil.calendarToString(DateUtil.getNowUTC());

		// ラベル登録・更新
		LabelRecord labelRecord = new LabelRecord(labelID, downloadInfo.tag, false, nowStr);
		// insertOrUpdate refreshes an existing label of the same ID, and insertIfNotExist keeps a
		// repeated download from linking the content to the label twice.
		LabelTable.insertOrUpdate(appSetting.app_context, labelRecord);

		// コンテンツとのひも付け
		RefContentsLabelRecord refContentsLabelRecord = new RefContentsLabelRecord(downloadInfo.download_id, labelID);
		RefContentsLabelTable.insertIfNotExist(appSetting.app_context, refContentsLabelRecord);
	}

	/**
	 * ラベルIDを生成
	 * @return ラベルID。ラベル名が空の場合はnull。
	 * */
	private static String createLabelID(String labelname) {
		if (StringUtil.isEmpty(labelname))
			return null;

		AppSetting appSetting = AppSetting.getInstance();

		// Reuses the first label of this name whose delete flag is null or false. For labels [A1
		// deleted, A2 live] it returns A2; when all are deleted or none exist, a new ID is
		// generated.
		List<LabelRecord> labels = LabelTable.selectByLabelName(appSetting.app_context, labelname);
		if (labels != null) {
			for (LabelRecord label : labels) {
				if (label.getDeleteFlag() == null || !label.getDeleteFlag()) {
					return label.getLabelID();
				}
			}
		}
		return BookendUtil.generateNewLabelID();
	}

	/**
	 * E-BookendServerの会員コンテンツテーブルにデータ登録/更新する(SET CONTENTS)
	 * @exception BookendException
	 * @exception HttpErrorException
	 * @exception IOException
	 * @exception XmlPullParserException
	 * @exception ApiErrorException
	 * */
	private static void setContents(StartDownloadFromWebSiteParam param,
			int contentType, String contentsID, String labelID
			) throws ApiErrorException, IOException, XmlPullParserException, HttpErrorException, BookendException
	{
		AppSetting appSetting = AppSetting.getInstance();
		Preferences pref = Preferences.getInstance(appSetting.app_context);
		Calendar now = DateUtil.getNowUTC();

		SetContents.Param setParam = new SetContents.Param();
		setParam.libraryID = pref.getLibraryID();
		setParam.accessCode = pref.getAccessCode();
		setParam.userID = pref.getUserID();
		setParam.downloadID = param.download_info.download_id;
		setParam.contentsID = contentsID;
		setParam.fileType = contentType;
		setParam.downloadDate = DateUtil.calendarToString(now);
		// No access has happened yet, so no last-access date is sent.
		setParam.lastAccessDate = null; // アクセス時刻なし
		setParam.lastModify = DateUtil.calendarToString(now);
		setParam.downloaded = true;
		// ラベルはダウンロードパラメータで指定されたもののみ
		setParam.labelID = null;
		setParam.labelName = null;
		setParam.labelLastModify = null;
		if (StringUtil.isNotEmpty(param.download_info.tag) && StringUtil.isNotEmpty(labelID)) {
			setParam.labelID = labelID;
			setParam.labelName = param.download_info.tag;
			setParam.labelLastModify = DateUtil.calendarToString(now);
		}
		setParam.licenseMaxSharedDevice = param.download_info.max_shared_device;
		setParam.licenseMaxBrowse = param.download_info.number_of_browsing;
		setParam.licenseMaxPrint = param.download_info.number_of_printing;
		// valid_term is converted to the server's expiry string format before sending.
		setParam.licenseExpiry = BookendUtil.validTermToStr(param.download_info.valid_term);
		setParam.licenseInvalidPlatform = param.download_info.invalid_platform;
		setParam.decryptFileAllow = null;
		setParam.decryptFileEmbedData = null;
		setParam.title = param.download_info.title;
		setParam.author = param.download_info.author;
		setParam.keywords = param.download_info.keywords;
		setParam.distributorName = param.download_info.distributor_name;
		setParam.distributorURL = param.download_info.distributor_url;
		setParam.navigateMessage = param.download_info.navigate_message;
		setParam.navigateURL = param.download_info.navigate_url;
		setParam.loggingTag = param.download_info.logging_tag;

		try {
			SetContents.exec(setParam, appSetting.environment, appSetting.network_setting);
		} catch (ApiErrorException e) {
			// Status 10001 becomes code 103 only when the first error entry has status 3; other
			// entries fall through to the rethrow. The lookup reads element 0, so it relies on the
			// server returning at least one entry.
			if (e.getStatus() == 10001) {
				ErrorInfo errorInfo = (ErrorInfo) e.getError_info().get(0);
				if (3 == errorInfo.status.intValue()) {
					throw new BookendException(103,
							appSetting.app_context.getString(R.string.be_set_contents_10001_003, e.getStatus()), e);
				}
			} else if (e.getStatus() == 10011) {
				// 同時アクセス端末数制限によるエラーの場合
				// 本棚のデータを削除
				ApiCommon.resetAppDataAndShowFinishAppDialog(param.activity);
				throw BookendException.cancelException(e);
			}
			// Any other server error is rethrown unchanged and is wrapped with code 1 in exec.
			throw e;
		}
	}

	/**
	 * コンテンツの情報を取得する
	 * @exception HttpErrorException
	 * @exception IOException
	 * @exception XmlPullParserException
	 * @exception ApiErrorException
	 * */
	private static GetContentsInfo.Response getContentsInfo(String contentsID) throws ApiErrorException, IOException, XmlPullParserException, HttpErrorException {
		AppSetting appSetting = AppSetting.getInstance();
		Preferences pref = Preferences.getInstance(appSetting.app_context);
		GetContentsInfo.Param param = new GetContentsInfo.Param();
		param.libraryID = pref.getLibraryID();
		param.accessCode = pref.getAccessCode();
		param.contentsID = contentsID;
		// The response is returned as-is; exec reads title, sizes, CRC and other fields from it
		// when building the record.
		GetContentsInfo.Response response = GetContentsInfo.exec(param, appSetting.environment, appSetting.network_setting);
		return response;
	}

	/**
	 * コンテンツのライセンス情報を取得する
	 * @exception HttpErrorException
	 * @exception IOException
	 * @exception XmlPullParserException
	 * @exception ApiErrorException
	 * */
	private static GetLicense.Response getLicense(String downloadID) throws ApiErrorException, IOException, XmlPullParserException, HttpErrorException {
		AppSetting appSetting = AppSetting.getInstance();
		Preferences pref = Preferences.getInstance(appSetting.app_context);
		GetLicense.Param param = new GetLicense.Param();
		param.libraryID = pref.getLibraryID();
		param.accessCode = pref.getAccessCode();
		param.downloadID = downloadID;
		// checkViewer is sent as false.
		param.checkViewer = false;

		// The response supplies the expiry, platform, device, browse, print and key fields written
		// into the contents record.
		GetLicense.Response response = GetLicense.exec(param, appSetting.environment, appSetting.network_setting);
		return response;
	}

	/**
	 * ダウンロード時の進捗状況受信用
	 * */
	static class HttpRequestCallbackImpl implements HttpRequestCallback {
		private CallbackInfo callbackInfo;
		/**
		 * Both bounds default to 0, so every progress value maps to 0 until setProgressRange is
		 * called.
		 */
		private int minProgress = 0;
		private int maxProgress = 0;
		HttpRequestCallbackImpl(CallbackInfo callbackInfo) {
			this.callbackInfo = callbackInfo;
		}
		/**
		 * 進捗コールバックでの進捗率を変換するための値を設定する
		 * */
		public void setProgressRange(int minValue, int maxValue) {
			minProgress = minValue;
			maxProgress = maxValue;
		}
		@Override
		public void onProcess(int progress, DownloadFileInfo downloadFileInfo,
				String method, Object arg) {
			// Maps the transfer's 0–100 progress linearly into the range and truncates. For range
			// 0–93 and progress 50: 0 + 93/100 × 50 = 46.5, reported as 46. For range 93–94 the
			// value stays 93 until progress reaches 100.
			int progValue = (int) (minProgress + ((float)(maxProgress - minProgress)/100 * progress));
			CallbackUtil.callExecuting(callbackInfo, progValue, "downloading", downloadFileInfo);
		}
	}
}
