/*
 * Static helpers that link server API calls, the local contents database, stored preferences and
 * content files on disk. Most methods take the context, server environment and network settings
 * from the AppSetting singleton, and the library ID and access code from Preferences. They then
 * call a server API wrapper, copy the non-null response fields into a ContentsRecord and write it
 * back with ContentsTable.update. When an upload cannot be made or fails, several methods queue
 * the change in UpdateContentsTable or UpdateLicenseTable so it can be sent later. Certain server
 * status codes lead to resetAppDataAndShowFinishAppDialog, which wipes local data and closes the
 * app once the user confirms.
 */
package net.calmera.bookend.sdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import net.calmera.bookend.sdk.ContentCategory;
import net.calmera.bookend.sdk.InvalidContentTypeException;
import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.data.CountInfo;
import net.calmera.bookend.sdk.api.data.LabelInfo;
import net.calmera.bookend.sdk.api.data.LicenseInfo;
import net.calmera.bookend.sdk.api.data.NetworkSetting;
import net.calmera.bookend.sdk.api.data.SalesInfo;
import net.calmera.bookend.sdk.db.ContentsDB;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.db.table.LabelRecord;
import net.calmera.bookend.sdk.db.table.NaviSalesRecord;
import net.calmera.bookend.sdk.db.table.NaviSalesTable;
import net.calmera.bookend.sdk.db.table.RefContentsLabelRecord;
import net.calmera.bookend.sdk.db.table.RefContentsLabelTable;
import net.calmera.bookend.sdk.db.table.RefContentsSalesRecord;
import net.calmera.bookend.sdk.db.table.RefContentsSalesTable;
import net.calmera.bookend.sdk.db.table.SalesRecord;
import net.calmera.bookend.sdk.db.table.UpdateContentsRecord;
import net.calmera.bookend.sdk.db.table.UpdateContentsTable;
import net.calmera.bookend.sdk.db.table.UpdateLicenseRecord;
import net.calmera.bookend.sdk.db.table.UpdateLicenseTable;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.Activate2;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.ChangeUserId;
import net.calmera.bookend.sdk.server.api.CheckActivation;
import net.calmera.bookend.sdk.server.api.GetAuthenticationSiteList;
import net.calmera.bookend.sdk.server.api.GetAwsInfo;
import net.calmera.bookend.sdk.server.api.GetContentsInfo;
import net.calmera.bookend.sdk.server.api.GetLicense;
import net.calmera.bookend.sdk.server.api.GetUserContentsInfo;
import net.calmera.bookend.sdk.server.api.GetVersion;
import net.calmera.bookend.sdk.server.api.UpdateContents;
import net.calmera.bookend.sdk.server.api.UpdateLicense;
import net.calmera.bookend.sdk.util.AnnotUtil;
import net.calmera.bookend.sdk.util.BookendUtil;
import net.calmera.bookend.sdk.util.DateUtil;
import net.calmera.bookend.sdk.util.FileUtil;
import net.calmera.bookend.sdk.util.NetworkUtil;
import net.calmera.bookend.sdk.util.ReadingLogUtil;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookend.sdk.util.ZipUtil;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Has no fields; all state it reads or writes lives in AppSetting, Preferences, the database
 * tables and files on disk.
 */
public class ApiCommon {

	/**
	 * ライブラリを有効化（アクティベーション）する
	 * @param ctx　Contextオブジェクト
	 * @param env　使用するサーバの環境
	 */
	public static void activateApp(Context ctx, int env, NetworkSetting nwSetting) throws ApiErrorException, IOException, XmlPullParserException, HttpErrorException {
		// A new library ID is generated on every call, so activating again replaces the stored
		// one; nothing is saved until Activate2 returns, so a thrown exception leaves Preferences
		// untouched.
		String libraryID = BookendUtil.generateNewLibraryID();
		Activate2.Param param = new Activate2.Param();
		param.libraryID = libraryID;
		param.ownerID = AppSetting.getInstance().owner_id;
		Activate2.Response res = Activate2.exec(param, env, nwSetting);

		// These three stored values are what checkActivateApp, GetLicense and the other server
		// calls later read back as credentials.
		Preferences.getInstance(ctx).setLibraryID(libraryID);
		Preferences.getInstance(ctx).setUserID(res.userID);
		Preferences.getInstance(ctx).setAccessCode(res.accessCode);
	}


	/**
	 * Guard that throws BookendException with code 3 until AppSetting.init has been set to true.
	 */
	public static void checkInitSDK() throws BookendException{

		AppSetting aSetting = AppSetting.getInstance();
		
		if(aSetting.init == false){
			throw new BookendException(3, "SDK has not been initialized. You have to call BEInitApp() first.");
		}
		
	}
	
	public static void checkOnline() throws BookendException{

		// Only device connectivity is checked, not whether the server answers; failure becomes
		// BookendException code 4.
		if(!NetworkUtil.isConnected(AppSetting.getInstance().app_context)){
			throw new BookendException(4, "This function requires an Internet connection.");
		}
	}

	/**
	 * 認証状態をチェックする
	 * CheckActivationを利用して有効かチェックしている
	 * 認証済みであった場合は このメソッドはエラーをスローしない
	 * @param ctx　Contextオブジェクト
	 * @param env　使用するサーバの環境
	 */
	public static void checkActivateApp(Activity activity,Context ctx, int env, NetworkSetting nwSetting) throws ApiErrorException, IOException, XmlPullParserException, HttpErrorException, BookendException {
		AppSetting appSetting = AppSetting.getInstance();

		CheckActivation.Param param = new CheckActivation.Param();
		// All three credentials come from an earlier activateApp or changeUserID; on success the
		// server's access code replaces the stored one, so the next call sends the newer code.
		param.libraryID = Preferences.getInstance(ctx).getLibraryID();
		param.userID = Preferences.getInstance(ctx).getUserID();
		param.accessCode = Preferences.getInstance(ctx).getAccessCode();

		try{
			CheckActivation.Response res = CheckActivation.exec(param, env, nwSetting);

			Preferences.getInstance(ctx).setAccessCode(res.accessCode);
		}catch(ApiErrorException e){
			// Status 23011 wipes data through the finish dialog and then throws a cancel
			// exception. The dialog is only posted to the main looper, so it appears after this
			// throw has already unwound the caller.
			if(e.getStatus() == 23011){
				resetAppDataAndShowFinishAppDialog(activity);
				throw BookendException.cancelException(e);
			}else if(e.getStatus() == 23012) {
				throw new BookendException(
					100,
					ctx.getString(R.string.be_check_activation_23012),
					e
				);
			}else{
				throw e;
			}

		}
	}



