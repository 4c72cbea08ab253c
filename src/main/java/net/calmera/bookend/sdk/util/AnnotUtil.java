/*
 * Keeps per-download annotation files (bookmarks.xml, state.xml, data.baff) in a directory named
 * by an AnnotationTable record, and syncs them with the server. Every local write goes through
 * createOrUpdateAnnotationRecordToUpdated, which sets the record's updated flag and last_modify
 * before the file is written. getAnnotationDataFromServer downloads a zip and unpacks it into the
 * record's directory. sendAnnotationDataToServer zips each flagged directory, uploads it and
 * clears the flag. Both sync directions stage their data through the same fixed temp file.
 */
package net.calmera.bookend.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.db.table.AnnotationRecord;
import net.calmera.bookend.sdk.db.table.AnnotationTable;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.GetAnnotationData;
import net.calmera.bookend.sdk.server.api.UpdateAnnotationData;
import net.calmera.bookendlib.Logput;

public class AnnotUtil {
	/**
	 * Name of the BAFF file inside a record's data directory, shared by the backup, read and write
	 * paths.
	 */
	private static final String BAFF_FILE_NAME = "data.baff";
	private static final String EPUB_CONTENT_INFO_FILE_NAME = "content-info.json";
	
	private static final String ANNOT_BACKUP_DIR_NAME = "annot_backup";
	
	private static final String ANNOT_DIR_NAME = "annot";
	
	/**
	 * Builds <external files dir>/annot/<download_id> without creating it; new records store this
	 * absolute path as their data directory.
	 */
	public static File getAnnotDir(Context context, String download_id) {
		File annot_root_dir = new File(context.getExternalFilesDir(null), ANNOT_DIR_NAME);
		File dir = new File(annot_root_dir, download_id); 
		return dir;
	}
	
	public static File getAnnotBackupDir(Context context, String download_id) {
		File annot_root_dir = new File(context.getExternalFilesDir(null), ANNOT_BACKUP_DIR_NAME);
		File dir = new File(annot_root_dir, download_id);
		return dir;
    }

	/**
	 * One fixed path in the external files root; each sync step overwrites it and deletes it
	 * afterwards.
	 */
	public static File getTempFileForAnnotData(Context context) {
		return new File(context.getExternalFilesDir(null).getPath() + "/annotData.bin");
	}

	/**
	 * BAFF files for the MuPDF viewer sit directly in the external files root, not under the annot
	 * directory.
	 */
	public static File getBAFFFileDirPath(Context context) {
		return context.getExternalFilesDir(null);
	}
	
