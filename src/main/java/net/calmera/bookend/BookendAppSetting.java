package net.calmera.bookend;

/**
 * プロセス内だけで持つアプリの状態フラグ (保存しない)
 */
public class BookendAppSetting {
	/**
	 * 本棚の再描画が必要か。
	 * Starts true, so the first updateBookshelf(false) draws the shelf.
	 */
	public boolean isBookShelfDurty = true;

	/**
	 * このプロセスでクラウドライブラリと同期済みか
	 */
	public boolean didSyncWithCloudLibrary = false;

	/**
	 * 次の同期だけに使う同期間隔。null: SDKの既定値
	 */
	public Integer syncWithCloudLibraryTimeInterval = null;

	/**
	 * アップデート後の全データ再取得を実行済みか
	 */
	public boolean isRefreshAllCloudLibraryDataExecuted = false;

	private static BookendAppSetting _this;

	private BookendAppSetting() {
	}

	public static BookendAppSetting getInstance() {
		if (_this == null) {
			_this = new BookendAppSetting();
		}
		return _this;
	}

	/**
	 * 初期状態に戻す (Util.destroyAppData)
	 */
	public static void clear() {
		_this = new BookendAppSetting();
	}
}