	public static String getContentDownloadURL(ContentsRecord cr){
		AppSetting appSetting = AppSetting.getInstance();
		// contents_dl_url may hold several URLs joined by ";"; the first is the content file. For
		// example "a.epub;b.dat" gives "a.epub".
		String dlURLString = cr.getContents_dl_url();
		if(!StringUtil.isEmpty(dlURLString)){
			String[] urls = dlURLString.split(";");
			return urls[0];
		}else{
			// With no stored URL, the S3 address is built from the contents ID and the S3 host and
			// bucket in AppSetting, which getS3Info fills in.
			return BookendUtil.getS3URL(ContentCategory.CONTENT_FILE, cr.getContents_id(), appSetting.s3_host_name, appSetting.s3_bucket_name);
		}
	}

	public static String getThumbnailDownloadURL(ContentsRecord cr){
		AppSetting appSetting = AppSetting.getInstance();
		// The thumbnail URL is used whole, with no splitting.
		String dlURLString = cr.getThumb_dl_url();
		if(!StringUtil.isEmpty(dlURLString)){
			return dlURLString;
		}else{
			return BookendUtil.getS3URL(ContentCategory.THUMBNAIL_FILE, cr.getContents_id(), appSetting.s3_host_name, appSetting.s3_bucket_name);
		}
	}

	public static String getMediaDataDownloadURL(ContentsRecord cr){
		AppSetting appSetting = AppSetting.getInstance();
		String dlURLString = cr.getContents_dl_url();
		if(!StringUtil.isEmpty(dlURLString)){
			String[] urls = dlURLString.split(";");
			// The media data URL is the second entry of the same string. "a;b" gives "b", while
			// "a" alone or an empty value falls through to the S3 address below.
			if(urls.length > 1){
				return urls[1];
			}
		}

		return BookendUtil.getS3URL(ContentCategory.MEDIADATA_FILE, cr.getContents_id(), appSetting.s3_host_name, appSetting.s3_bucket_name);
	}


	public static boolean checkClockOffline() throws Exception{
		AppSetting as = AppSetting.getInstance();
		Preferences p = Preferences.getInstance(as.app_context);
		// Returns true when no startup date is recorded, or when the device's current UTC time is
		// equal to or later than that date. It returns false when the device clock now reads
		// earlier than the stored startup time.
		String lastStartUpDateString = p.getLastStartUpDate();
		Logput.d("[Last StartUp Date]: " + lastStartUpDateString);

		//　前回起動日時が記録されていなければ、現在時刻を正しい時刻とみなす
		if(lastStartUpDateString == null){
			return true;
		}

		//　日付文字列からCalendarに変換
		Calendar lastStartUpDate = DateUtil.stringToCalendar(lastStartUpDateString);

		//　端末の時刻から現在時刻を取得
		Calendar nowDate = null;
		nowDate = DateUtil.getNowUTC();

		Logput.d("[Device Time]: " + DateUtil.calendarToString(nowDate));

		// compareTo is 0 for equal instants, so a device time exactly equal to the stored date
		// still counts as valid.
		return (nowDate.compareTo(lastStartUpDate) >= 0);
	}

	/// 最新のライセンス情報に更新する
	public static void updateToLatestLicense(String downloadID, String contentsID) throws IOException, XmlPullParserException,  HttpErrorException, ApiErrorException {
		// Fetches the current license for a download ID and merges it into the local record. The
		// record must already exist locally, since it is used without a check.
		AppSetting aSetting = AppSetting.getInstance();
		Preferences p = Preferences.getInstance(aSetting.app_context);
		GetLicense.Param param;
		param = new GetLicense.Param();
		param.libraryID = p.getLibraryID();
		param.accessCode = p.getAccessCode();
		param.downloadID = downloadID;
		// When contentsID is null or empty it is left out of the request; restoreContents passes
		// null, so only the download ID is sent.
		if(net.calmera.bookend.sdk.util.StringUtil.isNotEmpty(contentsID) == true){
			param.contentsID = contentsID;
		}
		// checkViewer is always sent as false from here.
		param.checkViewer = false;
		GetLicense.Response res = GetLicense.exec(param, aSetting.environment, aSetting.network_setting);

		// DBに登録されているコンテンツを取得
		ContentsRecord content = ContentsTable.selectByDownloadID(aSetting.app_context, downloadID);

		// ライセンス情報を更新
		if(res.key != null){
			content.setOwner_password(res.key);
		}
		if(res.sharedDevice != null){
			content.setSharedDevice(res.sharedDevice);
		}
		if(res.browse != null){
			content.setBrowse(res.browse);
		}
		if(res.print != null){
			content.setPrint(res.print);
		}
		if(res.invalidPlatform != null){
			content.setInvalid_platform(res.invalidPlatform);
		}
		if(res.expiryDate != null){
			content.setExpiry_date(res.expiryDate);
		}
		if (res.deleteFlag != null) {
			content.setDeleteFlag(res.deleteFlag);
		}

		// DB更新
		ContentsTable.update(aSetting.app_context, content);
	}


	public static void changeContentsID(String downloadID, String newContentsID){
		AppSetting aSetting = AppSetting.getInstance();

		ContentsRecord content = ContentsTable.selectByDownloadID(aSetting.app_context, downloadID);
		// The comparison ignores case, so "ABC" and "abc" count as the same ID and nothing is
		// written.
		if(content.getContents_id().equalsIgnoreCase(newContentsID) == true){
			return;
		}

		// 値を更新
		content.setContents_id(newContentsID);
		// Changing the ID also drops the stored encryption key and owner password from the record.
		content.setEncryption_key(null);
		content.setOwner_password(null);

		// DB更新
		ContentsTable.update(aSetting.app_context, content);
	}


