/*
 * Generic result codes carried by BookendException. Feature-specific codes, such as 100 to 105 in
 * the AuthID flows, are separate values.
 */
package net.calmera.bookend.sdk.api;

public class ReturnCode {
	/**
	 * Success
	 */
	public final static int OK = 0;
	public final static int UNKNOWN_ERROR = 1;
	public final static int PARAMETER_ERROR = 2;
	public final static int SDK_NOT_INITIALIZED_ERROR = 3;
	public final static int INTERNET_CONNECTION_ERROR = 4;
	public final static int CANCELED = 5;
	public final static int NOT_IMPLEMENTED = 6;
	public final static int FORCE_UPDATE = 7;
	public final static int API_CALLBACK_WILL_CALL = 8;
}
