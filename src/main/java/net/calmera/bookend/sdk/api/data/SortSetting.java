/*
 * Builds the list of sort options from three parallel string-array resources of the host app,
 * looked up by name at runtime. The entries at each index i, one from each array (column name,
 * sort type code and display-string resource name), are combined into one SortSetting. An entry
 * whose parts don't resolve is skipped, and the rest of the list is still built.
 */
package net.calmera.bookend.sdk.api.data;

import android.content.Context;

import java.util.ArrayList;

/**
 * Sort settings info.
 */
public class SortSetting {
	/**
	 * Defined sort types.
	 * @see SortSetting#sort_type
	 */
	public static enum SortType {
		Asc, Desc,
	}

	/**
	 * Defined sort columns.
	 * @see SortSetting#column
	 */
	public static enum Column {
		Param1, Param2, Param3, Param4, Param5
	}

	/**
	 * Title of sort item.
	 */
	public String display_title;

	/**
	 * Column will be applied sorting.
	 * @see SortSetting.Column
	 */
	public Column column;

	/**
	 * Type of sorting.
	 * @see SortSetting.SortType
	 */
	public SortType sort_type;

	/**
	 * Get sort settings from resource.
	 * @return Sort settings from resource. null if string resources failed to get.
	 */
	public static ArrayList<SortSetting> getFromAppResource(Context appContext) {
		ArrayList<SortSetting> sortSettings = new ArrayList<>();

		// Get resource object.
		final int RES_ID_ARRAY_COLUMN_NAME        = appContext.getResources().getIdentifier("sort_settings_column_name", "array", appContext.getPackageName());
		// getIdentifier returns 0 when the named resource is missing, so any missing array makes
		// the method return null rather than an empty list.
		if(RES_ID_ARRAY_COLUMN_NAME == 0) return null;
		final String[] RES_ARRAY_COLUMN_NAME = appContext.getResources().getStringArray(RES_ID_ARRAY_COLUMN_NAME);
		final int RES_ID_ARRAY_SORT_TYPE          = appContext.getResources().getIdentifier("sort_settings_sort_type", "array", appContext.getPackageName());
		if(RES_ID_ARRAY_SORT_TYPE == 0) return null;
		final String[] RES_ARRAY_SORT_TYPE = appContext.getResources().getStringArray(RES_ID_ARRAY_SORT_TYPE);
		final int RES_ID_ARRAY_DISPLAY_NAME       = appContext.getResources().getIdentifier("sort_settings_display_name", "array", appContext.getPackageName());
		if(RES_ID_ARRAY_DISPLAY_NAME == 0) return null;
		final String[] RES_ARRAY_DISPLAY_NAME = appContext.getResources().getStringArray(RES_ID_ARRAY_DISPLAY_NAME);

		// The loop length comes from the column-name array only, so the sort-type and display-name
		// arrays need at least as many entries, or indexing throws ArrayIndexOutOfBoundsException.
		for (int i = 0, cnt = RES_ARRAY_COLUMN_NAME.length; i < cnt; i++) {
			SortSetting sortSetting = new SortSetting();
			// Column names match case-insensitively, so "PARAM3" maps to Param3; any other name
			// skips the entry.
			if(RES_ARRAY_COLUMN_NAME[i].equalsIgnoreCase("param1") == true) {
				sortSetting.column = SortSetting.Column.Param1;
			} else if(RES_ARRAY_COLUMN_NAME[i].equalsIgnoreCase("param2") == true) {
				sortSetting.column = SortSetting.Column.Param2;
			} else if(RES_ARRAY_COLUMN_NAME[i].equalsIgnoreCase("param3") == true) {
				sortSetting.column = SortSetting.Column.Param3;
			} else if(RES_ARRAY_COLUMN_NAME[i].equalsIgnoreCase("param4") == true) {
				sortSetting.column = SortSetting.Column.Param4;
			} else if(RES_ARRAY_COLUMN_NAME[i].equalsIgnoreCase("param5") == true) {
				sortSetting.column = SortSetting.Column.Param5;
			} else continue;

			// Code "1" means descending and "2" ascending; for example, column "param2" with type
			// "1" sorts Param2 descending, and any other code skips the entry.
			if(RES_ARRAY_SORT_TYPE[i].equalsIgnoreCase("1")) {
				sortSetting.sort_type = SortSetting.SortType.Desc;
			} else if(RES_ARRAY_SORT_TYPE[i].equalsIgnoreCase("2")) {
				sortSetting.sort_type = SortSetting.SortType.Asc;
			} else continue;

			// The display-name entry is the name of a string resource, not the text itself; a name
			// that resolves to no resource skips the entry.
			int stringID = appContext.getResources().getIdentifier(RES_ARRAY_DISPLAY_NAME[i], "string", appContext.getPackageName());
			if(stringID == 0) continue;
			sortSetting.display_title = appContext.getResources().getString(stringID);

			sortSettings.add(sortSetting);
		}
		return sortSettings;
	}
}