	public static void restoreContents(String downloadID, String contentsID) throws IOException, XmlPullParserException,  ApiErrorException, HttpErrorException, InvalidContentTypeException 
	{
		AppSetting aSetting = AppSetting.getInstance();

		// Makes sure a local record exists, points it at contentsID, and then refreshes it from
		// the server in three steps.
		ContentsRecord content = ContentsTable.selectByDownloadID(aSetting.app_context, downloadID);
		if(content == null){
			content = new ContentsRecord();
			content.setDownload_id(downloadID);
			content.setContents_id(contentsID);
			// A new row gets a far-future expiry date and is marked not deleted until the license
			// call below supplies real values.
			content.setExpiry_date("9999-12-31 23:59:59");
			content.setDeleteFlag(false);
			ContentsTable.insert(aSetting.app_context, content);

			// Re-selected so the object updated below is the row as read back from the table.
			content = ContentsTable.selectByDownloadID(aSetting.app_context, downloadID);
		}
		// Set again for existing rows too, so an old record takes the caller's contents ID.
		content.setContents_id(contentsID);
		content.setMain_view(1);
		content.setDeleteFlag(false);
		// This write must come before updateContentInfo, which reads the contents ID back from the
		// table to build its request. Each of the three calls below re-selects the record, so each
		// sees the previous one's writes, and a failure in any of them keeps the earlier writes.
		ContentsTable.update(aSetting.app_context, content);

		// コンテンツの種別や発行者名などを更新
		updateContentInfo(downloadID);

		// ラベルIDや最終アクセス日などを更新
		updateUserContentInfo(downloadID);

		// ライセンス情報を更新
		updateToLatestLicense(downloadID, null);
	}

	public static void updateContentInfo(String downloadID) throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException, InvalidContentTypeException 
	{
		AppSetting aSetting = AppSetting.getInstance();
		Preferences p = Preferences.getInstance(aSetting.app_context);

		// The request uses the contents ID stored in this row, so the record must exist and carry
		// the intended ID.
		ContentsRecord content = ContentsTable.selectByDownloadID(aSetting.app_context, downloadID);

		// コンテンツの種別や発行者名などを取得
		GetContentsInfo.Param param = new GetContentsInfo.Param();
		param.libraryID = p.getLibraryID();
		param.accessCode = p.getAccessCode();
		param.contentsID = content.getContents_id();

		// コンテンツ情報を取得
		GetContentsInfo.Response bp = GetContentsInfo.exec(
			param,
			aSetting.environment,
			aSetting.network_setting
		);

		// Only non-null response fields are copied, so missing metadata leaves the existing local
		// values in place.
		if(bp.fileType != null){
			content.setTypeByInt(bp.fileType);
		}
		if(bp.title != null){
			content.setTitle(bp.title);
		}
		if(bp.author != null){
			content.setAuthor(bp.author);
		}
		if(bp.keywords != null){
			content.setKeywords(bp.keywords);
		}
		if(bp.distributorName != null){
			content.setDistributor_name(bp.distributorName);
		}
		if(bp.distributorURL != null){
			content.setDistributor_url(bp.distributorURL);
		}
		if(bp.fileSize != null){
			content.setFileSize(bp.fileSize);
		}
		if(bp.crc32 != null){
			content.setCrc32(bp.crc32);
		}
		if(bp.originalFileName != null){
			content.setOriginal_file_name(bp.originalFileName);
		}
		if(bp.pageCount != null){
			content.setPage_count(bp.pageCount);
		}
		// This value may be a ";"-joined list; getContentDownloadURL takes its first entry and
		// getMediaDataDownloadURL its second.
		if(bp.contentsURL != null){
			content.setContents_dl_url(bp.contentsURL);
		}
		if(bp.thumbURL != null){
			content.setThumb_dl_url(bp.thumbURL);
		}
		if(bp.viewerType != null){
			content.setViewerType(bp.viewerType);
		}
		if(bp.annotation != null){
			content.setAnnotation(bp.annotation);
		}
		if(bp.title_kana != null){
			content.setTitle_kana(bp.title_kana);
		}
		if(bp.author_kana != null){
			content.setAuthor_kana(bp.author_kana);
		}
		if(bp.param_1 != null){
			content.setParam1(bp.param_1);
		}
		if(bp.param_2 != null){
			content.setParam2(bp.param_2);
		}
		if(bp.param_3 != null){
			content.setParam3(bp.param_3);
		}
		if(bp.param_4 != null){
			content.setParam4(bp.param_4);
		}
		if(bp.param_5 != null){
			content.setParam5(bp.param_5);
		}

		// DB更新
		ContentsTable.update(aSetting.app_context, content);
	}


	public static void updateUserContentInfo(String downloadID) throws IOException, XmlPullParserException,  ApiErrorException, HttpErrorException, InvalidContentTypeException 
	{
		AppSetting aSetting = AppSetting.getInstance();
		Preferences p = Preferences.getInstance(aSetting.app_context);

		// Pulls per-user data (dates, label, logging tag, navigation) for the download ID; the
		// record must already exist.
		ContentsRecord content = ContentsTable.selectByDownloadID(aSetting.app_context, downloadID);

		// ユーザーごとのコンテンツ情報を取得
		GetUserContentsInfo.Param param = new GetUserContentsInfo.Param();
		param.libraryID = p.getLibraryID();
		param.accessCode = p.getAccessCode();
		param.downloadID = downloadID;


		GetUserContentsInfo.Response bp = GetUserContentsInfo.exec(
				param,
				aSetting.environment,
				aSetting.network_setting
				);

		if(bp.downloadDate != null){
			content.setDownload_date(bp.downloadDate);
		}
		if(bp.lastAccessDate != null){
			content.setLast_access_date(bp.lastAccessDate);
		}
		if(bp.lastModify != null){
			content.setLast_modify(bp.lastModify);
		}
		// An empty label ID leaves the current label link unchanged. A value of "0" still reaches
		// updateLabelIDRef, which then removes the link without adding one.
		if(StringUtil.isNotEmpty(bp.labelID) == true){
			// ラベルIDはテーブル「ref_contents_label」で管理する
			updateLabelIDRef(downloadID, bp.labelID);
		}
		if(bp.loggingTag != null){
			content.setLoggingTag(bp.loggingTag);
		}

		// DB更新
		ContentsTable.update(aSetting.app_context, content);

		// Called even when both navigation values are null; updateNavigateInfo stores nothing in
		// that case.
		updateNavigateInfo(downloadID, bp.navigateUrl, bp.navigateMessage);
	}


