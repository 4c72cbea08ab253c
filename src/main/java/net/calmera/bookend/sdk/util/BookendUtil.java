/*
 * Static helpers for content handling: random ID and file-name generation, the directory layout
 * under the external files dir, content download URLs, content-ID lookup, expiry strings, viewer
 * package checks, decryption and small input validators. File types are plain ints, and several
 * methods switch on the same codes to pick a file class, extension, support status or capture
 * rule. The expiry helpers share the year 9999, written by validTermToStr and recognised by
 * isUnlimitedDate. Settings are read from AppSetting and Preferences; the class keeps no state of
 * its own.
 */
package net.calmera.bookend.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.zip.DataFormatException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.calmera.bookend.sdk.ContentCategory;
import net.calmera.bookend.sdk.ViewerType;
import net.calmera.bookend.sdk.api.ApiCommon;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.CallbackInfo;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.file.InvalidFileFormatException;
import net.calmera.bookend.sdk.file.KREpubFile;
import net.calmera.bookend.sdk.file.KRPdfFile;
import net.calmera.bookend.sdk.file.LinkFile;
import net.calmera.bookend.sdk.file.PlainFile;
import net.calmera.bookend.sdk.file.VideoAudioFile;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookendlib.Logput;
import net.calmera.cipher.CipherException;
import net.calmera.krpdflib.InvalidPdfException;
import net.calmera.krpdflib.PdfFile;
import net.calmera.krpdflib.UnsupportedPdfException;

public class BookendUtil {
	public static final String MATCH_MAIL = "([a-zA-Z0-9][a-zA-Z0-9_.+\\-]*)@(([a-zA-Z0-9][a-zA-Z0-9_\\-]*\\.)+[a-zA-Z]{2,6})";
    
	public static enum DirType {
		CONTENTS, 
		THUMBS,
		CACHE,
	}
	
	/**
	 * 新しい libraryID を生成します。
	 * @return ライブラリーID
	 */
	public static String generateNewLibraryID() {
		// 16 random bytes, base16 encoded; the download and label IDs below follow the same scheme
		// with 16 and 8 bytes.
		return Util.base16enc(Util.genRandomData(16));
	}
	
	/**
	 * 新しい downloadID を生成します。
	 * @return downloadID
	 */
	public static String generateNewDownloadID() {
		return Util.base16enc(Util.genRandomData(16));
	}
	
	/**
	 * 新しい labelID を生成します。
	 * @return labelID
	 */
	public static String generateNewLabelID() {
		return Util.base16enc(Util.genRandomData(8));
	}
	
	public static String getS3URL(ContentCategory category, String content_ID, String file_ext, String fqdn) {
		String cloud_front_url = fqdn + "." + file_ext;
		
		AppSetting app_setting = AppSetting.getInstance();
		Preferences pref = Preferences.getInstance(app_setting.app_context);
		
		switch (app_setting.environment) {
		case 1:
			if (StringUtil.isNotEmpty(app_setting.getCloudLibraryCloudFrontFQDN())) {
				if (pref.getUseCloudLibraryOldUrl()) {
					cloud_front_url = "cdn-actual.example";
				} else {
					cloud_front_url = app_setting.getCloudLibraryCloudFrontFQDN();
				}
			}
			break;
		case 2:
			if (StringUtil.isNotEmpty(app_setting.getCloudLibraryCloudFrontFQDNStg())) {
				if (pref.getUseCloudLibraryOldUrl()) {
					cloud_front_url = "cdn-stg.example";
				} else {
					cloud_front_url = app_setting.getCloudLibraryCloudFrontFQDNStg();
				}
			}
			break;
		}
		
		// For content_ID "AB12CD" the base directory is "AB", so a thumbnail URL ends in
		// /contents/AB/AB12CD_thumb; a content_ID shorter than two characters makes substring
		// throw.
		String base_dir = content_ID.substring(0, 2);
		switch(category) {
		case CONTENT_FILE:
			return "http://" + cloud_front_url + "/contents/" + base_dir + "/" + content_ID;
		case THUMBNAIL_FILE:
			return "http://" + cloud_front_url + "/contents/" + base_dir + "/" + content_ID + "_thumb";
		case MEDIADATA_FILE:
			return "http://" + cloud_front_url + "/contents/" + base_dir + "/" + content_ID + "_data";
		default:
			throw new IllegalArgumentException("invalid category: " + category);
		}
	}
	
