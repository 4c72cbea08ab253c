package net.calmera.bookend.sdk.api.data;

/**
 * Parameters used when downloading content.
 */
public class DownloadContentInfo {
	/**
	 * Only version is set here. Every other field starts as null, 0 or false, so open, temporary
	 * and trial are off, and counts such as max_shared_device start at 0 unless the caller sets
	 * them.
	 */
	public DownloadContentInfo() {
		version = 1;
	}

	/**
	 * API Version.
	 */
	public int version;

	/**
	 * Download ID to identify each downloading content.
	 */
	public String download_id;

	/**
	 * Download URL for content.
	 */
	public String contents_url;

	/**
	 * Download URL for thumbnail image file.
	 */
	public String thumb_url;

	/**
	 * Content site host name.
	 */
	public String site_host;

	/**
	 * Content Authorization Key.
	 */
	public String auth_key;

	/**
	 * Authorization Key ID.
	 */
	public String auth_key_id;

	/**
	 * Site URL.
	 */
	public String navigate_url;

	/**
	 * Display string for button to navigate site.
	 */
	public String navigate_message;

	/**
	 * Product ID when downloading.
	 */
	public String product_id;

	/**
	 * Content title.
	 */
	public String title;

	/**
	 * Content's author name.
	 */
	public String author;

	/**
	 * Content Type Description character string
	 */
	public String contents_type;

	/**
	 * Distributor Name Description character string
	 */
	public String distributor_name;

	/**
	 * Distributor Url Description character string
	 */
	public String distributor_url;

	/**
	 * Content File's keyword information
	 */
	public String keywords;

	/**
	 * Invalid platform.
	 */
	public String invalid_platform;

	/**
	 * Maximum number of shared devices.
	 */
	public int max_shared_device;

	/**
	 * Number of browsing times.
	 */
	public int number_of_browsing;

	/**
	 * Number of printing times.
	 */
	public int number_of_printing;

	/**
	 * Valid terms.
	 */
	public int valid_term;

	/**
	 * Whether open content file for viewing immediately after downloaded.  Set to <code>true</code> to open.
	 */
	public boolean open;

	/**
	 * Whether this content is temporary.
	 */
	public boolean temporary;

	/**
	 * Whether this content use for trial purpose or not.
	 */
	public boolean trial;

	/**
	 * Tag.
	 */
	public String tag;

	/**
	 * Additional information for logging.
	 */
	public String logging_tag;
}