	public static void updateLabelIDRef(String downloadID, String labelID){
		AppSetting appSetting = AppSetting.getInstance();

		// ラベルIDリファレンスの既存のデータを消去
		RefContentsLabelTable.deleteByDownloadID(
				appSetting.app_context,
				downloadID
				);

		if(labelID.compareToIgnoreCase("0") != 0){			// ラベルIDが"0"の場合はラベルに紐付いていないので、データ登録しない
			// ラベルIDリファレンスをDBに保存
			RefContentsLabelRecord lb = new RefContentsLabelRecord(downloadID, labelID);
			RefContentsLabelTable.insertIfNotExist(
					appSetting.app_context,
					lb
					);
		}
	}


	public static void updateSalesIDRef(String downloadID, ArrayList<String> salesIDs){
		AppSetting appSetting = AppSetting.getInstance();

		//セールスIDリファレンスの既存のデータを消去
		RefContentsSalesTable.deleteByDownloadID(
				appSetting.app_context,
				downloadID
				);

		// 固定コンテンツでなければ、セールスIDリファレンスをDBに保存
		if((salesIDs.size() == 1) && (salesIDs.get(0).compareToIgnoreCase("0") == 0)){
			// 固定コンテンツなので何もしない
		}
		else{
			for(String referrelSalesID : salesIDs){
				RefContentsSalesRecord rs = new RefContentsSalesRecord(downloadID, referrelSalesID);
				RefContentsSalesTable.insertIfNotExist(
						appSetting.app_context,
						rs
						);
			}
		}
	}

	/**
	 *  リンク先ナビゲーションの情報保存
	 */
	public static void updateNavigateInfo(String downloadID, String _navigateUrl, String _navigateMessage) {
		AppSetting appSetting = AppSetting.getInstance();

		// Both values must be non-empty. If either is missing, nothing is written and any earlier
		// navigation row for this download stays.
		if (StringUtil.isNotEmpty(_navigateUrl) && (StringUtil.isNotEmpty(_navigateMessage))) {
			NaviSalesRecord naviRecord = new NaviSalesRecord();
			naviRecord.setDownloadID(downloadID);
			naviRecord.setNaviURL(_navigateUrl);
			naviRecord.setNaviMessage(_navigateMessage);
			NaviSalesTable.insertOrUpdate(appSetting.app_context, naviRecord);
		}
	}

	public static ContentsRecord deleteEncryptionKey(String downloadID) {
		AppSetting appSetting = AppSetting.getInstance();

		ContentsRecord cr = ContentsTable.selectByDownloadID(
				appSetting.app_context,
				downloadID
				);

		// The table is written only when a key is present; either way the returned record is a
		// fresh read, so it reflects the cleared key. The record must exist.
		if(StringUtil.isNotEmpty(cr.getEncryption_key())){
			cr.setEncryption_key(null);
			ContentsTable.update(appSetting.app_context, cr);
		}

		return ContentsTable.selectByDownloadID(
				appSetting.app_context,
				downloadID
				);
	}

	public static void updateLastAccessDate(String downloadID,Activity activity) throws BookendException 
	{
		AppSetting appSetting = AppSetting.getInstance();
		Preferences p = Preferences.getInstance(appSetting.app_context);

		// 最終アクセス日を現在日時に変更
		ContentsRecord content = ContentsTable.selectByDownloadID(appSetting.app_context, downloadID);
		// Stamps the current UTC time, saves it locally and then tries to send it to the server.
		content.setLast_access_date( DateUtil.calendarToString(DateUtil.getNowUTC()) );	// UTCで現在の時刻を取得してセット
		ContentsTable.update(appSetting.app_context, content);

		// コンテンツ情報をサーバにアップロード
		ContentsRecord changed = ContentsTable.selectByDownloadID(appSetting.app_context, downloadID);

		// ネットワーク接続チェック
		boolean connected = NetworkUtil.isConnected(appSetting.app_context);
		if(connected == true){
			UpdateContents.Param param = new UpdateContents.Param();
			param.libraryID = p.getLibraryID();
			param.accessCode = p.getAccessCode();
			param.downloadID = changed.getDownload_id();
			param.lastAccessDate = changed.getLast_access_date();
			param.lastModify = changed.getLast_modify();

			try {
				UpdateContents.exec(
					param,
					appSetting.environment,
					appSetting.network_setting
					);
			}
			catch(Exception e) {
				// ライブラリのリセットエラー
				if( (e instanceof ApiErrorException)
					&& ((ApiErrorException)e).getStatus() == 15011
				) {
					resetAppDataAndShowFinishAppDialog(activity);
					throw BookendException.cancelException(e);
				}

				Logput.e( "ignore error", e );

				connected = false;	// 通信エラーが発生しているので、ネットワークはつながっていないという判定にする
			}
		}

		// コンテンツの最終アクセス日をアップロードできなかった場合は、
		// 更新に失敗した最終アクセス日時を履歴としてDBに保存する
		if(connected == false){
			// Runs when the device was offline or the upload failed; the queued record carries the
			// stored access date for a later upload.
			UpdateContentsRecord updateContent =
				UpdateContentsRecord.createUpdateLastAccessDate(
					downloadID,
					changed.getLast_access_date()
				);
			UpdateContentsTable.insertOrUpdate(appSetting.app_context, updateContent);
		}
	}




	///
	/// 閲覧回数を1回減らす
	///
	public static void decrementNumberOfBrowse(String downloadID)
	{
		// The record must exist. An unlimited browse count returns at once, changing nothing
		// locally or on the server.
		AppSetting appSetting = AppSetting.getInstance();
		Preferences p = Preferences.getInstance(appSetting.app_context);

		// ダウンロードIDからコンテンツを取得
		ContentsRecord cr = ContentsTable.selectByDownloadID(
			appSetting.app_context,
			downloadID
		);

		if(cr.getBrowse().isUnlimited()){
			// 無制限の場合は、何もしない
			return;
		}

		// 閲覧回数を更新
		cr.decrementBrowse(1);

		// ローカルDB更新
		ContentsTable.update(
			appSetting.app_context,
			cr
		);

		// Becomes true only after UpdateLicense succeeds. Being offline and any exception both
		// lead to the queued -1 entry below, and no error ever reaches the caller.
		boolean connected = false;

		if(NetworkUtil.isConnected(appSetting.app_context) == true){
			UpdateLicense.Param param = new UpdateLicense.Param();
			param.libraryID = p.getLibraryID();
			param.accessCode = p.getAccessCode();
			param.downloadID = cr.getDownload_id();
			// -1 is sent as a change of one, matching the single local decrement above.
			param.browse = -1;

			try {
				UpdateLicense.exec(
					param,
					appSetting.environment,
					appSetting.network_setting
				);

				connected = true;
			}
			catch(Exception e)
			{
				// 通信エラーが発生しているので、ネットワークはつながっていないという判定にする
				Logput.e( "ignore error", e );
			}
		}

		if(connected == false){
			UpdateLicenseRecord rcd = UpdateLicenseRecord.createUpdateNumberOfBrowse(
				downloadID,
				-1
			);
			UpdateLicenseTable.insertOrUpdate(appSetting.app_context, rcd);
		}

	}

