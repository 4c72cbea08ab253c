/*
 * Reports whether the device has a usable network, with the app-wide force_offline setting
 * overriding whatever Android reports; each result is logged.
 */
package net.calmera.bookend.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookendlib.Logput;

/**
 * Network状態の監視を行うクラス
 */
public class NetworkUtil {
	/**
	 * 現在接続可能なネットワークを持っているかどうかのチェック<br>
	 * @param context
	 * @return true if connected
	 */
	public static boolean isConnected(Context context) {
		boolean result = false;
		
		// forceOfflineがtrueの場合はオフライン
		if(AppSetting.getInstance().force_offline){
			result = false;
		}
		else{
			ConnectivityManager conmag = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// True needs both an active network and a connected state; when there is no active
			// network the result stays false.
			if (conmag.getActiveNetworkInfo() != null
					&& conmag.getActiveNetworkInfo().isConnected()) {
				result = true;
			}
		}
		
		Logput.d("isConnected = " + result);
		return result;
	}

}
