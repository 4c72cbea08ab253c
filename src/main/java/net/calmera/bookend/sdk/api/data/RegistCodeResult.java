package net.calmera.bookend.sdk.api.data;

/**
 * type starts at 0 and subscriptionName at null until set.
 */
public class RegistCodeResult {
	public RegistCodeResult() {
		version = 1;
	}

	/**
	 * API Version
	 */
	public int version;

	/**
	 * Result of Regist Code Information Function
	 */
	public int type;

	/**
	 * Subscription name.
	 */
	public String subscriptionName;
}