	/**
	 * コンテンツファイルを削除する
	 * @param cr　ContentsRecordオブジェクト（コンテンツのレコード）
	 * @return コンテンツファイルを削除したかどうか(true:削除した ,false:削除していない）
	 */
	private static boolean deleteContentFiles(ContentsRecord cr){
		// Returns true only when a content path was stored and that path existed, in which case it
		// was removed with its contents. Thumbnail and cache removal never affect the result.
		AppSetting appSetting = AppSetting.getInstance();

		boolean contentFileDeleted = false;

		// dbに保存しているコンテンツファイルのフルパスとしてのパスが存在するか
		if(StringUtil.isNotEmpty(cr.getFile_path())){
			File fd = new File(cr.getFile_path());
			// 当該ディレクトリが存在していたら、中身ごと全て削除
			if(fd.exists()){
				FileUtil.deleteFileAndDirectory(fd);
				// Set once the delete call is made, whatever that call achieved; a missing path
				// yields false, which makes callers skip the server update.
				contentFileDeleted = true;
			}
		}

		// サムネイルファイルの削除
		if(StringUtil.isNotEmpty(cr.getThumb_path())){
			File thumbFile = new File(cr.getThumb_path());
			if(thumbFile.exists()){
				FileUtil.deleteFileAndDirectory(thumbFile);
			}
		}

		// キャッシュフォルダの削除
		File contentsCacheDir = BookendUtil.getEPUBSCacheDirPath(appSetting.app_context, cr.getContents_id());
		if(contentsCacheDir.exists()){
			FileUtil.deleteFileAndDirectory(contentsCacheDir);
		}

		return contentFileDeleted;
	}

	public static void deleteContentFromBookshelf(String downloadID, boolean updateSharedDevice) throws BookendException, XmlPullParserException, ApiErrorException, HttpErrorException {
		AppSetting appSetting = AppSetting.getInstance();
		Preferences p = Preferences.getInstance(appSetting.app_context);

		// Removes local files but keeps the database row. Paths and key are cleared, and main_view
		// is set to 1.
		ContentsRecord cr = ContentsTable.selectByDownloadID(
				appSetting.app_context,
				downloadID
				);

		boolean isDeleted = deleteContentFiles(cr);

		// The server is told sharedDevice=false only when files really existed and the caller
		// asked for it. A record whose files were already gone sends nothing and queues nothing.
		if(isDeleted && updateSharedDevice) {
			boolean connected = false;
			if(NetworkUtil.isConnected(appSetting.app_context)){
				UpdateLicense.Param param = new UpdateLicense.Param();
				param.libraryID = p.getLibraryID();
				param.accessCode = p.getAccessCode();
				param.downloadID = cr.getDownload_id();
				param.sharedDevice = false;

				try {
					UpdateLicense.exec(
						param,
						appSetting.environment,
						appSetting.network_setting
					);

					connected = true;
				} catch (ApiErrorException e) {
					// ステータス16001のエラーは無視して処理を続ける
					if (e.getStatus() != 16001) {
						throw e;
					}
					Logput.e("ignored UpdateLicense error", e);

					connected = true;
				}
				catch(IOException e){
					Logput.e("UpdateLicense", e);

					connected = false;
				}
			}

			if(connected == false){
				UpdateLicenseRecord updateCR = UpdateLicenseRecord.createDeleteContentFromBookshelf(cr.getDownload_id());
				UpdateLicenseTable.insertOrUpdate(appSetting.app_context, updateCR);
			}
		}

		// コンテンツ情報のDB更新
		cr.setFile_path(null);
		cr.setThumb_path(null);
		cr.setEncryption_key(null);
		cr.setMain_view(1);
		// Uses the same condition as the server branch, so the local shared-device count is raised
		// by one only when the server was told, or the change was queued.
		if(isDeleted && updateSharedDevice){
			cr.incrementSharedDevice(1);
		}
		ContentsTable.update(appSetting.app_context, cr);
	}

	/**
	 * クラウドライブラリのコンテンツを削除する
	 * @param downloadID　対象のコンテンツのdownload_id
	 */
	public static void deleteContentFromCloudLibrary(String downloadID) {
		// Uses update=true, so the server is told about the deletion.
		deleteContentFromCloudLibrary(downloadID, true);
	}

	/**
	 * クラウドライブラリのコンテンツを削除する
	 * @param downloadID　対象のコンテンツのdownload_id
	 * @param update 削除時にサーバに反映するかどうか
	 */
	public static void deleteContentFromCloudLibrary(String downloadID, boolean update) {
		AppSetting appSetting = AppSetting.getInstance();
		Preferences p = Preferences.getInstance(appSetting.app_context);

		ContentsRecord cr = ContentsTable.selectByDownloadID(
			appSetting.app_context,
			downloadID
		);

		// A missing record is a silent no-op. Files and the row are removed before any server
		// call, so local deletion stands even when the upload fails; cr is still usable afterwards
		// as an in-memory copy.
		if (cr == null) return;

		// コンテンツファイルを削除
		deleteContentFiles(cr);

		// 端末内DBのデータ削除
		ContentsTable.deleteByDownloadID(
			appSetting.app_context,
			downloadID
		);

		// With update=false the server is not contacted and nothing is queued.
		if(update) {
			UpdateContents.Param param = new UpdateContents.Param();
			param.libraryID = p.getLibraryID();
			param.accessCode = p.getAccessCode();
			param.downloadID = cr.getDownload_id();
			// The same UTC timestamp is sent now and stored in the queued record if the call
			// fails.
			param.lastModify = DateUtil.calendarToString(DateUtil.getNowUTC());
			param.delete = true;

			try {
				UpdateContents.exec(
					param,
					appSetting.environment,
					appSetting.network_setting
				);
			}
			catch (Exception e) {
				Logput.e("ignore error", e);
				// The deletion is sent again at the next sync.
				UpdateContentsTable.insertOrUpdate(appSetting.app_context,
					new UpdateContentsRecord(param.downloadID, null, true, param.lastModify));
			}
		}
	}

