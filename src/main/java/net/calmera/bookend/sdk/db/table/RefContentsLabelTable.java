/*
 * Static data access for ref_contents_label, whose rows pair content download IDs with label IDs
 * in ContentsDB. Writes go through getContentValues, and reads go select, then
 * getAllRecordsFromCursor, then getRecordFromCursor, with the cursor closed in select.
 * insertIfNotExist checks the pair with selectByDownloadIDAndLabelID before inserting. The delete
 * helpers clear all links on one side, either by content or by label.
 */
package net.calmera.bookend.sdk.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.calmera.bookend.sdk.db.ContentsDB;

/**
 * ラベルとファイルダウンロードID紐付テーブル
 *
 */
public class RefContentsLabelTable {
    private static String TABLE_NAME = "ref_contents_label";

    private static ContentValues getContentValues(RefContentsLabelRecord record) {
        ContentValues val = new ContentValues();
        val.put("download_id",    record.getDownloadId());
        val.put("label_id",  record.getLabelId());

        return val;
    }

    /**
     * Only the two link columns are read; this table has no _id mapping.
     */
    private static RefContentsLabelRecord getRecordFromCursor(Cursor cursor) {
        String download_id = cursor.getString(cursor.getColumnIndexOrThrow("download_id"));
        String label_id = cursor.getString(cursor.getColumnIndexOrThrow("label_id"));
        RefContentsLabelRecord record = new RefContentsLabelRecord(download_id, label_id);

        return record;
    }

    private static ArrayList<RefContentsLabelRecord> getAllRecordsFromCursor(Cursor cursor) {
        ArrayList<RefContentsLabelRecord> data = new ArrayList<>();
        // A null or empty cursor gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                RefContentsLabelRecord record = getRecordFromCursor(cursor);
                data.add(record);
                cursor.moveToNext();
            }
        }
        return data;
    }

    public static int count(Context context) {
        return ContentsDB.getInstance(context).count(TABLE_NAME);
    }


    /**
     * Unlike insertIfNotExist, it does no lookup first; a repeated pair is left to the table's own
     * constraints, and a rejected row throws SQLException.
     */
    public static void insert(Context context, RefContentsLabelRecord record) {
        ContentValues val = getContentValues(record);
        ContentsDB.getInstance(context).getWritableDatabase().insertOrThrow(TABLE_NAME, null, val);
    }

    public static void insertIfNotExist(Context context, RefContentsLabelRecord record) {
        // Both IDs must match, so a link with the same content but another label does not block
        // the insert.
        RefContentsLabelRecord bean = selectByDownloadIDAndLabelID(context, record.getDownloadId(), record.getLabelId());
        if(bean == null) {
            ContentValues val = getContentValues(record);
            ContentsDB.getInstance(context).getWritableDatabase().insertOrThrow(TABLE_NAME, null, val);
        }
    }


    public static int delete(Context context, String whereClause) {
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME, whereClause, null);
    }

    public static int deleteByDownloadID(Context context, String download_id) {
        // Removes every label link of one content item, e.g. content a tagged with labels 1 and 2
        // loses both rows and 2 is returned.
        String where = "download_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(download_id));
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME, where, null);
    }

    public static int deleteByLabelID(Context context, String label_id) {
        // Removes the label from all content items it is attached to.
        String where = "label_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(label_id));
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME, where, null);
    }

    public static int deleteAll(Context context) {
        return delete(context, null);
    }


    public static ArrayList<RefContentsLabelRecord> select(Context context, String selection) {
        SQLiteDatabase db = ContentsDB.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME,
                /* columns */ null,
                /* selection */ selection,
                /* selectionArgs */ null,
                /* groupBy */ null,
                /* having */    null,
                /* orderBy */   null);
        try {
            ArrayList<RefContentsLabelRecord> data = getAllRecordsFromCursor(cursor);
            return data;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static ArrayList<RefContentsLabelRecord> selectAll(Context context) {
        return select(context, null);
    }


    /**
     * Returns only the first link found, so a content item with several labels needs select with
     * its own where clause to get them all.
     */
    public static RefContentsLabelRecord selectByDownloadID(Context context, String download_id) {
        String selection = "download_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(download_id));
        ArrayList<RefContentsLabelRecord> list = select(context, selection);
        RefContentsLabelRecord record = null;
        if (list.size() > 0) {
            record = list.get(0);
        }

        return record;
    }

    public static RefContentsLabelRecord selectByLabelID(Context context, String label_id) {
        String selection = "label_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(label_id));
        ArrayList<RefContentsLabelRecord> list = select(context, selection);
        RefContentsLabelRecord record = null;
        if (list.size() > 0) {
            record = list.get(0);
        }

        return record;
    }

    public static RefContentsLabelRecord selectByDownloadIDAndLabelID(Context context, String download_id, String label_id) {
        // Both values are quoted separately and joined with and, e.g. download a and label 1 give
        // download_id='a' and label_id='1'.
        String selection = "download_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(download_id))
                + " and label_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(label_id));

        ArrayList<RefContentsLabelRecord> list = select(context, selection);
        RefContentsLabelRecord record = null;
        if (list.size() > 0) {
            record = list.get(0);
        }

        return record;
    }
}
