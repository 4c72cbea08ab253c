/*
 * Keeps a process-wide registry of HTTP download requests keyed by DataType and download ID, so a
 * request can be looked up again or dropped. addData removes any existing entry with the same key
 * before appending, so each type and ID has at most one entry. Download IDs are compared ignoring
 * case.
 */
package net.calmera.bookend.sdk.api;

import java.util.ArrayList;

import net.calmera.bookend.sdk.http.HttpRequest;

public class DownloadManager {
	private static DownloadManager instance;
	private ArrayList<Data> dataList = new ArrayList<Data>();

	public static enum DataType {
		CONTENT_FILE,
		THUMBNAIL_FILE
	}

	public static class Data {
		public DataType type;
		public String downloadID;
		public HttpRequest httpRequest;

		@Override
		public String toString() {
			return "Data [type=" + type + ", downloadID=" + downloadID + ", httpRequest=" + httpRequest + "]";
		}
	}

	private DownloadManager() {
	}

	/**
	 * Created on the first call and shared afterwards.
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}

		return instance;
	}

	public void addData(DataType type, String downloadID, HttpRequest httpRequest) {
		// Replacing rather than appending keeps lookups unambiguous, since getData and removeData
		// stop at the first match.
		removeData(type, downloadID);

		Data d = new Data();
		d.type = type;
		d.downloadID = downloadID;
		d.httpRequest = httpRequest;

		dataList.add(d);
	}

	public void removeData(DataType type, String downloadID) {
		for (int i = 0; i < dataList.size(); i++) {
			Data d = dataList.get(i);
			if (d.type == type) {
				// Case-insensitive match, so "ABC" and "abc" refer to the same entry.
				if (d.downloadID.compareToIgnoreCase(downloadID) == 0) {
					dataList.remove(i);
					break;
				}
			}
		}
	}

	public Data getData(DataType type, String downloadID) {
		for (int i = 0; i < dataList.size(); i++) {
			Data d = dataList.get(i);
			if (d.type == type) {
				if (d.downloadID.compareToIgnoreCase(downloadID) == 0) {
					return dataList.get(i);
				}
			}
		}

		return null;
	}
}
