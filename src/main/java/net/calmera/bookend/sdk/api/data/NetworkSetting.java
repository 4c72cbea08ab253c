package net.calmera.bookend.sdk.api.data;

/**
 * Network settings which use for communicating with server.
 * @see AppSetting#network_setting
 */
public class NetworkSetting {
	/**
	 * A plain instance leaves timeout, retry_count and retry_interval at 0, unlike
	 * getDefaultSetting.
	 */
	public NetworkSetting() {
		version = 1;
	}

	/**
	 * API Version
	 */
	public int version;

	/**
	 * Communication timeout second.
	 */
	public int timeout;

	/**
	 * Retry count when failed to connect.
	 */
	public int retry_count;

	/**
	 * Retry interval second for connection.
	 */
	public int retry_interval;

	/**
	 * Use default network setting object.
	 */
	public static NetworkSetting getDefaultSetting() {
		// Defaults are a 30-second timeout and one retry after 1 second.
		NetworkSetting setting = new NetworkSetting();
		setting.version = 1;
		setting.timeout = 30;
		setting.retry_count = 1;
		setting.retry_interval = 1;
		return setting;
	}

	@Override
	public String toString() {
		return "NetworkSetting [version=" + version + ", timeout="
				+ timeout + ", retry_count=" + retry_count
				+ ", retry_interval=" + retry_interval + "]";
	}
}
