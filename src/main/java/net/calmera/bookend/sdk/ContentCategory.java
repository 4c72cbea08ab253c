package net.calmera.bookend.sdk;

/**
 *
 * 書籍　サムネイル　メディア　ファイル種類
 *
 */
public enum ContentCategory {
	/** 書籍ファイル */
	CONTENT_FILE,
	/** サムネイル画像 */
	THUMBNAIL_FILE,
	/** メディアファイル */
	MEDIADATA_FILE
}
