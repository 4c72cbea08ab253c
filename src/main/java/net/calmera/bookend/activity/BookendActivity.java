/*
 * Base activity that shows dialogs, forwards lifecycle and permission events to the Bookend SDK,
 * and opens, downloads and removes content. Each show*Dialog method posts a message code to
 * mBaseHandler, whose handleMessage packs title, message and finish flag into a Bundle and calls
 * showDialog. onCreateDialog then builds the matching AlertDialog from that Bundle. The reset and
 * change dialogs read listener fields that showResetDialog and showChangeDialog set just before
 * posting. Opening content runs checkLicense type 1; if the file is missing it runs type 2,
 * downloads, and on success calls viewContent again.
 */
package net.calmera.bookend.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

import net.calmera.bookend.BookendAppSetting;
import net.calmera.bookend.R;
import net.calmera.bookend.asynctask.DeleteContentTask;
import net.calmera.bookend.asynctask.OpenCloudLibraryTask;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.CheckLicenseResult;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.param.GetSettingParam;
import net.calmera.bookend.sdk.api.param.RequestPermissionResultParam;
import net.calmera.bookend.sdk.api.param.ResumeAppParam;
import net.calmera.bookend.sdk.asynctask.DownloadContentFromCloudLibraryTask;
import net.calmera.bookend.sdk.asynctask.StartViewContentTask;
import net.calmera.bookend.util.Util;
import net.calmera.bookendlib.Logput;

/**
 * Uses the Activity managed-dialog API (showDialog, onCreateDialog, removeDialog), so a dialog ID
 * is built once and then cached until removeDialog discards it.
 */
public class BookendActivity extends FragmentActivity {
	/**
	 * ダイアログID - エラーダイアログ
	 */
	public static final int DIALOG_ID_ERROR = 0;
	/**
	 * ダイアログID - リセットダイアログ
	 */
	public static final int DIALOG_ID_RESET = 9;
	/**
	 * ダイアログID - ライブラリ変更ダイアログ
	 */
	public static final int DIALOG_ID_LIBRARYCHANGE = 13;

