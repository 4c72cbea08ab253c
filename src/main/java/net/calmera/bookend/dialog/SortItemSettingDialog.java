/*
 * Presents a spinner of SortItem labels in an AlertDialog with the current item preselected. When
 * OK is pressed, it converts the spinner position back to a SortItem and passes it to
 * ResultHandler.updated; Cancel closes the dialog without a callback.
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
import net.calmera.bookend.data.SortItem;

public class SortItemSettingDialog {
	public interface ResultHandler {
		public void updated(SortItem sortItem);
	}
		
	public static void show(Activity activity, SortItem sortItem, final
			ResultHandler result) {
		// Final so that the OK listener can read the spinner from this inflated view after the
		// user chooses.
		final View view = activity.getLayoutInflater().inflate(R.layout.sort_item_setting_dialog, null);
		initSortType(activity, view, sortItem);
		AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.filter_sort_item_dialog_title))
			.setView(view)
			.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.updated(getSortItem(view));
				}
			})
			.setNegativeButton(activity.getString(R.string.cancel), null)
			.show();
	}

	private static void initSortType(Activity activity, View view, SortItem item) {
		TextView title = (TextView) view.findViewById(R.id.text_sort_type);
		title.setText(activity.getString(R.string.filter_sort_item_dialog_title));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner mSpinner = (Spinner) view.findViewById(R.id.spinner_sort_type);
		// Labels are added in ALL_ITEMS order so that adapter positions line up with each item's
		// index.
		for (int i = 0; i < SortItem.ALL_ITEMS.length; i++) {
        	adapter.add(activity.getString(SortItem.ALL_ITEMS[i].resourceId));
        }
		
		mSpinner.setAdapter(adapter);
		// Works because index equals position; for example, Author has index 2 and is the third
		// label.
		mSpinner.setSelection(item.index);
	}

	private static SortItem getSortItem(View view) {
		Spinner spinner = (Spinner) view.findViewById(R.id.spinner_sort_type);
		// The position maps straight back through sortItemFromIndex; a position with no matching
		// index throws IllegalArgumentException.
		int index = spinner.getSelectedItemPosition();
		
		return SortItem.sortItemFromIndex(index);
	}
}
