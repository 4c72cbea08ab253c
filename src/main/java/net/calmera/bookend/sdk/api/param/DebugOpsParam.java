/*
 * Request data for a debug operation chosen by type, with a database file path that applies to the
 * dump type.
 */
package net.calmera.bookend.sdk.api.param;

public class DebugOpsParam {
    public static final int TYPE_DUMP_DB_FILE = (1);

    public static final int TYPE_DELETE_ALL_THUMB_FILE = (2);

    /**
     * TYPE_MIN and TYPE_MAX bound the valid type values to 1 through 2.
     */
    public static final int TYPE_MIN = TYPE_DUMP_DB_FILE;
    public static final int TYPE_MAX = TYPE_DELETE_ALL_THUMB_FILE;
    public int version = 1;

    public int type;
    /**
     * TYPE_DUMP_DB_FILEの場合に指定する。
     */
    public String db_file_path;


}
