package net.calmera.bookend.sdk.http;

/**
 * With the defaults, there is no timeout, a single attempt and no wait. sendRequest decrements
 * retry_count in place.
 */
public class HttpRequestSetting {

	/**
	 * Connection timeout (seconds)
	 */
	public int con_timeout = 0;

	/**
	 * Read timeout (seconds)
	 */
	public int so_timeout = 0;

	/**
	 * Retry count
	 */
	public int retry_count = 0;

	/**
	 * Retry interval (seconds)
	 */
	public int retry_interval = 0;

	@Override
	public String toString() {
		return "HttpRequestSetting [con_timeout=" + con_timeout
				+ ", so_timeout=" + so_timeout 
				+ ", retry_count=" + retry_count
				+ ", retry_interval=" + retry_interval
				+ "]";
	}

}
