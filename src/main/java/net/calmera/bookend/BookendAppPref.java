package net.calmera.bookend;

import android.content.Context;
import android.content.SharedPreferences;

import net.calmera.bookend.data.FilterItem;
import net.calmera.bookend.data.SortItem;
import net.calmera.bookend.data.SortOrder;

/**
 * アプリ側で永続化する設定 (本棚のソート項目・ソート順・フィルタ、認証メールアドレス)
 * Enums are stored by their key and read back through the *FromKey lookups. Nothing stored yet
 * gives PurchaseDate / Descending / All, so the getters never return null.
 */
public class BookendAppPref {
	/**
	 * Preference file of this class. It is not "Settings", which also holds the environment
	 * selection, so Util.destroyAppData can clear this file alone.
	 */
	private static final String PREF_NAME = "BookendAppPref";

	private static final String KEY_SORT_ITEM = "GrajapaSortItem";
	private static final String KEY_SORT_ORDER = "GrajapaSortOrder";
	private static final String KEY_FILTER_ITEM = "GrajapaFilterItem";
	private static final String KEY_AUTHORIZED_EMAIL = "AuthorizedEmail";

	private SharedPreferences mPref;

	private BookendAppPref(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A new wrapper over the same preference file on every call, so it always follows the given
	 * context's application.
	 */
	public static BookendAppPref getInstance(Context context) {
		return new BookendAppPref(context.getApplicationContext());
	}

	public SortItem getGrajapaSortItem() {
		return SortItem.sortItemFromKey(mPref.getString(KEY_SORT_ITEM, SortItem.PurchaseDate.key));
	}

	public void setGrajapaSortItem(SortItem sortItem) {
		mPref.edit().putString(KEY_SORT_ITEM, sortItem.key).commit();
	}

	public SortOrder getGrajapaSortOrder() {
		return SortOrder.sortOrderFromKey(mPref.getString(KEY_SORT_ORDER, SortOrder.Descending.key));
	}

	public void setGrajapaSortOrder(SortOrder sortOrder) {
		mPref.edit().putString(KEY_SORT_ORDER, sortOrder.key).commit();
	}

	public FilterItem getGrajapaFilterItem() {
		return FilterItem.filterItemFromKey(mPref.getString(KEY_FILTER_ITEM, FilterItem.All.key));
	}

	public void setGrajapaFilterItem(FilterItem filterItem) {
		mPref.edit().putString(KEY_FILTER_ITEM, filterItem.key).commit();
	}

	/**
	 * null when none is stored.
	 */
	public String getAuthorizedEmail() {
		return mPref.getString(KEY_AUTHORIZED_EMAIL, null);
	}

	public void setAuthorizedEmail(String email) {
		mPref.edit().putString(KEY_AUTHORIZED_EMAIL, email).commit();
	}

	/**
	 * 保存した値をすべて消す (Util.destroyAppData)
	 */
	public void clear() {
		mPref.edit().clear().commit();
	}
}
