package net.calmera.bookend.sdk.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.calmera.bookend.sdk.db.ContentsDB;

/**
 * 販売情報 DBのテーブル salesを操作するためのインターフェースクラス
 */
public class SalesTable {

    private static String TABLE_NAME = "sales";

    /**
     * icon_name is not written; it keeps whatever the row had (null for a new row).
     */
    private static ContentValues getContentValues(SalesRecord record) {
        ContentValues values = new ContentValues();
        values.put("sales_id", record.getSalesID());
        values.put("sales_title", record.getSalesTitle());
        values.put("type", record.getType());
        values.put("sales_url", record.getSalesUrl());
        values.put("icon_url", record.getIconUrl());

        return values;
    }

    private static boolean existsSalesID(Context context, String salesID) {
        Cursor cursor = ContentsDB.getInstance(context).getReadableDatabase().query(TABLE_NAME,
                new String[] { "sales_id" }, "sales_id=?", new String[] { String.valueOf(salesID) },
                null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * salesID が存在しなければ insert し、存在すれば update する
     */
    public static void insertOrUpdate(Context context, SalesRecord record) {
        ContentValues values = getContentValues(record);
        if (!existsSalesID(context, record.getSalesID())) {
            ContentsDB.getInstance(context).getWritableDatabase().insertOrThrow(TABLE_NAME, null, values);
        }
        else {
            ContentsDB.getInstance(context).getWritableDatabase().update(TABLE_NAME, values,
                    "sales_id=?", new String[] { String.valueOf(record.getSalesID()) });
        }
    }

    public static int deleteBySalesID(Context context, String salesID) {
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME,
                "sales_id=?", new String[] { String.valueOf(salesID) });
    }
}