	/**
	 * 新しいコンテンツファイルを生成します。
	 * @param context Android Context
	 * @param file_type FileType
	 * @return 生成したファイル
	 */
	public static File createNewContentFile(Context context, int file_type) {
		// Only builds a path with a fresh random name; the file itself is not created here.
		return new File(getAppDir(context, DirType.CONTENTS), getRandomContentFileName(file_type));
	}
	
	/**
	 * 新しい表紙ファイルを生成します。
	 * @param context Android Context
	 * @param file_type FileType
	 * @return 生成したファイル
	 */
	public static File createNewThumbnailFile(Context context, int file_type) {
		return new File(getAppDir(context, DirType.THUMBS), getRandomContentFileName(file_type));
	}
	
	/**
	 * 端末が認証済みか否かを戻します。
	 * ユーザーIDとアクセスコードの有無をチェックします。
	 * @param context Android Context
	 * @return 認証済みの場合はtrue
	 */
	public static boolean isAppActivated(Context context) {
		String user_id = Preferences.getInstance(context).getUserID();
		String access_code = Preferences.getInstance(context).getAccessCode();
		// Both values must be non-empty; either one missing counts as not activated.
		return StringUtil.isNotEmpty(user_id) && StringUtil.isNotEmpty(access_code);
	}

	/**
	 * ランダムなファイル名を生成して戻します。
	 * @param file_type コンテンツの種類 (pdfであれば".pdf"が付与されます)
	 * @return ファイル名 (ex. "ABCDEFGH.pdf")
	 */
	public static String getRandomContentFileName(int file_type) {
		// File types 1, 11, 12 and 13 get an extension; any other type returns the bare random
		// name.
		String file_name = Util.base16enc(Util.genRandomData(4));
		if (file_type == 1) {
			file_name += ".pdf";
		} else if (file_type == 11) {
			file_name += ".mcm";
		} else if (file_type == 12) {
			file_name += ".epubx";
		} else if (file_type == 13) {
			file_name += ".epubxf";
		}
		return file_name;
	}
	
	/**
	 * アプリ内ディレクトリを戻します。
	 * @param context Android Context
	 * @param type 種類
	 * @return ディレクトリ
	 */
	public static File getAppDir(Context context, DirType type) {
		// mkdirs runs on every call, so the directory is created as a side effect of the lookup.
		File dir = new File(DeviceUtil.getExternalFilesDir(context));
		switch(type) {
		case CONTENTS:
			dir = new File(dir, "files");
			break;
		case THUMBS:
			dir = new File(dir, "thumbs");
			break;
		case CACHE:
			dir = new File(dir, "cache");
			break;
		}
		dir.mkdirs();
		return dir;
	}
	
	/**
	 * 指定したコンテンツIDに対するキャッシュディレクトリのパスを戻します。
	 * @param context Android Context
	 * @param content_id コンテンツID
	 * @return キャッシュディレクトリのパス
	 */
	public static File getCacheDirPathForContentID(Context context, String content_id) {
		return new File(getAppDir(context, DirType.CACHE), content_id);
	}

	/**
	 * 個々のEPUBのキャッシュディレクトリを束ねるルートディレクトリのパスを戻します。
	 * @param context applicationContext
	 * @return File
	 */
	public static File getEPUBSCacheDirPath(Context context) {
		return new File(getAppDir(context, DirType.CACHE), "epubs");
	}

	/**
	 * 指定したコンテンツIDに対するEPUBキャッシュディレクトリのパスを戻します。
	 * @param context Android Context
	 * @param content_id コンテンツID
	 * @return キャッシュディレクトリのパス
	 */
	public static File getEPUBSCacheDirPath(Context context, String content_id) {
		return new File(getEPUBSCacheDirPath(context), content_id);
	}

