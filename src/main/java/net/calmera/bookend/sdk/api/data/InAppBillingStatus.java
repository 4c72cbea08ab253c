package net.calmera.bookend.sdk.api.data;

/**
 * Status of In-App Billing content.
 */
public class InAppBillingStatus {
	public static final int STATUS_NOT_PURCHASED = 0;
	public static final int STATUS_PURCHASED = 1;

	public int version = 1;
	/**
	 * Holds STATUS_NOT_PURCHASED or STATUS_PURCHASED. It starts at 0, which reads as not
	 * purchased.
	 */
	public int status;
}
