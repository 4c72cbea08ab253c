/*
 * Gates Android LogCat output behind a marker file: each level method first asks isLogCat, which
 * looks once for LogCat.txt at the external storage root and caches the answer in the two static
 * flags. It then appends the caller's file, line, class and method from getPoint to the message
 * under the BOOKEND tag.
 */
package net.calmera.bookendlib;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Logput {
	/** log tag **/
	public static final String TAG = "BOOKEND";

	/** LogCat.txt **/
	public static final String LOGCAT = "LogCat.txt";
	
	/** output flag **/
	public static boolean outputChecked = false;
	/**
	 * Holds the cached result, which is meaningful only once outputChecked is true; setting
	 * outputChecked back to false makes the next log call look for the file again.
	 */
	public static boolean isLogcat = false;
	
	public static void v(String msg) {
		if (isLogCat()) {
			android.util.Log.v(TAG, msg + getPoint());
		}
	}
	
	public static void v(String msg, Throwable exc) {
		if (isLogCat()) {
			android.util.Log.v(TAG, msg + getPoint(), exc);
		}
	}

	public static void d(String msg) {
		if (isLogCat()) {
			android.util.Log.d(TAG, msg + getPoint());
		}
	}
	
	public static void d(String msg, Throwable exc) {
		if (isLogCat()) {
			android.util.Log.d(TAG, msg + getPoint(), exc);
		}
	}

	public static void i(String msg) {
		if (isLogCat()) {
			android.util.Log.i(TAG, msg + getPoint());
		}
	}

	public static void i(String msg, Throwable exc) {
		if (isLogCat()) {
			android.util.Log.i(TAG, msg + getPoint(), exc);
		}
	}

	public static void w(String msg) {
		if (isLogCat()) {
			android.util.Log.w(TAG, msg + getPoint());
		}
	}

	public static void w(String msg, Throwable exc) {
		if (isLogCat()) {
			android.util.Log.w(TAG, msg + getPoint(), exc);
		}
	}
	
	public static void e(String msg) {
		if (isLogCat()) {
			android.util.Log.e(TAG, msg + getPoint());
		}
	}
	
	public static void e(String msg, Throwable exc) {
		if (isLogCat()) {
			android.util.Log.e(TAG, msg + getPoint(), exc);
		}
	}

	private static String getPoint() {
		// Index 4 is a fixed depth that assumes getPoint is called directly from one of the level
		// methods; reaching it through another wrapper would report the wrong frame.
		StackTraceElement trace = Thread.currentThread().getStackTrace()[4];
		return new StringBuilder()
			.append("  (").append(trace.getFileName()).append(":").append(trace.getLineNumber()).append(") ")
			.append(trace.getClassName()).append(".").append(trace.getMethodName()).append("()")
			.toString();
	}
	
	/**
	 * LogCat出力フラグを返します。
	 * @return LogCat出力フラグ
	 */
	private static boolean isLogCat() {
		// The file system is consulted only on the first log call, so creating or deleting the
		// file later has no effect.
		if (!outputChecked) {
			outputChecked = true;
			String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + LOGCAT;
			File file = new File(filePath);
			if (file.exists()) {
				isLogcat = true;
			} else {
				isLogcat = false;
			}
		}
		return isLogcat;
	}
}
