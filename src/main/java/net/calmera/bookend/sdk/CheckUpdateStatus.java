package net.calmera.bookend.sdk;

/**
 * 最新版更新チェックの結果を表すステータスの定義。
 *
 */
public class CheckUpdateStatus {

	/**
	 * アップデートは無い。
	 */
	public static final int NO_UPDATE = 1;

	/**
	 * アップデートした。
	 */
	public static final int DID_UPDATE = 2;

	/**
	 * 強制アップデートした。
	 */
	public static final int DID_FORCE_UPDATE = 3;

	/**
	 * ユーザーがアップデートをキャンセルした。
	 */
	public static final int CANCEL_UPDATE = 4;

	/**
	 * ユーザーが強制アップデートをキャンセルした。
	 */
	public static final int CANCEL_FORCT_UPDATE = 5;

	/**
	 * エラーが発生した。
	 */
	public static final int ERROR = 6;
	
}
