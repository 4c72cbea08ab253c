package net.calmera.bookend.sdk.util;

import net.calmera.bookend.sdk.api.data.Callback;
import net.calmera.bookend.sdk.api.data.CallbackInfo;

/**
 * CallbackInfoを介してコールバックを呼び出すユーティリティ。
 * CallbackInfo又はそのcallbackがnullの場合は何もしない。
 */
public class CallbackUtil {

	/**
	 * 指定されたステータスでコールバックを呼び出す。
	 * @param info コールバック情報
	 * @param status ステータス (API毎の値)
	 */
	public static void call(CallbackInfo info, int status) {
		call(info, status, 0, null, null);
	}

	public static void call(CallbackInfo info, int status, String message) {
		call(info, status, 0, message, null);
	}

	public static void callPreExec(CallbackInfo info, String message) {
		call(info, Callback.STATUS_PRE_EXEC, 0, message, null);
	}

	public static void callExecuting(CallbackInfo info, int progress, String message) {
		callExecuting(info, progress, message, null);
	}

	/**
	 * 実行中の通知。progressは現在の進捗範囲(pushProgressRange)に換算して渡す。
	 */
	public static void callExecuting(CallbackInfo info, int progress, String message, Object data) {
		if (info == null || info.callback == null) {
			return;
		}
		call(info, Callback.STATUS_EXECUTING, info.callback.calcProgress(progress), message, data);
	}

	public static void callFinishOK(CallbackInfo info, String message) {
		call(info, Callback.STATUS_FINISH_OK, 100, message, null);
	}

	public static void callFinishError(CallbackInfo info, String message) {
		call(info, Callback.STATUS_FINISH_ERROR, 0, message, null);
	}

	public static void callFinishCancel(CallbackInfo info, String message) {
		call(info, Callback.STATUS_FINISH_CANCEL, 0, message, null);
	}

	public static void pushProgressRange(CallbackInfo info, int min, int max) {
		if (info != null && info.callback != null) {
			info.callback.pushProgressRange(min, max);
		}
	}

	public static void popProgressRange(CallbackInfo info) {
		if (info != null && info.callback != null) {
			info.callback.popProgressRange();
		}
	}

	private static void call(CallbackInfo info, int status, int progress, String message, Object data) {
		if (info == null || info.callback == null) {
			return;
		}
		info.callback.onProcess(status, progress, message, data, info.callback_arg);
	}
}
