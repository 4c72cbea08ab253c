package net.calmera.bookend.sdk;

/**
 * インテントに付与するフラグの定義<br>
 *
 */
public class IntentFlag {

	/**
	 * インテントが処理済みであることを表すフラグ
	 */
	public static final String IS_PROCESSED = "isProcessed";

	/**
	 * 認証で利用するWebサイトの識別子。
	 */
	public static final String AUTH_WEBSITE = "authWebsite";

}
