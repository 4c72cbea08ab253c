package net.calmera.bookend.sdk;

/**
 * サーバーで扱う日時文字列の定義
 *
 */
public class DateString {

	/**
	 * サーバーの日時フォーマットである。
	 */
	public static final String BOOKEND_SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 日時の最大値である。
	 */
	public static final String DATE_MAX = "9999-12-31 23:59:59";

}
