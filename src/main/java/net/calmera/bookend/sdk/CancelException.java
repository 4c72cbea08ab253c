/*
 * Checked exception for a cancelled library call; its four constructors only pass the message and
 * cause through to Exception.
 */
package net.calmera.bookend.sdk;

/**
 *
 * Bookend Lib API の実行をキャンセルした場合に返す例外
 *
 */
public class CancelException extends Exception {

	/**
	 * Fixed so serialized instances stay readable.
	 */
	private static final long serialVersionUID = -4332015801650575017L;

	public CancelException() {
		super();
	}

	public CancelException(String detailMessage) {
		super(detailMessage);
	}

	public CancelException(Throwable throwable) {
		super(throwable);
	}

	public CancelException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
