/*
 * Opens the cloud library in the background while a progress dialog is shown, and reports the
 * outcome to a listener. doInBackground accepts only cloud library type 2. When the library is
 * registered it synchronises through syncCloudLibrary; otherwise it starts custom authentication
 * and opens the URL the SDK returns, and both branches report OK. Sync progress from the SDK
 * callback is published as ProgressInfo and rendered by onProgressUpdate, and onPostExecute closes
 * the dialog before calling the listener. syncCloudLibrary also reads and updates flags on the
 * shared BookendAppSetting instance.
 */
package net.calmera.bookend.asynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.calmera.bookend.BookendAppPref;
import net.calmera.bookend.BookendAppSetting;
import net.calmera.bookend.R;
import net.calmera.bookend.activity.BookendActivity;
import net.calmera.bookend.sdk.api.ApiCommon;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.Callback;
import net.calmera.bookend.sdk.api.data.CallbackInfo;
import net.calmera.bookend.sdk.api.data.SyncDataInfo;
import net.calmera.bookend.sdk.api.param.RegistAuthIDAtOneTimeParam;
import net.calmera.bookend.sdk.api.param.RegistCustomAuthIDStartParam;
import net.calmera.bookend.sdk.api.param.RegistCustomAuthIDStartResult;
import net.calmera.bookend.sdk.api.param.SyncWithCloudLibraryParam;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookend.util.CustomAppUtil;
import net.calmera.bookend.util.Util;
import net.calmera.bookendlib.Logput;

public class OpenCloudLibraryTask extends AsyncTask<Integer, OpenCloudLibraryTask.ProgressInfo, OpenCloudLibraryTask.ResultListener.Type> {
	
	public interface ResultListener {
		public static enum Type {
			OK,
			CANCEL,
			ERROR
		}
		public void onResult(OpenCloudLibraryTask task, Type retval, String errorMessage);
	}
	
	protected enum ProgressStatus {
		CHECKING,
		REGISTERING,
		SYNCING
	}
	
	/**
	 * One progress event; progress is a value for the 0 to 100 bar, where -1 or 0 leaves the bar
	 * as it is, and syncDataInfo may be null.
	 */
	public class ProgressInfo {
		ProgressStatus status;
		int progress;
		SyncDataInfo syncDataInfo;
		public ProgressInfo(ProgressStatus status, int progress, SyncDataInfo syncDataInfo) {
			this.status = status;
			this.progress = progress;
			this.syncDataInfo = syncDataInfo;
		}
	}
	
	private BookendActivity mActivity;
	private ResultListener mResultListener;
	private String mErrorMessage;
	private ProgressDialog mProgressDialog;
	
