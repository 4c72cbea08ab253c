/*
 * Wraps one private SharedPreferences file named "settings" in a process-wide singleton, with a
 * typed getter and setter per key from PreferenceName. getInstance must be called first, because
 * its constructor binds the static pref field that every accessor reads. Each setter goes through
 * a commit overload that opens an editor, writes one value and commits synchronously, so the value
 * is on disk when the setter returns. String getters return null and boolean getters false when a
 * key was never written. The decrypted-file list is kept as one colon-joined string under a single
 * key.
 */
package net.calmera.bookend.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import net.calmera.bookendlib.Logput;

public class Preferences {
	
	/**
	 * getPreferenceFile also uses this name to build "settings.xml", so the two paths match only
	 * while both use this constant.
	 */
	public static final String SETTINGS_FILE_NAME = "settings";

	/**
	 * _this and pref are static, so every caller shares one instance and one SharedPreferences
	 * handle for the life of the process.
	 */
	private static Preferences _this;
	private static SharedPreferences pref;

	
	//////////////////////////////////////////////////////////////////////
	// AccessMethods
	 //  getter/setter

    public void clearAll() {
        // Removes every key in the file, including the user, library and access-code values, not
        // just one group of settings.
        clear();
    }

    public String getLibraryID() {
        // Returns null until setLibraryID has stored a value, and again after clearAll wipes the
        // file.
        return pref.getString(PreferenceName.LIBRARY_ID, null);
    }
    public void setLibraryID(String libraryID) {
        commit(PreferenceName.LIBRARY_ID, libraryID);
    }

    public String getUserID() {
        return pref.getString(PreferenceName.USER_ID, null);
    }
    public void setUserID(String userID) {
        commit(PreferenceName.USER_ID, userID);
    }

    public String getAccessCode() {
        return pref.getString(PreferenceName.ACCESS_CODE, null);
    }
    public void setAccessCode(String accessCode) {
        commit(PreferenceName.ACCESS_CODE, accessCode);
    }

    public String getLastStartUpDate() {
        return pref.getString(PreferenceName.LAST_STARTUP_DATE, null);
    }
    public void setLastStartUpDate(String date) {
        commit(PreferenceName.LAST_STARTUP_DATE, date);
    }

    public String getLastSyncDate() {
        return pref.getString(PreferenceName.PREF_LAST_SYNC_DATE_BOOK, null);
    }
    public void setLastSyncDate(String date) {
        commit(PreferenceName.PREF_LAST_SYNC_DATE_BOOK, date);
    }

    public String getLastSyncDateCustomStamp() {
        return pref.getString(PreferenceName.PREF_LAST_SYNC_DATE_CUSTOM_STAMP, null);
    }
    public void setLastSyncDateCustomStamp(String date) {
        commit(PreferenceName.PREF_LAST_SYNC_DATE_CUSTOM_STAMP, date);
    }

    public void setViewingFileName(String filePath) { commit(PreferenceName.PREF_VIEWING_FILE_NAME, filePath); }
    public String getViewingFileName() { return pref.getString(PreferenceName.PREF_VIEWING_FILE_NAME, null); }

    /**
     * Both the setter and the getter log the value through Logput on every call, so reading this
     * flag in a loop repeats the log output.
     */
    public void setReadingLog(boolean bEnable) { Logput.d("setReadingLog(" + bEnable + ")"); commit(PreferenceName.PREF_READING_LOG, bEnable); }
    public boolean getReadingLog() { boolean bEnable = pref.getBoolean(PreferenceName.PREF_READING_LOG, false); Logput.d("getReadingLog() = " + bEnable); return bEnable; }

    public void setUseCloudLibraryOldUrl(boolean bEnable) { Logput.d("setUseCloudLibraryOldUrl(" + bEnable + ")"); commit(PreferenceName.PREF_USE_CLOUD_LIBRARY_OLD_URL, bEnable); }
    public boolean getUseCloudLibraryOldUrl() { boolean bEnable = pref.getBoolean(PreferenceName.PREF_USE_CLOUD_LIBRARY_OLD_URL, false); Logput.d("getUseCloudLibraryOldUrl() = " + bEnable); return bEnable; }

    /**
     * Stored under the key "db_initialized", so the flag name and the key name differ; clearAll
     * resets it to false.
     */
    public void setInAppBillingRestored(boolean doneRestored) { commit(PreferenceName.PREF_DB_INITIALIZED, doneRestored); }
    public boolean getInAppBillingRestored() { return pref.getBoolean(PreferenceName.PREF_DB_INITIALIZED, false); }

    public String getMailAddress() { return pref.getString(PreferenceName.PREF_MAIL_ADDRESS, null); }
    public void setMailAddress(String mailAddress) { commit(PreferenceName.PREF_MAIL_ADDRESS, mailAddress); }

    public String getTempMailAddress() { return pref.getString(PreferenceName.PREF_TEMP_MAIL_ADDRESS, null); }
    public void setTempMailAddress(String mailAddress) { commit(PreferenceName.PREF_TEMP_MAIL_ADDRESS, mailAddress); }

    public void setCustomAuthId(String id) { commit(PreferenceName.PREF_CUSTOM_AUTH_ID, id); }
    public String getCustomAuthId() { return pref.getString(PreferenceName.PREF_CUSTOM_AUTH_ID, null); }

