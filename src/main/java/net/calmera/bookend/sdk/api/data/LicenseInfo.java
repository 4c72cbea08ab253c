package net.calmera.bookend.sdk.api.data;

/**
 * License information.
 */
public class LicenseInfo {
	/**
	 * Only version is set. The CountInfo fields start null, and CountInfo.parseString also yields
	 * null for null or slash-less input, so callers must handle null counts.
	 */
	public LicenseInfo() {
		version = 1;
	}

	/**
	 * API Version
	 */
	public int version;

	/**
	 * License Key
	 */
	public String key;

	/**
	 * Expiry Date of Viewing
	 */
	public String expiry_date;

	/**
	 * Invalid Platform
	 */
	public String invalid_platform;

	/**
	 * CountInfo of Print Pages Left
	 */
	public CountInfo num_of_print;

	/**
	 * CountInfo of View Pages Left
	 */
	public CountInfo num_of_view;

	/**
	 * CountInfo of Share Target Terminals Left
	 */
	public CountInfo num_of_shared;

	/**
	 * Whether file decoding is allowed or not.
	 */
	public boolean dec_file_allow;

	public String dec_file_embed;
}
