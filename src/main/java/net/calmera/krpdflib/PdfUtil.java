package net.calmera.krpdflib;

import java.io.ByteArrayOutputStream;

/**
 * PDF utilities.
 */
public class PdfUtil {

	/**
	 * escape data of a literal string (...).
	 *
	 * @param data string data
	 * @return data with '\', '(', ')' and CR escaped
	 */
	public static byte[] escapeStringData(byte[] data) {
		// Decrypted strings are binary, so unbalanced parentheses and a bare CR (which a reader
		// turns into LF) must be escaped. Other bytes are written as they are.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 8);

		for (int i = 0; i < data.length; i++) {
			byte b = data[i];

			if (b == '\\' || b == '(' || b == ')') {
				out.write('\\');
				out.write(b);
			} else if (b == '\r') {
				out.write('\\');
				out.write('r');
			} else {
				out.write(b);
			}
		}

		return out.toByteArray();
	}
}
