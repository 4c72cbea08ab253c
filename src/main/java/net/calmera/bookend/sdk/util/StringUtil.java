/*
 * Small string helpers: null-or-empty checks with optional trimming, removing the prefix up to the
 * first underscore, a check that a string parses as an int, and byte counts formatted in binary
 * units.
 */
package net.calmera.bookend.sdk.util;

public class StringUtil {
	/**
	 * isEmpty。 trimされません。
	 */
	public static boolean isEmpty(String str) {
		return isEmpty(str, false);
	}

	/**
	 * isNotEmpty。 trimされません。
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str, false);
	}
	
	/**
	 * Stringが空かどうかを調べる。
	 * @param str 検査対象
	 * @param trim 検査時にtrimするか
	 */
	public static boolean isEmpty(String str, boolean trim) {
		if (str == null) {
			return true;
		}
		// A null string counts as empty; with trim set, a string of only spaces also counts as
		// empty.
		return trim ? str.trim().length() == 0 : str.length() == 0;
	}

	public static String removeParentTagName(String str)
	{
		if (str == null) {
			return null;
		}
		// indexOf returns -1 when there is no underscore, so the start becomes 0 and the whole
		// string comes back; "a_b_c" gives "b_c".
		return str.substring(str.indexOf("_") + 1, str.length());
	}
		
	// check s is Integer
	public static boolean isInteger(String s){
		boolean isInt = false;
		         try {
		             // parseInt also throws NumberFormatException for null, so isInteger(null) is
		             // false, as is any value outside the int range.
		             Integer.parseInt(s);
		             isInt = true;
		         } catch(NumberFormatException e) {
		             isInt = false;
		         }
		         return isInt;
		     }

	public static String humanReadableByteCount(long bytes) {
		int unit = 1024;
		if (bytes < unit) return bytes + " B";
		// exp is the largest power of 1024 not above bytes. For example, 1536 gives exp 1, prefix
		// K and "1.5 KB". Negative counts are below unit and print as plain bytes.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = ("" + "KMGTPE".charAt(exp - 1));
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
