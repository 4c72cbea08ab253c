/*
 * Server environment identifiers; MIN_VALUE and MAX_VALUE bound the valid range, 1 to 3.
 */
package net.calmera.bookend.sdk.api;

public class Environment {
	public final static int PRODUCTION = 1;
	public final static int STAGING = 2;
	public final static int USER_TEST = 3;
	public final static int MAX_VALUE = USER_TEST;
	public final static int MIN_VALUE = PRODUCTION;
}
