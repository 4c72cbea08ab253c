/*
 * Query data for fetching in-app messages as a page that starts at index, optionally sorted by
 * publication date, filtered to unread items, and limited to those published after created_after.
 */
package net.calmera.bookend.sdk.api.param;

public class GetAppMessageParam {
    public static final int SORT_TYPE_NONE = (0);
    public static final int SORT_TYPE_NOTICE_DATE_DESCENDANT = (1); // 公開日降順
    public static final int SORT_TYPE_NOTICE_DATE_ASCENDANT = (2);  // 公開日昇順
    /**
     * SORT_TYPE_MIN and SORT_TYPE_MAX bound the valid sort values to 0 through 2, and the filter
     * bounds are 0 through 1.
     */
    public static final int SORT_TYPE_MIN = SORT_TYPE_NONE;
    public static final int SORT_TYPE_MAX = SORT_TYPE_NOTICE_DATE_ASCENDANT;

    public static final int FILTER_TYPE_NONE = (0);
    public static final int FILTER_TYPE_UNREAD_ONLY = (1); // 未読一覧
    public static final int FILTER_TYPE_MIN = FILTER_TYPE_NONE;
    public static final int FILTER_TYPE_MAX = FILTER_TYPE_UNREAD_ONLY;
    public int version = 1; // バージョン

    /**
     * Page start position, defaulting to 0.
     */
    public int index = 0;
    /**
     * 未指定(ALLでの表示)の場合 (-1) を設定
     */
    public int size = -1;
    /**
     * With both defaults left in place, no sorting and no filtering are requested.
     */
    public int sort_type = SORT_TYPE_NONE;
    public int filter_type = FILTER_TYPE_NONE;
    /**
     * 公開日がcreated_after後のデータを対象にする。nullの場合は未処理
     */
    public String created_after = null;
}
