/*
 * Runs the whole start-viewing flow for one downloaded content item. exec checks the parameter,
 * SDK state, content record, device clock, required viewer app and license, then decrements the
 * view count, checks storage permission, decrypts protected PDF types and hands the file or URL to
 * a viewer chosen by file type and viewer type. Steps that need the user, such as the revision
 * choice and the download of a revised file, block the calling worker thread by polling static
 * volatile fields that main-looper callbacks set. Failures surface as BookendException codes and
 * are reported through the callback info first. Temporary content is copied to a scratch location
 * and then deleted from the library.
 */
package net.calmera.bookend.sdk.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenbezo.audioviewer.PlayerControlActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.calmera.bookend.epubviewer.webview.ViewerActivity;
import net.calmera.bookend.sdk.ContentType;
import net.calmera.bookend.sdk.FilePathManager;
import net.calmera.bookend.sdk.InvalidContentTypeException;
import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.ViewerType;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.CallbackInfo;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.param.StartViewContentParam;
import net.calmera.bookend.sdk.asynctask.DownloadContentFromCloudLibraryTask;
import net.calmera.bookend.sdk.db.table.AnnotationRecord;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.db.table.NaviSalesRecord;
import net.calmera.bookend.sdk.db.table.NaviSalesTable;
import net.calmera.bookend.sdk.dialog.NavigateWebSiteDialog;
import net.calmera.bookend.sdk.dialog.OpenGooglePlayDialog;
import net.calmera.bookend.sdk.file.LinkFile;
import net.calmera.bookend.sdk.file.LinkFileData;
import net.calmera.bookend.sdk.file.VideoAudioFile;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.mediaplayer.VideoViewActivity;
import net.calmera.bookend.sdk.morisawa.MCBookViewerUtil;
import net.calmera.bookend.sdk.morisawa.MCComicViewerUtil;
import net.calmera.bookend.sdk.morisawa.MCMagazineViewerUtil;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.exception.GetLicenseApiErrorException;
import net.calmera.bookend.sdk.service.ProcessCheckService;
import net.calmera.bookend.sdk.util.AnnotUtil;
import net.calmera.bookend.sdk.util.BookendUtil;
import net.calmera.bookend.sdk.util.CallbackUtil;
import net.calmera.bookend.sdk.util.DateUtil;
import net.calmera.bookend.sdk.util.DecryptFileUtil;
import net.calmera.bookend.sdk.util.FileProviderUtil;
import net.calmera.bookend.sdk.util.FileUtil;
import net.calmera.bookend.sdk.util.NetworkUtil;
import net.calmera.bookend.sdk.util.ReadingLogUtil;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static members. Cross-thread state lives in the static volatile fields below and in
 * the AppSetting singleton, so two overlapping waits would share the same fields.
 */
public class BookendStartViewContentImpl {
	
	/**
	 * コンテンツファイルが存在しない
	 */
	static final int EXCEPTION_CONTENT_FILE_IS_NOT_FOUND	= 100;
	
	/**
	 * サポートされていないファイル形式
	 */
	static final int EXCEPTION_UNSUPPORTED_FILE_TYPE		= 101;
	
	/**
	 * クロックバックを検出
	 */
	static final int EXCEPTION_CLOCK_UNCORRECT				= 102;
	
	/**
	 * 閲覧可期限外
	 */
	static final int EXCEPTION_LICENSE_EXPIRED				= 103;
	
	/**
	 * 閲覧回数オーバー
	 */
	static final int EXCEPTION_NO_NUMBER_OF_VIEW			= 104;
	
	/**
	 * 不正なプラットフォーム
	 */
	static final int EXCEPTION_INVALID_OS					= 105;
	
	/**
	 * 必要なビューアアプリがインストールされていない
	 */
	static final int EXCEPTION_VIEWER_NOT_INSTALLED			= 106;
	
	/**
	 * 必要なビューアアプリのバージョンが古い
	 */
	static final int EXCEPTION_VIEWER_MUST_UPDATE			= 107;
	
	/**
	 * 必要なアプリのバージョンが古い
	 */
	static final int EXCEPTION_APP_MUST_UPDATE				= 108;
	
	/**
	 * 閲覧可期限外(Webサイトへ誘導)
	 */
	static final int EXCEPTION_LICENSE_EXPIRED_WITH_NAVIGATE	= 109;

	/**
	 * 改訂済みで旧リビジョンは閲覧できない
	 */
	static final int EXCEPTION_CONTENT_REVISED				= 110;

	/**
	 * クラウドライブラリで削除された
	 */
	static final int EXCEPTION_CONTENT_DELETED				= 111;

	/**
	 * 権限がない
	 */
	static final int EXCEPTION_REQUIRE_PERMISSION			= 112;

	/**
	 * Set by the revision dialog's buttons: true when the user accepted the new revision.
	 * showNewRevisionDialog reads it after its wait loop ends.
	 */
	private static volatile boolean updateRevision;
	/**
	 * Set true by a waiting thread and cleared from a main-looper callback. It is volatile so the
	 * worker's 300 ms polling loop sees a write made on the main thread.
	 */
	private static volatile boolean threadSuspended;
	/**
	 * Stays null until the download task's listener reports. downloadRevisedContent clears it
	 * before starting and loops while it is null.
	 */
	private static volatile DownloadContentFromCloudLibraryTask.ResultListener.Type downloadResult;
	/**
	 * Error text from the same listener, used as the BookendException message when the result is
	 * ERROR.
	 */
	private static volatile String downloadErrorMessage;
	
	// PDFビューワに渡すアクションタイプ
	private static final int ACTION_TYPE_PDF = 1;
	private static final int ACTION_TYPE_DECRYPTED_KRPDF = 2;
	private static final int ACTION_TYPE_KRPDF = 3;
	/**
	 * openByMuPDFViewer sends ACTION_TYPE_KRPDFX for types 5 and 10 until decryptContent has
	 * stored an encryption key in the contents record, and ACTION_TYPE_DECRYPTED_KRPDFX after
	 * that.
	 */
	private static final int ACTION_TYPE_DECRYPTED_KRPDFX = 4;
	private static final int ACTION_TYPE_KRPDFX = 5;

	
	/**
	 * Rejects a null param, or a param without content_info, with code 2. Later steps dereference
	 * param.content_info without further checks.
	 */
	private static void checkParameter(StartViewContentParam param) throws BookendException {   
		if (param == null) {
			throw new BookendException(2, "Parameter error: param is required.");
		}
		if (param.content_info == null) {
			throw new BookendException(2, "Parameter error: param.content_info is required.");
		}
	}

	/**
	 * Only checks that file_path is a non-empty string, not that the file exists on disk. An empty
	 * path gives code 100, and a type that BookendUtil.isSupportedContentType rejects gives code
	 * 101 with a localized message.
	 */
	private static void checkContent(ContentInfo contentInfo) throws BookendException {   
		AppSetting appSetting = AppSetting.getInstance();
		
		// コンテンツファイルが存在するか
		if (StringUtil.isEmpty(contentInfo.file_path)) {
			throw new BookendException(EXCEPTION_CONTENT_FILE_IS_NOT_FOUND, "content file is not found.");
		}
		
		// サポート対象ファイル形式かの確認
		if (!BookendUtil.isSupportedContentType(contentInfo.file_type)) {
			throw new BookendException(EXCEPTION_UNSUPPORTED_FILE_TYPE, appSetting.app_context.getString(R.string.be_unsupported_file_type));
		}
		
		int file_type = contentInfo.file_type;
	}
	
	/**
	 * Verifies that the app needed for this content is installed and, for the PDF viewer, recent
	 * enough. Each failure shows the matching store dialog before throwing. File types not listed
	 * in the switch pass without any check.
	 */
	private static void checkViewer(Activity activity, ContentInfo contentInfo) throws BookendException {   
		AppSetting appSetting = AppSetting.getInstance();
		
		switch (contentInfo.file_type) {
		case 1:
		case 2:
		case 10:
		case 5:
			// Viewer type 0 needs the external reader identified by ViewerType.ADOBE_READER and
			// type 1 needs the bookend PDF viewer. Any other value passes unchecked.
			int viewer_type = ApiCommon.getViewerType(contentInfo);
			

			switch (viewer_type) {
				
			
			case 0:
				// AdobeReaderがインストールされているか
				if (!BookendUtil.isViewerInstalled(appSetting.app_context, ViewerType.ADOBE_READER)) {
					new OpenGooglePlayDialog(
							activity,
							OpenGooglePlayDialog.DialogType.ADOBE_READER_INSTALL,
							appSetting.app_name, null).show();
			    	throw new BookendException(EXCEPTION_VIEWER_NOT_INSTALLED, "AdobeReader is not installed.");
				}
				break;
				
			case 1:
				// bookendのPDFビューワがインストールされているか
				if (!BookendUtil.isViewerInstalled(appSetting.app_context, ViewerType.BOOKEND_PDF_VIEWER)) {
					new OpenGooglePlayDialog(
						activity,
						OpenGooglePlayDialog.DialogType.PDF_VIEWER_INSTALL,
						appSetting.app_name, null).show();
					throw new BookendException(EXCEPTION_VIEWER_NOT_INSTALLED, "bookend PDF Viewer is not installed.");
				}
				// bookendのPDFビューワのバージョンは最新か
				int requiredVersion = appSetting.pdf_annotation_custom_stamp ? 84 : 82;
				// The minimum version code rises from 82 to 84 when pdf_annotation_custom_stamp is
				// on; the same setting makes openByMuPDFViewer add stamp extras.
				if (BookendUtil.isRequireViewerUpdate(appSetting.app_context, ViewerType.BOOKEND_PDF_VIEWER, requiredVersion)) {
					new OpenGooglePlayDialog(
						activity,
						OpenGooglePlayDialog.DialogType.PDF_VIEWER_UPDATE,
						appSetting.app_name, null).show();
					throw new BookendException(EXCEPTION_VIEWER_MUST_UPDATE, "bookend PDF Viewer is old.");
				}
				break;
			}
			break;
		// viewContent sends types 8 and 9 to the external ePub viewer, so only that app's presence
		// is checked here.
		case 8:
		case 9:
			// ePubビューワがインストールされているか
			if (!BookendUtil.isViewerInstalled(appSetting.app_context, ViewerType.EPUB_VIEWER)) {
				new OpenGooglePlayDialog(
						activity,
						OpenGooglePlayDialog.DialogType.EPUB_VIEWER_INSTALL,
						appSetting.app_name, null).show();
		    	throw new BookendException(EXCEPTION_VIEWER_NOT_INSTALLED, "ePubViewer is not installed.");
			}
		}
	}

