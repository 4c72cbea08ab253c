package net.calmera.bookend.sdk.api.data;

/**
 * Helper structure to store download temporal URL info.
 */
public class DownloadURLInfo {
	/**
	 * Both URLs start null; only version has a preset value.
	 */
	public int version = 1;

	/**
	 * URL to download content.
	 */
	public String content_url;

	/**
	 * URL to download thumbnail image.
	 */
	public String thumb_url;
}
