/*
 * Static helpers read and write AnnotationRecord rows in the annotation table of the database that
 * ContentsDB.getInstance returns for a Context. Writes turn a record into ContentValues with
 * getContentValues, and reads run a query and map each cursor row back with getRecordFromCursor.
 * Lookups, updates and deletes by download ID quote the ID with DatabaseUtils.sqlEscapeString,
 * while select and delete take a raw WHERE string from the caller. insertOrUpdate picks insert or
 * update by first calling selectByDownloadID.
 */
package net.calmera.bookend.sdk.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.calmera.bookend.sdk.db.ContentsDB;

public class AnnotationTable
{
  /**
   * The one table name used by every query, insert, update, delete and count in this class.
   */
  private static String TABLE_NAME = "annotation";

  public AnnotationTable()
  {

  }

  /**
   * アノテーションレコードからContentValuesを取得する
   *
   * @param record アノテーションレコード
   * @return レコードから生成したContentValues
   */
  private static ContentValues getContentValues(AnnotationRecord record)
  {
    ContentValues cv = new ContentValues();

    cv.put("download_id", record.getDownload_id());
    cv.put("data", record.getData());
    // A null updated is left out of the values, so an update keeps the stored value and an insert
    // leaves the column to the table's own definition.
    if (record.getUpdated() != null) {
      // Written as "1" or "0"; getRecordFromCursor and selectByUpdated both compare against 1, so
      // these two values must stay in step with them.
      cv.put("updated", record.getUpdated() ? "1" : "0");
    }
    cv.put("last_modify", record.getLast_modify());

    return cv;
  }

  /**
   * カーソルからアノテーションレコードを取得
   *
   * @param cursor SQLiteのカーソル
   * @return アノテーションレコード
   */
  private static AnnotationRecord getRecordFromCursor(Cursor cursor)
  {
    AnnotationRecord record = new AnnotationRecord();

    record.setDownload_id(cursor.getString(cursor.getColumnIndexOrThrow("download_id")));
    record.setData(cursor.getString(cursor.getColumnIndexOrThrow("data")));
    // Only a stored 1 reads back as true; 0 or any other number gives false.
    record.setUpdated(cursor.getInt(cursor.getColumnIndexOrThrow("updated")) == 1);
    record.setLast_modify(cursor.getString(cursor.getColumnIndexOrThrow("last_modify")));

    return record;
  }

  /**
   * カーソルからアノテーションレコードの配列を取得
   *
   * @param cursor SQLiteのカーソル
   * @return アノテーションレコードの配列
   *         無ければ空の配列
   */
  private static ArrayList<AnnotationRecord> getAllRecordsFromCursor(Cursor cursor)
  {
    ArrayList<AnnotationRecord> records = new ArrayList<AnnotationRecord>();

    // nullの可能性もある
    if (cursor != null && cursor.moveToFirst()) {
      // Reads the current row before advancing and stops once the cursor has moved past the last
      // row.
      while (cursor.isAfterLast() == false) {
        records.add(getRecordFromCursor(cursor));
        cursor.moveToNext();
      }
    }

    return records;
  }

  public static int count(Context context)
  {
    return ContentsDB.getInstance(context).count(TABLE_NAME);
  }

  /**
   * データベースにレコードを登録する
   *
   * @param context コンテキスト
   * @param record  レコード
   */
  public static void insert(Context context, AnnotationRecord record)
  {
    ContentValues cv = getContentValues(record);
    SQLiteDatabase db = ContentsDB.getInstance(context).getWritableDatabase();
    // insertOrThrow raises SQLException instead of returning -1 when the row cannot be inserted,
    // for example on a constraint violation.
    db.insertOrThrow(TABLE_NAME, null, cv);
  }

