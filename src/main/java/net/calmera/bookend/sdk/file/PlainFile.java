/*
 * Computes a content ID for an unencrypted file as the MD5 digest of its entire contents, rendered
 * as a hex string by Util.base16enc.
 */
package net.calmera.bookend.sdk.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.calmera.bookend.sdk.util.Util;

public class PlainFile {
	/**
	 * 非暗号化ファイルからコンテンツIDを取得
	 * @param  file ファイル
	 * @return 非暗号化ファイルのコンテンツID
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public static String getContentsID(File file)
			throws NoSuchAlgorithmException, IOException {
		final int BLOCK_SIZE = 1024 * 4;

		MessageDigest md = MessageDigest.getInstance("MD5");
		FileInputStream fileStream = new FileInputStream(file.getPath());
		while (fileStream.available() > 0) {
			byte by[];
			// Chunks are at most 4096 bytes, with the last one sized to what available() reports,
			// so a 10000-byte file is hashed as 4096, 4096 and 1808 bytes.
			if (fileStream.available() > BLOCK_SIZE) {
				by = new byte[BLOCK_SIZE];
			} else {
				by = new byte[fileStream.available()];
			}
			fileStream.read(by, 0, by.length);
			md.update(by);
		}
		fileStream.close();
		
		return Util.base16enc(md.digest());
	}
}
