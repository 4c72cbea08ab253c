package net.calmera.bookend.sdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import net.calmera.bookendlib.Logput;

/**
 * 位置情報ユーティリティ。
 */
public class GPSUtil {

	/**
	 * 最後に取得されたGPSの位置を返す。
	 * @return 位置 (権限が無い、又は未取得の場合はnull)
	 */
	public static Location getLastGPSInfo(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return lm == null ? null : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException | IllegalArgumentException e) {
			Logput.d("##Ignore: " + e);
			return null;
		}
	}
}
