package net.calmera.bookend.sdk.api.data;

import net.calmera.bookend.sdk.api.BookendException;

/**
 * Holds the caller's callback and optional argument. Every callCallback variant hands callback_arg
 * back as the last onResult argument. callback must be set before any call, because nothing here
 * checks it for null.
 */
public class ApiCallbackInfo {
	public ApiCallbackInfo() {
		version = 1;
	}

	public int version;

	/**
	 * Optional. Pass argument when callback.
	 */
	public Object callback_arg;

	/**
	 * Required. Callback interface for API process status and result.
	 */
	public ApiCallback callback;

	public void callCallback(int status, String message) {
		callCallback(status, message, null);
	}

	public void callCallback(int status, String message, Object resultdata) {
		callback.onResult(status, message, resultdata, callback_arg);
	}

	/**
	 * Called when API object process completed without error.
	 */
	public void callCallbackOK() {
		callCallbackOK(null);
	}

	/**
	 * Called when API object process completed without error.
	 */
	public void callCallbackOK(Object resultdata) {
		// 0: success
		callback.onResult(0, null, resultdata, callback_arg);
	}

	/**
	 * Called when API object process cancelled.
	 */
	public void callCallbackCancel() {
		callCallbackCancel(null);
	}

	/**
	 * Called when API object process cancelled.
	 */
	public void callCallbackCancel(Object resultdata) {
		// 5: canceled
		callback.onResult(5, null, resultdata, callback_arg);
	}

	/**
	 * Called when API object process completed with error.
	 */
	public void callCallbackErrorWithThrowable(Throwable t) {
		// A BookendException supplies its own return code and message. Any other throwable is
		// reported as code 1 with its getMessage(). In both cases the throwable itself is passed
		// as result data.
		if (t instanceof BookendException) {
			BookendException be = (BookendException) t;
			callback.onResult(be.getReturnCode(), be.getErrorMessage(), be, callback_arg);
		} else {
			// 1: failure
			callback.onResult(1, t.getMessage(), t, callback_arg);
		}
	}
}
