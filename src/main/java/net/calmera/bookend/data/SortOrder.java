/*
 * Enumerates ascending and descending sort order, each with an index, a key and a label resource
 * id; both lookups scan ALL_ITEMS and throw IllegalArgumentException when nothing matches.
 */
package net.calmera.bookend.data;

import net.calmera.bookend.R;

/**
 * sort order
 */
public enum SortOrder {
	Ascending(0, "asc", R.string.filter_sort_order_asc),
	Descending(1, "desc", R.string.filter_sort_order_desc);

	/**
	 * Kept in index order because SortOrderSettingDialog treats positions in this array as
	 * indexes, so spinner position 1 yields Descending.
	 */
	public static SortOrder[] ALL_ITEMS = {
		SortOrder.Ascending,
		SortOrder.Descending
	};
	
	public int index;
	public String key;
	public int recourcdId;
	
	SortOrder(int index, String key, int recourcdId) {
		this.index = index;
		this.key = key;
		this.recourcdId = recourcdId;
	}
	
	public static SortOrder sortOrderFromIndex(int index) {
        for (int i = 0; i < ALL_ITEMS.length; i++) {
            if (ALL_ITEMS[i].index == index)  {
            	return ALL_ITEMS[i];
            }
        }
        
        throw new IllegalArgumentException("invalid index: " + index);
    }
	
	public static SortOrder sortOrderFromKey(String key) {
        for (int i = 0; i < ALL_ITEMS.length; i++) {
            // A null key fails with NullPointerException inside compareTo.
            if (ALL_ITEMS[i].key.compareTo(key) == 0)  {
            	return ALL_ITEMS[i];
            }
        }
        
        throw new IllegalArgumentException("invalid key: " + key);
    }
}
