/*
 * Shows a title-less prompt with a caller-supplied plain-text message. OK passes the stored URL to
 * Util.openURL, and the negative button only closes the dialog. The back key cannot dismiss it.
 * Creation and display are posted to the main looper, so show() returns before the dialog is
 * visible.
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
import net.calmera.bookend.sdk.util.Util;

//-----------------------------------------------------------------------------
/**
 * Webサイトへ誘導するダイアログ.
 *
 */
public class NavigateWebSiteDialog {

	//---------------------------------------------------------------------------
	// メンバ変数
	//---------------------------------------------------------------------------
	/** アクティビティ. */
	private Activity mActivity;
	/** アイコンID. */
	private int mIconID;
	/* ナビゲートするURL. */
	private String mNavigateURL;
	/** ナビゲートするメッセージ. */
	private String mNavigateMessage;

	public NavigateWebSiteDialog(Activity activity, int iconID, String navigateURL, String navigateMessage) {
		mActivity = activity;
		mIconID = iconID;
		mNavigateURL = navigateURL;
		mNavigateMessage = navigateMessage;
	}

	//---------------------------------------------------------------------------
	/**
	 * ダイアログを出す.
	 */
	public void show() {

		final View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.be_alert, null);

		//メッセージ
		final TextView message = (TextView) dialogView.findViewById(R.id.alert_message);
		// Set as plain text, not HTML, so any markup in the message appears literally.
		message.setText(mNavigateMessage);

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
		alertDialogBuilder.setIcon(mIconID);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setView(dialogView);
		alertDialogBuilder.setPositiveButton(mActivity.getString(R.string.be_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Util.openURL(mActivity, mNavigateURL);
			}
		});
		// The empty listener makes this a plain close; no result is reported anywhere.
		alertDialogBuilder.setNegativeButton(mActivity.getString(R.string.be_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		//--- メインスレッドに処理を依頼
		Handler handler = new Handler(mActivity.getMainLooper());
		// Inflation and builder setup above run on the calling thread; only creating and showing
		// the dialog is posted.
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
