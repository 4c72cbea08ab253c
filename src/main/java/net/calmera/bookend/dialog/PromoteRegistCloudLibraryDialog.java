/*
 * Shows a non-cancelable alert whose title and message come from CustomAppUtil. The alert is built
 * once and reused on later show calls, and its OK button opens the cloud library through
 * MainActivity.
 */
package net.calmera.bookend.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import net.calmera.bookend.R;
import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.util.CustomAppUtil;

/**
 * クラウドライブラリ登録促進ダイアログ
 */
public class PromoteRegistCloudLibraryDialog {
	private MainActivity mActivity;
	private Dialog mDialog;

	public PromoteRegistCloudLibraryDialog(MainActivity activity) {
		mActivity = activity;
	}

	public void show() {
		// A dialog built earlier is shown again as is, so the title and message are not read
		// again.
		if (null != mDialog) {
			mDialog.show();
			return;
		}

		String title = CustomAppUtil.getSuggestRegisteringCloudLibraryTitle(mActivity);
		String msg = CustomAppUtil.getSuggestRegisteringCloudLibraryMsg(mActivity);

		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setCancelable(false);

		dialog.setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mActivity.openCloudLibrary(mActivity);
			}
		});

		mDialog = dialog.show();
	}

	public void dismiss() {
		// Does nothing if show was never called.
		if (null != mDialog) {
			mDialog.dismiss();
		}
	}
}
