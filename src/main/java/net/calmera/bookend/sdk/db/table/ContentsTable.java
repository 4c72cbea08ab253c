/*
 * Maps rows of the contents table to ContentsRecord objects and back, with static helpers to
 * count, insert, update, delete and select them. Writes go through getContentValues, which turns a
 * record into column/value pairs. Reads go through getAllRecordsFromCursor, which builds one
 * record per cursor row with getRecordFromCursor before the caller closes the cursor. The paged
 * select builds its WHERE, ORDER BY and LIMIT text from FilterType, OrderType and the offset. When
 * ordering by title or author, it adds the computed column that getOrderByString's sort_title and
 * sort_author names rely on. Each call gets its database from ContentsDB.getInstance with the
 * given Context.
 */
package net.calmera.bookend.sdk.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.calmera.bookend.sdk.CountData;
import net.calmera.bookend.sdk.db.ContentsDB;
import net.calmera.bookend.sdk.db.CursorUtil;
import net.calmera.bookend.sdk.util.BoolUtil;
import net.calmera.bookend.sdk.util.DateUtil;

/**
 * コンテンツ DBのテーブル ContentsTableを操作するためのインターフェースクラス
 */
public class ContentsTable {

    /**
     * Row filter for the paged select: DOWNLOADED keeps only rows whose file_path is set, and NONE
     * adds no condition of its own.
     */
    public enum FilterType{
        NONE,        // フィルターなし
        DOWNLOADED   // ダウンロード済みのみ
    }

    /**
     * Sort key for the paged select; getOrderByString maps each constant to one ORDER BY term, and
     * the TITLE and AUTHOR pairs sort on computed columns that exist only in that select's column
     * list.
     */
    public enum OrderType{
        DOWNLOAD_DATE_DESC,   // ダウンロード日を降順
        DOWNLOAD_DATE_ASC,    // ダウンロード日を昇順
        TITLE_DESC,           // タイトルを降順
        TITLE_ASC,            // タイトルを昇順
        AUTHOR_DESC,          // 著者を降順
        AUTHOR_ASC,           // 著者を昇順
        PARAM_1_DESC,         // カスタムパラメータ(param_n)を降順
        PARAM_1_ASC,          // カスタムパラメータ(param_n)を昇順
        PARAM_2_DESC,         // カスタムパラメータ(param_n)を降順
        PARAM_2_ASC,          // カスタムパラメータ(param_n)を昇順
        PARAM_3_DESC,         // カスタムパラメータ(param_n)を降順
        PARAM_3_ASC,          // カスタムパラメータ(param_n)を昇順
        PARAM_4_DESC,         // カスタムパラメータ(param_n)を降順
        PARAM_4_ASC,          // カスタムパラメータ(param_n)を昇順
        PARAM_5_DESC,         // カスタムパラメータ(param_n)を降順
        PARAM_5_ASC           // カスタムパラメータ(param_n)を昇順
    }


    // テーブル名
    private static String TABLE_NAME = "contents";

