/*
 * Parses the header that precedes encrypted EPUB data and leaves the stream positioned at the
 * first byte of ciphertext. init reads the fields strictly in this order: an 8-byte signature
 * whose first 7 bytes must match one of two known signatures, two ints, one further int only for
 * the KRWCA signature, a 4-character extension, a short IV size, and the IV. After that comes a
 * one-byte count of metadata entries, each made of a 4-character type, an int length and that many
 * bytes. DecryptEpubFileInputStream builds its cipher from getIv() straight after construction.
 */
package net.calmera.bookend.epubviewer.decryptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.calmera.bookend.epubviewer.util.StreamUtil;
import net.calmera.bookendlib.util.Util;

/**
 * KREPUB形式のEpubファイルのヘッダからEpubFileHeaderを作成するクラス
 *<br/><br/>
 * +--------------<br/>
 * |SIGNATURE  (8byte)<br/>
 * |OFFSET<br/>
 * |FILE_SIZE<br/>
 * |EXTENTION<br/>
 * |IV_SIZE<br/>
 * |IV<br/>
 * |METADATA<br/>
 */
public class EpubFileHeader {

	/**
	 * Both signatures are 7 bytes long, while the signature field read from the stream is 8.
	 * Checks compare only the first 7 bytes, so the eighth byte may hold any value.
	 */
	public static byte[] KREPUB_FILE_SIGNATURE = {0x4B,0x52,0x4D,0x61,(byte) 0xF4,0x12,(byte) 0x98};
	public static byte[] KRWCA_FILE_SIGNATURE = {0x4B,0x52,0x4D,0x23,(byte) 0xD1,0x03,0x29};	// KRWCAでも対応

	// epub file
	private byte[] signature = new byte[8];
	private int offset = 0;
	private int file_size = 0;
	private String extention = null;
	private int iv_size = 0;
	private byte[] iv = null;
	private int metadata_num = 0;

	// metadata
	private ArrayList<EpubFileHeaderMetaData> metadatas = new ArrayList<EpubFileHeaderMetaData>();

	/**
	 * Leaves every field at its default, including a null IV, until init or the setters fill them
	 * in.
	 */
	public EpubFileHeader() {
	}

	public EpubFileHeader(InputStream is) throws IOException, NoEncryptedFileException {
		init(is);
	}

	public byte[] getSignature() {
		return signature;
	}
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public int getFile_size() {
		return file_size;
	}
	public void setFile_size(int file_size) {
		this.file_size = file_size;
	}
	public String getExtention() {
		return extention;
	}
	public void setExtention(String extention) {
		this.extention = extention;
	}
	public int getIv_size() {
		return iv_size;
	}
	public void setIv_size(int iv_size) {
		this.iv_size = iv_size;
	}
	public byte[] getIv() {
		return iv;
	}
	public void setIv(byte[] iv) {
		this.iv = iv;
	}
	public int getMetadata_num() {
		return metadata_num;
	}
	public void setMetadata_num(int metadata_num) {
		this.metadata_num = metadata_num;
	}
	public ArrayList<EpubFileHeaderMetaData> getMetadatas() {
		return metadatas;
	}
	public void setMetadatas(ArrayList<EpubFileHeaderMetaData> metadatas) {
		this.metadatas = metadatas;
	}


	/**
	 * InputStreamから情報を取得し初期化する
	 * @param is
	 * @throws IOException
	 * @throws NoEncryptedFileException
	 */
	public void init(InputStream is) throws IOException, NoEncryptedFileException {
		StreamUtil.readFully(is, signature);	// SIGNATURE

		// ヘッダーシグネチャのチェック
		if (checkHeader(signature) == false) {
			throw new NoEncryptedFileException("data is not encrypted.");
		}

		// KRWCAの場合はFILE_SIZEの後に余分なintデータがある
		boolean krwca = Util.compareByteArray(signature,KRWCA_FILE_SIGNATURE,7);

		// The order of the reads below is the file layout; reordering or dropping one shifts every
		// later field.
		offset = StreamUtil.getIntData(is);
		file_size = StreamUtil.getIntData(is);
		if (krwca) StreamUtil.getIntData(is);	// 読み飛ばし
		extention = StreamUtil.getStringData(is, 4);
		iv_size = StreamUtil.getShortData(is);
		// Without this check, a negative size would surface as a NegativeArraySizeException from
		// new byte[] rather than as a header error.
		if (iv_size < 0) {
			throw new IOException("invalid iv size: " + iv_size);
		}
		iv = new byte[iv_size];

		// IVブロックを取得
		iv = readBytes(is, iv_size);

		/* metadata
		 * type :4byte
		 * length
		 * contents :任意 (lengthで取得する)
		 */
		metadata_num = is.read();
		// is.read() gives 0 to 255, or -1 at end of stream. With -1 this loop runs zero times and
		// no metadata is kept.
		for (int i=0;i<metadata_num;i++) {
			String type = StreamUtil.getStringData(is, 4);
			int length = StreamUtil.getIntData(is);
			byte[] contents = readBytes(is, length);
			// Entries are appended, so calling init twice on the same instance collects the
			// metadata from both reads.
			metadatas.add(new EpubFileHeaderMetaData(type,length,contents));
		}

	    // 残りのストリームは暗号化された状態のファイルデータ
	}

	/**
	 * 指定された長さのデータをストリームから読み込む
	 * @param is
	 * @param length
	 * @return
	 * @throws IOException
	 */
	private static byte[] readBytes(InputStream is, int length) throws IOException {
		// Loops because InputStream.read may return fewer bytes than requested; a length of 20000
		// takes at least three reads, of up to 8192, 8192 and 3616 bytes. A length of 0 returns an
		// empty array. Reaching end of stream before length bytes throws rather than returning a
		// short array.
		if (length < 0) {
			throw new IOException("invalid metadata length: " + length);
		}
		// The initial capacity is capped at 8192, so a large length taken from the header does not
		// allocate its full size before any data arrives.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new IOException("unexpected end of header");
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * signatureのチェック
	 * @param header
	 * @return
	 */
	private boolean checkHeader(byte[] header) {
		// KREPUB file
		if (Util.compareByteArray(header, KREPUB_FILE_SIGNATURE, 7)) return true;

		// KRWCA file
		if (Util.compareByteArray(header, KRWCA_FILE_SIGNATURE, 7)) return true;

		return false;
	}



}
