/*
 * Reads two runtime settings: whether a WEB_VIEW_DEBUG.txt marker exists at the external storage
 * root, and the app's own versionName from the package manager.
 */
package net.calmera.bookendlib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

import net.calmera.bookendlib.Logput;

public class AppUtil {
	
	/** WebViewDebuggファイル名 **/
	public static final String WEB_VIEW_DEBUG_FILE_NAME = "WEB_VIEW_DEBUG.txt";

	/**
	 * WebViewDebuggingが有効かどうかを返します。
	 * @return WebViewDebuggingが有効な場合はtrue
	 */
	public static boolean isWebViewDebuggEnabled() {
		// Unlike the cached LogCat flag, this is checked again on every call.
		String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + WEB_VIEW_DEBUG_FILE_NAME;
		File file = new File(filePath);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * アプリのバージョンを返します。
	 * @param context コンテキスト
	 * @return アプリバージョン
	 */
	public static String getAppVer(Context context) {
		String appVer = null;

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			appVer = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the error is logged, but only when LogCat output is on, and null is
			// returned.
			Logput.e(e.getMessage(), e);
		}
		
		return appVer;
	}
}
