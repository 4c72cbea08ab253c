/*
 * Checked exception that ContentType.getStringValueFromInt throws for an int code it has no name
 * for; the constructors pass the message and cause through to Exception.
 */
package net.calmera.bookend.sdk;

/**
 *
 * 未定義のContentType値が渡された場合に発生する例外。
 *
 */
public class InvalidContentTypeException extends Exception {

	private static final long serialVersionUID = 3941877255860703039L;

	public InvalidContentTypeException() {
		super();
	}

	public InvalidContentTypeException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidContentTypeException(Throwable throwable) {
		super(throwable);
	}

	public InvalidContentTypeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
