/*
 * Static data access for the navi_sales table in the shared ContentsDB, where each public method
 * gets the database from ContentsDB.getInstance(context). Writes pass through getContentValues,
 * and reads go select, then getAllRecordsFromCursor, then getRecordFromCursor, with the cursor
 * closed in select. Download ID is the lookup key for update, deleteByDownloadID and
 * insertOrUpdate, and those IDs are quoted with DatabaseUtils.sqlEscapeString. select and delete
 * take raw where clauses exactly as given.
 */
package net.calmera.bookend.sdk.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.calmera.bookend.sdk.db.ContentsDB;
import net.calmera.bookend.sdk.db.CursorUtil;

/**
 * カラム名:download_id	=> ダウンロードするファイルID
 * カラム名:navi_url
 * カラム名:navi_message
 */
public class NaviSalesTable {
    private static String TABLE_NAME = "navi_sales";

    /**
     * Maps the three data columns only and leaves out _id, so neither an insert nor an update sets
     * the row ID.
     */
    private static ContentValues getContentValues(NaviSalesRecord record) {
        ContentValues val = new ContentValues();
        val.put("download_id", record.getDownloadID());
        val.put("navi_url", record.getNaviURL());
        val.put("navi_message", record.getNaviMessage());

        return val;
    }

    /**
     * Reads the row the cursor is currently on; getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is absent from the result.
     */
    private static NaviSalesRecord getRecordFromCursor(Cursor cursor) {
        NaviSalesRecord record = new NaviSalesRecord();

        record.setRowID(CursorUtil.getLong(cursor, "_id"));
        record.setDownloadID(cursor.getString(cursor.getColumnIndexOrThrow("download_id")));
        record.setNaviURL(cursor.getString(cursor.getColumnIndexOrThrow("navi_url")));
        record.setNaviMessage(cursor.getString(cursor.getColumnIndexOrThrow("navi_message")));

        return record;
    }

    private static ArrayList<NaviSalesRecord> getAllRecordsFromCursor(Cursor cursor) {
        ArrayList<NaviSalesRecord> data = new ArrayList<>();
        // A null or empty cursor yields an empty list, never null, so callers can check size()
        // directly.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                NaviSalesRecord record = getRecordFromCursor(cursor);
                data.add(record);
                cursor.moveToNext();
            }
        }
        return data;
    }

    public static int count(Context context) {
        return ContentsDB.getInstance(context).count(TABLE_NAME);
    }


    public static void insert(Context context, NaviSalesRecord record) {
        ContentValues val = getContentValues(record);
        ContentsDB.getInstance(context).getWritableDatabase().insertOrThrow(TABLE_NAME, null, val);
    }

    public static int update(Context context, NaviSalesRecord record) {
        ContentValues val = getContentValues(record);
        // The ID is quoted and inner quotes are doubled, e.g. ab'c becomes 'ab''c'; a null ID
        // becomes the text 'null' through String.valueOf. Every row with that download ID is
        // rewritten, and the return is the number of rows changed.
        String where = "download_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(record.getDownloadID()));
        return ContentsDB.getInstance(context).getWritableDatabase().update(TABLE_NAME, val, where, null);
    }

    /**
     * downloadID が存在しなければ insert し、存在すれば update する
     */
    public static void insertOrUpdate(Context context, NaviSalesRecord record) {
        // The lookup and the write are two separate statements; a found row leads to an update
        // keyed by the same download ID.
        NaviSalesRecord oldRecord = selectByDownloadID(context, record.getDownloadID());
        if (oldRecord == null) {
            insert(context, record);
        }
        else {
            update(context, record);
        }
    }

    public static int delete(Context context, String whereClause) {
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME, whereClause, null);
    }

    public static int deleteByDownloadID(Context context, String downloadID) {
        String where = "download_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(downloadID));
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME, where, null);
    }

    public static int deleteAll(Context context) {
        // A null where clause deletes every row in the table.
        return delete(context, null);
    }


    public static ArrayList<NaviSalesRecord> select(Context context, String selection) {
        SQLiteDatabase db = ContentsDB.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME,
                                 /* columns */ null,
                                 /* selection */ selection,
                                 /* selectionArgs */ null,
                                 /* groupBy */ null,
                                 /* having */    null,
                                 /* orderBy */   null);
        // The finally block closes the cursor even when row mapping throws.
        try {
            ArrayList<NaviSalesRecord> data = getAllRecordsFromCursor(cursor);
            return data;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static ArrayList<NaviSalesRecord> selectAll(Context context) {
        return select(context, null);
    }

    public static NaviSalesRecord selectByDownloadID(Context context, String downloadID) {
        // With no orderBy, SQLite decides which row comes first among duplicates; no match returns
        // null.
        String selection = "download_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(downloadID));
        ArrayList<NaviSalesRecord> list = select(context, selection);
        NaviSalesRecord record = null;
        if (list.size() > 0) {
            record = list.get(0);
        }

        return record;
    }
}
