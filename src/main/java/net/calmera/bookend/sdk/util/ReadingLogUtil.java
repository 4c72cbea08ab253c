/*
 * Writes reading-activity logs as time-named files in a reading_logs folder under the app's
 * external files directory, and uploads them to a server URL chosen by the configured environment.
 * Each log file begins with a one-line record of query-style parameters: OS version, the last GPS
 * fix if any, the content id and a format tag. The caller's message bytes follow; the Morisawa
 * variant also puts a CSV header line in between. sendReadingLog reads each file, deflates it and
 * sends it. Everything here reads AppSetting.getInstance(), whose app_context must already be set.
 */
package net.calmera.bookend.sdk.util;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.SendReadingLog;
import net.calmera.bookendlib.Logput;

/**
 * 行動ログを作成するクラス
 */
public class ReadingLogUtil {
	private static final String LOG_FILE_FOR_BOOKEND_PDF_VIEWER = "bepdfviewer.log";
	private static final String READING_LOG_DIR_NAME = "reading_logs";

	/**
	 * 行動ログを保存するディレクトリの取得
	 */
	public static String getReadingLogDir() {
		Context context = AppSetting.getInstance().app_context;
		return context.getExternalFilesDir(null).getPath() + "/" + READING_LOG_DIR_NAME;

	}
	
	/**
	 * 行動ログ用の一時ディレクトリの取得
	 */
	public static File getTempDirForReadingLog() {
    	Context ctx = AppSetting.getInstance().app_context;
    	return new File(ctx.getExternalFilesDir(null).getPath());
	}
	
	public static File getTempFileForReadingLog() {
		// This file sits directly in the external files directory rather than in reading_logs, so
		// sendReadingLog never lists or uploads it.
		return new File(getTempDirForReadingLog(), "readingLog.bin");
	}
	
	public static File getTempFileForBookendPDFViewer(boolean isDir) {
		File ret;
		// With isDir true the method returns the directory itself; otherwise it returns the
		// bepdfviewer.log file inside it.
		if (isDir) {
			ret = ReadingLogUtil.getTempDirForReadingLog();
		}else {
			ret = new File(ReadingLogUtil.getTempDirForReadingLog(), LOG_FILE_FOR_BOOKEND_PDF_VIEWER);
		}
		return ret;
	}
	
	/**
	 * このアプリが行動ログ機能を持っているかを取得します
	 * @return true:持っているとき / false:持っていないとき
	 */
	public static boolean hasAppLogFunc() {
		AppSetting setting = AppSetting.getInstance();		
		// This reflects the app's configuration, while isEnabledLogFunc reflects the user
		// preference; sendReadingLog checks only the preference.
		return setting.reading_log.enable;
	}
	
	/**
	 * このアプリが行動ログ機能を有効化しているかどうかを取得します
	 * @return true:有効とき / false:無効とき
	 */
	public static boolean isEnabledLogFunc() {
		Context context = AppSetting.getInstance().app_context;
		return Preferences.getInstance(context).getReadingLog();
	}

	
	public static void sendReadingLog(Context context) throws IOException{
		// When logging is disabled, no file is read or deleted, so logs already on disk remain.
		if (!isEnabledLogFunc()) {
    		return;
    	}
		AppSetting settings = AppSetting.getInstance();
		File logFileDir = new File(ReadingLogUtil.getReadingLogDir());
		// listFiles returns null when the directory does not exist or is not a directory, and both
		// that case and an empty folder end the call here.
		File logFile[] = logFileDir.listFiles();
		
		if(logFile==null || logFile.length == 0){
			return;
		}
		
		Logput.v("# of log files: " + logFile.length);
		
		// The URL is null for any environment value other than 1 to 3, and it is passed to
		// SendReadingLog as it is.
		String serverUrl = getRequestUrl();
		Logput.v("server url: " + serverUrl);
		
		for(int i=0; i<logFile.length; i++)
		{
			Logput.v("[" + i + "] send log: " + logFile[i]);
			
			byte[] logFileData = FileUtil.readFileData(logFile[i]);
			// Each file is loaded fully into memory and deflated with a 4096-byte buffer before it
			// is sent.
			byte[] inContent = DeflateUtil.deflate(logFileData, 4096);
			
			try {
				SendReadingLog.exec(serverUrl, inContent, settings.network_setting);
				// The file is deleted only after the send succeeded; on a send error it stays for
				// the next attempt.
				logFile[i].delete();
			} catch (Exception e) {
				Logput.e("Ignore error", e);
				// The remaining files stay for the next attempt too.
				break;
			}
		}
	}
	
