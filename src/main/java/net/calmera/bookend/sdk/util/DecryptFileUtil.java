package net.calmera.bookend.sdk.util;

import android.content.Context;

import java.io.File;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.prefs.Preferences;

/**
 * 閲覧用に復号したファイルの置き場所と後始末。
 */
public class DecryptFileUtil {

	/** 外部のPDFビューアが読める、復号ファイルの置き場所 */
	private static final String DECRYPTED_DIR = "decrypted";

	public static File getFileForAdobeReader(Context context, String name) {
		File dir = new File(DeviceUtil.getExternalFilesDir(context), DECRYPTED_DIR);
		FileUtil.mkdir_p(dir);
		return new File(dir, name);
	}

	/**
	 * Preferencesに記録された復号ファイル(内部ストレージの名前、又はフルパス)と、
	 * 外部ビューア用の復号ファイルを削除する。
	 */
	public static void deleteRemainingDecryptedFiles() {
		Context context = AppSetting.getInstance().app_context;
		Preferences pref = Preferences.getInstance(context);
		String[] names = pref.getDecryptedFileNames();
		if (names != null) {
			for (String name : names) {
				File file = new File(name);
				FileUtil.deleteFileAndDirectory(file.isAbsolute() ? file : context.getFileStreamPath(name));
			}
			pref.clearDecryptedFileNames();
		}
		FileUtil.deleteDirectory(new File(DeviceUtil.getExternalFilesDir(context), DECRYPTED_DIR));
	}
}
