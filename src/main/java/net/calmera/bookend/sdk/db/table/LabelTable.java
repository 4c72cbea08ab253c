/*
 * Reads and writes the label table through static helpers: LabelRecord values become ContentValues
 * for insert and update, and cursor rows become LabelRecords through getAllRecordsFromCursor. Rows
 * are addressed by label_id, and any string literal is escaped by doubling its single quotes
 * before it goes into the WHERE text. insertOrUpdate chains a lookup and a write, and the ordered
 * select can hide rows whose delete flag is true.
 */
package net.calmera.bookend.sdk.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.calmera.bookend.sdk.db.ContentsDB;
import net.calmera.bookend.sdk.util.BoolUtil;

/**
 * ラベル DBのテーブル LabelTableを操作するためのインターフェースクラス
 */
public class LabelTable {
    public enum OrderType{
        NAME_DESC,   // 名前を降順
        NAME_ASC    // 名前を昇順
    }

    private static String TABLE_NAME = "label";

    /**
     * Maps the sort constant to an ORDER BY term on name; a null orderType throws
     * NullPointerException at the switch.
     */
    private static String getOrderByString(OrderType orderType) {
        String ret;
        switch (orderType) {
            case NAME_DESC:
                ret = "name DESC";
                break;
            case NAME_ASC:
                ret = "name ASC";
                break;
            default:
                throw new IllegalArgumentException("invalid orderType: " + orderType);
        }
        return ret;
    }

    private static ContentValues getContentValues(LabelRecord record) {
        ContentValues values = new ContentValues();
        values.put("label_id", record.getLabelID());
        values.put("name", record.getName());
        // delete_flag is written as BoolUtil.boolToStr text and read back with BoolUtil.strToBool
        // in getRecordFromCursor, so both must use the same stored form.
        values.put("delete_flag", BoolUtil.boolToStr(record.getDeleteFlag()));
        values.put("last_modify", record.getLastModify());

        return values;
    }

    /**
     * All four columns must be present in the cursor, or getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    private static LabelRecord getRecordFromCursor(Cursor cursor) {
        String labelID = cursor.getString(cursor.getColumnIndexOrThrow("label_id"));
        String labelName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        Boolean deleteFlag = BoolUtil.strToBool(cursor.getString(cursor.getColumnIndexOrThrow("delete_flag")));
        String lastModify = cursor.getString(cursor.getColumnIndexOrThrow("last_modify"));

        return new LabelRecord(labelID, labelName, deleteFlag, lastModify);
    }

    private static ArrayList<LabelRecord> getAllRecordsFromCursor(Cursor cursor){
        ArrayList<LabelRecord> arr = new ArrayList<LabelRecord>();
        if (cursor != null && cursor.moveToFirst()) {
            while(!cursor.isAfterLast())
            {
                LabelRecord record = getRecordFromCursor(cursor);
                arr.add(record);
                cursor.moveToNext();
            }
        }
        return arr;
    }

    public static int count(Context context) {
        return ContentsDB.getInstance(context).count(TABLE_NAME);
    }

    public static void insert(Context context, LabelRecord record) {
        ContentValues values = getContentValues(record);
        ContentsDB.getInstance(context).getWritableDatabase().insertOrThrow(TABLE_NAME, null, values);
    }

    public static int update(Context context, LabelRecord record) {
        // Rows are matched by the escaped label_id, and the result is 0 when no row has that id;
        // every column, label_id included, is rewritten with the record's values.
        ContentValues values = getContentValues(record);
        // シングルクォートをエスケープしてリテラルに埋め込む
        return ContentsDB.getInstance(context).getWritableDatabase().update(TABLE_NAME, values, "label_id='" + String.valueOf(record.getLabelID()).replace("'", "''") + "'", null);
    }

    /**
     * Looks up the row by label_id first, then inserts when none is found and updates otherwise,
     * so a record with a new id adds a row and one with a known id overwrites it.
     */
    public static void insertOrUpdate(Context context, LabelRecord record){

        LabelRecord storedRecord = selectByLabelID(context, record.getLabelID());
        if( storedRecord == null ){
            insert(context, record);
        }
        else{
            update(context, record);
        }
    }

    public static int delete(Context context, String condition) {
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME, condition, null);
    }

    /**
     * Builds the same escaped label_id condition as update and selectByLabelID, then deletes
     * directly; a null id becomes the text null through String.valueOf.
     */
    public static int deleteByLabelID(Context context, String labelID) {
        // シングルクォートをエスケープしてリテラルに埋め込む
        String condition = "label_id='" + String.valueOf(labelID).replace("'", "''") + "'";
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME, condition, null);
    }

    public static int deleteAll(Context context) {
        return delete(context, null);
    }

    public static ArrayList<LabelRecord> select(Context context, String condition) {
        ArrayList<LabelRecord> arr;
        Cursor cursor = ContentsDB.getInstance(context).getReadableDatabase().query(TABLE_NAME, null, condition, null, null, null, null);
        try {
            arr = getAllRecordsFromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arr;
    }

    /**
     * Returns all labels sorted by name; with filterDeleteFlag set, rows whose delete_flag is NULL
     * or differs from BoolUtil's quoted true value are kept, so only rows flagged true are hidden.
     */
    public static ArrayList<LabelRecord> select(Context context, OrderType orderType, boolean filterDeleteFlag){

            ArrayList<LabelRecord> arr;

            SQLiteDatabase db = ContentsDB.getInstance(context).getReadableDatabase();

            String selection = null;
            if(filterDeleteFlag){
                selection = "delete_flag IS NULL or " + "delete_flag<>" + BoolUtil.QUATED_TRUE;
            }

            String[] columns = null;

            String orderBy = getOrderByString(orderType);

            // No limit is passed, so every matching row is returned in one list.
            Cursor cursor = db.query(false, TABLE_NAME, columns, selection, null, null, null, orderBy, null);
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
     * Passing a null condition reads every row, in no specified order.
     */
    public static ArrayList<LabelRecord> selectAll(Context context) {
        return select(context, null);
    }

    /**
     * Returns the first row with this label_id, or null when none exists; insertOrUpdate relies on
     * that null to choose insert.
     */
    public static LabelRecord selectByLabelID(Context context, String labelID) {
        // シングルクォートをエスケープしてリテラルに埋め込む
        ArrayList<LabelRecord> arr = select(context, "label_id='" + String.valueOf(labelID).replace("'", "''") + "'");
        LabelRecord record = null;
        if (arr.size() > 0) {
            record = arr.get(0);
        }
        return record;
    }

    public static List<LabelRecord> selectByLabelName(Context context, String labelName) {

        // シングルクォートをエスケープしてリテラルに埋め込む
        String condition = "name='" + String.valueOf(labelName).replace("'", "''") + "'";

        ArrayList<LabelRecord> arr = select(context, condition);
        // Unlike select, this returns null rather than an empty list when no label has the name,
        // so callers must check for null; when several labels share the name, all of them are
        // returned.
        List<LabelRecord> records = null;
        if (arr.size() > 0) {
            records = arr;
        }
        return records;
    }
}
