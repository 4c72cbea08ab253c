package net.calmera.krpdflib.log;

/**
 * Library log. Off unless the tag is enabled for DEBUG, e.g. "adb shell setprop log.tag.KRPDFLIB DEBUG".
 */
public class Log {
	private static final String TAG = "KRPDFLIB";

	public static boolean isEnable() {
		return android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}
}
