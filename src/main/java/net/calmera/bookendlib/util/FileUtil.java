package net.calmera.bookendlib.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Locale;

/**
 * File utilities for the local web server: MIME types and partial reads.
 */
public class FileUtil {

	private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		String[] types = {
			"html", "text/html", "htm", "text/html", "xhtml", "application/xhtml+xml",
			"xml", "application/xml", "opf", "application/oebps-package+xml",
			"ncx", "application/x-dtbncx+xml", "css", "text/css", "js", "application/javascript",
			"json", "application/json", "txt", "text/plain", "svg", "image/svg+xml",
			"png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
			"webp", "image/webp", "mp3", "audio/mpeg", "m4a", "audio/mp4", "mp4", "video/mp4",
			"otf", "font/otf", "ttf", "font/ttf", "woff", "font/woff", "woff2", "font/woff2",
			"smil", "application/smil+xml", "pdf", "application/pdf",
		};
		for (int i = 0; i < types.length; i += 2) {
			MIME_TYPES.put(types[i], types[i + 1]);
		}
	}

	/**
	 * Returns the MIME type from the file's extension ("application/octet-stream" when unknown).
	 */
	public static String getMimeType(File file) {
		String name = file.getName();
		String type = MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		return type == null ? "application/octet-stream" : type;
	}

	/**
	 * Reads the file from offset to its end.
	 */
	public static byte[] readFileData(File file, int bufSize, long offset) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(offset);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[bufSize];
			int size;
			while ((size = raf.read(buf)) > 0) {
				out.write(buf, 0, size);
			}
			return out.toByteArray();
		} finally {
			raf.close();
		}
	}
}
