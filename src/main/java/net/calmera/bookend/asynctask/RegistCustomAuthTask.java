/*
 * Finishes custom authentication registration through the SDK behind a spinner dialog and reports
 * OK, ERROR or CANCELED to a listener. doInBackground starts Bookend.RegistCustomAuthIDEnd with a
 * callback and then blocks on a single-count latch until that callback has recorded the result in
 * mRet and mErrorMessage. onPostExecute dismisses the dialog and passes the result on.
 */
package net.calmera.bookend.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.ApiCallback;
import net.calmera.bookend.sdk.api.data.ApiCallbackInfo;
import net.calmera.bookend.sdk.api.data.CustomAuthInfo;
import net.calmera.bookend.sdk.api.param.RegistCustomAuthIDEndParam;
import net.calmera.bookendlib.Logput;

public class RegistCustomAuthTask extends AsyncTask<Integer, Integer, RegistCustomAuthTask.ResultListener.Type> {
    public interface ResultListener {
        public static enum Type {
            OK, ERROR, CANCELED
        }
        public void onResult(RegistCustomAuthTask task, Type ret, String errorMessage);
    }

    private Activity mActivity;
    private CustomAuthInfo mInfo;
    private ProgressDialog mProgressDialog;
    private ResultListener mResultListener;
    private String mErrorMessage;
    /**
     * Created once with a count of 1 in the constructor, so each task instance can wait for
     * exactly one callback.
     */
    private CountDownLatch mLatch;
    private ResultListener.Type mRet;

    public RegistCustomAuthTask(Activity activity, CustomAuthInfo info, ResultListener resultListener) {
        mLatch = new CountDownLatch(1);
        mActivity = activity;
        mInfo = info;
        mResultListener = resultListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setIcon(R.drawable.icon);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getString(R.string.processing));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected ResultListener.Type doInBackground(Integer... progress) {
        try {
            // mRet starts as OK, so a callback with return code 0 leaves it unchanged.
            mRet = ResultListener.Type.OK;

            RegistCustomAuthIDEndParam param = new RegistCustomAuthIDEndParam();
            param.info = mInfo;
            param.activity = mActivity;
            param.api_callback_info = new ApiCallbackInfo();
            param.api_callback_info.callback = new ApiCallback() {
                @Override
                public void onResult(int retcode, String errorMessage, Object data, Object userData) {
                    // wait in doInBackground until this result arrives
                    switch (retcode) {
                    case 0:
                        break;
                    case 5:
                    // Return codes 5 and 102 both map to CANCELED without setting a message; any
                    // other non-zero code is ERROR with the callback's message.
                    case 102:
                        mRet = ResultListener.Type.CANCELED;
                        break;
                    default:
                        mRet = ResultListener.Type.ERROR;
                        mErrorMessage = errorMessage;
                        break;
                    }
                    // Counting down releases the await in doInBackground, and the latch makes the
                    // values written above visible to that thread once await returns.
                    mLatch.countDown();
                }
            };
            Bookend.RegistCustomAuthIDEnd(param);
            // If RegistCustomAuthIDEnd throws, this wait is never reached and the catch block
            // decides the result instead.
            mLatch.await();
            return mRet;
        } catch(Throwable e) {
            Logput.e("RegistCustomAuthTask error", e);
            mErrorMessage = e.getMessage();
            if (e instanceof BookendException) {
                if (((BookendException)e).getReturnCode() == 5) {
                    return ResultListener.Type.CANCELED;
                }
            }
            return ResultListener.Type.ERROR;
        }
    }

    @Override
    protected void onPostExecute(ResultListener.Type retval) {
        // A failure while dismissing is logged and ignored so the listener is still notified.
        try {
            super.onPostExecute(retval);
            mProgressDialog.dismiss();
        } catch(Throwable throwable) {
            Logput.e("Ignored exception.", throwable);
        }
        if (mResultListener != null) {
            mResultListener.onResult(this, retval, mErrorMessage);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setProgress(values[0].intValue());
    }
}
