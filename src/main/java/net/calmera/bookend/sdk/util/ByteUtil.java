/*
 * Describes a byte array by its length only, for logging.
 */
package net.calmera.bookend.sdk.util;

public class ByteUtil {
	public static String toString(byte[] data) {
		if(data != null) {
			return "(binary data: " + data.length + " bytes)";
		} else {
			return "null";
		}
	}
}
