package net.calmera.bookend.sdk.api.data;

/**
 * SDK version info.
 */
public class SDKInfo {
	/**
	 * API Version.
	 */
	public int version = 1;

	/**
	 * Major version.
	 */
	public int major_ver;

	/**
	 * Minor version.
	 */
	public int minor_ver;

	/**
	 * Build number.
	 */
	public int build_num;
}