    /**
     * 挿入、更新 等に使用する ContentValuesを取得する
     * @param record   ContentsRecord
     * @return ContentValues
     */
    private static ContentValues getContentValues(ContentsRecord record) {
        // Builds one entry per stored column; each key must match the column name
        // getRecordFromCursor reads, including the mixed-case EncryptionKey, so a column added
        // here needs a matching read there.
        ContentValues values = new ContentValues();
        values.put("contents_id", record.getContents_id());
        values.put("download_id", record.getDownload_id());
        values.put("title", record.getTitle());
        values.put("author", record.getAuthor());
        values.put("keywords", record.getKeywords());
        values.put("distributor_name", record.getDistributor_name());
        values.put("distributor_url", record.getDistributor_url());
        values.put("file_path", record.getFile_path());
        values.put("EncryptionKey", record.getEncryption_key());
        values.put("krpdf_format_ver", record.getKrpdf_format_ver());
        values.put("contents_dl_url", record.getContents_dl_url());
        values.put("thumb_path", record.getThumb_path());
        values.put("thumb_dl_url", record.getThumb_dl_url());
        values.put("download_date", record.getDownload_date());
        values.put("last_access_date", record.getLast_access_date());
        values.put("expiry_date", record.getExpiry_date());
        values.put("invalid_platform", record.getInvalid_platform());
        values.put("file_size", record.getFileSize());
        values.put("original_file_name", record.getOriginal_file_name());
        values.put("page_count", record.getPage_count());
        values.put("last_modify", record.getLast_modify());
        values.put("label_id", record.getLabel_id());
        values.put("sales_id", record.getSales_id());
        // Each CountData is split into two columns, the remaining count into the _m column and the
        // max count into the _d column; getSharedDevice, getBrowse and getPrint must not return
        // null here or this throws NullPointerException.
        values.put("shared_device_m", record.getSharedDevice().getRemainingCount());
        values.put("shared_device_d", record.getSharedDevice().getMaxCount());
        values.put("browse_m", record.getBrowse().getRemainingCount());
        values.put("browse_d", record.getBrowse().getMaxCount());
        values.put("print_m", record.getPrint().getRemainingCount());
        values.put("print_d", record.getPrint().getMaxCount());
        values.put("type", record.getType());
        values.put("owner_password", record.getOwner_password());
        values.put("crc32", record.getCrc32());
        values.put("main_view", record.getMain_view());
        values.put("dl_status", record.getDl_status());
        values.put("dl_progress", record.getDl_progress());
        // delete_flag is stored as the text produced by BoolUtil.boolToStr, which is the form the
        // paged select compares against with BoolUtil's quoted constant.
        values.put("delete_flag", BoolUtil.boolToStr(record.getDeleteFlag()));
        values.put("viewer_type", record.getViewerType());
        values.put("annotation", record.getAnnotation());
        values.put("title_kana", record.getTitle_kana());
        values.put("author_kana", record.getAuthor_kana());
        values.put("param_1", record.getParam1());
        values.put("param_2", record.getParam2());
        values.put("param_3", record.getParam3());
        values.put("param_4", record.getParam4());
        values.put("param_5", record.getParam5());
        values.put("logging_tag", record.getLoggingTag());
        return values;
    }

