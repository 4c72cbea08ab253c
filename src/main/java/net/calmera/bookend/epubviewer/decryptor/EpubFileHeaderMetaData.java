package net.calmera.bookend.epubviewer.decryptor;

/**
 * EpubFileHeaderのメタデータ1件
 */
public class EpubFileHeaderMetaData {

	private String type;		// 種別 (4byte)
	private int length;			// contentsの長さ
	private byte[] contents;	// 内容

	public EpubFileHeaderMetaData(String type, int length, byte[] contents) {
		this.type = type;
		this.length = length;
		this.contents = contents;
	}
}
