/*
 * A checked exception that marks a mismatch between hash values; each of its constructors passes
 * its arguments straight to Exception.
 */
package net.calmera.bookend.epubviewer.webview;

/**
 * Hash value Not Matched Exception class.
 */
public class HashValueNotMatchedException extends Exception {
	public HashValueNotMatchedException() {
		super();
	}

	public HashValueNotMatchedException(String detailMessage) {
		super(detailMessage);
	}
	
	public HashValueNotMatchedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public HashValueNotMatchedException(Throwable throwable) {
		super(throwable);
	}
}
