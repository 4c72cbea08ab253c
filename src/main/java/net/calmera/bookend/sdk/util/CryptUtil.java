package net.calmera.bookend.sdk.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.calmera.cipher.ARCFour;

/**
 * SDKの暗号ユーティリティ。AES(CBC/CTR)はビューアのCryptUtil、RC4はARCFourを使う。
 */
public class CryptUtil extends net.calmera.bookend.epubviewer.util.CryptUtil {

	/**
	 * RC4で復号する。
	 * @param data 暗号化データ
	 * @param key キー
	 * @return 復号データ
	 */
	public static byte[] decrypt(byte[] data, byte[] key) {
		return ARCFour.decrypt(data, key);
	}

	/**
	 * キーを繰り返しXORする対称変換(暗号化も復号も同じ)。
	 * 位置はバッファ先頭から数えるので、キー長の倍数の単位で分割して処理しても結果は同じになる。
	 * @param in 入力データ
	 * @param key キー
	 * @param out 出力先(in以上の長さ)
	 */
	public static void decrypt(byte[] in, byte[] key, byte[] out) {
		for (int i = 0; i < in.length; i++) {
			out[i] = (byte) (in[i] ^ key[i % key.length]);
		}
	}

	/**
	 * AES/CBC/PKCS5Paddingでストリームを復号する。
	 */
	public static void decryptStreamByAES_CBC(byte[] key, byte[] iv, InputStream input, OutputStream output, int buff_size) throws Exception {
		decryptFileDataAES(key, iv, input, output, buff_size);
	}

	/**
	 * AES/CTRでストリームを復号する。inputの先頭が暗号ストリームのoffsetバイト目にあたる。
	 */
	public static void decryptStreamByAES_CTR(byte[] key, byte[] iv, InputStream input, OutputStream output, int buff_size, int offset) throws Exception {
		// カウンタをoffset/16ブロック進め、ブロック内の端数はキーストリームを読み捨てる
		byte[] counter = new BigInteger(1, iv).add(BigInteger.valueOf(offset / 16)).toByteArray();
		byte[] ivAtOffset = new byte[iv.length];
		int n = Math.min(counter.length, iv.length);
		System.arraycopy(counter, counter.length - n, ivAtOffset, iv.length - n, n);
		Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(ivAtOffset));
		c.update(new byte[offset % 16]);
		byte[] b = new byte[buff_size];
		int size;
		while ((size = input.read(b)) > 0) {
			output.write(c.update(b, 0, size));
		}
		output.write(c.doFinal());
	}
}