	public static void changeUserID(String userID,Activity activity) throws IOException, ApiErrorException, XmlPullParserException, HttpErrorException, BookendException {
		AppSetting appSetting = AppSetting.getInstance();
		Preferences p = Preferences.getInstance(appSetting.app_context);

		// The stored user ID must be non-null. The comparison is case-sensitive, unlike
		// changeContentsID, so "abc" to "ABC" still contacts the server.
		String beforeUserID = p.getUserID();

		if(beforeUserID.compareTo(userID) != 0)
		{
			ChangeUserId.Param changeUserIdParam = new ChangeUserId.Param();
			changeUserIdParam.libraryID = p.getLibraryID();
			changeUserIdParam.orgUserID = p.getUserID();
			changeUserIdParam.newUserID = userID;

			ChangeUserId.Response changeUserIdRes = null;
			try {
				changeUserIdRes = ChangeUserId.exec(
					changeUserIdParam,
					appSetting.environment,
					appSetting.network_setting
				);
			} catch(ApiErrorException e) {
				// ライブラリのリセットエラー
				if(e.getStatus() == 26011){
					resetAppDataAndShowFinishAppDialog(activity);
					throw BookendException.cancelException(e);
				}
				throw e;
			}

			// Preferences change only after the server accepts the change, so a failure keeps the
			// old user ID and access code.
			p.setUserID(userID);
			p.setAccessCode(changeUserIdRes.accessCode);
			//ユーザーIDが変更されたので、前回同期日時、メッセージ受信日時を初期化
			p.setLastSyncDateAppMessage(null);
			p.setLastSyncDate(null);
		}
	}

	/**
	 * S3の情報があるかどうかを調べる
	 * @return S3の情報が存在するかどうか(true:存在する ,false:存在しない）
	 */
	public static boolean hasS3Info(){
		AppSetting aSetting = AppSetting.getInstance();
		// Host and bucket must both be non-empty; one alone counts as missing.
		return StringUtil.isNotEmpty(aSetting.s3_host_name) && StringUtil.isNotEmpty(aSetting.s3_bucket_name) ;
	}

	/**
	 * S3の情報を取得する
	 * 既に情報を持っている場合は何もしない
	 */
	public static void getS3Info() throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {
		AppSetting appSetting = AppSetting.getInstance();

		// Once both values are set in AppSetting, later calls return without a request; after
		// AppSetting.clear they are fetched again.
		if(hasS3Info() == true){
			return;
		}

		GetAwsInfo.Param param = new GetAwsInfo.Param();
		param.hmac = false;		// 常に従来方式にしておく
		GetAwsInfo.Response res = GetAwsInfo.exec(
			param,
			appSetting.environment,
			appSetting.network_setting
		);

		// Stored as received; if the response leaves either empty, hasS3Info stays false and the
		// next call requests again.
		appSetting.s3_host_name = res.s3Host;
		appSetting.s3_bucket_name= res.bucketName;

	}


	public static ContentInfo getContentInfoFromContentsRecord(ContentsRecord cr){
		// Builds the public ContentInfo view of a record, with version 1 for both the content and
		// license parts. cr must be non-null.
		ContentInfo ci = new ContentInfo();
		ci.version = 1;
		ci.download_id = cr.getDownload_id();
		ci.contents_id = cr.getContents_id();
		ci.file_type = cr.getTypeByInt();
		ci.file_size = cr.getFileSizeByInt();
		ci.file_path = cr.getFile_path();
		ci.thumb_path = cr.getThumb_path();
		ci.title = cr.getTitle();
		ci.author = cr.getAuthor();
		ci.keywords = cr.getKeywords();
		ci.distributor_name = cr.getDistributor_name();
		ci.distributor_url = cr.getDistributor_url();
		ci.download_date = cr.getDownload_date();
		ci.last_access_date = cr.getLast_access_date();
		ci.viewrType = cr.getViewerTypeByInt();
		ci.annotation = cr.getAnnotation();
		ci.title_kana = cr.getTitle_kana();
		ci.author_kana = cr.getAuthor_kana();
		ci.param_1 = cr.getParam1();
		ci.param_2 = cr.getParam2();
		ci.param_3 = cr.getParam3();
		ci.param_4 = cr.getParam4();
		ci.param_5 = cr.getParam5();

		ci.license = new LicenseInfo();
		ci.license.version = 1;
		ci.license.expiry_date = cr.getExpiry_date();
		// Each count is passed on as a (max, remaining) pair taken from the record's browse, print
		// and shared-device counters.
		ci.license.num_of_view = new CountInfo(cr.getBrowse().getMaxCount(),
											   cr.getBrowse().getRemainingCount());
		ci.license.num_of_print = new CountInfo(cr.getPrint().getMaxCount(),
											   cr.getPrint().getRemainingCount());
		ci.license.invalid_platform = cr.getInvalid_platform();
		ci.license.num_of_shared = new CountInfo(cr.getSharedDevice().getMaxCount(),
				cr.getSharedDevice().getRemainingCount());
		// The license key exposed to callers is the record's owner password, not its encryption
		// key.
		ci.license.key = cr.getOwner_password();

		// Always false and null here, whatever the record holds.
		ci.license.dec_file_allow = false;
		ci.license.dec_file_embed = null;

		return ci;
	}

	/**
	 * 特定のコンテンツ情報を取得する
	 * @param downloadID　特定のコンテンツのdownload_id
	 * @return　ContentInfoオブジェクト
	 */
	public static ContentInfo getContentInfo(String downloadID){
		AppSetting aSetting = AppSetting.getInstance();

		// A missing download ID reaches the mapper as null, so the record must exist.
		ContentsRecord cr = ContentsTable.selectByDownloadID(
			aSetting.app_context,
			downloadID
		);

		return getContentInfoFromContentsRecord(cr);
	}

