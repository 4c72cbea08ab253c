package net.calmera.bookend.sdk;

/**
 * Activity遷移時に利用するパッケージ名の定義
 *
 */
public class PackageName {
	/**
	 * Adobe Readerのパッケージ名である。
	 */
	public static final String ADOBE_READER = "com.adobe.reader";

	/**
	 * EPUBViewerのパッケージ名である。
	 */
	public static final String EPUB_VIEWER = "net.calmera.bookend.viewer";

	/**
	 * PDFビューアアプリのパッケージ名である。
	 */
	public static final String PDF_VIEWER = "net.calmera.bookend.bepdfviewer";


}
