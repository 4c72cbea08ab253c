package net.calmera.bookend.sdk.api.data;

/**
 * Content related info.
 */
public class ContentInfo {
	/**
	 * API Version
	 */
	public int version;

	/**
	 * Download ID.
	 */
	public String download_id;

	/**
	 * Content id.
	 */
	public String contents_id;

	/**
	 * File path for content.
	 */
	public String file_path;

	/**
	 * File size of content.
	 */
	public int file_size;

	/**
	 * File type for content.
	 */
	public int file_type;

	/**
	 * Download date (GMT format)
	 */
	public String download_date;

	/**
	 * Last viewed date (GMT format)
	 */
	public String last_access_date;

	/**
	 * Thumbnail image file path
	 */
	public String thumb_path;

	/**
	 * Author
	 */
	public String author;

	/**
	 * Author (Kana)
	 */
	public String author_kana;

	/**
	 * Title of content
	 */
	public String title;

	/**
	 * Label info
	 */
	public LabelInfo label;

	/**
	 * Keywords
	 */
	public String keywords;

	/**
	 * Title of content (kana)
	 */
	public String title_kana;

	/**
	 * Distributor name
	 */
	public String distributor_name;

	/**
	 * Distributor URL
	 */
	public String distributor_url;

	/**
	 * Whether possible to set annotation on the content.
	 * @see AppSetting#prevent_screenshot
	 */
	public int annotation;

	public int viewrType;

	/**
	 * Arrangement fields which can store in String format.
	 */
	public String param_1;
	/**
	 * Extra free-form string fields like param_1; each stays null until set.
	 */
	public String param_2;
	public String param_3;
	public String param_4;
	public String param_5;

	/**
	 * License info
	 * @see LicenseInfo
	 */
	public LicenseInfo license;

	/**
	 * Only version is set. Numeric fields start at 0 and references at null, so label and license
	 * may be null on a fresh instance.
	 */
	public ContentInfo() {
		version = 1;
	}
}
