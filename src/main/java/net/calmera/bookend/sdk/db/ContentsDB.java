/*
 * Manages the app's single SQLite database file, contents.db, at schema version 13 through one
 * shared SQLiteOpenHelper. On a fresh install onCreate builds all eleven tables in one
 * transaction. On an older file onUpgrade replays cumulative migration steps, so it ends up with
 * the same tables and contents columns as the DDL in SQL. Table and column names come from
 * TableName, ColumnName and the SQL strings, which must agree. Static helpers let callers begin,
 * mark and end a transaction on the shared writable database, so several data-access calls can
 * commit together.
 */
package net.calmera.bookend.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookendlib.Logput;

/**
 * コンテンツデータベース
 *
 */
public class ContentsDB extends SQLiteOpenHelper {

    private static final String DB_FILENAME = "contents.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for files at a lower version. Each raise
     * needs a matching migration block and a matching change to CREATE_CONTENTS_TABLE, so fresh
     * and upgraded schemas stay the same.
     */
    private static final int DB_VERSION = 13;
    /**
     * Created lazily by getInstance and then returned to every later caller, so all callers share
     * one helper and one open connection.
     */
    private static ContentsDB instance;

    /**
     * Synchronized so two threads calling at once cannot build two helpers for the same file; the
     * Context from the first call is the one kept.
     */
    public static synchronized ContentsDB getInstance(Context context) {

        if (instance == null) {
            instance = new ContentsDB(context);
        }
        return instance;
    }

