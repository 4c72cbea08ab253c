package net.calmera.bookendlib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class
 */
public class Util {

	/**
	 * ストリームデータをコピーします。
	 * @param is 入力ストリーム
	 * @param os 出力ストリーム
	 * @param bufSize バッファサイズ
	 * @throws IOException 入出力例外
	 */
	public static void copyStream(InputStream is, OutputStream os, int bufSize) throws IOException {
		int len;
		// bufSize must be positive, since with zero each read returns 0 and never reaches -1.
		// Neither stream is flushed or closed here.
		byte buf[] = new byte[bufSize];
		while ((len = is.read(buf, 0, bufSize)) != -1) {
			os.write(buf, 0, len);
		}
	}
	
	/**
	 * 2つのbyte配列が等しいかを返します。(一部)
	 * @param bytes1 比較バイト配列1
	 * @param bytes2 比較バイト配列2
	 * @param size   比較サイズ
	 * @return 比較結果 (bytes1[i] == bytes2[i]) -> (true) : (false)
	 */
	public static boolean compareByteArray(byte bytes1[], byte bytes2[], int size) {
		// 比較サイズ分の要素数があること
		if (bytes1.length < size || bytes2.length < size) {
			// Either array shorter than size gives false, and a size of 0 compares nothing and
			// returns true.
			return false;
		}

		// 比較
		for (int i=0; i<size; i++) {
			if (bytes1[i] != bytes2[i]) {
				return false;
			}
		}

		return true;
	}
}
