/*
 * Enumerates the content filters, each with a numeric index, a string key and a label resource id.
 * The static lookups scan ALL_ITEMS linearly to turn a stored index or key back into a constant,
 * and getLabelName gives the label strings for one category.
 */
package net.calmera.bookend.data;

import net.calmera.bookend.R;

/**
 * filter list
 */
public enum FilterItem {
	All(0, "all", R.string.filter_filter_all),
	Pictures(1, "pictures", R.string.filter_filter_pictures),
	ShupureEBooks(2, "shupure_ebooks", R.string.filter_filter_shupure_ebook),
	Comic(3, "comic", R.string.filter_filter_comic),
	BooksAndMooks(4, "books_and_mooks", R.string.filter_filter_book_mook),
	;

	/**
	 * Listed in index order, so each item's index equals its position in this array.
	 */
	public static FilterItem[] ALL_ITEMS = {
		FilterItem.All,
		FilterItem.Pictures,
		FilterItem.ShupureEBooks,
		FilterItem.Comic,
		FilterItem.BooksAndMooks
	};
	
	public int index;
	public String key;
	public int resourceId;
	
	FilterItem(int index, String key, int resourceId) {
		this.index = index;
		this.key = key;
		this.resourceId = resourceId;
	}

    public static FilterItem filterItemFromIndex(int index) {
		for (int i = 0; i < ALL_ITEMS.length; i++) {
			if (ALL_ITEMS[i].index == index) {
				return ALL_ITEMS[i];
			}
		}
		
		throw new IllegalArgumentException("invalid index: " + index);
    }
	
    public static FilterItem filterItemFromKey(String key) {
		for (int i = 0; i < ALL_ITEMS.length; i++) {
			if (ALL_ITEMS[i].key.compareTo(key) == 0) {
				return ALL_ITEMS[i];
			}
		}
		
		// An unknown key falls back to All instead of throwing, unlike filterItemFromIndex.
		return All;
    }
	
    public String[] getLabelName() {
    	String[] labelName = null;
    	
    	switch(this){
	    	case Pictures:
	    		labelName = new String[]{"写真集"};
	    		break;
	    	case ShupureEBooks:
	    		labelName = new String[]{"週プレ", "週プレデジタル版"};
	    		break;
	    	case Comic:
	    		labelName = new String[]{"コミック"};
	    		break;
	    	case BooksAndMooks:
	    		labelName = new String[]{"書籍・ムック"};
	    		break;
    	}
    	
    	// Stays null for All, which has no case in the switch.
    	return labelName;
    }
}
