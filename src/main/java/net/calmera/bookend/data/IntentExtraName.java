/*
 * Holds the intent extra key under which a help URL is passed.
 */
package net.calmera.bookend.data;

/**
 * extraname for startActivityForResult
 */
public class IntentExtraName {
	public static final String HELP_URL = "help_url";
}
