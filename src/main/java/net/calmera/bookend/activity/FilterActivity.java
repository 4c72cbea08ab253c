/*
 * Lets the user edit three list settings (sort item, sort order and filter item) and writes them
 * back to BookendAppPref only when Completed is tapped. onCreate loads the stored values into the
 * three fields, which act as working copies. The sort-item dialog, the segmented
 * ascending/descending switch and the filter checkbox rows all change only those fields and the
 * on-screen state. Completed compares the fields with the stored values, sets a result code, saves
 * and finishes. Cancel finishes without saving or setting a result.
 */
package net.calmera.bookend.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.calmera.bookend.BookendAppPref;
import net.calmera.bookend.R;
import net.calmera.bookend.data.FilterItem;
import net.calmera.bookend.data.SortItem;
import net.calmera.bookend.data.SortOrder;
import net.calmera.bookend.dialog.SortItemSettingDialog;
import net.calmera.bookend.view.SegmentedGroup;
import net.calmera.bookendlib.Logput;

public class FilterActivity extends BookendActivity {
	/**
	 * Result codes passed to setResult by the Completed handler, so the caller can tell whether
	 * any of the three settings differs from what was stored.
	 */
	public static final int RESULT_CODE_SETTINGS_CHANGED = 1;
	public static final int RESULT_CODE_SETTINGS_NOT_CHANGED = 2;

	Activity mActivity;
	TextView mFilterCancelTextView;
	TextView mFilterCompletedTextView;

	RelativeLayout mSortItemRelativeLayout;
	TextView mFilterSortItemValueTextView;

	RelativeLayout mSortOrderRelativeLayout;
	TextView mFilterSortOrderValueTextView;

	/**
	 * The position of each view in this list is the filter index handed to
	 * FilterItem.filterItemFromIndex and compared with mFilterItem.index, so the order of the adds
	 * below must match those indices.
	 */
	ArrayList<CheckedTextView> mFilterItemCheckedTextView = new ArrayList<CheckedTextView>();

	SegmentedGroup sortSegmentSwitch;