    public void setCustomAuthIdDispName(String dispName) { commit(PreferenceName.PREF_CUSTOM_AUTH_NAME, dispName); }
    public String getCustomAuthIdDispName() { return pref.getString(PreferenceName.PREF_CUSTOM_AUTH_NAME, null); }

    public void setCustomAuthIdDispNameTitle(String dispName) { commit(PreferenceName.PREF_CUSTOM_AUTH_NAME_TITLE, dispName); }
    public String getCustomAuthIdDispNameTitle() { return pref.getString(PreferenceName.PREF_CUSTOM_AUTH_NAME_TITLE, null); }

    public void setCustomAuthIdDispNameTitleJA(String dispName) { commit(PreferenceName.PREF_CUSTOM_AUTH_NAME_TITLE_JA, dispName); }
    public String getCustomAuthIdDispNameTitleJA() { return pref.getString(PreferenceName.PREF_CUSTOM_AUTH_NAME_TITLE_JA, null); }

    public String getVersion_lastGetDate() { return pref.getString(PreferenceName.VERSION, null); }
    public void setVersion_lastGetDate(String last) { commit(PreferenceName.VERSION, last); }

    public boolean getForceUpdate() { return pref.getBoolean(PreferenceName.FORCE_UPDATE, false); }
    public void setForceUpdate(boolean bFlag) { commit(PreferenceName.FORCE_UPDATE, bFlag); }

    public void setReadingLogConfirmed(boolean bFlag){
        commit(PreferenceName.PREF_READING_LOG_CONFIRM, bFlag);
    }

    public boolean getReadingLogConfirmed(){
        return pref.getBoolean(PreferenceName.PREF_READING_LOG_CONFIRM, false);
    }

    public String getGcmPushToken() {
        return pref.getString(PreferenceName.PREF_GCM_PUSH_TOKEN, null);
    }
    public void setGcmPushToken(String token) {
        commit(PreferenceName.PREF_GCM_PUSH_TOKEN, token);
    }

    public String getLastSyncDateAppMessage() {
        return pref.getString(PreferenceName.PREF_LAST_SYNC_DATE_APP_MESSAGE, null);
    }
    public void setLastSyncDateAppMessage(String date) {
        commit(PreferenceName.PREF_LAST_SYNC_DATE_APP_MESSAGE, date);
    }

    public String getAppVersion() {
        return pref.getString(PreferenceName.PREF_APP_VERSION, null);
    }
    public void setAppVersion(String date) {
        commit(PreferenceName.PREF_APP_VERSION, date);
    }

    public boolean getRequestReviewDone() { return pref.getBoolean(PreferenceName.PREF_REQUEST_REVIEW_DONE, false); }
    public void setRequestReviewDone(boolean bFlag) { commit(PreferenceName.PREF_REQUEST_REVIEW_DONE, bFlag); }

    public String[] getDecryptedFileNames() {
        String filenames = pref.getString(PreferenceName.PREF_DECRYPTED_FILE_NAMES, null);
        // A missing key returns null rather than an empty array, so callers must check for null
        // before iterating.
        if (filenames != null) {
            // split drops trailing empty strings: "a.epub:b.epub" yields ["a.epub", "b.epub"], and
            // a name containing ":" comes back as separate entries.
            String[] decryptedFiles = filenames.split(":");
            return decryptedFiles;
        } else {
            return null;
        }
    }
    public void clearDecryptedFileNames() {
        // putString with a null value removes the key, so getDecryptedFileNames returns null
        // afterwards.
        commit(PreferenceName.PREF_DECRYPTED_FILE_NAMES, null);
    }
    public void setDecryptedFileName(String filename) {
        // Defaulting to "" means the first name is stored without a leading colon: adding "a" then
        // "b" stores "a", then "a:b". Names are not checked for duplicates, so adding "a" twice
        // yields "a:a".
        String filenames = pref.getString(PreferenceName.PREF_DECRYPTED_FILE_NAMES, "");
        if (filenames.length() > 0) {
            filenames += ":";
        }
        filenames += filename;
        commit(PreferenceName.PREF_DECRYPTED_FILE_NAMES, filenames);
    }
	
	/////////////////////////////////////////////////////////////////////////////
	// Construction methods.

	private Preferences (Context context) {
		// Runs once, with the Context passed to the first getInstance call; MODE_PRIVATE limits
		// the file to this app's UID.
		pref = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 設定クラスの実体を返す<br>
	 * シングルトンなのでそれぞれ１個の実体となる
	 */
	public static Preferences getInstance(Context context) {
		// Later calls ignore their context argument and return the instance built on the first
		// call.
		if (_this == null) {
			_this = new Preferences(context);
		}
		return _this;
	}

    /**
     * 設定ファイルの File object を得る
     */
    public static File getPreferenceFile(Context context) {
        // Builds the path from the parent of getFilesDir plus "shared_prefs" and "settings.xml".
        // It only constructs a File, so the file may not exist yet, for example before the first
        // commit.
        File prefFile = new File(new File(context.getFilesDir().getParentFile(), "shared_prefs"), SETTINGS_FILE_NAME + ".xml");
        return prefFile;
    }


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Logics
	
    private void clear() {
        // Clearing through an editor and committing removes all keys from the file synchronously
        // before clearAll returns.
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

	private void commit(String key, String value) {
		// Each call opens a fresh editor and commits one key, so two setters in a row cause two
		// separate disk writes rather than one batch.
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}
    private void commit(String key, boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    private void commit(String key, long value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

}
