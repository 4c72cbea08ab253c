/*
 * Copies a file byte for byte through a 1 MiB buffer, overwriting the destination, and closes both
 * streams whether the copy finishes or throws.
 */
package net.calmera.bookend.epubviewer.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility functions for handle File.
 */
public class FileUtil {

	public static void copyFile(File src, File dst) throws IOException {
		byte[] buf = new byte[1024 * 1024];
		FileInputStream fis = new FileInputStream(src);
		FileOutputStream ofs = new FileOutputStream(dst);

		try {
			while (true) {
				int size = fis.read(buf);
				if (-1 == size) {
					break;
				}
				ofs.write(buf, 0, size);
			}
		} finally {
			fis.close();
			ofs.close();
		}
	}
	
}
