package net.calmera.bookend.sdk.util;

import android.content.Context;
import android.provider.Settings;

import com.scottyab.rootbeer.RootBeer;

import java.io.File;

/**
 * 端末の状態を判定するユーティリティ。
 */
public class DeviceUtil {

	public static boolean isEmulator(Context context) {
		return BookendUtil.isEmulator();
	}

	public static boolean isRootDevice(Context context) {
		return new RootBeer(context).isRootedWithoutBusyBoxCheck();
	}

	/**
	 * アプリ用の外部ストレージが使えるかどうか。
	 */
	public static boolean isAvailableExternalStorage(Context context) {
		return context.getExternalFilesDir(null) != null;
	}

	public static boolean isUsbDebugModeOn(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
	}

	/**
	 * アプリのデータを置くディレクトリ (外部ストレージが使えない場合は内部)。
	 */
	public static String getExternalFilesDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}
}
