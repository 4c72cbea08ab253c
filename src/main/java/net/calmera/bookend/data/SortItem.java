/*
 * Enumerates the sort fields, each with an index, a key and a label resource id; both static
 * lookups scan ALL_ITEMS and throw IllegalArgumentException when nothing matches.
 */
package net.calmera.bookend.data;

import net.calmera.bookend.R;

/**
 * sort item
 */
public enum SortItem {
	PurchaseDate(0, "purchase_date", R.string.filter_sort_item_buy_date),
	Title(1, "title", R.string.filter_sort_item_title),
	Author(2, "author", R.string.filter_sort_item_author),
	Param1(3, "release_date", R.string.filter_sort_item_param1);

	/**
	 * Each item's index must equal its position here, because SortItemSettingDialog fills its
	 * spinner in this order and maps the chosen position back through sortItemFromIndex.
	 */
	public static SortItem[] ALL_ITEMS = {
		SortItem.PurchaseDate,
		SortItem.Title,
		SortItem.Author,
		SortItem.Param1
	};
	
	public int index;
	public String key;
	public int resourceId;

	SortItem(int index, String key, int recourceId) {
		this.index = index;
		this.key = key;
		this.resourceId = recourceId;
	}

    public static SortItem sortItemFromKey(String key) {
        for (int i = 0; i < ALL_ITEMS.length; i++) {
            // A null key fails with NullPointerException inside compareTo.
            if (ALL_ITEMS[i].key.compareTo(key) == 0) {
                return ALL_ITEMS[i];
            }
        }

        throw new IllegalArgumentException("invalid key: " + key);
    }

	public static SortItem sortItemFromIndex(int index) {
        for (int i = 0; i < ALL_ITEMS.length; i++) {
            if (ALL_ITEMS[i].index == index) {
            	return ALL_ITEMS[i];
            }
        }
        
        throw new IllegalArgumentException("invalid index: " + index);
    }
}
