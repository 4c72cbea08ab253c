/*
 * Collects the string keys under which Preferences stores each setting in its SharedPreferences
 * file. The constants' values, not their Java names, are what get written to disk, so changing a
 * value makes previously saved settings unreachable under the new key.
 */
package net.calmera.bookend.sdk.prefs;

/**
 * 設定情報の名称リスト
 *
 */
public class PreferenceName {

    public final static String PREF_DB_INITIALIZED = "db_initialized"; // InAppBilling の restore() 済フラグ
    public final static String PREF_TEMP_MAIL_ADDRESS = "temp_mail_address";    // MailAddress を変更中で未確認のメールアドレス

    public static final String LIBRARY_ID = "library_id";
    public static final String USER_ID = "user_id";
    public static final String ACCESS_CODE = "access_code";
    public static final String LAST_STARTUP_DATE = "last_startup_date";
    /**
     * Its value mixes case unlike most keys here; keys are case-sensitive, so it must stay exactly
     * "LastSyncDate_book" to read values already stored.
     */
    public static final String PREF_LAST_SYNC_DATE_BOOK = "LastSyncDate_book";
    public static final String PREF_LAST_SYNC_DATE_CUSTOM_STAMP = "last_sync_date_custom_stamp";

    public static final String PREF_MAIL_ADDRESS = "mail_address";
    /**
     * Read and written as a string by get/setVersion_lastGetDate, even though the constant itself
     * is named VERSION.
     */
    public final static String VERSION = "version_LastGetDate";

    public static final String PREF_CUSTOM_AUTH_ID = "custom_auth_id";
    public static final String PREF_CUSTOM_AUTH_NAME_TITLE = "custom_auth_name_title";
    public static final String PREF_CUSTOM_AUTH_NAME_TITLE_JA = "custom_auth_name_title_ja";
    public static final String PREF_CUSTOM_AUTH_NAME = "custom_auth_name";
    public final static String PREF_VIEWING_FILE_NAME = "viewing_filename"; // 閲覧中のファイル

    /**
     * Stored as a boolean that defaults to false; PREF_READING_LOG_CONFIRM below is a separate
     * boolean key, so setting one never changes the other.
     */
    public final static String PREF_READING_LOG = "reading_log";

    public static final String PREF_REQUEST_REVIEW_DONE = "request_review_done";

    // 復号済みファイル名の一覧 (":" 区切り)
    public static final String PREF_DECRYPTED_FILE_NAMES = "decrypted_file_names";

    public static final String PREF_GCM_PUSH_TOKEN = "gcm_push_token";
    public static final String PREF_LAST_SYNC_DATE_APP_MESSAGE = "last_sync_date_app_message";

    // バージョン
    public final static String PREF_APP_VERSION = "app_version";

    public static final String PREF_USE_CLOUD_LIBRARY_OLD_URL = "use_cloud_library_old_url";

    // 強制アップデートフラグ
    public static final String FORCE_UPDATE = "force_update";

    public final static String PREF_READING_LOG_CONFIRM = "reading_log_confirm";

}
