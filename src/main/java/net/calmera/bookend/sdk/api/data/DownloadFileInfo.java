/*
 * Holds how much of a file has been downloaded against its total size, both as longs, with a
 * toString for logging.
 */
package net.calmera.bookend.sdk.api.data;

/**
 * Helper structure to store download file info.
 */
public class DownloadFileInfo {
	public int version = 1;
	public long downloaded;
	public long file_size;
	public DownloadFileInfo(long downloaded, long file_size) {
		version = 1;
		this.downloaded = downloaded;
		this.file_size = file_size;
	}

	@Override
	public String toString() {
		return "DownloadFileInfo{" +
				"version=" + version +
				", downloaded=" + downloaded +
				", file_size=" + file_size +
				'}';
	}
}
