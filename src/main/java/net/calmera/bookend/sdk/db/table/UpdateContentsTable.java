package net.calmera.bookend.sdk.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.calmera.bookend.sdk.db.ContentsDB;
import net.calmera.bookend.sdk.util.BoolUtil;

/**
 * 未送信のコンテンツ変更情報 DBのテーブル update_contentsを操作するためのインターフェースクラス
 * カラム名:download_id	=> ダウンロードするファイルID (UNIQUE)
 * カラム名:last_access_date
 * カラム名:delete_flag
 * カラム名:last_modify
 */
public class UpdateContentsTable {

    private static String TABLE_NAME = "update_contents";

    private static ContentValues getContentValues(UpdateContentsRecord record) {
        ContentValues val = new ContentValues();
        val.put("download_id", record.getDownloadID());
        val.put("last_access_date", record.getLastAccessDate());
        val.put("delete_flag", BoolUtil.boolToStr(record.getDeleteFlag()));
        val.put("last_modify", record.getLastModify());

        return val;
    }

    private static UpdateContentsRecord getRecordFromCursor(Cursor cursor) {
        return new UpdateContentsRecord(
                cursor.getString(cursor.getColumnIndexOrThrow("download_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("last_access_date")),
                BoolUtil.strToBool(cursor.getString(cursor.getColumnIndexOrThrow("delete_flag"))),
                cursor.getString(cursor.getColumnIndexOrThrow("last_modify")));
    }

    private static ArrayList<UpdateContentsRecord> select(Context context, String selection, String[] selectionArgs) {
        SQLiteDatabase db = ContentsDB.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        ArrayList<UpdateContentsRecord> data = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                data.add(getRecordFromCursor(cursor));
            }
        }
        finally {
            cursor.close();
        }
        return data;
    }

    public static ArrayList<UpdateContentsRecord> selectAll(Context context) {
        return select(context, null, null);
    }

    /**
     * downloadID が存在しなければ insert し、存在すれば変更を重ねて update する。
     * download_id is UNIQUE, so one row holds all pending changes of a content: the fields given in
     * the new record replace the stored ones, and its null fields keep the stored values.
     */
    public static void insertOrUpdate(Context context, UpdateContentsRecord record) {
        String[] args = new String[] { String.valueOf(record.getDownloadID()) };
        ArrayList<UpdateContentsRecord> list = select(context, "download_id=?", args);
        SQLiteDatabase db = ContentsDB.getInstance(context).getWritableDatabase();
        if (list.size() == 0) {
            db.insertOrThrow(TABLE_NAME, null, getContentValues(record));
        }
        else {
            UpdateContentsRecord old = list.get(0);
            UpdateContentsRecord merged = new UpdateContentsRecord(
                    record.getDownloadID(),
                    record.getLastAccessDate() != null ? record.getLastAccessDate() : old.getLastAccessDate(),
                    record.getDeleteFlag() != null ? record.getDeleteFlag() : old.getDeleteFlag(),
                    record.getLastModify() != null ? record.getLastModify() : old.getLastModify());
            db.update(TABLE_NAME, getContentValues(merged), "download_id=?", args);
        }
    }

    public static int deleteByDownloadID(Context context, String downloadID) {
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME,
                "download_id=?", new String[] { String.valueOf(downloadID) });
    }

    public static int deleteAll(Context context) {
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME, null, null);
    }
}
