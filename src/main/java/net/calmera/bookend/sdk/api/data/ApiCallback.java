package net.calmera.bookend.sdk.api.data;

/**
 * API execution result callback
 */
public interface ApiCallback {

	/**
	 * Callback when API process completed
	 */
	public void onResult(int return_code, String error_message, Object resultdata, Object param);
}
