package net.calmera.bookend.sdk.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.calmera.bookend.sdk.db.ContentsDB;

/**
 * 販売情報とファイルダウンロードID紐付テーブル
 *
 */
public class RefContentsSalesTable {

    private static String TABLE_NAME = "ref_contents_sales";

    private static ContentValues getContentValues(RefContentsSalesRecord record) {
        ContentValues val = new ContentValues();
        val.put("download_id", record.getDownloadId());
        val.put("sales_id", record.getSalesId());

        return val;
    }

    /**
     * Inserts only when no row has the same download and sales ID pair. The check and the insert
     * are separate statements.
     */
    public static void insertIfNotExist(Context context, RefContentsSalesRecord record) {
        Cursor cursor = ContentsDB.getInstance(context).getReadableDatabase().query(TABLE_NAME,
                null, "download_id=? and sales_id=?",
                new String[] { String.valueOf(record.getDownloadId()), String.valueOf(record.getSalesId()) },
                null, null, null);
        boolean exists;
        try {
            exists = cursor.moveToFirst();
        } finally {
            cursor.close();
        }
        if (!exists) {
            ContentValues val = getContentValues(record);
            ContentsDB.getInstance(context).getWritableDatabase().insertOrThrow(TABLE_NAME, null, val);
        }
    }

    /**
     * Removes every sales link of that content.
     */
    public static int deleteByDownloadID(Context context, String download_id) {
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME,
                "download_id=?", new String[] { String.valueOf(download_id) });
    }
}
