/*
 * Background task that reads the BAFF annotation file located through AnnotUtil and waits until
 * the file ends with the "EOF" marker. If the content differs from the copy stored for the
 * content's download ID, it stores the new data and then sends annotations to the server when
 * online. doInBackground polls sendAnnotationData one second apart and extends the attempt limit
 * while the file is still being written. onPostExecute passes the final Type to the listener.
 */
package net.calmera.bookend.sdk.api;

import android.os.AsyncTask;

import java.io.File;

import net.calmera.bookend.sdk.ViewerType;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.util.AnnotUtil;
import net.calmera.bookend.sdk.util.BookendUtil;
import net.calmera.bookend.sdk.util.FileUtil;
import net.calmera.bookend.sdk.util.NetworkUtil;
import net.calmera.bookendlib.Logput;
import net.calmera.util.ByteUtil;

public class SendAnnotationDataAsyncTask extends AsyncTask<Integer, Integer, SendAnnotationDataAsyncTask.ResultListener.Type> {

	public interface ResultListener {
		public enum Type {
			INIT, UPDATING, UPDATED, NOT_UPDATED, NO_DATA, ERROR
		}

		public void onResult(SendAnnotationDataAsyncTask t, Type result);
	}

	private ContentInfo mContentInfo;
	private ResultListener mResultListener;

	public SendAnnotationDataAsyncTask(ContentInfo contentInfo, ResultListener resultListener) {
		mContentInfo = contentInfo;
		mResultListener = resultListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ResultListener.Type doInBackground(Integer... params) {
		ResultListener.Type result = ResultListener.Type.INIT;
		boolean isUpdatedBAFF = false;
		// Starts at 3 attempts, and each UPDATING result raises the limit by one up to 10. With
		// UPDATING every time, the loop runs 10 attempts; with NO_DATA every time, it stops after
		// 3.
		int maxAttempts = 3;

		for (int i = 0; i < maxAttempts; i++)
		{
			result = sendAnnotationData();
			Logput.d("SendAnnotationDataAsyncTask[" + i + "] = " + result);
			if (result == ResultListener.Type.NO_DATA) {
				// nothing to do
			} else if (result == ResultListener.Type.UPDATING) {
				if (maxAttempts < 10) {
					maxAttempts++;
				}
			} else if (result == ResultListener.Type.UPDATED) {
				isUpdatedBAFF = true;
				break;
			} else if (result == ResultListener.Type.NOT_UPDATED) {
				break;
			} else if (result == ResultListener.Type.ERROR) {
				break;
			}
			// Reached only after NO_DATA or UPDATING, because every other result breaks out of the
			// loop.
			sleep(1000);
		}

		// The upload happens only when a new file was stored, and only if connected at that
		// moment.
		if (isUpdatedBAFF == true) {
			AppSetting s = AppSetting.getInstance();
			if (NetworkUtil.isConnected(s.app_context)) {
				AnnotUtil.sendAnnotationDataToServer();
			}
		}

		// This is the last attempt's result; for example, three NO_DATA attempts return NO_DATA.
		return result;
	}

	private void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// nothing to do
		}
	}

	private ResultListener.Type sendAnnotationData() {

		ResultListener.Type result = ResultListener.Type.INIT;
		try {
			AppSetting s = AppSetting.getInstance();
			NetworkUtil.isConnected(s.app_context);
			int bookendViewerVer = BookendUtil.getAppVersionCode(s.app_context, ViewerType.BOOKEND_PDF_VIEWER);
			File newBaffDir = AnnotUtil.getBAFFFilePathForMuPDFViewer(s.app_context, mContentInfo);

			// From viewer version 135 on, the file path gets a ".ret" suffix.
			if (bookendViewerVer >= 135) {
				newBaffDir = new File(newBaffDir.getAbsolutePath() + ".ret");
			}

			Logput.i("newBaffFile=" + newBaffDir);

			if (!newBaffDir.exists()) {
				Logput.d("new BAFF data is not exist.");
				result = ResultListener.Type.NO_DATA;
			} else {
				byte newBAFFData[] = FileUtil.readFileData(newBaffDir);

				if (newBAFFData == null || newBAFFData.length == 0) {
					Logput.d("new BAFF data is not exist.");
					result = ResultListener.Type.NO_DATA;
				} else {
					// Fewer than 3 bytes cannot hold the "EOF" marker, so the file is treated as
					// still being written.
					if (newBAFFData.length < 3) {
						Logput.d("new BAFF data is too short.");
						result = ResultListener.Type.UPDATING;
					} else {
						// The last three bytes, decoded as UTF-8, must equal "EOF" for the file to
						// count as complete.
						String strEOF = new String(newBAFFData, newBAFFData.length - 3, 3, "UTF-8");
						if (strEOF.compareTo("EOF") != 0) {
							Logput.d("new BAFF data is still writing.");
							result = ResultListener.Type.UPDATING;
						} else {
							byte oldBAFFData[] = AnnotUtil.readBAFFData(mContentInfo.download_id);
							boolean isSame = false;

							// With no stored copy, isSame stays false, so any complete new file
							// counts as an update.
							if (oldBAFFData != null) {
								isSame = ByteUtil.compareByteArray(oldBAFFData, newBAFFData);
							}

							if (isSame == true) {
								Logput.d("new BAFF data is same with old one.");
								result = ResultListener.Type.NOT_UPDATED;
							} else {
								// The new file is renamed with a "~" suffix when logcat logging is
								// on and deleted otherwise; either way, the next run sees NO_DATA
								// instead of reprocessing it.
								if (Logput.isLogcat == true) {
									FileUtil.renameWithOverWrite(newBaffDir,
											new File(newBaffDir.getAbsolutePath() + "~"));
								} else {
									newBaffDir.delete();
								}
								AnnotUtil.writeBAFFData(mContentInfo.download_id, newBAFFData);

								result = ResultListener.Type.UPDATED;
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			result = ResultListener.Type.ERROR;
		}

		return result;
	}

	@Override
	protected void onPostExecute(ResultListener.Type result) {
		super.onPostExecute(result);

		// The listener is optional; with none, the result is dropped.
		if (mResultListener != null) {
			mResultListener.onResult(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
