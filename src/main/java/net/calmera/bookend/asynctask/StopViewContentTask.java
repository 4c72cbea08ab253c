/*
 * Stops content viewing through Bookend.StopViewContent on a background thread, with no dialog,
 * and reports OK or ERROR with the SDK's message to an optional listener.
 */
package net.calmera.bookend.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.param.StopViewContentParam;
import net.calmera.bookendlib.Logput;

public class StopViewContentTask extends AsyncTask<ContentInfo, Integer, StopViewContentTask.ResultListener.Type> {
	
	public interface ResultListener {
		public static enum Type {
			OK,
			ERROR, 
		}
		public void onResult(StopViewContentTask task, Type retval, String errorMessage);
	}
	
	private Activity mActivity;
	private ResultListener mResultListener;
	private String mErrorMessage;
	
	public StopViewContentTask(Activity activity, ResultListener resultListener) {
		mActivity = activity;
		mResultListener = resultListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ResultListener.Type doInBackground(ContentInfo... contentInfoList) {
		try {
			StopViewContentParam param = new StopViewContentParam();
			param.activity = mActivity;
			Bookend.StopViewContent(param);
		} catch(BookendException e) {
			// return code 100 is treated as success
			if (e.getReturnCode() == 100) {
				// This path returns before logging and leaves mErrorMessage null, so the listener
				// sees a plain success.
				return ResultListener.Type.OK;	
			}
			Logput.e("stop view content error", e);
			// The message is stored for onPostExecute, which runs on the UI thread and passes it
			// to the listener.
			mErrorMessage = e.getErrorMessage();
			return ResultListener.Type.ERROR;
		}
		
		return ResultListener.Type.OK;
	}
	
	@Override
	protected void onPostExecute(ResultListener.Type retval) {
		super.onPostExecute(retval);
		
		// A null listener is allowed; the result is then dropped.
		if (mResultListener != null) {
			mResultListener.onResult(this, retval, mErrorMessage);
		}		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	
	}
}
