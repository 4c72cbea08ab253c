package net.calmera.bookend.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * zlib圧縮ユーティリティ (サーバー応答の伸張の逆)。
 */
public class DeflateUtil {

	/**
	 * データをzlib形式で圧縮する。
	 * @param data データ
	 * @param bufSize 作業バッファサイズ
	 * @return 圧縮データ
	 */
	public static byte[] deflate(byte[] data, int bufSize) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		java.util.zip.Deflater def = new java.util.zip.Deflater();
		try {
			DeflaterOutputStream dos = new DeflaterOutputStream(out, def, bufSize);
			dos.write(data);
			dos.close();
		} finally {
			def.end();
		}
		return out.toByteArray();
	}
}
