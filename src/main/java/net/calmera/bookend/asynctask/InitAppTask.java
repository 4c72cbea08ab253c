/*
 * Runs the Bookend SDK's one-time app setup off the UI thread and reports the outcome to a
 * listener. doInBackground calls initAppSetting. That method first pushes numbered settings read
 * from the app's configuration through Bookend.SetSetting, and only then builds an InitParam and
 * calls Bookend.InitApp, so InitApp runs after every setting is in place. A BookendException from
 * any of these calls stops the sequence, becomes CANCEL for return code 5 or ERROR otherwise, and
 * leaves its code and message on the task. onPostExecute then hands the result and message to the
 * listener on the UI thread.
 */
package net.calmera.bookend.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.NetworkSetting;
import net.calmera.bookend.sdk.api.param.InitParam;
import net.calmera.bookend.sdk.api.param.SetSettingParam;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookend.util.CustomAppUtil;
import net.calmera.bookend.util.Util;
import net.calmera.bookendlib.Logput;

public class InitAppTask extends AsyncTask<Integer, Integer, InitAppTask.ResultListener.Type> {
	
	/**
	 * Callback contract for the task's outcome; errorMessage is null when the result is OK,
	 * because mErrorMessage is only set when an exception is caught.
	 */
	public interface ResultListener {
		public static enum Type {
			OK,
			ERROR, 
			CANCEL			
		}
		public void onResult(InitAppTask task, Type retval, String errorMessage);
	}
	
	private Activity mActivity;
	private ResultListener mResultListener;
	private String mErrorMessage;
    /**
     * Return code of the BookendException that ended the setup; it stays 0 after a successful run.
     */
    private int mReturnCode;
    
    public int getReturnCode() {
		return mReturnCode;
	}
    
