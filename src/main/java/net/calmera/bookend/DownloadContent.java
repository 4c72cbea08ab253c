package net.calmera.bookend;

import android.app.Dialog;
import android.os.AsyncTask;

import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.asynctask.DownloadContentTask;
import net.calmera.bookend.dialog.DownloadContentDialog;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.data.DownloadContentInfo;
import net.calmera.bookendlib.Logput;

/**
 * Webサイトのリンク (behttp/bedlct) からのコンテンツダウンロード。
 * 確認ダイアログ → ダウンロード → 本棚更新、info.open なら続けて閲覧する。
 */
public class DownloadContent {

	/**
	 * Whatever the outcome, the shelf is drawn afterwards: the startup path that calls this does
	 * not draw it itself.
	 */
	public static void start(final MainActivity activity, final DownloadContentInfo info) throws BookendException {
		DownloadContentDialog dialog;
		try {
			dialog = new DownloadContentDialog(activity, info, new DownloadContentDialog.OnResultListener() {
				@Override
				public void onResult(Dialog dialog, ResultType result, DownloadContentInfo downloadInfo, String message) {
					if (result == ResultType.DOWNLOAD) {
						download(activity, downloadInfo);
					} else {
						backToShelf(activity, result == ResultType.ERROR, message);
					}
				}
			});
		} catch (IllegalArgumentException e) {
			// 課金が必要なコンテンツ (product_id付き) は扱わない
			Logput.e("DownloadContentDialog", e);
			backToShelf(activity, true, e.getMessage());
			return;
		}
		dialog.show();
	}

	private static void download(final MainActivity activity, final DownloadContentInfo info) {
		new DownloadContentTask(activity, new DownloadContentTask.ResultListener() {
			@Override
			public void onResult(AsyncTask<DownloadContentInfo, Long, ContentInfo> sender, Type type, ContentInfo contentInfo, String errorMessage) {
				if (type != Type.OK) {
					backToShelf(activity, type == Type.ERROR, errorMessage);
					return;
				}
				try {
					// 本棚に追加されたので再取得
					activity.updateBookshelf(true);
					if (info.open && contentInfo != null) {
						activity.viewContent(activity, contentInfo, info.temporary, info.trial);
					}
				} catch (Throwable e) {
					Logput.e("DownloadContentTask.onResult", e);
					activity.showErrorDialog(e.getMessage());
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
	}

	/**
	 * エラーならメッセージを出し、本棚を表示する (未描画のときだけ描く)
	 */
	private static void backToShelf(MainActivity activity, boolean isError, String message) {
		if (isError) {
			activity.showErrorDialog(message);
		}
		activity.updateBookshelf(false);
	}
}
