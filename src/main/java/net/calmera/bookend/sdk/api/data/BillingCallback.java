package net.calmera.bookend.sdk.api.data;

/**
 * BillingInterface execution result callback.
 */
public interface BillingCallback {

	/**
	 * Callback when in-app billing process completed
	 */
	public void onProcess(BillingResult result, Object param);
}