	/**
	 * コンテンツファイルからコンテンツIDを算出します。
	 * @param file_type ファイル種別ID
	 * @param file コンテンツファイル
	 * @return コンテンツID
	 * @throws IOException ファイルが読めなかった場合にスローされます
	 * @throws IllegalBlockSizeException ブロックサイズのエラーが発生した場合にスローされます
	 * @throws BadPaddingException パディングのエラーが発生した場合にスローされます
	 * @throws UnsupportedPdfException PDFファイルの読み込みに失敗した場合にスローされます
	 * @throws InvalidKeyException  鍵のエラーが発生した場合にスローされます
	 * @throws NoSuchAlgorithmException 指定のアルゴリズムがない場合にスローされます
	 * @throws NoSuchPaddingException パディング方式がない場合にスローされます
	 * @throws InvalidPdfException PDFファイルの読み込みに失敗した場合にスローされます
	 * @throws InvalidFileFormatException ファイル形式が不正な場合にスローされます
	 */
	public static String getContentsID(int file_type, File file) throws IOException, IllegalBlockSizeException, BadPaddingException, UnsupportedPdfException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidPdfException, InvalidFileFormatException {
		String content_ID = null;
		
		// Type 5 is rejected with IllegalArgumentException. Types 2 and 10 are read as KRPdf; 7, 9
		// and 14 as KREpub; the link types 23, 25, 33 and 51 through LinkFile; 30 and 31 as
		// video/audio; every other type as a plain file.
		if (file_type == 5) {
			throw new IllegalArgumentException("contents id of KRM file is not supported.");
		} else if (file_type == 2 || file_type == 10) {
			content_ID = KRPdfFile.getContentsID(file);
		} else if (file_type == 7 || file_type == 14) {
			content_ID = KREpubFile.getContentsID(file);
		} else if (file_type == 9) {
			content_ID = KREpubFile.getContentsID(file);
		} else if (file_type == 23 || file_type == 25 || file_type == 33 || file_type == 51) {
			// Linkファイルの場合、ファイルから取得せず、LinkFileクラスから取得する
			content_ID = LinkFile.getFileData(file).get_contentsID();
		} else if (file_type == 30 || file_type == 31) {
			content_ID = VideoAudioFile.getContentsID(file);
		} else {
			content_ID = PlainFile.getContentsID(file);
		}

		return content_ID;
	}
	
	/**
	 * ファイルの有効期限を [yyyy-mm-dd hh:MM:ss] の文字列にして戻します。
	 * （タイムゾーンはUTCまたはGMT）
	 * @param valid_term 有効期限 (分単位、無制限の場合は -1 を渡してください)
	 * @param baseline_arg 起算日（Calendar形式参照） （UTC70年からの経過時間）
	 * @return 有効期限文字列
	 */
	public static String validTermToStr(int valid_term, Calendar baseline_arg) {
		// -1 maps to the fixed "9999-12-31 23:59:59", which isUnlimitedDate later treats as
		// unlimited.
		if (valid_term == -1) {
			return "9999-12-31 23:59:59";	// 無制限の場合は 9999年で
		}
		
		Calendar baseline;
		if (baseline_arg == null) {
			baseline = DateUtil.getNowUTC();
		} else {
			// Cloned so adding minutes never changes the caller's Calendar.
			baseline = (Calendar)baseline_arg.clone();
		}
		// valid_term is in minutes: with 90, the result is the baseline plus 1 hour 30 minutes,
		// formatted by DateUtil.calendarToString.
		baseline.add(Calendar.MINUTE, valid_term);
		return DateUtil.calendarToString(baseline);
	}
	
	/**
	 * ファイルの有効期限を [yyyy-mm-dd hh:MM:ss] の文字列にして戻します。
	 * 起算日は現在日付になります。
	 * （タイムゾーンはUTCまたはGMT）
	 * @param valid_term 有効期限 (分単位、無制限の場合は -1 を渡してください)
	 * @return 有効期限文字列
	 */
	public static String validTermToStr(int valid_term) {
		return validTermToStr(valid_term, null);
	}

