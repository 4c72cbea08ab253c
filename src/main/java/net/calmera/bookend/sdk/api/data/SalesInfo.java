package net.calmera.bookend.sdk.api.data;

public class SalesInfo {

	public int version;

	/**
	 * Sales type.
	 */
	public int type;


	public String id;

	/**
	 * Title to display.
	 */
	public String title;

	/**
	 * URL to go for sales page.
	 */
	public String sales_url;

	/**
	 * Icon image URL.
	 */
	public String icon_url;

	/**
	 * Only version is set. type starts at 0 and every string at null.
	 */
	public SalesInfo() {
		version = 1;
	}
}