	public static LabelInfo getLabelInfoFromLabelRecord(LabelRecord lr){
		// Copies ID and name only; lr must be non-null.
		LabelInfo li = new LabelInfo();
		li.id = lr.getLabelID();
		li.name = lr.getName();

		return li;
	}

	public static SalesInfo getSalesInfoFromSalesRecord(SalesRecord sr){
		// Field-by-field copy of the sales record; sr must be non-null.
		SalesInfo si = new SalesInfo();
		si.id = sr.getSalesID();
		si.title = sr.getSalesTitle();
		si.type = sr.getType();
		si.sales_url = sr.getSalesUrl();
		si.icon_url = sr.getIconUrl();

		return si;
	}


	public static void openURL(Context context, String url){
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as the
		// application context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	/**
	 * In resetAppData, RESET_BY_OTHER and RESET_FOR_SWITCH clear the same preference keys, while
	 * RESET_BY_MYSELF clears only the last sync date.
	 */
	public enum ResetType{
		RESET_BY_OTHER
		,RESET_BY_MYSELF
		,RESET_FOR_SWITCH      /* ユーザー切り替え時 */
	}

	/**
	 * アプリのデータをリセットする
	 * DB、設定値、コンテンツ・サムネイル・キャッシュのフォルダを削除する
	 * @param ctx　Contextオブジェクト
	 */
	public static void resetAppData(Context ctx, ResetType resetType) {

		// DB初期化
		ContentsDB.getInstance(ctx).reset();

		// The library ID is not cleared by any branch; the database reset above and the directory
		// deletions below apply to every reset type.
		Preferences p = Preferences.getInstance(ctx);
		switch(resetType){
		case RESET_FOR_SWITCH:
			p.setAccessCode(null);
			p.setUserID(null);
			p.setMailAddress(null);
			p.setCustomAuthId(null);
			p.setCustomAuthIdDispName(null);
			p.setLastSyncDate(null);
			p.setLastSyncDateAppMessage(null);
			break;
		case RESET_BY_OTHER:
			p.setAccessCode(null);
			p.setUserID(null);
			p.setMailAddress(null);
			p.setCustomAuthId(null);
			p.setCustomAuthIdDispName(null);
			p.setLastSyncDate(null);
			p.setLastSyncDateAppMessage(null);
			break;
		case RESET_BY_MYSELF:
			p.setLastSyncDate(null);
			break;
		default:
			break;
		}

		// Content, thumbnail and cache directories are removed for every reset type, matching the
		// emptied database.
		FileUtil.deleteDirectory(BookendUtil.getAppDir(ctx, BookendUtil.DirType.CONTENTS));
		FileUtil.deleteDirectory(BookendUtil.getAppDir(ctx, BookendUtil.DirType.THUMBS));

		FileUtil.deleteDirectory(BookendUtil.getAppDir(ctx, BookendUtil.DirType.CACHE));
	}

	/**
	 * 端末内アノテーションと端末内ログを送信する
	 */
	public static void sendStoredAnnotAndReadingLog() throws IOException{

		// Sends stored reading logs first, then annotation data; an IOException stops the method
		// and propagates.
		AppSetting aSetting = AppSetting.getInstance();

		//
		// 保存されているログを出力
		//
		ReadingLogUtil.sendReadingLog(aSetting.app_context);

		// アノテーションデータを送信
		AnnotUtil.sendAnnotationDataToServer();
	}

	/**
	 * 指定したContents情報のファイルタイプを元に、対象のコンテンツを開く時に使用するViewerを選択した値を返す
	 * @param info 対象のコンテンツ情報
	 * @return 対象のコンテンツを開く時に使用するViewer
	 */
	public static int getViewerType(ContentInfo info){
		// Any file type outside the two case groups returns 0. For example, type 1 goes to the PDF
		// rule and type 6 to the EPUB rule.
		int ret = 0;

		switch(info.file_type){
			case 6:
			case 7:
			case 32:
			case 33:
			{
				ret = getViewerTypeForEPUB(info);
			}
			break;

			case 1:
			case 2:
			case 5:
			case 10:
			{
				ret = getViewerTypeForPDF(info);
			}
			break;

			default:
			break;
		}

		return ret;
	}

	/**
	 * 対象のフォーマットがPDFであるコンテンツを開くときに使用できるViewerを返す
	 * Android 11以上の場合は常に1を返す
	 * システム設定が0の場合はコンテンツ情報のviewTypeを使い、それも0ならデフォルトのviewerを返す
	 * @param info　対象のコンテンツ情報
	 * @return 対象のコンテンツを開く時に使用するViewer
	 */
	public static int getViewerTypeForPDF(ContentInfo info){
		AppSetting aSetting = AppSetting.getInstance();

		// Below this version the choice is made as follows. pdf_viewer_type 2 gives 1, and any
		// other non-zero setting gives 0. A setting of 0 defers to info.viewrType, where 1 gives 1
		// and other non-zero values give 0. If both are 0, default_pdf_viewer is returned; for
		// example setting 0 with viewrType 3 returns 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			return 1;
		}

		if(aSetting.pdf_viewer_type == 2){
			return 1;
		}
		else if(aSetting.pdf_viewer_type != 0){
			return 0;
		}
		else{
			if(info.viewrType == 1){
				return 1;
			}
			else if(info.viewrType != 0){
				return 0;
			}
		}

		return aSetting.default_pdf_viewer;
	}

	/**
	 * 対象のフォーマットがEPUBであるコンテンツを開くときに使用できるViewerを返す
	 * @param info 対象のコンテンツ情報
	 * @return 対象のコンテンツを開く時に使用するViewer
	 */
	public static int getViewerTypeForEPUB(ContentInfo info){
			// Returns 0 for every input.
			int viewrType = info.viewrType;
			return 0;
	}

	
	public static GetVersion.Response getVersion() throws HttpErrorException, ApiErrorException, IOException, XmlPullParserException {
		AppSetting aSetting = AppSetting.getInstance();
		Preferences p = Preferences.getInstance(
			aSetting.app_context
		);
		
		// The custom name is this fixed prefix with custom_name appended directly; for example
		// custom_name "X" sends "BookEndLibraryAndroidX".
		String custom = "BookEndLibraryAndroid";
		if(aSetting.custom_name != null){
			custom += aSetting.custom_name;
		}

		String pushToken = null;
		String ver = Util.getAppVer(aSetting.app_context);
		{
			pushToken = p.getGcmPushToken();
		}

		// The push token is read from Preferences again for the request, along with the stored
		// library ID and app version.
		GetVersion.Response res = GetVersion.exec(
			custom,
			ver,
			p.getLibraryID(),
			p.getGcmPushToken(),
			aSetting.environment,
			aSetting.network_setting
		);

		return res;
	}

