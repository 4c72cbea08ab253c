package net.calmera.bookend.sdk.api.param;

import java.util.List;

/**
 * ※本棚に登録されたコンテンツ一覧を取得する
 */
public class GetContentsParam {
    /**
     * Codes come in pairs from 1 to 16: descending codes are odd, ascending even.
     */
    public static final int SORT_TYPE_DOWNLOAD_DATE_DESCENDANT = (1); // ダウンロード日(日付が新しい順)
    public static final int SORT_TYPE_DOWNLOAD_DATE_ASCENDANT = (2);  // ダウンロード日(日付が古い順)
    public static final int SORT_TYPE_TITLE_DESCENDANT = (3);  // タイトル
    public static final int SORT_TYPE_TITLE_ASCENDANT = (4);  // タイトル
    public static final int SORT_TYPE_AUTHOR_DESCENDANT = (5);  // 著者
    public static final int SORT_TYPE_AUTHOR_ASCENDANT = (6);  // 著者

    public static final int SORT_TYPE_PARAM1_DESCENDANT = (7);  // パラメータ1
    public static final int SORT_TYPE_PARAM1_ASCENDANT = (8);  // パラメータ1

    public static final int SORT_TYPE_PARAM2_DESCENDANT = (9);  // パラメータ2
    public static final int SORT_TYPE_PARAM2_ASCENDANT = (10);  // パラメータ2

    public static final int SORT_TYPE_PARAM3_DESCENDANT = (11);  // パラメータ3
    public static final int SORT_TYPE_PARAM3_ASCENDANT = (12);  // パラメータ3

    public static final int SORT_TYPE_PARAM4_DESCENDANT = (13);  // パラメータ4
    public static final int SORT_TYPE_PARAM4_ASCENDANT = (14);  // パラメータ4

    public static final int SORT_TYPE_PARAM5_DESCENDANT = (15);  // パラメータ5
    public static final int SORT_TYPE_PARAM5_ASCENDANT = (16);  // パラメータ5


    public static final int SORT_TYPE_MIN = SORT_TYPE_DOWNLOAD_DATE_DESCENDANT;
    public static final int SORT_TYPE_MAX = SORT_TYPE_PARAM5_ASCENDANT;

    /**
     * FILTER_TYPE_NONE (0) is also the field default, so no filter applies unless one is set.
     */
    public static final int FILTER_TYPE_NONE = (0);
    public static final int FILTER_TYPE_DOWNLOADED_ONLY = (1); // ダウンロード済みのみを取得
    public static final int FILTER_TYPE_NOT_DOWNLOADED_ONLY = (2); // 未ダウンロードのみを取得
    public static final int FILTER_TYPE_MIN = FILTER_TYPE_NONE;
    public static final int FILTER_TYPE_MAX = FILTER_TYPE_NOT_DOWNLOADED_ONLY;

    /**
     * sort_type starts at 0, which no SORT_TYPE constant uses, so set it explicitly; label_ids
     * starts null.
     */
    public int version = 1;
    /**
     * index and size default to 0; e.g. index 20 with size 10 asks for entries 21 to 30.
     */
    public int index; // 先頭からの取得開始位置
    public int size;  // 取得サイズ
    /**
     * 以下の要素から一つ選択する。
     *
     * @see #SORT_TYPE_DOWNLOAD_DATE_DESCENDANT
     * @see #SORT_TYPE_DOWNLOAD_DATE_ASCENDANT
     * @see #SORT_TYPE_TITLE_DESCENDANT
     * @see #SORT_TYPE_TITLE_ASCENDANT
     * @see #SORT_TYPE_AUTHOR_DESCENDANT
     * @see #SORT_TYPE_AUTHOR_ASCENDANT
     * @see #SORT_TYPE_PARAM1_DESCENDANT
     * @see #SORT_TYPE_PARAM1_ASCENDANT
     * @see #SORT_TYPE_PARAM2_DESCENDANT
     * @see #SORT_TYPE_PARAM2_ASCENDANT
     * @see #SORT_TYPE_PARAM3_DESCENDANT
     * @see #SORT_TYPE_PARAM3_ASCENDANT
     * @see #SORT_TYPE_PARAM4_DESCENDANT
     * @see #SORT_TYPE_PARAM4_ASCENDANT
     * @see #SORT_TYPE_PARAM5_DESCENDANT
     * @see #SORT_TYPE_PARAM5_ASCENDANT
     */
    public int sort_type; // ソートの種別
    /**
     * 以下の要素から一つ選択する。
     *
     * @see #FILTER_TYPE_NONE
     * @see #FILTER_TYPE_DOWNLOADED_ONLY
     * @see #FILTER_TYPE_NOT_DOWNLOADED_ONLY
     */
    public int filter_type; // フィルターの種別
    /**
     * フィルター結果にAND条件でマッチする場合のみ、取得対象とする。
     */
    public List<String> label_ids;

}