	public static void createReadingLogFileOfMorisawa(String contentsId, String trial, byte[] msg)
    	throws IOException {
    	AppSetting settings = AppSetting.getInstance();
    	
    	String dirPath = ReadingLogUtil.getReadingLogDir();
		FileUtil.mkdir_p(dirPath);
    	// The name has one-second resolution, so two logs created within the same second share a
    	// file, and the later call's first write, which does not append, replaces the earlier
    	// content.
    	File file = new File(dirPath+"/"+getLogFileName());

    	// 端末情報
    	String deviceInfo;
        // The GPS parameters are added only when a last known location exists.
        Location lastGPSInfo = GPSUtil.getLastGPSInfo(settings.app_context);
        deviceInfo  = "os=android"
    			+ "&ver="+ URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
        if(lastGPSInfo != null){
        	deviceInfo += "&gps_lat="+URLEncoder.encode(String.valueOf(lastGPSInfo.getLatitude()), "UTF-8")
    		+ "&gps_lon="+URLEncoder.encode(String.valueOf(lastGPSInfo.getLongitude()), "UTF-8")
    		+ "&gps_alt="+URLEncoder.encode(String.valueOf(lastGPSInfo.getAltitude()), "UTF-8")
    		+ "&gps_acc="+URLEncoder.encode(String.valueOf(lastGPSInfo.getAccuracy()), "UTF-8");
        }
		// contentsId is appended as given, without the URL encoding that the other values get.
		deviceInfo += "&cid=" + contentsId ;
		
		// With trial "1", for example, this adds format=m-1; the Bookend variant uses a "b-"
		// prefix instead.
		deviceInfo += "&format="+URLEncoder.encode("m-"+trial, "UTF-8");
        
		// The newline ends the device record. The write that follows does not append, so it
		// creates or truncates the file before the later appends.
		deviceInfo += "\n";

		Logput.v("deviceInfo = " + deviceInfo);
		
		// デバイス情報を書込み
		FileUtil.write(file, deviceInfo.getBytes(), false);
		
		// Header information
		String strHeader = "date, contents_id, is_trial, command, start/end, type, page_range, info\n";
		// ヘッダーを追記
		FileUtil.write(file, strHeader.getBytes(), true);
		
		// 本体を書込み
        FileUtil.write(file, msg, true);
    }
 
   
    
    public static void createReadingLogFileOfBookend(ContentInfo contentsInfo, String trial, byte[] msg) 
    	throws IOException {
    	AppSetting settings = AppSetting.getInstance();
    	Preferences preference = Preferences.getInstance(settings.app_context);
    	
    	// The logging tag comes from the stored contents record for this download id; a missing
    	// record or a null tag leaves out the tag parameter.
    	ContentsRecord contentsRecord =	ContentsTable.selectByDownloadID(settings.app_context, contentsInfo.download_id);
    	String loggingTag = null;
    	if(contentsRecord != null && contentsRecord.getLoggingTag() != null){
    		loggingTag = contentsRecord.getLoggingTag();
    	}
    	
    	String dirPath = ReadingLogUtil.getReadingLogDir();
     	FileUtil.mkdir_p(dirPath);
    	File file = new File(dirPath+"/"+getLogFileName());
    	
    	String deviceInfo;
    	
    	Location lastGPSInfo = GPSUtil.getLastGPSInfo(settings.app_context);
    	deviceInfo  = "os=android"
    			+ "&ver="+ URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
    	if(lastGPSInfo != null){
    		deviceInfo += "&gps_lat="+URLEncoder.encode(String.valueOf(lastGPSInfo.getLatitude()), "UTF-8")
        			+ "&gps_lon="+URLEncoder.encode(String.valueOf(lastGPSInfo.getLongitude()), "UTF-8")
        			+ "&gps_alt="+URLEncoder.encode(String.valueOf(lastGPSInfo.getAltitude()), "UTF-8")
        			+ "&gps_acc="+URLEncoder.encode(String.valueOf(lastGPSInfo.getAccuracy()), "UTF-8");
    	}

		deviceInfo += "&cid=" + contentsInfo.contents_id ;
		deviceInfo += "&uid=" + preference.getUserID();
		if(loggingTag != null){
			deviceInfo += "&tag=" + URLEncoder.encode(loggingTag, "UTF-8");
		}
		deviceInfo += "&format="+URLEncoder.encode("b-"+trial, "UTF-8");
        
		deviceInfo += "\n";

		Logput.v("deviceInfo = " + deviceInfo);
		
		// デバイス情報を書込み
		FileUtil.write(file, deviceInfo.getBytes(), false);
		
		// 本体を書込み
        FileUtil.write(file, msg, true);

    }

    private static String getLogFileName(){
    	Date date = new Date();
    	// Date counts years from 1900 and months from zero, hence the +1900 and +1; a local time
    	// of 14:07:09 gives a name of the form yyyyMMdd-140709.log.
    	String fileName= String.format("%04d", date.getYear()+1900)
    		+	String.format("%02d", date.getMonth()+1)
    		+	String.format("%02d", date.getDate())
    		+	"-"
    		+	String.format("%02d", date.getHours())
    		+	String.format("%02d", date.getMinutes())
    		+	String.format("%02d", date.getSeconds())
    		+	".log";

    	return fileName;
    }
    
	private static String getRequestUrl(){
		String url = null;
		// By the cases below, 1 is production, 2 is staging and 3 is user staging; any other value
		// falls to default and leaves url null.
		int users = AppSetting.getInstance().environment;
		switch (users) {
		case 1:	///   本番環境
		{
			url = AppSetting.getInstance().reading_log.url_send_reading_log;
			break;
		}
		case 2:		/// ステージング環境
		{
			url = AppSetting.getInstance().reading_log.url_send_reading_log_stg;
			break;
		}
		case 3:		/// ユーザーステージング環境
		{
			url = AppSetting.getInstance().reading_log.url_send_reading_log_user_stg;
			break;
		}

		default:
			break;
		}
	
		return url;
	}
}