	/**
	 * ベースハンドラ
	 */
	protected Handler mBaseHandler = new Handler() {
		// Runs on the looper of the thread that constructs the activity, so the show* methods can
		// be called from any thread. Codes 1, 2, 5 and 101 all use DIALOG_ID_ERROR and differ only
		// in title and finish flag; codes 3 and 4 pick the reset and change IDs. Any other code is
		// ignored.
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast to String, so a message posted with another object type ends up in
			// the catch below and is only logged.
			try {
				switch (msg.what) {
					case 1: // showErrorDialog() が呼ばれた
					{
						Bundle bundle = new Bundle();
						bundle.putString(KEY_TITLE, "ERROR");
						bundle.putString(KEY_MESSAGE, (String) msg.obj);
						bundle.putBoolean(KEY_FINISH_APP, false);
						// If DIALOG_ID_ERROR is still cached from an earlier show, the platform
						// reuses that dialog rather than calling onCreateDialog with this bundle.
						showDialog(DIALOG_ID_ERROR, bundle);
					}
					break;
					case 2:// showErrorDialogWithFinishApp() が呼ばれた
					{
						Bundle bundle = new Bundle();
						bundle.putString(KEY_TITLE, "ERROR");
						bundle.putString(KEY_MESSAGE, (String) msg.obj);
						bundle.putBoolean(KEY_FINISH_APP, true);
						showDialog(DIALOG_ID_ERROR, bundle);
					}
					break;
					case 3: // showResetDialog() が呼ばれた
					{
						Bundle bundle = new Bundle();
						bundle.putString(KEY_TITLE, getString(R.string.be_reset_cloudlib_title));
						bundle.putString(KEY_MESSAGE, (String) msg.obj);
						// No KEY_FINISH_APP is stored here; the reset dialog builder never reads
						// it.
						showDialog(DIALOG_ID_RESET, bundle);
					}
					break;
					case 4:// showChangeDialog() が呼ばれた
					{
						Bundle bundle = new Bundle();
						bundle.putString(KEY_TITLE, getString(R.string.be_change_cloudlib_title));
						bundle.putString(KEY_MESSAGE, (String) msg.obj);
						showDialog(DIALOG_ID_LIBRARYCHANGE, bundle);
					}
					break;
					case 5:// showMsgDialog() が呼ばれた
					{
						Bundle bundle = new Bundle();
						bundle.putString(KEY_TITLE, getString(R.string.filter_result_filter));
						bundle.putString(KEY_MESSAGE, (String) msg.obj);
						bundle.putBoolean(KEY_FINISH_APP, false);
						showDialog(DIALOG_ID_ERROR, bundle);
					}
					break;
					case 101:// showSearchMsgDialog() が呼ばれた
					{
						Bundle bundle = new Bundle();
						bundle.putString(KEY_TITLE, getString(R.string.search_result));
						bundle.putString(KEY_MESSAGE, (String) msg.obj);
						bundle.putBoolean(KEY_FINISH_APP, false);
						showDialog(DIALOG_ID_ERROR, bundle);
					}
					break;
				}
			} catch (Throwable t) {
				Logput.e("handleMessage", t);
			}
		}
	};

	/**
	 * エラーダイアログを閉じた後にアプリケーションを終了するか
	 */
	private static String KEY_FINISH_APP = "finish_app";
	/**
	 * エラーダイアログに表示するメッセージ
	 */
	private static String KEY_MESSAGE = "message";
	/**
	 * 結果リスナーのキー
	 */
	private static String KEY_RESULT_LISTENER = "result_listener";
	/**
	 * エラーダイアログに表示するタイトル
	 */
	private static String KEY_TITLE = "title";
	
	/**
	 * リセットダイアログの戻り値リスナー
	 */
	private DialogResultListener mResetDialogResultListener = null;
	/**
	 * ライブラリ変更ダイアログの戻り値リスナー
	 */
	private DialogResultListener mChangeDialogResultListener = null;

	/**
	 * 拡張アクティビティのメッセージボックスを表示
	 * 
	 * @param msg
	 * 表示メッセージ
	 */
	public void showMsgDialog(String msg) {
		// Code 5 shows the error-type dialog under the filter-result title and does not finish the
		// activity.
		mBaseHandler.sendMessage(mBaseHandler.obtainMessage(5, msg));
	}

	/**
	 * 拡張アクティビティの検索メッセージボックスを表示
	 * 
	 * @param msg
	 * 表示メッセージ
	 */
	public void showSearchMsgDialog(String msg) {
		// Code 101 works like code 5 but uses the search-result title.
		mBaseHandler.sendMessage(mBaseHandler.obtainMessage(101, msg));
	}

	/**
	 * エラーダイアログを表示
	 * 
	 * @param msg
	 * 表示メッセージ
	 */
	public void showErrorDialog(String msg) {
		// Code 1: title "ERROR"; closing the dialog leaves the activity running.
		mBaseHandler.sendMessage(mBaseHandler.obtainMessage(1, msg));
	}

	/**
	 * エラーダイアログを表示し、アプリケーションを終了
	 * 
	 * @param msg
	 * 表示メッセージ
	 */
	public void showErrorDialogWithFinishApp(String msg) {
		// Code 2: same dialog as code 1, but pressing OK calls finish().
		mBaseHandler.sendMessage(mBaseHandler.obtainMessage(2, msg));
	}

	/**
	 * リセットダイアログを表示
	 * 
	 * @param msg
	 * 表示メッセージ
	 */
	public void showResetDialog(String msg, DialogResultListener listener) {
		// The listener is stored before the message is posted, so it is in place when a button is
		// pressed. A second call before then replaces the first listener.
		mResetDialogResultListener = listener;
		mBaseHandler.sendMessage(mBaseHandler.obtainMessage(3, msg));
	}

	/**
	 * ライブラリ変更ダイアログを表示
	 * 
	 * @param msg
	 * 表示メッセージ
	 */
	public void showChangeDialog(String msg, DialogResultListener listener) {
		// Same ordering rule as showResetDialog, but for the library-change dialog's listener.
		mChangeDialogResultListener = listener;
		mBaseHandler.sendMessage(mBaseHandler.obtainMessage(4, msg));
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			
			// Setting 1 is read as a boolean; only when it is true is ResumeApp called, on a new
			// background thread so the SDK call does not block onResume.
			if (Bookend.GetSetting(new GetSettingParam(1)).getValueByBool()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							ResumeAppParam p = new ResumeAppParam();
							p.activity = BookendActivity.this;
							Bookend.ResumeApp(p);
						} catch (final Throwable e) {
							Logput.e("onResume", e);
							// The failure is posted back through mBaseHandler. e is final so the
							// inner Runnable can capture it.
							mBaseHandler.post(new Runnable() {
								@Override
								public void run() {
									showErrorDialogWithFinishApp(e.getMessage());
								}
							});
						}
					}
				}).start();
			}
		} catch (Throwable e) {
			Logput.e("onResume", e);
		}
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			// PauseApp runs synchronously on the calling thread. A BookendException shows the
			// finishing error dialog; any other throwable is only logged.
			Bookend.PauseApp();
		} catch (BookendException e) {
			Logput.e("onPause", e);
			showErrorDialogWithFinishApp(e.getMessage());
		} catch (Throwable e) {
			Logput.e("onPause", e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
		} catch (Throwable e) {
			Logput.e("onConfigurationChanged", e);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Logs the request code together with both arrays in readable form before they are
		// forwarded.
		Logput.i("onRequestPermissionsResult: " + requestCode+", "+Arrays.toString(permissions)+", "+Arrays.toString(grantResults));

		try {
			RequestPermissionResultParam p = new RequestPermissionResultParam();
			p.requestCode = requestCode;
			p.permissions = permissions;
			p.grantResults = grantResults;
			// The SDK gets the raw arrays unchanged; a BookendException here is only logged.
			Bookend.RequestPermissionResult(p);
		} catch (BookendException e) {
			Logput.e("onRequestPermissionsResult", e);
		}
	}

	@Override
	protected Dialog onCreateDialog(int _id, Bundle args) {
		try {
			// A call to showDialog without a Bundle leaves args null, so these reads throw; the
			// catch logs it and control falls to super.
			String title = args.getString(KEY_TITLE);
			String msg = args.getString(KEY_MESSAGE);

			switch (_id) {
				case DIALOG_ID_ERROR:
					return createErrorDialog(_id, title, msg, args.getBoolean(KEY_FINISH_APP));
				case DIALOG_ID_RESET:
					return createResetDialog(_id, title, msg);
				case DIALOG_ID_LIBRARYCHANGE:
					return createChangeDialog(_id, title, msg);
				}
		} catch (Throwable e) {
			Logput.e("onCreateDialog", e);
		}
		// Reached for IDs other than the three handled above and after any exception.
		return super.onCreateDialog(_id, args);
	}

	private Dialog createErrorDialog(final int _id_error, String title, String msg, final boolean isFinishApp) {
		AlertDialog.Builder builder = createDialog(this, title, msg);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Removing the dialog drops the cached copy, so the next error is rebuilt with
					// its own title and message.
					removeDialog(_id_error);
					if (isFinishApp)
						finish();
				} catch (Throwable t) {
					Logput.e("AlertDialog.Builder.onClick", t);
				};
			}
		});
		return builder.create();
	}

	private Dialog createResetDialog(final int _id_error, String title, String msg) {
		AlertDialog.Builder builder = createDialog(this, title, msg);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// OK only notifies the listener and does not call removeDialog. Until the
					// dialog is removed, showDialog with this ID reuses the same dialog.
					if (mResetDialogResultListener != null)
						mResetDialogResultListener.onResult(DialogResultListener.Result.OK);
				} catch (Throwable t) {
					Logput.e("AlertDialog.Builder.onClick", t);
				};
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (mResetDialogResultListener != null)
						mResetDialogResultListener.onResult(DialogResultListener.Result.CANCEL);
					// The listener runs before removeDialog, so it sees the dialog still
					// registered.
					removeDialog(_id_error);
				} catch (Throwable t) {
					Logput.e("AlertDialog.Builder.onClick", t);
				};
			}
		});
		return builder.create();
	}

	private Dialog createChangeDialog(final int _id_error, String title, String msg) {
		AlertDialog.Builder builder = createDialog(this, title, msg);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (mChangeDialogResultListener != null)
						mChangeDialogResultListener.onResult(DialogResultListener.Result.OK);
				} catch (Throwable t) {
					Logput.e("AlertDialog.Builder.onClick", t);
				};
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (mChangeDialogResultListener != null)
						mChangeDialogResultListener.onResult(DialogResultListener.Result.CANCEL);
					removeDialog(_id_error);
				} catch (Throwable t) {
					Logput.e("AlertDialog.Builder.onClick", t);
				};
			}
		});
		return builder.create();
	}

	/**
	 * Single place where all managed dialogs get their builder from Util.
	 */
	private AlertDialog.Builder createDialog(Activity activity, String title, String msg) {
		return Util.getAlertDialogBuilder(activity, title, msg);
	}
	
	

	/**
	 * 外部クラウドライブラリを開く
	 * @param mainActivity アクティビティ
	 */
	public void openCloudLibrary(final MainActivity mainActivity) {
		// The bookshelf is refreshed after every result type. On ERROR the message dialog is
		// queued first.
		new OpenCloudLibraryTask(this, new OpenCloudLibraryTask.ResultListener() {
			@Override
			public void onResult(OpenCloudLibraryTask task, OpenCloudLibraryTask.ResultListener.Type result_type, String message) {
				try {
					switch (result_type) {
						case ERROR:
							showErrorDialog(message);
							break;
					}
					mainActivity.updateBookshelf(true);
				} catch (Throwable t) {
					Logput.e("OpenCloudLibraryTask.onResult", t);
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}












	/**
	 * 作品を開く
	 */
	public void viewContent(final MainActivity mainActivity, final ContentInfo cont, boolean is_preview_mode, boolean isTrial) throws BookendException {
		// 1: 有効期限・プラットフォーム・ファイル形式のチェック
		if(!checkLicense(cont, 1)) return;
		
		// Type 1 covers expiry, platform and file type. The sharing-device check (type 2) is made
		// only when the file is absent, that is, before a download.
		if(!Util.isFileExist(cont.file_path)) {
			// ファイルが存在しなかったら、まずは共有デバイス数のチェック
			if(!checkLicense(cont, 2)) return;
			
			// ダウンロードしてから開く
			downloadContentFromCloudLibrary(mainActivity, cont);
			// Returns here because the download callback calls viewContent again once the file is
			// present.
			return;
		}

		// コンテンツを開く
		StartViewContentTask task = new StartViewContentTask(this, cont, new StartViewContentTask.ResultListener() {
			@Override
			public void onResult(StartViewContentTask task, StartViewContentTask.ResultListener.Type type, String msg) {
				try {
					switch (type) {
						case ERROR:
							mainActivity.updateBookshelf(true);
							showErrorDialog(msg);
							break;
					}
				} catch (Throwable t) {
					Logput.e("StartViewContentTask.onResult", t);
				}
			}
		});
		// Preview mode is passed to the task as its temporary flag; trial mode is passed
		// separately.
		task.setTemporary(is_preview_mode);
		task.setTrial(isTrial);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 作品を開く
	 */
	public void viewContent(final MainActivity mainActivity, final ContentInfo cont) throws BookendException {
		// Opens in normal mode: no preview, no trial.
		viewContent(mainActivity, cont, false, false);
	}
	
	/**
	 * クラウドライブラリからコンテンツをダウンロード
	 */
	public void downloadContentFromCloudLibrary(final MainActivity mainActivity, final ContentInfo cont) {
		// The task gets mainActivity as its context and is keyed only by the download ID, not the
		// whole ContentInfo.
		new DownloadContentFromCloudLibraryTask(mainActivity, cont.download_id, new DownloadContentFromCloudLibraryTask.ResultListener() {
			@Override
			public void onResult(AsyncTask<Integer, Long, Integer> task, DownloadContentFromCloudLibraryTask.ResultListener.Type result_type, String message) {
				switch (result_type) {
					case OK:
						try {
							// Flags the bookshelf for reload because a new file was added.
							BookendAppSetting.getInstance().isBookShelfDurty = true;
							
							// The ContentInfo is looked up again by download ID rather than
							// reusing cont, so viewContent sees the updated file path. Type 1 then
							// runs again before the content opens.
							final ContentInfo content = Util.getContentInfoFromDownloadID(cont.download_id);
							
							viewContent(mainActivity, content);
						} catch (BookendException e) {
							// Only BookendException is caught here; other throwables raised while
							// opening propagate out of onResult.
							showErrorDialog(e.getMessage());
						}
						break;
					case ERROR:
						showErrorDialog(message);
						break;
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 確認ダイアログを表示し、コンテンツを本棚から削除する
	 * @param downloadId 対象となるダウンロードID
	 */
	public void putBackContent(final MainActivity mainActivity, final String downloadId) {
		// 「戻しますか?」ダイアログ
		AlertDialog.Builder dryDialogBuilder = Util.getAlertDialogBuilder(this, getString(R.string.put_back_document_title), getString(R.string.put_back_document_message));
		dryDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				// The delete runs only after OK and is given a single-element array holding
				// downloadId.
				new DeleteContentTask(mainActivity, DeleteContentTask.TaskType.DELETE_FROM_BOOLSHELF, new DeleteContentTask.ResultListener() {
					@Override
					public void onResult(DeleteContentTask task, DeleteContentTask.ResultListener.Type result_type, String message) {
						switch (result_type) {
							case OK:
								mainActivity.updateBookshelf(true);
								break;
							case ERROR:
								// The error goes through mainActivity's own showErrorDialog rather
								// than this activity's.
								mainActivity.showErrorDialog(message);
								break;
						}
					}
				}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { downloadId });
			}
		});
		// A null listener means Cancel just closes the dialog with no other effect.
		dryDialogBuilder.setNegativeButton(R.string.cancel, null);
		dryDialogBuilder.show();
	}
	
	/**
	 * コンテンツのライセンスチェック　
	 * @param check_type 1: 有効期限・プラットフォーム・ファイル形式, 2: 共有デバイス数
	 * @return ライセンスが有効ならtrue
	 * @throws BookendException 
	 */
	public boolean checkLicense(ContentInfo cont, int check_type) throws BookendException {
		// The SDK is queried on every call, whatever check_type is; only the fields read below
		// differ.
		CheckLicenseResult checkResult = Bookend.CheckLicense(cont);
		
		boolean is_ok = true;
		String err_msg = null;
		switch(check_type) {
			case 1:
				// A value of 0 in a result field means that check failed. Only the first failure
				// is reported, in the order expiry, platform, file type. Example: not_expired 1
				// and not_invalid_platform 0 gives the platform error, and file type is not
				// examined.
				if (checkResult.not_expired == 0) {// 配布作品の有効期限が終了しています。
					err_msg = getString(R.string.expiry_date_error);
					is_ok = false;
				} else if (checkResult.not_invalid_platform == 0) {// 配布されたプラットフォームとお使いのプラットフォームが異なる為、ご利用になれません。
					err_msg = getString(R.string.invalid_platform_error); 
					is_ok = false;
				} else if (checkResult.supported_file_type == 0) {// 本アプリではお使いのファイル形式をサポートしておりません。
					err_msg = getString(R.string.filetype_error);
					is_ok = false;
				}
				break;
			case 2:
				if (checkResult.share_counts == 0) {// 登録限界デバイス数に達しています。すでに登録したデバイスをご使用になるか、ご利用を見合わせてください。
					err_msg = getString(R.string.shared_device_error);
					is_ok = false;
				}
				break;
			// Any check_type other than 1 or 2 fails with err_msg still null, so the dialog below
			// opens with no message text.
			default:
				is_ok = false;
				break;
		}
		if(!is_ok) {
			// エラーメッセージを表示する
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setIcon(android.R.drawable.ic_dialog_alert) ;
			builder.setTitle(getString(R.string.error));
			builder.setMessage(err_msg); 
			builder.setPositiveButton("OK", 
					new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int which) { 
						} 
					}).show();
		}
		// False tells viewContent to stop, and the error dialog is already on screen at that
		// point.
		return is_ok;
	}
	

	
	/**
	 * 選択ダイアログの結果リスナー
	 */
	public static interface DialogResultListener {
		/**
		 * OK and CANCEL match the positive and negative buttons of the reset and library-change
		 * dialogs.
		 */
		public enum Result {
			/**
			 * 処置を実行します
			 */
			OK,
			/**
			 * このまま何もせず終了
			 */
			CANCEL
		}

		/**
		 * 処理結果コールバック
		 * 
		 * @param r
		 * ダイアログボタンの処理結果
		 */
		public void onResult(Result r);
	}

}
