package net.calmera.bookend.sdk;

/**
 * ディレクトリ名の定義ヘルパークラス
 *
 */
public class DirName {
	/**
	 *  コンテンツファイルが格納されるディレクトリ
	 */
	public static final String CONTENTS = "files";
	/**
	 * サムネイル格納用ディレクトリ
	 */
	public static final String THUMBS = "thumbs";
	/**
	 * キャッシュ用ディレクトリ
	 */
	public static final String CACHE = "cache";
}
