/*
 * Static data access for the purchased table in ContentsDB. Records go out through
 * getContentValues and come back through select, getAllRecordsFromCursor and getRecordFromCursor.
 * Keys differ by operation: update matches on order ID, while selectByProductID and
 * deleteByProductID match on product ID. IDs are quoted with DatabaseUtils.sqlEscapeString before
 * being joined into the where clause.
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
 * 購入情報テーブル操作
 *
 * カラム名:	オーダーID        string:purchased_order_id
 * カラム名:	プロダクトID      string:purchased_product_id
 * カラム名:	ダウンロードID    string:purchased_download_id
 */
public class PurchasedTable {
    private static String TABLE_NAME = "purchased";

    /**
     * Column names carry a purchased_ prefix, unlike navi_sales; _id is omitted, so a write never
     * sets it.
     */
    private static ContentValues getContentValues(PurchasedRecord record) {
        ContentValues val = new ContentValues();
        val.put("purchased_order_id",    record.getOrderID());
        val.put("purchased_product_id",  record.getProductID());
        val.put("purchased_download_id", record.getDownloadID());

        return val;
    }

    private static PurchasedRecord getRecordFromCursor(Cursor cursor) {
        PurchasedRecord record = new PurchasedRecord();

        record.setRowID(CursorUtil.getLong(cursor, "_id"));
        record.setOrderID(cursor.getString(cursor.getColumnIndexOrThrow("purchased_order_id")));
        record.setProductID(cursor.getString(cursor.getColumnIndexOrThrow("purchased_product_id")));
        record.setDownloadID(cursor.getString(cursor.getColumnIndexOrThrow("purchased_download_id")));

        return record;
    }

    private static ArrayList<PurchasedRecord> getAllRecordsFromCursor(Cursor cursor) {
        ArrayList<PurchasedRecord> data = new ArrayList<>();
        // Returns an empty list for a null cursor or a result with no rows.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                PurchasedRecord record = getRecordFromCursor(cursor);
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
     * insertOrThrow raises SQLException on failure instead of returning -1.
     */
    public static void insert(Context context, PurchasedRecord record) {
        ContentValues val = getContentValues(record);
        ContentsDB.getInstance(context).getWritableDatabase().insertOrThrow(TABLE_NAME, null, val);
    }

    public static int update(Context context, PurchasedRecord record) {
        ContentValues val = getContentValues(record);
        // Matches on order ID, so a record whose order ID is not stored updates nothing and
        // returns 0; a null order ID is turned into the text 'null'.
        String where = "purchased_order_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(record.getOrderID()));
        return ContentsDB.getInstance(context).getWritableDatabase().update(TABLE_NAME, val, where, null);
    }

    public static int delete(Context context, String whereClause) {
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME, whereClause, null);
    }

    public static int deleteByProductID(Context context, String productID) {
        // Removes every purchase row of the product, not just one order, and returns the count
        // deleted.
        String where = "purchased_product_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(productID));
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME, where, null);
    }

    public static int deleteAll(Context context) {
        return delete(context, null);
    }


    public static ArrayList<PurchasedRecord> select(Context context, String selection) {
        SQLiteDatabase db = ContentsDB.getInstance(context).getReadableDatabase();
        // The selection is used verbatim with no arguments, so callers must quote values
        // themselves, as the ByProductID methods do.
        Cursor cursor = db.query(TABLE_NAME,
                                 /* columns */ null,
                                 /* selection */ selection,
                                 /* selectionArgs */ null,
                                 /* groupBy */ null,
                                 /* having */    null,
                                 /* orderBy */   null);
        try {
            ArrayList<PurchasedRecord> data = getAllRecordsFromCursor(cursor);
            return data;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static ArrayList<PurchasedRecord> selectAll(Context context) {
        return select(context, null);
    }

    public static PurchasedRecord selectByProductID(Context context, String productID) {
        // Returns the first match, or null when there is none; without orderBy, which of several
        // orders for one product is picked is not fixed.
        String selection = "purchased_product_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(productID));
        ArrayList<PurchasedRecord> list = select(context, selection);
        PurchasedRecord record = null;
        if (list.size() > 0) {
            record = list.get(0);
        }

        return record;
    }

}
