package net.calmera.bookend.sdk.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.calmera.bookend.sdk.db.ContentsDB;
import net.calmera.bookend.sdk.util.DateUtil;

/**
 * カラム名:message_id
 * カラム名:title
 * カラム名:message_text
 * カラム名:navigation_url
 * カラム名:navigation_title
 * カラム名:image1_url
 * カラム名:image1_link
 * カラム名:image2_url
 * カラム名:image2_link
 * カラム名:image3_url
 * カラム名:image3_link
 * カラム名:image4_url
 * カラム名:image4_link
 * カラム名:image5_url
 * カラム名:image5_link
 * カラム名:notice_date
 * カラム名:priority
 * カラム名:view_date
 * カラム名:created
 * カラム名:updated
 */
public class MessageTable {
    /**
     * Table name used by every statement in this class.
     */
    private static String TABLE_NAME = "message";

    /**
     * オーダータイプ
     */
    public enum OrderType {
        NONE,
        NOTICE_DATE_DESC,
        NOTICE_DATE_ASC,
    }

    /**
     * フィルタータイプ
     */
    public enum FilterType {
        NONE,
        UNREAD,
    }

    /**
     * Every field is written, so nulls overwrite stored values on update. created and updated are
     * the exceptions: they are put only when set, so an update from a record without them keeps
     * the stored values.
     */
    private static ContentValues getContentValues(MessageRecord record) {
        ContentValues val = new ContentValues();
        val.put("message_id", record.getMessage_id());
        val.put("title", record.getTitle());
        val.put("message_text", record.getMessage_text());
        val.put("navigation_url", record.getNavigation_url());
        val.put("navigation_title", record.getNavigation_title());
        val.put("image1_url", record.getImage1_url());
        val.put("image1_link", record.getImage1_link());
        val.put("image2_url", record.getImage2_url());
        val.put("image2_link", record.getImage2_link());
        val.put("image3_url", record.getImage3_url());
        val.put("image3_link", record.getImage3_link());
        val.put("image4_url", record.getImage4_url());
        val.put("image4_link", record.getImage4_link());
        val.put("image5_url", record.getImage5_url());
        val.put("image5_link", record.getImage5_link());
        val.put("notice_date", record.getNotice_date());
        val.put("priority", record.getPriority());
        val.put("view_date", record.getView_date());
        if (record.getCreated() != null) {
            val.put("created", record.getCreated());
        }
        if (record.getUpdated() != null) {
            val.put("updated", record.getUpdated());
        }
        return val;
    }

