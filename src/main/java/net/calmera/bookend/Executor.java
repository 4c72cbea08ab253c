package net.calmera.bookend;

import java.util.concurrent.Executors;

/**
 * アプリで使うExecutor
 */
public class Executor {
	/**
	 * サムネイルダウンロード用。
	 * A small fixed pool, so a long shelf does not start a download per cell at once, and the
	 * thumbnails do not queue behind other AsyncTasks on the shared executors.
	 */
	public static final java.util.concurrent.Executor DOWNLOAD_THUMBNAIL_EXECUTOR = Executors.newFixedThreadPool(2);
}