	/**
	 * Shows the revision dialog on the main looper and blocks the calling thread until a button is
	 * pressed. It must not run on the main thread: there the posted dialog would never show and
	 * the polling loop would never end. Accepting downloads the new revision and returns true.
	 * Declining returns false for a viewable old revision and throws code 110 when the old
	 * revision can no longer be viewed.
	 */
	private static boolean showNewRevisionDialog(final Activity activity, final String downloadID, final String newContentsID, final NewRevisionDialogType newRevisionDialogType) throws BookendException, IOException, XmlPullParserException, ApiErrorException, HttpErrorException, InvalidContentTypeException {   
        final AppSetting appSetting = AppSetting.getInstance();
        Thread main_thread = Thread.currentThread();

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        String message, yes_button, no_button;
        // ViewableOldRevision asks a yes/no question. NotViewableOldRevision uses the other
        // message with OK/Cancel, where Cancel means the content cannot be opened at all.
        message = (newRevisionDialogType == NewRevisionDialogType.ViewableOldRevision)
        			? appSetting.app_context.getString(R.string.be_content_revised1)
        			: appSetting.app_context.getString(R.string.be_content_revised2);
        yes_button = (newRevisionDialogType == NewRevisionDialogType.ViewableOldRevision)
        				? appSetting.app_context.getString(R.string.be_yes)
        				: appSetting.app_context.getString(R.string.be_ok);
        no_button = (newRevisionDialogType == NewRevisionDialogType.ViewableOldRevision)
        				? appSetting.app_context.getString(R.string.be_no)
        				: appSetting.app_context.getString(R.string.be_cancel);
        alert.setMessage(message);
        alert.setPositiveButton(yes_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Both buttons write updateRevision before clearing threadSuspended, so
						// the waiting thread reads the choice only after it is final.
						updateRevision = true;
						threadSuspended = false;
					}
				});
        alert.setNegativeButton(no_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						updateRevision = false;
						threadSuspended = false;
					}
				});
        // Not cancelable, so back presses or outside taps cannot close the dialog without setting
        // the flags; closing it that way would leave the wait loop running.
        alert.setCancelable(false);

        Handler handler = new Handler(activity.getMainLooper());
        handler.post(
			new Runnable() {
				@Override
				public void run() {
			        alert.create().show();
				}
			}
		);
        
        try {
        	threadSuspended = true;
        	// Polls every 300 ms. Only one of the two dialog buttons clears the flag.
        	while (threadSuspended) {
        		Thread.sleep(300);
        	}
        } catch (InterruptedException e) {
        	// An interrupt abandons the wait and surfaces as code 1.
        	throw new BookendException(1, "wait dialog is interrupted.", e);
        }
        
        if (updateRevision) {
        	downloadRevisedContent(activity, downloadID, newContentsID);
        } else if (newRevisionDialogType == NewRevisionDialogType.NotViewableOldRevision) {
			throw new BookendException(EXCEPTION_CONTENT_REVISED, "content revised but viewable.");
        }
        return updateRevision;
	}
	
	/**
	 * Switches the stored record to the new contents ID, refreshes its content info, then runs
	 * DownloadContentFromCloudLibraryTask and blocks until the task reports. The task is created
	 * and executed inside a main-looper post because AsyncTask instances are meant to be created
	 * and executed on the UI thread. The calling worker thread polls downloadResult every 300 ms.
	 */
	private static void downloadRevisedContent(final Activity activity, final String downloadID, final String newContentsID) throws BookendException, IOException, XmlPullParserException, ApiErrorException, HttpErrorException, InvalidContentTypeException { 
        Thread main_thread = Thread.currentThread();
        
        // コンテンツIDを新しいリビジョンのコンテンツIDに変更する
        ApiCommon.changeContentsID(downloadID, newContentsID);
        
        // コンテンツ情報をアップデートする
        ApiCommon.updateContentInfo(downloadID);

        // Cleared before the post so that a result left over from an earlier download cannot end
        // this wait at once.
        downloadResult = null;
        downloadErrorMessage = null;
        // アップデートしたコンテンツIDのファイルをダウンロードする
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(
			new Runnable() {
				@Override
				public void run() {
			        DownloadContentFromCloudLibraryTask task = new DownloadContentFromCloudLibraryTask(activity, downloadID, new DownloadContentFromCloudLibraryTask.ResultListener() {
						@Override
						public void onResult(AsyncTask<Integer, Long, Integer> task, Type type, String errorMessage) {
							downloadErrorMessage = errorMessage;
							// Recovers the same enum constant by name. downloadResult becoming
							// non-null here is what ends the wait loop.
							downloadResult = Type.valueOf(type.name());
							threadSuspended = false;
						}
			        	
			        });
			        // THREAD_POOL_EXECUTOR runs the download in parallel rather than queuing it
			        // behind other AsyncTasks on the serial executor.
			        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		);
        
        try {
        	threadSuspended = true;
        	// Ends only once the listener has stored a result.
        	while (downloadResult == null) {
        		Thread.sleep(300);
        	}
        } catch (InterruptedException e) {
        	throw new BookendException(1, "wait download is interrupted.", e);
        }
        // ERROR becomes code 1 with the task's message and CANCEL becomes
        // BookendException.cancelException(). Any other result lets the caller go on with the new
        // file.
        switch (downloadResult) {
		case ERROR:
			throw new BookendException(1, downloadErrorMessage);
		case CANCEL:
			throw BookendException.cancelException();
		default:
			break;
        }
	}

	/**
	 * Refreshes the license from the server before checkLicense reads it. Temporary views and
	 * offline devices skip the refresh without error. Status 19001 or 19016 leads to the revision
	 * dialog, and status 19015 shows the app update dialog and throws code 108. Other failures are
	 * logged and ignored, so the existing local license is used.
	 */
	private static void updateLicense(Activity activity, ContentInfo contentInfo, boolean temporary) throws BookendException, IOException, XmlPullParserException, ApiErrorException, HttpErrorException, InvalidContentTypeException { 
		AppSetting appSetting = AppSetting.getInstance();
		
		if (temporary) {
			// ライセンス取得を行わない
			return;
		}

		// ネットワークの状態をチェック
		if (!NetworkUtil.isConnected(appSetting.app_context)) {
			return; // オフラインの場合はエラー無視
		}
		try {
			// ライセンスのアップデートを行う
			ApiCommon.updateToLatestLicense(contentInfo.download_id, contentInfo.contents_id);
			// Reloads the license from the contents record that updateToLatestLicense just wrote,
			// so the caller's ContentInfo carries it.
			contentInfo.license = ApiCommon.getContentInfoFromContentsRecord(
					ContentsTable.selectByDownloadID(appSetting.app_context, contentInfo.download_id)
					).license;
		} catch (GetLicenseApiErrorException e) {
			if (e.getStatus() == 19001
				|| e.getStatus() == 19016) {
				String contentsID = e.getResponse().newContentsID;
				// 19001 maps to a still viewable old revision and 19016 to one that can no longer
				// be viewed.
				NewRevisionDialogType new_revision_dialog_type = (e.getStatus() == 19001) ?
						NewRevisionDialogType.ViewableOldRevision : NewRevisionDialogType.NotViewableOldRevision;

				// A BookendException thrown inside this catch block, such as code 110 or a failed
				// download, is not caught by the catch (Exception) below and propagates to exec.
				if (showNewRevisionDialog(activity, contentInfo.download_id, contentsID, new_revision_dialog_type)) {
					ContentsRecord contentsRecord = ContentsTable.selectByDownloadID(appSetting.app_context, contentInfo.download_id);
					ContentInfo updatedContentInfo = ApiCommon.getContentInfoFromContentsRecord(contentsRecord);
					// After the download, the record holds the new ID, type, size and paths.
					// Copying them into the caller's ContentInfo lets later steps open the new
					// file, and the recursive call fetches the license for the new contents ID.
					contentInfo.contents_id = updatedContentInfo.contents_id;
					contentInfo.file_type = updatedContentInfo.file_type;
					contentInfo.file_size = updatedContentInfo.file_size;
					contentInfo.file_path = updatedContentInfo.file_path;
					contentInfo.thumb_path = updatedContentInfo.thumb_path;
					contentInfo.viewrType = updatedContentInfo.viewrType;
					updateLicense(activity, contentInfo, temporary);
				}
				// Reached both after an accepted update and after declining a viewable revision.
				// In the second case the old revision and its license are kept.
				return;
			}
			
			else if (e.getStatus() == 19015) {
				new OpenGooglePlayDialog(
					activity,
					OpenGooglePlayDialog.DialogType.BOOEKDN_APP_UPDATE,
					appSetting.app_name, null).show();
				throw new BookendException(EXCEPTION_APP_MUST_UPDATE, "app must be update.");
			} else {
				// 想定外のエラーは無視して続行する
				Logput.i("ignore error", e);
			}
		} catch (Exception e) {
			// その他のエラーは無視して続行する
			Logput.i("ignore error", e);
		}
	}

	/**
	 * Runs after updateLicense and throws on the first rule that fails, in this order: deleted
	 * from the cloud library gives 111; expired gives 109 with a web site dialog when a
	 * sales-navigation record exists, otherwise 103; no views left gives 104; invalid platform
	 * gives 105.
	 */
	private static void checkLicense(Activity activity, ContentInfo contentInfo) throws BookendException {
		AppSetting appSetting = AppSetting.getInstance();
		Context context = appSetting.app_context;

		if (ContentsTable.selectByDownloadID(context, contentInfo.download_id).getDeleteFlag()) {
			// Deletes the content through ApiCommon before throwing.
			ApiCommon.deleteContentFromCloudLibrary(contentInfo.download_id, false);
			throw new BookendException(EXCEPTION_CONTENT_DELETED,
				appSetting.app_context.getString(R.string.be_content_deleted_from_cloud_library));
		}
		

		if (!BookendUtil.checkExpiryDate(contentInfo.license.expiry_date)) {
			NaviSalesRecord naviSalesRec = NaviSalesTable.selectByDownloadID(context, contentInfo.download_id);
			if (naviSalesRec != null) {
				// The dialog text is the standard expiry message, a blank line, then the
				// navigation message picked for the current locale from the record's
				// multi-language string.
				final String message = context.getString(R.string.be_expiry_date_error)
					+ "\n\n"
					+ Util.getLocaleMessageFromMultiLanguageString(naviSalesRec.getNaviMessage());
				new NavigateWebSiteDialog(
					activity,
					appSetting.icon_id,
					naviSalesRec.getNaviURL(),
					message).show();
		    	throw new BookendException(EXCEPTION_LICENSE_EXPIRED_WITH_NAVIGATE, context.getString(R.string.be_expiry_date_error));
			}
	    	throw new BookendException(EXCEPTION_LICENSE_EXPIRED, context.getString(R.string.be_expiry_date_error));
	    }
		
		// Only a remaining count of exactly 0 blocks viewing; any other value passes. The count
		// itself is decremented later in exec.
		if (contentInfo.license.num_of_view.remain == 0) {
			throw new BookendException(EXCEPTION_NO_NUMBER_OF_VIEW, context.getString(R.string.be_browse_count_error));
		}
		if (!BookendUtil.checkInvalidPlatform(contentInfo.license.invalid_platform)) {
			throw new BookendException(EXCEPTION_INVALID_OS, context.getString(R.string.be_invalid_platform_error));
		}
	}

	/**
	 * Copies the content file to a scratch file named "temporary" plus whatever
	 * FileUtil.getFileExtension returns, either at the location DecryptFileUtil gives for the
	 * external reader or in app-private storage, and returns its absolute path. Calls for the same
	 * extension reuse the same name, so a new temporary copy replaces the previous one.
	 */
	private static String copyFileForTemporary(Context context, ContentInfo contentInfo, boolean for_adobe_reader) throws IOException {

		String temporary_file_path = "temporary" + FileUtil.getFileExtension(contentInfo.file_path);
	    InputStream in = new FileInputStream(contentInfo.file_path);
	    OutputStream out = null;
	    
	    try {
		    // If opening the output fails, out is still null and only the input is closed.
		    // Otherwise the nested finally blocks close the input even when closing the output
		    // throws.
		    if (for_adobe_reader) {
		    	// 外部ビューワに一時ファイルを渡す場合
			    File file = DecryptFileUtil.getFileForAdobeReader(context, temporary_file_path);
			    out = new FileOutputStream(file);
		    	
		    } else {
			    out = context.openFileOutput(temporary_file_path, Context.MODE_PRIVATE);
		    }
		    
		    Util.copyStream(in, out, 1024 * 1024);
	    } finally {
		    try {
			    if (out != null) {
				    out.close();
			    }
		    } finally {
			    in.close();
		    }
	    }

	    // Only the private copy is recorded in Preferences as the decrypted file name.
	    if (!for_adobe_reader) {
		    Preferences.getInstance(AppSetting.getInstance().app_context).setDecryptedFileName(temporary_file_path);
	    }

	    // The path is rebuilt from the same name used for writing, so it points at the written
	    // file as long as getFileForAdobeReader maps a name to a single location.
	    if (for_adobe_reader) {
	    	// 外部ビューワに一時ファイルを渡す場合
		    File file = DecryptFileUtil.getFileForAdobeReader(context, temporary_file_path);
		    return file.getAbsolutePath();
	    }
	    // Matches where openFileOutput wrote: the app's files directory plus the name.
	    return context.getFilesDir() + "/" + temporary_file_path;
	}
	
	/**
	 * Copies an extracted content directory into a private directory from Context.getDir, which
	 * the platform names with an app_ prefix. It records the full absolute path in Preferences,
	 * whereas copyFileForTemporary records only a file name.
	 */
	private static String copyDirForTemporary(Context context, ContentInfo contentInfo) throws IOException {

		String temporary_dir_path = "temporary" + FileUtil.getFileExtension(contentInfo.file_path);
	    File src_dir = new File(contentInfo.file_path);
	    File dest_dir = context.getDir(temporary_dir_path, Context.MODE_PRIVATE);
	    
		FileUtil.copyDirectory(src_dir, dest_dir);
	    
	    Preferences.getInstance(AppSetting.getInstance().app_context).setDecryptedFileName(dest_dir.getAbsolutePath());
	    return dest_dir.getAbsolutePath();
	}
	
	/**
	 * Copies one file and passes key r to BookendUtil.copyFile. decryptContent uses this both to
	 * store the decrypted PDF under a fresh random key and to restore it later. Storage type 1
	 * means app-private storage opened by name; any other value means a plain path. On
	 * OutOfMemoryError the streams are closed, the output is reopened and truncated, and the size
	 * argument is halved: 1,048,576, then 524,288, then 262,144, and so on.
	 */
	private static void copyFile(int src_storage_type, String src_file_path, int dest_storage_type, String dest_file_path, byte[] r) throws IOException {
		Logput.i("copy from: " + src_file_path + ", to: " + dest_file_path);
		
    	int rest = 1024 * 1024;

    	Context context = AppSetting.getInstance().app_context;
    	while (true) {
    		// 1: アプリ内部ストレージ, それ以外: ファイルパス
    		InputStream in = new BufferedInputStream((src_storage_type == 1) ? context.openFileInput(src_file_path) : new FileInputStream(src_file_path));
    		OutputStream out;
    		try {
    			// If the output cannot be opened, the already opened input is closed before
    			// rethrowing so it does not leak.
    			out = new BufferedOutputStream((dest_storage_type == 1) ? context.openFileOutput(dest_file_path, Context.MODE_PRIVATE) : new FileOutputStream(dest_file_path));
    		} catch (IOException e) {
    			in.close();
    			throw e;
    		}
    		try {
            	BookendUtil.copyFile(in, out, r, rest);
    			// break is reached only when the copy finishes. Other exceptions still close both
    			// streams in finally and propagate.
    			break;
    			
    		} catch (OutOfMemoryError e) {
    			// Only OutOfMemoryError is retried. The loop has no other exit than success or an
    			// exception.
    			Logput.i("##ignore exception", e);
    		} finally {
    			in.close();
    			out.close();
    		}
    		rest /= 2;
    	}
	}
	
	/**
	 * Decrypts types 2, 10 and 5 in two stages, chosen by whether the record already stores an
	 * encryption key. In the first stage, with no stored key, it decrypts with the license key
	 * into the output PDF; unless the view is temporary, it then replaces the original with a copy
	 * made with 32 random bytes and stores those bytes base64-encoded in the record. In the second
	 * stage, with a key present, it rebuilds the output PDF from the stored file with that key.
	 */
	private static void decryptContent(ContentInfo contentInfo, boolean temporary, CallbackInfo callbackInfo) throws Exception {
		AppSetting appSetting = AppSetting.getInstance();
		
		// KRPDF/KRPDFXのみ復号処理をする
		if (contentInfo.file_type != 2 && contentInfo.file_type != 10 && contentInfo.file_type != 5) {
			return;
		}
		
		int viewer_type = ApiCommon.getViewerType(contentInfo);

		ContentsRecord contentsRec = ContentsTable.selectByDownloadID(appSetting.app_context, contentInfo.download_id);

		// PDFビューワでKRPDFXはパスワード復号をしない
		if (viewer_type == 1 && (contentInfo.file_type == 10 || contentInfo.file_type == 5) && contentsRec.getEncryption_key() == null) {
			// With the bookend PDF viewer and types 10 or 5, nothing is decrypted locally before a
			// key is stored. openByMuPDFViewer then sends the still-encrypted file with
			// ACTION_TYPE_KRPDFX and the owner_pass extra.
			Logput.v("no decryption.");
			return;
		}
		
		String output_file_name = "";
		if (viewer_type == 0) {
			output_file_name = new File(contentInfo.file_path).getName() + ".pdf";
		} else {
			output_file_name = new File(contentInfo.file_path).getName() + ".pdf";
		}

		if (StringUtil.isEmpty(contentsRec.getEncryption_key())) {
			Logput.v("decryption first stage.");
			
			byte[] b = Util.base16dec(contentInfo.license.key, 32);

			File inputFile = new File(contentInfo.file_path);
			
			// Viewer type 0 writes the decrypted PDF where the external reader can reach it. Other
			// viewer types write into app-private storage by name. The name is the content file's
			// base name plus ".pdf", the same name getDecryptedContentFilePath and
			// startCaptureBlock derive.
			FileOutputStream outputStream;
	    	if (viewer_type == 0) {
	    		// 外部ビューワに一時ファイルを渡す場合
				File file = DecryptFileUtil.getFileForAdobeReader(appSetting.app_context, output_file_name);
	    		outputStream = new FileOutputStream(file);
	        	Logput.i("decrypt from: " + inputFile + ", to: " + file);
	    	} else {
    			outputStream = appSetting.app_context.openFileOutput(output_file_name, Context.MODE_PRIVATE);
	        	Logput.i("decrypt from: " + inputFile + ", to: " + output_file_name);
	    	}
			try {
				BookendUtil.decryptPdfFile(contentInfo.file_type, inputFile, b, outputStream, callbackInfo);
			} finally {
				outputStream.close();
			}

	    	// 復号したファイルをランダムな鍵で暗号化して元ファイルと置き換え、鍵をDBに保存する
	    	if (!temporary) {
		    	File origin_file = new File(contentInfo.file_path);
		    	// Writes to a sibling file with a trailing ~ and then renames it over the
		    	// original, so the original is replaced only after the copy has completed.
		    	File temporary_file = new File(contentInfo.file_path + "~");
			    byte[] r = Util.genRandomData(32);
		    	if (viewer_type == 0) {
			    	copyFile(2, DecryptFileUtil.getFileForAdobeReader(appSetting.app_context, output_file_name).getAbsolutePath(), 2, temporary_file.getAbsolutePath(), r);
		    	} else {
			    	copyFile(1, output_file_name, 2, temporary_file.getAbsolutePath(), r);
		    	}
		    	FileUtil.renameWithOverWrite(temporary_file, origin_file);
		    	
		    	contentsRec.setEncryption_key(Util.base64enc(r));
		    	ContentsTable.update(appSetting.app_context, contentsRec);
	    	}

	    	// Only the private output is recorded in Preferences; the external reader's file is
	    	// not.
	    	if (viewer_type != 0) {
				Preferences.getInstance(appSetting.app_context).setDecryptedFileName(output_file_name);
	    	}
	    	
		} else {
			Logput.v("decryption second stage.");
			
		    // The stored key is the one generated in the first stage, and the record's file path
		    // is the original that was replaced then.
		    byte[] random_key = Util.base64dec(contentsRec.getEncryption_key());

	    	if (viewer_type == 0) {
				File file = DecryptFileUtil.getFileForAdobeReader(appSetting.app_context, output_file_name);
		    	copyFile(2, contentsRec.getFile_path(), 2, file.getAbsolutePath(), random_key);
	    	} else {
		    	copyFile(2, contentsRec.getFile_path(), 1, output_file_name, random_key);
				Preferences.getInstance(appSetting.app_context).setDecryptedFileName(output_file_name);
	    	}

		}
	}

	/**
	 * Starts ProcessCheckService with the decrypted PDF's file name for types 2, 10 and 5, and
	 * with null for every other type.
	 */
	private static void startCaptureBlock(ContentInfo contentInfo) throws Exception {
		AppSetting appSetting = AppSetting.getInstance();

		String output_file_name = null;
		if (contentInfo.file_type == 2 || contentInfo.file_type == 10 || contentInfo.file_type == 5) {
			output_file_name = new File(contentInfo.file_path).getName() + ".pdf";
		} 

		ProcessCheckService.startService(appSetting.app_context, output_file_name);
	}

	/**
	 * Returns the path to give a viewer for an undecrypted file: a temporary copy for temporary
	 * views, a copy in the external reader's location for non-temporary views by that reader, and
	 * the stored path otherwise. Example: a non-temporary /x/book.pdf sent to the external reader
	 * becomes the absolute path of getFileForAdobeReader(context, "book.pdf").
	 */
	private static String getOriginalContentFilePath(Context context, ContentInfo contentInfo, boolean temporary, boolean adobe_reader) throws IOException {
		String file_path = contentInfo.file_path;

		if (temporary) {
			file_path = copyFileForTemporary(context, contentInfo, adobe_reader);
			
		} else if (adobe_reader) {
	    	// 外部ビューワに一時ファイルを渡す場合.
			// サンドボックスのファイルをアクセスできるようにダミーファイルにコピーする.
			File src = new File(file_path);
			File dst = DecryptFileUtil.getFileForAdobeReader(context, src.getName());
			FileUtil.copyFile(src, dst);
			file_path = dst.getAbsolutePath();
		}
		return file_path;
	}
	
	/**
	 * Rebuilds the path decryptContent wrote: the content file's base name plus ".pdf", in the
	 * external reader's location or under getFilesDir(). Example: /x/item.dat read in-app gives
	 * <filesDir>/item.dat.pdf. Changing this naming without changing decryptContent would point
	 * viewers at a file that does not exist.
	 */
	private static String getDecryptedContentFilePath(Context context, ContentInfo contentInfo, boolean adobe_reader) {
		String output_file_name = null;
		output_file_name = new File(contentInfo.file_path).getName() + ".pdf";

		String file_path;
		if (adobe_reader) {
	    	// 外部ビューワに一時ファイルを渡す場合.
			file_path = DecryptFileUtil.getFileForAdobeReader(context, output_file_name).getAbsolutePath();
		} else {
			file_path = context.getFilesDir() + "/" + output_file_name;
		}
		return file_path;
	}
	
	private static void sendToAdobeReader(Context context, ContentInfo contentInfo, boolean temporary) throws IOException {
		String file_path;
		switch (contentInfo.file_type) {
		case 1:
			file_path = getOriginalContentFilePath(context, contentInfo, temporary, true);
			break;
		case 2:
		case 5:
		case 10:
			file_path = getDecryptedContentFilePath(context, contentInfo, true);
			break;
		default:
			throw new IllegalArgumentException("invalid content type: " + contentInfo.file_type);
		}

		if (temporary) {
			ApiCommon.deleteContentFromCloudLibrary(contentInfo.download_id);
		}

		StrictMode.VmPolicy vmPolicy_origin = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			vmPolicy_origin = StrictMode.getVmPolicy();
			StrictMode.VmPolicy build = new StrictMode.VmPolicy.Builder().build();
			StrictMode.setVmPolicy(build);
		}
		
		try {
			Uri fileUri = Uri.parse("file://" + file_path);
		
			Logput.i("fileUri = " + fileUri);
	        Intent intent = new Intent(Intent.ACTION_VIEW, fileUri);
	        intent.setClassName("com.adobe.reader", "com.adobe.reader.AdobeReader");
			// FLAG_ACTIVITY_NEW_TASK is required because context is the application context, not
			// an Activity. CLEAR_TASK clears any existing task of the launched activity first.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
			
		} finally {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && vmPolicy_origin != null) {
				StrictMode.setVmPolicy(vmPolicy_origin);
			}
		}
	}
	
	/**
	 * Launches the bookend PDF viewer through FileProvider URIs, granting it read and write access
	 * to each one. The action type, file and extras depend on the file type, whether a key is
	 * stored, the Android version and the viewer's version code. Below Android R or below version
	 * code 93 the viewer receives plain paths instead of URIs. From version code 135 it also gets
	 * baff_path_ret and, when fetched, baff_last_update.
	 */
	private static void openByMuPDFViewer(Context context, Activity activity, ContentInfo contentInfo, boolean temporary, int viewer_type) throws IOException, PackageManager.NameNotFoundException {
		AppSetting appSetting = AppSetting.getInstance();
		
		int pdfViewerVersionCode = BookendUtil.getAppVersionCode(appSetting.app_context, ViewerType.BOOKEND_PDF_VIEWER);
		
		String file_path;
		int action_type;
		switch (contentInfo.file_type) {
		case 1:
			file_path = getOriginalContentFilePath(context, contentInfo, temporary, false);
			action_type = ACTION_TYPE_PDF;
			break;
		case 2:
			file_path = getDecryptedContentFilePath(context, contentInfo, false);
			action_type = ACTION_TYPE_DECRYPTED_KRPDF;
			break;
		case 5:
		case 10:
			ContentsRecord contentsRec = ContentsTable.selectByDownloadID(appSetting.app_context, contentInfo.download_id);
			if (StringUtil.isEmpty(contentsRec.getEncryption_key())) {
				// 復号処理前は暗号化ファイルをそのまま渡す
				file_path = getOriginalContentFilePath(context, contentInfo, temporary, false);
				action_type = ACTION_TYPE_KRPDFX;
			} else {
				file_path = getDecryptedContentFilePath(context, contentInfo, false);
				action_type = ACTION_TYPE_DECRYPTED_KRPDFX;
			}
			break;
		default:
			throw new IllegalArgumentException("invalid content type: " + contentInfo.file_type);
		}

		if (temporary) {
			ApiCommon.deleteContentFromCloudLibrary(contentInfo.download_id);
		}
		

		// Annotation data is fetched only while online. Offline, baffData stays null and
		// baff_last_update is not sent.
		AnnotationRecord baffData = null;
		if (NetworkUtil.isConnected(appSetting.app_context)) {
			baffData = AnnotUtil.getAnnotationDataFromServer(contentInfo.download_id);
		}
		
		Uri fileUri = FileProviderUtil.getUriForFile(context, new File(file_path));

		// Uriのアクセス権をMuPDFに許可
		context.grantUriPermission("net.calmera.bookend.bepdfviewer", fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

		Logput.i("fileUri = " + fileUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, fileUri);
        intent.setClassName("net.calmera.bookend.bepdfviewer", "net.calmera.bookend.bepdfviewer.BePDFActivity");
        
        intent.putExtra("action_type", action_type);
        Logput.i("action_type = " + action_type);
		// owner_pass carries the license key run through Util.base16dec with 32. It is sent
		// whenever the key is non-null, whatever the file type.
		if (contentInfo.license.key != null) {
			intent.putExtra("owner_pass", Util.base16dec(contentInfo.license.key, 32));
		}
	    if (contentInfo.title != null) {
	        intent.putExtra("content_title", contentInfo.title);
        	Logput.i("content_title = " + contentInfo.title);
        }
	    Uri logDirUri;
	    File logDirFile = ReadingLogUtil.getTempDirForReadingLog();
	    // On Android R or later with version code 93 or higher, the log is shared as a
	    // FileProvider URI for bepdfviewer.log. Otherwise the viewer gets the absolute path of the
	    // log directory itself.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && pdfViewerVersionCode >= 93) {
	    	logDirUri = FileProviderUtil.getUriForFile(context, new File(logDirFile, "bepdfviewer.log"));
	    	context.grantUriPermission("net.calmera.bookend.bepdfviewer", logDirUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	intent.putExtra("logfile_path", logDirUri.toString());
    	} else {
        	intent.putExtra("logfile_path", logDirFile.getAbsolutePath());
    	}
        Logput.i("logfile_path = " + intent.getStringExtra("logfile_path"));
        
        // Bit 0 of annotation, or pdf_annotation_type 1, turns on the annotation extras. Example:
        // annotation 3 has bit 0 set; annotation 2 does not.
        boolean has_baff_file = (contentInfo.annotation & 1) == 1; 
        if (appSetting.pdf_annotation_type == 1 || has_baff_file) {
            byte[] baffBinary = AnnotUtil.readBAFFData(contentInfo.download_id);
            File baffFile = AnnotUtil.getBAFFFilePathForMuPDFViewer(appSetting.app_context, contentInfo);
            // The stored data is written only when it is non-empty. Otherwise any file already at
            // baffFile is left as it is.
            if (baffBinary != null && baffBinary.length > 0) {
            	FileUtil.write(baffFile, baffBinary);
            }

        	Logput.i("baffFile = " + baffFile);
        	String baffFilePath;
        	String baffFilePathRet = null;
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && pdfViewerVersionCode >= 93) {
    	    	Uri baffFileUri = FileProviderUtil.getUriForFile(context, baffFile);
    	    	context.grantUriPermission("net.calmera.bookend.bepdfviewer", baffFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	    	baffFilePath = baffFileUri.toString();
    	    	
    	        // From version code 135, a second file named like the annotation path plus ".ret"
    	        // is also granted and sent as baff_path_ret.
    	        if (pdfViewerVersionCode >= 135) {
        		    File baffFileRet = new File(baffFile.getPath() + ".ret");
        	    	Uri baffFileUriRet = FileProviderUtil.getUriForFile(context, baffFileRet);
        	    	context.grantUriPermission("net.calmera.bookend.bepdfviewer", baffFileUriRet, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        	    	baffFilePathRet = baffFileUriRet.toString();
        	    }
        	    
        	} else {
        		// Without URI support the viewer gets the annotation directory rather than the
        		// file. From version 135 the same directory is also sent as the return path.
        		baffFilePath = AnnotUtil.getBAFFFileDirPath(appSetting.app_context).getAbsolutePath();
        		if (pdfViewerVersionCode >= 135) {
        			baffFilePathRet = baffFilePath;
        		}
        	}
    	    
            if (pdfViewerVersionCode >= 135 && baffData != null) {
        		intent.putExtra("baff_last_update", baffData.getLast_modify());
    	    }
        	intent.putExtra("baff_path", baffFilePath);
        	Logput.i("baff_path = " + baffFilePath);
            if (baffFilePathRet != null) {
            	intent.putExtra("baff_path_ret", baffFilePathRet);
            	Logput.i("baff_path_ret = " + baffFilePathRet);
            }
        }

        if (appSetting.pdf_annotation_custom_stamp) {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && pdfViewerVersionCode >= 93) {
            	// getAllStampInFolder returns only stamp files that exist, so gaps in the
            	// numbering are skipped, and each URI is granted separately.
            	List<File> fileList = getAllStampInFolder(FilePathManager.getCustomStampImageDir());
            	ArrayList<String> sifList = new ArrayList<>();
            	for (int i=0; i<fileList.size(); i++) {
                    Uri uri = FileProviderUtil.getUriForFile(context, fileList.get(i));
                	// Uriのアクセス権をMuPDFに許可
                	context.grantUriPermission("net.calmera.bookend.bepdfviewer", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        	        sifList.add(uri.toString());
            	}
    	        intent.putStringArrayListExtra("stamp_image_files", sifList);
                Logput.i("stamp_image_files = " + sifList);
        	} else {
        	    intent.putExtra("stamp_image_dir_path", FilePathManager.getCustomStampImageDir().getAbsolutePath());
        	    intent.putExtra("stamp_cache_dir_path", FilePathManager.getCustomStampCacheDir().getAbsolutePath());
                Logput.i("stamp_image_dir_path = " + FilePathManager.getCustomStampImageDir());
                Logput.i("stamp_cache_dir_path = " + FilePathManager.getCustomStampCacheDir());
        	}
        }
        
        // The extra is sent only to turn screenshot protection off. When prevent_screenshot is
        // true it is omitted and the viewer's default applies.
        if (!appSetting.prevent_screenshot) {
    	    intent.putExtra("prevent_screenshot", false);
        }
        
        // Request code 400 identifies this launch in the calling activity's onActivityResult.
        activity.startActivityForResult(intent, 400);
	}

	/**
	 * Looks for ST1.png through ST100.png in that order and returns those that exist. A missing
	 * folder yields an empty list, and a file numbered outside that range is never found.
	 */
	private static List<File> getAllStampInFolder(File folder) {
		List<File> result = new ArrayList<>();
		if (!folder.exists()) {
			return result;
		}

	    String fileName;
	    for (int i=1; i<=100; i++) {
	    	fileName = "ST" + i + ".png";
	    	
	    	File stampFile = new File(folder, fileName);
	    	Logput.i("stamp file: " + stampFile);
	    	if (stampFile.exists()) {
				result.add(stampFile);
	    	}
	    }
	    return result;
	}
	
	/**
	 * Launches the external ePub viewer with a custom action and category instead of the default
	 * category, so only an activity declaring that category matches. The data is the raw path
	 * parsed as a Uri. The key is the license key run through Util.base16dec with 16; of types 8
	 * and 9, which viewContent routes here, only 9 carries it.
	 */
	private static void sendToEpubViewer(Context context, ContentInfo contentInfo, boolean temporary) throws IOException, InvalidContentTypeException {
		String file_path = contentInfo.file_path;

		if (temporary) {
			file_path = copyFileForTemporary(context, contentInfo, false);
			ApiCommon.deleteContentFromCloudLibrary(contentInfo.download_id);
		}

        Intent intent = new Intent("net.calmera.bookend.ACTION_VIEW");
        intent.setClassName("net.calmera.bookend.viewer", "net.calmera.bookend.viewer.BookViewer");
    	intent.removeCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("net.calmera.bookend.DEFAULT");
        intent.setData(Uri.parse(file_path));
		intent.putExtra("fileType", ContentType.getStringValueFromInt(contentInfo.file_type));
		if (contentInfo.file_type == 7 || contentInfo.file_type == 9) {
	        intent.putExtra("key", Util.base16dec(contentInfo.license.key, 16));
		}
        
		context.startActivity(intent);
	}
	
	/**
	 * Starts the in-app ViewerActivity for types 6, 7, 32 and 33. Temporary content is copied
	 * first, with a directory copy for extracted content, and the library entry is deleted. The
	 * method also moves an old .setting file beside the content to the location AnnotUtil gives,
	 * syncs annotations for stored content, and fills the extras from the epub viewer settings.
	 */
	private static void openByReadiumJSViewer(int file_type, Context context, ContentInfo contentInfo, boolean temporary, int viewer_type) throws Exception {
		AppSetting appSetting = AppSetting.getInstance();
		String file_path = contentInfo.file_path;

	    File oldControlInfoFile = new File(file_path + ".setting");
		File controlInfoFile = AnnotUtil.getContentInfoFilePathForEPUBViewer(context, contentInfo);
		
		if (temporary) {
			if (new File(contentInfo.file_path).isDirectory()) {
				// 解凍済みディレクトリ
				file_path = copyDirForTemporary(context, contentInfo);
			} else {
				file_path = copyFileForTemporary(context, contentInfo, false);
			}
			ApiCommon.deleteContentFromCloudLibrary(contentInfo.download_id);
		}

		File cacheDirFile = BookendUtil.getCacheDirPathForContentID(context, contentInfo.contents_id);
		// Link types 32 and 33 read the link file at file_path, which for temporary views is by
		// now the copy. They open the URL inside it and use the EPUBS cache directory instead of
		// the per-content one.
		if (file_type == 32 || file_type == 33) {
			// epubリンクファイル
			LinkFileData linkFileData = getLinkFileData(contentInfo.file_type, file_path, contentInfo.license.key);
			file_path = linkFileData.get_url();
		    cacheDirFile = BookendUtil.getEPUBSCacheDirPath(appSetting.app_context, contentInfo.contents_id);
		}

	    // The annotation sync runs only for non-temporary content, and its return value is not
	    // kept.
	    if (!temporary) {
	    	// コンテンツのアノテーションデータ同期処理
	    	AnnotUtil.getAnnotationDataFromServer(contentInfo.download_id);
	    }
	    
	    // The parent directory is created first so that both the migration copy and the viewer can
	    // write controlInfoFile.
	    FileUtil.mkdir_p(controlInfoFile.getParentFile());
	    // Migration copies the old file only when no new one exists, then deletes the old one. An
	    // IOException skips the delete, leaving the old file for the next open, and is only
	    // logged.
	    if (oldControlInfoFile.exists()) {
		    // 旧settingファイルを新しい場所へ移行する
	    	try {
	    		if (!controlInfoFile.exists()) {
	    			FileUtil.copyFile(oldControlInfoFile, controlInfoFile);
	    		}
	    		oldControlInfoFile.delete();
		    	
	    	} catch (IOException e) {
	    		// エラーは無視して処理続行
	    		Logput.e("Ignore Error: AnnotUtil.moveOldContentInfoFile()", e);
	    	}
	    }
	    // Bit 0 of annotation turns on freehand drawing and text markers, and bit 1 turns on
	    // text-to-speech, each ORed with the app setting. Example: annotation 2 gives
	    // annotationFlag 0, so drawing and markers follow the settings while TTS is on.
	    long annotationFlag = (contentInfo.annotation & 1); 
	    
	    boolean enableFreehandDrawing = (annotationFlag == 1) || appSetting.epub_viewer_setting.enable_freehand_drawing;
	    boolean enableTextMarker = (annotationFlag == 1) || appSetting.epub_viewer_setting.enable_text_marker;
	    boolean enableTextToSpeech = ((contentInfo.annotation & 2) == 2) || appSetting.epub_viewer_setting.enable_tts;
	    
        Intent intent = new Intent(context, ViewerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("epubPath", file_path);
        intent.putExtra("fileType", contentInfo.file_type);
        intent.putExtra("settingPath", controlInfoFile.getAbsolutePath());
        intent.putExtra("cacheDirPath", cacheDirFile.getAbsolutePath());
        intent.putExtra("hidePageOnToc", appSetting.epub_viewer_setting.hide_page_on_toc);
        intent.putExtra("hidePageOnBookmark", appSetting.epub_viewer_setting.hide_page_on_bookmark);
        intent.putExtra("hidePageOnSearchResult", appSetting.epub_viewer_setting.hide_page_on_search_result);
        intent.putExtra("enableFreehandDrawing", enableFreehandDrawing);
        intent.putExtra("enableTextMarker", enableTextMarker);
        intent.putExtra("enableTextToSpeech", enableTextToSpeech);
        intent.putExtra("showToolbarButtonTitle", appSetting.epub_viewer_setting.show_toolbar_button_title);
	    intent.putExtra("pageAnimationType", appSetting.epub_viewer_setting.page_animation_type);
	    intent.putExtra("pagePositionType", appSetting.epub_viewer_setting.page_position_type);
	    // The previous reading-log temp file is deleted before its path is passed, so the viewer
	    // starts with no old log.
	    if (appSetting.reading_log.enable) {
	    	intent.putExtra("enableAnalyticsLog", true);
	    	File analyticsLogFile = ReadingLogUtil.getTempFileForReadingLog();
	    	analyticsLogFile.delete();
	        intent.putExtra("analyticsLogFilePath", analyticsLogFile.getAbsolutePath());
	    }
		// Types 7, 33 and 9 get the license key run through Util.base16dec with 16.
		if (contentInfo.file_type == 7
			|| contentInfo.file_type == 33
			|| contentInfo.file_type == 9) {
	        intent.putExtra("key", Util.base16dec(contentInfo.license.key, 16));
		}
	    // As with the PDF viewer, this extra is added only to turn screenshot protection off.
	    if (!appSetting.prevent_screenshot) {
		    intent.putExtra("preventScreenshot", false);
	    }
	    
	    if (StringUtil.isNotEmpty(contentInfo.title)) {
	        intent.putExtra("title", contentInfo.title);
	    }
	    if (StringUtil.isNotEmpty(contentInfo.author)) {
	        intent.putExtra("author", contentInfo.author);
	    }
	    if (StringUtil.isNotEmpty(contentInfo.distributor_name)) {
	        intent.putExtra("distributor", contentInfo.distributor_name);
	    }
	    
		context.startActivity(intent);
	}
	
	/**
	 * Starts the in-app WCA ViewerActivity for types 26 and 27, using a temporary copy when
	 * needed. Only type 27 receives the key decoded from the license key.
	 */
	private static void openByWCAViewer(int file_type, Context context, ContentInfo contentInfo, boolean temporary, int viewer_type) throws Exception {
		AppSetting appSetting = AppSetting.getInstance();
		String file_path = contentInfo.file_path;

		if (temporary) {
			if (new File(contentInfo.file_path).isDirectory()) {
				// 解凍済みディレクトリ
				file_path = copyDirForTemporary(context, contentInfo);
			} else {
				file_path = copyFileForTemporary(context, contentInfo, false);
			}
			ApiCommon.deleteContentFromCloudLibrary(contentInfo.download_id);
		}

        Intent intent = new Intent(context, net.calmera.bookend.epubviewer.wca.ViewerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("filePath", file_path);
        intent.putExtra("fileType", contentInfo.file_type);
		if (contentInfo.file_type == 27) {
	        intent.putExtra("key", Util.base16dec(contentInfo.license.key, 16));
		}
		context.startActivity(intent);
	}
	
	/**
	 * Treats a missing last access date, or a value equal to the fixed far-future sentinel string
	 * (compared case-insensitively), as never opened.
	 */
	private static boolean isFirstOpen(ContentsRecord contentsRecord) {
		return contentsRecord.getLast_access_date() == null ||
				contentsRecord.getLast_access_date().compareToIgnoreCase("9999-12-31 23:59:59") == 0;
	}

	/**
	 * Reads a link ticket file. Types 22, 24, 32 and 50 are read as plain files; 23, 25, 33 and 51
	 * are decrypted with the license key run through Util.base16dec with 16. Each plain/encrypted
	 * pair matches one consumer in viewContent: magazine, comic, openByReadiumJSViewer and
	 * openShunetFile. Any other type throws IllegalArgumentException.
	 */
	static LinkFileData getLinkFileData(int file_type, String file_path, String key) throws Exception {
		LinkFileData linkFileData;
		switch (file_type) {
		case 22:
		case 24:
		case 32:
		case 50:
			linkFileData = LinkFile.getFileData(new File(file_path));
			break;

		case 23:
		case 25:
		case 33:
		case 51:
			byte[] r = Util.base16dec(key, 16);
			linkFileData = LinkFile.getFileDataWithDecrypt(new File(file_path), r);
			break;

		default:
			throw new IllegalArgumentException("content is not a link ticket file: " + file_type);
		}
		return linkFileData;
	}
	
	/**
	 * Opens type 12 in the MCBook viewer with the auto_columns setting. Temporary content is
	 * copied and its library entry deleted first.
	 */
	private static void openByMCBookViewer(ContentInfo contentInfo, Activity activity, boolean temporary) throws IOException {
		AppSetting appSetting = AppSetting.getInstance();
		
		String file_path = contentInfo.file_path;

		if (temporary) {
			file_path = copyFileForTemporary(appSetting.app_context, contentInfo, false);
			ApiCommon.deleteContentFromCloudLibrary(contentInfo.download_id);
		}

		MCBookViewerUtil.showViewer(activity, file_path, appSetting.mcbook.auto_columns);
	}
	/**
	 * Resolves the file path or, for link types 24 and 25, the URL inside the link file, falling
	 * back to the path when that URL is empty. It then shows the comic viewer from a main-looper
	 * post. An IOException from showViewer is only logged inside that post, so exec has already
	 * finished and never sees it.
	 */
	private static void openByMCComicViewer(ContentInfo contentInfo, Activity activity, boolean online, boolean temporary, boolean trial) throws Exception {
		AppSetting appSetting = AppSetting.getInstance();
		
		String file_path = contentInfo.file_path;

		if (temporary) {
			file_path = copyFileForTemporary(appSetting.app_context, contentInfo, false);
			ApiCommon.deleteContentFromCloudLibrary(contentInfo.download_id);
		}

		String viewerFilePath = file_path;
		if ((contentInfo.file_type == 24 || contentInfo.file_type == 25)) {
			LinkFileData linkFileData = getLinkFileData(contentInfo.file_type, file_path, contentInfo.license.key);
			String url = linkFileData.get_url();
			if (StringUtil.isNotEmpty(url)) {
				viewerFilePath = url;
			}
		}

		// A final copy is needed so the anonymous Runnable can capture the path chosen above.
		final String viewerFilePathForMCComic = viewerFilePath;

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(
			new Runnable() {
				@Override
				public void run() {
					Logput.v(">>Send MCComic viewer [" + viewerFilePathForMCComic + ", " + contentInfo.contents_id + ", " + contentInfo.download_id + "]");
					
					MCComicViewerUtil mcComicViewerUtil = MCComicViewerUtil.getInstance();
					mcComicViewerUtil.initialize(activity);
					try {
						mcComicViewerUtil.showViewer(viewerFilePathForMCComic, contentInfo.contents_id, contentInfo.download_id, online, trial);
					} catch (IOException e) {
						Logput.e("Error: MCComicViewerUtil.showViewer()", e);
					}
				}
			}
		);
	}
	/**
	 * Resolves link types 22 and 23 the same way as the comic path. Here, though, the magazine
	 * viewer is initialized and shown directly on the calling thread, so its exceptions reach
	 * exec.
	 */
	private static void openByMCMagazineViewer(ContentInfo contentInfo, Activity activity, boolean online, boolean temporary, boolean trial) throws Exception {
		AppSetting appSetting = AppSetting.getInstance();
		
		String file_path = contentInfo.file_path;

		if (temporary) {
			file_path = copyFileForTemporary(appSetting.app_context, contentInfo, false);
			ApiCommon.deleteContentFromCloudLibrary(contentInfo.download_id);
		}

		if (contentInfo.file_type == 22 || contentInfo.file_type == 23) {
			LinkFileData linkFileData = getLinkFileData(contentInfo.file_type, file_path, contentInfo.license.key);
			String url = linkFileData.get_url();
			if (StringUtil.isNotEmpty(url)) {
				file_path = url;
			}
		}
		
		Logput.v(">>Send MCMagazinie viewer [" + file_path + ", " + contentInfo.contents_id + ", " + contentInfo.download_id + "]");
		
		MCMagazineViewerUtil.initialize(activity);
		MCMagazineViewerUtil.showViewer(file_path, contentInfo.contents_id, contentInfo.download_id, online, trial);
	}
	
	/**
	 * Starts PlayerControlActivity with the file path as contents_id, a settings file beside it
	 * and an extract directory under getFilesDir(). Example: /a/b/book gives extract_dir
	 * <filesDir>/book_ and setting_file /a/b/book_epa.xml; a path with no slash uses the whole
	 * path as the name. The license key is passed as it is, without decoding, when present.
	 */
	private static void openByAudioViewer(Context context, ContentInfo contentInfo, boolean temporary) throws IOException {
		AppSetting appSetting = AppSetting.getInstance();
		
		String file_path = contentInfo.file_path;

		if (temporary) {
			file_path = copyFileForTemporary(appSetting.app_context, contentInfo, false);
			ApiCommon.deleteContentFromCloudLibrary(contentInfo.download_id);
		}
		
		// 解凍先のフォルダは最後尾に_をつける
		String extract_dir = context.getFilesDir() + "/" + file_path.substring(file_path.lastIndexOf("/") + 1) + "_";
		String setting_file = file_path + "_epa.xml";
		
		Logput.v(">>Send Audio viewer [" + file_path + "]");
        Intent intent = new Intent(context, PlayerControlActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("contents_id", file_path);
        intent.putExtra("setting_file", setting_file);
        intent.putExtra("extract_dir", extract_dir);
        String licenseKey = contentInfo.license.key;
        if (licenseKey != null) {
        	intent.putExtra("key", licenseKey);
		}
        context.startActivity(intent);
	}

	/**
	 * Builds moviePath from the file path plus query parameters added through
	 * Util.addQueryParameterUrl. VideoAudioFile reads the real file before any parameter is
	 * appended, and its distribution type decides whether a download URL is added.
	 */
	private static void openMP4File(Context context, ContentInfo contentInfo, Activity activity, boolean temporary) throws Exception {
		AppSetting appSetting = AppSetting.getInstance();
		
		String file_path = contentInfo.file_path;

		if (temporary) {
			file_path = copyFileForTemporary(appSetting.app_context, contentInfo, false);
			ApiCommon.deleteContentFromCloudLibrary(contentInfo.download_id);
		}

		VideoAudioFile videoAudioFile = new VideoAudioFile(new File(file_path));

		// 暗号鍵をクエリパラメータで渡す
		if (contentInfo.file_type == 31) {
			// Type 31 adds the first 32 characters of the license key as key. A shorter key makes
			// substring throw StringIndexOutOfBoundsException.
			file_path = Util.addQueryParameterUrl(file_path, "key", contentInfo.license.key.substring(0, 32));
		}
		
		// プログレッシブ配信の場合はメディアデータのダウンロードURLを取得する
		if (videoAudioFile.getDistribution_type() == VideoAudioFile.DistributionType.PROGRESSIVE) {
			// getS3Info runs first; the download URL is then built for the stored contents record
			// and added as url.
			ApiCommon.getS3Info();
			String mediaDataDownloadURL = ApiCommon.getMediaDataDownloadURL(
					ContentsTable.selectByDownloadID(appSetting.app_context, contentInfo.download_id));
			
			// 動画のURLを渡す
			file_path = Util.addQueryParameterUrl(file_path, "url", mediaDataDownloadURL);
		}

        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("moviePath", file_path);
        context.startActivity(intent);
	}

	/**
	 * Reads the link file for types 50 and 51 and opens its URL through Util.openURL, with no
	 * in-app viewer involved.
	 */
	private static void openShunetFile(ContentInfo contentInfo, Activity activity, boolean temporary) throws Exception {
		AppSetting appSetting = AppSetting.getInstance();
		
		String file_path = contentInfo.file_path;

		if (temporary) {
			file_path = copyFileForTemporary(appSetting.app_context, contentInfo, false);
			ApiCommon.deleteContentFromCloudLibrary(contentInfo.download_id);
		}

		LinkFileData linkFileData = getLinkFileData(contentInfo.file_type, file_path, contentInfo.license.key);

		String url = linkFileData.get_url();
		Util.openURL(activity, url);
	}
	
	/**
	 * Dispatches on file type to the viewer launchers. PDF types 1, 2, 5 and 10 also switch on
	 * viewer type, and a viewer type other than 0 or 1 opens nothing and raises no error. Unlisted
	 * types throw code 101. The magazine and comic viewers get the current network state as their
	 * online flag.
	 */
	private static void viewContent(ContentInfo contentInfo, Activity activity, boolean temporary, boolean trial) throws Exception {
		AppSetting appSetting = AppSetting.getInstance();

		int viewer_type = ApiCommon.getViewerType(contentInfo);
		
		switch (contentInfo.file_type) {
		
		// PDF
		case 1:
		case 2:
		case 5:
		case 10:
			switch (viewer_type) {
			case 0: // AdobeReader
				sendToAdobeReader(appSetting.app_context, contentInfo, temporary);
				break;

			case 1: // bookend MuPDFViewer
				openByMuPDFViewer(appSetting.app_context, activity, contentInfo, temporary, viewer_type);
				break;
			}
			break;

		// ReadiumJSビューワ
		case 6:
		case 7:
		case 32:
		case 33:
			openByReadiumJSViewer(contentInfo.file_type, appSetting.app_context, contentInfo, temporary, viewer_type);
			break;

		// ePubビューワ
		case 8:
		case 9:
			sendToEpubViewer(appSetting.app_context, contentInfo, temporary);
			break;

		// MCMagazineViewer
		case 11:
		case 22:
		case 23:
			openByMCMagazineViewer(contentInfo, activity, NetworkUtil.isConnected(appSetting.app_context), temporary, trial);
			break;
		
		// MCBookViewer
		case 12:
			openByMCBookViewer(contentInfo, activity, temporary);
			break;
		
		// MCComicViewer
		case 13:
		case 24:
		case 25:
			openByMCComicViewer(contentInfo, activity, NetworkUtil.isConnected(appSetting.app_context), temporary, trial);
			break;
		
		// AudioViewer
		case 14:
			openByAudioViewer(appSetting.app_context, contentInfo, temporary);
			break;
		
		case 30:
		case 31:
			openMP4File(appSetting.app_context, contentInfo, activity, temporary);
			break;

		case 50:
		case 51:
			openShunetFile(contentInfo, activity, temporary);
			break;


		case 26:
		case 27:
			openByWCAViewer(contentInfo.file_type, appSetting.app_context, contentInfo, temporary, viewer_type);
			break;
		
		default:
			throw new BookendException(EXCEPTION_UNSUPPORTED_FILE_TYPE, "unsupported file type: " + contentInfo.file_type); 
		}
	}

	/**
	 * Throws code 102 when ApiCommon.checkClockOffline fails, or when the current UTC time is
	 * earlier than the stored last access date. Example: a last access recorded one hour ahead of
	 * the current UTC time fails. An empty last_access_date skips the second check.
	 */
	static void checkClock(ContentInfo contentInfo) throws Exception {   
		AppSetting appSetting = AppSetting.getInstance();

		if (!ApiCommon.checkClockOffline()) {
	    	throw new BookendException(EXCEPTION_CLOCK_UNCORRECT, appSetting.app_context.getString(R.string.be_clock_check_error));
	    }

		if (StringUtil.isNotEmpty(contentInfo.last_access_date)) {
			Calendar now = DateUtil.getNowUTC();
			Calendar lastAccessDate = DateUtil.stringToCalendar(contentInfo.last_access_date);
		    if (now.before(lastAccessDate)) {
		    	// クロックチェック
		    	throw new BookendException(EXCEPTION_CLOCK_UNCORRECT, appSetting.app_context.getString(R.string.be_clock_check_error));
		    }
		}
	}
	
	/**
	 * Requests both external-storage permissions with request code 16384. The answer arrives in
	 * the activity's onRequestPermissionsResult while the interrupted request waits in
	 * suspended_start_view_param.
	 */
	static void requestPermission(Activity activity) {

		ActivityCompat.requestPermissions(
			activity,
			new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
			},
			16384
		);
	}

	/**
	 * Explains the permission request first. OK forwards to requestPermission. Cancel deletes the
	 * temporary content if the suspended request was temporary, then clears
	 * suspended_start_view_param. Cancel reads that field, which checkPermission sets right after
	 * calling this method; the dialog itself appears later from a main-looper post.
	 */
	static void requestPermissionWithAlertDialog(final Activity activity) {

		final AppSetting appSetting = AppSetting.getInstance();

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(appSetting.app_context.getString(R.string.be_request_read_write_permission_title));
		alert.setMessage(appSetting.app_context.getString(R.string.be_request_read_write_permission_message));

		alert.setPositiveButton(appSetting.app_context.getString(R.string.be_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					requestPermission(activity);
				}
			});

		alert.setNegativeButton(appSetting.app_context.getString(R.string.be_cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 実行処理を中断するので、一時ファイルを削除する
					if (appSetting.suspended_start_view_param.temporary) {
						ApiCommon.deleteContentFromCloudLibrary(appSetting.suspended_start_view_param.content_info.download_id);
					}
					appSetting.suspended_start_view_param = null;
				}
			});

		Handler handler = new Handler(activity.getMainLooper());
		handler.post(
			new Runnable() {
				@Override
				public void run() {
					alert.create().show();
				}
			}
		);
	}
	
	/**
	 * Runs only when BookendUtil.isCaptureBlockRequired is true, so the capture block does not
	 * start without storage access. With both permissions granted it returns. Otherwise it
	 * requests them, using a rationale dialog when the platform advises one, stores the whole
	 * param in AppSetting and throws code 112. A stored param also tells exec's finally block not
	 * to delete temporary content.
	 */
	static void checkPermission(Activity activity, ContentInfo contentInfo, StartViewContentParam startViewContentParam) throws BookendException {

		// キャプチャーブロック実行前に権限チェックをするため
		if (!BookendUtil.isCaptureBlockRequired(contentInfo)) {
			return;
		}

		// 外部ストレージのファイルの読み書きには以下の権限が必要
		// android.permission.READ_EXTERNAL_STORAGE
		// android.permission.WRITE_EXTERNAL_STORAGE

		int permissionReadCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
		int permissionWriteCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if ((permissionReadCheck == PackageManager.PERMISSION_GRANTED) && (permissionWriteCheck == PackageManager.PERMISSION_GRANTED)) {
			return;
		}
		
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
			|| ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

			requestPermissionWithAlertDialog(activity);
			
		} else {
			requestPermission(activity);
		}
		
		AppSetting appSetting = AppSetting.getInstance();
		appSetting.suspended_start_view_param = startViewContentParam;

		throw new BookendException(EXCEPTION_REQUIRE_PERMISSION, "require READ_EXTERNAL_STORAGE permission.");
	}

	/**
	 * Runs the steps in a fixed order, announcing each through callback_info with a step number. A
	 * call made while another run is in progress returns silently without callbacks.
	 * BookendException passes through unchanged and any other exception becomes code 1; both
	 * report an error through the callbacks first.
	 */
	public static void exec(StartViewContentParam param) throws BookendException {
		// A null param reaches checkParameter here and throws code 2 before anything reads param.
		if (param == null) checkParameter(param);
		AppSetting appSetting = AppSetting.getInstance();

		if (appSetting.view_content_info.start_viewing) {
			Logput.i("start view content is already running.");
			return;
		}
		// Set before the try block and cleared in its finally, so every later exit, including an
		// early throw, resets it.
		appSetting.view_content_info.start_viewing = true;
		
		try {
			CallbackUtil.callPreExec(param.callback_info, "init");

			checkParameter(param);
			ApiCommon.checkInitSDK();

			CallbackUtil.callExecuting(param.callback_info, 1, "check content");
			checkContent(param.content_info);

			CallbackUtil.callExecuting(param.callback_info, 2, "check clock");
			checkClock(param.content_info);
			
			CallbackUtil.callExecuting(param.callback_info, 3, "check viewer");
			checkViewer(param.activity, param.content_info);
			
			CallbackUtil.callExecuting(param.callback_info, 4, "update license");
			// updateLicense must come before checkLicense because it may replace the license and,
			// after a revision update, the file and type fields that earlier steps checked.
			updateLicense(param.activity, param.content_info, param.temporary);
			
			CallbackUtil.callExecuting(param.callback_info, 5, "check license");
			checkLicense(param.activity, param.content_info);

			CallbackUtil.callExecuting(param.callback_info, 6, "check number of view");
			// The view count is decremented and the last access date updated before the permission
			// check, so both also happen on a run that then suspends for permissions.
			ApiCommon.decrementNumberOfBrowse(param.content_info.download_id);
			
			CallbackUtil.callExecuting(param.callback_info, 7, "update last view date");
			ApiCommon.updateLastAccessDate(param.content_info.download_id, param.activity);
			
			CallbackUtil.callExecuting(param.callback_info, 8, "check permission");
			checkPermission(param.activity, param.content_info, param);

			CallbackUtil.callExecuting(param.callback_info, 9, "decrypt content");
			// decryptContent receives the same callback_info. The range 9 to 100 pushed here is
			// popped as soon as it returns.
			CallbackUtil.pushProgressRange(param.callback_info, 9, 100);
			// krpdf_decrypting is set here and cleared only in finally.
			appSetting.krpdf_decrypting = true;
			decryptContent(param.content_info, param.temporary, param.callback_info);
			CallbackUtil.popProgressRange(param.callback_info);

			CallbackUtil.callExecuting(param.callback_info, 100, "decrypt content");

			// Success is reported before viewContent runs. If launching the viewer throws, the
			// catch blocks report an error as well.
			CallbackUtil.callFinishOK(param.callback_info, "completed");
			
			viewContent(param.content_info, param.activity, param.temporary, param.trial);

			// The capture block starts after the viewer is launched, for the same content that
			// passed checkPermission earlier.
			if (BookendUtil.isCaptureBlockRequired(param.content_info)) {
				startCaptureBlock(param.content_info);
			}
			
			// 表示中フラグをON
			appSetting.view_content_info.viewing = true;
			// The viewing flag and content info are set only after every earlier step succeeded.
			appSetting.view_content_info.content_info = param.content_info;
			
		} catch (BookendException e) {
	    	CallbackUtil.callFinishError(param.callback_info, e.getMessage());
			throw e;
			
		} catch (Exception e) {
	    	CallbackUtil.callFinishError(param.callback_info, e.getMessage());
			throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
		} finally {
			AppSetting.getInstance().krpdf_decrypting = false;
			AppSetting.getInstance().view_content_info.start_viewing = false;
	    	
			// Temporary content is removed here even after a failure, unless
			// suspended_start_view_param is set; in that case deletion waits for the permission
			// outcome.
			if (param.temporary) {
				AppSetting appSettingForTemporary = AppSetting.getInstance();
	    		// 一時ファイルを保存していた場合は、表示処理中にコンテンツ削除
				if (appSettingForTemporary.suspended_start_view_param == null) {
    				// 権限なしで中断している場合は削除を保留
					ApiCommon.deleteContentFromCloudLibrary(param.content_info.download_id);
				}
			}
		}
	}

	/**
	 * Selects the revision dialog's message and buttons, and whether declining throws code 110.
	 */
	enum NewRevisionDialogType {
		ViewableOldRevision,	// 旧リビジョンで閲覧できる
		NotViewableOldRevision	// 旧リビジョンで閲覧できない
	}
}
