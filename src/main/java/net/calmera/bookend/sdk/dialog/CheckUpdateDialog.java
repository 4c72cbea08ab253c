/*
 * Shows an update prompt announcing a newer version, with an optional reference link, and reports
 * the user's reaction through ResultListener. The constructor only stores values. show() builds an
 * HTML message with getVerUpDialogMes, inflates the be_alert layout and wires both buttons and the
 * message text to the listener. It then posts creation and display to the main looper.
 */
package net.calmera.bookend.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.util.StringUtil;

//-----------------------------------------------------------------------------
/**
 * アップデート確認ダイアログ.
 *
 */
public class CheckUpdateDialog {

	//---------------------------------------------------------------------------
	/**
	 * 結果を受け取るリスナー.
	 */
	public interface ResultListener {

		//-----------------------------------------------------------------------
		/**
		 * 結果.
		 */
		public enum Type {
			OK, CANCEL, CLICK_LINK
		}

		//-----------------------------------------------------------------------
		/**
		 * 結果の受け取り.
		 * @param dialog ダイアログ
		 * @param type 結果タイプ
		 */
		public void onResult(CheckUpdateDialog dialog, Type type);
	}


	//---------------------------------------------------------------------------
	// メンバ変数
	//---------------------------------------------------------------------------
	/** アクティビティ. */
	private Activity mActivity;
	public Activity getActivity() {
		return mActivity;
	}

	/** アイコンID. */
	private int mIconID;
	/** カレントバージョン. */
	private String mCurrentVersion;
	/** 次格納バージョン. */
	private String mNewVersion;
	/** ダウンロードURL. */
	private String mDownloadURL;
	/**
	 * The dialog never opens this URL itself; a listener that receives OK can read it through the
	 * dialog argument it is handed.
	 */
	public String getDownloadURL() {
		return mDownloadURL;
	}
	/** 参考URL. */
	private String mReferURL;
	/** 強制アップデート判定. */
	private boolean mForceUpdate;
	/** 結果受け取り. */
	private ResultListener mResultListener;

	//---------------------------------------------------------------------------
	/**
	 * コンストラクタ.
	 * @param activity アクティビティ
	 * @param iconID アイコンID
	 * @param currentVersion カレントバージョン
	 * @param newVersion 次格納バージョン
	 * @param downloadURL ダウンロードURL
	 * @param referURL 参考URL
	 * @param forceUpdate 強制アップデート判定
	 * @param resultListener 結果受け取り
	 */
	public CheckUpdateDialog(Activity activity, int iconID, String currentVersion,
			String newVersion, String downloadURL, String referURL, boolean forceUpdate,
			CheckUpdateDialog.ResultListener resultListener) {
		this.mActivity = activity;
		this.mIconID = iconID;
		this.mCurrentVersion = currentVersion;
		this.mNewVersion = newVersion;
		this.mDownloadURL = downloadURL;
		this.mReferURL = referURL;
		this.mForceUpdate = forceUpdate;
		this.mResultListener = resultListener;
	}

	//---------------------------------------------------------------------------
	/**
	 * ダイアログを出す.
	 */
	public void show() {

		String title = mActivity.getString(R.string.be_ver_dialog_title);
		String msg = getVerUpDialogMes(mActivity, mNewVersion, mCurrentVersion, mReferURL);
		String ok = mActivity.getString(R.string.be_download);
		String cancel = mActivity.getString(R.string.be_after);

		// Force mode adds a warning line after a break and swaps the negative label from be_after
		// to be_cancel; both buttons still only report to the listener.
		if (mForceUpdate) {
			msg = msg + "<br>" + mActivity.getString(R.string.be_ver_force_message);
			cancel = mActivity.getString(R.string.be_cancel);
		}

		// Inside the anonymous listeners below, this would mean the listener object, so the dialog
		// is captured here to pass to onResult.
		final CheckUpdateDialog dialog = this;

        final View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.be_alert, null);

        //メッセージ
        final TextView message = (TextView) dialogView.findViewById(R.id.alert_message);
        // The text is parsed as HTML, so the br tags become line breaks and the anchor for the
        // reference URL becomes a link span.
        message.setText(Html.fromHtml(msg));
        // The LinkMovementMethod makes that span respond to taps; the override reports CLICK_LINK
        // for every touch event on the text, before default link handling, so one tap can yield
        // several callbacks.
        message.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                mResultListener.onResult(dialog, ResultListener.Type.CLICK_LINK);
                return super.onTouchEvent(widget, buffer, event);
            }
        });

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setIcon(mIconID);
		// Back key and outside touches do not close it, so within the dialog only the two buttons
		// dismiss it.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setView(dialogView);
		alertDialogBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				mResultListener.onResult(dialog, ResultListener.Type.OK);
			}
		});
		alertDialogBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				mResultListener.onResult(dialog, ResultListener.Type.CANCEL);
			}
		});

		//--- メインスレッドに処理を依頼
		Handler handler = new Handler(mActivity.getMainLooper());
		// Only create() and show() are deferred to the main thread; everything above runs on the
		// calling thread, and show() returns before the dialog appears.
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = alertDialogBuilder.create();
				dialog.show();
			}
		});

		return;
	}

	//---------------------------------------------------------------------------
	/**
	 * アップデート確認ダイアログのメッセージ.
	 * @param context コンテキスト
	 * @param newVer 次格納バージョン
	 * @param oldVer カレントバージョン
	 * @param url 参考URL
	 * @return メッセージ
	 */
	private static String getVerUpDialogMes(Context context, String newVer, String oldVer, String url) {

		//--- 文言作成
		String dilogMes = "";

		// 本文
		dilogMes = dilogMes + ">> ";
		// Example: newVer "2.0" and oldVer "1.5" with an empty url give ">> " + be_new_ver + "
		// 2.0<br>(" + be_now_ver + " 1.5)".
		dilogMes = dilogMes + context.getString(R.string.be_new_ver) + " " + newVer;
		dilogMes = dilogMes + "<br>";
		dilogMes = dilogMes + "(" + context.getString(R.string.be_now_ver) + " " + oldVer + ")";

		// リンク
		if (StringUtil.isNotEmpty(url)) {
			// With a URL, two breaks, the two be_ver_refer_url lines and one more break precede an
			// anchor whose href and text are both the raw URL string.
			dilogMes = dilogMes + "<br>";
			dilogMes = dilogMes + "<br>";
			dilogMes = dilogMes + context.getString(R.string.be_ver_refer_url_1) + "<br>";
			dilogMes = dilogMes + context.getString(R.string.be_ver_refer_url_2);

			dilogMes = dilogMes + "<br>";
			dilogMes += "<a href='" + url + "'>";
			dilogMes += url;
			dilogMes += "</a>";
		}

		return dilogMes;
	}
}
