/*
 * Resets the cloud library through Bookend.ResetCloudLibrary on a background thread while a
 * non-cancelable spinner dialog is shown, then closes the dialog and reports the outcome and any
 * error message to a listener.
 */
package net.calmera.bookend.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.param.ResetCloudLibraryParam;
import net.calmera.bookendlib.Logput;

public class ResetCloudLibraryTask extends AsyncTask<Integer, Integer, ResetCloudLibraryTask.ResultListener.Type> {
	
	public interface ResultListener {
		public static enum Type {
			OK,
			/**
			 * Returned when the SDK reports return code 101.
			 */
			STIL_NOT_AVAILABE,
			ERROR,
			CANCEL,
		}
		public void onResult(ResetCloudLibraryTask task, Type retval, String errorMessage);
	}
	
	private Activity mActivity;
	private ResultListener mResultListener;
	private String mErrorMessage;
	private ProgressDialog mProgressDialog;
	
	public ResetCloudLibraryTask(Activity activity, ResultListener resultListener) {
		mActivity = activity;
		mResultListener = resultListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setIcon(R.drawable.icon);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(mActivity.getString(R.string.be_reset_cloudlib_title));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	@Override
	protected ResultListener.Type doInBackground(Integer... progress) {
		try {
			ResetCloudLibraryParam param = new ResetCloudLibraryParam();
			param.activity = mActivity;
			Bookend.ResetCloudLibrary(param);
			
			return ResultListener.Type.OK;	
		} catch(BookendException e) {
			Logput.e("ResetCloudLibraryTask.doInBackground", e);
			mErrorMessage = e.getErrorMessage();
			
			// Return codes are checked in turn: 101 gives STIL_NOT_AVAILABE, 5 gives CANCEL,
			// anything else ERROR; in every case the SDK's message is kept.
			if (e.getReturnCode() == 101) {
				return ResultListener.Type.STIL_NOT_AVAILABE;
			} else if (e.getReturnCode() == 5) {
				return ResultListener.Type.CANCEL;
			} else {
				return ResultListener.Type.ERROR;
			}
		}
	}
	
	@Override
	protected void onPostExecute(ResultListener.Type retval) {
		// The dialog is dismissed inside a try so an error there is only logged and the listener
		// call below still happens.
		try {
			super.onPostExecute(retval);
			mProgressDialog.dismiss();
		} catch (Throwable t) {
			Logput.e("Ignored exception.", t);
		}

		if (mResultListener != null) {
			mResultListener.onResult(this, retval, mErrorMessage);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
