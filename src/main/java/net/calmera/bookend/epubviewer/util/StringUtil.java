package net.calmera.bookend.epubviewer.util;

/**
 * Utility functions for handle String.
 */
public class StringUtil {

	/** Returns true if the string is null or empty. */
	public static boolean isEmpty(String str) {
		return isEmpty(str, false);
	}

	/** Returns true if the string is neither null nor empty. */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str, false);
	}

	/** Returns true if the string is null or empty, optionally after trimming. */
	public static boolean isEmpty(String str, boolean trim) {
		if (str == null)
			return true;

		// With trim set, whitespace-only strings such as "  " count as empty. Otherwise only
		// length zero does.
		if (trim)
			return str.trim().length() == 0;
		else
			return str.length() == 0;
	}

	/** Removes a leading and a trailing double quote. */
	public static String removeDoubleQuotes(String str) {
		if (str == null)
			return null;

		if (str.length() == 0)
			return str;

		String result;

		// Remove the leading double quote
		if (str.charAt(0) == '\"')
			result = str.substring(1);
		else
			result = str;

		// Remove the trailing double quote
		if (result.length() > 0 && result.charAt(result.length() - 1) == '\"')
			result = result.substring(0, result.length() - 1);

		return result;
	}

}
