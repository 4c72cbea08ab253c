package net.calmera.bookend.data;

/**
 * result code for startActivityForResult
 */
public class ActivityResultCode {
	/**
	 * Must differ from other request codes used by the same activity.
	 */
	public static final int FILTER_ACTIVITY = 100;
}
