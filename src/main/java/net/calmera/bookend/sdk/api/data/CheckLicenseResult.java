package net.calmera.bookend.sdk.api.data;

/**
 * The constructor sets only version. Every flag and count starts at 0 until filled in.
 */
public class CheckLicenseResult {
	public CheckLicenseResult() {
		version = 1;
	}

	/**
	 * API Version
	 */
	public int version;

	/**
	 * Check Result:Expired Flag
	 */
	public int not_expired;

	/**
	 * Check Result:Invalid Platform Flag
	 */
	public int not_invalid_platform;

	/**
	 * Check Result:Number of view counts
	 */
	public int view_counts;

	/**
	 * Check Result:Number of print counts
	 */
	public int print_counts;

	/**
	 * Check Result:Number of share
	 */
	public int share_counts;

	/**
	 * Check Result:Supported Type Flag
	 */
	public int supported_file_type;
}