    /**
     * Private so that only getInstance creates the helper; the null argument selects the default
     * cursor factory.
     */
    private ContentsDB(Context context) {

        super(context, DB_FILENAME, null, DB_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema yet, handing over an already
     * open database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Logput.i("Create contents.cb : ver." + DB_VERSION);

        // テーブル構築
        createAllTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logput.i("Update contents.db : " + oldVersion + " => " + newVersion);

        // App更新フラグセット
        AppSetting appSetting = AppSetting.getInstance();
        // Set before the migration runs and outside the try, so it stays true even if a step
        // throws and the upgrade rolls back.
        appSetting.app_updated = true;

        // DB更新
        try {
            // SQLiteOpenHelper already runs onUpgrade inside its own transaction, so this one is
            // nested in it. If any step throws, setTransactionSuccessful is skipped and the whole
            // upgrade, version bump included, is rolled back.
            db.beginTransaction();
            // The blocks below test oldVersion <= n with no else, so an old file runs every later
            // block in order. For example, from version 8 it adds the message table, the
            // annotation column, the seven kana and param columns and then logging_tag. Any target
            // other than DB_VERSION skips all steps but still commits.
            if (newVersion == DB_VERSION) {
                // Ver.1
                if (oldVersion <= 1) {
                    // navi_salesテーブル追加
                    db.execSQL(SQL.CREATE_NAVI_SALES_TABLE);
                }
                // Ver.2
                if (oldVersion <= 2) {
                    /*
                    ALTER TABLE contents
                        ADD krpdf_format_ver INTEGER;
                    */
                    String add_krpdf_format_ver_sql
                            = "ALTER TABLE " + TableName.CONTENTS
                            + " ADD " + ColumnName.KRPDF_FORMAT_VER + " INTEGER;"
                            ;
                    // SQLite's ALTER TABLE adds only one column per statement, so each new column
                    // gets its own execSQL. The column is appended after the existing ones and
                    // holds NULL in existing rows.
                    db.execSQL(add_krpdf_format_ver_sql);

                }
                // Ver.3
                if (oldVersion <= 3) {
                    // purchasedテーブル追加
                    db.execSQL(SQL.CREATE_PURCHASE_TABLE);
                }
                // Ver.4
                if (oldVersion <= 4) {
                    /*
                    ALTER TABLE contents
                        ADD dl_status INTEGER;
                    ALTER TABLE contents
                        ADD dl_progress INTEGER;
                    */
                    String add_dl_status_sql
                            = "ALTER TABLE " + TableName.CONTENTS
                            + " ADD " + ColumnName.DL_STATUS + " INTEGER;"
                            ;
                    db.execSQL(add_dl_status_sql);
                    String add_dl_progress_sql
                            = "ALTER TABLE " + TableName.CONTENTS
                            + " ADD " + ColumnName.DL_PROGRESS + " INTEGER;"
                            ;
                    db.execSQL(add_dl_progress_sql);
                }

                // Ver.5
                if (oldVersion <= 5) {
                    // annotationテーブル追加
                    db.execSQL(SQL.CREATE_ANNOTATION_TABLE);
                }

                // Ver.6
                if (oldVersion <= 6) {
                    // CREATE TABLE here has no IF NOT EXISTS, so a table that is already present
                    // makes the statement throw and rolls the upgrade back.
                    db.execSQL(SQL.CREATE_LABEL_TABLE);
                    db.execSQL(SQL.CREATE_SALES_TABLE);
                    db.execSQL(SQL.CREATE_REF_CONTENTS_LABEL_TABLE);
                    db.execSQL(SQL.CREATE_REF_CONTENTS_SALES_TABLE);
                }

                // Ver.7
                if (oldVersion <= 7) {
                    /*
                    ALTER TABLE contents
                        ADD viewer_type TEXT;
                    */
                    String add_viewer_type_sql
                            = "ALTER TABLE " + TableName.CONTENTS
                            + " ADD " + ColumnName.VIEWER_TYPE  + " TEXT;"
                            ;
                    db.execSQL(add_viewer_type_sql);
                }
                // Ver.8
                if (oldVersion <= 8) {
                    db.execSQL(SQL.CREATE_MESSAGE_TABLE);
                }

                // Ver.9
                if (oldVersion <= 9) {
                    // contentsテーブルにannotationのフラグを追加する。
                    /*
                     ALTER TABLE contents
                         ADD annotation INTEGER DEFAULT 0;
                     */
                    String add_annotation_sql
                            = "ALTER TABLE " + TableName.CONTENTS
                            + " ADD " + ColumnName.ANNOTATION + " INTEGER DEFAULT 0;"
                            ;
                    // DEFAULT 0 gives existing rows 0 instead of NULL, matching the definition in
                    // CREATE_CONTENTS_TABLE.
                    db.execSQL(add_annotation_sql);

                }

                // Ver.10
                if (oldVersion <= 10) {

                    /*
                     ALTER TABLE contents
                         ADD title_kana TEXT;
                     */
                    String add_title_kana_sql
                            = "ALTER TABLE " + TableName.CONTENTS
                            + " ADD " + ColumnName.TITLE_KANA + " TEXT;"
                            ;
                    // Version 10 adds seven TEXT columns, one statement each, in the same order as
                    // in CREATE_CONTENTS_TABLE; existing rows get NULL in all of them.
                    db.execSQL(add_title_kana_sql);

                    String add_author_kana_sql
                            = "ALTER TABLE " + TableName.CONTENTS
                            + " ADD " + ColumnName.AUTHOR_KANA + " TEXT;"
                            ;
                    db.execSQL(add_author_kana_sql);

                    String add_param_1_sql
                            = "ALTER TABLE " + TableName.CONTENTS
                            + " ADD " + ColumnName.PARAM_1 + " TEXT;"
                            ;
                    db.execSQL(add_param_1_sql);

                    String add_param_2_sql
                            = "ALTER TABLE " + TableName.CONTENTS
                            + " ADD " + ColumnName.PARAM_2 + " TEXT;"
                            ;
                    db.execSQL(add_param_2_sql);

                    String add_param_3_sql
                            = "ALTER TABLE " + TableName.CONTENTS
                            + " ADD " + ColumnName.PARAM_3 + " TEXT;"
                            ;
                    db.execSQL(add_param_3_sql);

                    String add_param_4_sql
                            = "ALTER TABLE " + TableName.CONTENTS
                            + " ADD " + ColumnName.PARAM_4 + " TEXT;"
                            ;
                    db.execSQL(add_param_4_sql);

                    String add_param_5_sql
                            = "ALTER TABLE " + TableName.CONTENTS
                            + " ADD " + ColumnName.PARAM_5 + " TEXT;"
                            ;
                    db.execSQL(add_param_5_sql);
                }

				// No block tests <= 11, so a file at version 11 or 12 runs only this step. Any
				// older file reaches it after all the earlier steps.
				if (oldVersion <= 12) {
					// loggingTag
					/*
					ALTER TABLE contents
					 	ADD logging_tag TEXT;
					 */
					String add_logging_tag_sql = "ALTER TABLE " + TableName.CONTENTS
							+ " ADD " + ColumnName.LOGGING_TAG + " TEXT;";
					db.execSQL(add_logging_tag_sql);

				}

            }
            // Reached only if every applicable step succeeded.
            db.setTransactionSuccessful();
        } finally {
            // In finally so the transaction is always closed. Without setTransactionSuccessful the
            // changes roll back and the exception continues to SQLiteOpenHelper.
            db.endTransaction();
        }
    }

    /**
     * Creates every table in one transaction, so a failure leaves none of them. The CREATE
     * statements throw if a table already exists, which is why reset drops first.
     */
    private void createAllTable(SQLiteDatabase db) {

        try {
            db.beginTransaction();
            // コンテンツ
            db.execSQL(SQL.CREATE_CONTENTS_TABLE);
            // 更新コンテンツ
            db.execSQL(SQL.CREATE_UP_CON_TABLE);
            // 更新ライセンス
            db.execSQL(SQL.CREATE_UP_LIC_TABLE);
            // navi_sales
            db.execSQL(SQL.CREATE_NAVI_SALES_TABLE);
            // purchased
            db.execSQL(SQL.CREATE_PURCHASE_TABLE);
            // annotation
            db.execSQL(SQL.CREATE_ANNOTATION_TABLE);
            // label
            db.execSQL(SQL.CREATE_LABEL_TABLE);
            // sales
            db.execSQL(SQL.CREATE_SALES_TABLE);
            // ref_contents_label
            db.execSQL(SQL.CREATE_REF_CONTENTS_LABEL_TABLE);
            // ref_contents_sales
            db.execSQL(SQL.CREATE_REF_CONTENTS_SALES_TABLE);
            // message
            db.execSQL(SQL.CREATE_MESSAGE_TABLE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


    }

    /**
     * Drops all eleven tables in one transaction. DROP TABLE without IF EXISTS throws when a table
     * is missing, and then none of the drops commit.
     */
    private void dropAllTable(SQLiteDatabase db) {

        try {
            db.beginTransaction();
            // 全テーブルをDropする
            db.execSQL(SQL.DROP_CONTENTS_TABLE);
            db.execSQL(SQL.DROP_UP_CON_TABLE);
            db.execSQL(SQL.DROP_UP_LIC_TABLE);
            db.execSQL(SQL.DROP_NAVI_SALES_TABLE);
            db.execSQL(SQL.DROP_PURCHASE_TABLE);
            db.execSQL(SQL.DROP_ANNOTATION_TABLE);
            db.execSQL(SQL.DROP_LABEL_TABLE);
            db.execSQL(SQL.DROP_SALES_TABLE);
            db.execSQL(SQL.DROP_REF_CONTENTS_LABEL_TABLE);
            db.execSQL(SQL.DROP_REF_CONTENTS_SALES_TABLE);
            db.execSQL(SQL.DROP_MESSAGE_TABLE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Only resolves the file path from the Context. It neither opens nor creates the database, and
     * it works before getInstance has been called.
     */
    public static File getDataBaseFile(Context ctx) {
        return ctx.getDatabasePath(DB_FILENAME);
    }

    /**
     * Expects the tables to be absent, as after dropAllTable. getWritableDatabase runs onCreate on
     * a brand-new file, so calling this on a fresh database makes the CREATE statements throw.
     */
    public void createAllTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        this.createAllTable(db);
    }

    public void dropAllTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        this.dropAllTable(db);
    }

    /**
     * The drop commits in its own transaction before the create starts, unless the caller wraps
     * both in an outer transaction.
     */
    public void reset() {
        dropAllTable();
        createAllTable();
    }

    /**
     * Fetches every row of tableName and returns the cursor's row count, or 0 when the cursor is
     * null or empty (moveToFirst is false). tableName is used as given, and an unknown table makes
     * the query throw.
     */
    public int count(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();

        int ret = 0;
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() == true) {
                ret = cursor.getCount();
            }
            cursor.close();
        }

        return ret;
    }
    
    /**
     * トランザクションを開始します。
     */
    public static void beginTransaction(Context context){
    	// SQLiteDatabase transactions belong to the calling thread, so begin,
    	// setTransactionSuccessful and endTransaction must run on the same thread, with
    	// endTransaction in a finally block.
    	ContentsDB.getInstance(context)
    		.getWritableDatabase().beginTransaction();
    }
    
    /**
     * トランザクションを終了します。
     */
    public static void endTransaction(Context context){
    	// Commits if setTransactionSuccessful was called since the matching begin, otherwise rolls
    	// back. Each begin needs exactly one end.
    	ContentsDB.getInstance(context)
			.getWritableDatabase().endTransaction();
    }
    
    /**
     * トランザクションを成功としてマークします。
     */
    public static void setTransactionSuccessful(Context context){
    	// Call after all database work of the transaction and before endTransaction; no further
    	// database work belongs between this call and the end.
    	ContentsDB.getInstance(context)
			.getWritableDatabase().setTransactionSuccessful();
    }

}
