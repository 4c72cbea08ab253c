package net.calmera.bookend.sdk;

/**
 *
 * クラウドライブラリ用認証種別の定義
 *
 */
public class CloudLibAuthType {

	/** メールアドレス */
	public static final int EMAIL = 1;
	/** カスタムID */
	public static final int CUSTOM = 2;

}
