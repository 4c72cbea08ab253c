package net.calmera.bookend.sdk.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.calmera.bookend.sdk.db.ContentsDB;
import net.calmera.bookend.sdk.db.CursorUtil;
import net.calmera.bookend.sdk.util.BoolUtil;

/**
 * 未送信のライセンス変更情報 DBのテーブル update_licenseを操作するためのインターフェースクラス
 * カラム名:download_id	=> ダウンロードするファイルID (UNIQUE)
 * カラム名:shared_device
 * カラム名:browse
 */
public class UpdateLicenseTable {

    private static String TABLE_NAME = "update_license";

    private static ContentValues getContentValues(UpdateLicenseRecord record) {
        ContentValues val = new ContentValues();
        val.put("download_id", record.getDownloadID());
        val.put("shared_device", BoolUtil.boolToStr(record.getSharedDevice()));
        val.put("browse", record.getBrowse());

        return val;
    }

    private static UpdateLicenseRecord getRecordFromCursor(Cursor cursor) {
        return new UpdateLicenseRecord(
                cursor.getString(cursor.getColumnIndexOrThrow("download_id")),
                BoolUtil.strToBool(cursor.getString(cursor.getColumnIndexOrThrow("shared_device"))),
                CursorUtil.getInt(cursor, "browse"));
    }

    private static ArrayList<UpdateLicenseRecord> select(Context context, String selection, String[] selectionArgs) {
        SQLiteDatabase db = ContentsDB.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        ArrayList<UpdateLicenseRecord> data = new ArrayList<>();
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

    public static ArrayList<UpdateLicenseRecord> selectAll(Context context) {
        return select(context, null, null);
    }

    /**
     * downloadID が存在しなければ insert し、存在すれば変更を重ねて update する。
     * download_id is UNIQUE, so one row holds all pending changes of a content: browse deltas are
     * added up (two offline views give -2), a given shared_device replaces the stored one, and
     * null fields keep the stored values.
     */
    public static void insertOrUpdate(Context context, UpdateLicenseRecord record) {
        String[] args = new String[] { String.valueOf(record.getDownloadID()) };
        ArrayList<UpdateLicenseRecord> list = select(context, "download_id=?", args);
        SQLiteDatabase db = ContentsDB.getInstance(context).getWritableDatabase();
        if (list.size() == 0) {
            db.insertOrThrow(TABLE_NAME, null, getContentValues(record));
        }
        else {
            UpdateLicenseRecord old = list.get(0);
            Integer browse = record.getBrowse();
            if (old.getBrowse() != null) {
                browse = (browse == null) ? old.getBrowse() : Integer.valueOf(old.getBrowse() + browse);
            }
            UpdateLicenseRecord merged = new UpdateLicenseRecord(
                    record.getDownloadID(),
                    record.getSharedDevice() != null ? record.getSharedDevice() : old.getSharedDevice(),
                    browse);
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