	public OpenCloudLibraryTask(BookendActivity activity, ResultListener resultListener) {
		mActivity = activity;
		mResultListener = resultListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog is horizontal with a maximum of 100 and cannot be cancelled, so it stays up
		// until onPostExecute dismisses it.
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setIcon(R.drawable.icon);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgress(0);
		mProgressDialog.setMessage(mActivity.getApplicationContext().getString(R.string.checking));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
			
	@Override
	protected ResultListener.Type doInBackground(Integer... progress) {
		try {
			int cloudLibType = Util.getCloudLibrarytype();

			// only cloud library type 2 is supported
			if (cloudLibType != 2) {
				// The catch below handles this exception, so an unsupported type ends as ERROR
				// with this text as the message.
				throw new IllegalArgumentException("invalid cloud library type: " + cloudLibType);
			}

			if (Util.isCloudLibraryRegistered()) {
				// 登録済みの場合はクラウドライブラリと同期
				syncCloudLibrary();
			} else {
				// 未登録の場合はカスタム認証の登録を開始
		    	RegistCustomAuthIDStartParam registParam = new RegistCustomAuthIDStartParam();
		    	RegistCustomAuthIDStartResult result = Bookend.RegistCustomAuthIDStart(registParam);

				String url = result.url;
		    	// OK here means only that the authentication page was opened, not that
		    	// registration finished.
		    	ApiCommon.openURL(mActivity, url);
			}

			return ResultListener.Type.OK;
		} catch(Exception e) {
			Logput.e("open cloud library error", e);
			mErrorMessage = e.getMessage();
			// Only a BookendException with return code 5 becomes CANCEL; other failures, including
			// the type check above, become ERROR.
			if (e instanceof BookendException) {
				if (((BookendException)e).getReturnCode() == 5) {
					return ResultListener.Type.CANCEL;
				}
			}
			return ResultListener.Type.ERROR;
		}
	}
	
	@Override
	protected void onPostExecute(ResultListener.Type retval) {
		try {
			super.onPostExecute(retval);

			// Dismissing is wrapped so that a failure closing the dialog is logged and the
			// listener is still called.
			mProgressDialog.dismiss();
		} catch (Throwable t) {
			Logput.e("Ignored exception.", t);
		}

		if (mResultListener != null) {
			mResultListener.onResult(this, retval, mErrorMessage);
		}
	}

	@Override
	protected void onProgressUpdate(ProgressInfo... values) {
		super.onProgressUpdate(values);
		
		ProgressInfo info = values[0];
		switch (info.status) {
		case CHECKING:
			mProgressDialog.setMessage(mActivity.getApplicationContext().getString(R.string.checking));
			break;
		case REGISTERING:
			mProgressDialog.setMessage(mActivity.getApplicationContext().getString(R.string.registration));
			break;
		case SYNCING:
			String message = mActivity.getApplicationContext().getString(R.string.getting);
			if (info.syncDataInfo != null) {
				// For example, 3 processed of 10 total gives the suffix " (3 / 10)".
				String percentage = " (" + info.syncDataInfo.processed_data_num + " / " + info.syncDataInfo.total_data_num + ")";
				message += percentage;
			}
			mProgressDialog.setMessage(message);
			// The initial SYNCING event carries -1, so it changes only the message and leaves the
			// bar where it is.
			if (info.progress > 0) {
				mProgressDialog.setProgress(info.progress);
			}
			break;
		}
	}
	
	private void syncCloudLibrary() throws BookendException {
		BookendAppSetting appSetting = BookendAppSetting.getInstance();  
		this.publishProgress(new ProgressInfo(ProgressStatus.SYNCING, -1, null));
		
		// A full refresh runs at most once per app update. It needs the option to be on, the app
		// to have been updated, and the shared flag not yet set; the flag is set and the time
		// interval zeroed before any sync call.
		boolean refreshAll = false;
		if (CustomAppUtil.getRefreshAllCloudLibraryDataOnUpdated(mActivity)) {
			if (Util.isAppUpdated()) {
				if (!appSetting.isRefreshAllCloudLibraryDataExecuted) {
					appSetting.isRefreshAllCloudLibraryDataExecuted = true;
					appSetting.syncWithCloudLibraryTimeInterval = 0;
					refreshAll = true;
				}
			}
		}
		
		SyncWithCloudLibraryParam param = new SyncWithCloudLibraryParam();
		param.activity = mActivity;
		param.callback_info = new CallbackInfo();
		param.callback_info.callback = new Callback() {
			@Override
			public void onProcess(int type, int nProgress, String strProgress, Object data, Object extra) {
				// 2: cloud library sync progress
				if (type != 2) {
					// Callback types other than 2 are ignored; for type 2 the data, when present,
					// is cast to SyncDataInfo.
					return;
				}
				SyncDataInfo info = null;
				if (data != null) {
					info = (SyncDataInfo) data;
				}
				OpenCloudLibraryTask.this.publishProgress(
						new ProgressInfo(ProgressStatus.SYNCING, nProgress, info));
			}
		};
		// A pending time interval is used for this sync only and then cleared, so later syncs go
		// without it; after a refresh is armed above, it is 0.
		if (appSetting.syncWithCloudLibraryTimeInterval != null) {
			param.time_interval = appSetting.syncWithCloudLibraryTimeInterval;
			appSetting.syncWithCloudLibraryTimeInterval = null;
		}

		Bookend.SyncWithCloudLibrary(param);
		
		if (refreshAll) {
			// The second pass reuses the same param, including the callback and any time interval,
			// with forced sync and full data refresh turned on.
			param.force_sync = true;
			param.refresh_all_data = true;

			Bookend.SyncWithCloudLibrary(param);
		}
	}
	
	// Unused
	private void registAuthorizedEmail() throws BookendException {
		this.publishProgress(new ProgressInfo(ProgressStatus.REGISTERING, -1, null));

		BookendAppPref appPref = BookendAppPref.getInstance(mActivity);
		
		// メールアドレスの取得 (取得できない場合エラー)
		String email = appPref.getAuthorizedEmail();
		if (StringUtil.isEmpty(email)) {
			throw new IllegalArgumentException("email not found.");
		}
		RegistAuthIDAtOneTimeParam param = new RegistAuthIDAtOneTimeParam();
		param.mail_address = email;
		param.activity = mActivity;
		Bookend.RegistAuthIDAtOneTime(param);
	}
}