  /**
   * データベースのレコードをダウンロードIDから更新する
   *
   * @param context コンテキスト
   * @param record  レコード
   * @return 更新した行数
   */
  public static int update(Context context, AnnotationRecord record)
  {
    ContentValues cv = getContentValues(record);
    SQLiteDatabase db = ContentsDB.getInstance(context).getWritableDatabase();
    // The ID is quoted and escaped before it is joined into the clause, e.g. ab'c becomes
    // download_id='ab''c'. download_id is also in cv, so it is rewritten with the same value.
    String where = "download_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(record.getDownload_id()));
    // Returns the number of rows changed; zero means no row had this ID and nothing was written.
    return db.update(TABLE_NAME, cv, where, null);
  }

  /**
   * データベースにレコードを登録する
   * (既にあるならレコードを更新する）
   *
   * @param context コンテキスト
   * @param record  レコード
   */
  public static void insertOrUpdate(Context context, AnnotationRecord record)
  {
    // No row with this ID means insert; otherwise update rewrites every row that has that ID.
    if (selectByDownloadID(context, record.getDownload_id()) == null) {
      insert(context, record);
    } else {
      update(context, record);
    }
  }

  /**
   * データベースよりレコードを削除
   *
   * @param context コンテキスト
   * @param where   WHERE句
   * @return 削除したレコードの数
   */
  public static int delete(Context context, String where)
  {
    SQLiteDatabase db = ContentsDB.getInstance(context).getWritableDatabase();
    // where goes into the statement exactly as given, and a null where deletes every row, which
    // deleteAll relies on.
    return db.delete(TABLE_NAME, where, null);
  }

  /**
   * ダウンロードIDでレコードを削除
   *
   * @param context    コンテキスト
   * @param download_id ダウンロードID
   * @return 削除したレコードの数
   */
  public static int deleteByDownloadID(Context context, String download_id)
  {
    SQLiteDatabase db = ContentsDB.getInstance(context).getWritableDatabase();
    String where = "download_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(download_id));
    return db.delete(TABLE_NAME, where, null);
  }

  /**
   * 全てのレコードを削除
   *
   * @param context コンテキスト
   * @return 削除したレコードの数
   */
  public static int deleteAll(Context context)
  {
    return delete(context, null);
  }

  /**
   * WHERE句で条件を指定してデータベースからレコードを取得して配列にいれる
   *
   * @param context コンテキスト
   * @param where   WHERE句
   * @return アノテーションレコードの配列
   *         無ければ空の配列
   */
  public static ArrayList<AnnotationRecord> select(Context context, String where)
  {
    SQLiteDatabase db = ContentsDB.getInstance(context).getReadableDatabase();
    // テーブル名、カラム名、条件句、条件引数、GROUP BY句、HAVING句、ORDER BY句
    Cursor cursor = db.query(TABLE_NAME, null,
        where, null, null, null, null);

    // The cursor is closed in finally even when mapping throws; by then the rows have already been
    // copied into the list.
    try {
      return getAllRecordsFromCursor(cursor);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * 全てのレコードを取得して配列にいれる
   *
   * @param context コンテキスト
   * @return アノテーションレコードの配列
   *         無ければ空の配列
   */
  public static ArrayList<AnnotationRecord> selectAll(Context context)
  {
    // A null WHERE clause puts no filter on the query, so every row is returned.
    return select(context, null);
  }

  /**
   * 更新されているレコードを取得して配列にいれる
   *
   * @param context コンテキスト
   * @return アノテーションレコードの配列
   */
  public static ArrayList<AnnotationRecord> selectByUpdated(Context context)
  {
    // Matches the "1" that getContentValues writes for a true updated flag.
    String where = "updated=1";
    return select(context, where);
  }

  /**
   * ダウンロードIDよりレコードを取得
   *
   * @param context コンテキスト
   * @param download_id ダウンロードID
   * @return アノテーションレコード
   *         無ければnull
   */
  public static AnnotationRecord selectByDownloadID(Context context, String download_id)
  {
    String where = "download_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(download_id));
    ArrayList<AnnotationRecord> records = select(context, where);
    // If several rows share the ID, only the first one returned is used; the null for no match is
    // what makes insertOrUpdate insert.
    if (records.size() > 0) {
      return records.get(0);
    } else {
      return null;
    }
  }

}