	public InitAppTask(Activity activity, ResultListener resultListener) {
		mActivity = activity;
		mResultListener = resultListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ResultListener.Type doInBackground(Integer... progress) {
		try {
			initAppSetting();
			return ResultListener.Type.OK;				
		} catch (BookendException e) {
			Logput.e("InitAppTask error", e);
			// Both values are kept so that onPostExecute can pass the message to the listener and
			// getReturnCode can expose the code afterwards.
			mReturnCode = e.getReturnCode();
			mErrorMessage = e.getErrorMessage();

			// Return code 5 is the only one mapped to CANCEL; every other code becomes ERROR.
			if (e.getReturnCode() == 5) {
				return ResultListener.Type.CANCEL;
		    } else {
			    return ResultListener.Type.ERROR;
			}
		}
	}
	
	// 1: production, 2: staging, 3: customer staging
	private int getEnvironment() {
		// The checks are ordered so that customer staging wins: if both staging flags are on,
		// environment goes 1, then 2, then 3, and 3 is returned.
		int environment = 1;
		if (Util.isStgMode(mActivity)) {
			environment = 2;
		}
		if (Util.isCustomerStgMode(mActivity)) {
			environment = 3;
		}
		return environment;
	}
	private void initAppSetting() throws BookendException {
		// The settings and InitParam.app_context receive the application context, not the
		// activity; the activity itself is handed over only as InitParam.activity.
		Context context = mActivity.getApplicationContext();
		
        // prohibit emulator and rooted device
        final int isExcludeEmulatorAndRootedDevice = CustomAppUtil.getProhibitEmulatorAndRootedDevice(context);
		Bookend.SetSetting(new SetSettingParam(8, isExcludeEmulatorAndRootedDevice, context));

		// network setting
        final String timeout = CustomAppUtil.getNetworkTimeout(context);
        // Each network override is sent only when configured; an empty value means that setting is
        // not sent at all.
        if (StringUtil.isNotEmpty(timeout)) {
        	Bookend.SetSetting(new SetSettingParam(110, timeout, context));
        }
        final String retryCount = CustomAppUtil.getNetworkRetryCount(context);
        if (StringUtil.isNotEmpty(retryCount)) {
        	Bookend.SetSetting(new SetSettingParam(111, retryCount, context));
        }
        final String retryInterval = CustomAppUtil.getNetworkRetryInterval(context);
        if (StringUtil.isNotEmpty(retryInterval)) {
        	Bookend.SetSetting(new SetSettingParam(112, retryInterval, context));
        }
        
        // CustomAuth
        final String enableCustomAuth = CustomAppUtil.isEnableCustomAuth(context) ? "2" : "1";
		// Custom auth is encoded as "2" when enabled and "1" when not, unlike the "1"/"0" flags
		// used further down.
		Bookend.SetSetting(new SetSettingParam(130, enableCustomAuth, context));
		
        // CloudFront FQDN
		Bookend.SetSetting(new SetSettingParam(138, CustomAppUtil.getCloudFrontFQDN(context)));
		Bookend.SetSetting(new SetSettingParam(139, CustomAppUtil.getCloudFrontFQDNStg(context)));
		// Customer staging API base URL (environment 3)
		Bookend.SetSetting(new SetSettingParam(141, Util.getCustomerStgApiUrl(context), context));

		// In-App Billing
        final String inAppBillingPublicKey = CustomAppUtil.getInAppBillingPublicKey(context);
        // The billing flag and the public key are set together: with an empty key neither setting
        // is sent.
        if (StringUtil.isNotEmpty(inAppBillingPublicKey)) {
        	Bookend.SetSetting(new SetSettingParam(200, "1", context));
        	Bookend.SetSetting(new SetSettingParam(201, inAppBillingPublicKey, context));
        }
        
        // mc book option auto colums
        final String mcBookOptionAutoColumns = CustomAppUtil.getMCBookOptionAutoColumns(context);
        if (StringUtil.isNotEmpty(mcBookOptionAutoColumns)) {
        	Bookend.SetSetting(new SetSettingParam(300, mcBookOptionAutoColumns, context));
        }
        
        // EPUB settings
        Bookend.SetSetting(new SetSettingParam(310, CustomAppUtil.getEpubHidePageOnToc(context) ? "1" : "0", context));
        Bookend.SetSetting(new SetSettingParam(311, CustomAppUtil.getEpubHidePageOnBookmark(context) ? "1" : "0", context));
        Bookend.SetSetting(new SetSettingParam(312, CustomAppUtil.getEpubHidePageOnSearchResult(context) ? "1" : "0", context));
        Bookend.SetSetting(new SetSettingParam(313, CustomAppUtil.getEpubEnableFreehandDrawing(context) ? "1" : "0", context));
        Bookend.SetSetting(new SetSettingParam(314, CustomAppUtil.getEpubShowToolbarButtonTitle(context) ? "1" : "0", context));
        // Animation and position types are passed through as CustomAppUtil returns them, without
        // the "1"/"0" conversion applied to the flags above.
        Bookend.SetSetting(new SetSettingParam(315, CustomAppUtil.getEpubPageAnimationType(context), context));
        Bookend.SetSetting(new SetSettingParam(318, CustomAppUtil.getEpubPagePositionType(context), context));
        
        // Regist Reading Log Func
        Bookend.SetSetting(new SetSettingParam(400, CustomAppUtil.hasReadingLogFunc(context) ? "1" : "0", context));
        
        // regist reading log Url
        Bookend.SetSetting(new SetSettingParam(406, CustomAppUtil.getReadingLogUrl(context), context));
        Bookend.SetSetting(new SetSettingParam(407, CustomAppUtil.getReadingLogUrlStg(context), context));
        // Setting 408 is first given the configured URL; the customer staging check on the next
        // line may overwrite it, appending SendReadingLog to the base URL with no separator, so
        // the two calls must stay in this order.
        Bookend.SetSetting(new SetSettingParam(408, CustomAppUtil.getReadingLogUrlCustomerStg(context), context));
        // Customer staging (environment 3): the reading log goes to the server of its API
        if (Util.isCustomerStgMode(context)) Bookend.SetSetting(new SetSettingParam(408, Util.getCustomerStgApiUrl(context) + "SendReadingLog", context));

        // PDF Viewer
        final int pdfViewer = CustomAppUtil.getPdfViewerType(context);
        // A PDF viewer type of 0 sends nothing, so setting 900 is not set here.
        if (pdfViewer != 0) {
        	Bookend.SetSetting(new SetSettingParam(900, String.valueOf(pdfViewer)));
        }
		
		// PDF Annotation
		final int pdfAnnotationSignatureType = CustomAppUtil.getPdfAnnotationType(context);
		final boolean isPdfAnnotationUseCuctomStamp = CustomAppUtil.isPdfAnnotationUseCustomStamp(context);
		Bookend.SetSetting(new SetSettingParam(700, String.valueOf(pdfAnnotationSignatureType)));
		Bookend.SetSetting(new SetSettingParam(701, isPdfAnnotationUseCuctomStamp ? "1" : "0"));

		InitParam initParam = new InitParam();
		initParam.environment = getEnvironment();
		initParam.owner_id = CustomAppUtil.getOwnerID(context);
		initParam.custom_name = CustomAppUtil.getCustomName(context);

		// The default network setting is fetched first, and then its timeout, retry count and
		// retry interval are replaced with values from Util.
		initParam.network_setting = NetworkSetting.getDefaultSetting();
		initParam.network_setting.timeout = Util.getNetworkTimeout();
		initParam.network_setting.retry_count = Util.getNetworkRetryCount();
		initParam.network_setting.retry_interval = Util.getNetworkRetryWait();

		initParam.app_name = CustomAppUtil.getAppName(context);
		initParam.app_context = context;
		initParam.icon_id = R.drawable.icon;
		initParam.activity = mActivity;

		Bookend.InitApp(initParam);
	}

	@Override
	protected void onPostExecute(ResultListener.Type retval) {
		// Runs on the UI thread after doInBackground; the listener is optional and is skipped when
		// null.
		super.onPostExecute(retval);

		if (mResultListener != null) {
			mResultListener.onResult(this, retval, mErrorMessage);
		}
	}		
}