	/**
	 * 既存のBAFFファイルを別フォルダに日時をつけてコピーする。
	 * @param context Android Context
	 * @param download_id ダウンロードID
	 */
	public static void backupBAFFFile(Context context, String download_id) {
		// Copies <record data dir>/data.baff to annot_backup/<download_id>/<timestamp>.baff. With
		// no record nothing happens, and any Throwable, including one from copyFile on a missing
		// source, is only printed.
		try {
			AnnotationRecord record = AnnotationTable.selectByDownloadID(context, download_id);
			if (record == null) {
				// no data
				return;
			}
			File src_file = new File(record.getData(), BAFF_FILE_NAME);

			File backup_dir = AnnotUtil.getAnnotBackupDir(context, download_id);
			FileUtil.mkdir_p(backup_dir);

			// UTC down to milliseconds (yyyyMMddHHmmssSSS) gives fixed-width names that sort by
			// time.
			String now = DateUtil.dateToString(new Date(), TimeZone.getTimeZone("UTC"), "yyyyMMddHHmmssSSS"); 
			String dest_file_name = now + ".baff";
			File dest_file = new File(backup_dir, dest_file_name);
			
			FileUtil.copyFile(src_file, dest_file);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static File getBAFFFilePathForMuPDFViewer(Context context, ContentInfo info) throws IOException {
		File pdf_file = new File(info.file_path);
		File baff_file = FileUtil.changeFileExtention(pdf_file, ".baff");
		// Only the file name is kept, so a content at .../files/X.pdf maps to <external files
		// root>/X.baff when changeFileExtention swaps the suffix.
		File result = new File(AnnotUtil.getBAFFFileDirPath(context), baff_file.getName());
		return result;
	}
	
	public static File getContentInfoFilePathForEPUBViewer(Context context, ContentInfo info) throws IOException {
		File result = new File(AnnotUtil.getAnnotDir(context, info.download_id), EPUB_CONTENT_INFO_FILE_NAME);
		return result;
	}

	public static byte[] readBookmarkData(String download_id) throws IOException {
		return readAnnotationData(download_id, "bookmarks.xml");
	}

	public static byte[] readStateData(String download_id) throws IOException {
		return readAnnotationData(download_id, "state.xml");
	}

	public static byte[] readBAFFData(String download_id) throws IOException {
		return readAnnotationData(download_id, BAFF_FILE_NAME);
	}

	/**
	 * Returns null both when the download has no record and when the named file is absent, so
	 * missing data comes back as null rather than an empty array; the context is taken from
	 * AppSetting.
	 */
	private static byte[] readAnnotationData(String download_id, String file_name) throws IOException {
		Context context = AppSetting.getInstance().app_context; 
		AnnotationRecord record = AnnotationTable.selectByDownloadID(context, download_id);
		if (record == null) {
			// no data
			return null;
		}
		File data = new File(record.getData(), file_name);
		if (!data.exists()) {
			// no file. it may not have any data
			return null;
		}
		return FileUtil.readFileData(data);
	}

	public static void writeBookmarkData(String download_id, byte[] data) throws IOException {
		writeAnnotationData(download_id, "bookmarks.xml", data);
	}

	public static void writeStateData(String download_id, byte[] data) throws IOException {
		writeAnnotationData(download_id, "state.xml", data);
	}

	public static void writeBAFFData(String download_id, byte[] data) throws IOException {
		writeAnnotationData(download_id, BAFF_FILE_NAME, data);
	}

	private static void writeAnnotationData(String download_id, String file_name, byte[] data) throws IOException {
		AppSetting app_setting = AppSetting.getInstance();
		// Creates the record if absent and marks it updated with a fresh last_modify before
		// writing, so the selectByDownloadID below finds a record.
		createOrUpdateAnnotationRecordToUpdated(download_id);
		AnnotationRecord record = AnnotationTable.selectByDownloadID(app_setting.app_context, download_id);
		FileUtil.mkdir_p(record.getData());
		File file = new File(record.getData(), file_name); 
		FileUtil.write(file, data);
	}


	/**
	 * Sends the local last_modify as lastSyncDate (null when no record exists) and unzips the
	 * reply only when it carries ANNOT_DATA. Any exception is logged and ignored; the result is
	 * the record as last selected, which may be null.
	 */
	public static AnnotationRecord getAnnotationDataFromServer(String download_id) {
		AppSetting app_setting = AppSetting.getInstance();
		Preferences pref = Preferences.getInstance(app_setting.app_context);
		
		AnnotationRecord record = AnnotationTable.selectByDownloadID(app_setting.app_context, download_id);
		String last_modify = null;
		if (record != null) {
			last_modify = record.getLast_modify();
		}

		try {
			GetAnnotationData.Param param = new GetAnnotationData.Param();
			param.libraryID = pref.getLibraryID();
			param.accessCode = pref.getAccessCode();
			param.downloadID = download_id;
			param.lastSyncDate = last_modify;

			GetAnnotationData.Response response = GetAnnotationData.exec(param, app_setting.environment, app_setting.network_setting);
			if (response.dataType == GetAnnotationData.ResponseDataType.ANNOT_DATA) {
				byte[] data = response.annotData;

				// Received data also flags the record as updated with a new last_modify, so the
				// next sendAnnotationDataToServer includes it.
				createOrUpdateAnnotationRecordToUpdated(download_id);
				record = AnnotationTable.selectByDownloadID(app_setting.app_context, download_id);
				File temp = AnnotUtil.getTempFileForAnnotData(app_setting.app_context);
				FileUtil.write(temp, data);
				FileUtil.mkdir_p(record.getData());
				// Unpacks over whatever files the directory already holds.
				ZipUtil.unzip(temp.getAbsolutePath(), record.getData());
				temp.delete();
			}
		} catch (Exception e) {
			Logput.e("Ignore Error: GetAnnotationData failed.", e);
		}
		return record;
	}
	
	/**
	 * Uploads every record whose updated flag is set. A record's flag is cleared only after
	 * UpdateAnnotationData.exec returns; if zipping or sending throws, the error is logged, that
	 * record stays flagged for a later call, and the loop moves on.
	 */
	public static void sendAnnotationDataToServer() {
		AppSetting app_setting = AppSetting.getInstance();
		Preferences pref = Preferences.getInstance(app_setting.app_context);
		
		ArrayList<AnnotationRecord> record_list = AnnotationTable.selectByUpdated(app_setting.app_context);
		if (record_list == null) {
			return;
		}
		
		for(int i=0; i < record_list.size(); i++) {
			AnnotationRecord record = record_list.get(i);
			try {
		        File temp = AnnotUtil.getTempFileForAnnotData(app_setting.app_context);
				ZipUtil.zip(record.getData(), temp.getAbsolutePath());
				byte[] data = FileUtil.readFileData(temp);
				temp.delete();
				
				UpdateAnnotationData.Param param = new UpdateAnnotationData.Param();
				param.libraryID = pref.getLibraryID();
				param.accessCode = pref.getAccessCode();
				param.downloadID = record.getDownload_id();
				param.updated = record.getLast_modify();
				
				UpdateAnnotationData.exec(param, data, app_setting.environment, app_setting.network_setting);

				record.setUpdated(false);
				AnnotationTable.update(app_setting.app_context, record);
			} catch (Exception e) {
				Logput.e("Ignore Error: GetAnnotationData failed.", e);
			}
		}
	}

	/**
	 * A new record gets the getAnnotDir path as its data directory; an existing record keeps its
	 * directory and only has updated set to true and last_modify reset to the current UTC time.
	 */
	public static void createOrUpdateAnnotationRecordToUpdated(String download_id) {
		AppSetting app_setting = AppSetting.getInstance();
		AnnotationRecord record = AnnotationTable.selectByDownloadID(app_setting.app_context, download_id);
		if (record == null) {
			// create record
			String annot_dir = getAnnotDir(app_setting.app_context, download_id).getAbsolutePath();
			
			record = new AnnotationRecord();
			record.setDownload_id(download_id);
			record.setData(annot_dir);
			record.setUpdated(true);
			record.setLast_modify(DateUtil.calendarToString(DateUtil.getNowUTC()));

			AnnotationTable.insertOrUpdate(app_setting.app_context, record);
		} else {
			// update
			record.setUpdated(true);
			record.setLast_modify(DateUtil.calendarToString(DateUtil.getNowUTC()));

			AnnotationTable.update(app_setting.app_context, record);
		}
	}
}
