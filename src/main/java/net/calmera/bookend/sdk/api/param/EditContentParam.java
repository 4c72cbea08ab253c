/*
 * Request data for removing the content named by download_id, either from the bookshelf or from
 * the cloud library, as chosen by edit_type.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

public class EditContentParam {
    public static final int EDIT_TYPE_DELETE_FROM_BOOKSHELF = (1); // 本棚から削除
    public static final int EDIT_TYPE_DELETE_FROM_CLOUD_LIBRARY = (2); // クラウドライブラリから削除

    public int version = 1; // バージョン

    public Activity activity;
    public String download_id;
    /**
     * @see #EDIT_TYPE_DELETE_FROM_BOOKSHELF
     * @see #EDIT_TYPE_DELETE_FROM_CLOUD_LIBRARY
     */
    public int edit_type;
    /**
     * Defaults to true unless the caller clears it.
     */
    public boolean delete_thumbname = true;
}
