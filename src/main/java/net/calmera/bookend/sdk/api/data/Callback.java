package net.calmera.bookend.sdk.api.data;

import java.util.Stack;

/**
 * API/Control object progress callback.
 */
public abstract class Callback {
	/**
	 * Before application of process.
	 */
	public static final int STATUS_PRE_EXEC = 1;

	/**
	 * During execution of process.
	 */
	public static final int STATUS_EXECUTING = 2;

	/**
	 * When process completed without error.
	 */
	public static final int STATUS_FINISH_OK = 3;

	/**
	 * When process completed with error.
	 */
	public static final int STATUS_FINISH_ERROR = 4;

	/**
	 * When process was canceled.
	 */
	public static final int STATUS_FINISH_CANCEL = 5;

	/**
	 * Push progress range. (Each progress range should be between 0 and 100.)<br>
	 * This range will be applied when User call {@link Callback#calcProgress(int)}.<br>
	 * Use this method if using {@link Callback} which have many levels to transmit progress value to upper level callback.
	 * @param min Minimum number of progress range.
	 * @param max Maximum number of progress range.
	 * @see Callback#popProgressRange()
	 * @see Callback#calcProgress(int)
	 */
	public void pushProgressRange(int min, int max) {
		// Ranges are stored as given. Pair each push with a popProgressRange when that level ends,
		// otherwise later calcProgress calls keep using this range.
		progressRangeStack.push(new ProgressRange(min, max));
	}
	/**
	 * Pop progress range.  Use this method if using {@link Callback} which have many levels to transmit progress value to upper level callback.
	 * @return Progress range popped, or null if none.
	 * @see Callback#pushProgressRange(int, int)
	 */
	public ProgressRange popProgressRange() {
		// An empty stack yields null instead of EmptyStackException.
		if(progressRangeStack.empty() == true) return null;
		return progressRangeStack.pop();
	}

	/**
	 * Calculate using range setting stored in stack via {@link Callback#pushProgressRange(int, int)}.
	 * Calculate expected progress value by applying progress range setting stored in stack, then returns.
	 * @param progress Progress value based from 0 to 100.
	 * @return Progress value that calculated progress range.
	 * @see Callback#pushProgressRange(int, int)
	 */
	public int calcProgress(int progress) {
		ProgressRange range = null;
		// Only the most recently pushed range applies, and outer ranges are not composed. A nested
		// level must therefore push bounds already in the outer scale. With no range pushed,
		// progress passes through unchanged.
		if(progressRangeStack.empty() == false) range = progressRangeStack.peek();
		if(range == null) range = new ProgressRange(0, 100);
		// Range 20..60 with progress 50 gives 40/100*50+20 = 40. The cast truncates, so range
		// 0..33 with progress 50 gives 16, not 16.5.
		return (int)((float)(range.max - range.min)/100.0f * (float)progress) + range.min;
	}

	/**
	 * Called when process progress info changed.
	 * <p>
	 * @param status Progress status of process.
	 * @param progress Percent of progress. 0-100 value.
	 * @param message Message
	 * @param resultdata Result object.
	 * @param callback_arg Additional info.
	 */
	public abstract void onProcess(int status, int progress, String message, Object resultdata, Object callback_arg);


	/**
	 * Progress range info to calculate progress value when put callback with many levels.
	 * @see Callback#pushProgressRange(int, int)
	 * @see Callback#popProgressRange()
	 */
	public class ProgressRange {
		public int min;
		public int max;
		public ProgressRange(int min, int max) {
			this.min = min;
			this.max = max;
		}
	}

	/**
	 * Container to store progress range temporarily.
	 */
	private Stack<ProgressRange> progressRangeStack = new Stack<ProgressRange>();

}