	/**
	 * サポートしているファイル種別化否かをチェックします。
	 * @param file_type ファイル種別ID
	 * @return サポートしている場合は true
	 */
	public static boolean isSupportedContentType(int file_type) {
		switch(file_type) {
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 14:
		case 26:
		case 27:
		case 30:
		case 31:
		case 32:
		case 33:
		case 50:
		case 51:
			return true;
		case 11:
		case 12:
		case 13:
		case 22:
		case 23:
		case 24:
		case 25:
			// Types 11–13 and 22–25 are supported only below Android 11 (API level R); from R on
			// they return false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				return false;
			} else {
				return true;
			}
		default:
			return false;
		}
	}
	
	/**
	 * 指定したコンテンツが自動録画の停止を必要とするか否かを戻します。
	 * @param content_info コンテンツ情報
	 * @return 自動録画を中止すべき場合はtrue
	 */
	public static boolean isCaptureBlockRequired(ContentInfo content_info) {
		// Starts at true, so any type not listed below, such as 9, 14 or 31, requires blocking.
		boolean result = true;
		
		switch(content_info.file_type) {
		case 1:		// PDF
			result = false;
			break;
		case 2:		// KRPDF
		case 5:		// KRM
		case 10:	// KRPDFX
			// KRPDF, KRM and KRPDFX need no block only when ApiCommon.getViewerType returns 1.
			if(ApiCommon.getViewerType(content_info) == 1) {
				result = false;
			} else {
				result = true;
			}
			break;
		case 6:
		case 7:
			result = false;
			break;
		case 15:
		case 22:
		case 24:
		case 26:
		case 27:
		case 30:
		case 32:
		case 33:
			result = false;
			break;
		case 50:
		case 51:
			result = false;
			break;
		}
		
		return result;
	}
	
	/**
	 * 指定したビューワのパッケージ名を戻します。
	 * @param viewer_type ViewerType
	 * @return パッケージ名
	 */
	public static String getViewerPackageName(ViewerType viewer_type) {
		switch(viewer_type) {
		case EPUB_VIEWER:
			return "net.calmera.bookend.viewer";
		case BOOKEND_PDF_VIEWER:
			return "net.calmera.bookend.bepdfviewer";
		case ADOBE_READER:
			return "com.adobe.reader";
		default:
			throw new IllegalArgumentException("invalid viewerType: " + viewer_type);
		}
	}
	
	public static boolean isViewerInstalled(Context context, ViewerType viewer_type) {
		String package_name = getViewerPackageName(viewer_type);
		
		PackageManager pm = context.getPackageManager();
		
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, and that
			// exception is the only signal used here.
			pm.getApplicationInfo(package_name, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// 見つからない場合はインストールされていない
			return false;
		}
		return true;
	}
	
	/**
	 * Viewerアプリの指定されたViewerTypeのVersionを取得します
	 * @param context Android Context
	 * @param viewer_type ViewerType
	 * @return VersionCode
	 * @throws PackageManager.NameNotFoundException アプリが見つからない場合にスロー
	 */
	public static int getAppVersionCode(Context context, ViewerType viewer_type) throws PackageManager.NameNotFoundException {
		String package_name = getViewerPackageName(viewer_type);
		
		return context.getPackageManager().getPackageInfo(package_name, 0).versionCode;
	}
	
	/**
	 * アプリのバージョンを確認して、BookendAppの要求バージョン未満の場合はviewerの更新が必要と判定します。
	 * @param context Android Context
	 * @param viewer_type ViewerType
	 * @param requireVersionCode 要求バージョン
	 * @return 更新が必要な場合は true
	 */
	public static boolean isRequireViewerUpdate(Context context, ViewerType viewer_type, int requireVersionCode) {
		String package_name = getViewerPackageName(viewer_type);
		
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo= pm.getPackageInfo(package_name, 0);
			// A viewer that is not installed yields false; only an installed viewer below
			// requireVersionCode needs an update.
			if(packageInfo.versionCode < requireVersionCode) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return false;
	}
	
	/**
	 * 指定された有効期限が無制限か否かを戻します。
	 * @param expired ファイル有効期限
	 * @return 無制限の場合は true
	 */
	public static boolean isUnlimitedDate(String expired) {
		boolean result = false;
		
		if (expired == null) {
			return false;
		}
		expired = expired.trim();
		
		// Reads the text before the first '-' as the year, so "9999-12-31 23:59:59" gives 9999 ≥
		// 9000, which is true. A string without '-' returns false, and a non-numeric prefix makes
		// Integer.parseInt throw NumberFormatException.
		int pos = expired.indexOf('-');
		if (pos == -1) {
			return false;
		}
		String year = expired.substring(0, pos);
		if (Integer.parseInt(year) >= 9000) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 指定された日付文字列が有効期限内か否かを戻します。
	 * @param expired ファイル有効期限
	 * @return 有効期限内の場合は true
	 */
	public static boolean checkExpiryDate(String expired) {
		// null and unparsable strings count as expired and unlimited dates count as valid without
		// parsing; any other date must lie strictly after the current UTC time.
		if (expired == null) {
			return false;
		}
		
		if (isUnlimitedDate(expired)) {
			return true;
		}
		
		try {
			Calendar cal = DateUtil.stringToCalendar(expired);
			Calendar now = DateUtil.getNowUTC();
			if (now.before(cal) == true) {
				return true;
			}
		} catch (ParseException e) {
			Logput.e("ignore error", e); 
		}
		return false;
	}
	
	/**
	 * 指定された文字列が利用禁止プラットホームであるか否かを戻します。
	 * (指定されたリストに Android が含まれる場合にはfalse)
	 * @param platform 利用禁止プラットホームリスト
	 * @return 利用禁止の場合は true
	 */
	public static boolean checkInvalidPlatform(String platform) {
		// Returns false only when a comma-separated entry, trimmed, equals "android" ignoring
		// case: "x, Android" gives false, while null gives true.
		if (platform == null) {
			return true;
		}
		String[] platforms = platform.split(",");
		for(String platform_elem: platforms) {
			if (platform_elem.trim().compareToIgnoreCase("android") == 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * コンテンツファイルをデコードイメージとして出力します。
	 * @param file_type FileType.KRPDF, FileType.KRPDFX
	 * @param crypt_file 暗号ファイル
	 * @param key 復号キー
	 * @param old_file 復号データの出力先
	 * @param callback_info 進捗通知先のコールバック情報
	 * @throws FileNotFoundException ファイルがない場合にスロー
	 * @throws IOException ファイルのオープンに失敗した場合にスロー
	 * @throws DataFormatException フォーマットエラーにスロー
	 * @throws UnsupportedPdfException PDFファイルが異常な場合にスロー
	 * @throws InvalidPdfException PDFファイルの読み込みに失敗した場合にスロー
	 * @throws NoSuchAlgorithmException 指定のアルゴリズムがない場合にスロー
	 * @throws CipherException 暗復号処理に失敗した場合にスロー
	 */
	public static void decryptPdfFile(int file_type, File crypt_file, byte[] key, FileOutputStream old_file, final CallbackInfo callback_info) throws FileNotFoundException, IOException, DataFormatException, UnsupportedPdfException, InvalidPdfException, NoSuchAlgorithmException, CipherException {
		boolean is_krpdf_enc;
		byte[] pdf_key; 
		
		// Type 2 decrypts with is_krpdf_enc true and no key; types 10 and 5 pass the given key
		// with is_krpdf_enc false; any other type throws IllegalArgumentException.
		if (file_type == 2) {
			is_krpdf_enc = true;
			pdf_key = null;
		} else if (file_type == 10
				|| file_type == 5) {
			is_krpdf_enc = false;
			pdf_key = key;
		} else {
			throw new IllegalArgumentException("content must be KRPDF or KRPDFX.");
		}
		
		PdfFile.enableStaticBuffer(true);
		// Forwards each page number reported by PdfFile to callback_info as an executing notice
		// with the message "processing".
		PdfFile.ProgressCallback callback = new PdfFile.ProgressCallback() {
			@Override
			public void onProgress(int current_page, String message) {
				CallbackUtil.callExecuting(callback_info, current_page, "processing");
			}
		};
		new PdfFile().decrypt(crypt_file, old_file, pdf_key, "".getBytes(), is_krpdf_enc, callback);
		// Only flushed; old_file stays open and the caller must close it.
		old_file.flush();
	}
	
	/**
	 * 指定された InputStream から OutputStream にコピーします。
	 * 暗号化ファイルの場合は key を指定することができます。
	 * @param in InputStream
	 * @param out OutputStream
	 * @param key 暗号キー
	 * @param buffer_size バッファサイズ (0以下の場合は1MB)
	 * @throws IOException 入出力に失敗した場合にスロー
	 */
	public static void copyFile(InputStream in, OutputStream out, byte[] key, int buffer_size) throws IOException {
		Logput.v("copyFile begin: " + in.available() + "bytes with buffer: " + buffer_size + "bytes");
		// Zero or negative sizes fall back to 1 MiB (1024*1024 bytes).
		if (buffer_size <= 0) {
			buffer_size = 1024*1024;
		}
		byte[] buffer = new byte[buffer_size];
		byte[] dec_buffer = new byte[buffer_size];
		while(true) {
			int length = in.read(buffer);
			if (-1 == length) {
				break;
			}
			// With a key, the whole buffer goes to CryptUtil.decrypt on each read and only the
			// first length bytes of dec_buffer are written; without a key, the read bytes are
			// copied unchanged.
			if (key != null) {
				CryptUtil.decrypt(buffer, key, dec_buffer);
				out.write(dec_buffer, 0, length);
			} else {
				out.write(buffer, 0, length);
			}
		}
		Logput.v("copyFile end");
	}
	
	/**
	 * E-Mailアドレスチェック
	 * @param mailAddress チェック文字列
	 * @return true:正常 false:不正
	 */
	public static boolean checkMailAddress(String mailAddress){
		if (StringUtil.isEmpty(mailAddress)){
			return(false);
		}
		
		// 前後の空白を除去
		mailAddress = mailAddress.trim();
		
		if (mailAddress.matches(MATCH_MAIL)){
			return(true);
		} else {
			Logput.d("MailAddress check : NG = " + mailAddress);
			return(false);
		}
	}
	
	/**
	 * Accepts exactly five digits whose last digit checks the first four: the fourth and second
	 * digits are doubled and reduced by check_digit, the others are added as they are. For "1234"
	 * that gives check_digit(8) + 3 + check_digit(4) + 1 = 16, and 16 % 10 = 6, so the check digit
	 * is 10 - 6 = 4 and "12344" passes.
	 */
	public static boolean check_pin(String pin) {
		Logput.v("PIN check begin");
		
		if (StringUtil.isEmpty(pin)) {
			return false;
		}
		
		if (pin.length() != 5) {
			return false;
		}
		
		try {
			int n1 = Integer.parseInt(pin.substring(0, 1));
			int n2 = Integer.parseInt(pin.substring(1, 2));
			int n3 = Integer.parseInt(pin.substring(2, 3));
			int n4 = Integer.parseInt(pin.substring(3, 4));
			
			int c = Integer.parseInt(pin.substring(4, 5));
			
			// 末尾の桁はチェックディジット
			int n5 = (check_digit(n4 * 2) + n3 + check_digit(n2 * 2) + n1) % 10;
			// A sum ending in 0 keeps the check digit at 0 instead of making it 10.
			if (n5 != 0) {
				n5 = 10 - n5;
			}
			
			if (n5 != c) {
				Logput.d("PIN check = NG");
				return false;
			}
		} catch (NumberFormatException e) {
			// Non-digit characters end up here and fail the check.
			Logput.e(e.getMessage(), e); 
			return false;
		}
		
		Logput.v("PIN check = OK");
		return true;
	}
	
	/**
	 * A doubled digit is at most 18; two-digit values add their digits, so 14 gives 1 + 4 = 5, and
	 * values below 10 pass through.
	 */
	private static int check_digit(int n) {
		if (n < 10) {
			return n;
		} else {
			String number = String.valueOf(n);
			return Integer.parseInt(number.substring(0, 1)) + Integer.parseInt(number.substring(1, 2));
		}
	}

	/**
	 * タグ値の先頭と末尾の"/"を除去し、"//"を"/"に置換する
	 * Nullが指定された場合はNullを返す
	 * @param value タグ値
	 * @return 置換後のタグ値
	 */
	public static  String normalizeTagValue(String value) {
        // Strips at most one leading and one trailing slash, then replaces non-overlapping "//"
        // pairs: "/a//b/" becomes "a/b", but "a///b" becomes "a//b".
        if (value != null) {
			if (value.startsWith("/")) {
				value = value.substring(1, value.length());
			}
			if (value.endsWith("/")) {
				value = value.substring(0, value.length() - 1);
			}
			value = value.replaceAll("//", "/");
        }
        return value;
	}
	
	/**
	 * Reads the fourth character as a digit, so "abc2" gives 2. null or a string shorter than four
	 * characters gives 0, and a non-digit in that position makes parseInt throw.
	 */
	public static int getViewerTypeByInt(String viewer_type) {
		if (viewer_type == null) {
			return 0;
		}
		if (viewer_type.length() < 4) {
			return 0;
		}
		return Integer.parseInt(viewer_type.substring(3, 4));
	}

	public static boolean isEmulator() {
		// True if any build property carries one of the listed emulator markers.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}
}
