/*
 * Exception for aborting a service; it extends Exception, so it is checked, and each constructor
 * only forwards its message, cause or both to the superclass.
 */
package net.calmera.bookend.sdk.service;

public class AbortServiceException extends Exception
{
	private static final long serialVersionUID = 7778246158613916395L;

	//Constructs:
    public AbortServiceException() {
        super();
    }
    public AbortServiceException(String message) {
        super(message);
    }
    public AbortServiceException(Throwable cause) {
        super(cause);
    }
    public AbortServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