    /**
     * Reads the row at the cursor's current position without moving it. getColumnIndexOrThrow
     * throws IllegalArgumentException if a column is absent, so queries must return all columns.
     * Unlike the other tables, no _id is read.
     */
    private static MessageRecord getRecordFromCursor(Cursor cursor) {
        MessageRecord record = new MessageRecord();

        record.setMessage_id(cursor.getString(cursor.getColumnIndexOrThrow("message_id")));
        record.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        record.setMessage_text(cursor.getString(cursor.getColumnIndexOrThrow("message_text")));
        record.setNavigation_url(cursor.getString(cursor.getColumnIndexOrThrow("navigation_url")));
        record.setNavigation_title(cursor.getString(cursor.getColumnIndexOrThrow("navigation_title")));
        record.setImage1_url(cursor.getString(cursor.getColumnIndexOrThrow("image1_url")));
        record.setImage1_link(cursor.getString(cursor.getColumnIndexOrThrow("image1_link")));
        record.setImage2_url(cursor.getString(cursor.getColumnIndexOrThrow("image2_url")));
        record.setImage2_link(cursor.getString(cursor.getColumnIndexOrThrow("image2_link")));
        record.setImage3_url(cursor.getString(cursor.getColumnIndexOrThrow("image3_url")));
        record.setImage3_link(cursor.getString(cursor.getColumnIndexOrThrow("image3_link")));
        record.setImage4_url(cursor.getString(cursor.getColumnIndexOrThrow("image4_url")));
        record.setImage4_link(cursor.getString(cursor.getColumnIndexOrThrow("image4_link")));
        record.setImage5_url(cursor.getString(cursor.getColumnIndexOrThrow("image5_url")));
        record.setImage5_link(cursor.getString(cursor.getColumnIndexOrThrow("image5_link")));
        record.setNotice_date(cursor.getString(cursor.getColumnIndexOrThrow("notice_date")));
        // On SQLite cursors a NULL priority reads as 0.
        record.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("priority")));
        record.setView_date(cursor.getString(cursor.getColumnIndexOrThrow("view_date")));
        record.setCreated(cursor.getString(cursor.getColumnIndexOrThrow("created")));
        record.setUpdated(cursor.getString(cursor.getColumnIndexOrThrow("updated")));

        return record;
    }

    /**
     * OrderTypeに対応する order by 文字列を取得
     */
    private static String getOrderByString(OrderType type) {
        // NONE maps to an empty string, which query treats as having no ORDER BY, so row order is
        // unspecified. The default branch is reached only by an OrderType constant without a case
        // here. A null type throws NullPointerException at the switch.
        String orderBy;
        switch (type) {
            case NONE:
                orderBy = "";
                break;
            case NOTICE_DATE_ASC:
                orderBy = "notice_date ASC";
                break;
            case NOTICE_DATE_DESC:
                orderBy = "notice_date DESC";
                break;
            default:
                throw new IllegalArgumentException("invalid orderType: " + type);
        }

        return orderBy;
    }

    /**
     * Returns an empty list, never null, for a null or empty cursor. Closing the cursor is left to
     * the caller.
     */
    private static ArrayList<MessageRecord> getAllRecordsFromCursor(Cursor cursor) {
        ArrayList<MessageRecord> data = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                MessageRecord record = getRecordFromCursor(cursor);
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
     * Overwrites any created and updated values the caller set, and writes them back into the
     * caller's record. insertOrThrow throws SQLException if the row cannot be inserted.
     */
    public static void insert(Context context, MessageRecord record) {
        // Each stamp calls getNowUTC separately, so created and updated can differ by the time
        // between the calls.
        record.setCreated(DateUtil.calendarToString(DateUtil.getNowUTC()));
        record.setUpdated(DateUtil.calendarToString(DateUtil.getNowUTC()));
        ContentValues val = getContentValues(record);
        ContentsDB.getInstance(context).getWritableDatabase().insertOrThrow(TABLE_NAME, null, val);
    }

    /**
     * Refreshes updated on the caller's record, then rewrites every column of the rows matching
     * message_id. Returns the number of rows changed, 0 if none match. A null message_id is
     * rejected by the binding with IllegalArgumentException.
     */
    public static int update(Context context, MessageRecord record) {
        record.setUpdated(DateUtil.calendarToString(DateUtil.getNowUTC()));
        ContentValues val = getContentValues(record);
        String where = "message_id=?";
        String[] whereArgs = {record.getMessage_id()};
        return ContentsDB.getInstance(context).getWritableDatabase().update(TABLE_NAME, val, where, whereArgs);
    }

    /**
     * mid が存在しなければ insert し、存在すれば update する
     */
    public static void insertOrUpdate(Context context, MessageRecord record) {
        // Existence is decided by a separate select, and the write follows as its own statement.
        MessageRecord oldRecord = selectByMessageID(context, record.getMessage_id());
        if (oldRecord == null) {
            insert(context, record);
        }
        else {
            update(context, record);
        }
    }

    /**
     * whereClause is raw SQL used as given, with no arguments. Null deletes every row. Returns the
     * number of rows deleted.
     */
    public static int delete(Context context, String whereClause) {
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME, whereClause, null);
    }

    public static int deleteByMessageID(Context context, String mid) {
        // sqlEscapeString quotes the value and doubles inner quotes: it's becomes 'it''s'.
        // String.valueOf turns a null id into the text null, which matches only that literal.
        String where = "message_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(mid));
        return ContentsDB.getInstance(context).getWritableDatabase().delete(TABLE_NAME, where, null);
    }

    public static int deleteAll(Context context) {
        return delete(context, null);
    }


    /**
     * selection is raw SQL without arguments, and null returns every row in unspecified order. The
     * cursor is closed in finally even if mapping a row throws.
     */
    public static ArrayList<MessageRecord> select(Context context, String selection) {
        SQLiteDatabase db = ContentsDB.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME,
                                 /* columns */ null,
                                 /* selection */ selection,
                                 /* selectionArgs */ null,
                                 /* groupBy */ null,
                                 /* having */    null,
                                 /* orderBy */   null);
        try {
            ArrayList<MessageRecord> data = getAllRecordsFromCursor(cursor);
            return data;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static ArrayList<MessageRecord> selectAll(Context context) {
        return select(context, null);
    }

    /**
     * select
     *
     * @param context    context
     * @param offset     offset
     * @param limit      limit
     * @param orderType  orderType
     * @param filterType フィルタタイプ
     * @param selection  WHERE句.未指定の場合null
     * @return 取得結果
     */
    public static ArrayList<MessageRecord> select(Context context, int offset, int limit, OrderType orderType, FilterType filterType, String selection) {
        // Paged read. The limit string is offset first, as SQLite's "offset, limit" form: offset
        // 20 and limit 10 give "20, 10", rows 21 to 30. Negative values fail Android's LIMIT check
        // with IllegalArgumentException. Paging is stable only with a NOTICE_DATE order.
        SQLiteDatabase db = ContentsDB.getInstance(context).getReadableDatabase();

        // order by の指定
        String orderBy = getOrderByString(orderType);

        // limit の指定
        String limitStr = offset + ", " + limit;

        // フィルター指定
        switch (filterType) {
            // Unread means view_date IS NULL. The caller's selection is not parenthesized, so AND
            // binds tighter than any OR in it: "a OR b" becomes "a OR b AND view_date IS NULL".
            case UNREAD:
                // With no caller selection, the filter alone becomes the WHERE clause.
                if (selection == null) {
                    selection = "";
                }
                else {
                    selection += " AND ";
                }
                selection += "view_date IS NULL";
                break;
            // NONE leaves selection unchanged. A null filterType throws NullPointerException at
            // the switch.
            default:
                break;
        }

        Cursor cursor = db.query(/* distinct */ false,
                                 /* table */ TABLE_NAME,
                                 /* columns */ null,
                                 /* selection */ selection,
                                 /* selectionArgs */ null,
                                 /* groupBy */ null,
                                 /* having */    null,
                                 /* orderBy */   orderBy,
                                 /* limit */     limitStr);
        try {
            ArrayList<MessageRecord> data = getAllRecordsFromCursor(cursor);
            return data;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first matching row, or null when none match.
     */
    public static MessageRecord selectByMessageID(Context context, String mid) {
        String selection = "message_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(mid));
        ArrayList<MessageRecord> list = select(context, selection);
        MessageRecord record = null;
        if (list.size() > 0) {
            record = list.get(0);
        }

        return record;
    }
}
