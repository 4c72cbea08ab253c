package net.calmera.krpdflib;

/**
 * The PDF uses a feature this library does not handle.
 */
public class UnsupportedPdfException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnsupportedPdfException(String message) {
		super(message);
	}
}
