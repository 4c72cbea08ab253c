package net.calmera.bookend.sdk.api.data;

/**
 * Pairs a BillingCallback with an optional argument. The constructor fixes version at 1.
 */
public class BillingCallbackInfo {
	public BillingCallbackInfo() {
		version = 1;
	}

	public int version;

	/**
	 * Optional. Pass argument when callback.
	 */
	public Object callback_arg;

	/**
	 * Required. Callback interface for API process status and result.
	 */
	public BillingCallback callback;
}
