/*
 * Asks a yes/no question with caller-supplied title, message and button labels, and stores the
 * answer as the reading-log preference: yes writes true, no writes false. Preferences comes from
 * the application context held by AppSetting, not from the activity. The dialog is built on the
 * calling thread but created and shown through the main looper.
 */
package net.calmera.bookend.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.prefs.Preferences;

public class NotifyReadingLogDialog {

	/** アクティビティ. */
	private Activity mActivity;
	/** アイコンID. */
	private int mIconID;

	/** タイトル */
	private String mTitle;
	/** メッセージ */
	private String mMessage;
	/** はい文言 */
	private String mYesButton;
	/** いいえ文言 */
	private String mNoButton;

	public NotifyReadingLogDialog(Activity activity, int iconID,
			String title, String message, String yesbtn, String nobtn) {

		mActivity = activity;
		mIconID = iconID;
		mTitle = title;
		mMessage = message;
		mYesButton = yesbtn;
		mNoButton = nobtn;
	}

	public void show() {

		// Fetched once before the listeners are built, so both button callbacks share this final
		// reference.
		final Preferences pref = Preferences.getInstance(AppSetting.getInstance().app_context);
        final View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.be_alert, null);

		//メッセージ
		final TextView message = (TextView) dialogView.findViewById(R.id.alert_message);
		message.setText(mMessage);

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
		alertDialogBuilder.setIcon(mIconID);
		alertDialogBuilder.setTitle(mTitle);
		// Since back and outside touches cannot dismiss it, the preference is written only when
		// one of the two buttons is pressed.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setView(dialogView);
		alertDialogBuilder.setPositiveButton(mYesButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pref.setReadingLog(true);
			}
		});
		alertDialogBuilder.setNegativeButton(mNoButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pref.setReadingLog(false);
			}
		});

		//--- メインスレッドに処理を依頼
		Handler handler = new Handler(mActivity.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = alertDialogBuilder.create();
				dialog.show();
			}
		});

		return;
	}
}
