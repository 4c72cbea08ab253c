/*
 * Converts between Boolean and the strings "true"/"false", matching case-insensitively; null or
 * any other text gives null, and null converts back to null.
 */
package net.calmera.bookend.sdk.util;

public class BoolUtil {
	public static String QUATED_TRUE = "'true'";
	public static String QUATED_FLASE = "'false'";
	
	public static Boolean strToBool(String bool) {
		if (bool == null) {
			return null;
		}
		
		if (bool.compareToIgnoreCase("true") ==0){
			return true;
		} else if (bool.compareToIgnoreCase("false") ==0){
			return false;
		}
		return null;
	}
	
	public static String boolToStr(Boolean bool) {
		if (bool == null) {
			return null;
		} else {
			return bool ? "true" : "false";
		}
	}
}
