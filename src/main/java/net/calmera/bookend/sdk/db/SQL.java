/*
 * Holds the DDL strings that ContentsDB runs to build and tear down the eleven tables of
 * contents.db. The CREATE statements spell table and column names out as literals, while the DROP
 * statements take theirs from TableName, so both must stay in step with TableName and ColumnName.
 * createAllTable and the version steps in onUpgrade share the CREATE strings.
 * CREATE_CONTENTS_TABLE must list every column onUpgrade adds, so a fresh install and an upgraded
 * file hold the same columns. No table declares a foreign key, so SQLite puts no order on creating
 * or dropping them.
 */
package net.calmera.bookend.sdk.db;

/**
 * contents requires contents_id, expiry_date and delete_flag, plus a download_id unique across
 * rows, so a second insert with the same download_id fails. update_contents, update_license and
 * navi_sales also allow one row per download_id, annotation is keyed on download_id, and purchased
 * on purchased_order_id. The two ref_ tables have no key, so the same pair can be stored twice.
 * Columns added by onUpgrade sit at the end of an upgraded contents table but mid-list here, so
 * code must read columns by name, as CursorUtil does, not by position.
 */
public class SQL {

    /** コンテンツテーブル生成SQL */
    public static final String CREATE_CONTENTS_TABLE
            = "create table contents("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ",contents_id TEXT NOT NULL"
            + ",download_id TEXT UNIQUE NOT NULL"
            + ",title TEXT"
            + ",author TEXT"
            + ",keywords TEXT"
            + ",distributor_name TEXT"
            + ",distributor_url TEXT"
            + ",file_path TEXT"
            + ",EncryptionKey TEXT"
            + ",krpdf_format_ver INTEGER"
            + ",contents_dl_url TEXT"
            + ",thumb_path TEXT"
            + ",thumb_dl_url TEXT"
            + ",download_date TEXT"
            + ",last_access_date TEXT"
            + ",expiry_date TEXT NOT NULL"
            + ",invalid_platform TEXT"
            + ",file_size TEXT"
            + ",original_file_name TEXT"
            + ",page_count INTEGER"
            + ",last_modify TEXT"
            + ",label_id TEXT"
            + ",sales_id TEXT"
            + ",shared_device_m INTEGER"
            + ",shared_device_d INTEGER"
            + ",browse_m INTEGER"
            + ",browse_d INTEGER"
            + ",print_m INTEGER"
            + ",print_d INTEGER"
            + ",type TEXT"
            + ",owner_password TEXT"
            + ",crc32 TEXT"
            + ",main_view INTEGER"
            + ",dl_status INTEGER"
            + ",dl_progress INTEGER"
            + ",delete_flag TEXT NOT NULL"
            + ",viewer_type TEXT"
            + ",annotation INTEGER DEFAULT 0"
            + ",title_kana TEXT"
            + ",author_kana TEXT"
            + ",param_1 TEXT"
            + ",param_2 TEXT"
            + ",param_3 TEXT"
            + ",param_4 TEXT"
            + ",param_5 TEXT"
			+ ",logging_tag TEXT"
            + ");"
            ;

    /** 更新コンテンツテーブル生成SQL */
    public static final String CREATE_UP_CON_TABLE
            = "create table update_contents("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ",download_id TEXT UNIQUE NOT NULL"
            + ",last_access_date TEXT"
            + ",delete_flag TEXT"
            + ",last_modify TEXT"
            + ");"
            ;

    /** 更新ライセンステーブル生成SQL */
    public static final String CREATE_UP_LIC_TABLE
            = "create table update_license("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ",download_id TEXT UNIQUE NOT NULL"
            + ",shared_device TEXT"
            + ",browse INTEGER"
            + ");"
            ;

    /** NAVI_SALES テーブル生成SQL **/
    public static final String CREATE_NAVI_SALES_TABLE
            = "create table navi_sales("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ",download_id TEXT UNIQUE NOT NULL"
            + ",navi_url TEXT"
            + ",navi_message TEXT"
            + ");"
            ;

    /** purchased テーブル生成SQL */
    public static final String CREATE_PURCHASE_TABLE
            = "create table purchased("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ",purchased_order_id TEXT UNIQUE NOT NULL"
            + ",purchased_product_id TEXT"
            + ",purchased_download_id TEXT"
            + ");"
            ;

    /** annotation テーブル生成SQL */
    public static final String CREATE_ANNOTATION_TABLE
            = "create table annotation("
            + "download_id TEXT PRIMARY KEY"
            + ",data TEXT"
            + ",updated INTEGER DEFAULT 0"
            + ",last_modify TEXT NOT NULL"
            + ");"
            ;

