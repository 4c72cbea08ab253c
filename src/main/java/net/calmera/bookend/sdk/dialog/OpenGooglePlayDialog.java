package net.calmera.bookend.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import net.calmera.bookend.sdk.R;

public class OpenGooglePlayDialog {

	/**
	 * Each constant selects one row across the three switch methods; the install kinds share one
	 * title string and the update kinds another.
	 */
	public enum DialogType {
		EPUB_VIEWER_INSTALL,
		EPUB_VIEWER_UPDATE,
		ADOBE_READER_INSTALL,
		BOOEKDN_APP_UPDATE,
		PDF_VIEWER_INSTALL,
		PDF_VIEWER_UPDATE
	}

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
			OK, CANCEL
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
	/**
	 * コンストラクタ.
	 * @param activity アクティビティ
	 * @param type ダイアログタイプ
	 * @param appName アプリケーション名
	 * @param resultListener 結果受け取り
	 */
	public OpenGooglePlayDialog(Activity activity, DialogType type,
			String appName, OpenGooglePlayDialog.ResultListener resultListener) {
		this.mActivity = activity;
		this.mDialogType = type;
		this.mAppName = appName;
		this.mResultListener = resultListener;
	}

	//---------------------------------------------------------------------------
	// メンバ変数
	//---------------------------------------------------------------------------
	/** アクティビティ. */
	private Activity mActivity;
	/** ダイアログタイプ. */
	private DialogType mDialogType;
	/** アプリケーション名. */
	private String mAppName;
	/** 結果受け取り. */
	private OpenGooglePlayDialog.ResultListener mResultListener;

	/**
	 * ダイアログを出す.
	 */
	public void show() {

		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle(getTitle());
		alert.setMessage(getMessage());

		alert.setPositiveButton(mActivity.getString(R.string.be_ok),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i=new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=" + getPackageName()));
				mActivity.startActivity(i);
			}});

		// A null listener means this button just closes the dialog; the builder keeps its default
		// cancelable setting, so the back key closes it too.
		alert.setNegativeButton(mActivity.getString(R.string.be_cancel),null);

		//--- メインスレッドに処理を依頼
		Handler handler = new Handler(mActivity.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = alert.create();
				dialog.show();
			}
		});

		return;
	}

	//---------------------------------------------------------------------------
	//--- タイトルの取得
	private String getTitle() {
		// ADOBE_READER_INSTALL and PDF_VIEWER_INSTALL reuse the EPUB install title, so only the
		// message tells these install cases apart.
		switch (mDialogType) {
		case EPUB_VIEWER_INSTALL:
			return mActivity.getString(R.string.be_viewer_install);
		case EPUB_VIEWER_UPDATE:
			return mActivity.getString(R.string.be_viewer_update);
		case ADOBE_READER_INSTALL:
			return mActivity.getString(R.string.be_viewer_install);
		case BOOEKDN_APP_UPDATE:
			return mActivity.getString(R.string.be_bookend_update);
		case PDF_VIEWER_INSTALL:
			return mActivity.getString(R.string.be_viewer_install);
		case PDF_VIEWER_UPDATE:
			return mActivity.getString(R.string.be_viewer_update);
		default:
			break;
		}
		return "";
	}

	//メッセージの取得
	private String getMessage() {
		switch (mDialogType) {
		case EPUB_VIEWER_INSTALL:
			return mActivity.getString(R.string.be_caution_epubviewer);
		case EPUB_VIEWER_UPDATE:
			return mActivity.getString(R.string.be_epubviewer_versionup);
		case ADOBE_READER_INSTALL:
			return mActivity.getString(R.string.be_caution_adobereader);
		case BOOEKDN_APP_UPDATE:
			// Only this case formats its string with mAppName as an argument.
			return mActivity.getString(R.string.be_caution_bookend, mAppName);
		case PDF_VIEWER_INSTALL:
			return mActivity.getString(R.string.be_caution_bepdfviewer);
		case PDF_VIEWER_UPDATE:
			return mActivity.getString(R.string.be_bepdfviewer_versionup);
		default:
			break;
		}
		return "";
	}

	//ビューアのパッケージ名取得
	private String getPackageName() {
		switch (mDialogType) {
		case EPUB_VIEWER_INSTALL:
		case EPUB_VIEWER_UPDATE:
			return "net.calmera.bookend.viewer";
		case ADOBE_READER_INSTALL:
			return "com.adobe.reader";
		case BOOEKDN_APP_UPDATE:
			// Uses the package of the hosting activity, so the update targets whichever app embeds
			// this dialog.
			return mActivity.getPackageName();
		case PDF_VIEWER_INSTALL:
		case PDF_VIEWER_UPDATE:
			return "net.calmera.bookend.bepdfviewer";
		default:
			break;
		}
		return "";
	}

}