	/**
	 * Working copies of the settings; nothing is persisted until saveSetting runs.
	 */
	SortItem mSortItem;
	SortOrder mSortOrder;
	FilterItem mFilterItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.filter_activity);
			mActivity = this;
			mFilterCancelTextView = (TextView) findViewById(R.id.filter_cancel);
			mFilterCompletedTextView = (TextView) findViewById(R.id.filter_completed);
			mSortItemRelativeLayout = (RelativeLayout) findViewById(R.id.filter_sort_item_layout);
			mFilterSortItemValueTextView = (TextView) findViewById(R.id.filter_sort_item_value);
			mFilterItemCheckedTextView.add((CheckedTextView) findViewById(R.id.filter_filter_all));
			mFilterItemCheckedTextView.add((CheckedTextView) findViewById(R.id.filter_filter_pictures));
			mFilterItemCheckedTextView
					.add((CheckedTextView) findViewById(R.id.filter_filter_shupure_ebook));
			mFilterItemCheckedTextView.add((CheckedTextView) findViewById(R.id.filter_filter_comic));
			mFilterItemCheckedTextView
					.add((CheckedTextView) findViewById(R.id.filter_filter_book_mook));
			sortSegmentSwitch = (SegmentedGroup) findViewById(R.id.sortSegmentSwitch);

			// loadSetting must come before setText, which reads mSortItem.resourceId and
			// mFilterItem.index. The listeners are registered before the segment switch is checked
			// below.
			loadSetting();
			setEventHandler();
			setText();
			setStatusBar();

			// The checked-change listener is already registered, so this check call also runs it
			// and reassigns mSortOrder from the button it selects. Any value other than Ascending
			// selects the descending button.
			if (mSortOrder == SortOrder.Ascending) {
				sortSegmentSwitch.check(R.id.sortAscSelButton);
			} else {
				sortSegmentSwitch.check(R.id.sortDescSelButton);
			}
		} catch (Throwable th) {
			Logput.e("onCreate", th);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
		} catch (Throwable th) {
			Logput.e("onResume", th);
		}
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
		} catch (Throwable th) {
			Logput.e("onPause", th);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
		} catch (Throwable th) {
			Logput.e("onPause", th);
		}
	}

	/**
	 * Below API 21 the translucent-status flag is set; from API 21 it is cleared and the status
	 * bar is made transparent instead. In both cases the layout flags let content draw under the
	 * status bar. The statusbarbackground view is then sized to MainActivity.mStatusbarHeight so
	 * the real content starts below it. Its layout params must be MarginLayoutParams, or the cast
	 * throws.
	 */
	private void setStatusBar() {
		if (Build.VERSION.SDK_INT < 21) {
			setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
		}
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		if (Build.VERSION.SDK_INT >= 21) {
			setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}

		View v = findViewById(R.id.statusbarbackground);
		ViewGroup.MarginLayoutParams statusParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		statusParams.height = MainActivity.mStatusbarHeight;
		v.setLayoutParams(statusParams);
	}

	/**
	 * Sets or clears only the given bits in the window's flags and leaves the others untouched.
	 * For example, with flags 0b0110, bits 0b0100 and on false, the result is 0b0010.
	 */
	public static void setWindowFlag(Activity activity, final int bits, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * The top of the window's visible display frame is the height taken by the status bar above
	 * it.
	 */
	private static int getStatusBarHeight(Activity activity) {
		Rect rectangle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		return rectangle.top;
	}

	private void loadSetting() {
		BookendAppPref pref = BookendAppPref.getInstance(this);

		mSortItem = pref.getGrajapaSortItem();
		mSortOrder = pref.getGrajapaSortOrder();
		mFilterItem = pref.getGrajapaFilterItem();
	}

	private void saveSetting() {
		BookendAppPref pref = BookendAppPref.getInstance(this);

		pref.setGrajapaSortItem(mSortItem);
		pref.setGrajapaSortOrder(mSortOrder);
		pref.setGrajapaFilterItem(mFilterItem);
	}

	/**
	 * Re-reads the stored values and compares each with its working copy by identity (!=). It
	 * returns true at the first difference, so it must run before saveSetting overwrites the
	 * stored values.
	 */
	private boolean isSettingChanged() {
		BookendAppPref pref = BookendAppPref.getInstance(this);
		SortItem sortItem = pref.getGrajapaSortItem();
		if (sortItem != mSortItem) return true;
		SortOrder sortOrder = pref.getGrajapaSortOrder();
		if (sortOrder != mSortOrder) return true;
		FilterItem filterItem = pref.getGrajapaFilterItem();
		if (filterItem != mFilterItem) return true;

		return false;
	}

	private void setEventHandler() {

		mFilterCancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mFilterCompletedTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The result must be decided before saveSetting below, after which the stored and
				// working values always match.
				if (isSettingChanged())
					setResult(RESULT_CODE_SETTINGS_CHANGED);
				else
					setResult(RESULT_CODE_SETTINGS_NOT_CHANGED);

				saveSetting();
				finish();
			}
		});

		mSortItemRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog's callback only updates the working copy and its label. The choice is
				// saved only if Completed is tapped later.
				SortItemSettingDialog.show(mActivity, mSortItem, new SortItemSettingDialog.ResultHandler() {
					@Override
					public void updated(SortItem sortItem) {
						mSortItem = sortItem;
						setText();
					}
				});
			}
		});
		sortSegmentSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves mSortOrder as it was.
				if (checkedId == R.id.sortAscSelButton) {
					mSortOrder = SortOrder.Ascending;
				} else if (checkedId == R.id.sortDescSelButton) {
					mSortOrder = SortOrder.Descending;
				}
			}
		});

		// Each row's listener captures its list position as the filter index.
		for (int nIdx = 0; nIdx < mFilterItemCheckedTextView.size(); nIdx++) {
			mFilterItemCheckedTextView.get(nIdx).setOnClickListener(
					new FilterItemOnClickListener(nIdx));
		}

	}

	private void setText() {
		// mSortItem.resourceId is used as a string resource id for the label, and
		// mFilterItem.index picks which row shows as checked.
		mFilterSortItemValueTextView.setText(getString(mSortItem.resourceId));
		checkFilterItem(mFilterItem.index);
	}

	private class FilterItemOnClickListener implements View.OnClickListener {

		private int index;

		FilterItemOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Updates the checkmarks first, then maps the same position to the FilterItem kept as
			// the working value.
			checkFilterItem(this.index);
			mFilterItem = FilterItem.filterItemFromIndex(this.index);
		}
	}

	/**
	 * Makes the rows act as a single choice: only the row at index is checked and every other row
	 * is cleared. For example, index 2 checks the third row added in onCreate. An index outside
	 * 0..size-1 leaves all rows unchecked.
	 */
	private void checkFilterItem(int index) {
		for (int nIdx = 0; nIdx < mFilterItemCheckedTextView.size(); nIdx++) {
			if (nIdx == index) {
				mFilterItemCheckedTextView.get(nIdx).setChecked(true);
			} else {
				mFilterItemCheckedTextView.get(nIdx).setChecked(false);
			}
		}
	}

}
