/*
 * Offers ascending or descending order in an AlertDialog spinner, reusing the sort item layout
 * under a different title. OK reports the chosen SortOrder through ResultHandler.updated, and
 * Cancel reports nothing.
 */
package net.calmera.bookend.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import net.calmera.bookend.R;
import net.calmera.bookend.data.SortOrder;

/**
 * sort order dialog
 */
public class SortOrderSettingDialog {
	public interface ResultHandler {
		public void updated(SortOrder sortOrder);
	}
	
	public static void show(Activity activity, SortOrder order, final ResultHandler result) {
		// Kept final because the OK listener later reads the spinner out of this inflated view.
		final View view = activity.getLayoutInflater().inflate(R.layout.sort_item_setting_dialog, null);
		initSortType(activity, view, order);
		AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.filter_sort_order_dialog_title))
			.setView(view)
			.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.updated(getSortOrder(view));
				}
			})
			.setNegativeButton(activity.getString(R.string.cancel), null)
			.show();
	}
	
	private static void initSortType(Activity activity, View view, SortOrder order) {
		TextView title = (TextView) view.findViewById(R.id.text_sort_type);
		// Overwrites the header text in the shared layout so that it names sort order instead of
		// sort item.
		title.setText(activity.getString(R.string.filter_sort_order_dialog_title));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner mSpinner = (Spinner) view.findViewById(R.id.spinner_sort_type);
		// Entries follow ALL_ITEMS order, so position 0 is Ascending and position 1 is Descending.
		for (int i = 0; i < SortOrder.ALL_ITEMS.length; i++) {
        	adapter.add(activity.getString(SortOrder.ALL_ITEMS[i].recourcdId));
        }
		
		mSpinner.setAdapter(adapter);
		// Preselects the current order by using its index as the spinner position.
		mSpinner.setSelection(order.index);
	}
	
	private static SortOrder getSortOrder(View view) {
		Spinner spinner = (Spinner) view.findViewById(R.id.spinner_sort_type);
		// If the spinner reports no selection (-1), sortOrderFromIndex throws
		// IllegalArgumentException.
		int index = spinner.getSelectedItemPosition();
		
		return SortOrder.sortOrderFromIndex(index);
	}
}