    /** label テーブル生成SQL */
    public static final String CREATE_LABEL_TABLE
            = "create table label("
            + "label_id TEXT PRIMARY KEY"
            + ",name TEXT NOT NULL"
            + ",delete_flag TEXT"
            + ",last_modify TEXT"
            + ");"
            ;

    /** sales テーブル生成SQL */
    public static final String CREATE_SALES_TABLE
            = "create table sales("
            + "sales_id TEXT PRIMARY KEY"
            + ",sales_title TEXT"
            + ",sales_url TEXT"
            + ",icon_name TEXT"
            + ",icon_url TEXT"
            + ",type INTEGER"
            + ");";

    /** ref_contents_label テーブル生成SQL */
    public static final String CREATE_REF_CONTENTS_LABEL_TABLE
            = "create table ref_contents_label("
            + "download_id TEXT NOT NULL"
            + ",label_id TEXT NOT NULL"
            + ");"
            ;
    /** ref_contents_sales テーブル生成SQL */
    public static final String CREATE_REF_CONTENTS_SALES_TABLE
            = "create table ref_contents_sales("
            + "download_id TEXT NOT NULL"
            + ",sales_id TEXT NOT NULL"
            + ");"
            ;

    /** message テーブル生成SQL */
    public static final String CREATE_MESSAGE_TABLE
            = "create table message("
            + "message_id TEXT PRIMARY KEY"
            + ",title TEXT"
            + ",message_text TEXT"
            + ",navigation_url TEXT"
            + ",navigation_title TEXT"
            + ",image1_url TEXT"
            + ",image1_link TEXT"
            + ",image2_url TEXT"
            + ",image2_link TEXT"
            + ",image3_url TEXT"
            + ",image3_link TEXT"
            + ",image4_url TEXT"
            + ",image4_link TEXT"
            + ",image5_url TEXT"
            + ",image5_link TEXT"
            + ",notice_date TEXT"
            + ",priority INTEGER DEFAULT 0"
            + ",view_date TEXT"
            + ",created TEXT NOT NULL"
            + ",updated TEXT NOT NULL"
            + ");"
            ;


    /** contentsテーブル破棄 */
    public static final String DROP_CONTENTS_TABLE
            = "DROP TABLE " + TableName.CONTENTS + ";";

    /** update_contentsテーブル破棄 */
    public static final String DROP_UP_CON_TABLE
            = "DROP TABLE " + TableName.UPDATE_CONTENTS + ";";

    /** update_licenseテーブル破棄 */
    public static final String DROP_UP_LIC_TABLE
            = "DROP TABLE " + TableName.UPDATE_LICENSE + ";";

    /** navi_salesテーブル破棄 */
    public static final String DROP_NAVI_SALES_TABLE
            = "DROP TABLE " + TableName.NAVI_SALES + ";";

    /** purchasedテーブル破棄 */
    public static final String DROP_PURCHASE_TABLE
            = "DROP TABLE " + TableName.PURCHASED + ";";

    /** annotationテーブル破棄 */
    public static final String DROP_ANNOTATION_TABLE
            = "DROP TABLE " + TableName.ANNOTATION + ";";

    /**
     * Like every DROP string here it has no IF EXISTS, so it fails when the table is absent.
     * Inside dropAllTable that failure stops the remaining drops and rolls back those already run.
     */
    public static final String DROP_LABEL_TABLE
            = "DROP TABLE " + TableName.LABEL + ";";

    /**
     * Dropping sales leaves rows in ref_contents_sales and the sales_id values in contents
     * untouched, since no foreign key ties them together.
     */
    public static final String DROP_SALES_TABLE
            = "DROP TABLE " + TableName.SALES + ";";

    /**
     * Drops only the relation rows between download IDs and label IDs; contents and label keep
     * their rows unless their own drops run.
     */
    public static final String DROP_REF_CONTENTS_LABEL_TABLE
            = "DROP TABLE " + TableName.REF_CONTENTS_LABEL + ";";

    /**
     * Same as the label relation: only the pairs of download_id and sales_id go, and the tables
     * they point to keep their rows.
     */
    public static final String DROP_REF_CONTENTS_SALES_TABLE
            = "DROP TABLE " + TableName.REF_CONTENTS_SALES + ";";

    /**
     * message has no link to the other tables. It comes last here and in createAllTable, but any
     * position would work.
     */
    public static final String DROP_MESSAGE_TABLE
            = "DROP TABLE " + TableName.MESSAGE + ";";
}