    /**
     * カーソルから ContentsRecordを取得
     * @param cursor Cursor
     * @return ContentsRecord
     */
    private static ContentsRecord getRecordFromCursor(Cursor cursor) {
        // Reads the row the cursor currently points at; every column is looked up with
        // getColumnIndexOrThrow, so a cursor missing any of them fails with
        // IllegalArgumentException, which selecting all columns avoids.
        ContentsRecord record = new ContentsRecord();
        // _id is the SQLite row id; update and selectById use it as the key, so it is read here
        // even though getContentValues never writes it.
        record.setRowId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        record.setContents_id(cursor.getString(cursor.getColumnIndexOrThrow("contents_id")));
        record.setDownload_id(cursor.getString(cursor.getColumnIndexOrThrow("download_id")));
        record.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        record.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("author")));
        record.setKeywords(cursor.getString(cursor.getColumnIndexOrThrow("keywords")));
        record.setDistributor_name(cursor.getString(cursor.getColumnIndexOrThrow("distributor_name")));
        record.setDistributor_url(cursor.getString(cursor.getColumnIndexOrThrow("distributor_url")));
        record.setFile_path(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
        record.setEncryption_key(cursor.getString(cursor.getColumnIndexOrThrow("EncryptionKey")));
        record.setKrpdf_format_ver(cursor.getInt(cursor.getColumnIndexOrThrow("krpdf_format_ver")));
        record.setContents_dl_url(cursor.getString(cursor.getColumnIndexOrThrow("contents_dl_url")));
        record.setThumb_path(cursor.getString(cursor.getColumnIndexOrThrow("thumb_path")));
        record.setThumb_dl_url(cursor.getString(cursor.getColumnIndexOrThrow("thumb_dl_url")));
        record.setDownload_date(cursor.getString(cursor.getColumnIndexOrThrow("download_date")));
        record.setLast_access_date(cursor.getString(cursor.getColumnIndexOrThrow("last_access_date")));
        record.setExpiry_date(cursor.getString(cursor.getColumnIndexOrThrow("expiry_date")));
        record.setInvalid_platform(cursor.getString(cursor.getColumnIndexOrThrow("invalid_platform")));
        record.setFileSize(cursor.getString(cursor.getColumnIndexOrThrow("file_size")));
        record.setOriginal_file_name(cursor.getString(cursor.getColumnIndexOrThrow("original_file_name")));
        record.setPage_count(cursor.getInt(cursor.getColumnIndexOrThrow("page_count")));
        record.setLast_modify(cursor.getString(cursor.getColumnIndexOrThrow("last_modify")));
        record.setLabel_id(cursor.getString(cursor.getColumnIndexOrThrow("label_id")));
        record.setSales_id(cursor.getString(cursor.getColumnIndexOrThrow("sales_id")));
        // CountData is built with the _d column first and the _m column second, the reverse of the
        // order getContentValues writes them; for example browse_d 10 and browse_m 3 give new
        // CountData(10, 3).
        record.setSharedDevice(new CountData(cursor.getInt(cursor.getColumnIndexOrThrow("shared_device_d")), cursor.getInt(cursor.getColumnIndexOrThrow("shared_device_m"))));
        record.setBrowse(new CountData(cursor.getInt(cursor.getColumnIndexOrThrow("browse_d")), cursor.getInt(cursor.getColumnIndexOrThrow("browse_m"))));
        record.setPrint(new CountData(cursor.getInt(cursor.getColumnIndexOrThrow("print_d")), cursor.getInt(cursor.getColumnIndexOrThrow("print_m"))));
        record.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
        record.setOwner_password(cursor.getString(cursor.getColumnIndexOrThrow("owner_password")));
        record.setCrc32(cursor.getString(cursor.getColumnIndexOrThrow("crc32")));
        record.setMain_view(cursor.getInt(cursor.getColumnIndexOrThrow("main_view")));
        record.setDl_status(cursor.getInt(cursor.getColumnIndexOrThrow("dl_status")));
        record.setDl_progress(cursor.getInt(cursor.getColumnIndexOrThrow("dl_progress")));
        // delete_flag is read with CursorUtil.getBool, while writes store BoolUtil.boolToStr
        // output, so the two must agree on the stored form.
        record.setDeleteFlag(CursorUtil.getBool(cursor, "delete_flag"));
        record.setViewerType(cursor.getString(cursor.getColumnIndexOrThrow("viewer_type")));
        record.setAnnotation(cursor.getInt(cursor.getColumnIndexOrThrow("annotation")));
        record.setTitle_kana(cursor.getString(cursor.getColumnIndexOrThrow("title_kana")));
        record.setAuthor_kana(cursor.getString(cursor.getColumnIndexOrThrow("author_kana")));
        record.setParam1(cursor.getString(cursor.getColumnIndexOrThrow("param_1")));
        record.setParam2(cursor.getString(cursor.getColumnIndexOrThrow("param_2")));
        record.setParam3(cursor.getString(cursor.getColumnIndexOrThrow("param_3")));
        record.setParam4(cursor.getString(cursor.getColumnIndexOrThrow("param_4")));
        record.setParam5(cursor.getString(cursor.getColumnIndexOrThrow("param_5")));
        record.setLoggingTag(cursor.getString(cursor.getColumnIndexOrThrow("logging_tag")));

        return record;
    }

    /**
     * ORDERBY句に指定するための文字列を取得
     * @param orderType OrderType
     * @return OrderByString
     */
    private static String getOrderByString(OrderType orderType) {
        String ret;
        // A null orderType makes this switch throw NullPointerException before any case is tested;
        // the default branch is reached only by a constant that has no case here.
        switch (orderType) {
            case DOWNLOAD_DATE_DESC:
                ret = "download_date DESC";
                break;

            case DOWNLOAD_DATE_ASC:
                ret = "download_date ASC";
                break;

            case TITLE_DESC:
                // sort_title is not a table column; it exists only as the alias the paged select
                // adds for title order, so this term fails in any query without that alias, and
                // the same holds for sort_author.
                ret = "sort_title DESC";
                break;

            case TITLE_ASC:
                ret = "sort_title ASC";
                break;

            case AUTHOR_DESC:
                ret = "sort_author DESC";
                break;

            case AUTHOR_ASC:
                ret = "sort_author ASC";
                break;

            case PARAM_1_DESC:
                ret = "param_1 DESC";
                break;

            case PARAM_1_ASC:
                ret = "param_1 ASC";
                break;

            case PARAM_2_DESC:
                ret = "param_2 DESC";
                break;

            case PARAM_2_ASC:
                ret = "param_2 ASC";
                break;
            case PARAM_3_DESC:
                ret = "param_3 DESC";
                break;

            case PARAM_3_ASC:
                ret = "param_3 ASC";
                break;
            case PARAM_4_DESC:
                ret = "param_4 DESC";
                break;

            case PARAM_4_ASC:
                ret = "param_4 ASC";
                break;
            case PARAM_5_DESC:
                ret = "param_5 DESC";
                break;

            case PARAM_5_ASC:
                ret = "param_5 ASC";
                break;
            default:
                throw new IllegalArgumentException("invalid orderType: " + orderType);
        }
        return ret;
    }

    /**
     * カーソルの内容からレコードの Arraylistを生成
     * @param cursor Cursor
     * @return 全レコードの ArrayList
     */
    private static ArrayList<ContentsRecord> getAllRecordsFromCursor(Cursor cursor){
        // Returns an empty list, not null, when the cursor is null or has no rows; the cursor is
        // left open for the caller to close.
        ArrayList<ContentsRecord> arr = new ArrayList<ContentsRecord>();
        if (cursor != null && cursor.moveToFirst()) {
            // Rows are added in cursor order, so the list keeps whatever ORDER BY the query used.
            while(!cursor.isAfterLast())
            {
                ContentsRecord record = getRecordFromCursor(cursor);
                arr.add(record);
                cursor.moveToNext();
            }
        }
        return arr;
    }

    /**
     * テーブルのレコード件数を取得する
     * @param context Context
     * @return レコード件数
     */
    public static int count(Context context) {
        // Counting is delegated to ContentsDB with this table's name.
        return ContentsDB.getInstance(context).count(TABLE_NAME);
    }

    /**
     * レコードを挿入する
     * @param context Context
     * @param record レコード
     */
    public static void insert(Context context, ContentsRecord record) {
        ContentValues values = getContentValues(record);
        // insertOrThrow raises SQLException when the insert fails instead of returning -1, so a
        // constraint failure reaches the caller; the new row id is not returned.
        ContentsDB.getInstance(context).getWritableDatabase().insertOrThrow(TABLE_NAME, null, values);
    }

    /**
     * レコードを更新する
     * @param context Context
     * @param record レコード
     * @return 更新したレコードの件数
     */
    public static int update(Context context, ContentsRecord record) {
        // 最終更新日を更新
        record.setLast_modify(DateUtil.calendarToString(DateUtil.getNowUTC()));

        ContentValues values = getContentValues(record);
        // Rows are matched only by the record's _id, and the result is the number of rows changed,
        // 0 when no row has that id; the caller's record keeps the last_modify value set above
        // either way.
        return ContentsDB.getInstance(context).getWritableDatabase().update(TABLE_NAME, values, "_id=" + record.getRowId(), null);
    }

    /**
     * 条件を指定して、レコードを削除する。
     * @param context Context
     * @param condition 条件指定 (SQLの WHERE 節のように記述する)
     * @return 削除したレコードの件数
     */
    public static int delete(Context context, String condition) {
        // condition is passed as raw WHERE text with no bound arguments, so callers must quote and
        // escape any literal themselves, as deleteByDownloadID does; a null condition removes
        // every row.
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME, condition, null);
    }

    /**
     * ダウンロードIDを指定して、レコードを削除する。
     * @param context Context
     * @param downloadID ダウンロードID
     * @return 削除したレコードの件数
     */
    public static int deleteByDownloadID(Context context, String downloadID) {
        // シングルクォートをエスケープしてリテラルに埋め込む
        String condition = "download_id='" + String.valueOf(downloadID).replace("'", "''") + "'";
        // Example: an id of ab'c becomes download_id='ab''c'; a null id becomes the text null
        // through String.valueOf, so no exception is thrown here.
        return delete(context, condition);
    }

    /**
     * 全てのレコードを削除する。
     * @param context Context
     * @return 削除したレコードの件数
     */
    public static int deleteAll(Context context) {
        // A null condition makes SQLiteDatabase.delete remove all rows of the table.
        return delete(context, null);
    }

    /**
     * 条件を指定して、レコードを取得する。
     * @param context Context
     * @param condition 条件指定 (SQLの WHERE 節のように記述する)
     * @return レコードのArrayList
     */
    public static ArrayList<ContentsRecord> select(Context context, String condition) {
        ArrayList<ContentsRecord> arr;
        // A null column list returns every column, which getRecordFromCursor needs, and no ORDER
        // BY is given, so row order is whatever SQLite returns.
        Cursor cursor = ContentsDB.getInstance(context).getReadableDatabase().query(TABLE_NAME, null, condition, null, null, null, null);
        try {
            arr = getAllRecordsFromCursor(cursor);
        } finally {
            // カーソルを終了
            if (cursor != null){
                // Closing in finally releases the cursor even when mapping a row throws.
                cursor.close();
            }
        }
        return arr;
    }

    /**
     * 全てのレコードを取得する。
     * @param context Context
     * @return 全レコードのArrayList
     */
    public static ArrayList<ContentsRecord> selectAll(Context context) {
        return select(context, null);
    }

    /**
     * Returns one page of records: offset rows are skipped and at most limit rows come back,
     * sorted by orderType; filteringDeleted and filterType add WHERE conditions, and the cursor is
     * closed before returning.
     */
    public static ArrayList<ContentsRecord> select(Context context, int offset, int limit, OrderType orderType, FilterType filterType, boolean filteringDeleted){

        ArrayList<ContentsRecord> arr;

        SQLiteDatabase db = ContentsDB.getInstance(context).getReadableDatabase();

        String selection = null;
        if(filteringDeleted){
            // Keeps only rows whose delete_flag equals BoolUtil's quoted false value; as an SQL
            // equality test, it also drops rows whose delete_flag is NULL.
            selection = "delete_flag=" + BoolUtil.QUATED_FLASE;
        }
        // The two filters are joined with AND, so with both on the selection is the delete_flag
        // test AND file_path IS NOT NULL; with neither, it stays null and every row qualifies.
        if(filterType == FilterType.DOWNLOADED){
            // A downloaded content has its file path set.
            selection = (selection == null ? "" : selection + " AND ") + "file_path IS NOT NULL";
        }

        String[] columns = null;

        String orderBy = getOrderByString(orderType);
        // SQLite reads offset, count in LIMIT as skip then take; offset 20 and limit 10 give 20,
        // 10, which returns rows 21 to 30 of the sorted result.
        String limitStr = offset + ", " + limit;

        // For title or author order, a computed column is added next to * so the alias named by
        // getOrderByString exists; for any other order columns stays null and all columns are
        // returned.
        if( orderType == OrderType.TITLE_ASC || orderType == OrderType.TITLE_DESC){
            // The kana reading is preferred, and the plain title is used when the reading is empty
            // or NULL; for example title_kana '' and title Book give sort_title Book.
            String orderColName = "case when title_kana = '' or title_kana is null then title else title_kana end as sort_title";
            columns = new String[]{"*", orderColName};
        } else if( orderType == OrderType.AUTHOR_ASC || orderType == OrderType.AUTHOR_DESC){
            String orderColName = "case when author_kana = '' or author_kana is null then author else author_kana end as sort_author";
            columns = new String[]{"*", orderColName};
        }

        // The first argument false means no DISTINCT; the extra computed column is not read by
        // getRecordFromCursor, so records look the same for every order.
        Cursor cursor = db.query(false, TABLE_NAME, columns, selection, null, null, null, orderBy, limitStr);
        try {
            arr = getAllRecordsFromCursor(cursor);
            return arr;
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * (ROWID)を指定して1件のレコードを取得する。
     * @param context Context
     * @param id (ROWID)
     * @return ContentsRecord
     */
    public static ContentsRecord selectById(Context context, long id) {
        // Takes the first row of the result, or returns null when no row has this id.
        ArrayList<ContentsRecord> arr = select(context, "_id=" + id);
        ContentsRecord record = null;
        if (arr.size() > 0) {
            record = arr.get(0);
        }
        return record;
    }

    /**
     * ダウンロードIDを指定して1件のレコードを取得する。
     * @param context Context
     * @param downloadID ダウンロードID
     * @return ContentsRecord
     */
    public static ContentsRecord selectByDownloadID(Context context, String downloadID) {
        // シングルクォートをエスケープしてリテラルに埋め込む
        String condition = "download_id='" + String.valueOf(downloadID).replace("'", "''") + "'";
        // Only the first match is returned, or null when there is none; if several rows share the
        // download id, which one comes first is left to SQLite, since no order is given.
        ArrayList<ContentsRecord> arr = select(context, condition);
        ContentsRecord record = null;
        if (arr.size() > 0) {
            record = arr.get(0);
        }
        return record;
    }
}
