/*
 * Lists the app's messages and marks each one as read when it is opened. onCreate fetches the
 * messages once through Bookend.GetAppMessage (sort_type 1) and copies them into an ArrayAdapter.
 * Each row shows the locale's title, the notice date, an unread badge while view_date is empty and
 * a priority badge when priority is 1. Tapping a row goes through showDetailDialog, which stamps
 * view_date with the current UTC time, reports it with Bookend.EditAppMessage and posts the detail
 * dialog to the main thread. The tapped row is then re-bound so its unread badge disappears.
 */
package net.calmera.bookend.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.MessageInfo;
import net.calmera.bookend.sdk.api.param.EditAppMessageParam;
import net.calmera.bookend.sdk.api.param.GetAppMessageParam;
import net.calmera.bookend.sdk.util.DateUtil;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookend.util.UIUtil;
import net.calmera.bookendlib.Logput;

public class InfoListActivity extends BookendActivity {
	ListView listView;
	InfoListItemAdapter itemAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			Logput.v("------< InfoListActivity:onCreate >------");
			super.onCreate(savedInstanceState);

			setContentView(R.layout.info_list);

			// The list is fetched only here; onResume does not refresh it.
			GetAppMessageParam param = new GetAppMessageParam();
			param.sort_type = 1;
			// The fetch runs inside onCreate. Any exception jumps to the catch below and skips the
			// adapter, the click listener and the status-bar setup.
			List<MessageInfo> messageInfoList = Bookend.GetAppMessage(param);
			itemAdapter = new InfoListItemAdapter(this);
			for (MessageInfo msgInfo : messageInfoList) {
				itemAdapter.add(msgInfo);
			}

			listView = (ListView) findViewById(R.id.info_list_view);
			// A null divider removes the separator lines between rows.
			listView.setDivider(null);
			listView.setAdapter(itemAdapter);

			final FragmentManager fragManager = getSupportFragmentManager();
			final Activity activity = this;
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView listView = (ListView) parent;
					MessageInfo item = (MessageInfo) listView.getItemAtPosition(position);
					Logput.v("click item = " + item);

					showDetailDialog(activity, fragManager, item);
					// Re-binds the tapped row in place, passing it as convertView. Because
					// showDetailDialog has already set view_date, the unread badge is hidden.
					itemAdapter.getView(position, view, null);
				}
			});

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setStatusBar();
		} catch (Throwable th) {
			Logput.e("onCreate", th);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			Logput.v("------< InfoListActivity:onDestroy >------");
			super.onDestroy();
		} catch (Throwable th) {
			Logput.e("onDestroy", th);
		}
	}

	@Override
	protected void onResume() {
		try {
			Logput.v("------< InfoListActivity:onResume >------");
			super.onResume();
		} catch (Throwable th) {
			Logput.e("onResume", th);
		}
	}

	@Override
	protected void onPause() {
		try {
			Logput.v("------< InfoListActivity:onPause >------");
			super.onPause();
		} catch (Throwable th) {
			Logput.e("onPause", th);
		}
	}

	class InfoListItemAdapter extends ArrayAdapter<MessageInfo> {

		public InfoListItemAdapter(Context context) {
			super(context, R.layout.info_list_item);
		}

		/**
		 * Reuses convertView when given and inflates info_list_item otherwise; every field is set
		 * on each call, so a reused row keeps nothing from its previous item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.info_list_item, parent, false);
			} else {
				view = convertView;
			}
			MessageInfo item = getItem(position);

			// タイトル.
			TextView titleTextView = (TextView) view.findViewById(R.id.info_list_item_title);
			// title holds several language variants; Util picks the one for the current locale.
			titleTextView.setText(Util.getLocaleMessageFromMultiLanguageString(item.title));

			// 通知日.
			TextView notice_dateTextView = (TextView) view.findViewById(R.id.info_list_item_notice_date);
			notice_dateTextView.setText(UIUtil.getUIDateString(getContext(), item.notice_date, false));

			// Badge(未読)
			TextView readNoticeDateBadge = (TextView) view.findViewById(R.id.info_list_badge_read);
			// A message counts as unread while its view_date is empty.
			readNoticeDateBadge.setVisibility(StringUtil.isEmpty(item.view_date) ? View.VISIBLE : View.GONE);

			// Badge(優先)
			TextView priorityBadge = (TextView) view.findViewById(R.id.info_list_badge_priority);
			// Only priority 1 shows the priority badge; every other value hides it.
			priorityBadge
					.setVisibility(item.priority == 1 ? View.VISIBLE : View.GONE);

			return view;
		}

	}

	/**
	 * view_date is set on the in-memory MessageInfo before the server call and copied into the
	 * request. The local object therefore counts as read even if EditAppMessage throws; such a
	 * failure is only logged, and the dialog is still shown. edit_type 1 is sent with the message
	 * id and the new view date.
	 */
	public static void showDetailDialog(
			Activity activity, FragmentManager fragmentManager, MessageInfo info) {
		try {
			info.view_date = DateUtil.calendarToString(DateUtil.getNowUTC());

			EditAppMessageParam editAppMessageParam = new EditAppMessageParam();
			editAppMessageParam.edit_type = 1;
			editAppMessageParam.message_id = info.message_id;
			editAppMessageParam.view_date = info.view_date;
			Bookend.EditAppMessage(editAppMessageParam);
		} catch (BookendException be) {
			Logput.e("Bookend.EditAppMessage", be);
		}

		final viewDialogFragment dialog = viewDialogFragment
				.newInstance(info);
		// FragmentManagerが破棄された場合にはダイアログ表示を行わない
		final FragmentManager fm = fragmentManager;

		// Shows the dialog from a task posted to the main looper. The FragmentManager is checked
		// when the task runs, not when it is posted, so a manager destroyed in between gets no
		// dialog.
		Handler handler = new Handler(activity.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				if (!fm.isDestroyed()) {
					dialog.show(fm, "Message");
				}
			}
		});
	}

	/**
	 * Sizes the statusbarbackground placeholder to MainActivity.mStatusbarHeight, as the other
	 * activities here do.
	 */
	private void setStatusBar() {
		View v = findViewById(R.id.statusbarbackground);
		ViewGroup.MarginLayoutParams statusParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		statusParams.height = MainActivity.mStatusbarHeight;
		v.setLayoutParams(statusParams);
	}
}
