package net.calmera.bookend.sdk.api.data;

/**
 * Startup process result.
 */
public class ProcessStartupResult {
	/**
	 * Do nothing.
	 */
	public static final int TYPE_NONE = 0;

	/**
	 * Started to download content.
	 */
	public static final int TYPE_DOWNLOAD = 1;

	/**
	 * Request to return app info.
	 */
	public static final int TYPE_RETURN_APP_INFO = 2;

	/**
	 * Cloud Library Custom Auth.
	 */
	public static final int TYPE_CLOUD_LIBRARY_CUSTOM_AUTH = 3;

	/**
	 * Open content.
	 */
	public static final int TYPE_OPEN_CONTENT = 4;

	/**
	 * Start app.
	 */
	public static final int TYPE_START_APP = 5;

	/**
	 * Result returned asynchronously.
	 */
	public static final int TYPE_RETURN_BY_ASYNC = 6;

	/**
	 * API Version.
	 */
	public int version;

	/**
	 * Execution type.
	 */
	public int type;

	/**
	 * Result of execution.
	 */
	public Object data;

	/**
	 * Only version is set, so type starts as TYPE_NONE (0) and data as null.
	 */
	public ProcessStartupResult() {
		version = 1;
	}
}
