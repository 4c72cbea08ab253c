package net.calmera.bookend.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * MD5 and CRC32 helpers over streams, files and byte arrays. The File overloads open and close
 * their own stream; the InputStream overloads leave the caller's stream open.
 */
public class HashUtil {

	/** デフォルトのbufferサイズ */
	public static int DEFAULT_BUFF_SIZE = 4 * 1024;	 

	/**
	* InputSteamのMD5計算
	*
	* @param in inputstream
	* @param buffSize buffer size(byte);
	**/
	public static byte[] getMD5(InputStream in,int buffSize) throws NoSuchAlgorithmException,IOException{
		MessageDigest md = MessageDigest.getInstance("MD5");
		// Reading stops as soon as available() reports 0, so the digest covers only bytes the
		// stream says it can deliver without blocking.
		while (in.available()>0) {
			byte[] buffer;
			// Chunks are at most buffSize bytes and the last one is sized to what is left, e.g.
			// 10000 bytes with 4096 gives 4096, 4096 and 1808.
			if (in.available() > buffSize) {
				buffer = new byte[buffSize];
			} else {
				buffer = new byte[in.available()];
			}
			in.read(buffer, 0, buffer.length);
			md.update(buffer);
		}
		// Empty input still yields the 16-byte MD5 of no data.
		return md.digest();
	}
 
	/**
	* FileのMD5計算
	*
	* @param f File
	* @param buffSize buffer size(byte)
	**/
	public static byte[] getMD5(File f,int buffSize) throws NoSuchAlgorithmException,IOException{
		// try-with-resources closes the file even when hashing throws.
		try (FileInputStream in = new FileInputStream(f)) {
			return HashUtil.getMD5(in,buffSize);
		}
	}
 
	/**
	* FileのMD5計算. デフォルトのbuff size(DEFAULT_BUFF_SIZE)使用
	*
	* @param f File
	**/
	public static byte[] getMD5(File f) throws NoSuchAlgorithmException,IOException{
		return getMD5(f,HashUtil.DEFAULT_BUFF_SIZE);
	}
 
	/**
	* byte配列に対するmd5計算
	*
	* @param data target data
	* @param buffSize buffer size(byte)
	**/
	public static byte[] getMD5(byte[] data,int buffSize) throws NoSuchAlgorithmException,IOException{
		return HashUtil.getMD5(new ByteArrayInputStream(data),buffSize);
	}
 
	/**
	 * byte配列に対するmd5計算. デフォルトのbuff size(DEFAULT_BUFF_SIZE)を用いる
	 *
	 * @param data target data
	 **/
	public static byte[] getMD5(byte[] data) throws NoSuchAlgorithmException,IOException{
		return getMD5(data,HashUtil.DEFAULT_BUFF_SIZE);
	}
	
	/**
	 * InputStreamのcrc32計算
	 *
	 * @param in Obj to crc32
	 * @param buffSize buffer size to read && calc
	 **/
	public static byte[] getCRC32(InputStream in,int buffSize) throws IOException {
		CRC32 crc32 = new CRC32();
		while (in.available()>0) {
			byte[] buffer;
			if (in.available() > buffSize) {
				buffer = new byte[buffSize];
			} else {
				buffer = new byte[in.available()];
			}
			in.read(buffer, 0, buffer.length);
			crc32.update(buffer);
		}
		
		// getValue() holds the 32-bit CRC in the low bits of a long; the int cast keeps exactly
		// those bits.
		long l = crc32.getValue();
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		// ByteBuffer writes big-endian, so 0x12345678 becomes bytes 12 34 56 78. Empty input gives
		// four zero bytes.
		byteBuffer.putInt((int) l);
		return byteBuffer.array();
	}
	
	/**
	 * FileのCrc32計算
	 *
	 * @param f File to crc32
	 * @param buffSize buffer size to read && calc
	 **/
	public static byte[] getCRC32(File f, int buffSize) throws IOException {
		try (FileInputStream in = new FileInputStream(f)) {
			return HashUtil.getCRC32(in, buffSize);
		}
	} 
	
	/**
	 * FileのCrc32計算. デフォルトのbuff size(DEFAULT_BUFF_SIZE)を用いる
	 *
	 * @param f File to crc32
	 **/
	public static byte[] getCRC32(File f) throws IOException {
		return getCRC32(f, HashUtil.DEFAULT_BUFF_SIZE);
	}
	
	/**
	 * byte配列に対するCrc32計算
	 *
	 * @param data :データ
	 * @param buffSize buffer size to read && calc
	 **/
	public static byte[] getCRC32(byte[] data, int buffSize) throws IOException {
		return HashUtil.getCRC32(new ByteArrayInputStream(data), buffSize);
	}
	
	/**
	 * byte配列に対するCrc32計算. デフォルトのbuff size(DEFAULT_BUFF_SIZE)を用いる
	 *
	 * @param data :データ
	 **/
	public static byte[] getCRC32(byte[] data) throws IOException {
		return HashUtil.getCRC32(data, HashUtil.DEFAULT_BUFF_SIZE);
	}	
}
