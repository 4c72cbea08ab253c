package net.calmera.bookend.epubviewer.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Utility functions for handle Stream.
 */
public class StreamUtil {

	/**
	 * Get int data from InputStream.
	 */
	public static int getIntData(InputStream is) throws IOException {
		// Bytes are little-endian, e.g. 01 00 00 00 reads as 1. Each call consumes up to four
		// bytes.
		byte[] buffer = new byte[4];
		readFully(is, buffer);

		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		return byteBuffer.getInt();
	}

	/**
	 * Get short data from InputStream.
	 */
	public static short getShortData(InputStream is) throws IOException {
		// Two little-endian bytes read as a signed value, e.g. FF FF reads as -1.
		byte[] buffer = new byte[2];
		readFully(is, buffer);

		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		return byteBuffer.getShort();
	}

	/**
	 * Get String data from InputStream.
	 */
	public static String getStringData(InputStream is, int length) throws IOException {
		byte[] byteData = new byte[length];
		readFully(is, byteData);
		// Bytes are decoded with the platform default charset.
		return new String(byteData);
	}

	/**
	 * Reads until the buffer is full or the stream ends; the rest stays zero.
	 */
	public static void readFully(InputStream is, byte[] buffer) throws IOException {
		int offset = 0;
		while (offset < buffer.length) {
			int count = is.read(buffer, offset, buffer.length - offset);
			if (count < 0) {
				break;
			}
			offset += count;
		}
	}

}
