/*
 * Request data for fetching labels, sorted by name in descending or ascending order.
 */
package net.calmera.bookend.sdk.api.param;

public class GetLabelsParam {
    public static final int SORT_TYPE_NAME_DESCENDANT = (1); // 名称(降順)
    public static final int SORT_TYPE_NAME_ASCENDANT = (2);  // 名称(昇順)

    /**
     * MIN and MAX bound the valid sort_type values to 1 through 2.
     */
    public static final int SORT_TYPE_MIN = SORT_TYPE_NAME_DESCENDANT;
    public static final int SORT_TYPE_MAX = SORT_TYPE_NAME_ASCENDANT;

    public int version = 1;

    /**
     * @see #SORT_TYPE_NAME_DESCENDANT
     * @see #SORT_TYPE_NAME_ASCENDANT
     */
    public int sort_type;

}
