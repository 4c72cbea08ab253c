package net.calmera.bookend.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SDKのファイル操作ユーティリティ。
 */
public class FileUtil {

	public static byte[] readFileData(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int pos = 0;
			while (pos < data.length) {
				int size = in.read(data, pos, data.length - pos);
				if (size < 0) {
					break;
				}
				pos += size;
			}
			return data;
		} finally {
			in.close();
		}
	}

	public static String readFileData(File file, String charset) throws IOException {
		return new String(readFileData(file), charset);
	}

	/**
	 * 親ディレクトリも含めてディレクトリを作成する。
	 */
	public static boolean mkdir_p(String path) {
		return mkdir_p(new File(path));
	}

	public static boolean mkdir_p(File dir) {
		return dir.isDirectory() || dir.mkdirs();
	}

	public static void write(File file, byte[] data) throws IOException {
		write(file, data, false);
	}

	public static void write(File file, byte[] data, boolean append) throws IOException {
		FileOutputStream out = new FileOutputStream(file, append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		net.calmera.bookend.epubviewer.util.FileUtil.copyFile(src, dst);
	}

	public static void copyDirectory(File src, File dst) throws IOException {
		mkdir_p(dst);
		File[] files = src.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			File to = new File(dst, file.getName());
			if (file.isDirectory()) {
				copyDirectory(file, to);
			} else {
				copyFile(file, to);
			}
		}
	}

	/**
	 * 移動先が既にあれば削除してから名前を変更する。
	 */
	public static boolean renameWithOverWrite(File from, File to) {
		if (to.exists()) {
			deleteFileAndDirectory(to);
		}
		return from.renameTo(to);
	}

	public static boolean isExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * ファイル、又はディレクトリを中身ごと削除する。
	 */
	public static void deleteFileAndDirectory(File file) {
		if (file == null) {
			return;
		}
		deleteDirectory(file);
		file.delete();
	}

	/**
	 * ディレクトリの中身を削除する (ディレクトリ自体は残す)。
	 */
	public static void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteFileAndDirectory(file);
		}
	}

	/**
	 * 拡張子を"."付きで返す (無い場合は空文字)。
	 */
	public static String getFileExtension(String path) {
		String name = new File(path).getName();
		int index = name.lastIndexOf('.');
		return index < 0 ? "" : name.substring(index);
	}

	/**
	 * 拡張子を変えたファイルを返す。extensionは"."付き。
	 */
	public static File changeFileExtention(File file, String extension) {
		String name = file.getName();
		int index = name.lastIndexOf('.');
		return new File(file.getParentFile(), (index < 0 ? name : name.substring(0, index)) + extension);
	}
}