	/**
	 * ダウンロード後にコンテンツを加工する
	 * zipファイルの場合は解凍処理
	 */
	public static void processContentAfterDownload(String download_id) throws IOException{
		AppSetting aSetting = AppSetting.getInstance();

		// The record must exist. For types 6, 7, 26 and 27 the downloaded file is unpacked next to
		// itself and then removed, and the record then points at the unpacked path.
		ContentsRecord cr = ContentsTable.selectByDownloadID(
			aSetting.app_context,
			download_id
		);

		switch(cr.getTypeByInt()){
		case 6:
		case 7:
		case 26:
		case 27:
			// 解凍先は元のファイルパスに「.unzip」を付けたものにする
			String unzipPath = cr.getFile_path() + ".unzip";
			ZipUtil.unzip(cr.getFile_path(), unzipPath);

			// The boolean result of delete is not checked; the record is switched to the unpacked
			// path either way.
			new File(cr.getFile_path()).delete();
			
			cr.setFile_path(unzipPath);
			ContentsTable.update(
				aSetting.app_context,
				cr
			);
			break;
		default:
			break;
		}
	}


	/**
	 * クラウドライブラリコンテンツの認証IDが合っているかをチェックする
	 * @param authID 認証ID
	 * @return 認証IDが合っているかどうか(true:合っている ,false:合っていない）
	 */
	static boolean isMatchAuthIdForOpenCloudLibraryContent(String authID)
	{
		AppSetting aSetting = AppSetting.getInstance();
		// The stored ID must be non-null. Both cases compare case-insensitively, and an unknown
		// auth type throws IllegalArgumentException rather than returning false.
		String cloudLibraryAuthID = aSetting.getCloudLibraryAuthID();
		int cloudLibraryAuthType = aSetting.getCloudLibraryAuthType();

		switch(cloudLibraryAuthType)
		{
			// 認証IDをそのまま比較する
			case 1:
				return (cloudLibraryAuthID.compareToIgnoreCase(authID) == 0);

			// オーナーID + 認証IDで比較する
			case 2:
				// Type 2 prefixes the owner ID and a hyphen; for example owner_id 42 and authID
				// "abc" are compared against "42-abc".
				String authIDWithOwnerID = String.format("%d-%s", aSetting.owner_id, authID);
				return (cloudLibraryAuthID.compareToIgnoreCase(authIDWithOwnerID) == 0);

			default:
				throw new IllegalArgumentException("unknown auth type: " + cloudLibraryAuthType);
		}
	}

	static String getCustomAuthUrlFromServer() throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {
		AppSetting aSetting = AppSetting.getInstance();

		GetAuthenticationSiteList.Param param = new GetAuthenticationSiteList.Param();
		// The request identifies this owner, the fixed OS name "ANDROID" and the app version.
		param.ownerId = aSetting.owner_id;
		param.os = "ANDROID";
		param.version = Util.getAppVer(aSetting.app_context);

		GetAuthenticationSiteList.Response res = GetAuthenticationSiteList.exec(
				param,
				aSetting.environment,
				aSetting.network_setting
		);

		// Both display-name titles are saved before the environment switch, so they are stored
		// even when an unknown environment then throws.
		Preferences.getInstance(aSetting.app_context).setCustomAuthIdDispNameTitle(res.customAuthUserName);
		Preferences.getInstance(aSetting.app_context).setCustomAuthIdDispNameTitleJA(res.customAuthUserNameJA);

		// Environment 1 returns customAuthUrl, 2 and 3 (staging servers) return customAuthUrlTest.
		// Any other value throws.
		switch(aSetting.environment)
		{
			case 1:
				return res.customAuthUrl;

			case 2:
			case 3:
				return res.customAuthUrlTest;

			default:
				throw new IllegalArgumentException("unknown environment: " + aSetting.environment);
		}
	}
	/**
	 * アプリ終了のダイアログをだし、OKボタンが押されたらライブラリをリセットしてアプリを終了する
	 * @param activity	ダイアログの表示とアプリの終了に使用するActivityオブジェクト
	 */
	public static void resetAppDataAndShowFinishAppDialog(final Activity activity){
		// Passing nulls selects the default title "ERROR" and a localized message that includes
		// the app name.
		resetAppDataAndShowFinishAppDialog(activity,null,null);
	}
	
	public static void resetAppDataAndShowFinishAppDialog(final Activity activity, String alertTitle, String alertMessage)
	{
		// Nothing is reset when this is called; the wipe happens only in the OK handler. The
		// dialog cannot be cancelled, so OK is the only way to dismiss it.
		AppSetting appSetting = AppSetting.getInstance();

		if(alertTitle == null){
			alertTitle = "ERROR";
		}

		if(alertMessage == null){
			alertMessage = appSetting.app_context.getString(R.string.be_check_activation_23011, appSetting.app_name);
		}

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
		DialogInterface.OnClickListener onYesClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// アプリデータ(DB/DIR)削除
				ApiCommon.resetAppData(appSetting.app_context, ResetType.RESET_BY_OTHER);
				// SDK が持っている AppSetting を 消す
				AppSetting.clear();

				// アプリデータを破棄したことを記録する
				AppSetting.getInstance().destroy_app_data = true;

				// finishAffinity closes this activity and those below it in the same task that
				// share its affinity, which ends the app's visible screens.
				activity.finishAffinity();
			}
		};

		AlertDialog.Builder tmpBuilder = alt_bld
				.setTitle(alertTitle)
				.setMessage(alertMessage)
				.setCancelable(false)
				.setPositiveButton(
					activity.getString(R.string.be_ok),
					onYesClickListener
				);

		final AlertDialog.Builder  alt_bld2 =  tmpBuilder;

		// Posting to the activity's main looper makes the dialog be created and shown on the UI
		// thread even when this method runs on another thread. Showing happens asynchronously,
		// after this method has returned.
		Handler handler = new Handler(activity.getMainLooper());
		handler.post(new Runnable() {
		    @Override
		    public void run() {
		    	alt_bld2.create().show();
		    }
		});
	}
}
